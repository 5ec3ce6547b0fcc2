// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import java.util.HashMap;
import java.util.UUID;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

/**
 * One IM message: routing (from, to, chat type, direction), a body, string attributes and its
 * read/ack state. Parcelable, as the command broadcast carries it.
 */
public class EMMessage implements Parcelable {

	/**
	 * This stub has only the text, image and command message types, unlike the Easemob SDK, whose
	 * EMMessage.Type also has voice, video, location and file.
	 */
	public enum Type {
		TXT, IMAGE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private Type type;
	private ChatType chatType = ChatType.Chat;
	public Direct direct;
	private String msgId;
	private long msgTime;
	private String from;
	private String to;
	private MessageBody body;
	private boolean unread;
	public boolean isAcked;
	public boolean isDelivered;
	private HashMap<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
		this.unread = direct == Direct.RECEIVE;
	}

	/**
	 * A message this side sends; it starts read.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	/**
	 * A message from the other side; it starts unread.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Sets the receiver: a user name, or a group id for a group chat.
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/**
	 * Attributes here are strings only, unlike the Easemob SDK, which also has setAttribute
	 * overloads for int and boolean values along with getIntAttribute and getBooleanAttribute to
	 * read them back.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(type);
		dest.writeSerializable(chatType);
		dest.writeSerializable(direct);
		dest.writeString(msgId);
		dest.writeLong(msgTime);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeSerializable(body);
		dest.writeInt(unread ? 1 : 0);
		dest.writeInt(isAcked ? 1 : 0);
		dest.writeInt(isDelivered ? 1 : 0);
		dest.writeSerializable(attributes);
	}

	@SuppressWarnings("unchecked")
	private EMMessage(Parcel in) {
		type = (Type) in.readSerializable();
		chatType = (ChatType) in.readSerializable();
		direct = (Direct) in.readSerializable();
		msgId = in.readString();
		msgTime = in.readLong();
		from = in.readString();
		to = in.readString();
		body = (MessageBody) in.readSerializable();
		unread = in.readInt() == 1;
		isAcked = in.readInt() == 1;
		isDelivered = in.readInt() == 1;
		attributes = (HashMap<String, String>) in.readSerializable();
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			return new EMMessage(in);
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}

// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one user or group, oldest first, and how many of them arrived
 * unread.
 */
public class EMConversation {
	private String username;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	/**
	 * Appends the message; an unread received message counts as unread.
	 */
	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
			unreadMsgCount++;
		}
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/**
	 * The message with this id, or null.
	 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * A copy of the messages, oldest first.
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * The newest message, or null when there is none.
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnsetMsgCount() {
		unreadMsgCount = 0;
	}
}

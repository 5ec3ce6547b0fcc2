// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import android.content.Context;
import android.content.Intent;

/**
 * Chat manager: the conversations of the session and their messages, held in memory, the
 * notification options, and the arrival of messages (deliverMessage).
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	public void addConnectionListener(ConnectionListener listener) {
		// Listeners are only kept here and no code in this stub ever calls them, whereas the real
		// SDK reports connection changes to the registered listeners.
		connectionListeners.add(listener);
	}

	/**
	 * The conversation with this user or group id, made empty when there is none yet.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * All conversations by user or group id (the live table).
	 */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/**
	 * The message with this id in any conversation, or null.
	 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * The token the IM server issues at login. No IM server stands behind this stand-in, so there
	 * is none.
	 */
	public String getAccessToken() {
		return null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "easemob.deliverymsg";
	}

	/**
	 * An app screen came to the front: the new-message notification is cleared.
	 */
	public void activityResumed() {
		EMNotifier.getInstance(EMChat.getInstance().getAppContext()).cancelNotification();
	}

	/**
	 * Ends the session: its conversations are forgotten.
	 */
	public void logout() {
		conversations.clear();
	}

	/**
	 * A message arrives from the IM server. A command message (CmdMessageBody) goes out as an
	 * ordered broadcast on the cmd action with extras "msgid" and "message". Any other message,
	 * unless it is for a blocked group, is added unread to its conversation (a group chat's is
	 * the group id, getTo(), otherwise the sender, getFrom()), notified when the options allow,
	 * and announced by an ordered broadcast on the new-message action with extras "msgid" and
	 * "from".
	 */
	public void deliverMessage(EMMessage message) {
		Context context = EMChat.getInstance().getAppContext();
		if (message.getBody() instanceof CmdMessageBody) {
			Intent intent = new Intent(getCmdMessageBroadcastAction());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("message", message);
			context.sendOrderedBroadcast(intent, null);
			return;
		}
		boolean groupChat = message.getChatType() == EMMessage.ChatType.GroupChat;
		if (groupChat && EMGroupManager.getInstance().isGroupMessageBlocked(message.getTo())) {
			return;
		}
		getConversation(groupChat ? message.getTo() : message.getFrom()).addMessage(message);
		if (chatOptions.notifyBySoundAndVibrate && chatOptions.notificationEnable) {
			EMNotifier.getInstance(context).notifyChatMsg(message, chatOptions);
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		context.sendOrderedBroadcast(intent, null);
	}
}

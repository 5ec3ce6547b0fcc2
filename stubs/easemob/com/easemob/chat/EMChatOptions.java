// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * New-message notification settings, read by the chat manager when a message arrives.
 */
public class EMChatOptions {
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	boolean useSpeaker = true;
	boolean notificationEnable = true;
	OnNotificationClickListener onNotificationClickListener;
	OnMessageNotifyListener onMessageNotifyListener;

	/**
	 * Whether new messages are notified at all.
	 */
	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	/**
	 * Whether a new message posts a status-bar notification.
	 */
	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.onNotificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.onMessageNotifyListener = listener;
	}
}

// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the status-bar notification of a new message.
 */
public class EMNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_message";
	private static EMNotifier instance;

	private Context appContext;
	private NotificationManager notificationManager;
	private boolean silenced;

	private EMNotifier(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息",
				NotificationManager.IMPORTANCE_DEFAULT));
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new EMNotifier(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Text, title and icon come from the app's OnMessageNotifyListener, the Intent opened on tap
	 * from its OnNotificationClickListener; sound and vibration as the options say, unless the app
	 * called stop() while handling the message.
	 */
	void notifyChatMsg(EMMessage message, EMChatOptions options) {
		silenced = false;
		OnMessageNotifyListener listener = options.onMessageNotifyListener;
		String text = listener.onNewMessageNotify(message);
		int icon = listener.onSetSmallIcon(message);
		Notification.Builder builder = new Notification.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(icon == 0 ? appContext.getApplicationInfo().icon : icon)
				.setContentTitle(listener.onSetNotificationTitle(message))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true);
		int defaults = 0;
		if (!silenced && options.noticeBySound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (!silenced && options.noticedByVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		Intent intent = options.onNotificationClickListener.onNotificationClick(message);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Silences the notification of the message being notified (no sound, no vibration).
	 */
	public void stop() {
		silenced = true;
	}

	void cancelNotification() {
		notificationManager.cancel(NOTIFY_ID);
	}
}

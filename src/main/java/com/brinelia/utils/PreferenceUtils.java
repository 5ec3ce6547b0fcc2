/*
 * Reads and writes four on/off flags in a private SharedPreferences file through one process-wide
 * instance. Each getter returns true for a flag that was never written, and each setter writes
 * before returning.
 */
package com.brinelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Message reminder settings (notification, sound, vibrate, speaker), all on by default.
 */
public class PreferenceUtils {
	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	/**
	 * Built from the context of the first getInstance call; contexts passed in later calls are
	 * ignored.
	 */
	private static PreferenceUtils instance;
	private SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean enabled) {
		// commit writes to disk before returning, and its boolean result is not used.
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
}

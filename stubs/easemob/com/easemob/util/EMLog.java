// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.util;

import android.util.Log;

/**
 * SDK logger: writes to android.util.Log while debug mode is on (EMChat.setDebugMode).
 */
public class EMLog {
	public static boolean debugMode = false;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}

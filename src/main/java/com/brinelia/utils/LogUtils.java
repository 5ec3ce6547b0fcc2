/*
 * Thin static wrappers over android.util.Log; the one-argument forms log under a fixed default
 * tag.
 */
package com.brinelia.utils;

import android.util.Log;

public class LogUtils {
	public static void Debug(String message) {
      Debug("com.up.there", message);
	}

	public static void Debug(String tag, String message) {
      Log.d(tag, message);
	}

	public static void Info(String message) {
      Info("com.up.there", message);
	}

	public static void Info(String tag, String message) {
      Log.i(tag, message);
	}

	public static void Error(String message) {
      Error("com.up.there", message);
	}

	public static void Error(String tag, String message) {
      // A null message is dropped rather than passed to Log.e.
      if (message != null)
          Log.e(tag, message);
	}

	public static void Error(String message, Throwable tr) {
      Error("com.up.there", message, tr);
	}

	public static void Error(String tag, String message, Throwable tr) {
       // If either the message or the throwable is null, nothing is logged at all.
       if ((message == null) || (tr == null))
          return;
      Log.e(tag, message, tr);
	}
}

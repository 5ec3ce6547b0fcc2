/*
 * Small helpers: an external storage check, trimming of entries left by splitting a string, and
 * dp-to-pixel conversion.
 */
package com.brinelia.utils;

import android.content.Context;
import android.os.Environment;

public class CommonUtils {

	/**
	 * 检测SD卡是否可用
	 */
	public static boolean isExitsSdcard() {
		// True only when storage is mounted for reading and writing; a read-only mount reports a
		// different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Trims each entry, e.g. the " b" that splitting "a, b" on "," leaves. Null stays null.
	 */
	public static String[] removeSpace(String[] array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i] == null ? null : array[i].trim();
		}
		return result;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
		// 0.5, which becomes 8 px, not 7.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

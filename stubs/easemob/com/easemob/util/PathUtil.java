// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.util;

import java.io.File;

import com.easemob.chat.EMChat;

/**
 * Storage paths of the SDK, under the app's external files dir.
 */
public class PathUtil {
	private static PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	/**
	 * The image directory, made when first asked for, as the SDK keeps its storage directories;
	 * null when external storage is not available.
	 */
	public File getImagePath() {
		File filesDir = EMChat.getInstance().getAppContext().getExternalFilesDir(null);
		if (filesDir == null) {
			return null;
		}
		File dir = new File(filesDir, "image");
		dir.mkdirs();
		return dir;
	}
}

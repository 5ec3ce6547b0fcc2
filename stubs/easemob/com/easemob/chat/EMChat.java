// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.easemob.util.EMLog;

/**
 * SDK bootstrap: keeps the application context that the other parts use.
 */
public class EMChat {
	private static EMChat instance = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Keeps the application context and reads the app key from the manifest meta-data
	 * EASEMOB_APPKEY.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
		try {
			ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				EMChatConfig.getInstance().APPKEY = info.metaData.getString("EASEMOB_APPKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			EMLog.d("EMChat", e.toString());
		}
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Turns the SDK log (EMLog) on or off.
	 */
	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}
}

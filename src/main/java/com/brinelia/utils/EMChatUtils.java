/*
 * Wraps logout from the Easemob chat service behind one shared instance.
 */
package com.brinelia.utils;

import com.easemob.chat.EMChatManager;

/**
 * IM session of the logged-in user.
 */
public class EMChatUtils {
	private static EMChatUtils instance = new EMChatUtils();

	public static EMChatUtils getInstance() {
		return instance;
	}

	/**
	 * 退出环信登录
	 */
	public void logoutEasChat() {
		// Delegates to the SDK's singleton chat manager.
		EMChatManager.getInstance().logout();
	}
}

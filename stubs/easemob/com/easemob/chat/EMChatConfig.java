// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * SDK configuration.
 */
public class EMChatConfig {
	private static EMChatConfig instance = new EMChatConfig();

	/** The app key from the manifest (set by EMChat.init). */
	public String APPKEY;

	public static EMChatConfig getInstance() {
		return instance;
	}

	/**
	 * Base URL of the chat-file server. No such server stands behind this stand-in (messages carry
	 * full remote URLs), so there is none.
	 */
	public String getStorageUrl() {
		return null;
	}
}

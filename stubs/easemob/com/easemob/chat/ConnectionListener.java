// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * IM connection state callbacks.
 */
public interface ConnectionListener {

	void onConnecting(String progress);

	void onConnected();

	void onDisConnected(String errorString);

	void onReConnecting();

	void onReConnected();
}

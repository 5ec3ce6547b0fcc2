// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.cloud;

/**
 * Result and progress of a file transfer.
 */
public interface CloudOperationCallback {

	void onSuccess(String result);

	void onError(String msg);

	/** Percent done, 0 to 100. */
	void onProgress(int progress);
}

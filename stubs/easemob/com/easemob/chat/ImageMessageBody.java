// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * An image: the file on this device and the URL it is downloaded from.
 */
public class ImageMessageBody extends MessageBody {
	private String localUrl;
	private String remoteUrl;

	public ImageMessageBody(String localUrl, String remoteUrl) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}
}

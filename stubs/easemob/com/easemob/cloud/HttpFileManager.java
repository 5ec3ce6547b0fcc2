// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.content.Context;

/**
 * Downloads chat files over HTTP. Messages carry full remote URLs, so the server URL given to
 * the constructor is not needed.
 */
public class HttpFileManager {

	public HttpFileManager(Context context, String serverUrl) {
	}

	/**
	 * Writes remoteUrl to localFilePath with the given request headers, reporting progress as
	 * the bytes arrive; onSuccess gets the local path.
	 */
	public void downloadFile(String remoteUrl, String localFilePath, String appKey, Map<String, String> headers,
			CloudOperationCallback callback) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				callback.onError("HTTP " + code + " for " + remoteUrl);
				return;
			}
			long total = conn.getContentLengthLong();
			File file = new File(localFilePath);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						callback.onProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			callback.onSuccess(localFilePath);
		} catch (Exception e) {
			callback.onError(e.toString());
		}
	}
}

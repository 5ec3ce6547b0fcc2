/*
 * Base callback class whose methods are all empty, so callers override only the events they need.
 * JZSAsyncHttpResponseHandler calls onSuccess on a worker thread and onSuccessUIAction through its
 * Handler.
 */
package com.brinelia.utils;

public class LoadDatahandler {
	/**
	 * 服务端返回前直接返回数据
	 * 
	 * @param cache
	 */
	public void onLoadCaches(String cache) {
	}

	/**
	 * 开始
	 */
	public void onStart() {
	}

	/**
	 * 成功
	 * 
	 * @param content
	 */
	public void onSuccess(byte[] content) {
	}

	/**
	 * 处理ui线程行为
	 */
	public void onSuccessUIAction() {
	}

	/**
	 * 失败
	 */
	public void onFailure(String statusCode, String error_msg) {
	}

	/**
	 * 结束
	 */
	public void onFinish() {
	}

	/**
	 * 传输中
	 * 
	 * @param bytesWritten
	 * @param totalSize
	 */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	// 动作结果id
	protected int actionFlag = 0;
	// 动作结果信息内容
	protected String actionMsg = "";
}

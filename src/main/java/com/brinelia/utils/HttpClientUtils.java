/*
 * Wraps one shared asynchronous HTTP client behind static get and post helpers. getAbsoluteUrl
 * joins each relative path to a fixed base address; the only exception is the post overload that
 * returns a RequestHandle, which uses the address as given. Headers added through addHeader stay
 * on the shared client, so every later request from any caller sends them.
 */
package com.brinelia.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * http网络请求插件
 *
 */

public class HttpClientUtils {
	private HttpClientUtils() {
	}

	/**
	 * 处理httpget或httppost的数据头
	 * 
	 * @param map
	 */
	public static void addHeader(HashMap<String, String> map) {
		// 加入Head信息
		Set<Map.Entry<String, String>> set = map.entrySet();
		// Headers go onto the client rather than a single request, and nothing here ever removes
		// one.
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry=it.next();
			client.addHeader(entry.getKey(),entry.getValue());
		}
	}

	/**
	 * Created on class load and given a 60000 ms timeout before any request can use it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(60000);
	}

	/**
	 * 发送http的get请求
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void httpGet(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * 发送http的get请求
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public static void httpGet(String url,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * 发送http的post请求
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public static void httpPost(String url,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * 发送http的post请求
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void httpPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * 发送http的post请求（使用完整地址）
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static RequestHandle httpPost(String url, RequestParams params,
                                         ResponseHandlerInterface responseHandler) {
		// url must already be absolute here. This overload returns the RequestHandle so the caller
		// can track or cancel the request.
		return client.post(url, params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// This is plain concatenation with a base that ends in a slash, so a relative path that
		// starts with a slash produces a double slash.
		return "http://appservice.example/AppServices/" + relativeUrl;
	}
}

/*
 * Plain holder for a server reply: a result string, a message, a typed payload T and a spare extra
 * W, each read and written through one accessor.
 */
package com.brinelia.utils;

/**
 * 异步返回执行结果
 * 
 * @param <T>
 * @param <W>
 *
 */
public class HttpResponseUtils<T, W> {
	// 服务端执行情况
	private String RESULT;
	// 服务端生成内容备注
	private String MSG;
	// 数据主体
	private T DATA;
	// 附加信息：预留
	private W OTHER;

	public String getResult() {
		return RESULT;
	}

	public void setResult(String result) {
		this.RESULT = result;
	}

	public String getMsg() {
		return MSG;
	}

	public void setMsg(String msg) {
		this.MSG = msg;
	}

	public T getData() {
		return DATA;
	}

	public void setData(T data) {
		this.DATA = data;
	}

	public W getOther() {
		return OTHER;
	}

	public void setOther(W other) {
		this.OTHER = other;
	}

}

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

	public void setResult(String mRESULT) {
		this.RESULT = mRESULT;
	}

	public String getMsg() {
		return MSG;
	}

	public void setMsg(String mMSG) {
		this.MSG = mMSG;
	}

	public T getData() {
		return DATA;
	}

	public void setData(T mDATA) {
		this.DATA = mDATA;
	}

	public W getOther() {
		return OTHER;
	}

	public void setOther(W mOTHER) {
		this.OTHER = mOTHER;
	}

}

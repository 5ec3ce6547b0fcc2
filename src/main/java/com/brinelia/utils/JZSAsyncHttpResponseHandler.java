/*
 * Adapts the async HTTP client's callbacks to a LoadDatahandler and manages an optional progress
 * dialog. onStart shows the dialog according to progressFlag, and onProgress forwards byte counts
 * and can write a percentage into it. onSuccess stores the body in responseContent and starts a
 * thread that calls LoadDatahandler.onSuccess, then signals myHandler. myHandler runs
 * onSuccessUIAction, or reports a server error if onSuccess threw, and closes the dialog. Network
 * failures and status 401 or 403 go straight to onFailure.
 */
package com.brinelia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easemob.util.NetUtils;
import com.brinelia.widget.JZSDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.http.Header;

public class JZSAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	// 上下文
	private Context context;
	// 回调方法
	private LoadDatahandler handler;
	// 进度条显示样式
	private int progressFlag;
	// 进度条显示字符
	private String tipsStr;
	// 进度条
	private JZSDialog pd;
	// 请求数据内容
	private byte[] responseContent;

	/**
	 * These are the message codes the worker thread sends to myHandler.
	 */
	private final int ACTIONSUCCESS = 1;
	private final int ACTIONFAIL = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so that
	 * thread's looper is where onSuccessUIAction and the dismiss run.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIONSUCCESS:
				handler.onSuccessUIAction();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case ACTIONFAIL:
				handler.onFailure("", "服务器异常，请稍后再试");
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public JZSAsyncHttpResponseHandler(Context mContext,
			LoadDatahandler mHandler, int mProgressFlag, String mTipsStr) {
		super();

		context = mContext;
		handler = mHandler;
		progressFlag = mProgressFlag;
		tipsStr = mTipsStr;

		Log.d("onCreate", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		System.err.println("onCreate---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d("onStart", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		System.err.println("onStart---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());

		// progressFlag 1 shows dialog style 1, 2 and 3 both show style 2, and any other value
		// shows nothing and leaves pd null. An empty tipsStr keeps the dialog's own text.
		if (progressFlag == 1) {
			pd = JZSDialog.show(context, progressFlag);

			if (!tipsStr.equals("")) {
				pd.setMessage(tipsStr);
			}
		} else if (progressFlag == 2 || progressFlag == 3) {
			pd = JZSDialog.show(context, 2);

			if (!tipsStr.equals("")) {
				pd.setMessage(tipsStr);
			}
		}

		handler.onStart();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);

		Log.d("onFailure", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		System.err.println("onFailure---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());

		String error_msg = "";
		// The text depends only on whether a network is present now, not on the error itself.
		if (NetUtils.hasNetwork(context)) {
			error_msg = "当前网络不稳定，请稍后再试";
		} else {
			error_msg = "网络连接超时，请检查网络设置";
		}

		handler.onFailure("", error_msg);

		// 取消进度条
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

		handler.onFinish();

		Log.d("onFinish", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		System.err.println("onFinish---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);

		handler.onProgress(bytesWritten, totalSize);

		// The percentage is truncated to an integer: 512 of 2048 bytes gives 25.
		int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);

		Log.d("onProgress", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString() + "/////"
				+ String.valueOf(count) + "%");
		System.err.println("onProgress,---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString() + "/////"
				+ String.valueOf(count) + "%");

		// Only style 3 shows the running percentage, appended to the tip text.
		if (progressFlag == 3) {
			pd.setMessage(tipsStr + String.valueOf(count) + "%");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {
		super.onSuccess(statusCode, headers, content);

		Log.d("onSuccess1", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		System.err.println("onSuccess1,---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());

		try {
			// Only 401 and 403 are treated as failures here; 200 and every other code this
			// callback receives go to the worker.
			switch (statusCode) {
			case 200:
			default: // 其他2xx成功码同样交给回调
				responseContent = content;
				// responseContent is set before the thread starts, so the worker reads this
				// response's body off the callback thread.
				Thread nThread = new Thread(new successThread());
				nThread.start();

				System.out.println("返回的内容" + content);

				break;
			case 401:
				handler.onFailure("401", "没有登录");
				// 取消进度条
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case 403:
				handler.onFailure("403", "没有权限");
				// 取消进度条
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.err.println("onSuccess2,---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
		Log.d("onSuccess2", "---------------------------------------"
				+ new Timestamp(new Date().getTime()).toString());
	}

	// 后台处理返回内容，完成后通知ui线程
	class successThread implements Runnable {

		int limitMinuter = 2 * 60;

		@Override
		public void run() {
			try {
				// An exception from the caller's onSuccess becomes ACTIONFAIL, so the caller then
				// gets onFailure instead of onSuccessUIAction.
				handler.onSuccess(responseContent);

				Message message = myHandler.obtainMessage();
				message.what = ACTIONSUCCESS;
				myHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(ACTIONFAIL);
			}
		}
	}
}

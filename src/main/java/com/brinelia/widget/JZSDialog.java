/*
 * Progress dialog with a custom transparent layout that back presses and outside touches cannot
 * dismiss. The static show creates and positions it from a numeric gravity code, and setMessage
 * writes text into the layout's message view.
 */
package com.brinelia.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinelia.R;

public class JZSDialog extends ProgressDialog {
	private TextView tv_msg;
	// 屏蔽默认的按键监听
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		// Consumes only the first back event (repeat count 0); later repeats and all other keys
		// return false and pass through.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			// KEYCODE_MENU是menu键 KEYCODE_BACK是返回键
			return false;
		}

	};

	public JZSDialog(Context mContext) {
		super(mContext, R.style.trans_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_dialog);
		// tv_msg is set only here, and onCreate runs when the dialog is first shown.
		tv_msg = (TextView) findViewById(R.id.progressBarMsg);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setCancelable(false);// 设置是否可以通过点击Back键取消
		setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
		this.setOnKeyListener(keylistener);
	}

	/**
	 * 按指定位置显示对话框
	 * 
	 * @param context
	 * @param gravity 1底部 2居中 3顶部 4左侧 5右侧
	 * @return
	 */
	public static JZSDialog show(Context context, int gravity) {
		JZSDialog dialog = new JZSDialog(context);
		// Codes outside 1 to 5 leave the window's default gravity.
		if (gravity == 1) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		} else if (gravity == 2) {
			dialog.getWindow().setGravity(Gravity.CENTER);
		} else if (gravity == 3) {
			dialog.getWindow().setGravity(Gravity.TOP);
		}else if (gravity == 4) {
			dialog.getWindow().setGravity(Gravity.LEFT);
		}else if (gravity == 5) {
			dialog.getWindow().setGravity(Gravity.RIGHT);
		}
		dialog.show();
		return dialog;
	}

	@Override
	public void setMessage(CharSequence message) {
		// Before onCreate, tv_msg is null and the message is silently dropped, so set it after
		// show().
		if (tv_msg != null) {
			tv_msg.setVisibility(View.VISIBLE);
			tv_msg.setText(message);
		}
	}
}

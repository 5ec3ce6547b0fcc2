/*
 * Builds and shows alert dialogs with a message and one or two buttons. Every variant goes through
 * AlertDialog.Builder and returns at once, and the listener runs later, on the confirm click.
 */
package com.brinelia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * App-wide alert dialogs. The listener passed in runs when the user confirms.
 */
public class AlertDialogUtils {
	/**
	 * Created eagerly and holds no state, so every screen shares this one instance.
	 */
	private static AlertDialogUtils instance = new AlertDialogUtils();

	public static AlertDialogUtils getInstance() {
		return instance;
	}

	/**
	 * 确定/取消对话框
	 */
	public void show(Context context, String message, DialogInterface.OnClickListener onConfirm) {
		// Uses the Chinese labels for cancel and confirm.
		show(context, message, onConfirm, "取消", "确定");
	}

	/**
	 * Confirm/cancel dialog with the given button texts; cancel only closes it.
	 */
	public void show(Context context, String message, DialogInterface.OnClickListener onConfirm,
			String cancelText, String confirmText) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(confirmText, onConfirm)
				.setNegativeButton(cancelText, null).show();
	}

	/**
	 * 只有确定按钮的对话框
	 */
	public void showNoCancel(Context context, String message, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", onConfirm).show();
	}

	public void showNoCancel(Context context, String message) {
		// With a null listener, the confirm button only closes the dialog.
		showNoCancel(context, message, null);
	}
}

/*
 * Dialog that shows a RoundProgressBar on a transparent window. Back presses and outside touches
 * do not dismiss it, and setProgress stores the value and forwards it to the bar.
 */
package com.brinelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import com.brinelia.R;

public class ProgressBarDialog extends Dialog {
	private RoundProgressBar rpb;
	private int progress;
	DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Swallows the first back event so the dialog stays open.
			if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
				return true;
			}
			return false;
		}
	};
	public ProgressBarDialog(Context context,int width,int height) {
		super(context,R.style.progressbar_dialog);
		// The layout is inflated in the constructor, so rpb exists before show() and setProgress
		// works at once.
		this.setContentView(R.layout.roundprogressbar);
		rpb=(RoundProgressBar) findViewById(R.id.roundProgressBar);
		setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		setCanceledOnTouchOutside(false);
		this.setOnKeyListener(keylistener);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		// The cached value is what getProgress returns; the bar is not queried.
		this.progress = progress;
		rpb.setProgress(progress);
	}
}

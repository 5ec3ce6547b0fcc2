/*
 * Acts as a general in-app browser for the URL and TITLE extras. Links stay inside the WebView,
 * long presses are swallowed, and both the on-screen back control and the hardware back key step
 * back through page history before the activity finishes.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelia.R;

public class WebViewActivity extends cBaseActivity implements View.OnClickListener {

	private WebView wv_content;
	private ImageView iv_Back;
	private TextView tv_title;

	private String url;
	private String title;
	private LinearLayout ll_back;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_Back:
			back();
			break;
		case R.id.ll_back:
			back();
			break;
		}

	}

	private void back() {
		// Steps back one page when history exists and closes only once there is none, the same
		// rule onKeyDown applies.
		if(wv_content.canGoBack()){
			wv_content.goBack();
		}else{
			finish();
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void findViewById() {
		wv_content = (WebView) findViewById(R.id.wv_content);
		iv_Back = (ImageView) findViewById(R.id.iv_Back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
	}

	@Override
	public void initWidgets() {
		wv_content.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are read with no default value.
			url = intent.getStringExtra("URL");
			title = intent.getStringExtra("TITLE");
			tv_title.setText(title);
			wv_content.loadUrl(url);
			wv_content.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Non-tel: links load here, tel: links are dropped, and returning true always
					// stops the system from handling the link.
					if (url.indexOf("tel:") < 0) {
						view.loadUrl(url);
					}
					return true;
				}
			});
			// 屏蔽长按
			wv_content.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press, so the WebView's own long-press
					// handling does not run.
					return true;
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_content.canGoBack()) {
			wv_content.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

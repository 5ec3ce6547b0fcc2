/*
 * Shows one official-account content item in a WebView and titles the screen with the name of the
 * account that owns it. cBaseActivity.onCreate calls setContentLayout, findViewById and
 * initWidgets in that order, so the views are bound before initWidgets reads the CONTENTID extra.
 * That ID is used three times: it is appended to the page URL, it starts a lookup from the content
 * to its account ID to the account, and it is passed on by the forward action. The hardware back
 * key steps through the WebView's page history before it leaves the activity.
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

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.dao.OfficialAccountContentDao;
import com.brinelia.dao.OfficialAccountDao;

public class WVOfficialAccountActivity extends cBaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private ImageView iv_forward;

	private WebView wv_content;

	/**
	 * Set from the CONTENTID extra in initWidgets and read again when forwarding. It stays null if
	 * the extra is absent.
	 */
	private String contentID;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_forward:
			startActivity(new Intent(WVOfficialAccountActivity.this,
					ForwardOfficialAccountActivity.class).putExtra("TITLE",
					"发送到").putExtra("CONTENTID", contentID));
			break;
		case R.id.ll_back:
			// The on-screen back control finishes at once, while the hardware back key first walks
			// back through the page history.
			back();
			break;
		}

	}

	private void back() {
		finish();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_wvofficialaccount);
	}

	@Override
	public void findViewById() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_forward = (ImageView) findViewById(R.id.iv_forward);
		wv_content = (WebView) findViewById(R.id.wv_content);

	}

	@Override
	public void initWidgets() {
		ll_back.setOnClickListener(this);
		iv_forward.setOnClickListener(this);
		if (getIntent() != null) {
			contentID = getIntent().getStringExtra("CONTENTID");
			initWebView(contentID);
			OfficialAccountContentDao contentDao = new OfficialAccountContentDao(
					JZSApplication.applicationContext);
			// The lookup takes two steps, from content to account ID and then to the account. If
			// either record is missing locally, the title keeps its layout text but the page still
			// loads.
			JZSOfficialAccountContent content = contentDao
					.getOfficialAccountContentByID(contentID);
			if (content != null) {
				String officialAccountID = content.getOFFICIALACCOUNTID();
				OfficialAccountDao accountDao = new OfficialAccountDao(
						JZSApplication.applicationContext);
				JZSOfficialAccount account = accountDao
						.getOfficialAccountByID(officialAccountID);
				if (account != null) {
					tv_title.setText(account.getNAME());
				}
			}
		}
	}

	private void initWebView(String contentID) {

		wv_content
				.loadUrl("http://appservice.example/SysManagement/official/getOfficialInfoByContentId?CONTENTID="
						+ contentID);
		wv_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL without "tel:" loads in this same WebView. A tel: URL is not loaded at
				// all, and returning true in both cases keeps the system from handling the link.
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while there is page history. Otherwise default key
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_content.canGoBack()) {
			wv_content.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

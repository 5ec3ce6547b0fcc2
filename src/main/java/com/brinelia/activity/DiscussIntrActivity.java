/*
 * Shows a group introduction: the three cBaseActivity hooks supply the layout, the two views and
 * their setup, the "CONTENT" extra fills the text, and the back icon finishes.
 */
package com.brinelia.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.R;

/**
 * 讨论组介绍：显示CONTENT传入的介绍（介绍的修改由服务器5001命令带来，此处只显示）
 */
public class DiscussIntrActivity extends cBaseActivity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_content;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_discussintr);
	}

	@Override
	public void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initWidgets() {
		iv_back.setOnClickListener(this);
		// If CONTENT is missing, setText gets null and the text view stays empty.
		tv_content.setText(getIntent().getStringExtra("CONTENT"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}

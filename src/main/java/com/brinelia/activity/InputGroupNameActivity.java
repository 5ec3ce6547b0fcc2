/*
 * Edits a discuss group name for a caller that waits for a result. The starting name comes from
 * the "groupName" char-sequence extra, or is empty if that extra is missing, and is put in the
 * field. Confirm returns RESULT_OK with the field's text, while the back icon and the system back
 * key both go through back().
 */
package com.brinelia.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.R;

/**
 * 输入讨论组名称：结果以GROUPNAME返回；返回键带回原名称，因SelectContactListActivity总会读取GROUPNAME
 */
public class InputGroupNameActivity extends cBaseActivity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_ok;
	private EditText et_groupname;
	/**
	 * Holds the name the screen opened with, never the user's edits, so back() returns it
	 * unchanged.
	 */
	private String groupName = "";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_inputgroupname);
	}

	@Override
	public void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		et_groupname = (EditText) findViewById(R.id.et_groupname);
	}

	@Override
	public void initWidgets() {
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		CharSequence name = getIntent().getCharSequenceExtra("groupName");
		if (name != null)
			groupName = name.toString();
		et_groupname.setText(groupName);
		// The cursor goes after the last character; for example, a 4-character name gives
		// selection 4.
		et_groupname.setSelection(groupName.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.tv_ok:
			// The text is returned untrimmed and may be empty.
			setResult(RESULT_OK, new Intent().putExtra("GROUPNAME", et_groupname.getText().toString()));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 返回：带回原名称
	 */
	private void back() {
		setResult(RESULT_CANCELED, new Intent().putExtra("GROUPNAME", groupName));
		finish();
	}
}

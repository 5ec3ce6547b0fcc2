/*
 * Shows one contact, read from ContactDao by the FUSERID extra, and lets the user blacklist or
 * restore them. The SOURCE extra decides which of the two the button does. UserUtils makes the
 * change and reports back through the BlacklistInterface callbacks, and each callback drops the
 * cached contact list before leaving the screen.
 */
package com.brinelia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.config.Enum.Status;
import com.brinelia.dao.ContactDao;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.BlacklistInterface;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.UserUtils;

/**
 * 联系人详情页面：头像、昵称、身份、班级、手机号（对方允许显示时），拉黑/恢复好友
 */
public class PersonDetailActivity extends cBaseActivity implements OnClickListener, BlacklistInterface {
	private ImageView iv_back, iv_avator;
	private TextView tv_name, tv_identdesc, tv_classname, tv_phone;
	private RelativeLayout rl_phone;
	private Button btn_blacklist;

	private String fUserID;
	// 从黑名单进入
	private boolean fromBlacklist;
	/**
	 * Loaded once in initWidgets and used by the button handlers, so initWidgets must run before
	 * any click.
	 */
	private JZSContact contact;

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.activity_persondetail);
	}

	@Override
	public void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_avator = (ImageView) findViewById(R.id.iv_avator);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_identdesc = (TextView) findViewById(R.id.tv_identdesc);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		btn_blacklist = (Button) findViewById(R.id.btn_blacklist);
	}

	@Override
	public void initWidgets() {
		iv_back.setOnClickListener(this);
		btn_blacklist.setOnClickListener(this);

		fUserID = getIntent().getStringExtra("FUSERID");
		// Comparing with the constant first keeps a missing SOURCE extra from throwing; a missing
		// extra just means the normal, blacklist-adding mode.
		fromBlacklist = "BLACKLIST".equals(getIntent().getStringExtra("SOURCE"));
		contact = new ContactDao(JZSApplication.applicationContext).getContactByUserID(fUserID);

		iv_avator.setImageDrawable(JZSImageUtils.getImageDrawable(mContext, contact));
		tv_name.setText(contact.getNick());
		tv_identdesc.setText(contact.getIDENTDESC());
		tv_classname.setText(contact.getCLASSNAME());
		// 对方设置允许显示手机号时才显示
		if (String.valueOf(contact.getPHONESETTING()).equals(Status.ACTIVE.getValue())) {
			tv_phone.setText(contact.getUSERNAME());
		} else {
			// GONE rather than INVISIBLE, so the hidden row takes no space.
			rl_phone.setVisibility(View.GONE);
		}
		if (fromBlacklist) {
			btn_blacklist.setText("恢复好友");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_blacklist:
			if (fromBlacklist) {
				// Restoring runs at once with no confirmation; only adding to the blacklist asks
				// first.
				UserUtils.getInstance(this).moveFromBlacklist(contact.getUSERID(), this);
			} else {
				AlertDialogUtils.getInstance().show(mContext, "确定将" + contact.getNick() + "加入黑名单？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The activity itself is passed as the BlacklistInterface, so
								// moveToBlacklistCallBack below runs when the change succeeds.
								UserUtils.getInstance(PersonDetailActivity.this).moveToBlacklist(contact.getUSERID(),
										PersonDetailActivity.this);
							}
						});
			}
			break;
		}
	}

	/**
	 * 拉黑成功：通讯录重新读取，关闭页面
	 */
	@Override
	public void moveToBlacklistCallBack() {
		JZSApplication.getInstance().setContactList(null);
		finish();
	}

	/**
	 * 恢复成功：通讯录重新读取，回到刷新后的黑名单
	 */
	@Override
	public void moveFromBlackListCallBack() {
		JZSApplication.getInstance().setContactList(null);
		// CLEAR_TOP closes the activities above an existing BlacklistActivity in the task, so the
		// user returns to the list instead of stacking a new one on top.
		startActivity(new Intent(this, BlacklistActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}

/*
 * Routes the launch screen from the stored credentials: auto-login needs the flag set and both
 * name and password non-empty, otherwise the login screen opens.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.utils.LoginUtils;

/**
 * 启动页：保存了登录信息且开启了自动登录时直接登录，否则进入登录页。
 * 登录的结果（进入主页或登录页）由LoginUtils处理。
 */
public class WelcomeActivity extends cBaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void findViewById() {
	}

	@Override
	public void initWidgets() {
		JZSApplication app = JZSApplication.getInstance();
		String name = app.getUserName();
		String pwd = app.getPassword();
		if (app.getAutoLoginFlag() && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			LoginUtils.getInstance(this).login(name, pwd);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			// Closed so that Back from the login screen does not return here; in the auto-login
			// branch this screen stays open while LoginUtils works.
			finish();
		}
	}
}

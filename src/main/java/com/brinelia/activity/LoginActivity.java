/*
 * Login form: when both fields are filled, the phone number and password go to LoginUtils. The
 * register link and the forgot-password link open the same Register_InputPhoneNumber screen, told
 * apart by the SOURCE extra.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelia.R;
import com.brinelia.utils.LoginUtils;

/**
 * 登录页：手机号和密码交给LoginUtils验证（密码由LoginUtils加密），
 * 登录失败时LoginUtils清空passwordEditText。
 */
public class LoginActivity extends cBaseActivity implements View.OnClickListener {
	private EditText usernameEditText;
	/**
	 * Public, unlike the other views, so code outside this activity can reach the password field.
	 */
	public EditText passwordEditText;
	private Button btn_login;
	private TextView tv_register;// 注册新用户
	private TextView tv_forgetpsd;// 忘记密码

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void findViewById() {
		usernameEditText = (EditText) findViewById(R.id.et_username);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forgetpsd = (TextView) findViewById(R.id.tv_forgetpsd);
	}

	@Override
	public void initWidgets() {
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forgetpsd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, Register_InputPhoneNumber.class).putExtra("SOURCE", "REGISTER"));
			break;
		case R.id.tv_forgetpsd:
			startActivity(new Intent(this, Register_InputPhoneNumber.class).putExtra("SOURCE", "FORGETPSD"));
			break;
		default:
			break;
		}
	}

	private void login() {
		// Only the phone number is trimmed; the password is kept exactly as typed, so " 138 "
		// becomes "138" but " pw " stays " pw ".
		String name = usernameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString();
		// A phone number made only of spaces trims to empty and is caught here too.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		LoginUtils.getInstance(this).login(name, pwd);
	}
}

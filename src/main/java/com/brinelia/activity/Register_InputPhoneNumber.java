/*
 * First step of registration or password recovery: the user enters a phone number and an SMS code
 * is requested. On success, the phone, the returned code and the source go to
 * Register_InputPassword. initWidgets reads SOURCE from the intent; when it equals forgetpsd, the
 * agreement row is hidden and agreement is not required. completeEnable is called from the phone
 * text watcher and the checkbox handlers. It enables the request button only for an 11-character
 * number with the agreement condition met.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelia.R;
import com.brinelia.config.Enum.ValidPhoneEnum;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.RegexUtils;
import com.brinelia.utils.SendSMSUtils;
import com.brinelia.utils.SendSMSUtilsCallBack;

public class Register_InputPhoneNumber extends cBaseActivity implements
		View.OnClickListener {
	private Button btn_GetVerfiCode;
	private EditText et_Phone;
	private TextView tv_RegisterProtocol; // 用户注册须知
	private TextView tv_AgreeRegisterProtocol; // 同意协议条款
	private TextView tv_title;
	private CheckBox cb_Agree;
	private TextView tv_description;
	private String source = "";

	private String forgetpsd = "FORGETPSD";
	private String register = "REGISTER";

	private RelativeLayout rl_RegisterProtocol;

	/**
	 * Finishes directly, with no confirmation dialog.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_GetVerfiCode:
			getVerfiCodeClick();
			break;
		case R.id.tv_RegisterProtocol:
			Intent intent2 = new Intent(this, WebViewActivity.class);
			intent2.putExtra("URL",
					"http://www.parentsapp.example/App/agreement.html");
			intent2.putExtra("TITLE", "家长说用户协议");
			startActivity(intent2);
			break;
		case R.id.tv_AgreeRegisterProtocol:
			agreeRegisterProtocolClick();
			break;
		// The checkbox has already toggled itself when this runs, so only the button state is
		// refreshed.
		case R.id.cb_Agree:
			completeEnable();
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping the label toggles the checkbox by hand, then refreshes the button.
	 */
	private void agreeRegisterProtocolClick() {
		if (cb_Agree.isChecked()) {
			cb_Agree.setChecked(false);
		} else {
			cb_Agree.setChecked(true);
		}
		completeEnable();
	}

	private void getVerfiCodeClick() {
		String phoneNo = et_Phone.getText().toString();
		// Request type sent with the number: "2" for recovery, "1" for registration.
		String type;
		if(source.equals(forgetpsd)){
			type = "2";
		}else{
			type = "1";
		}
		// Checks run in order: agreement (skipped on the recovery path), then the trimmed number
		// against RegexUtils.isMobileNO, and only then the request.
		if (!source.equals(forgetpsd) && (!cb_Agree.isChecked())) {
			Toast.makeText(this, "同意软件服务协议条款,才能进入下一步操作!", Toast.LENGTH_LONG).show();
		} else if (!RegexUtils.isMobileNO(phoneNo.trim())) {
			String msg = "请输入正确手机号";
			AlertDialogUtils.getInstance().showNoCancel(mContext, msg);
		} else {
			// Disabled while the request is pending so it cannot be sent twice; the callback
			// re-enables it whatever the result.
			btn_GetVerfiCode.setEnabled(false);
			SendSMSUtils.getInstance().sendValidCode(phoneNo, type,
					new SendSMSUtilsCallBack() {
						@Override
						public void success(String result, String msg,
								String code) {
							btn_GetVerfiCode.setEnabled(true);
							if (result.equals(ValidPhoneEnum.SUCCESS
									.getValue())) {
								// A success with an empty code does nothing and shows no message.
								if (!code.isEmpty() && !code.equals("")) {
									nextPage(code);
								}
							} else {
								AlertDialogUtils.getInstance().showNoCancel(
										mContext, msg);
							}
						}
					});
		}
	}

	private void nextPage(String code) {
		// The number is read again from the field, untrimmed; this activity is not finished, so
		// back returns here.
		String phoneNo = et_Phone.getText().toString();
		Intent intent = new Intent(getBaseContext(),
				Register_InputPassword.class);
		intent.putExtra("PHONENO", phoneNo);
		intent.putExtra("CODE", code);
		intent.putExtra("SOURCE", source);
		startActivity(intent);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register__inputphonenumber);
	}

	@Override
	public void findViewById() {
		btn_GetVerfiCode = (Button) findViewById(R.id.btn_GetVerfiCode);
		et_Phone = (EditText) findViewById(R.id.registerstep1_Phone);
		tv_RegisterProtocol = (TextView) findViewById(R.id.tv_RegisterProtocol);
		tv_AgreeRegisterProtocol = (TextView) findViewById(R.id.tv_AgreeRegisterProtocol);
		tv_title = (TextView) findViewById(R.id.tv_title);
		cb_Agree = (CheckBox) findViewById(R.id.cb_Agree);
		rl_RegisterProtocol = (RelativeLayout) findViewById(R.id.rl_RegisterProtocol);

		btn_GetVerfiCode.setEnabled(false);

		et_Phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				completeEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void completeEnable() {
		// On the registration path, 11 characters with the box unchecked keeps the button
		// disabled; on the recovery path, the same input enables it.
		int length = 11;
		if (et_Phone.length() == length && (source.equals(forgetpsd) || cb_Agree.isChecked())) {
			btn_GetVerfiCode.setEnabled(true);
		} else {
			btn_GetVerfiCode.setEnabled(false);
		}
	}

	@Override
	public void initWidgets() {
		btn_GetVerfiCode.setOnClickListener(this);
		tv_RegisterProtocol.setOnClickListener(this);
		tv_AgreeRegisterProtocol.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		cb_Agree.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// SOURCE decides the mode for completeEnable and getVerfiCodeClick, and it is
			// forwarded to the next screen.
			source = intent.getStringExtra("SOURCE");
			if (source.equals(forgetpsd)) {
				rl_RegisterProtocol.setVisibility(View.GONE);
				tv_title.setText("找回密码");
				et_Phone.setHint("请输入注册的手机号");
			}
		}
	}
}

/*
 * Lets the logged-in user change their password by entering the current one and a new one. Submit
 * is enabled only while both fields are non-empty. On submit, the typed old password is hashed
 * with 16-character MD5 and compared locally with the password stored on the LoginUser. Only on a
 * match is the hashed new password posted to user/changePSD. A SUCCESS reply updates the in-memory
 * LoginUser with the hash and the application with the plain text, then a dialog closes the
 * screen. Two toggle rows switch each field between visible and masked numeric input.
 */
package com.brinelia.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.LoginUser;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.MD5;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ChangePsdActivity extends cBaseActivity implements
		View.OnClickListener {
	private ImageView iv_Back;
	private EditText et_oldpassword;
	private EditText et_newpassword;
	private Button btn_Submit;


	/**
	 * Read once, when the activity object is created. submitClick fetches the login user again
	 * rather than using this field.
	 */
	final LoginUser loginUser = JZSApplication.getLoginUser();
	private RelativeLayout rl_oldpsdsetting;
	private RelativeLayout rl_newpsdsetting;
	private ImageView iv_oldpsdsetting;
	private ImageView iv_newpsdsetting;
	private Boolean oldPsdIsOpen = true;
	private Boolean newPsdIsOpen = true;


	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_changepsd);
	}

	@Override
	public void findViewById() {
		rl_oldpsdsetting = (RelativeLayout) findViewById(R.id.rl_oldpsdsetting);
		rl_newpsdsetting = (RelativeLayout) findViewById(R.id.rl_newpsdsetting);
		iv_oldpsdsetting = (ImageView) findViewById(R.id.iv_oldpsdsetting);
		iv_newpsdsetting = (ImageView) findViewById(R.id.iv_newpsdsetting);


		iv_Back = (ImageView) findViewById(R.id.iv_Back);
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		btn_Submit = (Button) findViewById(R.id.btn_Submit);
	}

	@Override
	public void initWidgets() {
		rl_oldpsdsetting.setOnClickListener(this);
		rl_newpsdsetting.setOnClickListener(this);

		btn_Submit.setOnClickListener(this);
		// Starts disabled; both watchers below recompute it after every change to either field.
		btn_Submit.setEnabled(false);

		iv_Back.setOnClickListener(this);

		et_newpassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				butSubmitIsEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_oldpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				butSubmitIsEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 是否让提交按钮可用
	private void butSubmitIsEnable() {
		//判空字符串
		loginUser.getPASSWORD();
		String oldPsd = et_oldpassword.getText().toString();
		// Both fields must hold at least one character. For example, an old value of "1" with an
		// empty new field keeps the button disabled.
		if(oldPsd.length() > 0 && et_newpassword.getText().length() > 0){
			btn_Submit.setEnabled(true);
		}else {
			btn_Submit.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Back:
			finish();
			break;
		case R.id.btn_Submit:
			submitClick();
			break;
		case R.id.rl_oldpsdsetting:
			oldPsdSettingClick();
			break;
		case R.id.rl_newpsdsetting:
			newPsdSettingClick();
			break;
		}
	}

	private void submitClick() {

		LoginUser loginUser = JZSApplication.getLoginUser();
		// With no logged-in user, a tap on submit does nothing at all.
		if (loginUser != null) {

			// hadPsd is compared below against the MD5 of the typed text, so the stored value must
			// be in that same 16-character hashed form for any match.
			final String hadPsd = loginUser.getPASSWORD();
			String oldPsd = et_oldpassword.getText().toString();
			//加密改写OldPsd
			oldPsd = MD5.calcMD5(oldPsd, MD5.EncryptLength.EL_16);
			final String newPsd = et_newpassword.getText().toString();

			// A mismatch never reaches the server. It shows an error, clears both fields and
			// returns focus to the old-password box.
			if (hadPsd.equals(oldPsd)) {
				String userID = String.valueOf(loginUser.getID());

				// Only the hash is sent as PASSWORD; the plain newPsd stays on the device.
				final String password = MD5.calcMD5(newPsd, MD5.EncryptLength.EL_16);

				// 向服务器提交的请求参数
				RequestParams params = new RequestParams();

				params.put("USERID", userID);
				params.put("PASSWORD",password );

				HttpClientUtils.httpPost("user/changePSD", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
								super.onSuccess(statusCode, headers, responseBody);
								Type type = new TypeToken<HttpResponseUtils<Object, Object>>() {
								}.getType();
								HttpResponseUtils<Object, Object> httpResponse = JsonUtils
										.json2bean(responseBody, type);
								// A reply that cannot be parsed shows nothing at all.
								if (httpResponse != null) {

									httpResponse.getMsg();
									if (httpResponse.getResult().equals(
											com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {

										// 把新密码设置到内存里
										loginUser.setPASSWORD(password);
										// The LoginUser gets the hashed value, the same form
										// hadPsd is compared in on the next change, while the
										// application receives the plain text.
										JZSApplication.getInstance().setPassword(newPsd);

										//----------弹出密码修改成功提示框-------------------------------------------------
										String msg = "密码修改成功";
										AlertDialogUtils.getInstance().showNoCancel(ChangePsdActivity.this.mContext,msg,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														// Pressing the dialog button finishes the screen as
														// well as dismissing the dialog.
														ChangePsdActivity.this.finish();
														dialog.dismiss();
													}
												}
										);
									} else {
										AlertDialogUtils.getInstance().showNoCancel(ChangePsdActivity.this.mContext, "密码修改失败");
									}
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// Used when the request fails; the typed fields are left as they
								// were.
								AlertDialogUtils.getInstance().showNoCancel(ChangePsdActivity.this.mContext, "密码修改失败");
							}
						});
			} else {
				String msg = "原密码错误，请重新输入";
				AlertDialogUtils.getInstance().showNoCancel(mContext,msg);
				et_oldpassword.setText("");
				et_oldpassword.requestFocus();
				et_newpassword.setText("");
			}
		}
	}

	// 点击切换明文和密文
	// 修改原密码
	public void oldPsdSettingClick() {
		// Here true means the next click reveals the text. The background switches to the open
		// image, the knob moves right, and the input becomes plain numeric, so the keyboard offers
		// digits only.
		if (oldPsdIsOpen) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_oldpsdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
			iv_oldpsdsetting.setLayoutParams(lp);
			et_oldpassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			oldPsdIsOpen = false;

		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl_oldpsdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
			iv_oldpsdsetting.setLayoutParams(lp);
			et_oldpassword.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			oldPsdIsOpen = true;
		}
	}

	public void newPsdSettingClick() {
		// This toggle runs the other way round. While true, a click masks the field, moves the
		// knob left and shows the closed image; the next click reveals it again.
		if (newPsdIsOpen) {
			rl_newpsdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_newpsdsetting.setLayoutParams(lp);
			et_newpassword.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);

			newPsdIsOpen = false;
		} else {
			rl_newpsdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_newpsdsetting.setLayoutParams(lp);
			et_newpassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			newPsdIsOpen = true;
		}
	}

}

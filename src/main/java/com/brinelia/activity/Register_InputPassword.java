/*
 * Second registration step: the user types the SMS verification code and a password, and the
 * screen either passes them on to the next registration screen or, on the password-recovery path,
 * posts the new password to the server. initWidgets reads PHONENO, CODE and SOURCE from the
 * launching intent and starts a countdown thread. That thread sends mUIHandler one message a
 * second, which keeps the resend button disabled until the count passes zero. The text watchers
 * gate the complete button, completeRegisterClick checks the typed code against the stored one,
 * and nextPage routes on source. A successful resend replaces the stored code and restarts the
 * countdown.
 */
package com.brinelia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.R;
import com.brinelia.bean.RegiRelation;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.ValidPhoneEnum;
import com.brinelia.utils.AlertDialogUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.MD5;
import com.brinelia.utils.SendSMSUtils;
import com.brinelia.utils.SendSMSUtilsCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class Register_InputPassword extends cBaseActivity implements View.OnClickListener {
	private RelativeLayout rl_Psdsetting;
	private RelativeLayout rl_code;
	private Button btn_CompleteRegister;
	private Button btn_DoubleSendVerfiCode;
	private EditText et_VerfiCode; // 验证码
	private EditText et_Password; // 密码
	private ImageView iv_Back;
	private ImageView iv_PsdSetting;

	private TextView tv_description;
	private TextView tv_title;
	private String phoneNo = ""; // 手机号码
	/**
	 * Code the user must type back; set from the CODE extra and overwritten when a resend
	 * succeeds, so only the latest received code is accepted.
	 */
	private String code = ""; // 验证码
	private Thread nThread;
	/**
	 * Holds the SOURCE extra; a value equal to forgetpsd selects the recovery flow, any other
	 * value the registration flow.
	 */
	private String source = "";
	private String forgetpsd = "FORGETPSD";
	private String register = "REGISTER";
	/**
	 * When true, the next toggle click shows the password as plain digits; when false, the click
	 * masks it again.
	 */
	private Boolean psdIsOpen = true;
	private Handler setEnabledHandler = new Handler(); // 验证码发送成功后 发送手机短信成功后
														// 禁止发送验证码按钮点击
	Runnable setEnabledRunnable = new Runnable() {
		public void run() {
			btn_DoubleSendVerfiCode.setEnabled(false);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Back:
			back();
			break;

		case R.id.btn_DoubleSendVerfiCode: // 重新发送验证码
			sendRandomCode();
			break;
		case R.id.rl_Psdsetting: // 密码眼睛图片切换
			psdSettingClick();
			break;
		case R.id.btn_CompleteRegister: // 注册完成
			completeRegisterClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the eye switch: either the thumb moves to the right edge and the field shows plain
	 * numbers, or it moves left and the field returns to a masked numeric password. Each branch
	 * builds fresh layout params, so only one alignment rule is ever set.
	 */
	public void psdSettingClick() {
		if (psdIsOpen) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_Psdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_PsdSetting.setLayoutParams(lp);
			et_Password.setInputType(InputType.TYPE_CLASS_NUMBER);
			psdIsOpen = false;

		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_Psdsetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_PsdSetting.setLayoutParams(lp);
			et_Password.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			psdIsOpen = true;
		}
	}

	/**
	 * Each call starts a new countdown thread and disables the resend button right away.
	 */
	private void startVerfThread() {
		nThread = new Thread(new MyThread());
		nThread.start(); // 开启线程
		setEnabledHandler.post(setEnabledRunnable); // Post点击按钮事件
	}

	private void nextPage() {
		String password = et_Password.getText().toString();
		if (!source.equals(forgetpsd)) {
			// Registration path: phone, plain password and code go to the next screen as extras,
			// and this screen finishes so back does not return here.
			Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, ConfirmChildrenActivity.class);
			intent.putExtra("PHONENO", phoneNo);
			intent.putExtra("PASSWORD", password);
			intent.putExtra("CODE", code);
			intent.putExtra("SOURCE", "");
			startActivity(intent);
			finish();
		} else {
			RequestParams params = new RequestParams();
			params.put("PHONENO", phoneNo);
			// Recovery path: the password is sent as the 16-length MD5 result, together with phone
			// and code, to user/updateUserInfo.
			String psd = MD5.calcMD5(password, MD5.EncryptLength.EL_16);
			params.put("PASSWORD", psd);
			params.put("CODE", code);
			HttpClientUtils.httpPost("user/updateUserInfo", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							Type type = new TypeToken<HttpResponseUtils<List<UserClass>, RegiRelation>>() {
							}.getType();
							HttpResponseUtils<List<UserClass>, RegiRelation> httpResponse = JsonUtils
									.json2bean(responseBody, type);
							// A response that fails to parse (null) counts as failure, the same as
							// any result other than SUCCESS.
							if (httpResponse != null
									&& httpResponse
										.getResult()
										.equals(ResponseResult.SUCCESS
												.getValue())) {
									String msg = "密码找回成功";
									AlertDialogUtils.getInstance().showNoCancel(mContext,
											msg,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Opens the login screen; finish is not called, so
													// this activity stays on the stack beneath it.
													startActivity(new Intent(
															Register_InputPassword.this,
															LoginActivity.class));
													dialog.dismiss();
												}
											});
								} else {
									String msg = "找回密码失败";
									AlertDialogUtils.getInstance().showNoCancel(mContext,
											msg);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							AlertDialogUtils.getInstance().showNoCancel(mContext, "找回密码失败");
						}
					});
		}
	}

	private void sendRandomCode() {
		new AlertDialog.Builder(mContext)
				.setMessage("确定要重新获取验证码？")
				.setPositiveButton(" 确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SendSMSUtils.getInstance().sendValidCode(
										phoneNo, new SendSMSUtilsCallBack() {
											@Override
											public void success(String result,
													String msg, String code) {
												// Only a SUCCESS result with a non-empty code
												// replaces the stored code and restarts the
												// countdown; any other outcome is ignored without a
												// message.
												if (result
														.equals(ValidPhoneEnum.SUCCESS
																.getValue())) {
													if (!code.isEmpty()
															&& !code.equals("")) {
														Register_InputPassword.this.code = code;
														Register_InputPassword.this
																.startVerfThread();
													}
												}
											}
										});
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Counts from limitSeconds down to -1, posting each value and sleeping one second after each
	 * post. With 60 that makes 62 messages: 60 through 0 appear as labels and -1 re-enables the
	 * button, about 62 seconds in all.
	 */
	class MyThread implements Runnable {
		int limitSeconds = 60; // 60 seconds

		@Override
		public void run() {

			try {
				for (int i = limitSeconds; i > -2; i--) {
					Message message = mUIHandler.obtainMessage();
					message.what = GET_VeriCode_MSG;

					message.obj = i;
					mUIHandler.sendMessage(message);
					Thread.sleep(1000); // sleep 1000ms
				}
			} catch (Exception e) {
				// An interrupt during sleep ends the loop, and the button keeps the last label it
				// received.
				e.printStackTrace();
			}
		}
	}

	private static final int GET_VeriCode_MSG = 0x3e8; // 获取验证码的更新UI下的消息
	private final String VerfiCodeText = "重新获取";
	/**
	 * Created on the main thread, so handleMessage runs there and may update the button even
	 * though the messages come from MyThread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_VeriCode_MSG: // 验证码倒计时的消息
				String str = String.valueOf(msg.obj);
				// msg.obj holds a boxed int, so its string form is compared: 5 shows "5S" with the
				// button disabled, while -1 restores the resend label and enables it.
				if (!str.equals("-1")) {
					btn_DoubleSendVerfiCode.setText(str + "S");
					btn_DoubleSendVerfiCode.setEnabled(false);
				} else {
					btn_DoubleSendVerfiCode.setText(VerfiCodeText);
					btn_DoubleSendVerfiCode.setEnabled(true);
				}
				break;

			}
		}

	};

	/**
	 * Asks for confirmation before leaving; only the positive button finishes the activity. The
	 * system back key routes here too.
	 */
	public void back() {
		AlertDialogUtils.getInstance()
				.show(mContext,
						getResources()
								.getString(
										R.string.msg_cancelinputpassword),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void completeRegisterClick() {
		String verfiCode = et_VerfiCode.getText().toString();

		// Whitespace-only input counts as empty, and the field is cleared.
		if (verfiCode.trim().length() < 1) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_LONG).show();
			et_VerfiCode.setText("");
		} else {
			// The trimmed input must equal the stored code exactly; the check is local, with no
			// server call at this point.
			if (verfiCode.trim().equals(code)) {
				nextPage();
			} else {
				String msg = "验证码错误,请重新输入！";
				AlertDialogUtils.getInstance().showNoCancel(mContext, msg);
			}

		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register__inputpassword);
	}

	@Override
	public void findViewById() {
		et_VerfiCode = (EditText) findViewById(R.id.et_VerfiCode);
		et_Password = (EditText) findViewById(R.id.et_Password);
		iv_Back = (ImageView) findViewById(R.id.iv_Back);
		btn_CompleteRegister = (Button) findViewById(R.id.btn_CompleteRegister);
		btn_DoubleSendVerfiCode = (Button) findViewById(R.id.btn_DoubleSendVerfiCode);
		rl_Psdsetting = (RelativeLayout) findViewById(R.id.rl_Psdsetting);
		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
		iv_PsdSetting = (ImageView) findViewById(R.id.iv_PsdSetting);

		tv_title = (TextView) findViewById(R.id.tv_title);

		// Starts disabled; the two text watchers below call isEnableComplete on every edit.
		btn_CompleteRegister.setEnabled(false);

		et_Password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isEnableComplete();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_VerfiCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isEnableComplete();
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
	
	private void isEnableComplete() {
		// Needs exactly four code characters and a non-empty password; a three- or five-character
		// code keeps the button disabled.
		if (et_VerfiCode.length() == 4 && et_Password.length() > 0) {
			btn_CompleteRegister.setEnabled(true);
		} else {
			btn_CompleteRegister.setEnabled(false);
		}
	}

	@Override
	public void initWidgets() {
		// The code box gets two thirds of the display width minus 90, the resend button one third
		// minus 90; a 1080 px wide display gives 630 and 270.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth()) * 2 / 3 - 90;
		rl_code.setLayoutParams(new RelativeLayout.LayoutParams(
				width,
				getResources().getDimensionPixelSize(
						R.dimen.input_border_height)));

		int verfiCodeWidth = (this.getWindowManager().getDefaultDisplay()
				.getWidth()) / 3 - 90;
		RelativeLayout.LayoutParams rlVerfiCode = new RelativeLayout.LayoutParams(
				verfiCodeWidth,
				getResources().getDimensionPixelSize(
						R.dimen.input_border_height));
		rlVerfiCode.addRule(RelativeLayout.RIGHT_OF, R.id.rl_code);
		rlVerfiCode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlVerfiCode.setMargins(getResources().getDimensionPixelSize(
				R.dimen.row_controls_margin), 0, 0, 0);
		btn_DoubleSendVerfiCode.setLayoutParams(rlVerfiCode);
		// The countdown starts as soon as the screen is set up, because the previous step has
		// already sent the first code.
		startVerfThread();
		iv_Back.setOnClickListener(this);
		btn_CompleteRegister.setOnClickListener(this);
		btn_DoubleSendVerfiCode.setOnClickListener(this);
		rl_Psdsetting.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			phoneNo = intent.getStringExtra("PHONENO");
			code = intent.getStringExtra("CODE");
			source = intent.getStringExtra("SOURCE");
			// On the recovery path, the title and the complete button are relabelled.
			if (source.equals(forgetpsd)) {
				tv_title.setText("找回密码");
				btn_CompleteRegister.setText("修改密码");
			}
		}
	}
}

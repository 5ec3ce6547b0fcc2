package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.brinelia.activity.ConfirmChildrenActivity;
import com.brinelia.activity.CustomDialog;
import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.Register_InputPassword;
import com.brinelia.activity.Register_InputPhoneNumber;
import com.brinelia.utils.MD5;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static final String NEW_PHONE = "13800000004";

	/** Opens the phone screen from the login screen's link (register or forgot password). */
	private static Register_InputPhoneNumber phoneScreen(int link) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		return Robolectric.buildActivity(Register_InputPhoneNumber.class,
				TestSupport.waitForStarted(Register_InputPhoneNumber.class)).setup().get();
	}

	/** Types the phone, asks for the code and opens the code + password screen the app starts. */
	private static Register_InputPassword codeScreen(int link, String phone) {
		Register_InputPhoneNumber screen = phoneScreen(link);
		((EditText) screen.findViewById(R.id.registerstep1_Phone)).setText(phone);
		screen.findViewById(R.id.btn_GetVerfiCode).performClick();
		return Robolectric.buildActivity(Register_InputPassword.class,
				TestSupport.waitForStarted(Register_InputPassword.class)).setup().get();
	}

	private static void submit(Activity screen, String code, String password) {
		((EditText) screen.findViewById(R.id.et_VerfiCode)).setText(code);
		((EditText) screen.findViewById(R.id.et_Password)).setText(password);
		screen.findViewById(R.id.btn_CompleteRegister).performClick();
	}

	private static ConfirmChildrenActivity registerUpToRelations(AppService s) {
		Register_InputPassword screen = codeScreen(R.id.tv_register, NEW_PHONE);
		submit(screen, s.codes.get(NEW_PHONE), "444444");
		ConfirmChildrenActivity confirm = Robolectric.buildActivity(ConfirmChildrenActivity.class,
				TestSupport.waitForStarted(ConfirmChildrenActivity.class)).setup().get();
		ListView list = (ListView) confirm.findViewById(R.id.lv_relationList);
		TestSupport.waitFor("the relations", () -> list.getAdapter().getCount() == 1);
		return confirm;
	}

	@Test
	public void newPhoneRegistersConfirmsItsChildAndThenLogsIn() {
		AppService s = TestSupport.backend();
		ConfirmChildrenActivity confirm = registerUpToRelations(s);
		((Spinner) confirm.findViewById(R.id.sp_Relation)).setSelection(1);
		confirm.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("Login", TestSupport.waitForStarted(MainActivity.class).getStringExtra("action"));
		Map<String, Object> relation = s.relations.get(3);
		assertEquals(1, ((Number) relation.get("STATUS")).intValue());
		assertEquals("爸爸", relation.get("IDENTDESC"));

		assertEquals("Login", TestSupport.login(NEW_PHONE, "444444").getStringExtra("action"));
		assertEquals("刘小刚", JZSApplication.getInstance().getClassList().values().iterator().next().getSTUNAME());
	}

	@Test
	public void aWrongRelationIsReportedWithTheChosenReasons() {
		AppService s = TestSupport.backend();
		ConfirmChildrenActivity confirm = registerUpToRelations(s);
		ListView list = (ListView) confirm.findViewById(R.id.lv_relationList);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.rl_error).performClick();
		TestSupport.waitFor("the reasons dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout reasons = (LinearLayout) dialog.findViewById(R.id.ll_dictionary);
		assertEquals(3, reasons.getChildCount());
		((CheckBox) reasons.getChildAt(2)).setChecked(true);
		dialog.findViewById(R.id.btn_negative).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_rightorwrong).getVisibility());

		confirm.findViewById(R.id.btn_Confirm).performClick();
		String reported = confirm.getString(R.string.msg_rela_error);
		TestSupport.waitFor("the report", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& reported.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(3, ((Number) s.relations.get(3).get("STATUS")).intValue());
		assertEquals("不是我的孩子|", s.relations.get(3).get("REASONS"));
	}

	@Test
	public void aPhoneNoClassKnowsRegistersWithoutRelations() {
		AppService s = TestSupport.backend();
		Register_InputPassword screen = codeScreen(R.id.tv_register, "13800000005");
		submit(screen, s.codes.get("13800000005"), "555555");
		ConfirmChildrenActivity confirm = Robolectric.buildActivity(ConfirmChildrenActivity.class,
				TestSupport.waitForStarted(ConfirmChildrenActivity.class)).setup().get();
		TestSupport.waitFor("the account", () -> JZSApplication.getLoginUser() != null);
		confirm.findViewById(R.id.btn_Confirm).performClick();
		TestSupport.waitForStarted(MainActivity.class);
		assertEquals("13800000005", JZSApplication.getLoginUser().getUSERNAME());
	}

	@Test
	public void thePhoneScreenNeedsTheAgreementAndAValidNumber() {
		TestSupport.backend();
		Register_InputPhoneNumber screen = phoneScreen(R.id.tv_register);
		View getCode = screen.findViewById(R.id.btn_GetVerfiCode);
		((EditText) screen.findViewById(R.id.registerstep1_Phone)).setText("23800000004");
		screen.findViewById(R.id.cb_Agree).performClick();
		assertFalse(getCode.isEnabled());
		screen.findViewById(R.id.cb_Agree).performClick();
		getCode.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入正确手机号", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aWrongCodeIsRefused() {
		AppService s = TestSupport.backend();
		Register_InputPassword screen = codeScreen(R.id.tv_register, NEW_PHONE);
		submit(screen, s.codes.get(NEW_PHONE).equals("1111") ? "2222" : "1111", "444444");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证码错误,请重新输入！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void forgotPasswordSetsTheNewPasswordThatLogsIn() {
		AppService s = TestSupport.backend();
		Register_InputPassword screen = codeScreen(R.id.tv_forgetpsd, TestSupport.PARENT);
		submit(screen, s.codes.get(TestSupport.PARENT), "123456");
		TestSupport.waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "密码找回成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(MD5.calcMD5("123456", MD5.EncryptLength.EL_16), s.userByPhone(TestSupport.PARENT).get("PASSWORD"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForStarted(LoginActivity.class);

		assertEquals("Login", TestSupport.login(TestSupport.PARENT, "123456").getStringExtra("action"));
	}
}

/*
 * Tests of the settings screen, the About screen with its version check and update download, and
 * the feedback screen. Each test seeds the backend, logs in the parent user 10002 and builds the
 * screen directly. Results are read from three places: the backend's maps, the app's preferences
 * or kept user, and the shown dialogs or toasts. Switch state is read from the knob's layout rule,
 * because the switch is drawn as a positioned knob.
 */
package com.brinelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelia.activity.AboutActivity;
import com.brinelia.activity.AdviceActivity;
import com.brinelia.activity.SettingActivity;
import com.brinelia.activity.WebViewActivity;
import com.brinelia.activity.WelcomeActivity;
import com.brinelia.bean.LoginUser;
import com.brinelia.utils.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

/** Issue 7: settings, About with the update check, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

	/**
	 * BALANCE is set before login so that the user kept on the device carries 30. One tap on the
	 * new-message switch must turn off notification, sound and vibration in the preferences and in
	 * the server record, and must leave PHONESETTING on.
	 */
	@Test
	public void newMessageSwitchOffTurnsAllNoticesOffAndIsKept() {
		AppService s = TestSupport.backend();
		s.user(10002).put("BALANCE", 30);
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_ReceNewInfoSetting).performClick();
		PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		TestSupport.waitFor("the switch", () -> !prefs.getSettingMsgNotification());
		assertFalse(prefs.getSettingMsgSound());
		assertFalse(prefs.getSettingMsgVibrate());
		Map<String, Object> user = s.user(10002);
		// The server keeps VOICEREMINEDSETTING as the string "2" but the other switches as
		// Integers, so each assertion uses the matching type.
		assertEquals(2, user.get("RECENEWINFOSETTING"));
		assertEquals("2", user.get("VOICEREMINEDSETTING"));
		assertEquals(2, user.get("VIBRATEREMINEDSETTING"));
		assertEquals(1, user.get("PHONESETTING"));

		// A fresh SettingActivity has to show the stored state, with three switches off and the
		// telephone switch still on.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(isOn(again, R.id.iv_ReceNewInfoSetting));
		assertFalse(isOn(again, R.id.iv_SoundNotinceSetting));
		assertFalse(isOn(again, R.id.iv_VibrationSetting));
		assertTrue(isOn(again, R.id.iv_TelephoneSetting));

		// once the app has let go of the user, the settings come from the user kept on the device
		JZSApplication.setLoginUserObject(null);
		// With the app's user cleared, the screen has to load the user kept on the device. That
		// kept user must still hold the vibration setting, the balance and both dates exactly as
		// the server sent them.
		SettingActivity reloaded = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(isOn(reloaded, R.id.iv_TelephoneSetting));
		LoginUser kept = JZSApplication.getLoginUser();
		assertEquals(2, kept.getVIBRATEREMINEDSETTING());
		assertEquals(30, kept.getBALANCE());
		assertEquals(user.get("REGIDATE"), kept.getREGIDATE());
		assertEquals(user.get("LASTMODIFYDATE"), kept.getLASTMODIFYDATE());
	}

	/**
	 * The backend's default version equals the app's 1.0.0, so checking for updates must answer
	 * with a latest-version toast. The two information rows open WebViewActivity, one given a
	 * TITLE and the other a URL.
	 */
	@Test
	public void aboutShowsTheVersionOpensItsPagesAndAnEqualVersionIsTheLatest() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("家长说1.0.0", ((TextView) about.findViewById(R.id.tv_product)).getText().toString());
		about.findViewById(R.id.rl_functionIntr).performClick();
		Intent intro = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("功能介绍", intro.getStringExtra("TITLE"));
		about.findViewById(R.id.rl_UserAgreement).performClick();
		assertEquals("http://www.app-site.example/App/agreement.html", shadowOf(about).getNextStartedActivity().getStringExtra("URL"));

		about.findViewById(R.id.rl_CheckUpdate).performClick();
		TestSupport.waitFor("the answer", () -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * With the backend offering 1.0.1 and external storage mounted, the dialog shows the server's
	 * description. Accepting it downloads the server's apk into the storage root as
	 * brinelia_updata.apk with identical bytes.
	 */
	@Test
	public void newerVersionShowsTheDescriptionAndAFileNotOfThisAppIsRefused() throws Exception {
		AppService s = TestSupport.backend();
		s.update.put("version", "1.0.1");
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.rl_CheckUpdate).performClick();
		TestSupport.waitFor("the description", () -> s.update.get("description").equals(latestMessage()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The downloaded bytes are not an install package of this app, so the install is refused
		// with a toast and the progress dialog is closed. After that WelcomeActivity is started.
		TestSupport.waitFor("the refusal", () -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "brinelia_updata.apk");
		assertArrayEquals(s.files.get("brinelia_update.apk"), Files.readAllBytes(apk.toPath()));
		TestSupport.waitForStarted(WelcomeActivity.class);
	}

	/**
	 * The submit button must stay disabled while the text is empty and become enabled once text is
	 * entered. Submitting must store exactly one feedback record with the user id and the text.
	 */
	@Test
	public void feedbackIsSubmittedOnlyWithTextAndReachesTheServer() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		assertFalse(advice.findViewById(R.id.btn_Submit).isEnabled());
		((EditText) advice.findViewById(R.id.et_advice)).setText("希望增加作业提醒");
		assertTrue(advice.findViewById(R.id.btn_Submit).isEnabled());
		advice.findViewById(R.id.btn_Submit).performClick();
		TestSupport.waitFor("the thanks", () -> advice.getString(R.string.msg_advice_success).equals(latestMessage()));
		assertEquals(1, s.feedback.size());
		assertEquals(10002, s.feedback.get(0).get("USERID"));
		assertEquals("希望增加作业提醒", s.feedback.get(0).get("CONTENT"));
	}

	/**
	 * Returns null when no alert dialog exists yet, so wait conditions that call equals on the
	 * expected text can run before the dialog appears.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A switch is on when its knob sits at the right. */
	private static boolean isOn(SettingActivity setting, int knob) {
		// A RelativeLayout rule that is not set reads as 0, so any non-zero ALIGN_PARENT_RIGHT
		// entry means the knob is pinned to the right. This throws ClassCastException if the
		// knob's parent is not a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) setting.findViewById(knob).getLayoutParams();
		return lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0;
	}
}

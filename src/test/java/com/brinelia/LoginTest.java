/*
 * Checks login against the TestSupport backend. It covers what a successful parent login leaves in
 * the application cache and on the device, that UserDao returns every user from a list saved in
 * one call, and that a refused password shows the server's message in a dialog and empties the
 * password field.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.brinelia.activity.LoginActivity;
import com.brinelia.bean.LoginUser;
import com.brinelia.dao.UserDao;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void parentLogsInAndTheDeviceHoldsTheirData() {
		TestSupport.backend();
		// The intent that login returns must carry the action "Login".
		assertEquals("Login", TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD).getStringExtra("action"));
		JZSApplication app = JZSApplication.getInstance();
		assertTrue(app.getAutoLoginFlag());
		assertEquals(10002, JZSApplication.getLoginUser().getID());
		// The parent's login fills one class, the teacher as a contact, the shared discussion and
		// two official accounts.
		assertEquals(1, app.getClassList().size());
		assertTrue(app.getContactList().containsKey("10001"));
		assertTrue(app.getDiscussList().containsKey(TestSupport.DISCUSS_UUID));
		assertEquals(2, app.getOfficialAccountList().size());
		// the user is kept on the device too, for when the app's memory is gone
		JZSApplication.setLoginUserObject(null);
		assertEquals(10002, JZSApplication.getLoginUser().getID());
	}

	@Test
	public void usersSavedAsOneListAreAllKept() {
		TestSupport.backend();
		// The user name is set first, before UserDao saves or reads any users.
		JZSApplication.getInstance().setUserName(TestSupport.PARENT);
		LoginUser parent = new LoginUser(), teacher = new LoginUser();
		parent.setID(10002);
		teacher.setID(10001);
		UserDao users = new UserDao(RuntimeEnvironment.getApplication());
		// Both users go in a single call, and reading them back must return two entries.
		users.saveUser(Arrays.asList(parent, teacher));
		assertEquals(2, users.getUserList().size());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndEmptiesTheField() {
		TestSupport.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(TestSupport.PARENT);
		login.passwordEditText.setText("999999");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// The refusal empties the password field, so the test waits for that before reading the
		// latest dialog.
		TestSupport.waitFor("the refusal", () -> login.passwordEditText.getText().length() == 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码错误，请重新输入", shadowOf(dialog).getMessage().toString());
	}
}

package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withoutSavedLoginTheLauncherOpensLogin() {
		TestSupport.backend();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withSavedAutoLoginTheLauncherLogsInToMain() {
		TestSupport.backend();
		JZSApplication app = JZSApplication.getInstance();
		app.setUserName(TestSupport.PARENT);
		app.setPassword(TestSupport.PARENT_PWD);
		app.setAutoLoginFlag(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent main = TestSupport.waitForStarted(MainActivity.class);
		assertEquals("Login", main.getStringExtra("action"));
	}
}

package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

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
		// the first login of this device goes straight to the main screen, not by the login screen
		List<Intent> started = new ArrayList<Intent>();
		TestSupport.waitFor("the main screen", () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				started.add(next);
			}
			return !started.isEmpty() && started.get(started.size() - 1).getComponent().getClassName().equals(MainActivity.class.getName());
		});
		assertEquals(1, started.size());
		assertEquals("Login", started.get(0).getStringExtra("action"));
	}
}

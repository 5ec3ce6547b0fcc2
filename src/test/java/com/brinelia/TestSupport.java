package com.brinelia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.dao.DbOpenHelper;
import com.brinelia.utils.EMCMDMessageUtils;
import com.brinelia.utils.LoginUtils;
import com.brinelia.utils.PreferenceUtils;
import com.brinelia.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appservice.AppService;

/** What the tests share: the backend stand-in, waiting for the app's HTTP replies, logging in. */
public final class TestSupport {

	public static final String TEACHER = "13800000001", TEACHER_PWD = "111111";
	public static final String PARENT = "13800000002", PARENT_PWD = "222222";
	public static final String PARENT2 = "13800000003", PARENT2_PWD = "333333";
	public static final String DISCUSS_UUID = "5d0c7e42-8a1b-4f36-9b2e-3c4d5e6f0301";

	private TestSupport() {
	}

	/** The backend stand-in, seeded afresh, and the app's singletons of an earlier test dropped. */
	public static AppService backend() {
		for (Class<?> c : new Class<?>[] { DbOpenHelper.class, UserUtils.class, LoginUtils.class,
				PreferenceUtils.class, EMCMDMessageUtils.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					try {
						f.setAccessible(true);
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		JZSApplication.setLoginUserObject(null);
		EMChatManager.getInstance().logout();
		try {
			Field blocked = EMGroupManager.class.getDeclaredField("blockedGroups");
			blocked.setAccessible(true);
			((Set<?>) blocked.get(EMGroupManager.getInstance())).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		try {
			AppService service = AppService.start();
			service.load();
			return service;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds: the app's HTTP replies come on other threads.
	 * It spins rather than sleeps, since async-http 1.4.4 holds its response handlers weakly: a reply
	 * not handed on before the next garbage collection is lost.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	/** Waits until the app starts an activity of the given class and returns its intent. */
	public static Intent waitForStarted(Class<?> activity) {
		Intent[] found = new Intent[1];
		waitFor(activity.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Logs in through the login screen and waits for the main screen to be started. */
	public static Intent login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		return waitForStarted(MainActivity.class);
	}
}

package com.brinelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appservice.AppService;

/**
 * The app's start in its host: brings the backend stand-in up, launches the launcher activity, lets
 * its start run (auto-login, or the login screen), then prints the texts of the screen that shows and
 * writes a picture of it to target/start.png. Run as the README says; -Dphone=.. -Dpassword=.. stand
 * for a login saved by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppService.start();
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("phone") != null) {
			JZSApplication.getInstance().setUserName(System.getProperty("phone"));
			JZSApplication.getInstance().setPassword(System.getProperty("password"));
			JZSApplication.getInstance().setAutoLoginFlag(true);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(intent);
		// Follow the screens the app opens until none has come for three seconds.
		long settled = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < settled) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric hands the started activities back newest first.
			List<Intent> started = new ArrayList<>();
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				started.add(0, next);
			}
			for (Intent next : started) {
				screen = open(next);
				settled = System.currentTimeMillis() + 3000;
			}
			Thread.yield();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0 || text.getHint() != null) {
				System.out.println("  " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

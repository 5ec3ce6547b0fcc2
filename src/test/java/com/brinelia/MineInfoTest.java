/*
 * Tests of the profile screen: choosing an album image, cropping it, uploading it and showing it,
 * and changing the password with a right or a wrong old one. NATIVE graphics mode gives Bitmaps
 * real pixel data, so PNG encoding and decoding keep their true dimensions. The side() helper and
 * the server-side size check depend on that. Activities reached by clicks are built from the
 * intents they were started with, and activity results are passed back by hand through
 * receiveResult.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.activity.ChangePsdActivity;
import com.brinelia.activity.ImageShower;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.MineInfoActivity;
import com.brinelia.utils.CropImageActivity;
import com.brinelia.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import appservice.AppService;

/** Issue 6: my info with the avatar change and the big avatar; change password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineInfoTest {

	/**
	 * The image travels from the album pick through the crop, the upload and the profile screen,
	 * then back to the 我 tab and the full-size viewer.
	 */
	@Test
	public void albumImageIsCroppedUploadedAndShownEverywhere() throws Exception {
		AppService s = TestSupport.backend();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD)).setup();
		main.get().findViewById(R.id.btn_container_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.rl_Avator).performClick();
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class,
				TestSupport.waitForStarted(MineInfoActivity.class)).setup().get();
		assertEquals(TestSupport.PARENT, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

		// 相册选一张60x40的图
		File picked = new File(info.getCacheDir(), "picked.png");
		// The picked image is 60 by 40, so the centred square crop keeps its shorter side and
		// should come out as 40 by 40.
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		info.findViewById(R.id.rl_avatar).performClick();
		// The album button sits in a popup window, which is reached through the application's
		// shadow; pressing it starts an ACTION_PICK for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning the file's Uri as the pick result is what makes the profile screen start the
		// cropper with the file path in the "path" extra.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// 裁剪成居中的正方形
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(picked.getAbsolutePath(), crop.intent.getStringExtra("path"));
		// The cropper is built separately; pressing OK must set RESULT_OK and a result intent,
		// which is then fed back to the profile screen.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.btn_cropok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		// 上传：服务器存下新头像，屏幕显示新头像
		ImageView avatar = (ImageView) info.findViewById(R.id.iv_avatar);
		// The wait is needed because the upload is asynchronous. side() returns 40 only for a 40
		// by 40 bitmap, so an uncropped 60 by 40 image would never satisfy it.
		TestSupport.waitFor("the new avatar", () -> side(avatar) == 40);
		// The last path segment of the user's new SMALLLOGO URL is the key of the uploaded bytes
		// in the backend's file store, and decoding those bytes confirms that the server received
		// the cropped height of 40.
		String url = (String) s.user(10002).get("SMALLLOGO");
		byte[] stored = s.files.get(url.substring(url.lastIndexOf('/') + 1));
		assertEquals(40, BitmapFactory.decodeByteArray(stored, 0, stored.length).getHeight());

		// 回到“我”，头像已更新；点头像看大图，再点关闭
		info.finish();
		// Pausing and resuming MainActivity is what makes the 我 tab refresh its avatar after the
		// profile screen has closed.
		main.pause().resume();
		ImageView mineAvatar = (ImageView) main.get().findViewById(R.id.img_Avator);
		assertEquals(40, side(mineAvatar));
		mineAvatar.performClick();
		// The viewer is asked for user 10002's image. Tapping the large image must finish the
		// viewer.
		Intent showerIntent = TestSupport.waitForStarted(ImageShower.class);
		assertEquals("10002", showerIntent.getStringExtra("USERID"));
		ImageShower shower = Robolectric.buildActivity(ImageShower.class, showerIntent).setup().get();
		ImageView big = (ImageView) shower.findViewById(R.id.iv_bigavatar);
		assertEquals(40, side(big));
		big.performClick();
		assertTrue(shower.isFinishing());
	}

	/**
	 * The backend keeps the 16-character MD5 of the new password. A second login with the new
	 * password must then succeed as user 10002.
	 */
	@Test
	public void changedPasswordIsStoredAndLogsIn() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class).setup().get();
		((EditText) change.findViewById(R.id.et_oldpassword)).setText(TestSupport.PARENT_PWD);
		((EditText) change.findViewById(R.id.et_newpassword)).setText("654321");
		change.findViewById(R.id.btn_Submit).performClick();
		TestSupport.waitFor("the change", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "密码修改成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(MD5.calcMD5("654321", MD5.EncryptLength.EL_16), s.user(10002).get("PASSWORD"));

		TestSupport.login(TestSupport.PARENT, "654321");
		assertEquals(10002, JZSApplication.getLoginUser().getID());
	}

	/**
	 * The refusal dialog is already showing right after the click, without a wait. Both fields are
	 * emptied, and the stored hash still matches the original password.
	 */
	@Test
	public void wrongOldPasswordIsRefusedAndBothFieldsEmptied() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class).setup().get();
		EditText oldPsd = (EditText) change.findViewById(R.id.et_oldpassword);
		EditText newPsd = (EditText) change.findViewById(R.id.et_newpassword);
		oldPsd.setText("999999");
		newPsd.setText("654321");
		change.findViewById(R.id.btn_Submit).performClick();
		assertEquals("原密码错误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", oldPsd.getText().toString());
		assertEquals("", newPsd.getText().toString());
		assertEquals(MD5.calcMD5(TestSupport.PARENT_PWD, MD5.EncryptLength.EL_16), s.user(10002).get("PASSWORD"));
	}

	/**
	 * Returns the side length of a square bitmap and -1 for any other shape, so that 60 by 40
	 * gives -1. It throws ClassCastException when the drawable is not a BitmapDrawable.
	 */
	private static int side(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() == bitmap.getHeight() ? bitmap.getWidth() : -1;
	}
}

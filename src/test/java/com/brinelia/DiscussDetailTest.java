/*
 * Drives the discussion detail screen under Robolectric against the backend that TestSupport sets
 * up. Every test calls backend and then login before it builds the screen. The screen is opened
 * with the shared discussion UUID, or with a random one that is not stored, and the member rows
 * fill in after setup, so tests wait for them before acting. Each test then clicks views and
 * checks which screen was started, what the local store, the application cache and the server
 * hold, or which toast appeared.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.DiscussDetailActivity;
import com.brinelia.activity.DiscussIntrActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.PersonDetailActivity;
import com.brinelia.dao.DiscussDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class DiscussDetailTest {

	/**
	 * Builds the detail screen through create, start and resume, passing the shared discussion's
	 * id in the "UUID" extra; the member rows are not filled yet when this returns.
	 */
	private static DiscussDetailActivity openDetails() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class)
				.putExtra("UUID", TestSupport.DISCUSS_UUID);
		return Robolectric.buildActivity(DiscussDetailActivity.class, intent).setup().get();
	}

	@Test
	public void theCreatorSeesTheMembersFourToARowAndTheIntroduction() {
		TestSupport.backend();
		TestSupport.login(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		DiscussDetailActivity detail = openDetails();
		LinearLayout rows = detail.findViewById(R.id.ll_discussusers);
		// Members are laid out after setup returns, so asserting on the child count straight away
		// would see an empty container.
		TestSupport.waitFor("the members", () -> rows.getChildCount() > 0);

		// Three members fit in one row of four cells; at least one cell is present but hidden,
		// which is why only visible cells are collected below.
		assertEquals(1, rows.getChildCount());
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals(4, row.getChildCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) row.getChildAt(i);
			if (cell.getVisibility() == View.VISIBLE)
				names.add(((TextView) cell.getChildAt(1)).getText().toString());
		}
		// The logged-in user comes first, shown under a self label rather than a name, followed by
		// the other two members in this order.
		assertEquals(Arrays.asList("我", "王小红妈妈", "张小明爸爸"), names);
		// The teacher created this discussion, and the creator is not offered the quit button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancle).getVisibility());

		((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
		// The click goes to the avatar, child 0 of the third cell, and the person screen must
		// receive that member's id, 10003, in FUSERID.
		assertEquals("10003", TestSupport.waitForStarted(PersonDetailActivity.class).getStringExtra("FUSERID"));

		detail.findViewById(R.id.tv_desccontent).performClick();
		// The started intent is used to build the intro screen, so its text can be compared with
		// the discussion's description.
		Intent intr = TestSupport.waitForStarted(DiscussIntrActivity.class);
		DiscussIntrActivity intrScreen = Robolectric.buildActivity(DiscussIntrActivity.class, intr).setup().get();
		assertEquals("三年级二班老师和家长交流的讨论组",
				((TextView) intrScreen.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void aMemberQuitsAndTheDiscussionIsGoneHereAndOnTheServer() {
		// The backend handle is kept so the server's member list can be read after the quit.
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		DiscussDetailActivity detail = openDetails();
		LinearLayout rows = detail.findViewById(R.id.ll_discussusers);
		TestSupport.waitFor("the members", () -> rows.getChildCount() > 0);

		// Unlike the creator, the parent has the quit button; after clicking it the test waits for
		// the main screen to be started.
		detail.findViewById(R.id.btn_cancle).performClick();
		TestSupport.waitForStarted(MainActivity.class);
		// The quit must clear the discussion from both the local database and the application's
		// in-memory map.
		assertNull(new DiscussDao(RuntimeEnvironment.getApplication()).getDiscussByUUID(TestSupport.DISCUSS_UUID));
		assertFalse(JZSApplication.getInstance().getDiscussList().containsKey(TestSupport.DISCUSS_UUID));
		Map<String, Object> discuss = s.discussions.get(0);
		// On the server only 10001 and 10003 remain, so the parent's id, 10002, was removed.
		assertEquals(Arrays.asList(10001, 10003), discuss.get("MEMBERS"));
	}

	@Test
	public void detailsOfADiscussionNotStoredHereOpenEmptyAndLeadBack() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// A fresh random UUID guarantees the screen finds no stored discussion.
		String uuid = UUID.randomUUID().toString();
		DiscussDetailActivity detail = Robolectric.buildActivity(DiscussDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class).putExtra("UUID", uuid)).setup().get();
		// With nothing stored, no member rows are built.
		assertEquals(0, ((LinearLayout) detail.findViewById(R.id.ll_discussusers)).getChildCount());
		// The manager row is clicked on the empty screen before back; back must then start the
		// board with the same id in "groupId".
		detail.findViewById(R.id.rl_manager).performClick();
		detail.findViewById(R.id.iv_back).performClick();
		assertEquals(uuid, TestSupport.waitForStarted(DiscussActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void aPickedLogoTheGalleryCannotFindIsRefused() {
		TestSupport.backend();
		TestSupport.login(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		DiscussDetailActivity detail = openDetails();
		LinearLayout rows = detail.findViewById(R.id.ll_discussusers);
		TestSupport.waitFor("the members", () -> rows.getChildCount() > 0);
		// The avatar opens a popup window, and its album button starts a picker for a result.
		detail.findViewById(R.id.iv_avator).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
		// The picker intent is captured so a result can be delivered against that same request.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		// the gallery no longer has the picked image
		Uri picked = Uri.parse("content://media/external/images/media/8");
		// An empty cursor with the DATA column, registered for the picked URI, makes the content
		// resolver's lookup return zero rows.
		RoboCursor none = new RoboCursor();
		none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		none.setResults(new Object[0][]);
		shadowOf(detail.getContentResolver()).setCursor(picked, none);
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// With no row found for the URI, the screen must refuse the image with this toast.
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests of creating a discussion. The teacher opens the contact picker, taps rows,
 * names the group on a second screen and confirms. A name plus two picked contacts makes a
 * discussion. No name, or only one contact, makes the picker show msg_creategroup_error in a
 * dialog. Success must reach the AppService, the local DiscussDao and the discussion board.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.InputGroupNameActivity;
import com.brinelia.activity.SelectContactListActivity;
import com.brinelia.dao.DiscussDao;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class CreateDiscussTest {

	private static SelectContactListActivity openSelect() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactListActivity.class);
		return Robolectric.buildActivity(SelectContactListActivity.class, intent).setup().get();
	}

	/** Taps the rows of the given positions. */
	private static void choose(SelectContactListActivity select, int... positions) {
		ListView list = select.findViewById(R.id.list);
		// getChildAt(i) is the row at position i only while the list is scrolled to the top, as it
		// is here.
		for (int i : positions)
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
	}

	/** Opens the name screen from the name row, and there saves the name, or goes back when name is null. */
	private static void name(SelectContactListActivity select, String name) {
		select.findViewById(R.id.rl_groupname).performClick();
		Intent request = TestSupport.waitForStarted(InputGroupNameActivity.class);
		ActivityController<InputGroupNameActivity> input = Robolectric.buildActivity(InputGroupNameActivity.class, request).setup();
		if (name == null) {
			input.get().onBackPressed();
		} else {
			((EditText) input.get().findViewById(R.id.et_groupname)).setText(name);
			input.get().findViewById(R.id.tv_ok).performClick();
		}
		// The two activities are built separately, so the name screen's result code and intent are
		// handed back to the picker by hand.
		shadowOf(select).receiveResult(request, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
	}

	@Test
	public void twoContactsAndANameMakeADiscussionAndOpenItsBoard() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		SelectContactListActivity select = openSelect();
		ListView list = select.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		choose(select, 0, 1);
		name(select, "手工课");
		select.findViewById(R.id.ll_ok).performClick();

		String uuid = TestSupport.waitForStarted(DiscussActivity.class).getStringExtra("groupId");
		Map<String, Object> created = s.discussions.get(s.discussions.size() - 1);
		assertEquals(uuid, created.get("UUID"));
		assertEquals("手工课", created.get("NAME"));
		// The creating teacher, 10001, comes first, followed by the two picked contacts.
		assertEquals(Arrays.asList(10001, 10002, 10003), created.get("MEMBERS"));
		assertNotNull(new DiscussDao(RuntimeEnvironment.getApplication()).getDiscussByUUID(uuid));
	}

	@Test
	public void withoutANameOrWithOneContactTheErrorShows() {
		TestSupport.backend();
		TestSupport.login(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		SelectContactListActivity select = openSelect();
		String error = select.getString(R.string.msg_creategroup_error);

		choose(select, 0, 1);
		select.findViewById(R.id.ll_ok).performClick();
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clears the recorded dialog so the later check sees a new one.
		ShadowAlertDialog.reset();

		name(select, "手工课");
		// Going back from the name screen keeps the name saved just before.
		name(select, null);
		assertEquals("手工课", ((TextView) select.findViewById(R.id.tv_groupname)).getText().toString());
		// Tapping the second row again unpicks it, leaving one contact.
		choose(select, 1);
		select.findViewById(R.id.ll_ok).performClick();
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

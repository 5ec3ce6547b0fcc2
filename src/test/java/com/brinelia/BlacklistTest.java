/*
 * Robolectric tests of blacklisting a contact. Each test starts from TestSupport.backend(), whose
 * AppService lists the tests seed and check, then logs in and drives screens by clicking views.
 * Activities that the app starts are built by hand from the intent that TestSupport.waitForStarted
 * returns, so every hop between screens is explicit. Contact 10003 is the one moved to and from
 * the blacklist; 10001's phone is TestSupport.TEACHER.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.activity.BlacklistActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.PersonDetailActivity;
import com.brinelia.bean.JZSContact;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

	@Test
	public void blacklistedFromItsDetailsAContactLeavesTheAddressListAndRestoredLeavesTheBlacklist() {
		AppService s = TestSupport.backend();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD)).setup();
		main.get().findViewById(R.id.btn_container_address_list).performClick();
		ListView contacts = (ListView) main.get().findViewById(R.id.list_contact);
		int row = positionOf(contacts, 10003);
		// The row view isn't needed; the list position is enough for the item click handler.
		contacts.performItemClick(null, row, 0);
		PersonDetailActivity detail = Robolectric
				.buildActivity(PersonDetailActivity.class, TestSupport.waitForStarted(PersonDetailActivity.class))
				.setup().get();
		assertEquals("张小明爸爸", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		detail.findViewById(R.id.btn_blacklist).performClick();
		// Confirms the dialog. The detail screen finishes once the blacklisting is done, which
		// waitFor polls for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the blacklisting", detail::isFinishing);
		assertEquals(1, s.blacklist.size());

		// Pausing and resuming makes the main screen rebuild its contacts in the same ListView, so
		// contacts stays valid.
		main.pause().resume();
		assertEquals(-1, positionOf(contacts, 10003));
		main.get().findViewById(R.id.rl_blacklist).performClick();
		BlacklistActivity blacklist = Robolectric
				.buildActivity(BlacklistActivity.class, TestSupport.waitForStarted(BlacklistActivity.class)).setup()
				.get();
		ListView list = (ListView) blacklist.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张小明爸爸", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name))
				.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent restoreIntent = TestSupport.waitForStarted(PersonDetailActivity.class);
		// Opened from the blacklist, the detail screen gets SOURCE BLACKLIST and offers the
		// restore button instead.
		assertEquals("BLACKLIST", restoreIntent.getStringExtra("SOURCE"));
		PersonDetailActivity restore = Robolectric.buildActivity(PersonDetailActivity.class, restoreIntent).setup()
				.get();
		Button button = (Button) restore.findViewById(R.id.btn_blacklist);
		assertEquals("恢复好友", button.getText().toString());
		// Restoring returns to a now-empty blacklist screen, whose empty-text view must show.
		button.performClick();
		BlacklistActivity again = Robolectric
				.buildActivity(BlacklistActivity.class, TestSupport.waitForStarted(BlacklistActivity.class)).setup()
				.get();
		assertTrue(s.blacklist.isEmpty());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_empty).getVisibility());
		main.pause().resume();
		assertTrue(positionOf(contacts, 10003) >= 0);
	}

	@Test
	public void theNextLoginBringsTheServerBlacklist() {
		AppService s = TestSupport.backend();
		Map<String, Object> pair = new HashMap<String, Object>();
		pair.put("USERID", 10002);
		pair.put("OTHERID", 10001);
		// One server pair, added before login, meaning 10002 has blacklisted 10001. Login must
		// move 10001 out of the contacts; both maps are keyed by the user id as a string.
		s.blacklist.add(pair);
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		assertTrue(JZSApplication.getInstance().getBlackList().containsKey("10001"));
		assertFalse(JZSApplication.getInstance().getContactList().containsKey("10001"));
	}

	@Test
	public void detailsShowThePhoneOnlyWhenTheContactAllowsIt() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		PersonDetailActivity teacher = open("10001");
		// The teacher's phone is shown, while 10003's whole phone row is hidden.
		assertEquals(TestSupport.TEACHER, ((TextView) teacher.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("班主任", ((TextView) teacher.findViewById(R.id.tv_identdesc)).getText().toString());
		assertEquals(View.GONE, open("10003").findViewById(R.id.rl_phone).getVisibility());
	}

	private static PersonDetailActivity open(String userId) {
		return Robolectric.buildActivity(PersonDetailActivity.class,
				new Intent(JZSApplication.getInstance(), PersonDetailActivity.class).putExtra("FUSERID", userId))
				.setup().get();
	}

	/** The list position of the contact's row in the address list, or -1. */
	private static int positionOf(ListView contacts, int userId) {
		// Indexes the list's own adapter, so a match is a list position performItemClick accepts.
		// Items that aren't JZSContact are skipped.
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			if (item instanceof JZSContact && ((JZSContact) item).getUSERID() == userId) {
				return i;
			}
		}
		return -1;
	}
}

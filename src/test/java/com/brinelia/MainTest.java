/*
 * Robolectric tests of the main screen for a logged-in parent: the conversation and address lists,
 * the 我 tab, logout, screen recreation and the children screen. Each test seeds the backend with
 * TestSupport.backend() and logs in to get the intent that starts MainActivity. It then drives
 * views with clicks and reads the intents the activity started from its shadow, without launching
 * those targets. Chat traffic arrives as EMMessage objects handed to EMChatManager.deliverMessage,
 * and asynchronous screen changes are awaited with TestSupport.waitFor. The row helpers build rows
 * straight from the adapters, so the checks do not depend on layout or scrolling.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.activity.ChatActivity;
import com.brinelia.activity.ConfirmChildrenActivity;
import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.OfficialAccountActivity;
import com.brinelia.activity.WelcomeActivity;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The first message is delivered before the activity is built, so its conversation already
	 * exists with an unread count of 1 when the list first loads. The second message comes from
	 * another sender after the screen is up, so the list has to grow from one row to two while it
	 * is showing.
	 */
	@Test
	public void mainShowsTheConversationsAndTheAddressList() {
		TestSupport.backend();
		Intent intent = TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		EMChatManager.getInstance().deliverMessage(textFrom("10001", "明天开家长会"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		ListView conversations = (ListView) main.findViewById(R.id.list_conversation);
		View row = row(conversations, 0);
		assertEquals("李明老师", text(row, R.id.tv_name));
		assertEquals("明天开家长会", text(row, R.id.tv_message));
		assertEquals("1", text(row, R.id.tv_unread));
		// The item id of 0 only feeds the click listener; the started chat intent is expected to
		// carry the sender's id as userId, here 10001.
		conversations.performItemClick(row, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10001", chat.getStringExtra("userId"));
		EMChatManager.getInstance().deliverMessage(textFrom("10003", "收到"));
		TestSupport.waitFor("the new conversation", () -> conversations.getCount() == 2);

		// The address list starts with two fixed entries, official accounts and group discussion,
		// and the contacts follow them, so only the first two names are compared in order.
		main.findViewById(R.id.btn_container_address_list).performClick();
		ListView contacts = (ListView) main.findViewById(R.id.list_contact);
		assertEquals(View.VISIBLE, contacts.getVisibility());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contacts.getCount(); i++) {
			names.add(text(row(contacts, i), R.id.tv_name));
		}
		assertEquals(Arrays.asList(Constant.OFFICIALACCOUNT, Constant.GROUPDISCUSS), names.subList(0, 2));
		assertTrue(names.containsAll(Arrays.asList("李明老师", "张小明爸爸")));
		// Position 1 is the group-discussion entry, which opens OfficialAccountActivity with TYPE
		// DISCUSS rather than a chat.
		contacts.performItemClick(row(contacts, 1), 1, 0);
		Intent discuss = shadowOf(main).getNextStartedActivity();
		assertEquals(OfficialAccountActivity.class.getName(), discuss.getComponent().getClassName());
		assertEquals("DISCUSS", discuss.getStringExtra("TYPE"));
	}

	/**
	 * Raising the backend's update version to 1.0.1, above the app's 1.0.0, makes an upgrade offer
	 * appear after login. The class relation is left unchanged at first, so the remind flag starts
	 * hidden.
	 */
	@Test
	public void mineShowsNameAndClassAndFlagsAChangedClass() {
		AppService s = TestSupport.backend();
		s.update.put("version", "1.0.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD)).setup().get();
		// after the login the newer version is offered; 取消 leaves it marked on 我's 关于 row
		TestSupport.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// Idling the main looper lets the dismissal run before isShowing is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		View mine = showMine(main);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.updata_flag).getVisibility());
		assertEquals("王小红妈妈", text(mine, R.id.tv_name));
		assertEquals("三年级二班", text(mine, R.id.tv_class_name));
		// The flag view is captured here so that the wait below polls this same view instance
		// after the command message arrives.
		View flag = mine.findViewById(R.id.children_remind_flag);
		assertTrue(flag.getVisibility() != View.VISIBLE);

		// A CMD message with action 4101 whose attributes describe relation USERCLASSID 3002 with
		// STATUS 4 stands for the server reporting a changed class. STATUS 4 is also the value the
		// last test puts in the backend to make the confirm button show.
		EMMessage changed = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		changed.addBody(new CmdMessageBody("4101"));
		String[][] attributes = { { "STATUS", "4" }, { "CLASSID", "101" }, { "USERID", "10002" },
				{ "STUNAME", "王小红" }, { "STUDENTID", "2001" }, { "CLASSNAME", "三年级二班" }, { "IDENTITY", "1" },
				{ "IDENTDESC", "妈妈" }, { "SCHOOLID", "1" }, { "USERCLASSID", "3002" }, { "CITYID", "1" } };
		// Every attribute is set as a string, including the numeric ids.
		for (String[] attribute : attributes) {
			changed.setAttribute(attribute[0], attribute[1]);
		}
		EMChatManager.getInstance().deliverMessage(changed);
		TestSupport.waitFor("the remind flag", () -> flag.getVisibility() == View.VISIBLE);
	}

	/**
	 * Confirming the logout dialog must start LoginActivity, finish main and clear the auto-login
	 * flag. A WelcomeActivity started afterwards must then route to LoginActivity instead of
	 * logging in again.
	 */
	@Test
	public void logoutLandsOnLoginAndTheNextStartDoesNotLogIn() {
		MainActivity main = loggedInMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		showMine(main).findViewById(R.id.rl_cancellogin).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(JZSApplication.getInstance().getAutoLoginFlag());
		// WelcomeActivity is built on its own, so its next started activity is read from the
		// application's shadow and not from the activity's.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * recreate() rebuilds the activity as a configuration change does. Every child of the new
	 * fragment container then gets its avatar, children and class rows clicked; none of the clicks
	 * may throw, and the recreated activity must have started nothing.
	 */
	@Test
	public void afterTurningTheScreenOnMineItsAvatarAndClassRowsDoNotCrash() {
		TestSupport.backend();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD)).setup();
		showMine(main.get());
		main.recreate();
		ViewGroup container = main.get().findViewById(R.id.fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			for (int id : new int[] { R.id.img_Avator, R.id.rl_children, R.id.rl_class }) {
				container.getChildAt(i).findViewById(id).performClick();
			}
		}
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
	}

	/**
	 * With the backend's default single relation, the children screen lists one child and keeps
	 * the confirm button gone. Back is expected to start MainActivity explicitly.
	 */
	@Test
	public void myChildrenListsTheChildAndBackReturnsToMain() {
		ConfirmChildrenActivity children = openChildren(loggedInMain(TestSupport.PARENT, TestSupport.PARENT_PWD));
		ListView relations = (ListView) children.findViewById(R.id.lv_relationList);
		assertEquals(1, relations.getCount());
		assertEquals("王小红", text(row(relations, 0), R.id.tv_StuName));
		assertEquals(View.GONE, children.findViewById(R.id.btn_Confirm).getVisibility());

		children.findViewById(R.id.iv_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(children).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The relation is looked up by equals(3002), so it only matches when the backend stores the id
	 * as an Integer; with no match, get() throws. Setting STATUS to 4 before login makes the
	 * logged-in parent's class count as changed, which shows the confirm button.
	 */
	@Test
	public void aChangedClassIsConfirmedThroughUpdateUserClass() {
		AppService s = TestSupport.backend();
		Map<String, Object> relation = s.relations.stream().filter(r -> r.get("USERCLASSID").equals(3002)).findFirst().get();
		relation.put("STATUS", 4);
		Intent intent = TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		ConfirmChildrenActivity children = openChildren(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
		assertEquals(View.VISIBLE, children.findViewById(R.id.btn_Confirm).getVisibility());

		// Confirming must set the backend relation's STATUS back to 1 and the app's cached class
		// status to 1. It must also return to MainActivity; the toast text marks the point where
		// the request has completed.
		children.findViewById(R.id.btn_Confirm).performClick();
		TestSupport.waitFor("the confirmation", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, relation.get("STATUS"));
		// Only the first class in the application's class list is checked, since the parent has a
		// single class.
		assertEquals(1, JZSApplication.getInstance().getClassList().values().iterator().next().getClassStatus());
		assertEquals(MainActivity.class.getName(), shadowOf(children).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Resets the backend before logging in. setup() takes the activity through create, start and
	 * resume, so its views are ready when it is returned.
	 */
	private static MainActivity loggedInMain(String phone, String password) {
		TestSupport.backend();
		return Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone, password)).setup().get();
	}

	/**
	 * Idling the main looper after the tab click lets the fragment change complete. The container
	 * is returned so that lookups search only the shown fragment.
	 */
	private static View showMine(MainActivity main) {
		main.findViewById(R.id.btn_container_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(R.id.fragment_container);
	}

	/**
	 * The children screen is built from the very intent MainActivity started, so it sees the same
	 * extras, including SOURCE CHILDREN.
	 */
	private static ConfirmChildrenActivity openChildren(MainActivity main) {
		showMine(main).findViewById(R.id.rl_children).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("CHILDREN", intent.getStringExtra("SOURCE"));
		return Robolectric.buildActivity(ConfirmChildrenActivity.class, intent).setup().get();
	}

	/**
	 * Builds an incoming single-chat text message addressed to 10002, the user id the tests use
	 * for the logged-in parent.
	 */
	private static EMMessage textFrom(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.setReceipt("10002");
		message.setChatType(EMMessage.ChatType.Chat);
		message.addBody(new TextMessageBody(text));
		return message;
	}

	/**
	 * Passing a null convertView makes the adapter build a fresh row on every call, so any
	 * position can be read even if the list never laid it out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Throws ClassCastException when the id does not name a TextView, and NullPointerException
	 * when the view lacks that id.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

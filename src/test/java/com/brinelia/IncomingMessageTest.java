/*
 * Feeds hand-built IM SDK messages into EMChatManager and checks how the app reacts: the
 * conversation list, the discussion board, the chat and notice screens, the notifications and the
 * application cache. The helpers at the bottom build text and command messages. deliver hands a
 * message to the manager and drains the main looper, so listeners and the UI updates they post run
 * before any assertion. openBoard builds the board and waits for its subjects, and board reaches
 * through the list's header wrapper to the DiscussAdapter. Order matters: a board that was opened
 * before a delivery is opened again afterwards to read the changed state.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.activity.ChatActivity;
import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.NoticesActivity;
import com.brinelia.activity.ShowBigImageActivity;
import com.brinelia.adapter.DiscussAdapter;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSPost;
import com.brinelia.dao.DiscussDao;
import com.brinelia.utils.JsonUtils;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

	@Test
	public void postFromTheBoardShowsInConversationsAndOnTheBoard() {
		MainActivity main = loginToMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// A group text from the teacher, 10001, to the shared discussion; the two attributes below
		// make it a board post with subject id 404.
		EMMessage post = message(EMMessage.ChatType.GroupChat, "10001", TestSupport.DISCUSS_UUID, "明天春游");
		post.setAttribute("JZSMT", "GDPOST");
		post.setAttribute("SUBJECTID", "404");
		deliver(post);

		// The notification names the discussion rather than the sender.
		assertEquals("三年级二班家长群发来了一条消息", latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ListView conversations = (ListView) main.findViewById(R.id.list_conversation);
		// A null convertView makes the adapter inflate a fresh row for position 0, the
		// conversation the delivery created.
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("三年级二班家长群", text(row, R.id.tv_name));
		assertEquals("明天春游", text(row, R.id.tv_message));
		assertEquals("1", text(row, R.id.tv_unread));

		// Tapping the conversation must start the board, and the started intent is used to open
		// it.
		shadowOf(conversations).performItemClick(0);
		ListView board = openBoard(TestSupport.waitForStarted(DiscussActivity.class));
		assertEquals("明天春游", text(subjectRow(board, 404), R.id.tv_content_txt));
	}

	@Test
	public void everyUnreadSubjectHeldForTheBoardIsKeptWhenItOpens() throws InterruptedException {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// 25 subjects the IM SDK holds unread for the board, a few milliseconds apart, their ids past five digits
		EMConversation conversation = EMChatManager.getInstance().getConversation(TestSupport.DISCUSS_UUID);
		// The messages are added straight to the SDK conversation, so they wait there unread and
		// are not handed to the app's listeners.
		for (int i = 1; i <= 25; i++) {
			EMMessage post = message(EMMessage.ChatType.GroupChat, "10001", TestSupport.DISCUSS_UUID, "通知" + i);
			post.setAttribute("JZSMT", "GDPOST");
			// Ids run from 100001 to 100025; the last one posted is the highest.
			post.setAttribute("SUBJECTID", String.valueOf(100000 + i));
			conversation.addMessage(post);
			Thread.sleep(2);
		}
		openBoard(boardIntent());
		// The first opening must consume every held message, which brings the unread count to
		// zero.
		TestSupport.waitFor("the unread subjects", () -> conversation.getUnreadMsgCount() == 0);
		// Reopening must show maxID at 100025, so the board processed the newest of the 25 held
		// subjects.
		assertEquals(100025, board(openBoard(boardIntent())).maxID);
	}

	@Test
	public void unlikeFromTheBoardRemovesTheLike() {
		TestSupport.backend();
		TestSupport.login(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		openBoard(boardIntent());
		// An empty text from member 10003 carrying GDLIKE attributes, aimed at like 602 on subject
		// 401, with TYPE 2 as this test sends it.
		EMMessage unlike = message(EMMessage.ChatType.GroupChat, "10003", TestSupport.DISCUSS_UUID, "");
		unlike.setAttribute("JZSMT", "GDLIKE");
		unlike.setAttribute("SUBJECTID", "401");
		unlike.setAttribute("LIKEID", "602");
		unlike.setAttribute("TYPE", "2");
		deliver(unlike);

		ViewGroup likes = (ViewGroup) subjectRow(openBoard(boardIntent()), 401).findViewById(R.id.post_like);
		// The board is reopened after delivery, and the last like left under subject 401 must
		// belong to another member.
		assertEquals("p 王小红妈妈", ((TextView) likes.getChildAt(likes.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void commandsDeleteASubjectAndRaiseTheClassRemindFlag() {
		MainActivity main = loginToMain(TestSupport.TEACHER, TestSupport.TEACHER_PWD);
		openBoard(boardIntent());
		// A command from "admin" with action 5003, whose SUBJECTID attribute names subject 403.
		EMMessage delete = command("5003");
		delete.setAttribute("SUBJECTID", "403");
		deliver(delete);
		List<JZSPost> posts = board(openBoard(boardIntent())).postList;
		// Three subjects were loaded before the command, so two must remain, and neither may be
		// 403.
		assertEquals(2, posts.size());
		for (JZSPost post : posts) {
			assertNotEquals(403, post.getSUBJECTID());
		}

		View flag = main.findViewById(R.id.class_remind_flag);
		// The flag is checked as not visible first, so the change below can be tied to the 4101
		// command.
		assertNotEquals(View.VISIBLE, flag.getVisibility());
		EMMessage changed = command("4101");
		// Each pair becomes a string attribute on the 4101 command, together describing a class
		// record with a new CLASSNAME.
		for (String[] kv : new String[][] { { "USERCLASSID", "3001" }, { "CLASSID", "101" }, { "USERID", "10001" },
				{ "STATUS", "4" }, { "CLASSNAME", "四年级二班" }, { "STUDENTID", "0" }, { "STUNAME", "" },
				{ "IDENTITY", "3" }, { "IDENTDESC", "班主任" }, { "SCHOOLID", "11" }, { "SCHOOLNAME", "阳光实验小学" },
				{ "CITYID", "21" }, { "CITYNAME", "杭州市" }, { "TRUENAME", "李明" } }) {
			changed.setAttribute(kv[0], kv[1]);
		}
		deliver(changed);
		assertEquals(View.VISIBLE, flag.getVisibility());
		// The first class in the cache must now carry the name that was sent in CLASSNAME.
		assertEquals("四年级二班", JZSApplication.getInstance().getClassList().values().iterator().next().getClassName());
	}

	@Test
	public void boardOpenedBeforeItsDiscussionIsStoredLoadsOnceItArrives() {
		loginToMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		DiscussDao discusses = new DiscussDao(RuntimeEnvironment.getApplication());
		// The stored record is read before it is deleted, so the same data can be sent back later.
		JZSDiscuss discuss = discusses.getDiscussByUUID(TestSupport.DISCUSS_UUID);
		// the board opens while the discussion is not yet stored here; then its record arrives
		discusses.deleteDiscuss(String.valueOf(discuss.getGROUPDISCUSSID()));
		DiscussActivity board = Robolectric.buildActivity(DiscussActivity.class, boardIntent()).setup().get();
		// Idling for 200 ms lets the board's delayed load run while the record is absent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		EMMessage info = command("5005");
		// The whole record goes as JSON in the DATA attribute of a 5005 command.
		info.setAttribute("DATA", JsonUtils.bean2json(discuss));
		deliver(info);

		board.onRefresh(); // as pulling the list down does
		// Another 100 ms lets the refresh's load run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) board.findViewById(R.id.list);
		// The board must now show all three subjects of the restored discussion.
		TestSupport.waitFor("the subjects", () -> board(list).postList.size() == 3);
	}

	@Test
	public void notificationOfADiscussionMessageOpensItsBoard() {
		loginToMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		deliver(message(EMMessage.ChatType.GroupChat, "10001", TestSupport.DISCUSS_UUID, "收到"));
		// The notification's pending intent is read back as the intent it would launch.
		Intent intent = shadowOf(latestNotification().contentIntent).getSavedIntent();
		assertEquals(DiscussActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(TestSupport.DISCUSS_UUID, intent.getStringExtra("groupId"));
		// The chatType must match the 2 that boardIntent passes.
		assertEquals(2, intent.getIntExtra("chatType", 0));
	}

	@Test
	public void chatAndNoticeScreensShowDeliveredMessages() {
		loginToMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// A one-to-one text from the teacher, 10001, to the parent, 10002.
		deliver(message(EMMessage.ChatType.Chat, "10001", "10002", "请明天带上作业本"));
		// The screen is built from the notification's intent, as tapping the notification would
		// build it.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(latestNotification().contentIntent).getSavedIntent()).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李明老师", text(row, R.id.tv_userid));
		assertEquals("请明天带上作业本", text(row, R.id.tv_chatcontent));
		// Opening the chat must mark the teacher's conversation as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("10001").getUnreadMsgCount());

		EMMessage notice = message(EMMessage.ChatType.Chat, "notice", "10002", "周五家长会");
		// A sender of "notice" with a TEACHERID makes this a notice, and its notification and row
		// are attributed to that teacher.
		notice.setAttribute("TEACHERID", "10001");
		deliver(notice);
		assertEquals("李明老师发来了一条通知", latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class,
				shadowOf(latestNotification().contentIntent).getSavedIntent()).setup().get();
		list = (ListView) notices.findViewById(R.id.list);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("李明老师", text(row, R.id.tv_name));
		assertEquals("周五家长会", text(row, R.id.tv_message));
		assertFalse(text(row, R.id.timestamp).isEmpty());
		// Opening the notice screen must clear the unread count of the "notice" conversation.
		assertEquals(0, EMChatManager.getInstance().getConversation("notice").getUnreadMsgCount());
	}

	@Test
	public void imageInAChatShowsAsPictureThatOpensTheBigImage() {
		MainActivity main = loginToMain(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// a 4:3 picture and a 16:9 one
		for (String file : new String[] { "post_401_1.png", "cover_801.png" }) {
			EMMessage image = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
			image.setFrom("10001");
			image.setReceipt("10002");
			// The body has no local file, only a remote path, so the chat has to fetch each
			// picture before it can draw it.
			image.addBody(new ImageMessageBody(null, "http://appservice.example/files/" + file));
			deliver(image);
		}
		ListView conversations = (ListView) main.findViewById(R.id.list_conversation);
		// The conversation preview shows a placeholder instead of text for an image message.
		assertEquals("[图片]", text(conversations.getAdapter().getView(0, null, conversations), R.id.tv_message));

		// The chat is opened directly with the sender's id and chatType 1, without going through a
		// notification.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "10001").putExtra("chatType", 1)).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		ImageView[] pictures = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			pictures[i] = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_sendPicture);
		}
		// Both pictures load asynchronously; the wait ends only when they are drawn in message
		// order, the 4:3 one first.
		TestSupport.waitFor("both pictures in the chat", () -> aspects(pictures).equals(Arrays.asList(12, 16)));
		// Clicking the second picture must pass its sender and remote path to the big-image
		// screen.
		pictures[1].performClick();
		Intent big = TestSupport.waitForStarted(ShowBigImageActivity.class);
		assertEquals("10001", big.getStringExtra("username"));
		assertEquals("http://appservice.example/files/cover_801.png", big.getStringExtra("remotepath"));
		ViewPager pager = Robolectric.buildActivity(ShowBigImageActivity.class, big).setup().get().findViewById(R.id.pager);
		// The pager starts on page 1, the clicked picture, not on the first image of the chat.
		assertEquals(1, pager.getCurrentItem());
		// Pages are compared as sets, so the order of the pager's child views does not matter.
		TestSupport.waitFor("each picture big as itself", () -> {
			ImageView[] pages = new ImageView[pager.getChildCount()];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = pager.getChildAt(i).findViewById(R.id.image);
			}
			return new HashSet<>(aspects(pages)).equals(new HashSet<>(Arrays.asList(12, 16)));
		});
	}

	/** Each image's width:height as width * 9 / height (12 for 4:3, 16 for 16:9), 0 for none. */
	private static List<Integer> aspects(ImageView[] images) {
		List<Integer> aspects = new ArrayList<>();
		for (ImageView image : images) {
			Drawable d = image.getDrawable();
			// The height check avoids dividing by zero; integer division truncates, so 800x600
			// gives 7200/600 = 12, 1280x720 gives 11520/720 = 16, and 1000x700 gives 9000/700 =
			// 12.
			aspects.add(d == null || d.getIntrinsicHeight() <= 0 ? 0 : d.getIntrinsicWidth() * 9 / d.getIntrinsicHeight());
		}
		return aspects;
	}

	private static MainActivity loginToMain(String phone, String password) {
		TestSupport.backend();
		// Starts the backend, logs in, then builds the main screen from the intent that login
		// returns.
		return Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone, password)).setup().get();
	}

	/** The intent the discussion list gives for the class board. */
	private static Intent boardIntent() {
		return new Intent().putExtra("groupId", TestSupport.DISCUSS_UUID).putExtra("chatType", 2);
	}

	/** Opens the board and waits for its subjects (it loads them 100 ms after opening). */
	private static ListView openBoard(Intent intent) {
		DiscussActivity activity = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		// The 200 ms idle covers the 100 ms delay; the wait after it is for the subjects
		// themselves to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = (ListView) activity.findViewById(R.id.list);
		TestSupport.waitFor("the board", () -> board(list).postList.size() > 0);
		return list;
	}

	private static DiscussAdapter board(ListView list) {
		// The board list carries header views, so its adapter is a HeaderViewListAdapter that has
		// to be unwrapped to reach the DiscussAdapter.
		return (DiscussAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View subjectRow(ListView list, int subjectId) {
		DiscussAdapter adapter = board(list);
		// The search starts at index 1, so the adapter's item 0 is never matched; an unknown id
		// fails the test with an AssertionError.
		for (int i = 1; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getSUBJECTID() == subjectId) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no subject " + subjectId);
	}

	private static EMMessage message(EMMessage.ChatType chatType, String from, String to, String text) {
		// A received text message with no other attributes; callers add attributes such as JZSMT
		// before delivering it.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setChatType(chatType);
		message.setFrom(from);
		message.setReceipt(to);
		message.addBody(new TextMessageBody(text));
		return message;
	}

	private static EMMessage command(String action) {
		// Commands come from "admin" and set no receipt; callers add the action's attributes.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		message.setFrom("admin");
		message.addBody(new CmdMessageBody(action));
		return message;
	}

	private static void deliver(EMMessage message) {
		EMChatManager.getInstance().deliverMessage(message);
		// Delivery can post work to the main thread, and idling runs it before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Notification latestNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// The last notification posted is returned; if none was posted, get throws and the test
		// fails.
		return all.get(all.size() - 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

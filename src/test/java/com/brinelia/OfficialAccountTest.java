/*
 * Tests of official accounts and discussion boards. They cover the account list and its discussion
 * mode, an account's contents with their menus and articles, content arriving while the screen is
 * open, the per-account receive switch with paged history, and forwarding a content to a board.
 * Many tests build the next activity from the intent that TestSupport.waitForStarted returns, so
 * each screen sees exactly the extras the previous one sent. Lists behind pull-to-refresh views
 * are wrapped with a header and footer, so the helpers unwrap the adapter to count and read
 * contents only.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.ForwardOfficialAccountActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.OfficialAccountActivity;
import com.brinelia.activity.OfficialAccountContentActivity;
import com.brinelia.activity.OfficialAccountDetailActivity;
import com.brinelia.activity.WVOfficialAccountActivity;
import com.brinelia.activity.WebViewActivity;
import com.brinelia.adapter.DiscussAdapter;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.bean.JZSPost;
import com.brinelia.dao.OfficialAccountDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class OfficialAccountTest {

	/**
	 * The group id that account 701 uses for messaging: arriving contents are addressed to it, and
	 * the block state toggled by the receive switch is checked against it.
	 */
	private static final String ACCOUNT_UUID = "9e4b1a6c-2d3f-4a5b-8c7d-6e5f4a3b0701";
	/**
	 * Article page URLs are this prefix followed by the content id, so 802 gives the address
	 * expected for that content.
	 */
	private static final String ARTICLE = "http://appservice.example/SysManagement/official/getOfficialInfoByContentId?CONTENTID=";

	@Test
	public void theAddressListsAccountRowListsTheFollowedAccountsByNameAndATapOpensTheContents() {
		TestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD)).setup().get();
		((ListView) main.findViewById(R.id.list_contact)).performItemClick(null, 0, 0);
		OfficialAccountActivity accounts = Robolectric
				.buildActivity(OfficialAccountActivity.class, TestSupport.waitForStarted(OfficialAccountActivity.class))
				.setup().get();
		ListView list = accounts.findViewById(R.id.list);
		// The two followed accounts are sorted by the pinyin of their names, so the account with
		// id 701 sits at position 1.
		assertEquals(2, list.getAdapter().getCount());
		// by pinyin: Hang... before Yang...
		assertEquals("杭州教育资讯", rowName(list, 0));
		assertEquals("阳光实验小学", rowName(list, 1));
		list.performItemClick(null, 1, 1);
		Intent contents = TestSupport.waitForStarted(OfficialAccountContentActivity.class);
		assertEquals("701", contents.getStringExtra("OFFICIALACCOUNTID"));
		assertEquals("ACCOUNT", contents.getStringExtra("SOURCE"));
	}

	@Test
	public void withNoneStoredTheListAsksTheServerInDiscussModeItListsTheBoardsAndBackOpensTheAddressList() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// Saving an empty list empties the local store, so the screen has to fetch the followed
		// accounts from the server; afterwards the store holds both of them.
		new OfficialAccountDao(JZSApplication.applicationContext).saveOfficialAccount(new ArrayList<JZSOfficialAccount>());
		OfficialAccountActivity accounts = Robolectric.buildActivity(OfficialAccountActivity.class).setup().get();
		ListView list = accounts.findViewById(R.id.list);
		TestSupport.waitFor("the followed accounts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("杭州教育资讯", rowName(list, 0));
		assertEquals(2, new OfficialAccountDao(JZSApplication.applicationContext).getOfficialAccount().size());

		// In discussion mode the same screen lists discussion groups under its own title, and a
		// tap opens the board for that group's id.
		OfficialAccountActivity discussions = Robolectric.buildActivity(OfficialAccountActivity.class,
				new Intent().putExtra("TYPE", "DISCUSS")).setup().get();
		ListView discussList = discussions.findViewById(R.id.list);
		assertEquals("讨论组", ((TextView) discussions.findViewById(R.id.message_title)).getText().toString());
		assertEquals("三年级二班家长群", rowName(discussList, 0));
		discussList.performItemClick(null, 0, 0);
		assertEquals(TestSupport.DISCUSS_UUID, TestSupport.waitForStarted(DiscussActivity.class).getStringExtra("groupId"));

		// Back from discussion mode starts MainActivity, which must come up showing the address
		// list.
		discussions.onBackPressed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStarted(MainActivity.class))
				.setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_contact).getVisibility());
	}

	@Test
	public void anAccountsContentsAndMenusLoadAndOpenTheirPages() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		OfficialAccountContentActivity screen = openContents();
		assertEquals("阳光实验小学", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// Three contents are expected; counting on the unwrapped adapter leaves the header and
		// footer out.
		TestSupport.waitFor("the contents", () -> contents(list).getCount() == 3);
		assertTrue(titles(list).contains("新学期开学通知"));

		// a content opens its article page, titled with its account's name
		int position = positionOf(list, "新学期开学通知");
		// The pull-to-refresh list puts a header at position 0, so content index i sits at list
		// position i + 1.
		list.performItemClick(null, position + 1, position + 1);
		WVOfficialAccountActivity article = Robolectric.buildActivity(WVOfficialAccountActivity.class,
				TestSupport.waitForStarted(WVOfficialAccountActivity.class)).setup().get();
		assertEquals(ARTICLE + "802", shadowOf((WebView) article.findViewById(R.id.wv_content)).getLastLoadedUrl());
		assertEquals("阳光实验小学", ((TextView) article.findViewById(R.id.tv_title)).getText().toString());

		// the school-info popup's 学校简介 is a URL menu (TYPE 1): it opens in WebViewActivity
		screen.findViewById(R.id.tv_schoolinfo).performClick();
		// Each menu lives in a popup window, which is reached through the application's shadow
		// after the tab is tapped.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_schoolintr).performClick();
		Intent web = TestSupport.waitForStarted(WebViewActivity.class);
		// A URL menu points at the article page of content 801 and carries the menu's name as the
		// title.
		assertEquals(ARTICLE + "801", web.getStringExtra("URL"));
		assertEquals("学校简介", web.getStringExtra("TITLE"));

		// the news popup's 通知公告 too, and the score query
		screen.findViewById(R.id.tv_newsinfo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_notice).performClick();
		assertEquals(ARTICLE + "802", TestSupport.waitForStarted(WebViewActivity.class).getStringExtra("URL"));
		// Score query has no popup and opens its page directly.
		screen.findViewById(R.id.tv_queryscore).performClick();
		assertEquals("成绩查询", TestSupport.waitForStarted(WebViewActivity.class).getStringExtra("TITLE"));
	}

	@Test
	public void aContentArrivingWhileTheAccountIsOpenShowsInItsList() {
		TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		OfficialAccountContentActivity screen = openContents();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		TestSupport.waitFor("the contents", () -> contents(list).getCount() == 3);

		// A group text message from admin to the account's group, with JZSMT set to OACONTENT,
		// carries the new content as a JSON array. Id 807 differs from the three stored contents,
		// so it has to appear as a new row while the screen is open.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("admin");
		message.setReceipt(ACCOUNT_UUID);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody("期中考试安排"));
		message.setAttribute("JZSMT", "OACONTENT");
		message.setAttribute("OACONTENT", "[{\"ID\":807,\"OFFICIALACCOUNTID\":\"701\",\"UUID\":\"" + ACCOUNT_UUID
				+ "\",\"TITLE\":\"期中考试安排\",\"SUMMARY\":\"期中考试于11月10日开始。\"}]");
		EMChatManager.getInstance().deliverMessage(message);
		TestSupport.waitFor("the arrived content", () -> titles(list).contains("期中考试安排"));
	}

	@Test
	public void turningReceiveNewInfoOffReachesTheServerAndBlocksTheAccountsGroup() {
		// Three copies of the first content, ids 807 to 809, bring the total to six: a full first
		// page of five plus one more.
		AppService s = TestSupport.backend();
		// six contents: more than one page of five
		for (int id = 807; id <= 809; id++) {
			// Each copy is a new LinkedHashMap, so the original content is not changed; only ID
			// and TITLE differ.
			Map<String, Object> content = new LinkedHashMap<>(s.contents.get(0));
			content.put("ID", id);
			content.put("TITLE", "往期内容" + id);
			s.contents.add(content);
		}
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		OfficialAccountContentActivity screen = openContents();
		screen.findViewById(R.id.iv_header).performClick();
		OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class,
				TestSupport.waitForStarted(OfficialAccountDetailActivity.class)).setup().get();
		assertEquals("公众号:ygsyxx", ((TextView) detail.findViewById(R.id.tv_account)).getText().toString());
		assertFalse(EMGroupManager.getInstance().isGroupMessageBlocked(ACCOUNT_UUID));

		// Each tap toggles the setting. The first tap must write "2" to the server's follow row
		// and to the local account, and must block the account's group. The second tap must
		// restore "1" and unblock it.
		detail.findViewById(R.id.rl_recenewinfosetting).performClick();
		TestSupport.waitFor("the group blocked", () -> EMGroupManager.getInstance().isGroupMessageBlocked(ACCOUNT_UUID));
		assertEquals("2", follow(s).get("NEWINFOSETTING"));
		assertEquals("2", new OfficialAccountDao(JZSApplication.applicationContext).getOfficialAccountByID("701").getNEWINFOSETTING());

		// a second tap turns it on again
		detail.findViewById(R.id.rl_recenewinfosetting).performClick();
		TestSupport.waitFor("the group unblocked", () -> !EMGroupManager.getInstance().isGroupMessageBlocked(ACCOUNT_UUID));
		assertEquals("1", follow(s).get("NEWINFOSETTING"));

		detail.findViewById(R.id.rl_historyinfo).performClick();
		Intent history = TestSupport.waitForStarted(OfficialAccountContentActivity.class);
		assertEquals("HISTORY", history.getStringExtra("SOURCE"));
		// the history shows the first page and pulling up at its end adds the next
		PullToRefreshListView pull = Robolectric.buildActivity(OfficialAccountContentActivity.class, history).setup().get()
				.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		// The history screen loads a first page of five contents.
		TestSupport.waitFor("the first page", () -> contents(list).getCount() == 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the last content; the list's footer after it takes no selection
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// One timestamp serves as both the down time and the event time of every event in each
		// gesture.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves upward past the top to -200. Lifting it there
		// counts as a pull-up at the end of the list, which loads the next page and raises the
		// count to 6.
		for (float y : new float[] { 400, 380, 360, -200 }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -200, 0));
		TestSupport.waitFor("the next page", () -> contents(list).getCount() == 6);
		// pulling down at the top reloads the first page: the list stays newest first
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The mirrored gesture goes down at 100 and moves to 700 while the list is at the top,
		// which triggers a refresh. The one-second idle lets the refresh finish before the count
		// and order are checked.
		for (float y : new float[] { 100, 120, 140, 700 }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(6, contents(list).getCount());
		assertEquals(Arrays.asList("秋季运动会报名", "新学期开学通知"), titles(list).subList(0, 2));
		// The detail screen's enter button opens the contents screen with SOURCE MESSAGE.
		detail.findViewById(R.id.btn_insertofficialaccount).performClick();
		assertEquals("MESSAGE", TestSupport.waitForStarted(OfficialAccountContentActivity.class).getStringExtra("SOURCE"));
	}

	/**
	 * Forwarding content 802 to the parents' discussion must show a success toast and return to
	 * that board. The server must store a new subject with TYPE "2" and CONTENTID "802", and the
	 * board must show the content's title as a post that opens the article.
	 */
	@Test
	public void forwardingAContentIntoTheDiscussionShowsItOnThatBoardAsALinkToTheArticle() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// the board and the account's contents were read before
		DiscussAdapter before = openBoard(new Intent().putExtra("groupId", TestSupport.DISCUSS_UUID).putExtra("chatType", 2));
		// The board is opened once beforehand and holds 4 rows, so the forwarded post must be
		// found in a board that had already been loaded.
		TestSupport.waitFor("the board read before", () -> before.getCount() == 4);
		ListView list = ((PullToRefreshListView) openContents().findViewById(R.id.list)).getRefreshableView();
		TestSupport.waitFor("the contents", () -> contents(list).getCount() == 3);
		// The article screen is built directly from a CONTENTID, without going through the
		// contents list.
		WVOfficialAccountActivity article = Robolectric.buildActivity(WVOfficialAccountActivity.class,
				new Intent().putExtra("CONTENTID", "802")).setup().get();
		article.findViewById(R.id.iv_forward).performClick();
		ForwardOfficialAccountActivity forward = Robolectric.buildActivity(ForwardOfficialAccountActivity.class,
				TestSupport.waitForStarted(ForwardOfficialAccountActivity.class)).setup().get();
		assertEquals("发送到", ((TextView) forward.findViewById(R.id.tv_title)).getText().toString());
		ListView discussions = forward.findViewById(R.id.list);
		assertEquals("三年级二班家长群", rowName(discussions, 0));
		discussions.performItemClick(null, 0, 0);

		Intent board = TestSupport.waitForStarted(DiscussActivity.class);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TestSupport.DISCUSS_UUID, board.getStringExtra("groupId"));
		// The forwarded subject is the last one the backend stored.
		Map<String, Object> subject = s.subjects.get(s.subjects.size() - 1);
		assertEquals("2", subject.get("TYPE"));
		assertEquals("802", subject.get("CONTENTID"));

		DiscussAdapter adapter = openBoard(board);
		// A one-element array lets the lambda report the row it found. The search starts at 1, so
		// row 0 is never taken as the forwarded post.
		int[] row = new int[1];
		TestSupport.waitFor("the shared content on the board", () -> {
			for (int i = 1; i < adapter.getCount(); i++) {
				JZSPost post = adapter.getItem(i);
				if ("新学期开学通知".equals(post.getTITLE())) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		// The row is built fresh from the adapter, and clicking its content area must open the
		// article for content 802.
		adapter.getView(row[0], null, null).findViewById(R.id.post_content).performClick();
		assertEquals("802", TestSupport.waitForStarted(WVOfficialAccountActivity.class).getStringExtra("CONTENTID"));
	}

	/** Opens the board; it loads its subjects 100 ms after opening. */
	private static DiscussAdapter openBoard(Intent intent) {
		// Idling 100 ms lets the delayed subject load run. The list's adapter is a
		// HeaderViewListAdapter, which is unwrapped to reach the board's own adapter.
		DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView posts = discuss.findViewById(R.id.list);
		return (DiscussAdapter) ((HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Opens account 701's contents the way the account list does, with SOURCE ACCOUNT.
	 */
	private static OfficialAccountContentActivity openContents() {
		return Robolectric.buildActivity(OfficialAccountContentActivity.class, new Intent()
				.putExtra("OFFICIALACCOUNTID", "701").putExtra("SOURCE", "ACCOUNT")).setup().get();
	}

	private static String rowName(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * Unwraps the header and footer so counts and items refer to contents only; this throws
	 * ClassCastException if the list has no such wrapper.
	 */
	private static ListAdapter contents(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Collects titles in adapter order, so the result also shows the list's ordering; every item
	 * must be a JZSOfficialAccountContent.
	 */
	private static ArrayList<String> titles(ListView list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < contents(list).getCount(); i++) {
			titles.add(((JZSOfficialAccountContent) contents(list).getItem(i)).getTITLE());
		}
		return titles;
	}

	/**
	 * Returns the adapter index of the first content with that title, or -1 when no content has
	 * it.
	 */
	private static int positionOf(ListView list, String title) {
		return titles(list).indexOf(title);
	}

	/**
	 * Finds the backend follow row of user 10002 for account 701. The ids are compared through
	 * Number, so Integer and Long values both match; the result is null when no such row exists.
	 */
	private static Map<String, Object> follow(AppService s) {
		for (Map<String, Object> f : s.follows) {
			if (((Number) f.get("USERID")).intValue() == 10002 && ((Number) f.get("OFFICIALACCOUNTID")).intValue() == 701) {
				return f;
			}
		}
		return null;
	}
}

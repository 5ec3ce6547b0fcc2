/*
 * Robolectric tests of the discussion board and the screens it opens: subjects with replies and
 * likes, replying, liking, posting a picture, pull-to-refresh, deleting, the big-image pager and a
 * database upgrade. The backend holds subjects 401 to 403 with their replies and likes. openBoard
 * logs in the parent, user 10002, and waits for the first page. row scrolls a subject's row into
 * view, so assertions read the views actually drawn, while adapter exposes the data behind them.
 * Background work is awaited by polling with TestSupport.waitFor while advancing the main Looper.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.PersonDetailActivity;
import com.brinelia.activity.SendPostActivity;
import com.brinelia.activity.ShowBigImageActivity;
import com.brinelia.adapter.DiscussAdapter;
import com.brinelia.bean.JZSPost;
import com.brinelia.dao.DbOpenHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class DiscussBoardTest {

	@Test
	public void boardShowsTheSeededSubjectsWithTheirRepliesAndLikes() {
		TestSupport.backend();
		DiscussActivity board = openBoard();
		// Newest first: the adapter orders subjects by falling SUBJECTID.
		assertEquals(403, adapter(board).postList.get(0).getSUBJECTID());
		assertEquals(402, adapter(board).postList.get(1).getSUBJECTID());
		assertEquals(401, adapter(board).postList.get(2).getSUBJECTID());

		View row401 = row(board, 401);
		assertEquals(2, ((ViewGroup) row401.findViewById(R.id.post_image_content)).getChildCount());
		assertEquals(1, ((ViewGroup) row401.findViewById(R.id.post_replay)).getChildCount());
		assertEquals(2, likeNames(row401));
		View row402 = row(board, 402);
		assertEquals(2, ((ViewGroup) row402.findViewById(R.id.post_replay)).getChildCount());
		assertEquals(1, likeNames(row402));
		// The second reply on 402 answers another reply, so its text names the one answered.
		assertTrue(replyText(row402, 1).contains("回复"));
		View row403 = row(board, 403);
		// With no replies or likes, both sections are hidden, not just left empty.
		assertEquals(View.GONE, row403.findViewById(R.id.post_replay).getVisibility());
		assertEquals(View.GONE, row403.findViewById(R.id.post_like).getVisibility());
	}

	@Test
	public void replyAndLikeReachTheBackendAndShow() {
		AppService s = TestSupport.backend();
		// the server's reply and like ids have reached six digits
		s.replies.get(2).put("REPLYID", 100000);
		s.likes.get(2).put("LIKEID", 100000);
		DiscussActivity board = openBoard();
		// The reply starts from the row's pop-up menu; the text goes in the board's own input bar.
		postMenu(board, 403).getContentView().findViewById(R.id.post_action_reply_menu).performClick();
		((EditText) board.findViewById(R.id.et_sendmessage)).setText("早日康复");
		board.findViewById(R.id.btn_send).performClick();
		// The reply is sent in the background, so the test polls until the row is redrawn.
		TestSupport.waitFor("the reply", () -> ((ViewGroup) row(board, 403).findViewById(R.id.post_replay)).getChildCount() == 1);
		Map<String, Object> reply = s.replies.get(s.replies.size() - 1);
		assertEquals("早日康复", reply.get("CONTENT"));
		assertEquals(403, ((Number) reply.get("SUBJECTID")).intValue());
		// The row shows the replier's name, then a colon, then the content.
		assertTrue(replyText(row(board, 403), 0).endsWith(": 早日康复"));

		postMenu(board, 403).getContentView().findViewById(R.id.post_action_like_menu).performClick();
		TestSupport.waitFor("the like", () -> row(board, 403).findViewById(R.id.post_like).getVisibility() == View.VISIBLE);
		// The like must be recorded for the parent, 10002, on subject 403.
		assertTrue(s.likes.stream().anyMatch(l -> ((Number) l.get("SUBJECTID")).intValue() == 403
				&& ((Number) l.get("USERID")).intValue() == 10002));
		assertEquals(1, likeNames(row(board, 403)));
	}

	@Test
	public void answeringAReplyAndUnlikingReachTheBackend() {
		AppService s = TestSupport.backend();
		DiscussActivity board = openBoard();
		// the teacher's reply 501 on subject 402
		((ViewGroup) row(board, 402).findViewById(R.id.post_replay)).getChildAt(0).performClick();
		((EditText) board.findViewById(R.id.et_sendmessage)).setText("明白了");
		// Sending after tapping a reply answers that reply rather than the subject.
		board.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor("the answer", () -> ((ViewGroup) row(board, 402).findViewById(R.id.post_replay)).getChildCount() == 3);
		Map<String, Object> answer = s.replies.get(s.replies.size() - 1);
		// The answer carries the answered reply's id as SOURCEID.
		assertEquals(501, ((Number) answer.get("SOURCEID")).intValue());
		assertTrue(replyText(row(board, 402), 2).contains("回复"));

		PopupWindow menu = postMenu(board, 401);
		// The parent already likes 401, which is like 601 on the server, so the menu offers to
		// withdraw it.
		assertEquals("取消", ((TextView) menu.getContentView().findViewById(R.id.post_action_like_menu_txt)).getText().toString());
		menu.getContentView().findViewById(R.id.post_action_like_menu).performClick();
		TestSupport.waitFor("the unlike", () -> likeNames(row(board, 401)) == 1);
		assertFalse(s.likes.stream().anyMatch(l -> ((Number) l.get("LIKEID")).intValue() == 601));
	}

	@Test
	public void postWithTextAndOneImageShowsAtTheTop() throws Exception {
		AppService s = TestSupport.backend();
		DiscussActivity board = openBoard();
		// The new-post button opens SendPostActivity for a result, which the board receives later.
		board.findViewById(R.id.iv_new_notice).performClick();
		Intent toSend = TestSupport.waitForStarted(SendPostActivity.class);
		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, toSend).setup().get();
		send.findViewById(R.id.iv_image_1).performClick();
		latestPopup().getContentView().findViewById(R.id.btn_album).performClick();
		// Choosing the album starts a pick intent for a result, answered below with a file Uri.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 400x300 PNG whose name holds a comma, to show the name survives being stored and
		// read back whole.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports,day.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) send.findViewById(R.id.et_wordcontent)).setText("运动会照片[s1]");
		// The text includes the [s1] token; the board later keeps it as text with one ImageSpan.
		send.findViewById(R.id.tv_send).performClick();

		// The success dialog appears only after the upload, so the test waits for its message.
		TestSupport.waitFor("发表成功", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发表成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		Map<String, Object> subject = s.subjects.get(s.subjects.size() - 1);
		assertEquals("运动会照片[s1]", subject.get("WORDCONTENT"));
		assertEquals(1, ((List<?>) subject.get("FILES")).size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm handler posted to the main Looper, which must finish the editor.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(send.isFinishing());
		// The editor's result is delivered to the board by hand; the board must then show the new
		// subject first.
		shadowOf(board).receiveResult(toSend, shadowOf(send).getResultCode(), null);

		assertEquals(4, adapter(board).postList.size());
		JZSPost top = adapter(board).postList.get(0);
		assertEquals(((Number) subject.get("SUBJECTID")).intValue(), top.getSUBJECTID());
		View row = row(board, top.getSUBJECTID());
		CharSequence text = ((TextView) row.findViewById(R.id.tv_content_txt)).getText();
		assertEquals("运动会照片[s1]", text.toString());
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		// the board read the post back from the device: one picture, its name with the comma whole
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.post_image_content)).getChildCount());
	}

	@Test
	public void pullingDownShowsANewerSubjectFromTheServer() {
		AppService s = TestSupport.backend();
		DiscussActivity board = openBoard();
		// Copies subject 403's map under a newer id, leaving the original entry unchanged.
		Map<String, Object> newer = new LinkedHashMap<>(s.subjects.get(2));
		newer.put("SUBJECTID", 404);
		newer.put("WORDCONTENT", "明天早上七点半到校");
		s.subjects.add(newer);
		ListView list = board.findViewById(R.id.list);
		long t = SystemClock.uptimeMillis();
		// Down at y 50, then a move to y 250. The list grows its pull header by half that 200 px
		// drag, 100 px, which must pass the header's threshold for the release to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 250, 0));
		// the refresh runs 100 ms after the list reports it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.waitFor("the newer subject", () -> adapter(board).postList.size() == 4);
		assertEquals(404, adapter(board).postList.get(0).getSUBJECTID());
		assertEquals("明天早上七点半到校", ((TextView) row(board, 404).findViewById(R.id.tv_content_txt)).getText().toString());
	}

	@Test
	public void emptyPostIsRefused() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		// Opened straight from an intent with the discussion's UUID, so login has to come first.
		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SendPostActivity.class).putExtra("UUID", TestSupport.DISCUSS_UUID))
				.setup().get();
		send.findViewById(R.id.tv_send).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入文字或选择照片", shadowOf(dialog).getMessage().toString());
		// Still three subjects: nothing reached the server.
		assertEquals(3, s.subjects.size());
	}

	@Test
	public void anUnfoundImageOrARefusedPostLeavesTheEditorUsable() {
		AppService s = TestSupport.backend();
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SendPostActivity.class).putExtra("UUID", TestSupport.DISCUSS_UUID))
				.setup().get();
		send.findViewById(R.id.iv_image_1).performClick();
		latestPopup().getContentView().findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		// the gallery no longer has the picked image
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A cursor with the DATA column and no rows makes the picked content Uri resolve to no
		// file.
		RoboCursor none = new RoboCursor();
		none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		none.setResults(new Object[0][]);
		shadowOf(send.getContentResolver()).setCursor(picked, none);
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());

		// the parent has meanwhile left the discussion on the server
		s.discussions.get(0).put("MEMBERS", new ArrayList<Object>(Arrays.asList(10001, 10003)));
		((EditText) send.findViewById(R.id.et_wordcontent)).setText("明天见");
		// With 10002 no longer a member, the server refuses the post, and only a toast shows.
		send.findViewById(R.id.tv_send).performClick();
		TestSupport.waitFor("发表失败", () -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		// The editor is still open: backing out asks for confirmation instead of finishing at
		// once.
		send.onBackPressed();
		assertEquals("退出此次编辑？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLikerWhoseNameHasACommaIsOneLink() {
		AppService s = TestSupport.backend();
		// User 0 is the teacher, 10001. likeNames would split this name at its comma, so this test
		// counts ClickableSpans instead.
		s.users.get(0).put("TRUENAME", "Li, Ming");
		DiscussActivity board = openBoard();
		TextView likes = (TextView) ((ViewGroup) row(board, 402).findViewById(R.id.post_like)).getChildAt(0);
		Spanned text = (Spanned) likes.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		// One span covers the whole name plus the teacher suffix.
		assertEquals("Li, Ming老师", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(likes);
		assertEquals("10001", TestSupport.waitForStarted(PersonDetailActivity.class).getStringExtra("FUSERID"));
	}

	@Test
	public void deletingOnesOwnSubjectRemovesIt() {
		AppService s = TestSupport.backend();
		DiscussActivity board = openBoard();
		// 401 belongs to someone else, so its delete button is hidden but still takes up its
		// space.
		assertEquals(View.INVISIBLE, row(board, 401).findViewById(R.id.post_action_delete).getVisibility());
		// 402 is the parent's own subject.
		row(board, 402).findViewById(R.id.post_action_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the deletion", () -> adapter(board).postList.size() == 2);
		assertFalse(adapter(board).postList.stream().anyMatch(p -> p.getSUBJECTID() == 402));
		assertFalse(s.subjects.stream().anyMatch(x -> ((Number) x.get("SUBJECTID")).intValue() == 402));
	}

	@Test
	public void imagesOfASubjectOpenInTheBigImagePager() {
		AppService s = TestSupport.backend();
		// the parent's own subject 402, loaded from the server, with the same pictures
		s.subjects.get(1).put("FILES", s.subjects.get(0).get("FILES"));
		DiscussActivity board = openBoard();
		for (int subject : new int[] { 401, 402 }) {
			((ViewGroup) row(board, subject).findViewById(R.id.post_image_content)).getChildAt(1).performClick();
			// The second picture was tapped, so the pager must open at item 1.
			Intent intent = TestSupport.waitForStarted(ShowBigImageActivity.class);
			assertEquals("http://appservice.example/files/post_401_2.png", intent.getStringArrayExtra("images")[1]);
			// Only the parent's own subject is flagged local, even though its image paths are the
			// same URLs.
			assertEquals(subject == 402, intent.getBooleanExtra("images_islocal", false));
			ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
			ViewPager pager = big.findViewById(R.id.pager);
			assertEquals(2, pager.getAdapter().getCount());
			assertEquals(1, pager.getCurrentItem());
			// the served 480x360 images, not the square default_image shown on failure
			TestSupport.waitFor("the downloaded images", () -> {
				for (int i = 0; i < pager.getChildCount(); i++) {
					Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
					if (d == null || d.getIntrinsicWidth() * 3 != d.getIntrinsicHeight() * 4)
						return false;
				}
				// Both pages must be present, not only the current one.
				return pager.getChildCount() == 2;
			});
		}
	}

	/** A device that kept the first version's database: it is upgraded, and the board saves and shows the subjects. */
	@Test
	public void aFirstVersionDatabaseIsUpgradedForTheBoard() throws Exception {
		TestSupport.backend();
		File file = RuntimeEnvironment.getApplication().getDatabasePath(TestSupport.PARENT + "_demo.db");
		file.getParentFile().mkdirs();
		// Writes an old-layout database under the file name used for this user, before the app
		// opens it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// the first version's tables: today's but the four added in version 3, and post without the columns added since
		for (String table : new String[] { "USER", "USERCLASS", "GROUP", "INIVTE_MESSAGE", "NOTICE", "USER_HEADER", "DISCUSS" }) {
			// Reads each private CREATE statement from DbOpenHelper by reflection, so these tables
			// match the current definitions.
			Field create = DbOpenHelper.class.getDeclaredField(table + "_TABLE_CREATE");
			create.setAccessible(true);
			old.execSQL((String) create.get(null));
		}
		old.execSQL("CREATE TABLE post (id INTEGER PRIMARY KEY AUTOINCREMENT, subjectid INTEGER, gduuid VARCHAR, replyid INTEGER, "
				+ "replysourseid INTEGER, likeid INTEGER, msgid VARCHAR, soursemsgid VARCHAR, creattime LONG)");
		// Marked as version 1, which the board's open must upgrade from.
		old.setVersion(1);
		old.close();
		DiscussActivity board = openBoard();
		assertEquals(3, adapter(board).postList.size());
		assertEquals(2, ((ViewGroup) row(board, 401).findViewById(R.id.post_image_content)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the real file, so a missing one fails
	public void ownImageUnreadableAtFirstShowsOnceReadable() throws Exception {
		TestSupport.backend();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class)
				.putExtra("images", new String[] { photo.getPath() }).putExtra("images_islocal", true);
		// the file is not there yet: the square default_image; once written, the 4:3 photo itself
		bigImageHasAspect(intent, 3);
		// Written after the first viewer showed its fallback, so a new viewer must now read the
		// file itself.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		bigImageHasAspect(intent, 4);
	}

	/** Opens the big image viewer and waits for its page to show an image of width:height = thirds:3. */
	private static void bigImageHasAspect(Intent intent, int thirds) {
		ViewPager pager = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get().findViewById(R.id.pager);
		// thirds 3 means square (w*3 == h*3), and thirds 4 means 4:3. Example: 400x300 gives 1200
		// == 1200.
		TestSupport.waitFor("the page's image", () -> {
			Drawable d = pager.getChildCount() == 0 ? null : ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable();
			return d != null && d.getIntrinsicWidth() * 3 == d.getIntrinsicHeight() * thirds;
		});
	}

	/** The parent logs in and opens the discussion as the app does (groupId, chatType 2); its first page is shown. */
	private static DiscussActivity openBoard() {
		TestSupport.login(TestSupport.PARENT, TestSupport.PARENT_PWD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class)
				.putExtra("groupId", TestSupport.DISCUSS_UUID).putExtra("chatType", 2);
		DiscussActivity board = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		// the first load runs 100 ms after onCreate
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the rows are drawn once the list has laid them out
		TestSupport.waitFor("the subjects", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// 403 is the newest subject, so maxID reaching it means the first page is loaded.
			return adapter(board).maxID == 403;
		});
		return board;
	}

	private static DiscussAdapter adapter(DiscussActivity board) {
		ListView list = board.findViewById(R.id.list);
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter around
		// the DiscussAdapter.
		return (DiscussAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The list row of a subject, scrolled into view. */
	private static View row(DiscussActivity board, int subjectId) {
		ListView list = board.findViewById(R.id.list);
		// Lets pending list updates settle before positions are scanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof JZSPost && ((JZSPost) item).getSUBJECTID() == subjectId) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Child indexes count from the first visible row, so the position is shifted by
				// it.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row for subject " + subjectId);
	}

	/** Opens the reply/like menu of a subject's row. */
	private static PopupWindow postMenu(DiscussActivity board, int subjectId) {
		row(board, subjectId).findViewById(R.id.post_action_replylike).performClick();
		return latestPopup();
	}

	private static PopupWindow latestPopup() {
		// Robolectric records pop-ups on the application shadow; this returns the most recent one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int likeNames(View row) {
		ViewGroup likes = row.findViewById(R.id.post_like);
		// Counts liker names by splitting the first child's text on commas; 0 when the like
		// section has no children.
		return likes.getChildCount() == 0 ? 0 : ((TextView) likes.getChildAt(0)).getText().toString().split(",").length;
	}

	private static String replyText(View row, int index) {
		return ((TextView) ((ViewGroup) row.findViewById(R.id.post_replay)).getChildAt(index)).getText().toString();
	}
}

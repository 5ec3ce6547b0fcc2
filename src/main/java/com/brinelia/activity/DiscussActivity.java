/*
 * Shows a group discussion's posts in a pull-to-refresh list and lets the user reply to them. Each
 * page is first read from the local PostDao store, and only an empty local page goes to
 * loadServerData. loadServerData asks the server for the same page, saves subjects, replies and
 * likes locally, and appends the new subjects to the DiscussAdapter. postType and the
 * startID/isUpMark pair chosen by onRefresh, onLoadMore, the filter popup and onActivityResult
 * decide which page is fetched. A bottom reply bar with an emoticon pager sends text replies to
 * the adapter's selected post and saves the server's reply locally before refreshing.
 */
package com.brinelia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.DiscussAdapter;
import com.brinelia.adapter.ExpressionAdapter;
import com.brinelia.adapter.ExpressionPagerAdapter;
import com.brinelia.bean.JZSDiscMessageOther;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSFile;
import com.brinelia.bean.JZSLIKE;
import com.brinelia.bean.JZSPost;
import com.brinelia.bean.JZSREPLY;
import com.brinelia.bean.JZSSubject;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.PostDao;
import com.brinelia.utils.EMMessageUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.utils.SmileUtils;
import com.brinelia.utils.XListView;
import com.brinelia.widget.ExpandGridView;
import com.brinelia.widget.PasteEditText;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the emoticon toggles and the send button, and as the
 * XListView listener that receives pull-down refresh and pull-up load-more.
 */
public class DiscussActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private EMConversation conversation;

	public String playMsgId;

	/**
	 * Runs the delayed load runnables. It is created in initView, so setUpView, which posts the
	 * first load on it, must run after initView.
	 */
	private Handler mHandler;
	private ImageView addPostView;

	/**
	 * Post filter: 1 for all posts, 2 for the user's own. It is copied into adapter.postType and
	 * passed to the local query, and when it is 2 the server path keeps only posts whose USERID
	 * equals the login user's ID.
	 */
	private int postType = 1;

	// 发送图片等文件
	private View more;
	@SuppressWarnings("unused")
	private ClipboardManager clipboard;
	public LinearLayout bar_bottom; // 发送消息栏布局
	private RelativeLayout edittext_layout;
	private View buttonSend;
	private PasteEditText mEditTextContent;// 表情、文本消息输入区域
	private ImageView iv_emoticons_normal;// 表情logo图标
	private ImageView iv_emoticons_checked;
	private ViewPager expressionViewpager;// 表情展示区域
	private LinearLayout expressionContainer; // 表情区域（容纳上面表情展示区域）
	private List<String> reslist; // 表情文件位置集合
	private InputMethodManager manager;

	public static final String COPY_IMAGE = "EASEMOBIMG";

	private DiscussAdapter adapter;
	private InputMethodManager imm;
	private String toChatUsername;

	// 留言列表
	private XListView listView;
	private RelativeLayout top_bar;

	private ImageView iv_upordown;
	private TextView tv_showmsg_choise;
	// 顶部返回键
	private LinearLayout ll_back;

	/**
	 * Request and result codes. In the code shown, only REQUEST_CODE_POST and
	 * REQUEST_CODE_GROUP_DETAIL are passed to startActivityForResult, and onActivityResult acts
	 * only on REQUEST_CODE_POST.
	 */
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;

	// 拍照
	public static final int REQUEST_CODE_CAMERA = 18;
	// 照片
	public static final int REQUEST_CODE_LOCAL = 19;
	// 点击放大照片
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	// 跳转到群组详情
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;

	// 地理位置
	public static final int REQUEST_CODE_LOCATION = 8;
	// 网盘
	public static final int REQUEST_CODE_NET_DISK = 9;
	// 文件
	public static final int REQUEST_CODE_FILE = 10;
	// 赋值内容
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	// 摄像
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	// 将选择的视频发送
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

	// 图片和文本消息
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_TEXT = 5;

	// 发布通知
	public static final int REQUEST_CODE_POST = 26;
	// 长按的item
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_VOICE = 6;

	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_OPEN = 4;
	public static final int RESULT_CODE_DWONLOAD = 5;
	public static final int RESULT_CODE_TO_CLOUD = 6;
	// 清空聊天记录，退出群后
	public static final int RESULT_CODE_EXIT_GROUP = 7;

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	static int resendPos;

	/**
	 * Shared by the filter label and the arrow icon: it hides the soft keyboard first, then builds
	 * and shows the all/mine filter popup.
	 */
	private View.OnClickListener postCircleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideSoftInputIfActive();
			initPopupWindow();
			return;
		}
	};

	/**
	 * Built when the activity object is created, using the application context; sendText later
	 * replaces it with a fresh instance before saving a reply.
	 */
	private PostDao postDao = new PostDao(JZSApplication.applicationContext);

	/**
	 * Set false on ACTION_DOWN and true on ACTION_UP by the list's touch listener, so a tap on
	 * add-post or back that arrives while a finger is still on the list is ignored.
	 */
	private Boolean clickable = true;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must come first: it creates listView and mHandler, which setUpView uses, and
		// initReplyView attaches a touch listener to that same listView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);

		initView();
		setUpView();
		initReplyView();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 初始化控件
	 * */
	protected void initView() {
		// Enables pull-up loading; this activity's onRefresh and onLoadMore then receive the
		// list's pull gestures.
		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();

		addPostView = (ImageView) findViewById(R.id.iv_new_notice);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		top_bar = (RelativeLayout) findViewById(R.id.top_bar);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		tv_showmsg_choise = (TextView) findViewById(R.id.tv_showmsg_choise);
		tv_showmsg_choise.setOnClickListener(postCircleClick);

		iv_upordown = (ImageView) findViewById(R.id.iv_upordown);
		iv_upordown.setOnClickListener(postCircleClick);

		addPostView.setOnClickListener(new View.OnClickListener() {

			// 添加
			@Override
			public void onClick(View v) {
				if (clickable) {
					// The group id goes as the UUID extra; when SendPostActivity returns
					// RESULT_OK, onActivityResult reloads from the start of the list.
					startActivityForResult(new Intent(DiscussActivity.this, SendPostActivity.class).putExtra("UUID",
							toChatUsername), REQUEST_CODE_POST);
				}
			}
		});
	}

	/**
	 * Asks for the keyboard to be hidden only when the input method reports itself active, using
	 * the filter label's window token.
	 */
	private void hideSoftInputIfActive() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(tv_showmsg_choise.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Builds a new popup on each open. Each choice sets postType, clears the adapter, copies the
	 * type into it and reloads from the start (startID 0, isUpMark "1") before dismissing the
	 * popup.
	 */
	private void initPopupWindow() {
		View popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.post_circle_menu, null);// 设计popupWindow中的控件
		final PopupWindow menu = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tv_all = (TextView) popupView.findViewById(R.id.tv_all);
		TextView tv_mine = (TextView) popupView.findViewById(R.id.tv_mine);

		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_showmsg_choise.setText(R.string.allpost);
				postType = 1;

				// The adapter is emptied before loading so posts of the old filter do not stay
				// mixed with the new filter's posts.
				adapter.clearData();
				adapter.postType = postType;
				loadLocalData(0, "1");
				menu.dismiss();
			}
		});

		tv_mine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_showmsg_choise.setText(R.string.mypost);
				postType = 2;
				adapter.postType = postType;
				adapter.clearData();
				loadLocalData(0, "1");
				menu.dismiss();

			}
		});
		// 触摸弹出框外部，弹出框消失
		menu.setFocusable(true);// 获取焦点
		// With focus and outside touches enabled and the background drawable set on the next line,
		// a touch outside the popup dismisses it; PopupWindow relies on a background being set for
		// that outside-touch dismissal.
		menu.setOutsideTouchable(true);// 触摸弹出框外部，弹出框可点击

		// 设置背景为透明
		menu.setBackgroundDrawable(new BitmapDrawable());
		// Returns false so the popup still handles the touch itself; any ACTION_DOWN that reaches
		// it turns the arrow back to the down icon.
		menu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{ // 消失
					iv_upordown.setImageDrawable(getResources().getDrawable(R.drawable.down));
					listView.setBackgroundColor(getResources().getColor(R.color.menu_pop_bgcolor));
				}
				return false;
			}
		});
		// The y offset adds the popup's height value, the top bar's height and the status bar
		// height (the top of the visible frame). getHeight returns the WRAP_CONTENT value -2 given
		// to the constructor, so with a 96 px bar and a 48 px status bar, y = -2 + 96 + 48 = 142.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		menu.showAtLocation(listView, Gravity.NO_GRAVITY, 0, menu.getHeight() + top_bar.getHeight() + statusBarHeight);
		// While the popup is open the arrow points up; the touch interceptor above resets it to
		// down.
		iv_upordown.setImageDrawable(getResources().getDrawable(R.drawable.up));
		listView.setBackgroundColor(getResources().getColor(R.color.menu_pop_bgcolor));

	}

	private void setUpView() {
		// The group id arrives as the "groupId" extra and serves as toChatUsername for every DAO
		// lookup, the send-post and details intents, and the conversation lookups.
		toChatUsername = getIntent().getStringExtra("groupId");
		EMMessageUtils.getInstance().receiverAllUnreadMsg(toChatUsername, true);

		adapter = new DiscussAdapter(this, toChatUsername, listView);
		adapter.postType = postType;
		// 显示消息
		listView.setAdapter(adapter);
		// The first page loads 100 ms later on mHandler, after onCreate has returned.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadLocalData(0, "1");
			}
		}, 100);
	}

	/**
	 * Asks PostDao for up to total (5) posts of postType from startID in the isUpMark direction.
	 * Any result is appended and shown at once, and only an empty result goes to the server with
	 * the same startID and direction, so a page that exists locally never triggers a request.
	 */
	private void loadLocalData(int startID, String isUpMark)
	{
		List<JZSPost> posts = postDao.getSubjectPostListByUUID(toChatUsername, postType, startID, isUpMark, 0, total);
		if (posts.size() > 0)
		{
			adapter.addData(posts);
			adapter.refresh();
		}
		else
		{
			loadServerData(startID, isUpMark);
		}
	}

	private void loadServerData(final int startID, final String isUpMark)
	{

		// Lets only one server page request run at a time. The flag is cleared here and set back
		// in the handler's onFinish, or at once when no request is sent.
		if (loadServerDataEnable)
		{
			loadServerDataEnable = false;
			// The server request needs the group's DiscussDao row for its GROUPDISCUSSID; with no
			// row, the gate is reopened below and nothing is sent.
			DiscussDao discussDao = new DiscussDao(JZSApplication.applicationContext);
			JZSDiscuss discuss = discussDao.getDiscussByUUID(toChatUsername);
			if (discuss != null)
			{
				// The request carries the group's GROUPDISCUSSID, the page start, the page size
				// total, the direction flag, the user id, and ISGETREPLY fixed to "1".
				RequestParams params = new RequestParams();
				String isGetReply = "1";

				int userID = JZSApplication.getInstance().getUserID();

				String USERID = String.valueOf(userID);

				params.put("GROUPDISCUSSID", String.valueOf(discuss.getGROUPDISCUSSID()));
				params.put("STARTID", String.valueOf(startID));
				params.put("TOTAL", String.valueOf(total));
				params.put("ISUPMARK", isUpMark);
				params.put("ISGETREPLY", isGetReply);
				params.put("USERID", USERID);

				// subjects is kept from onSuccess so that onSuccessUIAction can place the list by
				// page size. actionFlag and actionMsg pass the outcome between the two callbacks:
				// 0 for a loaded page, 1 for an empty page, 2 for a rejected or unreadable
				// response.
				refreshLoadDatahandler = new LoadDatahandler() {

					private List<JZSSubject> subjects;

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Reopens the gate that loadServerData closed before sending.
						loadServerDataEnable = true;
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}

					// Sorts the same array in place, ascending by FILEORDER parsed as an int,
					// swapping any pair i<j whose i order is larger. Example: orders 3,1,2 become
					// 1,3,2 in the i=0 pass, then 1,2,3 in the i=1 pass. A null entry at j is
					// skipped.
					private JZSFile[] getSortFile(JZSFile[] files)
					{
						// 排序
						for (int i = 0; i < files.length; i++)
						{
							for (int j = i + 1; j < files.length; j++)
							{
								JZSFile file = files[i];
								int order = Integer.valueOf(file.getFILEORDER());
								JZSFile nextFile = files[j];
								if (nextFile != null)
								{
									int nextOrder = Integer.valueOf(nextFile.getFILEORDER());
									if (order > nextOrder)
									{
										files[i] = files[j];
										files[j] = file;
									}
								}
							}
						}
						return files;
					}

					@Override
					public void onSuccess(byte[] data) {
						super.onSuccess(data);
						// The TypeToken keeps the full generic type, so Gson-based parsing maps
						// data to a list of JZSSubject and the other part to JZSDiscMessageOther.
						Type type = new TypeToken<HttpResponseUtils<List<JZSSubject>, JZSDiscMessageOther>>() {
						}.getType();
						HttpResponseUtils<List<JZSSubject>, JZSDiscMessageOther> httpResponse = JsonUtils
								.json2bean(data, type);
						// A null parse result takes the outer else below, which sets flag 2 with a
						// generic busy message.
						if (httpResponse != null)
						{
							// 返回成功，更新UI
							if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue()))
							{
								subjects = httpResponse.getData();
								List<JZSPost> posts = new ArrayList<>();
								if (subjects != null)
								{
									for (JZSSubject subject : subjects)
									{
										// 主题存表
										JZSPost post = new JZSPost();
										post.setGDUUID(toChatUsername);
										post.setSUBJECTID(subject.getSUBJECTID());
										post.setTXTCONTENT(subject.getWORDCONTENT());
										post.setUSERID(subject.getUSERID());
										post.setTYPE(subject.getTYPE());
										post.setCOVERIMAGE(subject.getCOVERIMAGE());
										post.setTITLE(subject.getTITLE());
										post.setCONTENTID(subject.getCONTENTID());
										post.setSUMMARY(subject.getSUMMARY());

										// A CREATEDATE that fails to parse leaves the creation
										// time at 0; the subject is still saved.
										long createDate = 0;
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										try
										{
											createDate = sdf.parse(subject.getCREATEDATE()).getTime();
										}
										catch (ParseException e)
										{
											e.printStackTrace();
										}
										post.setCREATTIME(createDate);
										// 文件信息
										JZSFile[] files = subject.getJZSFile();
										if (files.length > 0)
										{
											// Sorting only runs when there are two or more files.
											if (files.length > 1)
											{
												files = getSortFile(files);
											}
											// The three arrays stay parallel to the sorted files,
											// one slot per file. fileCount counts only files that
											// have a small image, and the arrays are stored and
											// the small images downloaded only when that count is
											// above 0. Example: three files where only the second
											// has SMALLFILE give fileCount 1 and smallFiles [null,
											// s2, null].
											int fileCount = 0;
											String smallFiles[] = new String[files.length];
											String largeFiles[] = new String[files.length];
											String fileType[] = new String[files.length];
											for (int i = 0; i < files.length; i++)
											{
												JZSFile file = files[i];
												if (file != null)
												{
													if (file.getSMALLFILE() != null)
													{
														fileCount++;
														smallFiles[i] = file.getSMALLFILE();
													}
													if (file.getLARGEFILE() != null)
													{
														largeFiles[i] = file.getLARGEFILE();
													}
													if (file.getFILETYPE() != null)
													{
														fileType[i] = file.getFILETYPE();
													}
												}
											}
											if (fileCount > 0)
											{
												post.setSmallFiles(smallFiles);
												post.setLargeFiles(largeFiles);
												post.setFileTypes(fileType);
												JZSImageUtils.downloadPostImage(smallFiles);
											}
										}

										// Only a post that savePost reports with a result above 0
										// is collected for the adapter; a result of 0 or less
										// keeps that subject off the screen.
										if (postDao.savePost(post) > 0)
										{
											posts.add(post);
										}
									}
								}

								// 评论列表存表
								JZSDiscMessageOther other = httpResponse.getOther();
								// Replies and likes are stored as JZSPost rows of the same group,
								// carrying REPLYID or LIKEID. Unlike subjects, their save results
								// are not checked and none of them is added to the adapter here.
								if (other != null)
								{
									JZSREPLY[] replys = other.getREPLYS();
									JZSLIKE[] likes = other.getLIKE();

									for (int i = 0; i < replys.length; i++)
									{
										JZSPost post = new JZSPost();
										JZSREPLY reply = replys[i];

										post.setGDUUID(toChatUsername);
										post.setREPLYID(Integer.valueOf(reply.getREPLYID()));
										post.setREPLYSOURSEID(reply.getSOURCEID());
										post.setUSERID(reply.getUSERID());
										post.setSOURSEUSERID(reply.getRRUSERID());
										post.setSUBJECTID(reply.getSUBJECTID());
										post.setTXTCONTENT(reply.getCONTENT());
										postDao.savePost(post);
									}

									for (int i = 0; i < likes.length; i++)
									{
										JZSPost post = new JZSPost();
										JZSLIKE like = likes[i];
										post.setGDUUID(toChatUsername);
										post.setLIKEID(like.getLIKEID());
										post.setSUBJECTID(Integer.valueOf(like.getSUBJECTID()));
										post.setUSERID(like.getUSERID());
										postDao.savePost(post);
									}
								}

								// Starts at 0 so a page with subjects refreshes the list; the
								// empty-page check below may change it to 1.
								actionFlag = 0;
								if (posts.size() > 0)
								{
									// 排序
									Collections.sort(posts, new Comparator<JZSPost>() {

										@Override
										public int compare(JZSPost p1, JZSPost p2) {
											// Newest first: descending SUBJECTID, so ids 12, 15,
											// 13 become 15, 13, 12.
											return Integer.compare(p2.getSUBJECTID(), p1.getSUBJECTID());
										}
									});
									// Filtering runs after saving, so other users' subjects are
									// still stored locally even in the own-posts view.
									if (postType == 2)
									{
										// 只保留自己的帖子
										int loginUserID = JZSApplication.getLoginUser().getID();
										Iterator<JZSPost> iterator = posts.iterator();
										while (iterator.hasNext())
										{
											JZSPost post = iterator.next();
											if (loginUserID != post.getUSERID())
											{
												iterator.remove();
											}
										}
									}
									adapter.addData(posts);
								}

								// An empty or missing page sets actionFlag 1 so the UI step shows a
								// toast instead of scrolling. "1" means the first post was
								// reached, otherwise the last.
								if (subjects == null || subjects.size() == 0)
								{
									if (isUpMark.equals("1"))
									{
										actionMsg = "当前已是第一条帖子，完成加载";
										actionFlag = 1;
									}
									else
									{
										actionFlag = 1;
										actionMsg = "当前已是最后一条帖子，完成加载";
									}
								}
							}
							else
							{
								// A non-success result shows the server's msg as a short toast.
								actionFlag = 2;
								actionMsg = httpResponse.getMsg();
							}
						}
						else
						{
							actionFlag = 2;
							actionMsg = "系统繁忙，请稍后重试";
						}

					}

					@Override
					public void onSuccessUIAction()
					{
						// For isUpMark "1" with startID 0 the list goes to the top; with a later
						// start it goes to the last new subject, so 5 subjects give position 4.
						// For load-more ("2") it selects count minus page plus one: 15 rows after
						// adding 5 gives 15 - 5 + 1 = 11.
						int position = 0;
						if (actionFlag == 0)
						{
							adapter.refresh();
							if (isUpMark.equals("1"))
							{
								if (startID != 0)
								{
									position = subjects.size() - 1;
								}
								listView.setSelection(position);
							}
							else
							{
								listView.setSelection(adapter.getCount() - subjects.size() + 1);
							}
						}
						else if (actionFlag == 1)
						{
							Toast.makeText(DiscussActivity.this, actionMsg, Toast.LENGTH_SHORT).show();

						}
						else if (actionFlag == 2)
						{
							Toast.makeText(DiscussActivity.this, actionMsg, Toast.LENGTH_SHORT).show();
						}
					}

				};

				refreshResponseHandler = new JZSAsyncHttpResponseHandler(this, refreshLoadDatahandler, 2, "内容加载中......");

				HttpClientUtils.httpPost("discuss/getDiscussMessage", params, refreshResponseHandler);
			}
			else
			{
				loadServerDataEnable = true;
			}
		}
	}

	/**
	 * Page size, used both for the local query and for the server's TOTAL parameter.
	 */
	final int total = 5;
	int startIndex = 0;
	private JZSAsyncHttpResponseHandler refreshResponseHandler = null;
	private LoadDatahandler refreshLoadDatahandler = null;
	/**
	 * Gate for loadServerData. It starts open so the first empty local page may reach the server.
	 */
	private Boolean loadServerDataEnable = true;
	/**
	 * Records whether the reply bar was last opened through showReplyView(boolean). The list's
	 * touch listener closes the bar only while this is true, and closing sets it false, so later
	 * touches do not close it again.
	 */
	private Boolean showReplyFlag = true;
	
	/**
	 * handler 发送评论
	 * */
	private LoadDatahandler loadDataHandler = null;

	/**
	 * Sets up the reply bar: the two-page emoticon pager, the input's focus styling, and the list
	 * touch listener that closes the bar and drives clickable. It must run after initView, because
	 * it attaches that listener to listView.
	 */
	public void initReplyView() {
		bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
		mEditTextContent = (PasteEditText)findViewById(R.id.et_sendmessage);
		iv_emoticons_normal = (ImageView)findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_normal.setVisibility(View.INVISIBLE);
		iv_emoticons_checked = (ImageView)findViewById(R.id.iv_emoticons_checked);
		expressionContainer = (LinearLayout)findViewById(R.id.ll_face_container);
		edittext_layout = (RelativeLayout)findViewById(R.id.edittext_layout);
		buttonSend = (Button)findViewById(R.id.btn_send);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		more = findViewById(R.id.more);

		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		// 表情list
		reslist = getExpressionRes(35);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		// Page 1 holds ee_1..ee_20 and page 2 holds ee_21..ee_35, and each page gets a delete key
		// appended, giving 21 and 16 cells.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		edittext_layout.requestFocus();
		
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
				}else{
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
				
			}
		});

		// Tapping the text box closes the emoticon panel and the extra panel and hides both
		// emoticon toggles.
		mEditTextContent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				expressionContainer.setVisibility(View.GONE);
			}						
		});
		// Returns false so the list still scrolls and handles item clicks. ACTION_DOWN and
		// ACTION_UP clear and set clickable around each gesture.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The first touch after the bar was opened closes it along with the keyboard; this
				// also clears showReplyFlag.
				if (showReplyFlag)
				{
					showReplyView(false); 
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					clickable = false;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					clickable = true;
				}
				return false;
			}
		});
		
		//文本编辑栏
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);
		
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
		
		// hideKeyboard uses this manager, while hideSoftInputIfActive uses imm from initView.
		manager = (InputMethodManager) DiscussActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * Opens the reply bar with the given hint, closes the emoticon panel and asks for the
	 * keyboard. Unlike showReplyView(true), it does not set showReplyFlag.
	 */
	public void showReplyView(String hintText) {
		bar_bottom.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.INVISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		expressionContainer.setVisibility(View.GONE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mEditTextContent.setHint(hintText);
		mEditTextContent.setFocusable(true);
		mEditTextContent.requestFocus();
	}
	
	/**
	 * true opens the bar with an empty hint and the keyboard; false hides the bar and the
	 * keyboard. The flag is stored first so the list's touch listener knows whether a close is
	 * still needed.
	 */
	public void showReplyView(boolean showFlag) {		
		showReplyFlag = showFlag;
		
		if (showFlag)
		{
			bar_bottom.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.INVISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mEditTextContent.setHint("");
			mEditTextContent.setFocusable(true);
			mEditTextContent.requestFocus();
		}
		else
		{			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			bar_bottom.setVisibility(View.GONE);
			hideKeyboard();
		} 	
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The typed text is sent as a reply to the post the adapter reports through
		// getPostOfReply. Any view id not matched below closes the reply bar.
		if (id == R.id.btn_send) {// 点击发送按钮(发文字和表情)
			String s = mEditTextContent.getText().toString();
			sendText(s,adapter.getPostOfReply());
		} else if (id == R.id.iv_emoticons_normal) { // 点击显示表情框
			// Showing the emoticons hides the keyboard so the panel takes its place.
			more.setVisibility(View.VISIBLE);
			iv_emoticons_normal.setVisibility(View.INVISIBLE);
			iv_emoticons_checked.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
		} else if (id == R.id.iv_emoticons_checked) { // 点击隐藏表情框
			more.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
		} else {
			showReplyView(false);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a post published from SendPostActivity with RESULT_OK reloads, starting again at
		// startID 0 in direction "1".
		if(requestCode == REQUEST_CODE_POST && resultCode == RESULT_OK){
			loadLocalData(0, "1");
		}
	}

	/**
	 * Empty text sends nothing and leaves the bar open. Otherwise the reply is posted to
	 * discuss/replyPost with the user, text, subject and group ids, and the bar is closed and the
	 * box cleared at once, without waiting for the server.
	 */
	private void sendText(final String content,final JZSPost post) {
		if (content.length() > 0)
		{
			Log.d("DISCUSS", "SUBJECTID---------------" + post.getSUBJECTID());
			RequestParams params = new RequestParams();
			params.put("USERID", String.valueOf(JZSApplication.getInstance().getUserID()));
			params.put("WORDCONTENT", content);
			params.put("SUBJECTID", String.valueOf(post.getSUBJECTID()));
			params.put("UUID", post.getGDUUID());
			// A REPLYID above 0 means the target is itself a reply, so the new text is sent as an
			// answer to it; 0 or less answers the subject.
			if(post.getREPLYID() > 0){
				params.put("REPLYID", String.valueOf(post.getREPLYID()));
			}
			
			loadDataHandler = new LoadDatahandler() {

				@Override
				public void onStart() {
					System.err.println("JZSDebug,onStart");
				}

				@Override
				public void onLoadCaches(String data) {
					System.err.println("JZSDebug,onLoadCaches ||" + data);
				}

				@Override
				public void onSuccess(byte[] data) {
					super.onSuccess(data);
					System.err.println("JZSDebug,onSuccess ||" + new String(data));
					Type type = new TypeToken<HttpResponseUtils<Map<String, String>, Object>>() {
					}.getType();
					HttpResponseUtils<Map<String, String>, Object> httpResponse = JsonUtils.json2bean(data, type);
					if (httpResponse != null)
					{
						// 返回成功，更新UI
						if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue()))
						{
							// The local copy is built from the target post's subject and group,
							// the sent text, the REPLYID from the response map, and the current
							// time as the creation time.
							Map<String, String> map = httpResponse.getData();
							
								replyPost = new JZSPost();
								replyPost.setSUBJECTID(post.getSUBJECTID());
								replyPost.setGDUUID(post.getGDUUID());
								String replyid = map.get("REPLYID");
								// The server's REPLYID is parsed only when it is all digits and at
								// most 9 characters, so parseInt cannot overflow (largest accepted
								// is 999999999). Otherwise replyPost keeps its default REPLYID.
								if(replyid.matches("\\d+") && replyid.length() < 10){
									int replyID = Integer.parseInt(replyid);
									   replyPost.setREPLYID(replyID);
									}
								replyPost.setUSERID(JZSApplication.getInstance().getUserID());
								replyPost.setCREATTIME(new Date().getTime());
								replyPost.setTXTCONTENT(content);
								
								// When answering a reply, that reply's id and its author become
								// the new row's source fields.
								if (post.getREPLYID() > 0)
								{
									replyPost.setREPLYSOURSEID(post.getREPLYID());
									replyPost.setSOURSEUSERID(post.getUSERID());
								}					
								
								
								// A fresh PostDao replaces the field before saving; flag 0 then
								// makes the UI step refresh the adapter.
								postDao = new PostDao(JZSApplication.applicationContext);
								postDao.savePost(replyPost);
								actionFlag = 0;
							
							
						}
						else
						{
							// Flag 1 means the server rejected the reply and flag 2 means the
							// response could not be parsed; both show the same message.
							actionFlag = 1;
							actionMsg="评价失败";
						}
					}
					else
					{
						actionFlag = 2;
						actionMsg="评价失败";
					}

				}

				@Override
				public void onFinish() {
					System.err.println("JZSDebug,onFinish");
					actionFlag = 0;
				}

				@Override
				public void onSuccessUIAction() {
					System.err.println("JZSDebug,onSuccessUIAction");
					// Flag 0 refreshes the list. Flags 1, 2 and 3 each show actionMsg as a short
					// toast, and flag 3 carries the transport error message set in onFailure.
					if (actionFlag == 0)
					{
						adapter.refresh();
					}
					else if (actionFlag == 1)
					{
						Toast.makeText(DiscussActivity.this, actionMsg, Toast.LENGTH_SHORT).show();
					}
					else if (actionFlag == 2)
					{
						Toast.makeText(DiscussActivity.this, actionMsg, Toast.LENGTH_SHORT).show();						
					}
					else if (actionFlag == 3)
					{
						Toast.makeText(DiscussActivity.this, actionMsg, Toast.LENGTH_SHORT).show();						
					}
				}

				@Override
				public void onFailure(String error, String message) {
					System.err.println("JZSDebug,onFailure,error||" + message + ",message||" + message);
					super.onFailure(error, message);
					actionFlag = 3;
					actionMsg = message;
				}
			};
			sendReplyHandler = new JZSAsyncHttpResponseHandler(this, loadDataHandler,2,
					"正在评价……");
			HttpClientUtils.httpPost("discuss/replyPost", params, sendReplyHandler);
			showReplyView(false);
			mEditTextContent.setText("");
		}
	}

	private JZSAsyncHttpResponseHandler sendReplyHandler = null;
	/**
	 * Holds the last reply built from a successful response.
	 */
	private JZSPost replyPost = null;


	/**
	 * 进入群成员
	 * 
	 * @param view
	 */
	public void toGroupDetails(View view) {
		startActivityForResult(new Intent(DiscussActivity.this, DiscussDetailActivity.class).putExtra("UUID",toChatUsername),
				REQUEST_CODE_GROUP_DETAIL);
	}


	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param page
	 * @return
	 */
	private View getGridChildView(int page) {
		// Page 1 takes reslist entries 0..19 and page 2 takes entries 20 to the end; any other
		// page gets only the delete key. reslist must hold at least 20 names, or subList throws
		// IndexOutOfBoundsException.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (page == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each cell name other than the delete key, such as ee_1, is looked up as a public
				// static field of SmileUtils by reflection; the field's string is turned into
				// smiley text and appended at the end of the input.
				String filename = expressionAdapter.getItem(position);
				try {
					if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.brinelia.utils.SmileUtils");
						Field field = clz
								.getField(filename);
						mEditTextContent.append(SmileUtils
								.getSmiledText(DiscussActivity.this,
										(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Delete works only on a non-empty text with the cursor past position
							// 0, and removes what sits just before the cursor.
							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// If the text from the last '[' to the cursor is a SmileUtils key,
								// the whole key is removed; otherwise one character is. Example:
								// in "hi[ab]" with the cursor at 6, a key "[ab]" removes
								// characters 2..6, while a non-key removes only ']'.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * 显示文字聊天布局
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// Shows the text area and send button, hides the extra panel and the clicked view, and
		// focuses the text box.
		edittext_layout.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		mEditTextContent.requestFocus();
		buttonSend.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
    public void editClick(View v) {
        iv_emoticons_normal.setVisibility(View.INVISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
    }


	/**
	 * Builds names ee_1..ee_count in order. 35 gives ee_1..ee_35, and 0 gives an empty list.
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	/**
	 * Sets isAcked on the message named by msgid in the sender's conversation, then stops the
	 * ordered broadcast from reaching later receivers and redraws the list. A missing conversation
	 * or message only skips the flag.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();

			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Same flow as the ack receiver, but it sets isDelivered instead.
	 */
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已送达
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isDelivered = true;
				}
			}
			abortBroadcast();

			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the first unregister throws, the second is skipped and the exception is discarded.
		try {
			unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
			unregisterReceiver(deliveryAckMessageReceiver);
			deliveryAckMessageReceiver = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ignored while a finger is down on the list. Otherwise it finishes this screen and opens
	 * MainActivity instead of returning to the previous screen.
	 */
	public void back(View view) {
		if (clickable)
		{
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open reply bar; only the next press leaves for MainActivity.
		if(bar_bottom.getVisibility() == View.VISIBLE){
			showReplyView(false);
		}else{
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// An intent whose "userId" equals the current group id stays in this instance; any other
		// id starts a new screen for that intent and finishes this one. toChatUsername must
		// already be set, which setUpView does during onCreate.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			startActivity(intent);
			finish();
		}

	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	public void onRefresh() {
		// After 100 ms, loads newer posts from the adapter's maxID in direction "1", resets the
		// conversation's unread count and stops the list indicators. onLoad runs right after the
		// load call, so when a server request goes out, the indicator stops before the response
		// arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int maxID = adapter.maxID;
				
				loadLocalData(maxID, "1");
				
				EMConversation conversation = EMChatManager.getInstance().getConversation(
						toChatUsername);
				conversation.resetUnsetMsgCount();

				onLoad();
			}
		}, 100);
	}

	@Override
	public void onLoadMore() {
		// After 100 ms, loads older posts from the adapter's minID in direction "2", then stops
		// the list indicators.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int minID = adapter.minID;
				loadLocalData(minID, "2");
				
				onLoad();
			}
		}, 100);
	}

	/**
	 * Ends both pull indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
}

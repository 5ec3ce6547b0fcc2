/*
 * Shows the content history of one official account in a pull-to-refresh list, with a bottom bar
 * that switches between a menu row and a text input. getContent first asks the local database for
 * a page at startIndex and calls the server only when that page is empty. Server rows are saved
 * locally and then shown through updateData, which also advances startIndex. The upper-cased
 * SOURCE extra sets the sort order, the first scroll position and which pull resets the offset,
 * and the TO extra sets where back() goes. Menu popups look up a web page for a keyword, and a
 * new-message broadcast reloads the list from offset zero.
 */
package com.brinelia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.OfficialAccountContentAdapter;
import com.brinelia.bean.JZSMenu;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.dao.OfficialAccountContentDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.utils.EMMessageUtils;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.widget.PasteEditText;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick switch handles the back, header, menu,
 * reply, send and emoticon views registered in initWidgets.
 */
public class OfficialAccountContentActivity extends cBaseActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private ImageView iv_header;
	private PullToRefreshListView list;
	private OfficialAccountContentAdapter adapter = null;
	private TextView tv_schoolinfo;
	private TextView tv_newsinfo;
	private TextView tv_queryscore;
	private Button btn_menu;
	private LinearLayout ll_menu;
	private LinearLayout rl_bottom;
	private RelativeLayout rl_schoolinfo;
	private RelativeLayout rl_newsinfo;
	private LinearLayout bar_bottom;
	private Button btn_reply;
	private Button btn_send;
	private Button btn_more;
	private EditText et_sendmessage;
	/**
	 * Extra panel shown by more() and the emoticon toggle; it holds either btnContainer or
	 * expressionContainer.
	 */
	private View more;
	private PasteEditText mEditTextContent;
	/**
	 * Input method service used by hideKeyboard; imm below holds the same service and is used by
	 * hideSoftInputIfActive.
	 */
	private InputMethodManager manager;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private LinearLayout expressionContainer;
	private LinearLayout btnContainer;
	private View btn_press_to_speak;
	private RelativeLayout edittext_layout;
	private NewMessageBroadcastReceiver receiver;

	private InputMethodManager imm;
	/**
	 * Stays null when the account is not in the local database, so every use checks for null
	 * first.
	 */
	private EMConversation conversation = null;

	private String officialAccountID; // 公众号ID
	/**
	 * Offset of the next page for both the database query and the server request; updateData adds
	 * the number of rows shown, and pulls and new messages reset it to 0.
	 */
	private int startIndex = 0;
	/**
	 * Page size sent to both the local query and the server.
	 */
	private int count = 5;
	/**
	 * Upper-cased SOURCE extra, compared against the three constants below to pick layout, sort
	 * and paging behaviour.
	 */
	private String source = "";
	private String sourceHistory = "HISTORY";
	private String sourceMessage = "MESSAGE";
	private String sourceAccount = "ACCOUNT";
	/**
	 * Filled from the logged-in user in initWidgets and placed in the score query URL.
	 */
	private String userID = "";
	/**
	 * Return target read by back(); empty means back() only finishes.
	 */
	private String to = "";

	/**
	 * Pixel offsets for the popups: nWidth is added to the x position and nHeight is subtracted
	 * from the y position.
	 */
	private  int nWidth=30;
	private  int nHeight=5;

	/**
	 * Hides the keyboard before building the popup so the popup is placed against the bottom bar
	 * rather than above the keyboard.
	 */
	private View.OnClickListener newsInfoClick = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftInputIfActive();
			initNewsPopupWindow();
		}
	};
	private View.OnClickListener schoolInfoClick = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftInputIfActive();
			initPopupWindow();
		}
	};

	private View.OnClickListener queryScoresClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With officialAccountID "12" and userID "7", the query becomes
			// "?groupid=12&userid=7", which is appended to the score page address and opened in
			// WebViewActivity.
			String queryFormat = "?groupid=%s&userid=%s";
			String url = "http://score.schoolapp.example/score/group"
					+ String.format(queryFormat, officialAccountID, userID);
			Intent intent = new Intent(OfficialAccountContentActivity.this,
					WebViewActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", "成绩查询");
			startActivity(intent);
		}
	};

	/**
	 * Item id 0 is the single forward entry added by the context menu listener in initWidgets; any
	 * other id goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == 0) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The refreshable ListView counts the pull-to-refresh header as position 0, so 1 is
			// subtracted to get the adapter row.
			JZSOfficialAccountContent officialAccountContent = adapter
					.getItem(menuInfo.position - 1);
			String contentID = String.valueOf(officialAccountContent.getID());
			startActivity(new Intent(OfficialAccountContentActivity.this,
					ForwardOfficialAccountActivity.class).putExtra("TITLE",
					"发送到").putExtra("CONTENTID", contentID));
		} else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_officialaccountcontent);
	}

	@Override
	public void findViewById() {
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		bar_bottom = (LinearLayout) this.findViewById(R.id.bar_bottom);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		iv_header = (ImageView) this.findViewById(R.id.iv_header);
		list = (PullToRefreshListView) this.findViewById(R.id.list);
		tv_schoolinfo = (TextView) this.findViewById(R.id.tv_schoolinfo);
		tv_newsinfo = (TextView) this.findViewById(R.id.tv_newsinfo);
		tv_queryscore = (TextView) this.findViewById(R.id.tv_queryscore);
		btn_menu = (Button) this.findViewById(R.id.btn_menu);
		rl_bottom = (LinearLayout) this.findViewById(R.id.rl_bottom);
		ll_menu = (LinearLayout) this.findViewById(R.id.ll_menu);
		edittext_layout = (RelativeLayout) this
				.findViewById(R.id.edittext_layout);
		btn_reply = (Button) this.findViewById(R.id.btn_reply);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) this.findViewById(R.id.et_sendmessage);
		btn_more = (Button) this.findViewById(R.id.btn_more);
		btn_press_to_speak = findViewById(R.id.btn_press_to_speak);
		more = findViewById(R.id.more);
	}

	@Override
	public void initWidgets() {
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ll_back.setOnClickListener(this);
		iv_header.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_emoticons_checked.setOnClickListener(this);
		expressionContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		rl_schoolinfo = (RelativeLayout) this.findViewById(R.id.rl_schoolinfo);
		rl_newsinfo = (RelativeLayout) this.findViewById(R.id.rl_newsinfo);

		if (getIntent() != null) {
			officialAccountID = getIntent().getStringExtra("OFFICIALACCOUNTID");
			// Upper-casing lets callers pass the source in any case and still match HISTORY,
			// MESSAGE or ACCOUNT.
			source = getIntent().getStringExtra("SOURCE").toUpperCase();
		}

		// Opened from history: the header and the whole bottom bar are hidden, so the menu popups
		// and text input cannot be reached.
		if (source.equals(sourceHistory)) {
			iv_header.setVisibility(View.INVISIBLE);
			to = getIntent().getStringExtra("TO");
			bar_bottom.setVisibility(View.GONE);
		}

		// A TO extra overrides the return target for every source, not only for HISTORY.
		if (getIntent().getStringExtra("TO") != null) {
			to = getIntent().getStringExtra("TO");
		}

		tv_schoolinfo.setOnClickListener(schoolInfoClick);
		tv_newsinfo.setOnClickListener(newsInfoClick);
		tv_queryscore.setOnClickListener(queryScoresClick);
		userID = String.valueOf(JZSApplication.getLoginUser().getID());
		adapter = new OfficialAccountContentAdapter(mContext);
		list.setAdapter(adapter);
		// The first page loads here with startIndex 0, before the refresh and click listeners are
		// attached.
		getContent();

		// Adds one context-menu entry with id 0, which onContextItemSelected treats as forwarding
		// the pressed row.
		list.getRefreshableView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(android.view.ContextMenu menu, View v,
							android.view.ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(R.string.forward_title);
						menu.add(0, 0, 0, R.string.forward_message);
					}
				});

		// In HISTORY a pull down restarts from offset 0; in other sources it continues from
		// startIndex, so with 10 rows loaded it asks for rows 10 to 14. A pull up restarts from 0
		// only in MESSAGE.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (source.equals(sourceHistory)) {
					startIndex = 0;
				}
				getContent();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (source.equals(sourceMessage)) {
					startIndex = 0;
				}
				getContent();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The same header offset as in onContextItemSelected applies; the content ID is
				// passed as a string to the web view.
				JZSOfficialAccountContent content = adapter
						.getItem(position - 1);
				Intent intent = new Intent(mContext,
						WVOfficialAccountActivity.class);
				intent.putExtra("CONTENTID", String.valueOf(content.getID()));
				startActivity(intent);
			}
		});
		
		// The locally stored account supplies the title and the UUID of its chat conversation,
		// whose unread count is cleared on opening.
		OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
		JZSOfficialAccount officialAccount  = officialAccountDao.getOfficialAccountByID(officialAccountID);
		if (officialAccount != null) {
			tv_title.setText(officialAccount.getNAME());
			conversation = EMChatManager.getInstance().getConversation(officialAccount.getUUID());
			conversation.resetUnsetMsgCount();
		}

		hideKeyboard();

		// 注册接收消息广播
		receiver = new NewMessageBroadcastReceiver();
		// Registered with priority 6 because NewMessageBroadcastReceiver aborts the ordered
		// broadcast, so receivers with lower priority do not get it while this screen exists.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(6);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 更新公众号内容
	 */
	private void updateData(List<JZSOfficialAccountContent> officialAccountContents) {
		int sort = 1;
		if (source.equals(sourceMessage) || source.equals(sourceAccount)) {
			sort = 2;
		}
		adapter.updateData(officialAccountContents, sort);
		adapter.refresh();
		if (startIndex == 0) {
			if (source.equals(sourceMessage) || source.equals(sourceAccount)) {
				list.getRefreshableView().setSelection(
						officialAccountContents.size());
			} else {
				list.getRefreshableView().setSelection(0);
			}
		}
		startIndex += officialAccountContents.size();
	}

	/**
	 * 显示语音图标按钮
	 * 
	 * @param view
	 */
	public void setModeVoice(View view) {
		hideKeyboard();
		edittext_layout.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		btn_send.setVisibility(View.GONE);
		btn_more.setVisibility(View.VISIBLE);
		btn_press_to_speak.setVisibility(View.VISIBLE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		btnContainer.setVisibility(View.VISIBLE);
		expressionContainer.setVisibility(View.GONE);
	}

	/**
	 * In MESSAGE and ACCOUNT the list is locked to pull-down only. An empty local page starts the
	 * asynchronous server request, and the refresh indicator is ended here at once and again in
	 * the handler's onFinish.
	 */
	private void getContent() {
		if (source.equals(sourceMessage) || source.equals(sourceAccount)) {
			list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
		OfficialAccountContentDao officialAccountContentDao = new OfficialAccountContentDao(
				JZSApplication.applicationContext);
		List<JZSOfficialAccountContent> officialAccountContents = officialAccountContentDao
				.getListByOfficialAccountID(officialAccountID, startIndex,
						count);
		if (officialAccountContents.size() > 0) {
			updateData(officialAccountContents);
		} else {
			loadServerData();
		}
		list.onRefreshComplete();
	}

	/**
	 * Handlers of the most recent server request; each loadServerData call replaces both.
	 */
	private LoadDatahandler loadServerDatahandler = null;
	private JZSAsyncHttpResponseHandler loadServerDataResponseHandler = null;

	/**
	 * 从服务器加载数据
	 */
	private void loadServerData() {
		RequestParams params = new RequestParams();
		// Uses the same offset and count as the local query, so the server returns exactly the
		// page missing from the database.
		params.add("OFFIACCOID", officialAccountID);
		params.add("STARTINDEX", String.valueOf(startIndex));
		params.add("COUNT", String.valueOf(count));
		loadServerDatahandler = new LoadDatahandler() {

			List<JZSOfficialAccountContent> contentList = null;

			@Override
			public void onFinish() {
				// Clears the outcome flag when the request finishes and stops the refresh
				// indicator for the server path.
				actionFlag = 0;
				list.onRefreshComplete();
			}

			@Override
			public void onSuccess(byte[] data) {
				// Parses the body as a response wrapper holding a list of contents. actionFlag is
				// set to 0 on a SUCCESS result, 1 on any other result and 2 when the body does not
				// parse, and onSuccessUIAction reads it.
				Type type = new TypeToken<HttpResponseUtils<List<JZSOfficialAccountContent>, Object>>() {
				}.getType();

				HttpResponseUtils<List<JZSOfficialAccountContent>, Object> httpResponse = JsonUtils
						.json2bean(data, type);
				System.err.println("arg2:" + new String(data));
				if (httpResponse != null) {
					if (httpResponse.getResult().equals(
							com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
						contentList = httpResponse.getData();
						actionFlag = 0;
					} else {
						actionFlag = 1;
						actionMsg = "系统太累了，请稍后再试";
					}
				} else {
					actionFlag = 2;
					actionMsg = "请求失败";
				}
			}

			@Override
			public void onSuccessUIAction() {
				if (actionFlag == 0) {
					// Server rows are saved locally before they are shown. The next pull at the
					// advanced offset can then be served from the database. An empty or missing list
					// saves nothing and keeps startIndex.
					if (contentList != null && contentList.size() > 0) {
						OfficialAccountContentDao dao = new OfficialAccountContentDao(
								JZSApplication.applicationContext);
						dao.saveOfficialAccountContent(contentList);
						// Downloads the images for the saved rows before they are handed to
						// updateData.
						JZSImageUtils.downLoadOfficialAcountList(contentList);
						updateData(contentList);
					}
				} else if (actionFlag == 1) {
					// Flags 1 and 2 both show actionMsg as a long toast; flag 1 carries the
					// server-busy message and flag 2 the request-failed message.
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				} else if (actionFlag == 2) {
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				}
			}
		};
		loadServerDataResponseHandler = new JZSAsyncHttpResponseHandler(
				mContext, loadServerDatahandler, 2,
				"数据加载中...");
		HttpClientUtils.httpPost("officialaccount/getHistoryRecord", params,
				loadServerDataResponseHandler);
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the views registered in initWidgets; the emoticon cases switch the
		// more panel between the emoji grid and the button container.
		switch (v.getId()) {
		case R.id.iv_emoticons_normal: // 点击显示表情框
			more.setVisibility(View.VISIBLE);
			iv_emoticons_normal.setVisibility(View.INVISIBLE);
			iv_emoticons_checked.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
			break;
		case R.id.iv_emoticons_checked: // 点击隐藏表情框
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			et_sendmessage.getText().toString();
			sendClick();
			break;
		case R.id.ll_back:
			back();
			break;
		case R.id.iv_header:
			toDetail();
			break;
		case R.id.btn_menu:
			menuClick();
			break;
		case R.id.btn_reply:
			replyClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Works in three states: a hidden panel opens showing the buttons; an open panel showing
	 * emoticons switches back to the buttons and resets the icons; an open panel showing the
	 * buttons closes.
	 */
	public void more(View view) {
		if (more.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.GONE);
		} else {
			if (expressionContainer.getVisibility() == View.VISIBLE) {
				expressionContainer.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Does nothing when the window's soft input mode is the hidden state or when no view has
	 * focus; otherwise it hides the keyboard using the input field's window token.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(
						et_sendmessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Does not send the text: it shows a toast saying no reply is available yet and clears the
	 * input field.
	 */
	private void sendClick() {
		Toast.makeText(mContext, "暂时无回复，请稍候", Toast.LENGTH_LONG).show();
		et_sendmessage.setText("");
	}

	/**
	 * The reverse of menuClick: it shows the menu row and the menu button and hides the input row.
	 */
	private void replyClick() {
		btn_reply.setVisibility(View.GONE);
		btn_menu.setVisibility(View.VISIBLE);
		ll_menu.setVisibility(View.VISIBLE);
		edittext_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the text input row and the reply button and hides the menu row.
	 */
	private void menuClick() {
		btn_reply.setVisibility(View.VISIBLE);
		btn_menu.setVisibility(View.GONE);
		ll_menu.setVisibility(View.GONE);
		edittext_layout.setVisibility(View.VISIBLE);
		et_sendmessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the same account ID and source on, so the detail screen sees how this screen was
	 * opened.
	 */
	private void toDetail() {
		Intent intent = new Intent(this, OfficialAccountDetailActivity.class);
		intent.putExtra("OFFICIALACCOUNTID", officialAccountID);
		intent.putExtra("SOURCE", source);
		startActivity(intent);
	}
	
	/**
	 * Builds a new popup on each click. Each of its three entries posts its keyword through
	 * openWebView and then dismisses the popup.
	 */
	private void initNewsPopupWindow() {
		View popupView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.officialaccount_menu_newsinfo, null);
		final PopupWindow menu = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 初始化按钮响应事件
		TextView tv_lastnews = (TextView) popupView
				.findViewById(R.id.tv_lastnews);
		TextView tv_notice = (TextView) popupView.findViewById(R.id.tv_notice);
		TextView tv_educationarea = (TextView) popupView
				.findViewById(R.id.tv_educationarea);

		tv_lastnews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebView(officialAccountID, "ZXDT",
						getResources().getString(R.string.offacc_menu_lastnews));
				menu.dismiss();// 关闭窗口
			}
		});

		tv_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebView(officialAccountID, "TZGG",
						getResources().getString(R.string.offacc_menu_notice));
				menu.dismiss();// 关闭窗口
			}
		});

		tv_educationarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebView(officialAccountID, "JYYD",
						getResources().getString(R.string.offacc_menu_educationarea));
				menu.dismiss();// 关闭窗口
			}
		});

		// Focus, outside touch and a background drawable together let a tap outside the popup
		// dismiss it.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		@SuppressWarnings("unused")
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		// 获得PopupWindow窗口的高度
		menu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int popupHeight = menu.getContentView().getMeasuredHeight();

		// 将弹出菜单的窗口显示在底部菜单栏上方
		menu.showAtLocation(this.bar_bottom, Gravity.NO_GRAVITY,
				(rl_schoolinfo.getWidth() + btn_menu.getWidth())+nWidth,
				screenHeight - popupHeight - this.rl_bottom.getHeight()-nHeight);
	}
	
	/**
	 * Builds the school info popup with four entries, each posting its own keyword through
	 * openWebView and then dismissing the popup.
	 */
	private void initPopupWindow() {
		View popupView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.officialaccount_menu_schoolinfo, null);
		final PopupWindow menu = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 初始化按钮响应事件
		TextView tv_schoolintr = (TextView) popupView
				.findViewById(R.id.tv_schoolintr);
		TextView tv_schoolhistory = (TextView) popupView
				.findViewById(R.id.tv_schoolhistory);
		TextView tv_schoolteachers = (TextView) popupView
				.findViewById(R.id.tv_schoolteachers);
		TextView tv_schoolculture = (TextView) popupView
				.findViewById(R.id.tv_schoolculture);

		tv_schoolintr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWebView(officialAccountID, "XXJJ",
						getResources().getString(R.string.offacc_menu_schoolintr));
				menu.dismiss();// 关闭窗口
			}
		});

		tv_schoolhistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWebView(officialAccountID, "XXLS",
						getResources().getString(R.string.offacc_menu_schoolhistory));
				menu.dismiss();// 关闭窗口
			}
		});

		tv_schoolteachers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWebView(officialAccountID, "SZLL",
						getResources().getString(R.string.offacc_menu_schoolteachers));
				menu.dismiss();// 关闭窗口
			}
		});

		tv_schoolculture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWebView(officialAccountID, "XXWH",
						getResources().getString(R.string.offacc_menu_schoolculture));
				menu.dismiss();// 关闭窗口
			}
		});

		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		@SuppressWarnings("unused")
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		// 获得PopupWindow窗口的高度
		menu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int popupHeight = menu.getContentView().getMeasuredHeight();

		// 将弹出菜单的窗口显示在底部菜单栏上方
		menu.showAtLocation(this.bar_bottom, Gravity.NO_GRAVITY,
				btn_menu.getWidth()+nWidth,
				screenHeight - popupHeight - this.rl_bottom.getHeight()-nHeight);

	}

	/**
	 * Posts the account ID and keyword to the menu info endpoint. Only a menu of TYPE "1" opens
	 * WebViewActivity, using CONTENT as the URL and the given title; any other type does nothing.
	 * Its onFinish also ends the list refresh indicator.
	 */
	private void openWebView(String offiaccoid,String keyword,String title){

		RequestParams params = new RequestParams();
		params.add("OFFIACCOID", offiaccoid);
		params.add("KEYWORD", keyword);

		LoadDatahandler loadHandler = new LoadDatahandler() {

			JZSMenu menu = null;

			@Override
			public void onFinish() {
				actionFlag = 0;
				list.onRefreshComplete();
			}

			@Override
			public void onSuccess(byte[] data) {
				Type type = new TypeToken<HttpResponseUtils<JZSMenu, Object>>() {
				}.getType();

				HttpResponseUtils<JZSMenu, Object> httpResponse = JsonUtils.json2bean(data, type);
				System.err.println("arg2:" + new String(data));
				if (httpResponse != null) {
					if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
						menu = httpResponse.getData();
						actionFlag = 0;
					} else {
						actionFlag = 1;
						actionMsg = "系统太累了，请稍后再试";
					}
				} else {
					actionFlag = 2;
					actionMsg = "请求失败";
				}
			}

			@Override
			public void onSuccessUIAction() {
				if (actionFlag == 0 && menu != null) {
					if (menu.getTYPE().equals("1")) {
						Intent intent = new Intent(
								OfficialAccountContentActivity.this,WebViewActivity.class);
						intent.putExtra("URL", menu.getCONTENT());
						intent.putExtra("TITLE", title);
						startActivity(intent);
					}
				} else if (actionFlag == 1) {
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				} else if (actionFlag == 2) {
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				}
			}

		};

		JZSAsyncHttpResponseHandler responseHandler = new JZSAsyncHttpResponseHandler(
				mContext, loadHandler, 2, "页面加载中...");

		HttpClientUtils.httpPost("officialaccount/getMenuInfo", params,
				responseHandler);
	}

	/**
	 * Hides the keyboard only while the input method reports itself active, using the school info
	 * tab's window token.
	 */
	private void hideSoftInputIfActive() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(tv_schoolinfo.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Unregisters the receiver registered in initWidgets; any exception thrown by the unregister
	 * call is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Always finishes this screen. A TO of ACCOUNT then opens the account list, a TO of MESSAGE
	 * selects the conversation tab and opens MainActivity, and any other value only finishes.
	 */
	private void back() {
		if (TextUtils.isEmpty(to)) {
			finish();
		} else {
			finish();
			if (to.equals(sourceAccount)) {
				startActivity(new Intent(this, OfficialAccountActivity.class));
			} else if (to.equals(sourceMessage)) {
				MainActivity.setSelectId(R.id.btn_container_conversation);
				startActivity(new Intent(this, MainActivity.class));
			}
		}
	}

	/**
	 * Sends the hardware back key through back() so that it follows the same TO rules as the back
	 * view.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * On each new-message broadcast, hands the message to EMMessageUtils and clears this
	 * conversation's unread count. It then reloads from offset 0, scrolls to the last adapter row
	 * and aborts the ordered broadcast so lower-priority receivers do not get it.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);

			EMMessageUtils emMessageUtils = EMMessageUtils.getInstance();
			emMessageUtils.receiverMsg(message);

			if (conversation != null) {
				// 当前会话
				conversation.resetUnsetMsgCount();
			}
			startIndex = 0;
			getContent();
			list.getRefreshableView().setSelection(adapter.getCount());
			abortBroadcast();
		}
	}
}

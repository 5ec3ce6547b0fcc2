/*
 * Home screen with three tabs that share one area. The conversation list and the contact list are
 * ListViews switched by visibility, and MineFragment is added hidden once and then shown or hidden
 * by showTab. Both lists are rebuilt from EMChatManager and JZSApplication on every onResume, and
 * the conversation list again on each new-message broadcast. Command broadcasts go to
 * EMCMDMessageUtils. A static selectId lets other screens pick the tab for the next resume, and
 * intent extras decide between finishing login setup and logging out after a conflict.
 */
package com.brinelia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelia.Constant;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSConversation;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.utils.CheckVersionAndUpdateUtils;
import com.brinelia.utils.EMCMDMessageUtils;
import com.brinelia.utils.EMMessageUtils;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.LoginUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 主页：消息（会话列表）、通讯录、我（MineFragment）三个标签。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	// 下次显示主页时要选中的标签
	private static int selectId = 0;

	private TextView tv_title;
	private Button btn_conversation;
	private Button btn_addressList;
	private Button btn_mine;
	private ListView list_conversation;
	private ListView list_contact;

	private MineFragment mineFragment;

	/**
	 * Snapshot of all conversations by user name, replaced on each refresh. ConversationAdapter
	 * reads each row's last message and unread count from it, so it and conversationList are
	 * always refreshed together.
	 */
	private Map<String, EMConversation> conversations;
	/**
	 * The adapters hold these same list objects, so they are cleared and refilled in place, never
	 * replaced, for notifyDataSetChanged to see the new rows.
	 */
	private List<JZSConversation> conversationList = new ArrayList<JZSConversation>();
	private ConversationAdapter conversationAdapter;
	private List<JZSContact> contactList = new ArrayList<JZSContact>();
	private ContactAdapter contactAdapter;

	private NewMessageBroadcastReceiver msgReceiver;
	private CmdMessageBroadcastReceiver cmdReceiver;

	/**
	 * 设置下次显示主页时选中的标签（R.id.btn_container_*）
	 */
	public static void setSelectId(int id) {
		// Static, so it can be set before MainActivity is resumed or even created; 0 means keep
		// the current tab.
		selectId = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_conversation = (Button) findViewById(R.id.btn_container_conversation);
		btn_addressList = (Button) findViewById(R.id.btn_container_address_list);
		btn_mine = (Button) findViewById(R.id.btn_container_mine);
		list_conversation = (ListView) findViewById(R.id.list_conversation);
		list_contact = (ListView) findViewById(R.id.list_contact);

		btn_conversation.setOnClickListener(this);
		btn_addressList.setOnClickListener(this);
		btn_mine.setOnClickListener(this);

		conversationAdapter = new ConversationAdapter(this, conversationList);
		list_conversation.setAdapter(conversationAdapter);
		list_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no headers, so the position indexes conversationList directly.
				openConversation(conversationList.get(position).getUserName());
			}
		});

		// 通讯录前三行：公众号、讨论组、发起讨论
		addContactHeader(Constant.OFFICIALACCOUNT);
		addContactHeader(Constant.GROUPDISCUSS);
		addContactHeader("发起讨论");
		contactAdapter = new ContactAdapter(this, contactList);
		list_contact.setAdapter(contactAdapter);
		list_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 2 are the three header views added above, in that order; changing
				// the addContactHeader calls means changing these cases.
				switch (position) {
				case 0:// 公众号
					startActivity(new Intent(MainActivity.this, OfficialAccountActivity.class));
					break;
				case 1:// 讨论组
					startActivity(new Intent(MainActivity.this, OfficialAccountActivity.class).putExtra("TYPE", "DISCUSS"));
					break;
				case 2:// 发起讨论
					startActivity(new Intent(MainActivity.this, SelectContactListActivity.class));
					break;
				default:
					// Contacts start after the headers; for example, position 5 with 3 headers is
					// contactList index 2.
					JZSContact contact = contactList.get(position - list_contact.getHeaderViewsCount());
					startActivity(new Intent(MainActivity.this, PersonDetailActivity.class).putExtra("FUSERID",
							String.valueOf(contact.getUSERID())));
					break;
				}
			}
		});

		// 我：先隐藏加入，显示时由onHiddenChanged(false)加载
		mineFragment = new MineFragment();
		// Adding and hiding in one commit makes sure the fragment exists before showTab runs;
		// afterwards it is only shown or hidden, never replaced.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mineFragment).hide(mineFragment)
				.commit();
		// Sets the first tab; onResume may then switch to selectId.
		showTab(R.id.btn_container_conversation);

		// 注册接收消息广播
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter msgFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Registered in onCreate and unregistered in onDestroy, so new messages refresh the list
		// even while another screen is on top.
		registerReceiver(msgReceiver, msgFilter);
		// 注册透传消息广播
		cmdReceiver = new CmdMessageBroadcastReceiver();
		IntentFilter cmdFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		registerReceiver(cmdReceiver, cmdFilter);

		// Covers only the intent that started this instance; later intents arrive through
		// onNewIntent.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the first one.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 登录后进入：启动设置，检查版本；账号在别处登录：退出登录
	 */
	private void handleIntent(Intent intent) {
		// If both extras are present, the conflict logout wins over the Login action.
		if (intent.getBooleanExtra("conflict", false)) {
			Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
			LoginUtils.getInstance(this).logout();
		} else if ("Login".equals(intent.getStringExtra("action"))) {
			LoginUtils.getInstance().loginSet();
			CheckVersionAndUpdateUtils.getInstance(this).mainCheckVersion();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// selectId is reset after use, so a requested tab is applied once and not on every resume.
		if (selectId != 0) {
			showTab(selectId);
			selectId = 0;
		}
		refreshConversationList();
		refreshContactList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		unregisterReceiver(cmdReceiver);
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	private void showTab(int id) {
		list_conversation.setVisibility(id == R.id.btn_container_conversation ? View.VISIBLE : View.GONE);
		list_contact.setVisibility(id == R.id.btn_container_address_list ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only btn_container_mine shows the fragment; every other id hides it.
		if (id == R.id.btn_container_mine) {
			ft.show(mineFragment);
		} else {
			ft.hide(mineFragment);
		}
		ft.commit();

		int selectedColor = getResources().getColor(R.color.top_bar_bg);
		int normalColor = getResources().getColor(R.color.text_second);
		btn_conversation.setTextColor(id == R.id.btn_container_conversation ? selectedColor : normalColor);
		btn_addressList.setTextColor(id == R.id.btn_container_address_list ? selectedColor : normalColor);
		btn_mine.setTextColor(id == R.id.btn_container_mine ? selectedColor : normalColor);
		if (id == R.id.btn_container_conversation) {
			tv_title.setText("消息");
		} else if (id == R.id.btn_container_address_list) {
			tv_title.setText("通讯录");
		} else {
			tv_title.setText("我");
		}
	}

	/**
	 * 提醒标识刷新
	 */
	public void updateRemindLabel() {
		// mineFragment is created in onCreate, so this works only after onCreate has run.
		mineFragment.updateRemindLabel();
	}

	/**
	 * 刷新会话列表：有消息的会话按最后一条消息时间倒序
	 */
	private void refreshConversationList() {
		conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Conversations without messages are left out, which keeps getLastMessage non-null for
			// both the comparator and the adapter.
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				// Newest first: last times 200 and 100 put the 200 conversation first, and
				// Long.compare avoids the overflow that subtracting times could cause.
				return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
			}
		});

		conversationList.clear();
		for (EMConversation conversation : list) {
			// 宝典回复、点赞的最后一条消息标为已读
			EMMessageUtils.getInstance().removeMsg(conversation);
			JZSConversation jzsConversation = new JZSConversation(conversation.getUserName());
			// The display name is worked out at refresh time; a name change shows only after the
			// next refresh.
			jzsConversation.setNick(getConversationName(conversation.getUserName()));
			conversationList.add(jzsConversation);
		}
		conversationAdapter.notifyDataSetChanged();
	}

	/**
	 * 会话名称：讨论组名、公众号名或联系人昵称
	 */
	private String getConversationName(String userName) {
		Map<String, JZSDiscuss> discussList = JZSApplication.getInstance().getDiscussList();
		Map<String, JZSOfficialAccount> accounts = JZSApplication.getInstance().getOfficialAccountList();
		// Lookup order matters: a name found in both the group map and the official account map is
		// shown as the group.
		if (discussList.containsKey(userName)) {
			return discussList.get(userName).getNAME();
		} else if (accounts.containsKey(userName)) {
			return accounts.get(userName).getNAME();
		} else if (userName.equals("notice")) {
			return "通知";
		}
		String nick = JZSApplication.getInstance().getNick(userName);
		// Falls back to the raw user name when no nick is known, so a row is never blank.
		return TextUtils.isEmpty(nick) ? userName : nick;
	}

	/**
	 * 打开会话，与通知栏点击的去向一致
	 */
	private void openConversation(String userName) {
		Intent intent;
		// Checks in the same order as getConversationName, so a row opens the kind of chat its
		// name suggests.
		if (JZSApplication.getInstance().getDiscussList().containsKey(userName)) {// 讨论组
			intent = new Intent(this, DiscussActivity.class);
			intent.putExtra("groupId", userName);
			intent.putExtra("chatType", DiscussActivity.CHATTYPE_GROUP);
		} else if (JZSApplication.getInstance().getOfficialAccountList().containsKey(userName)) {// 公众号
			intent = new Intent(this, OfficialAccountContentActivity.class);
			intent.putExtra("OFFICIALACCOUNTID",
					String.valueOf(JZSApplication.getInstance().getOfficialAccountList().get(userName).getID()));
			intent.putExtra("SOURCE", "MESSAGE");
		} else if (userName.equals("notice")) {// 通知
			intent = new Intent(this, NoticesActivity.class);
		} else {// 单聊
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", userName);
			intent.putExtra("chatType", DiscussActivity.CHATTYPE_SINGLE);
		}
		startActivity(intent);
	}

	/**
	 * 刷新通讯录：按首字母分组排序
	 */
	private void refreshContactList() {
		// Rebuilt from the application's contact map on each resume instead of being updated in
		// place.
		contactList.clear();
		contactList.addAll(JZSApplication.getInstance().getContactList().values());
		Collections.sort(contactList, new Comparator<JZSContact>() {

			@Override
			public int compare(JZSContact lhs, JZSContact rhs) {
				// Sorting by header first and then by nick keeps contacts with the same header
				// together; ContactAdapter depends on this to show each header only once.
				if (lhs.getHeader().equals(rhs.getHeader())) {
					return lhs.getNick().compareTo(rhs.getNick());
				}
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		contactAdapter.notifyDataSetChanged();
	}

	private void addContactHeader(String name) {
		// Inflated against list_contact for its layout params but not attached, since
		// addHeaderView adds it; headers go in before setAdapter.
		View view = LayoutInflater.from(this).inflate(R.layout.item_contact, list_contact, false);
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		list_contact.addHeaderView(view);
	}

	private class ConversationAdapter extends ArrayAdapter<JZSConversation> {

		public ConversationAdapter(Context context, List<JZSConversation> objects) {
			super(context, R.layout.item_conversation, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);

			JZSConversation item = getItem(position);
			// This uses the map read in the last refresh, the same one conversationList was built
			// from.
			EMConversation conversation = conversations.get(item.getUserName());
			EMMessage message = conversation.getLastMessage();
			tv_name.setText(item.getNick());
			// 讨论组显示宝典消息摘要，图片显示[图片]，其他显示文字消息
			if (JZSApplication.getInstance().getDiscussList().containsKey(item.getUserName())) {
				tv_message.setText(EMMessageUtils.getInstance().ShowReceiverofMsg(message));
			} else if (message.getType() == EMMessage.Type.IMAGE) {
				tv_message.setText("[图片]");
			} else {
				tv_message.setText(EMMessageUtils.getInstance().getTxtMsg(message));
			}
			int unread = conversation.getUnreadMsgCount();
			// With zero unread the badge is made INVISIBLE, so it keeps its space and the row
			// layout does not shift.
			if (unread > 0) {
				tv_unread.setText(String.valueOf(unread));
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private class ContactAdapter extends ArrayAdapter<JZSContact> {

		public ContactAdapter(Context context, List<JZSContact> objects) {
			super(context, R.layout.item_contact, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
			}
			TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			JZSContact contact = getItem(position);
			// 每组第一行显示首字母
			if (position == 0 || !contact.getHeader().equals(getItem(position - 1).getHeader())) {
				tv_header.setText(contact.getHeader());
				tv_header.setVisibility(View.VISIBLE);
			} else {
				tv_header.setVisibility(View.GONE);
			}
			iv_avatar.setImageDrawable(JZSImageUtils.getImageDrawable(getContext(), contact));
			iv_avatar.setVisibility(View.VISIBLE);
			tv_name.setText(contact.getNick());
			return convertView;
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered from the activity runs on the main thread, so the adapter can
			// be updated here directly.
			refreshConversationList();
		}
	}

	private class CmdMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			EMCMDMessageUtils.getInstance().onReceive(MainActivity.this, intent);
		}
	}
}

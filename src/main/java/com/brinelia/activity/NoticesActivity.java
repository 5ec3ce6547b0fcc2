/*
 * Shows the messages of the conversation named "notice" as a list, last message first, and marks
 * that conversation read as soon as the screen is built. initWidgets reads the conversation once,
 * so the list changes only when the activity is created again. NoticeAdapter turns each message
 * into a row of sender nick, text and time.
 */
package com.brinelia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.utils.EMMessageUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 老师通知列表：notice会话的消息，最新的在前
 */
public class NoticesActivity extends cBaseActivity {

	private ListView listView;
	private TextView tv_empty;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_notices);
	}

	@Override
	public void findViewById() {
		listView = (ListView) findViewById(R.id.list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
	}

	@Override
	public void initWidgets() {
		EMConversation conversation = EMChatManager.getInstance().getConversation("notice");
		List<EMMessage> messages = conversation.getAllMessages();
		// Reverses the returned list in place, so the message at its end becomes row 0.
		Collections.reverse(messages);
		// 打开即标为已读
		conversation.resetUnsetMsgCount();
		// With no messages no adapter is set, and tv_empty keeps the visibility the layout gives
		// it.
		if (messages.size() > 0) {
			listView.setAdapter(new NoticeAdapter(this, messages));
			tv_empty.setVisibility(View.INVISIBLE);
		}
	}

	public void back(View view) {
		finish();
	}

	private class NoticeAdapter extends ArrayAdapter<EMMessage> {

		public NoticeAdapter(Context context, List<EMMessage> objects) {
			super(context, R.layout.item_notice, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; every field is set again below, so no old
				// text survives.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notice, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			TextView tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);

			EMMessage message = getItem(position);
			// A message without a TEACHERID attribute is looked up as "0".
			tv_name.setText(JZSApplication.getInstance().getNick(message.getStringAttribute("TEACHERID", "0")));
			tv_message.setText(EMMessageUtils.getInstance().getTxtMsg(message));
			tv_timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			return convertView;
		}
	}
}

/*
 * Read-only view of one EMChat conversation. The "userId" extra picks the conversation and the
 * title, and opening the screen zeroes its unread count. Every onResume builds a new adapter over
 * the conversation's full message list. Each row shows the time, the sender's nick, and either
 * text or a picture; tapping a picture opens ShowBigImageActivity with the chat user and the
 * remote URL.
 */
package com.brinelia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.utils.EMMessageUtils;
import com.brinelia.utils.JZSImageUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 单聊页面：显示与该用户的会话消息（只收不发）
 */
public class ChatActivity extends cBaseActivity {

	private TextView tv_title;
	private ListView listView;
	private String toChatUsername;
	private EMConversation conversation;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initWidgets() {
		// The conversation key is the user id itself, and the same string is used for the title
		// nick and for the image viewer's "username" extra.
		toChatUsername = getIntent().getStringExtra("userId");
		tv_title.setText(JZSApplication.getInstance().getNick(toChatUsername));
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 打开即标为已读
		conversation.resetUnsetMsgCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 大图下载后回到此页时重新显示图片
		listView.setAdapter(new MessageAdapter(this, conversation.getAllMessages()));
	}

	public void back(View view) {
		finish();
	}

	private class MessageAdapter extends ArrayAdapter<EMMessage> {

		public MessageAdapter(Context context, List<EMMessage> objects) {
			super(context, R.layout.item_chat, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set the content and visibility of both
			// views; otherwise a reused image row would keep its picture over a text message.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat, parent, false);
			}
			TextView tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			TextView tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);

			final EMMessage message = getItem(position);
			tv_timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			tv_userId.setText(JZSApplication.getInstance().getNick(message.getFrom()));
			if (message.getType() == EMMessage.Type.IMAGE) {
				final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// 显示已下载的本地文件，未下载时从网址加载，加载前和失败时显示默认图
				String path = JZSImageUtils.getImagePath(imgBody.getRemoteUrl());
				// The path may be null or may point to a file that is not there; in both cases the
				// row falls through to the remote load.
				if (path != null && new File(path).exists()) {
					iv_picture.setImageBitmap(BitmapFactory.decodeFile(path));
				} else {
					// The default image is set before the async load starts, so a recycled row
					// does not keep showing the picture of the message it held before.
					iv_picture.setImageResource(R.drawable.default_image);
					ImageLoader.getInstance().displayImage(imgBody.getRemoteUrl(), iv_picture);
				}
				// A new listener is set on every bind, so a click always refers to the message now
				// in this row, not the one the row was first inflated for.
				iv_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity.this, ShowBigImageActivity.class);
						intent.putExtra("username", toChatUsername);
						intent.putExtra("remotepath", imgBody.getRemoteUrl());
						startActivity(intent);
					}
				});
				iv_picture.setVisibility(View.VISIBLE);
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setText(EMMessageUtils.getInstance().getTxtMsg(message));
				tv_content.setVisibility(View.VISIBLE);
				iv_picture.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}

/*
 * Lists the discuss groups held in JZSApplication. A tap posts the content named by extra
 * CONTENTID to that group through discuss/sendPost. On success the post is also saved locally,
 * with title, cover and summary copied from the stored official account content, and the group
 * screen replaces this one. A failure shows a toast and stays here.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccountContent;
import com.brinelia.bean.JZSPost;
import com.brinelia.config.Enum.PostType;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.dao.OfficialAccountContentDao;
import com.brinelia.dao.PostDao;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 转发公众号内容：列出用户的讨论组，选中的讨论组里发一条公众号内容（CONTENTID）帖子，然后打开该讨论组。
 */
public class ForwardOfficialAccountActivity extends cBaseActivity implements View.OnClickListener {

	//左上角返回按钮
	private LinearLayout ll_back;
	//标题
	private TextView tv_title;
	//讨论组列表
	private ListView list;
	/**
	 * A snapshot of the group map's values in the map's iteration order. The adapter and the item
	 * click both use this same list, so a position means the same group in both.
	 */
	private List<JZSDiscuss> discussList;
	//转发的公众号内容ID
	private String contentID;
	//发送请求响应
	private JZSAsyncHttpResponseHandler responseHandler = null;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_forwardofficialaccount);
	}

	@Override
	public void findViewById() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initWidgets() {
		ll_back.setOnClickListener(this);
		tv_title.setText(getIntent().getStringExtra("TITLE"));
		contentID = getIntent().getStringExtra("CONTENTID");
		discussList = new ArrayList<JZSDiscuss>(JZSApplication.getInstance().getDiscussList().values());
		list.setAdapter(new ArrayAdapter<JZSDiscuss>(mContext, R.layout.item_officialaccount, discussList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// When convertView is null the row is inflated without a parent, so it is
					// never attached to the list by the inflater itself.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_officialaccount, null);
				}
				JZSDiscuss discuss = getItem(position);
				// The row layout has a header view this list never uses, so it is hidden on every
				// bind, reused rows included.
				convertView.findViewById(R.id.tv_header).setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.iv_avator)).setImageDrawable(JZSImageUtils.getDiscussImageDrawable(mContext, discuss.getUUID()));
				((TextView) convertView.findViewById(R.id.tv_name)).setText(discuss.getNAME());
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equals the data index because this list has no header views.
				forward(discussList.get(position).getUUID());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 以公众号内容帖子（CONTENTTYPE 2）发到讨论组，成功后打开该讨论组
	 */
	private void forward(final String uuid) {
		RequestParams params = new RequestParams();
		// The user id is sent as the decimal string of the logged-in user's numeric ID.
		params.put("USERID", String.valueOf(JZSApplication.getLoginUser().getID()));
		params.put("CONTENTTYPE", PostType.OFFICIALACCOUNTCONTENT.getValue());
		params.put("CONTENTID", contentID);
		params.put("UUID", uuid);
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(byte[] data) {
				// The JSON response is parsed into a result code plus a map of string fields; only
				// SUBJECTID is read from that map.
				Type type = new TypeToken<HttpResponseUtils<Map<String, String>, Object>>() {}.getType();
				HttpResponseUtils<Map<String, String>, Object> httpResponse = JsonUtils.json2bean(data, type);
				if (httpResponse != null) {
					// A null parse result and a non-success code are kept apart as actionFlag 2
					// and 1, so each gets its own message.
					if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())) {
						// 帖子存表，打开的讨论组即可显示
						JZSPost post = new JZSPost();
						// SUBJECTID has to be a decimal integer string. The local post takes the
						// server's subject id and the device clock as its creation time.
						post.setSUBJECTID(Integer.valueOf(httpResponse.getData().get("SUBJECTID")));
						post.setGDUUID(uuid);
						post.setUSERID(JZSApplication.getInstance().getUserID());
						post.setCREATTIME(new Date().getTime());
						post.setTYPE(PostType.OFFICIALACCOUNTCONTENT.getValue());
						post.setCONTENTID(contentID);
						JZSOfficialAccountContent content = new OfficialAccountContentDao(JZSApplication.applicationContext)
								.getOfficialAccountContentByID(contentID);
						// If the content is not in the local table, the post is saved without
						// title, cover or summary.
						if (content != null) {
							post.setTITLE(content.getTITLE());
							post.setCOVERIMAGE(content.getCOVERIMAGE());
							post.setSUMMARY(content.getSUMMARY());
						}
						new PostDao(JZSApplication.applicationContext).savePost(post);
						// onSuccessUIAction reads this flag: 0 opens the group, and 1 or 2 show
						// actionMsg in a long toast.
						actionFlag = 0;
					} else {
						actionFlag = 1;
						actionMsg = "发送失败";
					}
				} else {
					actionFlag = 2;
					actionMsg = "请求失败";
				}
			}

			@Override
			public void onSuccessUIAction() {
				if (actionFlag == 0) {
					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
					// finish() only marks this screen to close, so the DiscussActivity started
					// next still opens, and going back from the group skips this list.
					finish();
					startActivity(new Intent(mContext, DiscussActivity.class).putExtra("groupId", uuid).putExtra("chatType", DiscussActivity.CHATTYPE_GROUP));
				} else {
					Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				}
			}
		};
		responseHandler = new JZSAsyncHttpResponseHandler(mContext, loadDatahandler, 2, "发送中...");
		HttpClientUtils.httpPost("discuss/sendPost", params, responseHandler);
	}
}

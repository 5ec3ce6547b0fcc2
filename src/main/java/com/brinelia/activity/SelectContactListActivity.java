/*
 * Lets the user pick friends from the cached contact list and create a discussion group with them.
 * The cached contacts are filtered and sorted into contactList, which is shown through
 * SelectContactAdapter with a Sidebar index. Tapping a row toggles that contact in
 * adapter.selectList, keyed by user ID string. The group name comes back from
 * InputGroupNameActivity. complete() checks the name and selection, then posts the request, and
 * responseHandler passes the reply to loadDataHandler, which parses it and then either opens
 * DiscussActivity or shows a toast.
 */
package com.brinelia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.SelectContactAdapter;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.dao.DiscussDao;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.widget.Sidebar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人页面
 */
public class SelectContactListActivity extends cBaseActivity implements View.OnClickListener{
	/**
	 * Filled by getContactList() before the adapter is built, then handed to the adapter as its
	 * data.
	 */
	private List<JZSContact> contactList;
	private TextView iv_back;
	private ListView list;
	private TextView tv_ok;
	private Sidebar sidebar;
	private TextView message_title;
	private RelativeLayout rl_groupname;
	private LinearLayout ll_back;
	private LinearLayout ll_ok;
	private SelectContactAdapter adapter;
	private InputMethodManager inputMethodManager;
	private TextView tv_groupname;
	private String userID;
	private String groupDiscussID="";
    /**
     * Stays empty until InputGroupNameActivity returns a name, and complete() refuses to proceed
     * while it is blank after trimming.
     */
    private String groupName ="";
	/**
	 * 跳转到输入讨论组名称页面RequestCode
	 */
	public static final int REQUEST_CODE_GROUPNAME = 20;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
         // Only the request code is checked; the new name is read from the "GROUPNAME" extra, kept
         // for complete() and shown on screen.
         if(requestCode==REQUEST_CODE_GROUPNAME){
     		groupName = data.getStringExtra("GROUPNAME");
     		tv_groupname.setText(groupName);
         }
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_selectcontactlist);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The logged-in user's numeric ID as a string, sent as USERID when the group is created.
		userID = String.valueOf(JZSApplication.getInstance().getLoginUser().getID());
	}

	@Override
	public void findViewById() {
		iv_back = (TextView) findViewById(R.id.iv_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		list = (ListView) findViewById(R.id.list);
		message_title = (TextView) findViewById(R.id.message_title);
		rl_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
	}
	
	@Override
	public void initWidgets() {
		contactList = new ArrayList<JZSContact>();
		iv_back.setOnClickListener(this);
		rl_groupname.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// The same sidebar is also passed to the adapter, so both are tied to this list.
		sidebar.setListView(list);
		// Contacts are loaded before the adapter is created so the adapter starts with the
		// filtered, sorted list.
		getContactList();
		adapter = new SelectContactAdapter(this,R.layout.item_selectcontact_info, contactList, sidebar);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tapped row's icon is changed directly, and the local userID shadows the
				// field with the clicked contact's ID, matching the keys of selectList.
				ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
				String userID = String.valueOf(adapter.getItem(position).getUSERID());
				if(isSelected(userID))
					remove(userID,iv_select);
				else{
					add(userID,adapter.getItem(position),iv_select);
				}
			}
		});
		// An optional TITLE extra replaces the default header text.
		if(getIntent().getStringExtra("TITLE")!=null){
			String title = getIntent().getStringExtra("TITLE");
			message_title.setText(title);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.ll_back:
			back();
			break;
		case R.id.ll_ok:
			complete();
			break;
		// The current name goes out under "groupName", and the edited value comes back through
		// onActivityResult with REQUEST_CODE_GROUPNAME.
		case R.id.rl_groupname:
			Intent intent = new Intent(this, InputGroupNameActivity.class);
			intent.putExtra("groupName",tv_groupname.getText());
			startActivityForResult(intent, REQUEST_CODE_GROUPNAME);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// The back key goes through back(), which starts MainActivity instead of the default back
		// behaviour.
		back();
	}

	/**
	 * 回退
	 */
	public void back() {
		startActivity(new Intent(this,MainActivity.class));
	}
	
	/**
	 * 弹出确定对话框
	 */
	private void remainMsg(){
		// Shared by both refusals in complete(): a blank group name and fewer than two selected
		// contacts.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_creategroup_error);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
	}
	
	/**
	 *完成建立讨论组
	 */
	private void complete(){
		// USERID is added first, but nothing is sent unless the name and selection checks both
		// pass.
		RequestParams params = new RequestParams();
		params.put("USERID", userID);
		String groupDiscussName = groupName.trim();
		if(TextUtils.isEmpty(groupDiscussName))
			remainMsg();
		else{
			params.put("NAME", groupDiscussName);
			params.put("INTRODUCE", groupDiscussName + "讨论组");
			//至少选择2人才建讨论组
			if(adapter.selectList.size()>=2){
				// Builds a comma-separated ID list in the map's iteration order, for example
				// selected IDs 12 and 40 give "12,40".
				String userIDList = "";
				Iterator<JZSContact> selected = adapter.selectList.values().iterator();
				while(selected.hasNext()){
					JZSContact c = selected.next();
					// The first ID is written without a leading comma, and later ones are appended
					// after a comma.
					if(TextUtils.isEmpty(userIDList))
						userIDList = String.valueOf(c.getUSERID());
					else
						userIDList=userIDList+","+String.valueOf(c.getUSERID());
				}
				params.put("INVITEUSERLIST", userIDList);
				// The reply is handled asynchronously by responseHandler, which hands it to
				// loadDataHandler.
				HttpClientUtils.httpPost("discuss/createGroupDiscuss", params, responseHandler);
			}else
				remainMsg();
		}
	}

	/**
	 * 获取汉字拼音
	 */
	private String getHanYuPinYin(String headerName){
		String rtnPinYin = "";
		// A name starting with a digit, such as "3班", maps to "#"; otherwise the first character's
		// pinyin is taken and its first letter is upper-cased as the index header.
		if(Character.isDigit(headerName.charAt(0))){
			rtnPinYin="#";
		}else {
			String pinYin =HanziToPinyin.getInstance().get(headerName.substring(0,1)).get(0).target;
			rtnPinYin=pinYin.substring(0, 1).toUpperCase();
			pinYin.toLowerCase().charAt(0);
		  }
		return rtnPinYin;
	}

	/**
	 * 获取好友List，并排序
	 */
	private void getContactList() {
		contactList.clear();
		// Reads the whole cached friend map from the application object.
		Map<String, JZSContact> users = JZSApplication.getInstance().getContactList();//获取全部好友
		Log.e("Contact", "getContactList2--------------------------"+users.size());
		if(users!=null){
		Iterator<Map.Entry<String, JZSContact>> iterator = users.entrySet().iterator();
		if(iterator!=null){
			while(iterator.hasNext()) {
				Map.Entry<String, JZSContact> entry = iterator.next();
				// Keeps only contacts with STATUS 1 and BLACKFLAG other than 2, and excludes the
				// logged-in user.
				if(entry.getValue().getSTATUS()==1 && entry.getValue().getUSERID()!=JZSApplication.getInstance().getUserID() && entry.getValue().getBLACKFLAG()!=2)
					contactList.add(entry.getValue());
			}
		}
		}
		// 排序
		Collections.sort(contactList, new Comparator<JZSContact>() {
			@Override
			public int compare(JZSContact lhs, JZSContact rhs) {
				// Order: null headers come first, then "教师", then other headers by string order,
				// with ties broken by nick. For example, headers "B", "教师", "A" sort as "教师", "A",
				// "B".
				String left=lhs.getHeader();
				if(left!=null){
					String right=rhs.getHeader();
					if(right==null)
						return 1;
					if (left.equals(right)) {
						return lhs.getNick().compareTo(rhs.getNick());
					} else {
						if ("教师".equals(left)) {
							return -1;
						} else if ("教师".equals(right)) {
							return 1;
						}
						return left.compareTo(right);
				   }
		        }else
		        	 return rhs.getHeader() == null ? 0 : -1;
		    }
		});
	}

	/**
	 * 加载回调
	 */
	private LoadDatahandler loadDataHandler=new LoadDatahandler(){
		@Override
		public void onSuccess(byte[] data) {
			// Runs before onSuccessUIAction and records the outcome in actionFlag/actionMsg for it
			// to read.
			super.onSuccess(data);
			// 解析返回结果
			Type type = new TypeToken<HttpResponseUtils<JZSDiscuss, Object>>() {
			}.getType();
			HttpResponseUtils<JZSDiscuss, Object> httpResponse = JsonUtils.json2bean(data, type);
			System.err.println("arg2:" + new String(data));
			if (httpResponse != null) {
				if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
					// Flag 0 means success with actionMsg holding the new group's UUID, flag 1
					// means the server refused, and flag 2 means the reply could not be parsed.
					actionFlag = 0;
					JZSDiscuss discuss = httpResponse.getData();
					actionMsg = discuss.getUUID();
					// An empty UUID or the literal "FAIL" is treated as a refusal even when the
					// result code says success.
					if(!TextUtils.isEmpty(actionMsg) && !actionMsg.equals("FAIL")){
						DiscussDao discussDao = new DiscussDao(JZSApplication.applicationContext);
						discussDao.saveDiscuss(discuss);
						JZSApplication.getInstance().setContactList(null);
			    		JZSApplication.getInstance().setDiscussList(null);
					}else{
						actionFlag = 1;
						actionMsg = "讨论组创建失败";
					}
				} else {
					actionFlag = 1;
					actionMsg = "讨论组创建失败";
				}
			} else {
				actionFlag = 2;
				actionMsg = "讨论组创建失败";
			}
		}

		@Override
		public void onSuccessUIAction() {
			// Flag 2 gets no UI feedback here, only flags 0 and 1 do.
			if (actionFlag == 0) {
				// The returned UUID becomes the groupId of the new chat screen.
				startActivity(new Intent(SelectContactListActivity.this, DiscussActivity.class).putExtra("groupId", actionMsg).putExtra("chatType", DiscussActivity.CHATTYPE_GROUP));
			}else if(actionFlag == 1){
				Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
			}
		}
		};
			
	/**
	 *创建讨论组响应回调
	 */
	private JZSAsyncHttpResponseHandler responseHandler=new JZSAsyncHttpResponseHandler(this, loadDataHandler, 2,"讨论组创建中......");		
	
	/**
	 *是否选中过
	 */
	private Boolean isSelected(String userID){
		// Selection state lives only in adapter.selectList, keyed by user ID string.
		if(adapter.selectList.containsKey(userID))
			return true;
		else
			return false;
	}
	
	/**
	 * remove操作
	 */
	private void  remove(String userID,ImageView iv_select){
		// The map entry and the row icon are changed together so the icon matches the selection.
		adapter.selectList.remove(userID);
		iv_select.setBackgroundResource(R.drawable.ic_contact_select);
	}

	/**
	 * add操作
	 */
	private void add(String userID, JZSContact contact,ImageView iv_select){
		// Re-adding an ID already present would only overwrite its entry, but the click handler
		// checks isSelected first.
		adapter.selectList.put(userID,contact);
		iv_select.setBackgroundResource(R.drawable.contact_selected);
	}
}

/*
 * Shows a letter-indexed list of either the user's followed official accounts or the cached
 * discussion groups, chosen by the "TYPE" extra. With no type, accounts come from the local DAO,
 * and the server is asked for them only when that list is empty; the fetched accounts are saved
 * locally before display. With "DISCUSS", each discussion group is turned into a
 * JZSOfficialAccount so the same adapter and item layout can be reused. Both paths give every
 * entry a one-letter pinyin header, sort by header then name, and build a new adapter. Tapping a
 * row opens account content or the group chat, again chosen by type.
 */
package com.brinelia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.OfficialAccountAdapter;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.brinelia.widget.Sidebar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class OfficialAccountActivity extends cBaseActivity implements View.OnClickListener{
	
	//中部列表
	private ListView                     list;
	//左上角返回按钮
	private LinearLayout                 ll_back;
	
	private TextView                     message_title;
	//公众号列表
	private  List<JZSOfficialAccount>    officialAcountList = null;
	
	private OfficialAccountAdapter       adapter;
	//侧边索引栏
	private Sidebar 				     sidebar = null;
	
	/**
	 * Read from the TYPE extra in initWidgets; null or empty means account mode, and any non-empty
	 * value other than typeDISCUSS loads nothing and leaves adapter unset.
	 */
	private String 					     type;
	
	private String                       typeDISCUSS = "DISCUSS";
	//数据加载接口对象
	private LoadDatahandler              loadDataHandler = null;
	//异步加载数据响应
	private JZSAsyncHttpResponseHandler  responseHandler = null;
	
    @Override
    public void setContentLayout() {
    	
    	setContentView(R.layout.activity_officialaccount);
    }

	@Override
	public void findViewById() {
		//创建公众号列表
		officialAcountList = new ArrayList<JZSOfficialAccount>();
		//左上角返回按钮
		ll_back             =(LinearLayout)  findViewById(R.id.ll_back);
		//公众号列表视图
		list                =(ListView)  findViewById(R.id.list);
		
		message_title       =(TextView)  findViewById(R.id.message_title);
		//侧边索引栏
		sidebar 			= (Sidebar) findViewById(R.id.sidebar);
		// The sidebar is tied to the list before any adapter exists; every adapter built later is
		// given this same sidebar.
		sidebar.setListView(list);		
	}

	@Override
	public void initWidgets() {
		ll_back.setOnClickListener(this);
		
		// The extra is copied only when present, so type otherwise stays null, which
		// TextUtils.isEmpty treats as account mode.
		if(getIntent().getStringExtra("TYPE")!=null){
			type           =getIntent().getStringExtra("TYPE");
		}
		if(TextUtils.isEmpty(type)){
			initData();
		}else if(type.equals(typeDISCUSS)){
			message_title.setText(getResources().getString(R.string.contact_discuss));
    		initDiscuss();
    	}
		
		list.setEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(TextUtils.isEmpty(type)){
					// The account ID goes to the content screen as a string, with SOURCE "ACCOUNT"
					// marking that it was opened from this list.
					String  officialAccountID = String.valueOf(adapter.getItem(position).getID());
					Intent intent = new Intent(OfficialAccountActivity.this,OfficialAccountContentActivity.class);
					intent.putExtra("OFFICIALACCOUNTID",officialAccountID);
					intent.putExtra("SOURCE", "ACCOUNT");
					startActivity(intent);
				}else if(type.equals(typeDISCUSS)){//讨论组
					// In discussion mode the row's UUID, copied from the group in initDiscuss, is
					// passed as the chat's groupId.
					startActivity(new Intent(OfficialAccountActivity.this, DiscussActivity.class).
      	  	  			putExtra("groupId", 
      	  	  	  		String.valueOf(adapter.getItem(position).getUUID())).
      	  	  			putExtra("chatType", DiscussActivity.CHATTYPE_GROUP));
				}
			}
		});
	}
	
	/**
	 * Builds list entries from the application-wide discussion map; ID holds GROUPDISCUSSID and
	 * SMALLLOG holds SMALLLOGO, so the adapter can read groups through account getters.
	 */
	private void initDiscuss(){
		Collection<JZSDiscuss> discussList= JZSApplication.getInstance().getDiscussList().values();
		List<JZSOfficialAccount> officialAccounts = new ArrayList<JZSOfficialAccount>();
		if(discussList!=null){
			for(JZSDiscuss discuss : discussList){
				JZSOfficialAccount acount = new JZSOfficialAccount();
				String headerName = discuss.getNAME();
				String pinYin = getHanYuPinYin(headerName);
				acount.setHEADER(pinYin);
				acount.setNAME(discuss.getNAME());
				acount.setID(discuss.getGROUPDISCUSSID());
				acount.setSMALLLOG(discuss.getSMALLLOGO());
				acount.setUUID(discuss.getUUID());
				officialAccounts.add(acount);
			}
		}
		// Entries are ordered by header, then by name when headers match. Since '#' sorts before
		// uppercase letters, headers "#", "A" and "Z" come out in that order, so names that are
		// empty or start with a digit lead the list.
		Collections.sort(officialAccounts, new Comparator<JZSOfficialAccount>() {

			@Override
			public int compare(JZSOfficialAccount lhs, JZSOfficialAccount rhs) {
				String headerName1=lhs.getHEADER();
				String headerName2=rhs.getHEADER();
					if(headerName1==null){
						return -1;
					}else if(headerName2==null){
						return 1;
					}else if(headerName1.equals(headerName2)){
						return lhs.getNAME().compareTo(rhs.getNAME());
					}else{
						return headerName1.compareTo(headerName2);
					}
				}
		});
		officialAcountList.clear();
		officialAcountList = officialAccounts;
		adapter  = new OfficialAccountAdapter(OfficialAccountActivity.this,R.layout.item_officialaccount,officialAcountList,sidebar);					
		list.setAdapter(adapter);
		// The type is handed to the adapter only in discussion mode; the account paths never set
		// it.
		adapter.type=type;
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * Rather than finishing, this selects the address-list tab and starts MainActivity;
	 * onBackPressed skips the default behaviour, so Back goes there as well.
	 */
	private void back(){
		MainActivity.setSelectId(R.id.btn_container_address_list);
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			back();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Trims the name and returns the uppercase first letter of the pinyin of its first character,
	 * or "#" when the trimmed name is empty or starts with a digit. For example, a first character
	 * whose pinyin target is "zhang" gives "Z". The name must be non-null, because trim is called
	 * before any check.
	 */
	private String getHanYuPinYin(String headerName){
		//系统定义的汉字转成拼音
		headerName = headerName.trim();
		String rtnPinYin = "#";
		
		if (!TextUtils.isEmpty(headerName) && ! Character.isDigit(headerName.charAt(0))) {
			HanziToPinyin.Token token = HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0);
			
			rtnPinYin = token.target.substring(0, 1).toUpperCase();
			rtnPinYin.toLowerCase().charAt(0);
		}else{
			rtnPinYin = "#";
		}
		
		return rtnPinYin;
	}
	
	/**
	 * Sets HEADER on the existing account objects in place, then sorts a new list with the same
	 * rules as initDiscuss and puts it in the field.
	 */
	private void sortOfficialAcountList(){
		List<JZSOfficialAccount> officialAccounts = new ArrayList<JZSOfficialAccount>();
		if(officialAcountList!=null){
			for(JZSOfficialAccount account : officialAcountList){
				String headerName = account.getNAME();
				String pinYin = getHanYuPinYin(headerName);
				account.setHEADER(pinYin);
				
				officialAccounts.add(account);
			}
		}
		Collections.sort(officialAccounts, new Comparator<JZSOfficialAccount>() {

			@Override
			public int compare(JZSOfficialAccount lhs, JZSOfficialAccount rhs) {
				String headerName1=lhs.getHEADER();
				String headerName2=rhs.getHEADER();
					if(headerName1==null){
						return -1;
					}else if(headerName2==null){
						return 1;
					}else if(headerName1.equals(headerName2)){
						return lhs.getNAME().compareTo(rhs.getNAME());
					}else{
						return headerName1.compareTo(headerName2);
					}
				}
		});
		officialAcountList.clear();
		officialAcountList = officialAccounts;
	}
	
	private void initData(){
		OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
		// The DAO result must be non-null, since its size decides between the local list and a
		// server request.
		officialAcountList = officialAccountDao.getOfficialAccount();
		//本地没有数据时查询用户关注的公众号列表
		if(officialAcountList.size()<1){
			RequestParams params = new RequestParams();
			params.put("USERID", String.valueOf(JZSApplication.getInstance().getLoginUser().getID()));
			String startIndex = "0";
			params.put("STARTINDEX", startIndex);
			// Only the first page is requested: 100 accounts from index 0.
			String count = "100";
			params.put("COUNT", count);
			
			loadDataHandler =  new LoadDatahandler(){
				@Override
				public void onSuccess(final byte[] data) {
		 			Type type = new TypeToken<HttpResponseUtils<List<JZSOfficialAccount>,Object>>(){}.getType();
		 			HttpResponseUtils<List<JZSOfficialAccount>, Object> httpResponse = JsonUtils.json2bean(data, type);
		 			System.err.println("arg2:" + new String(data));
		 			if (httpResponse != null) {
		 				if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())) {
							    officialAcountList = httpResponse.getData();
							    OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
							    // Saving the accounts lets the next visit load them from the DAO
							    // without contacting the server.
							    officialAccountDao.saveOfficialAccount(officialAcountList);
							    actionFlag = 0;
		 				} else {
							    actionFlag = 1;
						  	    actionMsg = "公众号数据处理失败";
		 			    }
		 			} else {
		 				    actionFlag = 2;
			   			    actionMsg = "请求失败";

		 			}
				}
				@Override
				public void onSuccessUIAction() {
					 if (actionFlag == 0) {
				 			// The list is sorted and displayed only when the flag is 0; both
				 			// failure flags show only a toast.
				 			sortOfficialAcountList();
							adapter  = new OfficialAccountAdapter(OfficialAccountActivity.this,R.layout.item_officialaccount,officialAcountList,sidebar);
							list.setAdapter(adapter);
			 	     } else if (actionFlag == 1) {
	  						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
			 	     } else if (actionFlag ==2 ) {
	  						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
			 	     } 
				}
			};
			 
		 	responseHandler = new JZSAsyncHttpResponseHandler(mContext, loadDataHandler, 2, "数据加载中...");
		 	HttpClientUtils.httpPost("officialaccount/getFollowAllAccount", params, responseHandler);
		}else{
			sortOfficialAcountList();
			adapter  = new OfficialAccountAdapter(OfficialAccountActivity.this,R.layout.item_officialaccount,officialAcountList,sidebar);					
			list.setAdapter(adapter);
		}
	}
}

/*
 * Shows one official account's profile and lets the user switch on or off receipt of its new
 * messages. The account ID and source arrive as extras. The profile is read from the local DAO and
 * fetched from the server only when it is missing there, then bindData fills the views. Toggling
 * sends the opposite of the stored NEWINFOSETTING. Only after the server confirms does it update
 * and save the local copy, clear the app's cached account list, join the account's IM group, block
 * or unblock its messages, and move the switch knob. The enter button and the history row both
 * open the content screen, with different SOURCE and TO extras.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.Status;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JZSAsyncHttpResponseHandler;
import com.brinelia.utils.JZSImageUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.LoadDatahandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class OfficialAccountDetailActivity extends cBaseActivity implements View.OnClickListener{
	
	  //返回按钮
	  private LinearLayout ll_back;
	  //公众号名称显示控件
	  private TextView    tv_name;
	  //账号显示控件
	  private TextView    tv_account;
	  //标题显示控件
	  private TextView    tv_title;
	  //公众号头像
	  private ImageView    iv_avator;
	  //功能介绍
	  private TextView     tv_functioncontent;
	  //认证图标
	  private ImageView     iv_accreditation;
	  //认证显示控件
	  private TextView     tv_authentication;
	  //联系电话
	  private TextView     tv_telephonecontent;
	  //新消息设置按钮
	  private ImageView     iv_recenewinfosetting;
	  //新信息设置
	  private RelativeLayout  rl_recenewinfosetting;
	  //历史消息
	  private RelativeLayout  rl_historyinfo;
	  //进入公众号按钮
	  private Button btn_insertofficialaccount;
	  //公众号ID
	  private String  officialAccountID = "";
	  //来源
	  private String   source;
	  //公众号对象
	  private JZSOfficialAccount officialAcount = null;
	  //按钮状态
	  private String newSetting = Status.ACTIVE.getValue();
	  //新信息设置异步响应对象
	  private JZSAsyncHttpResponseHandler  receNewInfoSetting = null;
	  
	  @Override
	  public void setContentLayout() {
		setContentView(R.layout.activity_officialaccountdetail);
	  }

	@Override
	public void findViewById() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_name=(TextView)  findViewById(R.id.tv_name);
		tv_account=(TextView)  findViewById(R.id.tv_account);
		tv_title=(TextView)  findViewById(R.id.tv_title);
		tv_functioncontent=(TextView)  findViewById(R.id.tv_functioncontent);
		iv_avator=(ImageView) findViewById(R.id.iv_avator);
		iv_accreditation=(ImageView)  findViewById(R.id.iv_accreditation);
		tv_authentication=(TextView)  findViewById(R.id.tv_authentication);
		tv_telephonecontent=(TextView)  findViewById(R.id.tv_telephonecontent);
		btn_insertofficialaccount=(Button)  findViewById(R.id.btn_insertofficialaccount);
		rl_recenewinfosetting=(RelativeLayout) findViewById(R.id.rl_recenewinfosetting);
		iv_recenewinfosetting=(ImageView) findViewById(R.id.iv_recenewinfosetting);
		rl_historyinfo=(RelativeLayout) findViewById(R.id.rl_historyinfo);
	}

	@Override
	public void initWidgets() {
		ll_back.setOnClickListener(this);
		btn_insertofficialaccount.setOnClickListener(this);
		iv_recenewinfosetting.setOnClickListener(this);
		rl_recenewinfosetting.setOnClickListener(this);
		rl_historyinfo.setOnClickListener(this);
		if(getIntent()!=null){
			// If an extra is missing, getStringExtra returns null, which replaces the initial
			// empty ID.
			officialAccountID  = getIntent().getStringExtra("OFFICIALACCOUNTID");
			source             = getIntent().getStringExtra("SOURCE");
		}
		initData();
	}
	
	private void initData(){
		OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
		officialAcount = officialAccountDao.getOfficialAccountByID(officialAccountID);
		//本地没有时从服务器获取公众号信息
		if(officialAcount!=null){
			bindData();
		}else{
			RequestParams params = new RequestParams();
			// The server expects the ID under the key OFFIACCOID, the same key the toggle request
			// uses.
			params.put("OFFIACCOID", officialAccountID);
			HttpClientUtils.httpPost("officialaccount/getOfficialAccountInfo", params, new JZSAsyncHttpResponseHandler(mContext, 
				new LoadDatahandler(){
					  @Override
					  public void onSuccess(final byte[] data) {
			 			Type type = new TypeToken<HttpResponseUtils<JZSOfficialAccount,Object>>(){}.getType();
			 			HttpResponseUtils<JZSOfficialAccount, Object> httpResponse = JsonUtils.json2bean(data, type);
			 			System.err.println("arg2:" + new String(data));
			 			if (httpResponse != null) {
			 			    if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())) {
								    // The fetched account is kept only in this field; unlike the
								    // list screen, nothing is written to the DAO here, so the next
								    // visit fetches it again.
								    officialAcount = httpResponse.getData();
								    actionFlag = 0;
			 				} else {
								    actionFlag = 1;
							  	    actionMsg = "操作失败";
			 			    }
			 			} else {
				 				actionFlag = 2;
					   			actionMsg = "请求失败";
			 			}
					 }
				// A transport failure is given flag 1 with its own message, the same flag that the
				// UI step turns into a long toast.
				@Override
				 public void onFailure(String error, String message) {
					 actionFlag=1;
					 actionMsg="发表失败";
				 }
				@Override
				 public void onSuccessUIAction() {
					if (actionFlag == 0) {
				 		if(officialAcount!=null){
				 			bindData();
				 		}
			 	    } else if (actionFlag == 1) {
	 						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
			 	    } else if (actionFlag ==2 ) {
	 						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
			 	    } 
				 }
				}, 2, "数据加载中..."));
		 	}
	}
	
	private void bindData(){
		if(officialAcount!=null){
			// Long introductions are cut to 70 characters plus "...": a 100-character text shows
			// as 73 characters, while 70 or fewer are shown unchanged.
			int maxLen = 70;
			String content=officialAcount.getINTRODUCTION();
			if(content==null){
				content="";
			}
			if(content.length()>maxLen){
				content=content.substring(0, maxLen)+"...";
			}
			tv_functioncontent.setText(content);
			tv_account.setText("公众号:"+officialAcount.getACCOUNT());
			tv_title.setText(officialAcount.getNAME());
			tv_name.setText(officialAcount.getNAME());
			// Without an authenticating company only the badge icon is hidden; tv_authentication
			// keeps whatever text the layout gives it.
			if(officialAcount.getAUTHCOMPANY()!=null&&!TextUtils.isEmpty(officialAcount.getAUTHCOMPANY())){
				tv_authentication.setText(officialAcount.getAUTHCOMPANY());
			}else{
				iv_accreditation.setVisibility(View.GONE);
			}
			// The logo is loaded as a local image only when its value contains "/"; otherwise, and
			// as the loader's fallback, the default header drawable is used.
			if(officialAcount.getSMALLLOG()!=null&&!TextUtils.isEmpty(officialAcount.getSMALLLOG())&&officialAcount.getSMALLLOG().contains("/")){
				iv_avator.setImageDrawable(JZSImageUtils.getLocalOfficialAccountBitmap(officialAcount.getSMALLLOG(),mContext,R.drawable.officialaccountheader));
			}else{
				iv_avator.setImageResource(R.drawable.officialaccountheader);
			}
			tv_telephonecontent.setText(officialAcount.getTELEPHONE());
			String isReceNewSetting = officialAcount.getNEWINFOSETTING();
			// NEWINFOSETTING must be non-null, because bindIsReceNewSetting calls equals on it.
			bindIsReceNewSetting(isReceNewSetting);
		}
	}
	
	private void bindIsReceNewSetting(String isReceNewSetting){
		// Fresh WRAP_CONTENT params are built on each call, so the knob carries only the one
		// alignment rule for the current state, never both left and right.
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//开关滑块：开启时靠右，关闭时靠左
		if(isReceNewSetting.equals(Status.ACTIVE.getValue())){
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_recenewinfosetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
		}else{
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl_recenewinfosetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
		}
		iv_recenewinfosetting.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			back();
			break;
		// Both the switch background and the knob send the same toggle request.
		case R.id.rl_recenewinfosetting:
			isReceNewInfoSetting();
			break;
		case R.id.iv_recenewinfosetting:
			isReceNewInfoSetting();
			break;
		case R.id.rl_historyinfo:
			toHistory();
			break;
		case R.id.btn_insertofficialaccount:
			toContent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * If the stored setting is ACTIVE, UNACTIVE is sent; any other value, including UNACTIVE,
	 * sends ACTIVE. The stored value must be non-null.
	 */
	private void isReceNewInfoSetting(){
		if(officialAcount!=null){
			String isReceNewInfo=officialAcount.getNEWINFOSETTING();
			newSetting = Status.ACTIVE.getValue();
			if(isReceNewInfo.equals(Status.ACTIVE.getValue())){
				newSetting = Status.UNACTIVE.getValue();
			}
			RequestParams params = new RequestParams();
			params.put("USERID", String.valueOf(JZSApplication.getLoginUser().getID()));
			params.put("OFFIACCOID", officialAccountID);
			params.put("ISRECENEWINFO", newSetting);
			receNewInfoSetting = new JZSAsyncHttpResponseHandler(mContext, new LoadDatahandler(){
				@Override
				public void onSuccess(final byte[] data) {
		 			Type type = new TypeToken<HttpResponseUtils<Object,Object>>(){}.getType();
		 			HttpResponseUtils<Object,Object> httpResponse = JsonUtils.json2bean(data, type);
		 			System.err.println("arg2:" + new String(data));
		 			if (httpResponse != null) {
		 			    if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())) {
		 			    	    actionFlag = 0;
		 				} else {
							    actionFlag = 1;
						  	    actionMsg = "操作失败";
		 			     }
		 			} else {
			 				actionFlag = 2;
				   			actionMsg = "请求失败";
		 			}
				}
				@Override
				public void onFailure(String error, String message) {
					actionFlag=1;
					actionMsg="发表失败";
				}
				@Override
				public void onSuccessUIAction() {
					if (actionFlag == 0) {
						OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
						if(officialAcount!=null){
							// Local state changes only here, after the server confirms, so a
							// failed request leaves the stored setting and the switch as they
							// were.
							officialAcount.setNEWINFOSETTING(newSetting);
							officialAccountDao.saveOfficialAccount(officialAcount);
							//移除本地缓存数据
							JZSApplication.getInstance().setOfficialAccountList(null);
							//IM 群组加入处理
							if(newSetting.equals(Status.ACTIVE.getValue())){
		                        try {
		                        	  // The group is joined in both branches, and only the message
		                        	  // blocking differs. An exception is only printed, so the
		                        	  // setting is still saved and the knob still moves.
		                        	  EMGroupManager.getInstance().joinGroup(officialAcount.getUUID());
		                        	  EMGroupManager.getInstance().unblockGroupMessage(officialAcount.getUUID());
			                    } catch (EaseMobException e) {
			                         e.printStackTrace();
			                    }
							}else{
								try {
		                        	  EMGroupManager.getInstance().joinGroup(officialAcount.getUUID());
		                        	  EMGroupManager.getInstance().blockGroupMessage(officialAcount.getUUID());
			                    } catch (EaseMobException e) {
			                         e.printStackTrace();
			                    }
							}
							//按钮设置
							bindIsReceNewSetting(newSetting);
						}
			 	    } else if (actionFlag == 1) {
		 						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				 	} else if (actionFlag ==2 ) {
		 						Toast.makeText(mContext, actionMsg, Toast.LENGTH_LONG).show();
				 	} 
				}
			}, 2, "设置中...");
			HttpClientUtils.httpPost("officialaccount/isReceNewInfoSetting", params, receNewInfoSetting);
		}
	}
	
	/**
	 * SOURCE "MESSAGE" marks entry through the button, and TO forwards whatever source this screen
	 * itself received.
	 */
	private void toContent(){
		Intent intent= new Intent(this,OfficialAccountContentActivity.class);
		intent.putExtra("OFFICIALACCOUNTID", officialAccountID);
		intent.putExtra("SOURCE", "MESSAGE");
		intent.putExtra("TO", source);
		startActivity(intent);
	}
	
	/**
	 * SOURCE and TO are both "HISTORY", so the content screen opens in history mode for this
	 * account.
	 */
	private void toHistory(){
		Intent intent= new Intent(this,OfficialAccountContentActivity.class);
		intent.putExtra("OFFICIALACCOUNTID", officialAccountID);
		intent.putExtra("SOURCE", "HISTORY");
		intent.putExtra("TO", "HISTORY");
		startActivity(intent);
	}
	
	/**
	 * Back only finishes this screen and returns to whatever started it.
	 */
	private void back(){
		finish();
	}

}

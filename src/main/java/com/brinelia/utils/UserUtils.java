/*
 * Singleton helper for the logged-in user. It blacklists or restores a contact through an HTTP
 * POST and mirrors the result in the local contact store. It also saves and reads the login user
 * through UserDao and builds display strings from the application's class list. The static context
 * set by getInstance(Context) is used for toasts and the HTTP handler, so the network methods
 * depend on that overload having been called.
 */
package com.brinelia.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.Identity;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.Status;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.UserDao;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class UserUtils {
	/**
	 * Holds the last Context passed to getInstance(Context); each such call overwrites it.
	 */
	private  static Context context;
	private static UserUtils mInstance;		// 类实例，当前类的对象
	private static ContactDao cdao;
	/**
	 * Leaves context untouched, so it keeps whatever an earlier getInstance(Context) set, or null.
	 */
	public static UserUtils getInstance(){
		if(mInstance == null){
			mInstance = new UserUtils();
			cdao=new ContactDao(JZSApplication.applicationContext);
		}
		return mInstance;
	}
	/**
	 * UserUtils 获取句柄,需要传Context上下文
	 * @param mcontext
	 * @return
	 */
	public static UserUtils getInstance(Context mcontext) {
		if(mInstance == null){
			mInstance = new UserUtils();
			cdao=new ContactDao(JZSApplication.applicationContext);
		}
		// Reassigned on every call, even when the instance already exists.
		context=mcontext;
		return mInstance;
	}
	//通过网络拉黑好友
	public void moveToBlacklist(final int uid,final BlacklistInterface blacklistCallBack){
		// Sends the current user's ID and the target uid as strings.
		RequestParams params = new RequestParams();
		params.put("USERID",String.valueOf(JZSApplication.getInstance().getUserID()));
		params.put("OTHERID",String.valueOf(uid));
		HttpClientUtils.httpPost("user/PushBlackList", params, 
				new JZSAsyncHttpResponseHandler(context, new LoadDatahandler() {
			
			@Override
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				// Parsing sets actionFlag for onSuccessUIAction: 0 means the server reported
				// success; 1 means failure with the server's message; 2 means the body could not
				// be parsed, with a fixed message.
				Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
				}.getType();
				HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils
				.json2bean(data, type);
				if(httpResponse!= null){
					String message = httpResponse.getMsg();
					if(httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())){
						actionFlag=0;
					}else{
						actionFlag=1;
						actionMsg=message;
					}
				}else{
					actionFlag=2;
					actionMsg="服务器异常，请稍后再试";
				}
			}
			
			@Override
			public void onSuccessUIAction() {
				// On success, the local contact row is saved with BLACKFLAG 2 before the callback
				// fires, so the callback sees the updated store.
				if(actionFlag==0){
                    JZSContact user=cdao.getContactByUserID(String.valueOf(uid));
                    user.setBLACKFLAG(2);
                    cdao.saveContact(user);
                	blacklistCallBack.moveToBlacklistCallBack();
				}else if(actionFlag==1){
					Toast.makeText(context,actionMsg, Toast.LENGTH_SHORT).show();
				}else if(actionFlag==2){
					Toast.makeText(context,actionMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
			}
		},1,"正在拉黑……"
		));
	}
	//通过网络恢复好友
	public void moveFromBlacklist(final int uid,final BlacklistInterface blacklistCallBack){
		RequestParams params = new RequestParams();
		params.put("USERID",String.valueOf(JZSApplication.getInstance().getUserID()));
		params.put("OTHERID",String.valueOf(uid));
		// Same flow as moveToBlacklist but posts to the restore endpoint.
		HttpClientUtils.httpPost("user/PopupBlackList", params, 
				new JZSAsyncHttpResponseHandler(context, new LoadDatahandler() {
			@Override
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
				}.getType();
				HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils
				.json2bean(data, type);
				if(httpResponse!= null){
					String message = httpResponse.getMsg();
					if(httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())){
						actionFlag=0;
					}else{
						actionFlag=1;
						actionMsg=message;
					}
				}else{
					actionFlag=2;
					actionMsg="服务器异常，请稍后再试";
				}
			}
			
			@Override
			public void onSuccessUIAction() {
				if(actionFlag==0){
                    JZSContact user=cdao.getContactByUserID(String.valueOf(uid));
                    // Restoring writes BLACKFLAG 1, where blacklisting wrote 2.
                    user.setBLACKFLAG(1);
                    cdao.saveContact(user);
                	blacklistCallBack.moveFromBlackListCallBack();
				}else if(actionFlag==1){
					Toast.makeText(context,actionMsg, Toast.LENGTH_SHORT).show();
				}else if(actionFlag==2){
					Toast.makeText(context,actionMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
			}
		},1,"正在恢复好友……"
		));
	}
	
	/**
	 * 保存登录用户信息
	 * 
	 * @param loginUser
	 */
	public void setLoginUser(LoginUser loginUser) {
		// Creates a fresh DAO on each call, using the application context rather than the stored
		// one.
		UserDao userDao = new UserDao(JZSApplication.applicationContext);
		userDao.saveUser(loginUser);

	}

	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public LoginUser getLoginUser() {
		UserDao userDao = new UserDao(JZSApplication.applicationContext);
		return userDao.getUser();
	}

	public String getUserName(Context context) {
		String name = "";
		// Reads the login user from JZSApplication, not from UserDao as getLoginUser does; returns
		// "" when there is none.
		LoginUser loginUser = JZSApplication.getLoginUser();
		if (loginUser != null) {
			name = loginUser.getUSERNAME();
			return name;
		}

		return name;

	}
	
	/**
	 * TRUENAME
	 * 
	 * @param context
	 * @return
	 */
	public String getTRUENAME(Context context) {
		String name = "";
		LoginUser loginUser = JZSApplication.getLoginUser();
		// With no login user, takes the first non-empty TRUENAME found while walking the class map
		// in its iteration order; null becomes "".
		if (loginUser == null) {
			Map<String, UserClass> map = JZSApplication.getInstance()
					.getClassList();
			Set<String> set = map.keySet();
			for (String key : set) {
				UserClass uc = map.get(key);
				if (uc != null) {
					name = uc.getTRUENAME();
				}
				if (name != null && !name.equals(""))
					break;
			}
		} else
			name = loginUser.getTRUENAME();
		return name == null ? "" : name;

	}

	

	/**
	 * NAME
	 * 
	 * @param context
	 * @return
	 */
	public String getNAME(Context context) {
		String name = "";
		LoginUser loginUser = JZSApplication.getLoginUser();
		// setClassList(null) is called before getClassList, so the map used below is whatever
		// getClassList returns after that call.
		JZSApplication.getInstance().setClassList(null);
		Map<String, UserClass> map = JZSApplication.getInstance()
				.getClassList();
		Set<String> set = map.keySet();
		for (String key : set) {
			UserClass uc = map.get(key);
			if (uc != null) {
				// For non-parent identities, prefers the login user's TRUENAME and falls back to
				// the entry's own. For parents, joins the student name and identity description.
				// The loop stops at the first non-empty result.
				if (!String.valueOf(uc.getIdentity()).equals(
						Identity.PARENT.getValue()))// 老师/adimin/bigadmin
					name = loginUser != null ? loginUser.getTRUENAME() : uc.getTRUENAME();
				else
					name = uc.getSTUNAME() + uc.getIdentdesc();
			}
			if (name != null && !name.equals(""))
				break;
		}
		return name == null ? "" : name;

	}

	public String getClassName(Context context) {
		String name = "";
		LoginUser loginUser = JZSApplication.getLoginUser();
		Map<String, UserClass> map = JZSApplication.getInstance()
				.getClassList();
		Collection<UserClass> classes = map.values();
		for (UserClass uc : classes) {
			if (uc != null) {
				// Only classes with status 1 are joined; for example, active A and B give "A/B/",
				// and the trailing slash is cut to "A/B".
				if (uc.getClassStatus() == 1)
					name = name + uc.getClassName() + "/";
			}
		}
		if (name.length() > 0) {
			return name.substring(0, name.length() - 1);
		}
		return "";
	}

	/**
	 * 判断这个用户的classStatus
	 * 
	 * @return true 这个用户所有的班级状态 都是 active ，否则 false
	 */

	public Boolean getUserClassOfStatus() {
		Boolean rtnVal=true;
		Map<String, UserClass> ucMap = JZSApplication.getInstance()
				.getClassList();
		Set<String> keys = ucMap.keySet();
		for (String key : keys) {
			UserClass uc = ucMap.get(key);
			// Returns false at the first class whose status string differs from ACTIVE's value; an
			// empty map yields true.
			if (!String.valueOf(uc.getClassStatus()).equals(Status.ACTIVE.getValue())) {
				rtnVal=false;
				break;
			}
		}
		return rtnVal;
	}

}

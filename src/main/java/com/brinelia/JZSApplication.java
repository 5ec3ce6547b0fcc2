/*
 * Process-wide application object that sets up the image loader and the chat SDK once, in the main
 * process only, and then serves as the in-memory hub for the logged-in user. Login credentials are
 * cached in fields backed by the default shared preferences. Contacts, classes, discussions,
 * official accounts, blacklist and groups are loaded lazily from their DAOs into maps. The chat
 * notification callbacks read these maps to pick the notification text and the screen that opens
 * on a tap. They share the static unReadNum between them. Nothing works until onCreate has set
 * applicationContext and instance, and the list getters load only once a user name is stored.
 */
package com.brinelia;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.util.EMLog;
import com.brinelia.activity.ChatActivity;
import com.brinelia.activity.DiscussActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.NoticesActivity;
import com.brinelia.activity.OfficialAccountContentActivity;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSGroup;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.UserClass;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.GroupDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.dao.UserClassDao;
import com.brinelia.utils.EMMessageUtils;
import com.brinelia.utils.PreferenceUtils;
import com.brinelia.utils.UserUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JZSApplication extends Application {
	/**
	 * Set only in onCreate after the process check passes; the static login-user methods test it
	 * for null to tell whether setup has run in this process.
	 */
	public static Context applicationContext;
	/**
	 * Returned by getInstance; stays null in any process where onCreate returned early.
	 */
	private static JZSApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";
	/**
	 * Keys into the default shared preferences, used by the credential getters and setters below.
	 */
	private static final String PREF_USERID = "userid";
	private static final String PREF_PWD = "pwd";
	private static final String PREF_AUTOLOGINFLAG = "autologinflag";
	
	private String userName = null;
	
	private String password = null;
	
	private int userId = 0;
	
	/**
	 * Boxed flag; getAutoLoginFlag treats false as not yet loaded, so it reads preferences again
	 * on every call while the value is false.
	 */
	private Boolean autoLoginFlag = false;
	
	/**
	 * Lazily filled caches where null means not yet loaded; the getters below fill them from a DAO
	 * on first use, and the setters replace them wholesale.
	 */
	private Map<String,JZSContact> contactList;
	private Map<String,UserClass> classList;
	private Map<String,JZSOfficialAccount> officialAccountList;
	private Map<String,JZSDiscuss> discussList;
	
	private Map<String,JZSContact> blackList;
	private Map<String, JZSGroup> groupList;
	private Integer teacherFlag;
	/**
	 * Memory copy of the logged-in user, shared by the static accessors below.
	 */
	private static LoginUser loginUser;
	/**
	 * Updates the in-memory copy only, without passing the user to UserUtils.
	 */
	public static void setLoginUserObject(LoginUser user) {
		loginUser = user;
	}
	
	/**
	 * Also hands the user to UserUtils, but only once applicationContext exists; before that the
	 * user is kept in memory and a debug line is logged.
	 */
	public static void setLoginUser(LoginUser user) {
		loginUser = user;
		if (applicationContext != null)
			UserUtils.getInstance().setLoginUser(user);
		else 
			EMLog.d("JZSDebug.JZSApplication.setLoginUser", "applicationContext is null");
	}
	
	/**
	 * Returns null whenever applicationContext is null, even if loginUser was set. Otherwise the
	 * first call loads the user through UserUtils and caches it. A null result leaves the cache
	 * empty, so the next call tries again.
	 */
	public static LoginUser getLoginUser(){
		LoginUser user = null;
		if (applicationContext != null){
			if (loginUser == null) {
				user = UserUtils.getInstance().getLoginUser();
				loginUser  = user;
			}
			else
				user = loginUser;
		}
		else 
			EMLog.d("JZSDebug.JZSApplication.getLoginUser", "applicationContext is null");
		return user;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Application.onCreate runs in every process of the app. getAppName yields null when the
        // current process name is not an installed package name, so such processes skip all setup
        // below.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        if (processAppName == null || processAppName.equals("")) {
            return;
        }
        
		// Image loader: a 4 * 1024 * 1024 = 4,194,304-byte LRU memory cache, one size per image in
		// memory, MD5-named disk cache files, newest request served first, and worker threads one
		// step below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
		
		// Must precede the SDK init and the preference reads below, which all take
		// applicationContext.
		applicationContext = this;
		instance = this;
		
		// init easemob sdk
		EMChat.getInstance().init(applicationContext);
		EMChat.getInstance().setDebugMode(true);
		EMLog.d("JZSDebug.JZSApplication.onCreate", "initialize EMChat SDK");
		EMChatOptions options = null;
		// 获取到EMChatOptions对象
		options = EMChatManager.getInstance().getChatOptions();
        // 按用户设置配置新消息提醒方式
		options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
        // 设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = null;
				try {
					// When the last summary notification reported any senders, a tap opens the
					// main screen instead of one conversation. unReadNum is only ever set by
					// onLatestMessageNotify, so it keeps its last value.
					if (unReadNum > 0) {
						intent = new Intent(applicationContext, MainActivity.class);
					}
					else {
						ChatType chatType = message.getChatType();
						// Messages from the sender "notice" open the notices screen whatever their
						// chat type.
						if (message.getFrom().equals("notice")) {
							intent = new Intent(applicationContext, NoticesActivity.class);
						}
						else {
							intent = new Intent(applicationContext,
		                			ChatActivity.class);
			                // A single chat passes the sender id. The DiscussActivity chat-type
			                // constant is passed even though ChatActivity is opened.
			                if (chatType == ChatType.Chat) { // 单聊信息
			                	intent.putExtra("userId", message.getFrom());
			                	intent.putExtra("chatType", DiscussActivity.CHATTYPE_SINGLE);
			                } else { // 群聊信息
			                    // message.getTo()为群聊id
			                	if (getInstance().getDiscussList().containsKey(message.getTo())) {
			                		intent = new Intent(applicationContext,DiscussActivity.class);
			                		intent.putExtra("groupId", message.getTo());
			                		intent.putExtra("chatType", DiscussActivity.CHATTYPE_GROUP);
			                	}
			                	else if (getInstance().getOfficialAccountList().containsKey(message.getTo())) {
			                		intent = new Intent(applicationContext,OfficialAccountContentActivity.class);
				                	// Passes the account's ID converted to a string, with SOURCE
				                	// set to "MESSAGE".
				                	intent.putExtra("OFFICIALACCOUNTID",String.valueOf(getInstance().getOfficialAccountList().get(message.getTo()).getID()));
				                	intent.putExtra("SOURCE","MESSAGE");
			                	}
			                	else {
			                		intent = new Intent(applicationContext, MainActivity.class);
			                	}
			                }
						}
					}
				} catch (Exception e) {
					// On any exception the intent built so far, possibly null, is still returned.
					EMLog.d("JZSDebug.JZSAPPlication.onNotificationClick", e.getMessage());
					e.printStackTrace();
				}
				return intent;
			}
		});

        // Only its disconnect callback does anything; see MyConnectionListener.
        EMChatManager.getInstance().addConnectionListener(
                new MyConnectionListener());

        options.setNotifyText(new OnMessageNotifyListener() {
            
            @Override
            public String onNewMessageNotify(EMMessage message) {
            	// Every notified message is first handed to EMMessageUtils before the text is
            	// chosen.
            	EMMessageUtils.getInstance().receiverMsg(message);
            	//设置新消息提醒
            	if (message.getFrom().equals("notice")){
        			// Names the teacher from the TEACHERID attribute, defaulting to "0". getNick
        			// returns "" for anyone not in the contact map, so the text may start with the
        			// fixed suffix alone.
        			return getNick(message.getStringAttribute("TEACHERID", "0"))+"发来了一条通知";
        		}else if (message.getChatType() == ChatType.GroupChat) {
        			return getRemainMsg(message);
        		}else {
        			return getNick(message.getFrom())+"发来了一条消息";
        		}
            }
            
            @Override
            public String onLatestMessageNotify(EMMessage message,
                    int fromUsersNum, int messageNum) {
            	// Stores the sender count for the click listener above.
            	unReadNum = fromUsersNum;
            	// For example, 3 senders and 5 messages give "3个好友，发来了5条消息".
            	return fromUsersNum+"个好友，发来了"+messageNum+"条消息";
            }
            
            @Override
            public String onSetNotificationTitle(EMMessage message) {
                //修改标题
                return "家长说";
            }
            
            @Override
            public int onSetSmallIcon(EMMessage message) {
                //设置小图标，这里为默认
                return 0;
            }
        });
	}
	
	/**
	 * Picks the notification text for a group message. A discussion name is used if the target id
	 * matches one, otherwise an official account name, otherwise the generic text.
	 */
	public String getRemainMsg(EMMessage message){
		String rtnMsg = "您有一条新消息";
		
		Map<String, JZSDiscuss> discuss = getInstance().getDiscussList();
		if (discuss.containsKey(message.getTo())) {
			rtnMsg = discuss.get(message.getTo()).getNAME()+"发来了一条消息";
		}
		else {
			Map<String, JZSOfficialAccount> accounts = getInstance().getOfficialAccountList();
			if (accounts.containsKey(message.getTo())) {
				rtnMsg = accounts.get(message.getTo()).getNAME()+"发来了一条消息";
			}
		}
		
		return rtnMsg;
	}
	
	/**
	 * Reacts only to disconnects; the other callbacks are intentionally empty.
	 */
	class MyConnectionListener implements ConnectionListener {
		
        @Override
        public void onReConnecting() {
        }
        
        @Override
        public void onReConnected() {
        }
        
        @Override
        public void onDisConnected(String errorString) {
            // An error text containing "conflict" brings up the main screen with conflict=true.
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not an Activity.
            if (errorString != null && errorString.contains("conflict")) {
                Intent intent = new Intent(applicationContext,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                startActivity(intent);
            }
        }

        @Override
        public void onConnecting(String progress) {
        }

        @Override
        public void onConnected() {
        }
    }
	
	/**
	 * Looks the id up in the cached contact map; an unknown id yields an empty string.
	 */
	public String getNick(String userID){
		String nick="";
		Map<String,JZSContact> contactList = JZSApplication.getInstance().getContactList();
		if (contactList.containsKey(userID))
		{
			JZSContact contact = contactList.get(userID);
			nick = contact.getNick();
		}
		
		return nick;
	}
	public static JZSApplication getInstance() {
		return instance;
	}

	
	/**
	 * 获取所有在班班级的联系人
	 */
	public Map<String, JZSContact> getAllContactList() {
		// Queries the DAO afresh on every call and never caches. Only classes whose status is 1
		// contribute, and for a contact present in two classes the later class's entry overwrites
		// the earlier one.
		Map<String,JZSContact> allContactList = new HashMap<String,JZSContact>();
		for (UserClass uc : getClassList().values()){
			if (uc.getClassStatus()==1)
				allContactList.putAll(new ContactDao(applicationContext).getContactList(uc.getClassID()));
		}
		Log.e("App", "getAllContactList--------------------------"+allContactList.size());
		return allContactList;
	}
	/**
	 * 获取内存中好友user list
	 */
	public Map<String, JZSContact> getContactList() {
		// Loads non-blacklisted contacts once per cache lifetime. With no stored user name and
		// nothing set, it returns null.
		if (getUserName() != null && contactList == null) {
			ContactDao dao = new ContactDao(applicationContext);
			// 获取本地好友user list到内存,黑名单不获取
			contactList = dao.getContactList(false);
		}
		return contactList;
	}

	/**
	 * 获取内存中黑名单user list
	 */
	public Map<String, JZSContact> getBlackList() {
		// Same lazy pattern, passing true to get only blacklisted contacts.
		if (getUserName() != null && blackList == null) {
			ContactDao dao = new ContactDao(applicationContext);
			// 获取本地黑名单user list到内存
			blackList = dao.getContactList(true);
		}
		return blackList;
	}
	
	public Map<String, JZSGroup> getGroupList() {
		// Loaded only when a user name is stored and nothing has been set; otherwise returns the
		// current field, possibly null.
		if (getUserName() != null && groupList == null) {
			GroupDao dao = new GroupDao(applicationContext);
			groupList = dao.getGroupList();
		}
		return groupList;
	}
	
	public Map<String, JZSDiscuss> getDiscussList() {
		if (getUserName() != null && discussList == null) {
			DiscussDao dao = new DiscussDao(applicationContext);
			discussList = dao.getDiscussList();
		}
		return discussList;
	}
	
	
	
	public Map<String, JZSOfficialAccount> getOfficialAccountList() {
		if (getUserName() != null && officialAccountList == null) {
			OfficialAccountDao dao = new OfficialAccountDao(applicationContext);
			officialAccountList = dao.getAllOfficialAccount();
		}
		return officialAccountList;
	}
	public Map<String, UserClass> getClassList() {
		if (getUserName() != null && classList == null) {
			UserClassDao dao = new UserClassDao(applicationContext);
			classList = dao.getClassList();
		}
		return classList;
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, JZSContact> contactList) {
		this.contactList = contactList;
	}
	/**
	 * 设置黑名单user list到内存中
	 * 
	 * @param blList
	 */
	public void setBlackList(Map<String, JZSContact> blList) {
		this.blackList = blList;
	}

	/**
	 * 设置群组通讯录
	 * 
	 * @param gList
	 */
	public void setGroupList(Map<String, JZSGroup> gList) {
		this.groupList = gList;
	}
	public void setDiscussList(Map<String, JZSDiscuss> discussList) {
		this.discussList = discussList;
	}
	public void setClassList(Map<String, UserClass> cList) {
		this.classList = cList;
	}
	public void setOfficialAccountList(Map<String, JZSOfficialAccount> oaList) {
		this.officialAccountList = oaList;
	}
	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		// A non-null name is read from preferences once and then served from memory.
		if (userName == null) {
			userName =  PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}
	/**
	 * 获取当前登陆密码
	 */
	public String getPassword() {
		if (password == null) {
			password =  PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_PWD, null);
		}
		return password;
	}
	/**
	 * 获取当前登陆用户ID
	 */
	public int getUserID() {
		// 0 doubles as "not loaded", so a stored id of 0 is re-read on every call.
		if (userId == 0) {
			userId =  PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt(PREF_USERID, 0);
		}
		return userId;
	}
	
	/**
	 * 获取自动登录标识
	 */
	public Boolean getAutoLoginFlag() {
		if (!autoLoginFlag ) {
			autoLoginFlag =  PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PREF_AUTOLOGINFLAG, false);
		}
		return autoLoginFlag;
	}
	
	/**
	 * Recomputed on every call. It is 1 by default and 2 as soon as any class has identity 2 or 3;
	 * for example identities {1, 3} give 2.
	 */
	public int getTeacherFlag() {
		teacherFlag = 1;
		for (UserClass uc : getClassList().values()){
			if (uc.getIdentity() == 2 || uc.getIdentity() == 3) {
				teacherFlag = 2;
				break;
			}
		}
		return teacherFlag;
	}

	public void setUserName(String username) {
		// A null name is ignored. The memory copy changes only if the commit succeeds, so memory
		// never runs ahead of preferences.
		if (username != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Boolean committed = preferences.edit().putString(PREF_USERNAME, username).commit();
			if (committed) userName = username;
		}
	}
	
	/**
	 * Unlike setUserName, null is not filtered out; memory follows only a successful commit.
	 */
	public void setPassword(String pwd) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Boolean committed = preferences.edit().putString(PREF_PWD, pwd).commit();
			if (committed) password = pwd;
	}
	

	/**
	 * Memory is updated only after a successful commit, as with the other setters.
	 */
	public void setUserID(int uid) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		Boolean committed = preferences.edit().putInt(PREF_USERID, uid).commit();
		if (committed) userId = uid;
	}
	
	/**
	 * Written by onLatestMessageNotify and read by the notification click listener.
	 */
	public static int unReadNum = 0;
	
	public void setAutoLoginFlag(Boolean alFlag) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		Boolean committed = preferences.edit().putBoolean(PREF_AUTOLOGINFLAG, alFlag).commit();
		if (committed) autoLoginFlag = alFlag;
	}
	
	public static String currentUserNick = "";
	
	/**
	 * 获取版本号
	 */
	public String getVersion() {

		// Appends versionName directly to the app name, e.g. name + "1.2". If the package lookup
		// fails, only the app name is returned.
		String version = null;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
			return this.getString(R.string.app_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.getString(R.string.app_name);
	}
	/**
	 * Walks the running processes for the given pid and returns its name only if that name
	 * resolves as an installed application. A lookup failure is logged and the loop goes on,
	 * giving null if nothing qualifies.
	 */
	private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator i = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
              ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
              try {
                  if (info.pid == pID) {
                   // 进程对应的应用信息不可读时抛出异常，跳过该进程
                   pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                   processName = info.processName;
                      return processName;
               }
              } catch (Exception e) {
            	  EMLog.d("JZSDebug.JZSApplication.getAppName", "Error>> :"+ e.toString());
              }
        }
        return processName;
     }
}

/*
 * Runs sign-in and sign-out as a chain of HTTP posts. Every callback reads one static Context and
 * the shared JZSApplication state. login posts the name and hashed password. A returning user with
 * the same stored ID and a non-empty class list goes straight to MainActivity. Otherwise local
 * tables are wiped and the chain runs through downClassInfoSaveLocation,
 * downContactAndGroupSaveLocation and loadOfficialAccount, each started from the previous step's
 * onSuccessUIAction according to its actionFlag. getInstance(Context) must be called first so the
 * callbacks have a screen to start activities from and to finish.
 */
package com.brinelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.activity.ConfirmChildrenActivity;
import com.brinelia.activity.LoginActivity;
import com.brinelia.activity.MainActivity;
import com.brinelia.activity.WelcomeActivity;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.LoginUser;
import com.brinelia.bean.UserClass;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DbOpenHelper;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.dao.UserClassDao;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginUtils {

    /**
     * Created on the first call to either getInstance overload and kept for the life of the
     * process.
     */
    private static LoginUtils mInstance = null;

    /**
     * Static and replaced by every getInstance(Context) call, even when the instance already
     * exists. Callbacks read this field when they run, so they act on whichever screen last called
     * getInstance(Context), not necessarily the screen that started the request.
     */
    private static Context context;

    /**
     * Keep the arguments of the last login call; the callbacks inside login use the captured
     * method parameters, not these fields.
     */
    private String name;
    private String pwd;

    public static final int LOGIN_SUCCESS = 100;
    public static final int LOGIN_FAIL = 101;
    public static final int LOGIN_NOT = 102;

    public static final int DOWNLOAD_SUCCESS = 110;
    public static final int DOWNLOAD_FAIL = 111;
    public static final int DOWNLOAD_NOT = 112;

    public static final int LOGIN_SUCCESS_DOWNLOAD = 109;
    public static final int NETWORK_ANOMALY = 900;

    /**
     * Hold the handler pair built by the latest loadOfficialAccount call; each call replaces both.
     */
    private LoadDatahandler loadDataHandler = null;

    private JZSAsyncHttpResponseHandler responseHandler = null;

    /**
     * Null until a loadOfficialAccount reply reports SUCCESS; loginSet reads it to download
     * avatars and skips that step while it is still null.
     */
    private List<JZSOfficialAccount> officialAcountList = null;

    private LoginUtils() {
    }

    /**
     * Leaves context as it was, so callers of this overload rely on an earlier
     * getInstance(Context) call; before any such call, context is null.
     */
    public static LoginUtils getInstance() {
        if (null == mInstance) {
            mInstance = new LoginUtils();
        }
        return mInstance;
    }

    /**
     * Overwrites the shared context on every call, so the most recent caller's screen receives all
     * later navigation.
     */
    public static LoginUtils getInstance(Context mcontext) {
        if (null == mInstance) {
            mInstance = new LoginUtils();
        }

        context = mcontext;

        return mInstance;
    }

    /**
     * Clears the logged-in user, auto-login flag, stored password and cached lists, then logs out
     * of chat and closes the database.
     */
    public void logout() {

        JZSApplication.setLoginUserObject(null);
        JZSApplication.getInstance().setAutoLoginFlag(false);
        JZSApplication.getInstance().setPassword("");
        JZSApplication.getInstance().setContactList(null);
        JZSApplication.getInstance().setDiscussList(null);
        JZSApplication.getInstance().setClassList(null);
        JZSApplication.getInstance().setOfficialAccountList(null);

        EMChatUtils.getInstance().logoutEasChat();
        DbOpenHelper.getInstance(JZSApplication.applicationContext).closeDB();

        // Only a MainActivity context leads to the login screen. From any other context the
        // session state is still cleared, but no screen change happens.
        if (context instanceof MainActivity) {
            context.startActivity(new Intent(context, LoginActivity.class));
            ((MainActivity) context).finish();
        }
    }

    public void ClearAccountCache() {
    }

    /**
     * Uses the context passed in, not the shared static one. When back is true, the string extra
     * backuri="1" is added for LoginActivity to read.
     */
    public void ShowLoginForm(Context context, boolean back) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (back) {
            intent.putExtra("backuri", "1");
        }
        context.startActivity(intent);
    }

    //启动设置
    public void loginSet() {

        // The map returned here must be non-null, since the loop dereferences it without a check;
        // null entries inside it are skipped.
        Map<String, JZSOfficialAccount> officialAccount = JZSApplication.getInstance().getOfficialAccountList();

        for (JZSOfficialAccount oa : officialAccount.values()) {
            if (null != oa) {
                // Only accounts whose NEWINFOSETTING equals the UNACTIVE value are joined and then
                // have their group messages blocked. An EaseMobException from join skips the block
                // for that account only, and the loop moves on.
                if (oa.getNEWINFOSETTING().equals(com.brinelia.config.Enum.Status.UNACTIVE.getValue())) {
                    try {
                        EMGroupManager.getInstance().joinGroup(oa.getUUID());
                        EMGroupManager.getInstance().blockGroupMessage(oa.getUUID());
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Avatar download uses the list kept from the last successful loadOfficialAccount, not the
        // map read above.
        if (null != officialAcountList) {
            JZSImageUtils.downLoadOfficialAccountAvatorList(officialAcountList);
        }
    }

    /**
     * 登录验证
     *
     * @param name
     * @param pwd
     */
    public void login(String name, String pwd) {
        // Both fields must be non-empty. An empty name or password sends no request and opens
        // LoginActivity through the shared context.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            this.name = name;
            this.pwd = pwd;

            RequestParams params = new RequestParams();
            params.put("USENAME", name);
            // 密码需要加密处理，加密策略需与服务器端一致
            params.put("PASSWORD", MD5.calcMD5(pwd, MD5.EncryptLength.EL_16));
            // Starts the chain; every later step is reached only through the callbacks below.
            HttpClientUtils.httpPost("user/login", params, new JZSAsyncHttpResponseHandler(context, new LoadDatahandler() {

                @Override
                public void onSuccess(byte[] data) {
                    super.onSuccess(data);

                    //actionFlag   0:成功 1:失败  2:异常 3:其他
                    Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
                    }.getType();
                    // A reply that does not parse gives null here, which becomes flag 2 with a
                    // generic server-error message.
                    HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils.json2bean(data, type);

                    if (null != httpResponse) {
                        String message = httpResponse.getMsg();
                        // Any result other than SUCCESS becomes flag 1, carrying the server's own
                        // message to the dialog in onSuccessUIAction.
                        if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                                .getValue())) {

                            // Credentials are stored and auto-login is enabled only after the
                            // server accepts them.
                            JZSApplication.getInstance().setUserName(name);
                            JZSApplication.getInstance().setPassword(pwd);
                            JZSApplication.getInstance().setAutoLoginFlag(true);

                            LoginUser loginUser = httpResponse.getData();

                            // Stored before the branch, so the same-user path below also has the
                            // new LoginUser.
                            JZSApplication.setLoginUser(loginUser);

                            // Example: stored ID 42, server returns ID 42 and the cached class
                            // list has 3 entries, so local data is reused. If the server returns
                            // ID 57, or the stored ID is 0 or the class list is empty, the tables
                            // are wiped and everything is downloaded again. The class list must be
                            // non-null for size().
                            if (JZSApplication.getInstance().getUserID() != 0 &&
                                    loginUser.getID() == JZSApplication.getInstance().getUserID()
                                    && JZSApplication.getInstance().getClassList().size() != 0) {
                                // On the same-user path, navigation happens here and sets no
                                // actionFlag; any context other than these two screens stays where
                                // it is.
                                if (context instanceof WelcomeActivity || context instanceof LoginActivity) {
                                    //跳转
                                    context.startActivity(new Intent(context, MainActivity.class).putExtra("action", "Login"));
                                    ((Activity) context).finish();
                                }
                            } else {
                                // Wiping the tables removes the LoginUser saved just above, which
                                // is why it is saved again on the next line.
                                DbOpenHelper.getInstance(context).DeleteAllTable();
                                JZSApplication.setLoginUser(loginUser); // 清表后重新保存登录用户

                                // Must be set before the chain continues, because
                                // downClassInfoSaveLocation posts getUserID() as USERID.
                                JZSApplication.getInstance().setUserID(loginUser.getID());

                                JZSApplication.getInstance().setContactList(null);
                                JZSApplication.getInstance().setBlackList(null);
                                JZSApplication.getInstance().setGroupList(null);
                                JZSApplication.getInstance().setDiscussList(null);
                                JZSApplication.getInstance().setClassList(null);
                                JZSApplication.getInstance().setOfficialAccountList(null);

                                // Flag 3 makes onSuccessUIAction start the class download, the
                                // first step of the full reload.
                                actionFlag = 3;
                                return;
                            }
                        } else {
                            actionFlag = 1;
                            actionMsg = message;
                            return;
                        }
                    } else {
                        actionFlag = 2;
                        actionMsg = "服务器异常，请稍后再试";
                    }
                }

                @Override
                public void onSuccessUIAction() {
                    // Only flags 1 to 3 act here. The same-user path sets none of them and has
                    // already navigated in onSuccess.
                    if (actionFlag != 0) {
                        if (actionFlag == 1) {
                            // A rejected login shows a dialog. A WelcomeActivity is replaced by
                            // LoginActivity, while on LoginActivity only the password field is
                            // cleared.
                            AlertDialogUtils.getInstance().showNoCancel(context, actionMsg);
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            } else if (context instanceof LoginActivity) {
                                ((LoginActivity) context).passwordEditText.setText("");
                            }

                        } else if (actionFlag == 2) {
                            // Unparseable reply: a short toast, and a WelcomeActivity falls back
                            // to LoginActivity.
                            Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            }
                        } else if (actionFlag == 3) {
                            // Next step of the chain; it reads the user ID stored in onSuccess.
                            downClassInfoSaveLocation();
                        }
                    }
                }

                @Override
                public void onFailure(String error, String message) {
                    super.onFailure(error, message);

                    // Request-level failure as reported by the response handler, shown with the
                    // handler's message.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (context instanceof WelcomeActivity) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((WelcomeActivity) context).finish();
                    }
                }
            }, 2, "正在验证登陆信息……"));
        } else {
            // The missing-credentials path, reached from an auto-login attempt as well as from the
            // login form.
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Second step: fetches the user's class list, saves it through UserClassDao, then hands off to
     * the contact download on flag 3.
     */
    public void downClassInfoSaveLocation() {
        RequestParams params = new RequestParams();
        // Sends the ID stored by login, which is the new user's ID after a wipe.
        params.put("USERID", String.valueOf(JZSApplication.getInstance().getUserID()));
        HttpClientUtils.httpPost("user/GetUserClassListByUserId", params, new JZSAsyncHttpResponseHandler(context,
                new LoadDatahandler() {

                    @Override
                    public void onSuccess(byte[] data) {
                        super.onSuccess(data);

                        //actionFlag   0:成功 1:失败  2:异常
                        Type typeData = new TypeToken<HttpResponseUtils<List<UserClass>, Object>>() {
                        }.getType();

                        HttpResponseUtils<List<UserClass>, Object> httpResponse = JsonUtils.json2bean(data, typeData);
                        if (null != httpResponse) {
                            String message = httpResponse.getMsg();
                            if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                                    .getValue())) {
                                // The data must be non-null on SUCCESS, since its size is logged
                                // before saving.
                                List<UserClass> ucList = httpResponse.getData();

                                Log.d("LoginUtil", "ucList---------------" + ucList.size());

                                UserClassDao cDao = new UserClassDao(JZSApplication.applicationContext);
                                cDao.saveUserClassList(ucList);

                                // Success here is flag 3, not 0; onSuccessUIAction continues the
                                // chain only on 3.
                                actionFlag = 3;
                            } else {
                                actionFlag = 1;
                                actionMsg = message;
                            }
                        } else {
                            actionFlag = 2;
                            actionMsg = "服务器异常，请稍后再试";
                        }
                    }

                    @Override
                    public void onSuccessUIAction() {
                        // Flags 1 and 2 act the same here: a toast and, from WelcomeActivity, a
                        // return to LoginActivity.
                        if (actionFlag != 0) {
                            if (actionFlag == 1) {
                                Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                                if (context instanceof WelcomeActivity) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    ((WelcomeActivity) context).finish();
                                }
                            } else if (actionFlag == 2) {
                                Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                                if (context instanceof WelcomeActivity) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    ((WelcomeActivity) context).finish();
                                }
                            } else if (actionFlag == 3) {
                                downContactAndGroupSaveLocation();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);

                        // Network failure ends the chain; nothing saved by earlier steps is rolled
                        // back.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (context instanceof WelcomeActivity) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((WelcomeActivity) context).finish();
                        }
                    }
                }, 2, "正在加载班级信息……"));
    }

    /**
     * Third step: fetches contacts and discussion groups, saves both, then downloads images and
     * starts loadOfficialAccount.
     */
    public void downContactAndGroupSaveLocation() {
        RequestParams params = new RequestParams();
        params.put("USERID", String.valueOf(JZSApplication.getInstance().getUserID()));
        HttpClientUtils.httpPost("discuss/getUserAndGroupList", params, new JZSAsyncHttpResponseHandler(context,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(byte[] data) {
                        super.onSuccess(data);

                        //actionFlag   0:成功 1:失败  2:异常
                        Type typeData = new TypeToken<HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>>>() {
                        }.getType();

                        // Contacts arrive as the main data, and discussion groups inside the
                        // secondary map.
                        HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>> httpResponse = JsonUtils.json2bean(data, typeData);
                        if (null != httpResponse) {
                            String message = httpResponse.getMsg();
                            if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                                    .getValue())) {
                                // This branch sets no actionFlag. onSuccessUIAction continues only
                                // when the flag is 0, so success relies on the flag still being 0
                                // here.
                                List<JZSContact> contactList = httpResponse.getData();
                                // The GROUPDISCUSS entry must be present, and both lists must be
                                // non-null, because their sizes are logged below.
                                List<JZSDiscuss> discussList = httpResponse.getOther().get("GROUPDISCUSS");

                                Log.d("LoginUtil", "contactList---------------" + contactList.size());
                                Log.d("LoginUtil", "groupList---------------" + discussList.size());

                                //预先加载通讯名录和讨论组名录
                                ContactDao cDao = new ContactDao(JZSApplication.applicationContext);
                                cDao.saveContactList(contactList);
                                DiscussDao gDao = new DiscussDao(JZSApplication.applicationContext);
                                gDao.saveDiscussList(discussList);

                            } else {
                                actionFlag = 1;
                                actionMsg = message;
                            }
                        } else {
                            actionFlag = 2;
                            actionMsg = "服务器异常，请稍后再试";
                        }
                    }

                    @Override
                    public void onSuccessUIAction() {
                        // Continues the chain. The images are driven by the lists held in
                        // JZSApplication, not by the lists just parsed.
                        if (actionFlag == 0) {
                            try {
                                Map<String, JZSContact> cMap = JZSApplication
                                        .getInstance().getAllContactList();
                                // Copies the contact map's values into a list because
                                // downloadUserHeaderFile takes a List.
                                List<JZSContact> cList = new ArrayList<JZSContact>();
                                cList.addAll(cMap.values());

                                Map<String, JZSDiscuss> groups = JZSApplication.getInstance().getDiscussList();
                                // A null discussion map skips logo downloads but still lets
                                // avatars and official accounts load.
                                if (groups != null) {
                                    Iterator<Map.Entry<String, JZSDiscuss>> iterator = groups
                                            .entrySet().iterator();
                                    if (iterator != null) {
                                        while (iterator.hasNext()) {
                                            Map.Entry<String, JZSDiscuss> entry = iterator.next();
                                            if (entry.getValue() != null) {
                                                JZSDiscuss discuss = entry.getValue();
                                                // Only discussions with a non-empty LOGO get a
                                                // download; null map entries are skipped.
                                                if (!TextUtils.isEmpty(discuss.getLOGO())) {
                                                    // 下载

                                                    JZSImageUtils.downloadDiscussLogoFile(discuss, 3);
                                                }

                                            }
                                        }
                                    }
                                }

                                // Contact avatar download is started before loadOfficialAccount,
                                // the last step of the chain.
                                JZSImageUtils.downloadUserHeaderFile(cList);

                                //下载通知账号
                                loadOfficialAccount();

                            } catch (Exception e) {
                                // Any exception while collecting or downloading stops the chain;
                                // only a WelcomeActivity is sent back to LoginActivity.
                                e.printStackTrace();
                                if (context instanceof WelcomeActivity) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    ((WelcomeActivity) context).finish();
                                }
                            }
                        } else if (actionFlag == 1) {
                            Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            }
                        } else if (actionFlag == 2) {
                            Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (context instanceof WelcomeActivity) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((WelcomeActivity) context).finish();
                        }
                    }
                }, 2, "正在加载联系人信息……"));
    }

    /**
     * Last step: fetches the followed official accounts, saves them and opens MainActivity on
     * success.
     */
    public void loadOfficialAccount() {
        RequestParams params = new RequestParams();
        // Reads the ID from getLoginUser(), not getUserID(), so login must have stored a LoginUser
        // first.
        params.put("USERID", String.valueOf(JZSApplication.getInstance().getLoginUser().getID()));
        // Requests a single page starting at index 0 with up to 100 accounts.
        params.put("STARTINDEX", "0");
        params.put("COUNT", "100");

        loadDataHandler =
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(byte[] data) {
                        //actionFlag   0:验证成功 1:失败 2:异常
                        Type type = new TypeToken<HttpResponseUtils<List<JZSOfficialAccount>, Object>>() {
                        }.getType();
                        HttpResponseUtils<List<JZSOfficialAccount>, Object> httpResponse = JsonUtils.json2bean(data, type);
                        // Prints the raw reply body to standard error before checking the parsed
                        // result.
                        System.err.println("arg2:" + new String(data));

                        if (null != httpResponse) {
                            if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                                    .getValue())) {
                                // Kept in the field so a later loginSet call can download these
                                // accounts' avatars.
                                officialAcountList = httpResponse.getData();
                                OfficialAccountDao officialAccountDao = new OfficialAccountDao(JZSApplication.applicationContext);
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
                        // Success opens MainActivity from the welcome, login or
                        // ConfirmChildrenActivity screens; any other context stays in place.
                        if (actionFlag == 0) {

                            if (context instanceof WelcomeActivity || context instanceof LoginActivity || context instanceof ConfirmChildrenActivity) {
                                //跳转
                                context.startActivity(new Intent(context, MainActivity.class).putExtra("action", "Login"));
                                ((Activity) context).finish();
                            }
                        } else if (actionFlag == 1) {
                            Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            }
                        } else if (actionFlag == 2) {
                            Toast.makeText(context, actionMsg, Toast.LENGTH_SHORT).show();
                            if (context instanceof WelcomeActivity) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((WelcomeActivity) context).finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (context instanceof WelcomeActivity) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((WelcomeActivity) context).finish();
                        }
                    }

                };

        // Kept in fields, so the handler objects can still be reached after the request starts.
        responseHandler = new JZSAsyncHttpResponseHandler(context, loadDataHandler, 2, "公众号加载中...");

        HttpClientUtils.httpPost("officialaccount/getFollowAllAccount", params, responseHandler);
    }

    /**
     * Downloads avatars for its own list reference, not the outer officialAcountList field, when
     * run.
     */
    class LoadOfficialAccountImage implements Runnable {
        private List<JZSOfficialAccount> officialAcountList;

        public LoadOfficialAccountImage(List<JZSOfficialAccount> officialAcountList) {
            this.officialAcountList = officialAcountList;
        }

        @Override
        public void run() {
            JZSImageUtils.downLoadOfficialAccountAvatorList(officialAcountList);
        }
    }
}

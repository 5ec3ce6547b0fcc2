/*
 * Fetches the logged-in user's data from the server and stores it in the local database through
 * the DAO classes, using one lazily created instance. downClassInfoSaveLocation posts the user ID
 * and saves the returned class list. Its success callback then calls
 * downContactAndGroupSaveLocation, so contacts and discussion groups are fetched only after the
 * classes have been stored. That second step saves contacts and discussions, then starts
 * downloading header images for every contact the application holds. Every request runs
 * asynchronously, and each handler acts only when the response parses and its result equals the
 * success value; any other outcome is silently ignored.
 */
package com.brinelia.utils;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.JZSDiscuss;
import com.brinelia.bean.JZSOfficialAccount;
import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.dao.ContactDao;
import com.brinelia.dao.DiscussDao;
import com.brinelia.dao.OfficialAccountDao;
import com.brinelia.dao.UserClassDao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DownLoadServerData {

    /**
     * Holds the single instance handed out by getInstance; it is public and not final, so other
     * code can read or replace it directly.
     */
    public static DownLoadServerData _Instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DownLoadServerData getInstance() {
        if (null == _Instance) {
            _Instance = new DownLoadServerData();
        }
        return _Instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DownLoadServerData() {

    }

    /**
     * Requests the class list for the current user ID and, on success, saves it and chains into
     * the contact download; if the request fails or its result is not success, nothing further
     * runs.
     */
    public void downClassInfoSaveLocation() {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("USERID", String.valueOf(JZSApplication.getInstance()
                .getUserID()));
        HttpClientUtils.httpPost("user/GetUserClassListByUserId", mRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The anonymous TypeToken subclass keeps the full generic type, so the
                        // parser builds a List of UserClass for the data field instead of raw
                        // maps.
                        Type typeData = new TypeToken<HttpResponseUtils<List<UserClass>, Object>>() {
                        }.getType();
                        HttpResponseUtils<List<UserClass>, Object> httpResponse = JsonUtils
                                .json2bean(responseBody, typeData);

                        // A null response means the body could not be parsed; the result is
                        // checked against the success value before any data is read.
                        if (httpResponse != null
                                && httpResponse
                                .getResult()
                                .equals(ResponseResult.SUCCESS.getValue())) {
                            List<UserClass> ucList = httpResponse.getData();
                            Log.d("LoginUtil",
                                    "ucList---------------" + ucList.size());
                            UserClassDao cDao = new UserClassDao(
                                    JZSApplication.applicationContext);
                            cDao.saveUserClassList(ucList);
                            // Called only here, after the class list is saved, so the contact step
                            // always follows a successful class download.
                            downContactAndGroupSaveLocation();
                        }
                    }
                });
    }

    /**
     * Posts the user ID and expects contacts in the data field, plus a map in the other field
     * whose GROUPDISCUSS entry holds the discussion list.
     */
    public void downContactAndGroupSaveLocation() {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("USERID", String.valueOf(JZSApplication.getInstance()
                .getUserID()));
        HttpClientUtils.httpPost("discuss/getUserAndGroupList", mRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Type typeData = new TypeToken<HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>>>() {
                        }.getType();
                        HttpResponseUtils<List<JZSContact>, Map<String, List<JZSDiscuss>>> httpResponse = JsonUtils
                                .json2bean(responseBody, typeData);

                        if (httpResponse != null
                                && httpResponse
                                .getResult()
                                .equals(ResponseResult.SUCCESS.getValue())) {
                            List<JZSContact> contactList = httpResponse.getData();
                            // The discussion list is taken from the map under the GROUPDISCUSS
                            // key; the log lines below call size on both lists, so a successful
                            // response must contain both.
                            List<JZSDiscuss> discussList = httpResponse.getOther()
                                    .get("GROUPDISCUSS");
                            Log.d("LoginUtil", "contactList---------------"
                                    + contactList.size());
                            Log.d("LoginUtil", "groupList---------------"
                                    + discussList.size());
                            ContactDao cDao = new ContactDao(
                                    JZSApplication.applicationContext);
                            cDao.saveContactList(contactList);
                            DiscussDao gDao = new DiscussDao(
                                    JZSApplication.applicationContext);
                            gDao.saveDiscussList(discussList);
                            // After saving, collects every contact the application reports and
                            // copies the map's values into a list, because the header image
                            // downloader takes a list.
                            Map<String, JZSContact> cMap = JZSApplication.getInstance()
                                    .getAllContactList();
                            List<JZSContact> cList = new ArrayList<JZSContact>();
                            cList.addAll(cMap.values());
                            JZSImageUtils.downloadUserHeaderFile(cList);
                        }
                    }
                });
    }

    /**
     * Requests the first page of followed official accounts (start index 0, at most 100 entries)
     * and saves the returned list; it uses the login user's ID rather than getUserID.
     */
    private void loadOfficialAccount() {
        final int pageNo = 0;
        final int pageSize = 100;
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("USERID", String.valueOf(JZSApplication.getInstance()
                .getLoginUser().getID()));
        mRequestParams.put("STARTINDEX", String.valueOf(pageNo));
        mRequestParams.put("COUNT", String.valueOf(pageSize));
        HttpClientUtils.httpPost("officialaccount/getFollowAllAccount", mRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Type type = new TypeToken<HttpResponseUtils<List<JZSOfficialAccount>, Object>>() {
                        }.getType();
                        HttpResponseUtils<List<JZSOfficialAccount>, Object> httpResponse = JsonUtils
                                .json2bean(responseBody, type);
                        System.err.println("arg2:" + new String(responseBody));
                        if (httpResponse != null
                                && httpResponse
                                .getResult()
                                .equals(ResponseResult.SUCCESS.getValue())) {
                            List<JZSOfficialAccount> officialAcountList = httpResponse
                                    .getData();
                            OfficialAccountDao officialAccountDao = new OfficialAccountDao(
                                    JZSApplication.applicationContext);
                            officialAccountDao.saveOfficialAccount(officialAcountList);
                        }
                    }
                });
    }
}

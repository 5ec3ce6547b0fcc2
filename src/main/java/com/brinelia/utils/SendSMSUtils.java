/*
 * Asks the server to send an SMS verification code and reports the outcome through a
 * SendSMSUtilsCallBack. getInstance returns a new object on each call, so the callback, phone and
 * type fields belong to one request. Both overloads post the phone number and parse the reply as a
 * map. They pass the result, message and CODE entry to success, or the error text to fail.
 */
package com.brinelia.utils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;

public class SendSMSUtils {

    private SendSMSUtilsCallBack _sendSMSCallBack = null;

    private String _phone;
    private String _type;

    private SendSMSUtils() {
    }

    public static SendSMSUtils getInstance() {
        // A new instance per call, so two concurrent requests never overwrite each other's
        // callback.
        return new SendSMSUtils();
    }

    public void sendValidCode(String phone, SendSMSUtilsCallBack sendSMSCallBack) {
        this._sendSMSCallBack = sendSMSCallBack;

        this._phone = phone;

        RequestParams params = new RequestParams();
        params.put("PHONENO", _phone);

        HttpClientUtils.httpPost("user/sendSMS", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Type type = new TypeToken<HttpResponseUtils<HashMap<String, Object>, Object>>() {
                }.getType();
                // An unparseable reply gives null, and then neither success nor fail is called.
                HttpResponseUtils<HashMap<String, Object>, Object> httpResponse = JsonUtils.json2bean(responseBody, type);

                if (null != httpResponse) {
                    String code = "";
                    // CODE is read only when the result is SUCCESS, and must then be present in
                    // the data map. Other results still reach success with an empty code, so
                    // callers must check the result.
                    if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                            .getValue())) {
                        code = httpResponse.getData().get("CODE").toString();
                    }
                    _sendSMSCallBack.success(httpResponse.getResult(), httpResponse.getMsg(), code);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // String.valueOf gives the text "null" when no Throwable is supplied.
                _sendSMSCallBack.fail(String.valueOf(error), content);
            }
        });
    }

    /**
     * Same flow as the one-argument overload, but posts to user/getVialidCode with an extra TYPE
     * field.
     */
    public void sendValidCode(String phone, String type, SendSMSUtilsCallBack sendSMSCallBack) {
        this._sendSMSCallBack = sendSMSCallBack;

        this._phone = phone;
        this._type = type;

        RequestParams params = new RequestParams();
        params.put("PHONENO", _phone);
        params.put("TYPE", _type);

        HttpClientUtils.httpPost("user/getVialidCode", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Type type = new TypeToken<HttpResponseUtils<HashMap<String, Object>, Object>>() {
                }.getType();
                HttpResponseUtils<HashMap<String, Object>, Object> httpResponse = JsonUtils.json2bean(responseBody, type);

                if (null != httpResponse) {
                    String code = "";
                    if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS
                            .getValue())) {
                        // On SUCCESS the reply must carry a CODE entry, or toString() fails.
                        code = httpResponse.getData().get("CODE").toString();
                    }
                    _sendSMSCallBack.success(httpResponse.getResult(), httpResponse.getMsg(), code);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                _sendSMSCallBack.fail(String.valueOf(error), content);
            }
        });
    }
}

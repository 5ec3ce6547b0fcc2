/*
 * Lets a signed-in user type feedback and post it to the user/CommitFeedback endpoint. The submit
 * button stays disabled until the text box holds at least one character, so an empty post cannot
 * be sent from the UI. The reply is parsed into a HttpResponseUtils wrapper. On the SUCCESS result
 * a dialog confirms the post and its OK button opens MainActivity; any other result shows a
 * failure toast.
 */
package com.brinelia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.LoginUser;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class AdviceActivity extends cBaseActivity implements View.OnClickListener {
    private Button btn_Submit;
    private ImageView iv_Back;
    private EditText et_advice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.btn_Submit:
                submitClick();
                break;
        }
    }

    /**
     * Builds the form from the user ID, a fixed OSTYPE value of "1", the device SDK level and the
     * raw text, then posts it asynchronously. The reply arrives in mAdviceHandler, not here.
     */
    private void submitClick() {

        RequestParams params = new RequestParams();
        params.add("USERID",String.valueOf(JZSApplication.getInstance().getUserID()));
        params.add("OSTYPE","1");
        params.add("OSVERSION",String.valueOf(Build.VERSION.SDK_INT));
        String content = et_advice.getText().toString();
        params.add("CONTENT",content);

        HttpClientUtils.httpPost("user/CommitFeedback",params,mAdviceHandler);
    }

    /**
     * One shared handler serves every submission. Only onSuccess and the two-argument onFailure do
     * visible work; the other overrides just call super.
     */
    private AsyncHttpResponseHandler mAdviceHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // The TypeToken keeps the generic arguments, so JsonUtils can build the typed wrapper
            // at runtime. A LoginUser payload type is declared, though nothing here reads it.
            Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
            }.getType();
            HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils.json2bean(responseBody, type);
            // If parsing returns null, the callback ends silently and the user sees neither the
            // dialog nor a toast.
            if (httpResponse != null) {
                httpResponse.getMsg();
                if (httpResponse.getResult().equals(com.brinelia.config.Enum.ResponseResult.SUCCESS.getValue())) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AdviceActivity.this);
                    builder.setMessage(R.string.msg_advice_success);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // OK starts MainActivity. This activity is not finished here.
                            Intent intent = new Intent(AdviceActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }else {
                    // A reply that parsed but carried any result other than SUCCESS lands here.
                    Toast.makeText(AdviceActivity.this,"提交失败，请稍后重试!",Toast.LENGTH_SHORT ).show();
                }

            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Shown when the request itself fails. The typed text stays in the box, so submitting
            // again resends it.
            Toast.makeText(AdviceActivity.this,"提交失败!",Toast.LENGTH_SHORT ).show();
        }

    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_advice);
    }

    @Override
    public void findViewById() {
        btn_Submit = (Button) findViewById(R.id.btn_Submit);
        iv_Back = (ImageView) findViewById(R.id.iv_Back);
        et_advice = (EditText) findViewById(R.id.et_advice);
    }

    @Override
    public void initWidgets() {
        btn_Submit.setOnClickListener(this);
        iv_Back.setOnClickListener(this);
        // 设置提交按钮不可用
        btn_Submit.setEnabled(false);

        // 设置输入框文本变化事件
        et_advice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads the field rather than s. After each edit the button tracks whether
                // any character is present; for example, deleting the last character disables it
                // again.
                if (et_advice.getText().length() > 0) {
                    btn_Submit.setEnabled(true);
                } else {
                    btn_Submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

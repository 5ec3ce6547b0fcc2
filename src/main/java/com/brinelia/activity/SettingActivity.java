/*
 * Shows four notification switches (new messages, sound, vibration and telephone) and keeps them
 * in step with the server, the chat SDK options, stored preferences and the saved login user. A
 * tap goes through onClick to a *SettingClick method. That method builds the four setting values,
 * leaving empty the ones that should not change, and posts them through updateServerSetting. Only
 * when the server reports success does the response handler flip the matching Boolean fields and
 * call the apply methods. Those methods move the switch knob, update EMChatOptions and
 * PreferenceUtils, write the value onto the application's LoginUser and save it through UserDao.
 * setContentLayout seeds the four flags from the login user, and initWidgets then draws each
 * switch from them, so the flags must be set before any apply or click method runs.
 */
package com.brinelia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.reflect.TypeToken;
import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.LoginUser;
import com.brinelia.config.Enum.ResponseResult;
import com.brinelia.config.Enum.Status;
import com.brinelia.dao.UserDao;
import com.brinelia.utils.HttpClientUtils;
import com.brinelia.utils.HttpResponseUtils;
import com.brinelia.utils.JsonUtils;
import com.brinelia.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * Setting Activity
 */
public class SettingActivity extends cBaseActivity implements View.OnClickListener {

    /**
     * Each switch is a row whose background shows on or off, with a knob image that the apply
     * methods pin to the right edge when on and the left edge when off.
     */
    private RelativeLayout rl_ReceNewInfoSetting;
    private RelativeLayout rl_SoundNoticeSetting;
    private RelativeLayout rl_VibrationSetting;
    private RelativeLayout rl_TelephoneSetting;
    private ImageView iv_ReceNewInfoSetting;
    private ImageView iv_SoundNotinceSetting;
    private ImageView iv_VibrationSetting;
    private ImageView iv_TelephoneSetting;
    private ImageView iv_Back;

    /**
     * Current on/off state of each switch, read from the login user in setContentLayout and
     * flipped only after a successful server reply; these are boxed, so testing one in a condition
     * before setContentLayout sets it throws NullPointerException.
     */
    private Boolean isReceNewInfo;
    private Boolean isTelephone;
    private Boolean isSoundNotice;
    private Boolean isVibration;

    /**
     * Set from the login user's ID in setContentLayout and sent as USERID with every update
     * request.
     */
    private String userID;

    /**
     * Chat SDK options fetched once in setContentLayout; each apply method changes one flag on
     * this object and hands it back to EMChatManager so the change takes effect.
     */
    private EMChatOptions chatOptions;
    /**
     * Captured when the activity is constructed; setContentLayout reads the login user again
     * through a local variable of the same name.
     */
    private LoginUser loginUser = JZSApplication.getLoginUser();

    @Override
    public void onClick(View v) {
        // The row and its knob image route to the same toggle, so a tap anywhere on a switch has
        // one effect; ids not listed fall to default and are ignored.
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;

            case R.id.rl_ReceNewInfoSetting:
                receNewInfoSettingClick();
                break;

            case R.id.iv_ReceNewInfoSetting:
                receNewInfoSettingClick();
                break;

            case R.id.rl_SoundNoticeSetting:
                soundNoticeSettingClick();
                break;

            case R.id.iv_SoundNotinceSetting:
                soundNoticeSettingClick();
                break;

            case R.id.rl_VibrationSetting:
                vibrationSettingClick();
                break;

            case R.id.iv_VibrationSetting:
                vibrationSettingClick();
                break;

            case R.id.rl_TelephoneSetting:
                telephoneSettingClick();
                break;
            case R.id.iv_TelephoneSetting:
                telephoneSettingClick();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles new-message notifications together with sound and vibration on the server.
     */
    private void receNewInfoSettingClick() {
        // Phone is left empty so the server request and the success handler leave it unchanged,
        // while the other three move together: with notifications on, all three are sent as
        // UNACTIVE, and with them off, all three go as ACTIVE.
        String phoneSetting = "";
        String voiceReminedSetting = Status.ACTIVE.getValue();
        String vibrateReminedSetting = Status.ACTIVE.getValue();
        String receNewInfoSetting = Status.ACTIVE.getValue();
        if (isReceNewInfo) {
            receNewInfoSetting = Status.UNACTIVE.getValue();
            voiceReminedSetting = Status.UNACTIVE.getValue();
            vibrateReminedSetting = Status.UNACTIVE.getValue();
        }
        // No local state changes here; the flags flip only in the success callback of
        // updateServerSetting.
        updateServerSetting(userID, phoneSetting, voiceReminedSetting, vibrateReminedSetting, receNewInfoSetting);
    }

    /**
     * Applies the new-message notification state to the switch, chat options and stored user.
     */
    private void receNewInfoSetting() {
        // Reads the flag rather than flipping it, so it can also just redraw the current state, as
        // initWidgets does.
        if (isReceNewInfo) {
            rl_ReceNewInfoSetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
            // A fresh LayoutParams with a single alignment rule replaces the knob's old params, so
            // the left and right rules never sit on it together.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_ReceNewInfoSetting.setLayoutParams(rl);
            chatOptions.setNotificationEnable(true);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgNotification(true);
            // Integer.valueOf parses the status string, so the status values must be numeric text
            // or this throws NumberFormatException.
            JZSApplication.getLoginUser().setRECENEWINFOSETTING(Integer.valueOf(Status.ACTIVE.getValue()));
        } else {
            rl_ReceNewInfoSetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_ReceNewInfoSetting.setLayoutParams(rl);
            chatOptions.setNotificationEnable(false);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgNotification(false);
            JZSApplication.getLoginUser().setRECENEWINFOSETTING(Integer.valueOf(Status.UNACTIVE.getValue()));
        }
        // Persists the changed login user to the local database after every apply, so the saved
        // copy matches the switch.
        updateUserDao();
    }

    /**
     * Toggles the sound reminder; notifications go off when both sound and vibration are off.
     */
    private void soundNoticeSettingClick() {
        // Vibration is sent empty so only the sound branch of the success handler runs.
        String phoneSetting = "";
        String voiceReminedSetting = Status.ACTIVE.getValue();
        String vibrateReminedSetting = "";
        String receNewInfoSetting = Status.ACTIVE.getValue();
        // Turning sound off also turns new-message notifications off when vibration is already
        // off, leaving no reminder enabled; for example, sound on and vibration off sends voice
        // UNACTIVE and rece UNACTIVE, while with vibration on rece stays ACTIVE.
        if (isSoundNotice) {
            voiceReminedSetting = Status.UNACTIVE.getValue();
            if (!isVibration) {
                receNewInfoSetting = Status.UNACTIVE.getValue();
            }
        }
        updateServerSetting(userID, phoneSetting, voiceReminedSetting, vibrateReminedSetting, receNewInfoSetting);
    }

    /**
     * Applies the sound reminder state to the switch, chat options and stored user.
     */
    private void soundNoticeSetting() {
        // Mirrors receNewInfoSetting for the sound flag; the login user's voice setter takes the
        // status string directly, while the other three take a parsed Integer.
        if (isSoundNotice) {
            rl_SoundNoticeSetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_SoundNotinceSetting.setLayoutParams(rl);
            chatOptions.setNoticeBySound(true);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgSound(true);
            JZSApplication.getLoginUser().setVOICEREMINEDSETTING(Status.ACTIVE.getValue());
        } else {
            rl_SoundNoticeSetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_SoundNotinceSetting.setLayoutParams(rl);
            chatOptions.setNoticeBySound(false);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgSound(false);
            JZSApplication.getLoginUser().setVOICEREMINEDSETTING(Status.UNACTIVE.getValue());
        }
        updateUserDao();
    }

    /**
     * Writes the shared login user through a new UserDao on the application context, so every
     * apply method persists whatever the in-memory user now holds, including fields set by other
     * switches.
     */
    private void updateUserDao() {
        UserDao userDao = new UserDao(JZSApplication.applicationContext);
        userDao.saveUser(JZSApplication.getLoginUser());
    }

    /**
     * Toggles the vibration reminder; notifications go off when both sound and vibration are off.
     */
    private void vibrationSettingClick() {
        // Voice is sent empty so only the vibration branch of the success handler runs; receive
        // goes off only when sound is already off, so vibration on and sound off sends vibrate
        // UNACTIVE and rece UNACTIVE.
        String phoneSetting = "";
        String voiceReminedSetting = "";
        String vibrateReminedSetting = Status.ACTIVE.getValue();
        String receNewInfoSetting = Status.ACTIVE.getValue();
        if (isVibration) {
            vibrateReminedSetting = Status.UNACTIVE.getValue();
            if (!isSoundNotice) {
                receNewInfoSetting = Status.UNACTIVE.getValue();
            }
        }
        updateServerSetting(userID, phoneSetting, voiceReminedSetting, vibrateReminedSetting, receNewInfoSetting);
    }

    /**
     * Applies the vibration reminder state to the switch, chat options and stored user.
     */
    private void vibrationSetting() {
        // Same pattern as the sound switch, applied to the vibration flag in the chat options,
        // preferences and login user.
        if (isVibration) {
            rl_VibrationSetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_VibrationSetting.setLayoutParams(rl);
            chatOptions.setNoticedByVibrate(true);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgVibrate(true);
            JZSApplication.getLoginUser().setVIBRATEREMINEDSETTING(Integer.valueOf(Status.ACTIVE.getValue()));
        } else {
            rl_VibrationSetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_VibrationSetting.setLayoutParams(rl);
            chatOptions.setNoticedByVibrate(false);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(this).setSettingMsgVibrate(false);
            JZSApplication.getLoginUser().setVIBRATEREMINEDSETTING(Integer.valueOf(Status.UNACTIVE.getValue()));
        }
        updateUserDao();
    }

    /**
     * Toggles the telephone setting on the server.
     */
    private void telephoneSettingClick() {
        // Only the phone value is filled and the three notification values go empty, so none of
        // the first three success branches run, since each needs at least two non-empty values.
        String phoneSetting = Status.ACTIVE.getValue();
        String voiceReminedSetting = "";
        String vibrateReminedSetting = "";
        String receNewInfoSetting = "";
        if (isTelephone) {
            phoneSetting = Status.UNACTIVE.getValue();
        }
        updateServerSetting(userID, phoneSetting, voiceReminedSetting, vibrateReminedSetting, receNewInfoSetting);
    }

    /**
     * Applies the telephone setting state to the switch and stored user.
     */
    private void telephoneSetting() {
        // Touches no chat options or preferences; the phone state lives only on the login user and
        // its saved copy.
        if (isTelephone) {
            rl_TelephoneSetting.setBackgroundResource(R.drawable.regi_pwd_bg_open);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_TelephoneSetting.setLayoutParams(rl);
            JZSApplication.getLoginUser().setPHONESETTING(Integer.valueOf(Status.ACTIVE.getValue()));
        } else {
            rl_TelephoneSetting.setBackgroundResource(R.drawable.regi_pwd_bg_close);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_TelephoneSetting.setLayoutParams(rl);
            JZSApplication.getLoginUser().setPHONESETTING(Integer.valueOf(Status.UNACTIVE.getValue()));
        }
        updateUserDao();
    }

    /**
     * Sends the changed settings to the server and, on success, updates the local state.
     * An empty value means the setting is not changed.
     */
    private void updateServerSetting(String userId, final String phoneSetting, final String voiceReminedSetting, final String vibrateReminedSetting, final String receNewInfoSetting) {
        // All five keys are always put, empty ones included; the callback below uses the same
        // emptiness, captured through the final parameters, to decide which flags to flip.
        RequestParams rp = new RequestParams();
        rp.put("USERID", userId);
        rp.put("PHONESETTING", phoneSetting);
        rp.put("VOICEREMINEDSETTING", voiceReminedSetting);
        rp.put("VIBRATEREMINEDSETTING", vibrateReminedSetting);
        rp.put("RECENEWINFOSETTING", receNewInfoSetting);
        // The request runs asynchronously: the click method returns at once and the switch moves
        // only when onSuccess runs, while onFailure and a non-success result both leave every flag
        // and switch as it was.
        HttpClientUtils.httpPost("user/updateSetting", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // A TypeToken keeps the generic parameters so the body is parsed as
                // HttpResponseUtils of LoginUser; a null parse result skips all updates.
                Type type = new TypeToken<HttpResponseUtils<LoginUser, Object>>() {
                }.getType();
                HttpResponseUtils<LoginUser, Object> httpResponse = JsonUtils.json2bean(responseBody, type);
                if (httpResponse != null) {
                    httpResponse.getMsg();
                    if (httpResponse.getResult().equals(ResponseResult.SUCCESS.getValue())) {
                        // These branches are not exclusive: a receive toggle fills all three
                        // values, so this block and the next two all run. Starting from receive
                        // on, this block sets rece false and vibration and sound true, the next
                        // flips sound to false, and the third flips vibration to false, ending
                        // with all off. From receive off the same chain ends with all on.
                        if (!receNewInfoSetting.isEmpty() && !vibrateReminedSetting.isEmpty() && !voiceReminedSetting.isEmpty()) {
                            isReceNewInfo = !isReceNewInfo;
                            isVibration = !isReceNewInfo;
                            isSoundNotice = !isReceNewInfo;
                            receNewInfoSetting();
                            vibrationSetting();
                            soundNoticeSetting();
                        }
                        // For a sound toggle only this block runs, because vibrate was sent empty;
                        // receive is set from the value that was sent rather than flipped, since
                        // that value depended on the other reminder.
                        if (!voiceReminedSetting.isEmpty() && !receNewInfoSetting.isEmpty()) {
                            isSoundNotice = !isSoundNotice;
                            if (receNewInfoSetting.equals(Status.UNACTIVE.getValue())) {
                                isReceNewInfo = false;
                            } else {
                                isReceNewInfo = true;
                            }
                            receNewInfoSetting();
                            soundNoticeSetting();
                        }
                        // Reached by itself for a vibration toggle, because that toggle sends
                        // voice empty and so skips the two blocks above.
                        if (!vibrateReminedSetting.isEmpty() && !receNewInfoSetting.isEmpty()) {
                            isVibration = !isVibration;
                            if (receNewInfoSetting.equals(Status.UNACTIVE.getValue())) {
                                isReceNewInfo = false;
                            } else {
                                isReceNewInfo = true;
                            }
                            receNewInfoSetting();
                            vibrationSetting();
                        }
                        // Only the telephone toggle sends a non-empty phone value, so this flip
                        // never happens together with the blocks above.
                        if (!phoneSetting.isEmpty()) {
                            isTelephone = !isTelephone ? true : false;
                            telephoneSetting();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * set the content layout
     */
    @Override
    public void setContentLayout() {
        // Only inflates the layout and loads state; view lookup and drawing happen in findViewById
        // and initWidgets, which read the fields set here.
        setContentView(R.layout.activity_setting);
        chatOptions = EMChatManager.getInstance().getChatOptions();
        LoginUser loginUser = JZSApplication.getLoginUser();
        // String.valueOf lets a numeric setting on the login user be compared with the status
        // string; any value other than ACTIVE counts as off.
        if (String.valueOf(loginUser.getRECENEWINFOSETTING()).equals(Status.ACTIVE.getValue())) {
            isReceNewInfo = true;
        } else {
            isReceNewInfo = false;
        }

        if (String.valueOf(loginUser.getVOICEREMINEDSETTING()).equals(Status.ACTIVE.getValue())) {
            isSoundNotice = true;
        } else {
            isSoundNotice = false;
        }

        if (String.valueOf(loginUser.getVIBRATEREMINEDSETTING()).equals(Status.ACTIVE.getValue())) {
            isVibration = true;
        } else {
            isVibration = false;
        }

        String phoneSetting = String.valueOf(loginUser.getPHONESETTING());
        if (phoneSetting.equals(Status.ACTIVE.getValue())) {
            isTelephone = true;
        } else {
            isTelephone = false;
        }
        if (loginUser != null) {
            userID = String.valueOf(loginUser.getID());
        }
    }

    /**
     * find the views by id
     */
    @Override
    public void findViewById() {
        // Fills the view fields by id from activity_setting, which must already be the content
        // view; a cast fails if an id names a different view type.
        rl_ReceNewInfoSetting = (RelativeLayout) findViewById(R.id.rl_ReceNewInfoSetting);
        rl_SoundNoticeSetting = (RelativeLayout) findViewById(R.id.rl_SoundNoticeSetting);
        rl_VibrationSetting = (RelativeLayout) findViewById(R.id.rl_VibrationSetting);
        rl_TelephoneSetting = (RelativeLayout) findViewById(R.id.rl_TelephoneSetting);
        iv_ReceNewInfoSetting = (ImageView) findViewById(R.id.iv_ReceNewInfoSetting);
        iv_SoundNotinceSetting = (ImageView) findViewById(R.id.iv_SoundNotinceSetting);
        iv_VibrationSetting = (ImageView) findViewById(R.id.iv_VibrationSetting);
        iv_TelephoneSetting = (ImageView) findViewById(R.id.iv_TelephoneSetting);
        iv_Back = (ImageView) findViewById(R.id.iv_Back);
    }

    /**
     * init the widgets
     */
    @Override
    public void initWidgets() {
        // Registers this activity as listener for the row and the knob of every switch, plus the
        // back arrow.
        rl_ReceNewInfoSetting.setOnClickListener(this);
        rl_SoundNoticeSetting.setOnClickListener(this);
        rl_VibrationSetting.setOnClickListener(this);
        rl_TelephoneSetting.setOnClickListener(this);
        iv_ReceNewInfoSetting.setOnClickListener(this);
        iv_SoundNotinceSetting.setOnClickListener(this);
        iv_VibrationSetting.setOnClickListener(this);
        iv_TelephoneSetting.setOnClickListener(this);
        iv_Back.setOnClickListener(this);

        // Draws each switch from the flags loaded in setContentLayout; this also pushes them into
        // the chat options and preferences and saves the login user four times, without any server
        // call.
        receNewInfoSetting();
        soundNoticeSetting();
        vibrationSetting();
        telephoneSetting();
    }
}

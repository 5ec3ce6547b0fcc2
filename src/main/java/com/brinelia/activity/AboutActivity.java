/*
 * Shows the about screen: the app's version text, an update marker, and three rows that either
 * open a web page or run a version check. The work is split across three base-class hooks: layout,
 * view lookup and widget setup. initWidgets uses the fields that findViewById assigns, so the
 * lookup has to run first. Each time the screen opens, the first stored version record is also
 * saved back with its flag set to IGNORE.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.bean.JZSVersion;
import com.brinelia.dao.VersionDao;
import com.brinelia.utils.CheckVersionAndUpdateUtils;

public class AboutActivity extends cBaseActivity implements View.OnClickListener {
    private ImageView iv_Back;
    private TextView tv_product;
    private RelativeLayout rl_functionIntr;
    private RelativeLayout rl_CheckUpdate;
    private RelativeLayout rl_UserAgreement;
    private TextView updata_flag;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void findViewById() {
        iv_Back = (ImageView) findViewById(R.id.iv_Back);
        rl_CheckUpdate = (RelativeLayout) findViewById(R.id.rl_CheckUpdate);
        rl_functionIntr = (RelativeLayout) findViewById(R.id.rl_functionIntr);
        rl_UserAgreement = (RelativeLayout) findViewById(R.id.rl_UserAgreement);
        tv_product = (TextView) findViewById(R.id.tv_product);
        updata_flag = (TextView) findViewById(R.id.updata_flag);

    }

    @Override
    public void initWidgets() {
        // 设置监听事件
        iv_Back.setOnClickListener(this);
        rl_CheckUpdate.setOnClickListener(this);
        rl_functionIntr.setOnClickListener(this);
        rl_UserAgreement.setOnClickListener(this);

        // 设置当前的产品版本
        tv_product.setText(JZSApplication.getInstance().getVersion());

        // 获取版本升级状态
        CheckVersionAndUpdateUtils.getInstance(this.mContext).updateVersionFlag(updata_flag);

        // 将版本提示标记为已忽略
        VersionDao dao = new VersionDao(JZSApplication.applicationContext);
        JZSVersion version = dao.getVersionfirst();
        version.setFlag(com.brinelia.config.Enum.VersionFlag.IGNORE.getValue());
        dao.saveVersion(version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.rl_functionIntr:// 功能介绍
                // Both web rows reuse WebViewActivity and differ only in the URL and TITLE extras
                // they pass to it.
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("URL", "http://www.app-site.example/App/introduction.html");
                intent.putExtra("TITLE", "功能介绍");
                startActivity(intent); // 功能介绍
                break;
            case R.id.rl_CheckUpdate:// 检查版本更新
                // The check goes to the shared helper with the UPDATASURFACE type. This screen
                // does nothing with the outcome.
                CheckVersionAndUpdateUtils.getInstance(mContext).checkVersion(
                        com.brinelia.config.Enum.VersionType.UPDATASURFACE.getValue());
                break;
            case R.id.rl_UserAgreement:// 用户协议
                Intent intent2 = new Intent(AboutActivity.this, WebViewActivity.class);
                intent2.putExtra("URL", "http://www.app-site.example/App/agreement.html");
                intent2.putExtra("TITLE", "家长说用户协议");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}

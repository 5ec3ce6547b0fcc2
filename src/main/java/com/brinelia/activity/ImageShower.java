/*
 * Full-screen avatar viewer: the USERID extra is parsed to an int, JZSImageUtils supplies the
 * drawable for that user, and a tap on the image finishes.
 */
package com.brinelia.activity;

import android.view.View;
import android.widget.ImageView;

import com.brinelia.R;
import com.brinelia.utils.JZSImageUtils;

/**
 * Shows the avatar of the user in extra "USERID" full screen; a tap closes it.
 */
public class ImageShower extends cBaseActivity implements View.OnClickListener {
	private ImageView iv_bigavatar;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_imageshower);
	}

	@Override
	public void findViewById() {
		iv_bigavatar = (ImageView) findViewById(R.id.iv_bigavatar);
	}

	@Override
	public void initWidgets() {
		iv_bigavatar.setOnClickListener(this);
		// USERID must be present and numeric; a null or non-numeric extra makes Integer.valueOf
		// throw before any image is set.
		int userID = Integer.valueOf(getIntent().getStringExtra("USERID"));
		iv_bigavatar.setImageDrawable(JZSImageUtils.getImageDrawable(this, userID));//显示头像
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

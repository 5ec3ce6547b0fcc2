/*
 * Every subclass notifies the EMChatManager singleton on each resume, right after the standard
 * onResume work.
 */
package com.brinelia.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
}

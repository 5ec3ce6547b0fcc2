// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import android.content.Intent;

/**
 * Gives the Intent a new-message notification opens when tapped.
 */
public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}

package com.brinelia.activity;

import android.app.Activity;

public class NoticesActivity extends Activity {
}

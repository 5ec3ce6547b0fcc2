package com.brinelia.activity;

import android.app.Activity;

public class DiscussIntrActivity extends Activity {
}

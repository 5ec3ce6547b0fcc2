package com.brinelia.activity;

import android.app.Activity;

public class InputGroupNameActivity extends Activity {
}

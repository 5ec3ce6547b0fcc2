package com.brinelia.activity;

import android.app.Activity;

public class PersonDetailActivity extends Activity {
}

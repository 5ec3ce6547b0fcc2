package com.brinelia.activity;

import android.app.Activity;

public class ForwardOfficialAccountActivity extends Activity {
}

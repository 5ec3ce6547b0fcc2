package com.brinelia.activity;

import android.app.Activity;

public class ImageShower extends Activity {
}

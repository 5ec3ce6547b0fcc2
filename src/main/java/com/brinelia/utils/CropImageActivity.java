/*
 * Lets the user accept or reject a picture and, on accept, hands back a square JPEG of it. The
 * bitmap decoded in onCreate is the one cut in onClick. Every click ends the activity, with a
 * result set first.
 */
package com.brinelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brinelia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at extra "path". Confirm crops it to its centred square, writes that as a JPEG
 * in the cache directory and returns RESULT_OK with the file's path as extra "path"; cancel
 * returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		// Decoded at full size from the path the caller put in the intent.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.iv_cropimage)).setImageBitmap(bitmap);
		findViewById(R.id.btn_cropok).setOnClickListener(this);
		findViewById(R.id.btn_cropcancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cropok:
			//截取居中的正方形
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The offsets centre the square: a 1200x800 image gives size 800, an x offset of 200
			// and a y offset of 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
			// The file name never changes, so each crop overwrites the previous one.
			File file = new File(getCacheDir(), "crop_image.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				square.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			} catch (IOException e) {
				// If writing fails, the caller gets cancellation instead of a path.
				setResult(RESULT_CANCELED);
			}
			break;
		default:
			setResult(RESULT_CANCELED);
			break;
		}
		// setResult has already run on every branch, so the caller receives the result once the
		// activity finishes.
		finish();
	}
}

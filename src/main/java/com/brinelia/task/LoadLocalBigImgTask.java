/*
 * Decodes a local image file off the main thread at a scaled size and shows it in a PhotoView,
 * toggling a progress bar around the work. A file that cannot be decoded is replaced by a
 * placeholder drawable. Only real decodes are stored in ImageCache, keyed by the file path.
 */
package com.brinelia.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.brinelia.R;
import com.brinelia.utils.ImageCache;
import com.brinelia.widget.photoview.PhotoView;

/**
 * 加载本地原图
 *
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

	private int width;
	private int height;
	private String path;
	private PhotoView photoView;
	private ProgressBar pb;
	private Context context;
	// Set when the image could not be decoded, so the placeholder is not cached under its path.
	private boolean failed;

	public LoadLocalBigImgTask(Context context, String path, PhotoView photoView, ProgressBar pb, int width, int height) {
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// An image with a non-zero rotation stays hidden behind the progress bar until the decode
		// finishes; an unrotated one shows the view at once.
		int degree = ImageUtils.readPictureDegree(path);
		if (degree != 0) {
			pb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap=null;
		try {
			 bitmap = ImageUtils.decodeScaleImage(path,width,height);
		} catch (Exception ex) {
			EMLog.d("JZSDebug.LoadLocalBigImgTask.doInBackground",ex.getMessage());
			ex.printStackTrace();
		}

		// Both a thrown exception and a null decode end here; the flag tells onPostExecute not to
		// cache the placeholder under this path.
		if(bitmap==null){
			failed = true;
			bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.default_image);
		}
		if(null!=bitmap&&!bitmap.isRecycled()){
			
		}
		 return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		pb.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.VISIBLE);
		if(result!=null){
			if(!failed)
				ImageCache.getInstance().put(path, result);
		}else{
			// Reached only if the placeholder decode also returned null, giving a second fallback
			// image.
			result = BitmapFactory.decodeResource(context.getResources(),R.drawable.signin_local_gallry);
		}
		
		photoView.setImageBitmap(result);
		if(result!=null&&!result.isRecycled()){
			
		}
	}

}

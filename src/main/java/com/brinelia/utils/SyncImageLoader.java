/*
 * Loads image files from local paths into Drawables on background threads and hands each result to
 * an OnImageLoadListener through a Handler. Decoded images are cached in a map keyed by path, held
 * by soft references so the GC can drop them. Each public loadImage call starts its own thread.
 * That thread blocks on lock while lock() is in effect and resumes when unlock() calls notifyAll.
 * It then loads only if firstLoad is still set or the position lies inside the range given to
 * setLoadLimit.
 */
package com.brinelia.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class SyncImageLoader {
	/**
	 * Monitor shared by the worker threads (which wait on it) and unlock() (which notifies on it).
	 */
	private Object lock = new Object();
	//设置是否可以下载图片，滑动状态、加载完毕为false 空闲状态为true
	private boolean mAllowLoad = true;
	//设置第一次进入程序，如果不下载图片列表会空白
	private boolean firstLoad = true;
	//滑动开始位置
	private int mStartLoadLimit = 0;
	//停止下载图片位置
	private int mStopLoadLimit = 0;  
	/**
	 * Built with no Looper argument, so it binds to the constructing thread's Looper, and every
	 * listener callback below runs on that thread.
	 */
	final Handler handler = new Handler();
	//缓存所有下载图片，SoftReference保证在内存不足时被系统自动释放
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;
	public SyncImageLoader() {
		this.imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}
	//设置下载的图片位置
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous limits stay; for example, setLoadLimit(10,
		// 5) changes nothing.
		if(startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}
	//恢复加载状态，允许加载图片
	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}
	//加载完毕当数据适配器时，锁定加载图片
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}
	//当滚动条滚动进行加载
	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			// Wakes every worker thread currently blocked in wait(), not just one.
			lock.notifyAll();
		}
	}
	//此回调异步返回，避免多张图片同时加载的时候阻塞
	public  interface OnImageLoadListener {
		public void onImageLoad(Integer position, View v,Drawable drawable);
		public void onError(Integer position,View v);
	}
	
	public void loadImage(final Integer position,final String imageUrl,final View v,final OnImageLoadListener listener){
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (lock) {
					// This is a single if, not a loop, so a woken thread goes on without
					// re-waiting; the mAllowLoad checks below still decide whether it loads.
					if(!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(mAllowLoad  && firstLoad) {
					loadImage(imageUrl, position, v, listener);
				}
				
				// With limits 3..8, position 5 loads and position 9 is skipped; both ends are
				// inclusive.
				if(mAllowLoad && position <= mStopLoadLimit && position >= mStartLoadLimit) {
					loadImage(imageUrl, position, v, listener);
				}
			}
        }).start();
	}
		/**
		 * Runs on the worker thread. A cache hit posts straight away, but a soft reference that
		 * has been cleared falls through and decodes the file again.
		 */
		private void loadImage(final String imageUrl,final Integer position,final View v,final OnImageLoadListener listener){
			// 如果缓存过就会从缓存中取出图像
	        if (imageCache.containsKey(imageUrl)) {
	            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
	            final Drawable d = softReference.get();
	            if (d != null) {
	            	handler.post(new Runnable() {
						@Override
						public void run() {
							if(mAllowLoad) {
								listener.onImageLoad(position, v, d);
							}
						}
					});
					return;
	            }
	        }
	     // 缓存中没有图像，则从文件解码图像，并将其缓存到内存中
	        try {  
	        	BitmapFactory.Options opts = new BitmapFactory.Options();
	            // First pass reads only the image bounds without allocating pixels, so
	            // computeSampleSize can pick a downscale factor for the real decode that follows.
	            opts.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(imageUrl, opts);
	            opts.inSampleSize = ImageUtils.computeSampleSize(opts, -1,10000);
	            opts.inJustDecodeBounds = false;
	            final Drawable d = new BitmapDrawable(BitmapFactory.decodeFile(imageUrl, opts));
	            if (d != null) {
	            	imageCache.put(imageUrl, new SoftReference<Drawable>(d));
				}
	            handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the handler thread, so a result is dropped if lock()
						// was called after the decode finished.
						if(mAllowLoad) {
							listener.onImageLoad(position, v, d);
						}
					}
				});
	        } catch (final Exception e) {
	        	handler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike the success path, errors are reported even while loading is
						// locked.
						listener.onError(position, v);
					}
				});
	            e.printStackTrace();
	        }
	}
}

/*
 * Holds decoded bitmaps for the whole process. Readers call get, and JZSImageUtils puts decoded
 * headers and removes a header's entry after a new download.
 */
package com.brinelia.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache, keyed by file path or by "USER_<id>" / "DISCUSS_<uuid>" for headers.
 * It holds up to an eighth of the heap.
 */
public class ImageCache {
	private static ImageCache instance = new ImageCache();
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The budget is in bytes, the same unit sizeOf returns: a 256 MB heap limit gives about 32
		// MB before the least recently used bitmaps are evicted.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static ImageCache getInstance() {
		return instance;
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void remove(String key) {
		cache.remove(key);
	}
}

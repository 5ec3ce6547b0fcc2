/*
 * Picks a BitmapFactory inSampleSize from the width and height already read into options.
 */
package com.brinelia.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Sample size for decoding an image whose bounds are in options: the one that keeps both
	 * sides at least minSideLength, but no less than needed to bring it down to maxNumOfPixels
	 * pixels (-1: no such limit). Sizes up to 8 are rounded up to a power of 2, larger ones to a
	 * multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the side limit is off, or keeping both sides at minSideLength would leave more
		// pixels than maxNumOfPixels allows, lowerBound is used.
		if (upperBound < lowerBound || minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		// Example: 3000x2000 with minSideLength 200 and no pixel limit gives upperBound min(15,
		// 10) = 10. That is above 8, so the result is (10 + 7) / 8 * 8 = 16.
		if (initialSize > 8) {
			return (initialSize + 7) / 8 * 8;
		}
		int roundedSize = 1;
		// Example: 4000x3000 with a 1000000-pixel limit gives lowerBound ceil(sqrt(12)) = 4, which
		// is already a power of 2, so the result is 4.
		while (roundedSize < initialSize) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}
}

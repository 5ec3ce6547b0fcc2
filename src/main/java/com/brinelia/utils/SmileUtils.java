/*
 * Maps bracketed smiley codes to drawable resources and turns the codes found in a message into
 * image spans. The public constants define the codes, the static block pairs each code with its
 * ee_N drawable, and getSmiledText and containsKey both read that one map.
 */
package com.brinelia.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.brinelia.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Smiley keys in text and the drawables they stand for. The ee_N fields are read by reflection
 * (DiscussActivity), so this class must keep its name and fields.
 */
public class SmileUtils {
	/**
	 * getSmiledText recognises only these exact strings, so changing a value stops text that holds
	 * the old code from showing its icon.
	 */
	public static final String ee_1 = "[s1]";
	public static final String ee_2 = "[s2]";
	public static final String ee_3 = "[s3]";
	public static final String ee_4 = "[s4]";
	public static final String ee_5 = "[s5]";
	public static final String ee_6 = "[s6]";
	public static final String ee_7 = "[s7]";
	public static final String ee_8 = "[s8]";
	public static final String ee_9 = "[s9]";
	public static final String ee_10 = "[s10]";
	public static final String ee_11 = "[s11]";
	public static final String ee_12 = "[s12]";
	public static final String ee_13 = "[s13]";
	public static final String ee_14 = "[s14]";
	public static final String ee_15 = "[s15]";
	public static final String ee_16 = "[s16]";
	public static final String ee_17 = "[s17]";
	public static final String ee_18 = "[s18]";
	public static final String ee_19 = "[s19]";
	public static final String ee_20 = "[s20]";
	public static final String ee_21 = "[s21]";
	public static final String ee_22 = "[s22]";
	public static final String ee_23 = "[s23]";
	public static final String ee_24 = "[s24]";
	public static final String ee_25 = "[s25]";
	public static final String ee_26 = "[s26]";
	public static final String ee_27 = "[s27]";
	public static final String ee_28 = "[s28]";
	public static final String ee_29 = "[s29]";
	public static final String ee_30 = "[s30]";
	public static final String ee_31 = "[s31]";
	public static final String ee_32 = "[s32]";
	public static final String ee_33 = "[s33]";
	public static final String ee_34 = "[s34]";
	public static final String ee_35 = "[s35]";

	/**
	 * Filled once when the class loads and only read afterwards.
	 */
	private static final Map<String, Integer> emoticons = new HashMap<String, Integer>();

	static {
		// Each code is paired with the drawable of the same number. A new smiley needs a constant,
		// a drawable and a line here.
		emoticons.put(ee_1, R.drawable.ee_1);
		emoticons.put(ee_2, R.drawable.ee_2);
		emoticons.put(ee_3, R.drawable.ee_3);
		emoticons.put(ee_4, R.drawable.ee_4);
		emoticons.put(ee_5, R.drawable.ee_5);
		emoticons.put(ee_6, R.drawable.ee_6);
		emoticons.put(ee_7, R.drawable.ee_7);
		emoticons.put(ee_8, R.drawable.ee_8);
		emoticons.put(ee_9, R.drawable.ee_9);
		emoticons.put(ee_10, R.drawable.ee_10);
		emoticons.put(ee_11, R.drawable.ee_11);
		emoticons.put(ee_12, R.drawable.ee_12);
		emoticons.put(ee_13, R.drawable.ee_13);
		emoticons.put(ee_14, R.drawable.ee_14);
		emoticons.put(ee_15, R.drawable.ee_15);
		emoticons.put(ee_16, R.drawable.ee_16);
		emoticons.put(ee_17, R.drawable.ee_17);
		emoticons.put(ee_18, R.drawable.ee_18);
		emoticons.put(ee_19, R.drawable.ee_19);
		emoticons.put(ee_20, R.drawable.ee_20);
		emoticons.put(ee_21, R.drawable.ee_21);
		emoticons.put(ee_22, R.drawable.ee_22);
		emoticons.put(ee_23, R.drawable.ee_23);
		emoticons.put(ee_24, R.drawable.ee_24);
		emoticons.put(ee_25, R.drawable.ee_25);
		emoticons.put(ee_26, R.drawable.ee_26);
		emoticons.put(ee_27, R.drawable.ee_27);
		emoticons.put(ee_28, R.drawable.ee_28);
		emoticons.put(ee_29, R.drawable.ee_29);
		emoticons.put(ee_30, R.drawable.ee_30);
		emoticons.put(ee_31, R.drawable.ee_31);
		emoticons.put(ee_32, R.drawable.ee_32);
		emoticons.put(ee_33, R.drawable.ee_33);
		emoticons.put(ee_34, R.drawable.ee_34);
		emoticons.put(ee_35, R.drawable.ee_35);
	}

	/**
	 * The text with each smiley key in it shown as its drawable.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		// Spans are set on a new Spannable, so the input string is left unchanged.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		// Map order does not matter: every code ends in "]", so "[s1]" never matches inside
		// "[s10]", and no two spans overlap.
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			int start = text.indexOf(key);
			while (start != -1) {
				// Each occurrence gets its own ImageSpan, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
				// typed at either edge out of the span.
				spannable.setSpan(new ImageSpan(context, entry.getValue()), start,
						start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching from the end of the match moves past it: in "[s2][s2]" the second
				// search starts at index 4 and finds the next copy there.
				start = text.indexOf(key, start + key.length());
			}
		}
		return spannable;
	}

	/**
	 * Exact match only, so "[s1] " with a trailing space is not a key.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}

/*
 * Checks the format of user input.
 */
package com.brinelia.utils;

/**
 * Input checks.
 */
public class RegexUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches requires the whole string to fit, so a number with spaces, a leading +86 or 12
		// digits fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}

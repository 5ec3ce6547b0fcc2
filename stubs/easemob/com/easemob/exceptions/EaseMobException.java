// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.exceptions;

/**
 * Error raised by the IM calls.
 */
public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}

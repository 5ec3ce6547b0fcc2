/*
 * Carries one row of the userheader table: the id, the raw image bytes and the number of failed
 * download tries, as filled by JZSImageUtils.saveHeader.
 */
package com.brinelia.bean;

/**
 * Avatar bytes kept for a user id. A discussion logo is kept under the negated discussion id.
 */
public class UserHeader {
	private int userId;
	private byte[] userHeader;
	/**
	 * saveHeader resets this to 0 and then adds one for each failed try.
	 */
	private int downErrorTimes;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public byte[] getUserHeader() {
		return userHeader;
	}

	public void setUserHeader(byte[] userHeader) {
		this.userHeader = userHeader;
	}

	public int getDownErrorTimes() {
		return downErrorTimes;
	}

	public void setDownErrorTimes(int downErrorTimes) {
		this.downErrorTimes = downErrorTimes;
	}
}

/*
 * Declares two callbacks, one for moving into the blacklist and one for moving out.
 */
package com.brinelia.utils;

public interface BlacklistInterface {

	public void moveToBlacklistCallBack();

	public void moveFromBlackListCallBack();

}

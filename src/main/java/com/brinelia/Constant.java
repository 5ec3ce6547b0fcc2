/*
 * Shared string constants: display labels for official accounts and discussion groups, reserved
 * user names for two list items, and a message attribute key.
 */
package com.brinelia;

public class Constant {

    public static final String OFFICIALACCOUNT ="公众号";
    public static final String GROUPDISCUSS ="讨论组";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}

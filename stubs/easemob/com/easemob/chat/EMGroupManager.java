// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.easemob.exceptions.EaseMobException;

/**
 * Groups (discussions and official accounts, by UUID). Keeps which groups have their messages
 * blocked; a blocked group's messages do not arrive.
 */
public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	private Set<String> blockedGroups = Collections.synchronizedSet(new HashSet<String>());

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Membership is kept by the IM server, which this stand-in does not rebuild: nothing to record.
	 */
	public void joinGroup(String groupId) throws EaseMobException {
	}

	/**
	 * Kept only in memory, so nothing reaches the server and nothing is thrown, unlike the SDK's
	 * server request.
	 */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		blockedGroups.add(groupId);
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		blockedGroups.remove(groupId);
	}

	public boolean isGroupMessageBlocked(String groupId) {
		return blockedGroups.contains(groupId);
	}
}

// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * A contact of the IM: its id, user name and display nick.
 */
public class EMContact {
	protected String eid;
	protected String username;
	protected String nick;

	public String getEid() {
		return eid;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}

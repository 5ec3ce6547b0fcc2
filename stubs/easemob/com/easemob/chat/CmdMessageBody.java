// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

/**
 * A command message: its action code, with the arguments in the message's attributes.
 */
public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}

/*
 * Wraps the chat library's EMConversation, built from a username, with a display nick that only
 * its own setter fills.
 */
package com.brinelia.bean;

import com.easemob.chat.EMConversation;

public class JZSConversation extends EMConversation {
    private String nick;

    public JZSConversation(String username) {
        super(username);
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}

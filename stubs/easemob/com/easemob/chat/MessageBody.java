// Stand-in for the IM SDK, plain and in memory, written from the app's calls.
package com.easemob.chat;

import java.io.Serializable;

/**
 * The content of a message (text, image or command).
 */
public abstract class MessageBody implements Serializable {
}

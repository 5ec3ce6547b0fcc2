/*
 * Extends the chat library's EMContact with the fields of a school contact record, such as user
 * ID, real and login names, identity, class, student and logo links, plus a local unread-message
 * count. Several getters substitute a fallback when a field is null, so the displayed name and ID
 * are filled in even for sparse records. Equality and hashing both go through getUsername, so two
 * contacts with the same username are one entry in sets and map keys.
 */
package com.brinelia.bean;

import com.easemob.chat.EMContact;
import com.brinelia.JZSApplication;

public class JZSContact extends EMContact {
	private int STATUS;
	private int USERID;
	private String TRUENAME;
	private String USERNAME;
	private int IDENTITY;
	private String IDENTDESC;
	private int CLASSID;
	private String CLASSNAME;
	private int STUDENTID;
	private String STUNAME;
	private String SMALLLOGO;
	private String LARGELOGO;
	private String header;
	private int PHONESETTING;
	private int BLACKFLAG;

	/**
	 * Kept only on this object and set from outside; it plays no part in equality or hashing.
	 */
	private int unreadMsgCount;

	@Override
	public String getEid() {
		// Falls back to the numeric user ID as text when the inherited eid is unset: USERID 42
		// gives "42", and a never-set USERID gives "0".
		return eid == null ? String.valueOf(USERID) : eid;
	}

	@Override
	public String getNick() {
		// Without an explicit nick: "me" for the current user, student name plus identity for parents, otherwise the teacher's name
		return nick == null
				? USERID == JZSApplication.getInstance().getUserID() ? "我"
				: IDENTITY == 1 ? getSTUNAME() + getIDENTDESC()
				: getTRUENAME() + "老师"
				: nick;
	}

	@Override
	public String getUsername() {
		// Returns the literal text "NULL" instead of null, so hashCode and equals get a non-null
		// string; two contacts that both lack a username therefore compare equal.
		return USERNAME == null ? "NULL" : getUSERNAME();
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public int getUSERID() {
		return USERID;
	}

	public void setUSERID(int uSERID) {
		USERID = uSERID;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public String getTRUENAME() {
		// A null name reads back as "匿名" (anonymous), and that text also flows into the teacher
		// label that getNick builds.
		return TRUENAME == null ? "匿名" : TRUENAME;
	}

	public void setTRUENAME(String tRUENAME) {
		TRUENAME = tRUENAME;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}

	public String getIDENTDESC() {
		return IDENTDESC;
	}

	public void setIDENTDESC(String iDENTDESC) {
		IDENTDESC = iDENTDESC;
	}

	public int getIDENTITY() {
		return IDENTITY;
	}

	public void setIDENTITY(int iDENTITY) {
		IDENTITY = iDENTITY;
	}

	public int getCLASSID() {
		return CLASSID;
	}

	public void setCLASSID(int cLASSID) {
		CLASSID = cLASSID;
	}

	public String getCLASSNAME() {
		return CLASSNAME;
	}

	public void setCLASSNAME(String cLASSNAME) {
		CLASSNAME = cLASSNAME;
	}

	public int getSTUDENTID() {
		return STUDENTID;
	}

	public void setSTUDENTID(int sTUDENTID) {
		STUDENTID = sTUDENTID;
	}

	public String getSTUNAME() {
		return STUNAME;
	}

	public void setSTUNAME(String sTUNAME) {
		STUNAME = sTUNAME;
	}

	public String getSMALLLOGO() {
		return SMALLLOGO;
	}

	public void setSMALLLOGO(String sMALLLOGO) {
		SMALLLOGO = sMALLLOGO;
	}

	/**
	 * Reads and writes the LARGELOGO field, although the accessor names say BIGLOGO.
	 */
	public String getBIGLOGO() {
		return LARGELOGO;
	}

	public void setBIGLOGO(String bIGLOGO) {
		LARGELOGO = bIGLOGO;
	}

	public int getPHONESETTING() {
		return PHONESETTING;
	}

	public void setPHONESETTING(int pHONESETTING) {
		PHONESETTING = pHONESETTING;
	}

	public int getBLACKFLAG() {
		return BLACKFLAG;
	}

	public void setBLACKFLAG(int bLACKFLAG) {
		BLACKFLAG = bLACKFLAG;
	}

	@Override
	public int hashCode() {
		// Uses only getUsername, the same key equals compares, so equal contacts always hash
		// alike.
		return 17 * getUsername().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// A subclass instance with the same username also passes this instanceof check.
		return o == null ? false : o instanceof JZSContact ? getUsername()
				.equals(((JZSContact) o).getUsername()) : false;
	}

	@Override
	public String toString() {
		// Reads the inherited raw fields directly, so none of the getNick or getUsername fallbacks
		// apply, and the result is null when both are unset.
		return nick == null ? username : nick;
	}
}

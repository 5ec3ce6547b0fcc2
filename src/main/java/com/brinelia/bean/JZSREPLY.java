/*
 * Holds one reply as a plain mutable bean whose getters and setters read and write fields
 * directly. REPLYID, CONTENTTYPE, CREATEDATE, CONTENT and STATUS are text that read null until
 * set, while SOURCEID, GROUPDISCUSSID, SUBJECTID, USERID and RRUSERID are ints that read 0 until
 * set.
 */
package com.brinelia.bean;

public class JZSREPLY{
	/**
	 * REPLYID is a String here while JZSPost keeps REPLYID as an int, so moving the value between
	 * the two needs an explicit conversion.
	 */
	private String REPLYID;
	 private String CONTENTTYPE;
     private String CREATEDATE;
     private String CONTENT;
     private String STATUS;
     private int SOURCEID;
     private int GROUPDISCUSSID;
     private int SUBJECTID;
     private int USERID;
     private int RRUSERID;
	public String getREPLYID() {
		return REPLYID;
	}
	public void setREPLYID(String rEPLYID) {
		REPLYID = rEPLYID;
	}
	public String getCONTENTTYPE() {
		return CONTENTTYPE;
	}
	public void setCONTENTTYPE(String cONTENTTYPE) {
		CONTENTTYPE = cONTENTTYPE;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public int getSOURCEID() {
		return SOURCEID;
	}
	public void setSOURCEID(int sOURCEID) {
		SOURCEID = sOURCEID;
	}
	public int getGROUPDISCUSSID() {
		return GROUPDISCUSSID;
	}
	public void setGROUPDISCUSSID(int gROUPDISCUSSID) {
		GROUPDISCUSSID = gROUPDISCUSSID;
	}
	public int getSUBJECTID() {
		return SUBJECTID;
	}
	public void setSUBJECTID(int sUBJECTID) {
		SUBJECTID = sUBJECTID;
	}
	public int getUSERID() {
		return USERID;
	}
	public void setUSERID(int uSERID) {
		USERID = uSERID;
	}
	public int getRRUSERID() {
		return RRUSERID;
	}
	public void setRRUSERID(int rRUSERID) {
		RRUSERID = rRUSERID;
	}
}

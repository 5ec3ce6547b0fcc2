/*
 * Holds one content record as a plain mutable bean. Every field except the int ID is a String, and
 * each getter and setter reads or writes its field directly with no checks or conversion, so unset
 * strings read as null and an unset ID reads as 0. Flags, dates, order and status values such as
 * ISMAIN, CREATEDATE, SEQUENCE and STATUS are kept as raw text, so any parsing or comparison of
 * them happens in the code that fills or reads the object.
 */
package com.brinelia.bean;

public class JZSOfficialAccountContent {
	private String UUID;
	private String OFFICIALACCOUNTID;
	private String SUMMARY;
	private String AUTHOR;
	private String SEQUENCE;
	private String ISMAIN;
	private String CREATEDATE;
	private String ISSHOWCONTENT;
	private String CREATORID;
	/**
	 * ID is the only numeric field. It stays 0 until setID is called, and a reader cannot tell
	 * that apart from a real id of 0.
	 */
	private int ID;
	private String PARENTID;
	private String COVERIMAGE;
	private String STATUS;
	private String SOURCELINK;
	private String TITLE;
	
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String sUUID) {
		UUID = sUUID;
	}
	public String getOFFICIALACCOUNTID() {
		return OFFICIALACCOUNTID;
	}
	public void setOFFICIALACCOUNTID(String sOFFICIALACCOUNTID) {
		OFFICIALACCOUNTID = sOFFICIALACCOUNTID;
	}
	public String getSUMMARY() {
		return SUMMARY;
	}
	public void setSUMMARY(String sSUMMARY) {
		SUMMARY = sSUMMARY;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String sAUTHOR) {
		AUTHOR = sAUTHOR;
	}
	public String getSEQUENCE() {
		return SEQUENCE;
	}
	public void setSEQUENCE(String sSEQUENCE) {
		// SEQUENCE is text, so if it is compared as a string, "10" orders before "9"; numeric
		// ordering needs parsing first.
		SEQUENCE = sSEQUENCE;
	}
	public String getISMAIN() {
		return ISMAIN;
	}
	public void setISMAIN(String sISMAIN) {
		ISMAIN = sISMAIN;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String sCREATEDATE) {
		CREATEDATE = sCREATEDATE;
	}
	public String getISSHOWCONTENT() {
		return ISSHOWCONTENT;
	}
	public void setISSHOWCONTENT(String sISSHOWCONTENT) {
		ISSHOWCONTENT = sISSHOWCONTENT;
	}
	public String getCREATORID() {
		return CREATORID;
	}
	public void setCREATORID(String sCREATORID) {
		CREATORID = sCREATORID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int sID) {
		ID = sID;
	}
	public String getPARENTID() {
		return PARENTID;
	}
	public void setPARENTID(String sPARENTID) {
		PARENTID = sPARENTID;
	}
	public String getCOVERIMAGE() {
		return COVERIMAGE;
	}
	public void setCOVERIMAGE(String sCOVERIMAGE) {
		COVERIMAGE = sCOVERIMAGE;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sSTATUS) {
		STATUS = sSTATUS;
	}
	public String getSOURCELINK() {
		return SOURCELINK;
	}
	public void setSOURCELINK(String sSOURCELINK) {
		SOURCELINK = sSOURCELINK;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String sTITLE) {
		TITLE = sTITLE;
	}
	
}

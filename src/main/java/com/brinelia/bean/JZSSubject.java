/*
 * Holds one subject record as a plain mutable bean of text fields, int ids and an array of JZSFile
 * attachments. Each accessor reads or writes its field directly, so unset text reads null and
 * unset ids read 0.
 */
package com.brinelia.bean;

public class JZSSubject{
	private String TYPE;
    private String CONTENTID;
    private String TITLE;
    private String COVERIMAGE;
    private String SUMMARY;
    private JZSFile[] FILES;
    private String STATUS;
    private String WORDCONTENT;
    private String CREATEDATE;
    private int SUBJECTID;
    private int GROUPDISCUSSID;
    private int USERID;
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String sTYPE) {
		TYPE = sTYPE;
	}
	/**
	 * getOFFICIALACCOUNTCONTENTID and setOFFICIALACCOUNTCONTENTID use the same CONTENTID field as
	 * getCONTENTID and setCONTENTID, so the two pairs are aliases. For example, setting "7"
	 * through either setter makes both getters return "7".
	 */
	public String getOFFICIALACCOUNTCONTENTID() {
		return CONTENTID;
	}
	public void setOFFICIALACCOUNTCONTENTID(String sOFFICIALACCOUNTCONTENTID) {
		CONTENTID = sOFFICIALACCOUNTCONTENTID;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String sTITLE) {
		TITLE = sTITLE;
	}
	public String getCOVERIMAGE() {
		return COVERIMAGE;
	}
	public void setCOVERIMAGE(String sCOVERIMAGE) {
		COVERIMAGE = sCOVERIMAGE;
	}
	public String getSUMMARY() {
		return SUMMARY;
	}
	public void setSUMMARY(String sSUMMARY) {
		SUMMARY = sSUMMARY;
	}
	/**
	 * The FILES array is returned and stored by reference, so changing an element through the
	 * returned array changes this object's attachments too. Null means no array was set.
	 */
	public JZSFile[] getJZSFile() {
		return FILES;
	}
	public void setJZSFile(JZSFile[] file) {
		FILES = file;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sSTATUS) {
		STATUS = sSTATUS;
	}
	public String getWORDCONTENT() {
		return WORDCONTENT;
	}
	public void setWORDCONTENT(String wORDCONTENT) {
		WORDCONTENT = wORDCONTENT;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	public int getSUBJECTID() {
		return SUBJECTID;
	}
	public void setSUBJECTID(int sUBJECTID) {
		SUBJECTID = sUBJECTID;
	}
	public int getGROUPDISCUSSID() {
		return GROUPDISCUSSID;
	}
	public void setGROUPDISCUSSID(int gROUPDISCUSSID) {
		GROUPDISCUSSID = gROUPDISCUSSID;
	}
	public int getUSERID() {
		return USERID;
	}
	public void setUSERID(int uSERID) {
		USERID = uSERID;
	}
	public void setCONTENTID(String sCONTENTID) {
		CONTENTID = sCONTENTID;
	}
	public String getCONTENTID() {
		return CONTENTID;
	}
}

/*
 * Carries one posted message and its metadata: sender and original-request ids, text, attachment
 * lists, reply and like ids, a subject id, and the title, summary, cover image and account id used
 * when content is published. Plain setters store values as given. The four array getters work
 * differently: each returns its stored array after passing it through CommonUtils.removeSpace, not
 * the field itself. Several fields are declared after the accessors at the end of the class, which
 * Java allows, and all state lives in this one mutable object, shared by whoever holds it.
 */
package com.brinelia.bean;

import com.brinelia.utils.CommonUtils;

public class JZSPost{
	private String CONTENTID ;
	private String TYPE ;
	private String MSGID;
	private String SOURSEMSGID; //原请求消息编号
	/**
	 * USERID, SOURSEUSERID, ID, LIKEID, REPLYID and REPLYSOURSEID are ints that read 0 until set,
	 * so 0 is what a caller sees for an id that was never filled in.
	 */
	private int USERID ;
	private int SOURSEUSERID ;	//原请求消息接收者ID 或 原请求消息来源用户ID
	private String TXTCONTENT ;
	private String[]  REMAINUSERS ;	
	private String GDUUID;
	private int ID;
	 private int LIKEID;
     private int REPLYID; //回复的ID
     private int REPLYSOURSEID; //被回复的ID
	public void setCONTENTID(String sCONTENTID) {
		CONTENTID = sCONTENTID;
	}
	public String getCONTENTID() {
		return CONTENTID;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String sTYPE) {
		TYPE = sTYPE;
	}
	public String getOFFICIALACCOUNTID() {
		return OFFICIALACCOUNTID;
	}
	public void setOFFICIALACCOUNTID(String sOFFICIALACCOUNTID) {
		OFFICIALACCOUNTID = sOFFICIALACCOUNTID;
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
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getGDUUID() {
		return GDUUID;
	}
	public void setGDUUID(String gDUUID) {
		GDUUID = gDUUID;
	}
	public int getSUBJECTID() {
		return SUBJECTID;
	}
	public void setSUBJECTID(int sUBJECTID) {
		SUBJECTID = sUBJECTID;
	}
	public int getREPLYID() {
		return REPLYID;
	}
	public void setREPLYID(int rEPLYID) {
		REPLYID = rEPLYID;
	}
	public int getREPLYSOURSEID() {
		return REPLYSOURSEID;
	}
	public void setREPLYSOURSEID(int rEPLYSOURSEID) {
		REPLYSOURSEID = rEPLYSOURSEID;
	}
	public int getLIKEID() {
		return LIKEID;
	}
	public void setLIKEID(int lIKEID) {
		LIKEID = lIKEID;
	}
	public String getMSGID() {
		return MSGID;
	}
	public void setMSGID(String mSGID) {
		MSGID = mSGID;
	}
	public String getSOURSEMSGID() {
		return SOURSEMSGID;
	}
	public void setSOURSEMSGID(String sOURSEMSGID) {
		SOURSEMSGID = sOURSEMSGID;
	}
	public long getCREATTIME() {
		return CREATTIME;
	}
	public void setCREATTIME(long cREATTIME) {
		CREATTIME = cREATTIME;
	}
	public int getUSERID() {
		return USERID;
	}
	public void setUSERID(int uSERID) {
		USERID = uSERID;
	}
	public int getSOURSEUSERID() {
		return SOURSEUSERID;
	}
	public void setSOURSEUSERID(int sOURSEUSERID) {
		SOURSEUSERID = sOURSEUSERID;
	}
	public String getTXTCONTENT() {
		return TXTCONTENT;
	}
	public void setTXTCONTENT(String tXTCONTENT) {
		TXTCONTENT = tXTCONTENT;
	}
	/**
	 * Each call returns CommonUtils.removeSpace applied to the stored array rather than the array
	 * given to setREMAINUSERS, so callers should not rely on getting back the same reference they
	 * set. The same holds for getFileTypes, getSmallFiles and getLargeFiles.
	 */
	public String[] getREMAINUSERS() {
		return CommonUtils.removeSpace(REMAINUSERS);
	}
	public void setREMAINUSERS(String[] rEMAINUSERS) {
		REMAINUSERS = rEMAINUSERS;
	}
	public String[] getFileTypes() {
		return CommonUtils.removeSpace(fileTypes);
	}
	public void setFileTypes(String[] fileTypes) {
		this.fileTypes = fileTypes;
	}
	public String[] getSmallFiles() {
		return CommonUtils.removeSpace(smallFiles);
	}
	public void setSmallFiles(String[] smallFiles) {
		this.smallFiles = smallFiles;
	}
	public String[] getLargeFiles() {
		return CommonUtils.removeSpace(largeFiles);
	}
	public void setLargeFiles(String[] largeFiles) {
		this.largeFiles = largeFiles;
	}
	/**
	 * CREATTIME is a long rather than text and reads 0 until setCREATTIME is called.
	 */
	private long CREATTIME; // 消息发送时间
	private String[]  fileTypes;  
	private String[]  smallFiles;
	private String[]  largeFiles ;
    private int SUBJECTID ;//主题id
	private String  COVERIMAGE; //发布官方公告配图
	private String  OFFICIALACCOUNTID; //官方公告ID
    private String TITLE  ;//消息发布时的标题
    private String SUMMARY;//消息发布时的摘要
}

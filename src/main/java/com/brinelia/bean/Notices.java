/*
 * Holds one notice's summary for display: sender name, id and small logo, send date, content and
 * its type, notice type and id, and receiver and read counts. All of these are stored as text and
 * accessed directly.
 */
package com.brinelia.bean;

public class Notices {
	//通知基本信息实体类
	private String USERNAME;
	private String USERID;
	private String SMALLLOGO;
	private String SENDDATE;
	private String NOTICECONTENT;
	private String NOTICECONTENTTYPE;
	private String NOTICETYPE;
	private String RECEIVERCOUNT;
	private String NOTICEID;
	private String HADREADCOUNT;
	/**
	 * The accessors for USERNAME, USERID and NOTICEID use camel-case names (getUserName,
	 * getUserId, getNoticeId) while the others keep the field names, so code that binds by
	 * property name sees both styles.
	 */
	public String getUserName() {
		return USERNAME;
	}
	public void setUserName(String _USERNAME) {
		USERNAME = _USERNAME;
	}
	
	public String getUserId() {
		return USERID;
	}
	public void setUserId(String _USERID) {
		USERID = _USERID;
	}
	
	public String getSMALLLOGO() {
		return SMALLLOGO;
	}
	public void setSMALLLOGO(String _SMALLLOGO) {
		SMALLLOGO = _SMALLLOGO;
	}
	
	
	public String getSENDDATE() {
		return SENDDATE;
	}
	public void setSENDDATE(String _SENDDATE) {
		SENDDATE = _SENDDATE;
	}
	
	
	public String getNOTICECONTENT() {
		return NOTICECONTENT;
	}
	public void setNOTICECONTENT(String _NOTICECONTENT) {
		NOTICECONTENT = _NOTICECONTENT;
	}
	
	public String getNOTICECONTENTTYPE() {
		return  NOTICECONTENTTYPE;
	}
	public void setNOTICECONTENTTYPE(String _NOTICECONTENTTYPE) {
		NOTICECONTENTTYPE = _NOTICECONTENTTYPE;
	}
	

	public String getNOTICETYPE() {
		return  NOTICETYPE;
	}
	public void setNOTICETYPE(String _NOTICETYPE) {
		NOTICETYPE = _NOTICETYPE;
	}
	
	/**
	 * RECEIVERCOUNT and HADREADCOUNT are counts kept as strings, so any arithmetic or comparison
	 * needs the caller to parse them first.
	 */
	public String getRECEIVERCOUNT() {
		return  RECEIVERCOUNT;
	}
	public void setRECEIVERCOUNT(String _RECEIVERCOUNT) {
		RECEIVERCOUNT = _RECEIVERCOUNT;
	}
	
	public String getHADREADCOUNT() {
		return  HADREADCOUNT;
	}
	public void setHADREADCOUNT(String _HADREADCOUNT) {
		HADREADCOUNT = _HADREADCOUNT;
	}
	
	public String getNoticeId() {
		return  NOTICEID;
	}
	public void setNoticeId(String _NOTICEID) {
		NOTICEID = _NOTICEID;
	}
	
}

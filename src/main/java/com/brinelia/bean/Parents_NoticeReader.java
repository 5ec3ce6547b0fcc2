/*
 * Stores a student id, student name and read mark as text, each read and written directly.
 */
package com.brinelia.bean;

public class Parents_NoticeReader {
	//某通知的阅读者的实体类
	private String STUID;
	private String STUNAME;
	private String  READMARK;
	
	/**
	 * getReadMart and set_ReadMark are the accessor pair for READMARK, despite their mismatched
	 * names.
	 */
	public String getReadMart() {
		return READMARK;
	}
	public void set_ReadMark(String _READMARK) {
		READMARK = _READMARK;
	}
	
	public String getStuId() {
		return STUID;
	}
	public void setStuId(String _STUID) {
		STUID = _STUID;
	}
	
	public String getStuName() {
		return STUNAME;
	}
	public void setStuName(String _STUNAME) {
		STUNAME = _STUNAME;
	}
	
}

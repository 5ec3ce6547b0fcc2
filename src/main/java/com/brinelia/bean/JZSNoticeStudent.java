/*
 * Holds one student's state for one notice: which notice (msgId), which student, whether and when
 * it was read, and any reply text. It has no logic beyond getters and setters.
 */
package com.brinelia.bean;

/**
 * Read and reply state of one student for a teacher notice. msgStatus 1 = not yet read, 2 = read.
 */
public class JZSNoticeStudent {
	private int id;
	private String msgId;
	private int stuId;
	private String stuName;
	/**
	 * A plain int with no check, so a value other than 1 or 2 is stored as given.
	 */
	private int msgStatus;
	/**
	 * Stays 0 until setReadTime is called.
	 */
	private long readTime;
	private String backContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getStuId() {
		return stuId;
	}

	public void setStuId(int stuId) {
		this.stuId = stuId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public String getBackContent() {
		return backContent;
	}

	public void setBackContent(String backContent) {
		this.backContent = backContent;
	}
}

/*
 * Carries a student's id and name, the class header used to group list entries, and a selection
 * flag.
 */
package com.brinelia.bean;

/**
 * Student entry of a class list. The header holds the class name the list is grouped by.
 */
public class Student {
	private int stuId;
	private String studentName;
	private String header;
	/**
	 * Defaults to false, and this class gives only a getter for it.
	 */
	private boolean CHECKED;

	public int getStuId() {
		return stuId;
	}

	public void setStuId(int stuId) {
		this.stuId = stuId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean getCHECKED() {
		return CHECKED;
	}
}

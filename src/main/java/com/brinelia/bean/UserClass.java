/*
 * Carries one membership of a user in a class: the school and city the class belongs to, the
 * student it concerns, and the user's identity and status there. Instances are filled from server
 * JSON and read only through the getters and setters.
 */
package com.brinelia.bean;

/**
 * One user-class relation: class, school, city, student, identity and status. Field names are the
 * JSON keys the server sends.
 */
public class UserClass {
	/**
	 * Gson matches JSON keys to these field names, not to accessor names. Renaming a field changes
	 * which key is read, while renaming getClassID and the like does not.
	 */
	private int USERCLASSID;
	private int CLASSID;
	private String CLASSNAME;
	private int STUDENTID;
	private String STUNAME;
	private String TRUENAME;
	/**
	 * IDENTITY and STATUS are ints here, while Enum.Identity and Enum.Status hold their values as
	 * strings, so matching them needs a conversion.
	 */
	private int IDENTITY;
	private String IDENTDESC;
	private int STATUS;
	private int SCHOOLID;
	private String SCHOOLNAME;
	private int CITYID;
	private String CITYNAME;

	public int getUSERCLASSID() {
		return USERCLASSID;
	}

	public void setUSERCLASSID(int uSERCLASSID) {
		USERCLASSID = uSERCLASSID;
	}

	public int getClassID() {
		return CLASSID;
	}

	public void setClassID(int classID) {
		CLASSID = classID;
	}

	public String getClassName() {
		return CLASSNAME;
	}

	public void setClassName(String className) {
		CLASSNAME = className;
	}

	public int getStuID() {
		return STUDENTID;
	}

	public void setStuID(int stuID) {
		STUDENTID = stuID;
	}

	public String getSTUNAME() {
		return STUNAME;
	}

	public void setSTUNAME(String sTUNAME) {
		STUNAME = sTUNAME;
	}

	public String getTRUENAME() {
		return TRUENAME;
	}

	public void setTRUENAME(String tRUENAME) {
		TRUENAME = tRUENAME;
	}

	public int getIdentity() {
		return IDENTITY;
	}

	public void setIdentity(int identity) {
		IDENTITY = identity;
	}

	public String getIdentdesc() {
		return IDENTDESC;
	}

	public void setIdentdesc(String identdesc) {
		IDENTDESC = identdesc;
	}

	public int getClassStatus() {
		return STATUS;
	}

	public void setClassStatus(int classStatus) {
		STATUS = classStatus;
	}

	public int getSchoolID() {
		return SCHOOLID;
	}

	public void setSchoolID(int schoolID) {
		SCHOOLID = schoolID;
	}

	public String getSchoolName() {
		return SCHOOLNAME;
	}

	public void setSchoolName(String schoolName) {
		SCHOOLNAME = schoolName;
	}

	public int getCityID() {
		return CITYID;
	}

	public void setCityID(int cityID) {
		CITYID = cityID;
	}

	public String getCityName() {
		return CITYNAME;
	}

	public void setCityName(String cityName) {
		CITYNAME = cityName;
	}
}

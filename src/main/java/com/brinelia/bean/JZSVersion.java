/*
 * Holds one version record as a mutable bean: an int ID that reads 0 until set, plus the version
 * string, creation date and flag, all kept as text and returned unchanged.
 */
package com.brinelia.bean;

public class JZSVersion {
	private int ID; 
	private String Version;
	private String CreateDate; 
	private String flag;
	
	public void setID(int _ID) {
		ID = _ID;
	}
	public int getID() {
		return ID;
	}

	public void setVersion(String _version) {
		Version = _version;
	}
	public String getVersion() {
		return Version;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String _CreateDate) {
		 CreateDate = _CreateDate;
	}

	public String getFlag() {
		return flag;
	}
	public void setFlag(String _flag) {
		 flag = _flag;
	}
	
}

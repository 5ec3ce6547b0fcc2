/*
 * Holds one dictionary entry as four public string fields (ID, NAME, VALUE and DESCRIPTION), which
 * callers can set directly or through the getter and setter pairs.
 */
package com.brinelia.bean;

public class Dictionary {
	public String ID;
	public String NAME;
	public String VALUE;
	public String DESCRIPTION;
	
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getName() {
		return NAME;
	}
	public void setName(String name) {
		this.NAME = name;
	}
	public String getValue() {
		return VALUE;
	}
	public void setValue(String value) {
		this.VALUE = value;
	}
	public String getDescription() {
		return DESCRIPTION;
	}
	public void setDescription(String description) {
		this.DESCRIPTION = description;
	}
	
}

/*
 * Pairs one LoginUser with a list of Dictionary entries. Both fields are public, so the accessors
 * and direct field access reach the same references.
 */
package com.brinelia.bean;

import java.util.List;

/**
 * User 和 ParentRelation 组合的bean
 */
public class RegiRelation {
	
	public LoginUser USER;
	public List<Dictionary> PARENTRELATION;
	
	public LoginUser getUser() {
		return USER;
	}
	public void setUser(LoginUser user) {
		this.USER = user;
	}
	public List<Dictionary> getParentRelation() {
		return PARENTRELATION;
	}
	public void setParentRelation(List<Dictionary> parentRelation) {
		this.PARENTRELATION = parentRelation;
	}
	
}

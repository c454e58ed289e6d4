/*
 * Holds the int state and error message returned for a registration attempt, and carries no other
 * data.
 */
package com.talrilia.entity;

public class RegisterResponse {

	
	private int state;
	private String errorInfo;
	
	public String getErrorInfo() {
		return errorInfo;
	}
	public int getState() {
		return state;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setState(int state) {
		this.state = state;
	} 
	
}

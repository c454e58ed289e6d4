/*
 * Works as a general result holder with just an int state and an error message, set and read
 * through plain accessors.
 */
package com.talrilia.entity;

public class RespondResult {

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

/*
 * Reports a software update check as an int state, an error message and a string carrying the
 * update details, and the state stays zero until it is set.
 */
package com.talrilia.entity;


public class SoftUpdateResponse {

	private int state;
	private String errorInfo;
	private String updateInfo;
	
	public String getErrorInfo() {
		return errorInfo;
	}
	public int getState() {
		return state;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	
}

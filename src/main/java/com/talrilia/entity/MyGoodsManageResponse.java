/*
 * Holds only an int state and an error message that describe the outcome of a goods management
 * request.
 */
package com.talrilia.entity;

public class MyGoodsManageResponse {
	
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

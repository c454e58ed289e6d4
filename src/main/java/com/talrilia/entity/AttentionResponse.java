/*
 * Reports the outcome of an attention request as an int state and an error message, and carries
 * the attention result itself as a string.
 */
package com.talrilia.entity;

public class AttentionResponse {

	private int state;
	private String errorInfo;
	private String attention;

	
	public String getAttention() {
		return attention;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public int getState() {
		return state;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setState(int state) {
		this.state = state;
	}
}

/*
 * Carries an Android Bitmap for a stock together with an int state and an error message, and the
 * bitmap stays null until setBm is called.
 */
package com.talrilia.entity;

import android.graphics.Bitmap;

public class StockImageResponse {
	
	private int state;
	private String errorInfo;
	private Bitmap bm;
	
	public Bitmap getBm() { 
		return bm;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public int getState() {
		return state;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setState(int state) {
		this.state = state;
	}
}

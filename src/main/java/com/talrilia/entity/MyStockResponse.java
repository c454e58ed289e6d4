/*
 * Describes one stock in a user's own list: an inner code, the stock code and name, the newest
 * price, and two change values, all kept as strings.
 */
package com.talrilia.entity;

public class MyStockResponse {

	private String innerCode;
	/**
	 * These two fields use underscores, so their accessors are getStock_code and getStock_name
	 * rather than camel case.
	 */
	private String stock_code;
	private String stock_name;
	private String newprice;
	private String rise;
	private String markUp;
	
	public String getInnerCode() {
		return innerCode;
	}
	public String getMarkUp() {
		return markUp;
	}
	public String getNewprice() {
		return newprice;
	}
	public String getRise() {
		return rise;
	}
	public String getStock_code() {
		return stock_code;
	}
	public String getStock_name() {
		return stock_name;
	}
	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}
	public void setMarkUp(String markUp) {
		this.markUp = markUp;
	}
	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}
	public void setRise(String rise) {
		this.rise = rise;
	}
	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	public void setStock_name(String stock_name) {
		this.stock_name = stock_name;
	}
}

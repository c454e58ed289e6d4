/*
 * Holds one search match for a stock: an inner code, the stock code and the stock name, all
 * strings with plain getters and setters.
 */
package com.talrilia.entity;

public class SearchStock {

	private String innerCode;
	private String stockCode;
	private String stockName;
	public String getInnerCode() {
		return innerCode;
	}
	public String getStockCode() {
		return stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
}

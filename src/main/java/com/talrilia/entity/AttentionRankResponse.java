/*
 * Carries one row of a follow-count ranking: the stock's identifiers, its total and latest follow
 * counts, its market and type, a link, and its price with change and change rate. Every value is a
 * string that is read and written only through plain getters and setters, so nothing here parses
 * or checks them.
 */
package com.talrilia.entity;

public class AttentionRankResponse {
	
	
	private String stockCode;
	private String id;
	private String totalFollowCount;
	/**
	 * The field's spelling carries into its getter and setter names, so renaming it renames the
	 * accessors too.
	 */
	private String lastesFollowCount;
	private String code;
	private String stockName;
	
	private String stockMarket;
	private String stockType;
	
	private String stockLink;
	/**
	 * The price and its change figures are strings, so any arithmetic or formatting must convert
	 * them first.
	 */
	private String price;
	private String priceUpDown;
	private String priceUpDownRate;
	
	public String getCode() {
		return code;
	}
	public String getId() {
		return id;
	}
	public String getLastesFollowCount() {
		return lastesFollowCount;
	}
	public String getPrice() {
		return price;
	}
	public String getPriceUpDown() {
		return priceUpDown;
	}
	public String getPriceUpDownRate() {
		return priceUpDownRate;
	}
	public String getStockCode() {
		return stockCode;
	}
	public String getStockLink() {
		return stockLink;
	}
	public String getStockMarket() {
		return stockMarket;
	}
	public String getStockName() {
		return stockName;
	}
	public String getStockType() {
		return stockType;
	}
	public String getTotalFollowCount() {
		return totalFollowCount;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLastesFollowCount(String lastesFollowCount) {
		this.lastesFollowCount = lastesFollowCount;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPriceUpDown(String priceUpDown) {
		this.priceUpDown = priceUpDown;
	}
	public void setPriceUpDownRate(String priceUpDownRate) {
		this.priceUpDownRate = priceUpDownRate;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public void setStockLink(String stockLink) {
		this.stockLink = stockLink;
	}
	public void setStockMarket(String stockMarket) {
		this.stockMarket = stockMarket;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
	public void setTotalFollowCount(String totalFollowCount) {
		this.totalFollowCount = totalFollowCount;
	}
	
}

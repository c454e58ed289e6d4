/*
 * Pairs a stock code with its follow count as a plain holder, filled through either the
 * two-argument constructor or the setters.
 */
package com.talrilia.entity;

public class AttentionEntity {


	private String stockCode;
	/**
	 * The count is kept as text, not as a number.
	 */
	private String followCount;

	public AttentionEntity()
	{
		;
	}
	public AttentionEntity(String stockCode,String followCount)
	{
		this.stockCode = stockCode;
		this.followCount = followCount;
	}

	public String getFollowCount() {
		return followCount;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
}

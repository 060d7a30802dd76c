/*
 * Plain data holder for one point history entry: its id, the amount earned and the earned date as
 * an unparsed string, all zero or null until set.
 */
package com.lanronia.cinta.common;

/**
 * One entry of the point earning history.
 */
public class Point {
	private int historyId;
	private int earnedAmount;
	private String earnedDate;

	public int getHistoryId() {
		return historyId;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public int getEarnedAmount() {
		return earnedAmount;
	}

	public void setEarnedAmount(int earnedAmount) {
		this.earnedAmount = earnedAmount;
	}

	public String getEarnedDate() {
		return earnedDate;
	}

	public void setEarnedDate(String earnedDate) {
		this.earnedDate = earnedDate;
	}
}

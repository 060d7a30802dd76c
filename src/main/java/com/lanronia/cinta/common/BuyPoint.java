/*
 * Plain mutable holder for one point package offered for purchase: an id, a description, an
 * integer amount and a price, each read and written through its getter and setter with no checks.
 */
package com.lanronia.cinta.common;

public class BuyPoint {
	private String pointId;
	private String pointDescription;
	private int amount;
	private double pointPrice;
	
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getPointDescription() {
		return pointDescription;
	}
	public void setPointDescription(String pointDescription) {
		this.pointDescription = pointDescription;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public double getPointPrice() {
		return pointPrice;
	}
	public void setPointPrice(double pointPrice) {
		this.pointPrice = pointPrice;
	}
}

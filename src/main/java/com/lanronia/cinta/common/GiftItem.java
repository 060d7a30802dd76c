/*
 * Plain data holder for one catalogue gift; each field stays zero or null until its setter runs.
 */
package com.lanronia.cinta.common;

/**
 * One gift of the catalogue. The gift id is set with setId and read with getGiftId.
 */
public class GiftItem {
	private int giftId;
	private int categoryId;
	private String categoryName;
	private String description;
	/**
	 * Counts and points are stored as given, with no range check.
	 */
	private int purchaseCount;
	private int pointsToGet;
	/**
	 * The image token is kept as the string it was set with; turning it into a picture is the
	 * caller's part.
	 */
	private String imageToken;
	/**
	 * The entry date stays the unparsed string it was set with.
	 */
	private String entryDate;
	private String refCode;

	public int getGiftId() {
		return giftId;
	}

	public void setId(int giftId) {
		this.giftId = giftId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPurchaseCount() {
		return purchaseCount;
	}

	public void setPurchaseCount(int purchaseCount) {
		this.purchaseCount = purchaseCount;
	}

	public int getPointsToGet() {
		return pointsToGet;
	}

	public void setPointsToGet(int pointsToGet) {
		this.pointsToGet = pointsToGet;
	}

	public String getImageToken() {
		return imageToken;
	}

	public void setImageToken(String imageToken) {
		this.imageToken = imageToken;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}
}

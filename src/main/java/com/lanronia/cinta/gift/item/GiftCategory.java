/*
 * Plain mutable holder for a gift category's id, name and description. PopularGiftAdapter matches
 * gifts to a category by its id and shows its name as the row heading.
 */
package com.lanronia.cinta.gift.item;

/**
 * One category of the gift catalogue.
 */
public class GiftCategory {
	private int categoryId;
	private String categoryName;
	private String categoryDesc;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}

	public void setCategoryDesc(String categoryDesc) {
		this.categoryDesc = categoryDesc;
	}
}

/*
 * A plain bean. The no-argument constructor leaves the name null, and the other constructor sets
 * it.
 */
package com.telvizo.genepanel.entities;

/**
 * One category of a categorization template.
 */
public class Category {

	private String categoryName;

	public Category() {
	}

	/**
	 * @param categoryName
	 *            name of the category
	 */
	public Category(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}

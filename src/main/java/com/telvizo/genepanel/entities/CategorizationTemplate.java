/*
 * A plain bean. The list starts empty, but setCategoryList stores the given list itself, so later
 * changes by the caller show through, and a null list is kept as null.
 */
package com.telvizo.genepanel.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A categorization template: a named, ordered list of categories variants are put in. A
 * category's position in the list is its index.
 */
public class CategorizationTemplate {

	private String templateName;
	private List<Category> categoryList = new ArrayList<Category>();

	public CategorizationTemplate() {
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * The live list is returned, so adding to it changes the template.
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}

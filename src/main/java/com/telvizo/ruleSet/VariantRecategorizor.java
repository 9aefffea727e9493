/*
 * Maps a stored category value back to its display name for one categorization template, by
 * splitting it at the hyphen.
 */
package com.telvizo.ruleSet;

/**
 * Category values of re-categorized variants. A category is stored in the variant's Category
 * info as "&lt;name&gt;-&lt;categorization template&gt;" when it was assigned under a template.
 */
public class VariantRecategorizor {

	/**
	 * Returns the category's display name for the given template: "Benign-Set1" gives "Benign"
	 * under "Set1". A category of another template, or with no template suffix, is returned whole;
	 * null stays null.
	 */
	public static String getCategoryString(String category, String templateName) {
		if (category == null) {
			return null;
		}
		String[] parts = category.split("-");
		// A name that has a hyphen of its own gives three or more parts, so it is returned whole.
		if (parts.length == 2 && parts[1].equals(templateName)) {
			return parts[0];
		}
		return category;
	}
}

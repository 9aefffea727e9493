/*
 * toString writes a recategorization as one tab-separated line, and the String[] constructor reads
 * the fields of such a line back after the caller has split it on tabs and removed the line
 * ending. equals and hashCode look only at the attributes, so a set or a contains check finds an
 * earlier recategorization of the same variant even when its category differs. toList gives the
 * same content as table row values. Both categories start as "" and never null unless set so
 * through a setter.
 */
package com.telvizo.genepanel.entities;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A user's recategorization of a variant: the variant's identifying attributes (for example
 * CHROM, POS, REF, ALT, TYPE, ORIGIN; the names come from the RECATEGORIZATION_ATTRIBUTES setting)
 * and the category the user gave it. When compared with a table's variants it also carries the
 * category the system gave (system category).
 * <p>
 * One recategorization is one line of the recategorization file: the attributes as "name=value",
 * then the category, separated by tabs. Two recategorizations are equal when their attributes are
 * equal, whatever their categories.
 */
public class ReCategorization {

	/**
	 * The field separator of a line. A value that contains a tab would split into two fields when
	 * the line is read back.
	 */
	private static final String SEPARATOR = "\t";

	/** Attribute values by attribute name, in attribute order. */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	/** The category given by the user. */
	private String category = "";

	/** The category given by the system. */
	private String systemCategory = "";

	public ReCategorization() {
	}

	/**
	 * @param category
	 *            the category given by the user
	 */
	public ReCategorization(String category) {
		// A null category is stored as "".
		this.category = category == null ? "" : category;
	}

	/**
	 * Builds a recategorization from the fields of a file line: each "name=value" field is an
	 * attribute, a field without '=' is the category. Null fields are skipped.
	 *
	 * @param fields
	 *            the fields of the line
	 */
	public ReCategorization(String[] fields) {
		// The last field without '=' becomes the category. For example, ["CHROM=1", "POS=100",
		// "Pathogenic"] gives {CHROM=1, POS=100} with category Pathogenic. An empty field has no
		// '=', so it overwrites the category with "".
		for (String field : fields) {
			if (field == null) {
				continue;
			}
			int separator = field.indexOf('=');
			if (separator >= 0) {
				// The split happens at the first '='. For example, "INFO=a=b" gives name INFO and
				// value "a=b". A category that contains '=' is read as an attribute.
				attributes.put(field.substring(0, separator), field.substring(separator + 1));
			} else {
				category = field;
			}
		}
	}

	/**
	 * Copies attributes and categories of another recategorization.
	 *
	 * @param other
	 *            the recategorization to copy
	 */
	public ReCategorization(ReCategorization other) {
		// The attributes are copied into this object's own map, so later changes to one object do
		// not affect the other.
		this.attributes.putAll(other.attributes);
		this.category = other.category;
		this.systemCategory = other.systemCategory;
	}

	/**
	 * @return the attributes; changes to the returned map change this recategorization
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * The map is stored as given, so toList and toString follow that map's iteration order.
	 */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSystemCategory() {
		return systemCategory;
	}

	public void setSystemCategory(String systemCategory) {
		this.systemCategory = systemCategory;
	}

	/**
	 * The values shown in a table row: the attribute values in attribute order, then the system
	 * category, then the user's category.
	 *
	 * @return a new list of the row values
	 */
	public LinkedList<Object> toList() {
		// For example, {CHROM=1, POS=100} with system category A and user category B gives [1,
		// 100, A, B].
		LinkedList<Object> values = new LinkedList<Object>(attributes.values());
		values.add(systemCategory);
		values.add(category);
		return values;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ReCategorization)) {
			return false;
		}
		return attributes.equals(((ReCategorization) obj).attributes);
	}

	@Override
	public int hashCode() {
		// Consistent with equals. Changing the attributes of an object already in a hash set
		// changes its hash, so the set no longer finds it.
		return attributes.hashCode();
	}

	/**
	 * @return the file line of this recategorization, ending with a line separator
	 */
	@Override
	public String toString() {
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			// For example, {CHROM=1, POS=100} with category Pathogenic gives
			// "CHROM=1\tPOS=100\tPathogenic" followed by the line separator.
			line.append(attribute.getKey()).append('=').append(attribute.getValue()).append(SEPARATOR);
		}
		// No tab follows the category, so splitting the line on tabs gives exactly the fields the
		// String[] constructor expects.
		line.append(category).append(System.lineSeparator());
		return line.toString();
	}
}

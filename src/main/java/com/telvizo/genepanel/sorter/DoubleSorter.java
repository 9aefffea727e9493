/*
 * Orders table cell values numerically when both parse as numbers. A value that is null or does
 * not parse sorts before every number, and two such values compare by their text, with null taken
 * as the empty string.
 */
package com.telvizo.genepanel.sorter;

import java.util.Comparator;

/**
 * Sorts table values by their numeric value. Empty values, and values that are not numbers,
 * come first; those are ordered by their text.
 */
public class DoubleSorter implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		Double d1 = toDouble(o1);
		Double d2 = toDouble(o2);
		if (d1 != null && d2 != null) {
			// Example: "10" and "9" compare as 10.0 > 9.0, whereas their text would put "10"
			// first.
			return d1.compareTo(d2);
		}
		if (d1 != null) {
			return 1;
		}
		if (d2 != null) {
			return -1;
		}
		return String.valueOf(o1 == null ? "" : o1).compareTo(String.valueOf(o2 == null ? "" : o2));
	}

	/**
	 * Number instances convert directly; anything else goes through its trimmed toString, so " 3.5
	 * " parses, and Double.valueOf also accepts forms such as "NaN" and "1e3".
	 */
	private static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

/*
 * Joins strings with a separator through String.join, which throws on a null array or separator.
 */
package com.telvizo.copynumber.cnppet.utils;

/**
 * Small string helpers.
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return the parts joined by the separator, e.g. "a,b,c"
	 */
	public static String join(String separator, String[] parts) {
		return String.join(separator, parts);
	}
}

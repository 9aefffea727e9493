/*
 * Holds static helpers only, and its private constructor prevents instances. getAnnotationType
 * trims the job's value and either returns it as the key or looks it up as a message catalog key.
 */
package com.telvizo.genepanel.constants;

import com.telvizo.genepanel.utility.Messages;

/**
 * The source a job's variants were annotated from, as the job's ANNOTATION_SOURCE_TYPE property
 * names it.
 */
public class AnnotationSourceType {

	private AnnotationSourceType() {
	}

	/**
	 * @param annotationSource
	 *            the job's ANNOTATION_SOURCE_TYPE value, may be null
	 * @param asKey
	 *            true for the source's key, false for its display text from the message catalog
	 * @return the key or text, or "" when the job names no source
	 */
	public static String getAnnotationType(Object annotationSource, boolean asKey) {
		// A value that is only whitespace counts as no source. For example, "  " gives "".
		if (annotationSource == null || annotationSource.toString().trim().isEmpty()) {
			return "";
		}
		String key = annotationSource.toString().trim();
		// The trimmed text is both the key and the catalog key. For example, " X " gives "X", or
		// the message for "X".
		return asKey ? key : Messages.getMessage(key);
	}
}

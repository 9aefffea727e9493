/*
 * Fixed set of annotator kinds, each bound at construction to one string key. The key, not the
 * constant's name(), identifies the annotator. Renaming a constant therefore keeps map lookups
 * working, while editing a key string does not.
 */
package com.telvizo.genepanel.ui.tables;

/**
 * Kinds of column annotators. Each kind names the key under which its annotator is registered in
 * the ColumnAnnotationFactory's annotator map.
 */
public enum ColumnAnnotatorType {

	/**
	 * Pathology lab comments read from the job's comment files.
	 */
	LAB_COMMENTS_COL_ANNOTATOR("labCommentsColAnnotator"),

	/**
	 * Gene, mutation and drug summaries read from the job's summary files.
	 */
	ADDITIONAL_COMMENTS_COL_ANNOTATOR("additionalCommentsColAnnotator");

	/**
	 * Final and set only by the constructor, so a kind's key never changes at run time.
	 */
	private final String colannotatorType;

	ColumnAnnotatorType(String colannotatorType) {
		this.colannotatorType = colannotatorType;
	}

	/**
	 * @return the key of this annotator in the annotator map
	 */
	public String getColannotatorType() {
		return colannotatorType;
	}
}

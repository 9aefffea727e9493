package com.telvizo.genepanel.constants;

/**
 * Names of values that are passed between parts of the program in maps.
 */
public interface Keys {

	/** The category names of a table, passed to the database searches. */
	String CATEGORY_NAMES = "CATEGORY_NAMES";
}

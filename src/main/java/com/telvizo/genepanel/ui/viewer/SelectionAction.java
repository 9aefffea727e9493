package com.telvizo.genepanel.ui.viewer;

/**
 * What a genome display does when the user picks a place in it: the triage view registers one so
 * that the table follows the display.
 * <p>
 * The location handed to {@link #act(String)} is a locus such as "chr1:100-200", optionally after
 * a three-character prefix that says how it was picked: "P-&gt;" (previous feature), "N-&gt;" (next
 * feature), "Z-&gt;" (zoom) or "S-&gt;" (a highlighted segment).
 */
public interface SelectionAction {

	/**
	 * Called when the display drops its selection.
	 */
	void act();

	/**
	 * Called when the user picks a location in the display.
	 *
	 * @param location
	 *            the locus, optionally prefixed
	 */
	void act(String location);

	/**
	 * @return true when the last location picked is the first or the last record
	 */
	boolean isEndLocation();
}

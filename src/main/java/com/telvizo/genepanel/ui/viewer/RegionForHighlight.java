package com.telvizo.genepanel.ui.viewer;

/**
 * A region a genome display highlights, such as the position of a triaged record.
 */
public interface RegionForHighlight {

	/**
	 * @return the key of the highlight colour: a category name, an empty string for none, or "-1"
	 *         for a region that is shown without colour
	 */
	String getBackgroundColorIndex();

	/**
	 * @return the chromosome name, with the "chr" prefix
	 */
	String getChromosomeName();

	/**
	 * @return the first position of the region
	 */
	int getStart();

	/**
	 * @return the last position of the region
	 */
	int getEnd();

	/**
	 * @return the text shown for the region, e.g. "chr1:100-105"
	 */
	String getDescription();
}

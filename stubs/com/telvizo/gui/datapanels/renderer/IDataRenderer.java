/*
 * Stand-in for the copy-number view's renderer interface (com.telvizo.gui.datapanels.renderer,
 * a renderer that is not rebuilt): what a chart panel asks of each data set it shows.
 */
package com.telvizo.gui.datapanels.renderer;

import com.telvizo.gui.datapanels.entity.Interval;

import java.util.List;

/**
 * One data set of a chart panel.
 */
public interface IDataRenderer {

	/**
	 * @return the kind of data shown, e.g. "ABERRATION_DATA" or "LOH"
	 */
	String getDataType();

	/**
	 * @return the intervals shown: those read from the data file that this renderer draws, plus
	 *         the added ones, without the suppressed ones
	 */
	List<Interval> getDisplayedIntervals();
}

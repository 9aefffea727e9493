/*
 * Stand-in for the copy-number view's LOH renderer (com.telvizo.gui.datapanels.renderer, a
 * renderer that is not rebuilt): keeps the LOH regions of a segment file and their colour.
 */
package com.telvizo.gui.datapanels.renderer;

import java.awt.Color;

/**
 * Draws the regions with loss of heterozygosity (LOH) of a segment file.
 */
public class LOHRenderer extends AbstractDataRenderer {

	/** Colour of an LOH region. */
	public static final Color LOH = new Color(0, 102, 102);

	/**
	 * @param dataType
	 *            the kind of data shown
	 * @param inputFile
	 *            the segment file
	 */
	public LOHRenderer(String dataType, String inputFile) {
		super(dataType, inputFile);
	}

	@Override
	protected boolean isDrawn(String callType) {
		return "LOH".equalsIgnoreCase(callType);
	}
}

/*
 * Stand-in for the copy-number view's aberration renderer (com.telvizo.gui.datapanels.renderer,
 * a renderer that is not rebuilt): keeps the gains and losses of a segment file and their colours.
 */
package com.telvizo.gui.datapanels.renderer;

import java.awt.Color;

/**
 * Draws the gains (AMP) and losses (DEL) of a segment file.
 */
public class AberrationDataRenderer extends AbstractDataRenderer {

	/** Colour of a gain. */
	public static final Color AMPLIFICATION = new Color(0, 0, 255);

	/** Colour of a loss. */
	public static final Color DELETION = new Color(255, 0, 0);

	/**
	 * @param dataType
	 *            the kind of data shown
	 * @param inputFile
	 *            the segment file
	 */
	public AberrationDataRenderer(String dataType, String inputFile) {
		super(dataType, inputFile);
	}

	@Override
	protected boolean isDrawn(String callType) {
		return "AMP".equalsIgnoreCase(callType) || "DEL".equalsIgnoreCase(callType);
	}
}

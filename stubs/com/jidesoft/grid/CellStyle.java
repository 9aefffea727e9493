// Stand-in for JIDE Grids' com.jidesoft.grid.CellStyle (commercial, not served): the colours of
// one table cell.
package com.jidesoft.grid;

import java.awt.Color;

/**
 * The background of a cell, and its background while selected.
 */
public class CellStyle {

	private Color background;
	private Color selectionBackground;

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getSelectionBackground() {
		return selectionBackground;
	}

	public void setSelectionBackground(Color selectionBackground) {
		this.selectionBackground = selectionBackground;
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.StyleModel (commercial, not served): a table model
// that gives cells their own style.
package com.jidesoft.grid;

/**
 * A table model that may style its cells.
 */
public interface StyleModel {

	/**
	 * @return the style of the cell, or null for none
	 */
	CellStyle getCellStyleAt(int rowIndex, int columnIndex);

	/**
	 * @return whether the model styles cells at all
	 */
	boolean isCellStyleOn();
}

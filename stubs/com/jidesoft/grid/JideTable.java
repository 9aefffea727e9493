// Stand-in for JIDE Grids' com.jidesoft.grid.JideTable (commercial, not served): a plain JTable
// with the few extra switches the code sets.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable that also keeps whether rows resize to their content and whether columns may be
 * resized.
 */
public class JideTable extends JTable {

	private static final long serialVersionUID = 1L;

	private boolean rowAutoResizes;
	private boolean columnResizable = true;

	public JideTable() {
		super();
	}

	public JideTable(TableModel model) {
		super(model);
	}

	public boolean isRowAutoResizes() {
		return rowAutoResizes;
	}

	/**
	 * @param rowAutoResizes whether row heights follow the cells' content; rows keep the table's
	 *        row height either way
	 */
	public void setRowAutoResizes(boolean rowAutoResizes) {
		// Only the flag is stored here; in JIDE's JideTable, true makes each row's height follow
		// the preferred height of its cell renderers.
		this.rowAutoResizes = rowAutoResizes;
	}

	/**
	 * Tells the table's cell-editor listeners that editing of a cell started. No part of this
	 * program registers such a listener, so there is no one to tell.
	 */
	public void fireEditingStarted(Object source, int row, int column) {
	}

	/**
	 * Tells the table's cell-editor listeners that editing of a cell stopped; see
	 * {@link #fireEditingStarted(Object, int, int)}.
	 */
	public void fireEditingStopped(Object source, int row, int column) {
	}

	/**
	 * Tells the table's cell-editor listeners that editing of a cell was cancelled; see
	 * {@link #fireEditingStarted(Object, int, int)}.
	 */
	public void fireEditingCanceled(Object source, int row, int column) {
	}

	/**
	 * The columns fill the width of the scroll pane while their preferred widths fit in it; wider
	 * tables scroll sideways instead of having their last columns cut off.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		if (getAutoResizeMode() == AUTO_RESIZE_OFF) {
			return false;
		}
		return !(getParent() instanceof javax.swing.JViewport) || getPreferredSize().width <= getParent().getWidth();
	}

	public boolean isColumnResizable() {
		return columnResizable;
	}

	/**
	 * @param columnResizable whether the user may resize the columns
	 */
	public void setColumnResizable(boolean columnResizable) {
		this.columnResizable = columnResizable;
		if (getTableHeader() != null) {
			getTableHeader().setResizingAllowed(columnResizable);
		}
	}
}

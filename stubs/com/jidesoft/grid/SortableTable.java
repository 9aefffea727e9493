// Stand-in for JIDE Grids' com.jidesoft.grid.SortableTable (commercial, not served): a table whose
// model is wrapped in a SortableTableModel and that sorts when a column header is clicked.
package com.jidesoft.grid;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table that shows its model through a {@link SortableTableModel}: a model that has no sortable
 * model in its wrapper chain is wrapped in one. A click on a column header sorts by that column
 * ascending, then descending, then not at all. The selected rows stay selected.
 */
public class SortableTable extends JideTable {

	private static final long serialVersionUID = 1L;

	private boolean sortable = true;
	private boolean optimized;
	private transient MouseListener sortListener;

	public SortableTable() {
		super();
		installSortListener();
	}

	public SortableTable(TableModel model) {
		super(model);
		installSortListener();
	}

	/**
	 * Wraps the model in a {@link SortableTableModel} unless its chain already holds one.
	 */
	@Override
	public void setModel(TableModel model) {
		if (model != null && TableModelWrapperUtils.getActualTableModel(model, ISortableTableModel.class) == null) {
			model = new SortableTableModel(model);
		}
		super.setModel(model);
	}

	@Override
	public void setTableHeader(JTableHeader tableHeader) {
		JTableHeader old = getTableHeader();
		if (sortListener != null && old != null) {
			old.removeMouseListener(sortListener);
		}
		super.setTableHeader(tableHeader);
		if (sortListener != null && tableHeader != null) {
			tableHeader.addMouseListener(sortListener);
		}
	}

	private void installSortListener() {
		sortListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				headerClicked(e);
			}
		};
		if (getTableHeader() != null) {
			getTableHeader().addMouseListener(sortListener);
		}
	}

	private void headerClicked(MouseEvent e) {
		JTableHeader header = getTableHeader();
		if (!sortable || header == null || e.getSource() != header || !SwingUtilities.isLeftMouseButton(e)
				|| e.getClickCount() != 1 || header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
			return;
		}
		if (header instanceof AutoFilterTableHeader && ((AutoFilterTableHeader) header).isOnFilterButton(e.getPoint())) {
			return;
		}
		// A click held with Ctrl still sorts by this column alone here; JIDE's SortableTable adds
		// the column to the current sort when multi-column sorting is on.
		int viewColumn = header.columnAtPoint(e.getPoint());
		if (viewColumn < 0) {
			return;
		}
		int column = convertColumnIndexToModel(viewColumn);
		SortableTableModel sortableModel = (SortableTableModel) TableModelWrapperUtils.getActualTableModel(getModel(), SortableTableModel.class);
		if (sortableModel == null || !sortableModel.isColumnSortable(column)) {
			return;
		}
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		// remember the selection by the rows of the innermost model
		TableModel model = getModel();
		int[] selected = getSelectedRows();
		int[] actual = new int[selected.length];
		for (int i = 0; i < selected.length; i++) {
			actual[i] = TableModelWrapperUtils.getActualRowAt(model, selected[i]);
		}
		sortableModel.toggleSortOrder(column);
		clearSelection();
		for (int row : actual) {
			int visual = row == -1 ? -1 : TableModelWrapperUtils.getRowAt(model, row);
			if (visual >= 0 && visual < getRowCount()) {
				addRowSelectionInterval(visual, visual);
			}
		}
		header.repaint();
	}

	public boolean isSortable() {
		return sortable;
	}

	/**
	 * @param sortable whether a header click sorts
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isOptimized() {
		return optimized;
	}

	/**
	 * @param optimized kept; the table always repaints only what changed
	 */
	public void setOptimized(boolean optimized) {
		this.optimized = optimized;
	}
}

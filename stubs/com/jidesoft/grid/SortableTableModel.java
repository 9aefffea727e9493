// Stand-in for JIDE Grids' com.jidesoft.grid.SortableTableModel (commercial, not served): a
// wrapper model that really sorts the rows of its inner model and maps view rows to model rows.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Shows the rows of the inner model sorted by the columns in {@link #getSortingColumns()}, the
 * first one deciding first. Values are compared with {@link #compare(Object, Object, int)}; ties
 * keep the inner model's order.
 */
public class SortableTableModel extends TableModelWrapperImpl implements ISortableTableModel {

	private static final long serialVersionUID = 1L;

	private List<SortItem> sortingColumns;
	private boolean autoResort = true;
	private boolean alwaysUseComparators;
	/** Set while an update is passed on without sorting again. */
	private boolean keepOrder;

	public SortableTableModel(TableModel model) {
		super(model);
	}

	@Override
	public List<SortItem> getSortingColumns() {
		if (sortingColumns == null) {
			sortingColumns = new ArrayList<SortItem>();
		}
		return sortingColumns;
	}

	/**
	 * Sorts ascending by the column alone.
	 */
	@Override
	public void sortColumn(int column) {
		sortColumn(column, true);
	}

	/**
	 * Sorts by the column alone in the given direction.
	 */
	public void sortColumn(int column, boolean ascending) {
		getSortingColumns().clear();
		getSortingColumns().add(new SortItem(column, ascending));
		resort();
	}

	/**
	 * Header click: unsorted, ascending, descending, then unsorted again.
	 */
	void toggleSortOrder(int column) {
		SortItem current = null;
		for (SortItem item : getSortingColumns()) {
			if (item.getColumn() == column) {
				current = item;
			}
		}
		if (current == null) {
			sortColumn(column, true);
		} else if (current.isAscending()) {
			sortColumn(column, false);
		} else {
			reset();
		}
	}

	/**
	 * @return 1 when the column is sorted ascending, -1 descending, 0 not sorted
	 */
	int getSortOrder(int column) {
		for (SortItem item : getSortingColumns()) {
			if (item.getColumn() == column) {
				return item.isAscending() ? 1 : -1;
			}
		}
		return 0;
	}

	@Override
	public void reset() {
		getSortingColumns().clear();
		resort();
	}

	/**
	 * Sorts again and tells the listeners.
	 */
	public void resort() {
		rebuild();
		fireTableDataChanged();
	}

	public boolean isAutoResort() {
		return autoResort;
	}

	/**
	 * @param autoResort whether updated rows are sorted again; added or removed rows always are
	 */
	public void setAutoResort(boolean autoResort) {
		this.autoResort = autoResort;
	}

	public boolean isAlwaysUseComparators() {
		return alwaysUseComparators;
	}

	/**
	 * Values are always compared with {@link #compare(Object, Object, int)}; the flag is kept.
	 */
	public void setAlwaysUseComparators(boolean alwaysUseComparators) {
		this.alwaysUseComparators = alwaysUseComparators;
	}

	/**
	 * Every column is sortable in this stub; JIDE's model lets single columns be made unsortable
	 * through setColumnSortable.
	 */
	@Override
	public boolean isColumnSortable(int column) {
		return true;
	}

	/**
	 * Compares two values of a column: null first, then the values' own order when they are of
	 * one comparable class, numbers by value, anything else by its text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected int compare(Object v1, Object v2, int column) {
		if (v1 == null && v2 == null) {
			return 0;
		}
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return 1;
		}
		if (v1 instanceof Number && v2 instanceof Number && v1.getClass() != v2.getClass()) {
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		keepOrder = !autoResort && e != null && e.getType() == TableModelEvent.UPDATE
				&& e.getFirstRow() != TableModelEvent.HEADER_ROW && model.getRowCount() == indexes.length;
		try {
			super.tableChanged(e);
		} finally {
			keepOrder = false;
		}
	}

	@Override
	protected void structureChanged() {
		if (sortingColumns != null) {
			int columns = model.getColumnCount();
			for (int i = sortingColumns.size() - 1; i >= 0; i--) {
				if (sortingColumns.get(i).getColumn() >= columns) {
					sortingColumns.remove(i);
				}
			}
		}
	}

	@Override
	protected int[] buildIndexes() {
		if (keepOrder) {
			return indexes.clone();
		}
		int[] rows = allRows();
		if (sortingColumns == null || sortingColumns.isEmpty() || rows.length < 2) {
			return rows;
		}
		int columnCount = model.getColumnCount();
		List<SortItem> items = new ArrayList<SortItem>();
		for (SortItem item : sortingColumns) {
			if (item.getColumn() >= 0 && item.getColumn() < columnCount) {
				items.add(item);
			}
		}
		if (items.isEmpty()) {
			return rows;
		}
		// values are read once per sorted column
		Object[][] keys = new Object[items.size()][rows.length];
		for (int k = 0; k < items.size(); k++) {
			int column = items.get(k).getColumn();
			for (int r = 0; r < rows.length; r++) {
				keys[k][r] = model.getValueAt(r, column);
			}
		}
		mergeSort(rows, new int[rows.length], 0, rows.length, items, keys);
		return rows;
	}

	private int compareRows(int a, int b, List<SortItem> items, Object[][] keys) {
		for (int k = 0; k < items.size(); k++) {
			SortItem item = items.get(k);
			int result = compare(keys[k][a], keys[k][b], item.getColumn());
			if (result != 0) {
				return item.isAscending() ? result : -result;
			}
		}
		return 0;
	}

	/**
	 * Stable merge sort of rows[from, to); it tolerates comparisons that are not consistent.
	 */
	private void mergeSort(int[] rows, int[] buffer, int from, int to, List<SortItem> items, Object[][] keys) {
		if (to - from < 2) {
			return;
		}
		int middle = (from + to) >>> 1;
		mergeSort(rows, buffer, from, middle, items, keys);
		mergeSort(rows, buffer, middle, to, items, keys);
		int i = from;
		int j = middle;
		int k = from;
		while (i < middle && j < to) {
			if (compareRows(rows[j], rows[i], items, keys) < 0) {
				buffer[k++] = rows[j++];
			} else {
				buffer[k++] = rows[i++];
			}
		}
		while (i < middle) {
			buffer[k++] = rows[i++];
		}
		while (j < to) {
			buffer[k++] = rows[j++];
		}
		System.arraycopy(buffer, from, rows, from, to - from);
	}
}

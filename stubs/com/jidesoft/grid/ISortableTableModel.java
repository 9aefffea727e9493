// Stand-in for JIDE Grids' com.jidesoft.grid.ISortableTableModel (commercial, not served): the
// sorting side of a sortable wrapper model and its SortItem.
package com.jidesoft.grid;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of its inner model sorted by one or more columns.
 */
public interface ISortableTableModel extends TableModel {

	/**
	 * One sorted column and its direction.
	 */
	class SortItem {
		private final int column;
		private final boolean ascending;

		public SortItem(int column, boolean ascending) {
			this.column = column;
			this.ascending = ascending;
		}

		/**
		 * @return the sorted column
		 */
		public int getColumn() {
			return column;
		}

		/**
		 * @return true when sorted ascending
		 */
		public boolean isAscending() {
			return ascending;
		}

		@Override
		public String toString() {
			return column + (ascending ? " ascending" : " descending");
		}
	}

	/**
	 * @return the sorted columns, the primary one first
	 */
	List<SortItem> getSortingColumns();

	/**
	 * Sorts ascending by the column alone.
	 */
	void sortColumn(int column);

	/**
	 * Drops every sort; the rows return to the inner model's order.
	 */
	void reset();

	/**
	 * @return whether the user may sort by the column
	 */
	boolean isColumnSortable(int column);

	/**
	 * @return the inner row shown at the row
	 */
	int getActualRowAt(int row);

	/**
	 * @return the row showing the inner row, or -1
	 */
	int getVisualRowAt(int actualRow);
}

// Stand-in for JIDE Grids' com.jidesoft.grid.IFilterableTableModel (commercial, not served): the
// filtering side of a filterable wrapper model.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

/**
 * A table model that shows only the rows of its inner model that pass its filters.
 */
public interface IFilterableTableModel extends TableModel {

	/** Column index under which a filter applies to the whole row. */
	int ALL_COLUMNS = -1;

	/**
	 * Adds a filter for the column, or for the whole row under {@link #ALL_COLUMNS}. The rows
	 * change at the next {@link #refresh()}.
	 */
	void addFilter(int column, Filter filter);

	/**
	 * Removes the filter from the column. The rows change at the next {@link #refresh()}.
	 */
	void removeFilter(int column, Filter filter);

	/**
	 * Removes every filter. The rows change at the next {@link #refresh()}.
	 */
	void clearFilters();

	/**
	 * @return whether the column has a filter
	 */
	boolean hasFilter(int column);

	/**
	 * Applies the filters again and tells the listeners.
	 */
	void refresh();

	boolean isFiltersApplied();

	/**
	 * Turns the filters on or off; a change is applied at once.
	 */
	void setFiltersApplied(boolean applied);

	/**
	 * @return whether the column offers a value filter in an auto-filter header
	 */
	boolean isColumnAutoFilterable(int column);

	void addFilterableTableModelListener(FilterableTableModelListener listener);

	void removeFilterableTableModelListener(FilterableTableModelListener listener);

	/**
	 * @return the inner row shown at the row
	 */
	int getActualRowAt(int row);

	/**
	 * @return the row showing the inner row, or -1 when it is filtered out
	 */
	int getVisualRowAt(int actualRow);
}

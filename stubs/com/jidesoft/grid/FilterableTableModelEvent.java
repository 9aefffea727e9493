// Stand-in for JIDE Grids' com.jidesoft.grid.FilterableTableModelEvent (commercial, not served):
// the change of the filters of a filterable model.
package com.jidesoft.grid;

import java.util.EventObject;

import com.jidesoft.filter.Filter;

/**
 * Tells which column's filters changed and which filter was added or removed. Clearing all filters
 * is told once, with column {@link IFilterableTableModel#ALL_COLUMNS} and no filter.
 */
public class FilterableTableModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** A filter was added. */
	public static final int FILTER_ADDED = 1;
	/** A filter was removed. */
	public static final int FILTER_REMOVED = 2;
	/** All filters were removed. */
	public static final int FILTERS_CLEARED = 3;

	private final int id;
	private final int column;
	private final Filter filter;

	public FilterableTableModelEvent(IFilterableTableModel source, int id, int column, Filter filter) {
		super(source);
		this.id = id;
		this.column = column;
		this.filter = filter;
	}

	/**
	 * @return FILTER_ADDED, FILTER_REMOVED or FILTERS_CLEARED
	 */
	public int getID() {
		return id;
	}

	/**
	 * @return the column, or ALL_COLUMNS
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * @return the filter added or removed, null when cleared
	 */
	public Filter getFilter() {
		return filter;
	}
}

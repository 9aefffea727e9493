// Stand-in for JIDE Grids' com.jidesoft.grid.FilterableTableModel (commercial, not served): a
// wrapper model that really filters the rows of its inner model with the filters added to it and
// tells its listeners when the filters change.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

/**
 * Shows the rows of the inner model that pass the filters, in the inner model's order. A column
 * passes when none of its filters filters its value out. In AND mode a row is shown when every
 * filtered column passes, otherwise when any does. Filters added under
 * {@link IFilterableTableModel#ALL_COLUMNS} must pass in any case: a row passes one when at least
 * one of its values is not filtered out.
 */
public class FilterableTableModel extends TableModelWrapperImpl implements IFilterableTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * A filter that is told the row and column of the value it is asked about.
	 *
	 * @param <T> the type of the values
	 */
	public abstract static class TableFilter<T> extends Filter<T> {
		private static final long serialVersionUID = 1L;
		private int rowIndex = -1;
		private int columnIndex = -1;

		/**
		 * @return the inner model row of the value being filtered
		 */
		public int getRowIndex() {
			return rowIndex;
		}

		public void setRowIndex(int rowIndex) {
			this.rowIndex = rowIndex;
		}

		/**
		 * @return the column of the value being filtered
		 */
		public int getColumnIndex() {
			return columnIndex;
		}

		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}
	}

	/** Filters by column, in the order added. */
	private Map<Integer, List<Filter>> filters;
	private boolean andMode = true;
	private boolean filtersApplied = true;

	public FilterableTableModel(TableModel model) {
		super(model);
	}

	private Map<Integer, List<Filter>> filters() {
		if (filters == null) {
			filters = new LinkedHashMap<Integer, List<Filter>>();
		}
		return filters;
	}

	@Override
	public void addFilter(int column, Filter filter) {
		if (filter == null) {
			return;
		}
		List<Filter> list = filters().get(column);
		if (list == null) {
			list = new ArrayList<Filter>();
			filters().put(column, list);
		}
		list.add(filter);
		fireFilterChanged(new FilterableTableModelEvent(this, FilterableTableModelEvent.FILTER_ADDED, column, filter));
	}

	@Override
	public void removeFilter(int column, Filter filter) {
		List<Filter> list = filters().get(column);
		if (list != null && list.remove(filter)) {
			if (list.isEmpty()) {
				filters().remove(column);
			}
			fireFilterChanged(new FilterableTableModelEvent(this, FilterableTableModelEvent.FILTER_REMOVED, column, filter));
		}
	}

	/**
	 * Removes every filter of the column, telling the listeners of each.
	 */
	public void removeAllFilters(int column) {
		List<Filter> list = filters().get(column);
		if (list != null) {
			for (Filter filter : new ArrayList<Filter>(list)) {
				removeFilter(column, filter);
			}
		}
	}

	@Override
	public void clearFilters() {
		filters().clear();
		fireFilterChanged(new FilterableTableModelEvent(this, FilterableTableModelEvent.FILTERS_CLEARED, ALL_COLUMNS, null));
	}

	@Override
	public boolean hasFilter(int column) {
		List<Filter> list = filters().get(column);
		return list != null && !list.isEmpty();
	}

	/**
	 * @return the filters of the column, the first added first
	 */
	public Filter[] getFilters(int column) {
		List<Filter> list = filters().get(column);
		return list == null ? new Filter[0] : list.toArray(new Filter[list.size()]);
	}

	@Override
	public void refresh() {
		rebuild();
		fireTableDataChanged();
	}

	@Override
	public boolean isFiltersApplied() {
		return filtersApplied;
	}

	@Override
	public void setFiltersApplied(boolean applied) {
		if (this.filtersApplied != applied) {
			this.filtersApplied = applied;
			refresh();
		}
	}

	public boolean isAndMode() {
		return andMode;
	}

	/**
	 * @param andMode true: a row must pass the filters of every column; false: of any column
	 */
	public void setAndMode(boolean andMode) {
		this.andMode = andMode;
	}

	@Override
	public boolean isColumnAutoFilterable(int column) {
		return true;
	}

	/**
	 * @return whether the auto-filter header offers filters other than picking values
	 */
	public boolean isAllowCustomFilter(int column) {
		return true;
	}

	@Override
	public void addFilterableTableModelListener(FilterableTableModelListener listener) {
		listenerList.add(FilterableTableModelListener.class, listener);
	}

	@Override
	public void removeFilterableTableModelListener(FilterableTableModelListener listener) {
		listenerList.remove(FilterableTableModelListener.class, listener);
	}

	private void fireFilterChanged(FilterableTableModelEvent event) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FilterableTableModelListener.class) {
				((FilterableTableModelListener) listeners[i + 1]).filterableTableModelChanged(event);
			}
		}
	}

	@Override
	protected int[] buildIndexes() {
		int[] rows = allRows();
		if (!filtersApplied || filters == null || filters.isEmpty()) {
			return rows;
		}
		int columnCount = model.getColumnCount();
		List<Filter> rowFilters = filters.get(ALL_COLUMNS);
		int[] kept = new int[rows.length];
		int count = 0;
		for (int row : rows) {
			if (isRowShown(row, columnCount, rowFilters)) {
				kept[count++] = row;
			}
		}
		int[] result = new int[count];
		System.arraycopy(kept, 0, result, 0, count);
		return result;
	}

	@SuppressWarnings("unchecked")
	private boolean isRowShown(int row, int columnCount, List<Filter> rowFilters) {
		if (rowFilters != null) {
			for (Filter filter : rowFilters) {
				boolean passed = false;
				for (int column = 0; column < columnCount && !passed; column++) {
					passed = !isFiltered(filter, model.getValueAt(row, column), row, column);
				}
				if (!passed) {
					return false;
				}
			}
		}
		boolean anyColumn = false;
		boolean anyPassed = false;
		for (Map.Entry<Integer, List<Filter>> entry : filters.entrySet()) {
			int column = entry.getKey();
			if (column < 0 || column >= columnCount || entry.getValue().isEmpty()) {
				continue;
			}
			anyColumn = true;
			Object value = model.getValueAt(row, column);
			boolean passed = true;
			for (Filter filter : entry.getValue()) {
				if (isFiltered(filter, value, row, column)) {
					passed = false;
					break;
				}
			}
			if (andMode && !passed) {
				return false;
			}
			anyPassed |= passed;
		}
		return andMode || !anyColumn || anyPassed;
	}

	@SuppressWarnings("unchecked")
	private static boolean isFiltered(Filter filter, Object value, int row, int column) {
		if (filter instanceof TableFilter) {
			((TableFilter) filter).setRowIndex(row);
			((TableFilter) filter).setColumnIndex(column);
		}
		return filter.isValueFiltered(value);
	}
}

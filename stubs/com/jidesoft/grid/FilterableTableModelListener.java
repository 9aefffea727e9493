// Stand-in for JIDE Grids' com.jidesoft.grid.FilterableTableModelListener (commercial, not
// served): told when filters are added to or removed from a filterable model.
package com.jidesoft.grid;

import java.util.EventListener;

/**
 * Listens to the filters of a {@link FilterableTableModel}.
 */
public interface FilterableTableModelListener extends EventListener {

	/**
	 * A filter was added or removed, or the filters were cleared.
	 */
	void filterableTableModelChanged(FilterableTableModelEvent event);
}

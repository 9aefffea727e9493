// Stand-in for JIDE Grids' com.jidesoft.grid.TreeTableUtils (commercial, not served): counts the
// rows under a group row.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Helpers for grouped rows.
 */
public class TreeTableUtils {

	private TreeTableUtils() {
	}

	/**
	 * Counts the rows under a group row, nested groups included.
	 *
	 * @param model the model showing the rows
	 * @param row the group row
	 * @param leafOnly whether only rows that are not groups are counted
	 * @param includeCollapsed kept for the callers; every row of a group is counted
	 * @return the number of rows under the row; 0 for a row that is not a group
	 */
	public static int getDescendantCount(TableModel model, Object row, boolean leafOnly, boolean includeCollapsed) {
		if (!(row instanceof DefaultGroupRow)) {
			return 0;
		}
		int count = 0;
		for (Object child : ((DefaultGroupRow) row).getChildren()) {
			if (child instanceof DefaultGroupRow) {
				if (!leafOnly) {
					count++;
				}
				count += getDescendantCount(model, child, leafOnly, includeCollapsed);
			} else {
				count++;
			}
		}
		return count;
	}
}

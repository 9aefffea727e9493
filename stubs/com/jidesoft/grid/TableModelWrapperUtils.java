// Stand-in for JIDE Grids' com.jidesoft.grid.TableModelWrapperUtils (commercial, not served):
// unwraps nested wrapper models and maps rows between the outer and inner models both ways.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Walks chains of wrapper models (sortable and filterable models each wrap one inner model). The
 * outer model is the one a table shows; the actual model is the innermost one.
 */
public class TableModelWrapperUtils {

	private TableModelWrapperUtils() {
	}

	/**
	 * @return the innermost model of the chain
	 */
	public static TableModel getActualTableModel(TableModel model) {
		while (model instanceof TableModelWrapperImpl) {
			model = ((TableModelWrapperImpl) model).getActualModel();
		}
		return model;
	}

	/**
	 * @param model the outer model
	 * @param type the class looked for
	 * @return the first model of the chain, starting with the outer one, that is of the type; null
	 *         when none is
	 */
	public static TableModel getActualTableModel(TableModel model, Class<?> type) {
		while (model != null) {
			if (type.isInstance(model)) {
				return model;
			}
			if (!(model instanceof TableModelWrapperImpl)) {
				return null;
			}
			model = ((TableModelWrapperImpl) model).getActualModel();
		}
		return null;
	}

	/**
	 * @return the row of the innermost model shown at the row of the outer model, -1 when none
	 */
	public static int getActualRowAt(TableModel model, int row) {
		while (model instanceof TableModelWrapperImpl && row != -1) {
			row = ((TableModelWrapperImpl) model).getActualRowAt(row);
			model = ((TableModelWrapperImpl) model).getActualModel();
		}
		return row;
	}

	/**
	 * @return the row of the first model of the type in the chain shown at the row of the outer
	 *         model, -1 when none
	 */
	public static int getActualRowAt(TableModel model, int row, Class<?> type) {
		while (model != null && !type.isInstance(model) && model instanceof TableModelWrapperImpl && row != -1) {
			row = ((TableModelWrapperImpl) model).getActualRowAt(row);
			model = ((TableModelWrapperImpl) model).getActualModel();
		}
		return row;
	}

	/**
	 * @return the row of the given inner model shown at the row of the outer model, -1 when none
	 */
	public static int getActualRowAt(TableModel model, int row, TableModel innerModel) {
		while (model != null && model != innerModel && model instanceof TableModelWrapperImpl && row != -1) {
			row = ((TableModelWrapperImpl) model).getActualRowAt(row);
			model = ((TableModelWrapperImpl) model).getActualModel();
		}
		return row;
	}

	/**
	 * @return the row of the outer model that shows the row of the innermost model, -1 when it is
	 *         not shown (filtered out)
	 */
	public static int getRowAt(TableModel model, int actualRow) {
		if (model instanceof TableModelWrapperImpl) {
			TableModelWrapperImpl wrapper = (TableModelWrapperImpl) model;
			int innerRow = getRowAt(wrapper.getActualModel(), actualRow);
			return innerRow == -1 ? -1 : wrapper.getVisualRowAt(innerRow);
		}
		return actualRow;
	}

	/**
	 * @return the row of the outer model that shows the row of the given inner model, -1 when it
	 *         is not shown or the inner model is not in the chain
	 */
	public static int getRowAt(TableModel model, TableModel innerModel, int innerRow) {
		if (model == innerModel) {
			return innerRow;
		}
		if (model instanceof TableModelWrapperImpl) {
			TableModelWrapperImpl wrapper = (TableModelWrapperImpl) model;
			int row = getRowAt(wrapper.getActualModel(), innerModel, innerRow);
			return row == -1 ? -1 : wrapper.getVisualRowAt(row);
		}
		return -1;
	}

	/**
	 * Wrappers keep the columns of their inner model, so the column is the same in every model of
	 * the chain.
	 *
	 * @return the column of the innermost model
	 */
	public static int getActualColumnAt(TableModel model, int column) {
		// The model is ignored and the column comes back unchanged, unlike JIDE Grids, where a
		// column wrapper in the chain (one that hides or reorders columns) maps the column to the
		// inner model's index.
		return column;
	}

	/**
	 * @return the column of the given inner model of the chain, the same as the outer column
	 */
	public static int getActualColumnAt(TableModel model, int column, TableModel innerModel) {
		// Both models are ignored here too, so even an inner model that is not in the chain gives
		// the column back rather than a sign that no such column exists.
		return column;
	}
}

// Stand-in for the row-mapping table model wrapper base of JIDE Grids (commercial, not served):
// keeps an inner model, listens to it, and shows its rows through a view-to-actual row index.
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Base of the sortable and filterable wrapper models. The columns are those of the inner model;
 * the rows are the inner rows listed in {@link #indexes}, in that order. Subclasses rebuild the
 * index in {@link #buildIndexes()}.
 */
abstract class TableModelWrapperImpl extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 1L;

	/** The wrapped model. */
	protected TableModel model;

	/** Visual row i shows actual (inner) row indexes[i]. */
	protected int[] indexes = new int[0];

	/** Actual row r is shown at visual row visualIndexes[r], or -1 when hidden. */
	private int[] visualIndexes = new int[0];

	TableModelWrapperImpl(TableModel model) {
		this.model = model;
		if (model != null) {
			model.addTableModelListener(this);
		}
		rebuild();
	}

	/**
	 * @return the wrapped model
	 */
	public TableModel getActualModel() {
		return model;
	}

	/**
	 * Computes the shown inner rows, in the order they are shown.
	 */
	protected abstract int[] buildIndexes();

	/**
	 * Rebuilds the row index from the inner model.
	 */
	void rebuild() {
		int[] newIndexes = model == null ? new int[0] : buildIndexes();
		int actualCount = model == null ? 0 : model.getRowCount();
		int[] newVisual = new int[actualCount];
		java.util.Arrays.fill(newVisual, -1);
		for (int i = 0; i < newIndexes.length; i++) {
			if (newIndexes[i] >= 0 && newIndexes[i] < actualCount) {
				newVisual[newIndexes[i]] = i;
			}
		}
		indexes = newIndexes;
		visualIndexes = newVisual;
	}

	/**
	 * Identity order of all inner rows.
	 */
	protected int[] allRows() {
		int count = model.getRowCount();
		int[] rows = new int[count];
		for (int i = 0; i < count; i++) {
			rows[i] = i;
		}
		return rows;
	}

	/**
	 * @param row a row of this model
	 * @return the row of the inner model, or -1 when out of range
	 */
	public int getActualRowAt(int row) {
		if (row < 0 || row >= indexes.length) {
			return -1;
		}
		return indexes[row];
	}

	/**
	 * @param actualRow a row of the inner model
	 * @return the row of this model showing it, or -1 when it is not shown
	 */
	public int getVisualRowAt(int actualRow) {
		if (actualRow < 0 || actualRow >= visualIndexes.length) {
			return -1;
		}
		return visualIndexes[actualRow];
	}

	@Override
	public int getRowCount() {
		return indexes.length;
	}

	@Override
	public int getColumnCount() {
		return model == null ? 0 : model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(getActualRowAt(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, getActualRowAt(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(getActualRowAt(row), column);
	}

	/**
	 * Rebuilds the rows after a change of the inner model and passes the change on. An update that
	 * leaves the shown rows and their order as they were is passed on as an update of the same
	 * rows, so the table keeps its selection; any other change is passed on as a data change.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			structureChanged();
			rebuild();
			fireTableStructureChanged();
			return;
		}
		int[] oldIndexes = indexes;
		rebuild();
		if (e.getType() == TableModelEvent.UPDATE && java.util.Arrays.equals(oldIndexes, indexes)) {
			if (indexes.length == 0) {
				return;
			}
			int first = e.getFirstRow();
			int last = e.getLastRow();
			if (first == last && first >= 0 && first < visualIndexes.length) {
				int visual = visualIndexes[first];
				if (visual >= 0) {
					fireTableChanged(new TableModelEvent(this, visual, visual, e.getColumn()));
				}
				return;
			}
			fireTableChanged(new TableModelEvent(this, 0, indexes.length - 1, e.getColumn()));
		} else {
			fireTableDataChanged();
		}
	}

	/**
	 * Called when the inner model's columns changed, before the rows are rebuilt.
	 */
	protected void structureChanged() {
	}
}

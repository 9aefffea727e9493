/*
 * Sortable table model that wraps another TableModel, re-sorts automatically and picks a
 * comparator for each column when rows are compared. Custom comparators are kept in a map keyed by
 * column name; registering one by name or by numeric text also triggers a sort on that column.
 * When no comparator is registered, compare falls back to numeric sorters chosen by column class,
 * a numeric order for "CHROM" values, and an ordering that puts empty values first in Boolean
 * columns. One column index is set aside as a checkbox column, which gets a checkbox editor
 * context and is excluded from sorting.
 */
package com.telvizo.genepanel.ui.model;

import com.telvizo.genepanel.sorter.DoubleSorter;
import com.telvizo.genepanel.sorter.IntegerSorter;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.SortableTableModel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TableModelWithSorter extends SortableTableModel {

	private static final long serialVersionUID = 3644059840460765133L;
	/**
	 * Keyed by column name; compare looks entries up by the name of the column being sorted.
	 */
	private HashMap<String, Comparator> columnComparatorMap = new HashMap<String, Comparator>();
	/**
	 * Defaults to 0 until setCheckBoxLoc is called, so column 0 is treated as the checkbox column
	 * until then.
	 */
	private int checkBoxCol;
	private static Logger logger = Logger.getLogger(TableModelWithSorter.class
			.getName());

	public TableModelWithSorter(TableModel model) {
		super(model);
		// With auto-resort on, changes in the wrapped model are re-sorted without an explicit sort
		// call.
		this.setAutoResort(true);
	}

	/**
	 * Registers a comparator and sorts on that column as a side effect.
	 */
	public void setCustomColumnSorter(String colIndexOrName, Comparator sorter) {
		int index = super.findColumn(colIndexOrName);
		if (index != -1) {
			super.sortColumn(index);
		} else {
			try {
				index = Integer.parseInt(colIndexOrName);
				super.sortColumn(index + 2);
				colIndexOrName = super.getColumnName(index + 2);
			} catch (Exception e) {
				// On failure the comparator is still stored, under the unresolved text, where
				// compare will not find it.
				logger.error("Can not found column name :" + colIndexOrName
						+ " in table");
			}
		}
		columnComparatorMap.put(colIndexOrName, sorter);
	}

	public HashMap<String, Comparator> getColumnComparatorMap() {
		return columnComparatorMap;
	}

	/**
	 * The given map is kept by reference and rewritten in place, so the caller's map ends up keyed
	 * by column names.
	 */
	public void setColumnComparatorMap(
			HashMap<String, Comparator> columnComparatorMap) {
		this.columnComparatorMap = columnComparatorMap;
		if (columnComparatorMap != null) {
			// iterate over a copy, index keys are replaced by column names below
			for (Map.Entry<String, Comparator> entry : new HashMap<String, Comparator>(columnComparatorMap)
					.entrySet()) {
				String columnName = entry.getKey();
				int index = super.findColumn(columnName);
				if (index != -1) {
					super.sortColumn(index);
				} else {
					try {
						index = Integer.parseInt(columnName);
						super.sortColumn(index + 2);
						columnComparatorMap.put(
								super.getColumnName(index + 2),
								entry.getValue());
						columnComparatorMap.remove(columnName);
					} catch (Exception e) {
						logger.error("Can not found column name :" + columnName
								+ " in table");
					}
				}
			}
		}
	}

	@Override
	protected int compare(Object v1, Object v2, int column) {
		// Precedence: registered comparator first, then column class (Double and Float, then
		// Integer), then the CHROM rule, then the Boolean rule, and otherwise the superclass
		// comparison.
		Comparator sorter = null;
		if (super.getColumnCount() > column) {
			String colName = super.getColumnName(column);
			if (columnComparatorMap != null
					&& columnComparatorMap.containsKey(colName)) {
				sorter = columnComparatorMap.get(colName);
			} else if (super.getColumnClass(column).equals(Double.class)) {
				sorter = new DoubleSorter();
			}else if (super.getColumnClass(column).equals(Float.class)) {
				sorter = new DoubleSorter();
			} else if (super.getColumnClass(column).equals(Integer.class)) {
				sorter = new IntegerSorter();
			} else if (colName.equalsIgnoreCase("CHROM")) {
				String chr1 = v1.toString();
				String chr2 = v2.toString();
				if (chr1.contains("chr") && chr2.contains("chr")) {
					// The first three characters are dropped only when both values contain "chr",
					// so mixed labels such as "chr2" and "2" are not stripped and stay
					// non-numeric.
					chr1 = chr1.substring(3);
					chr2 = chr2.substring(3);
				}
				if (StringUtils.isNumeric(chr1)
						&& StringUtils.isNumeric(chr2)) {
					v1 = chr1;
					v2 = chr2;
					sorter = new IntegerSorter();
				}
			}else if(super.getColumnClass(column).equals(Boolean.class)){
				// A null or empty first value sorts before the second. Only when it is not empty
				// does an empty second value sort after. Two non-empty values use the superclass
				// comparison.
				if(v1==null || v1.toString().isEmpty()){
					return -1;
				}else if (v2 == null || v2.toString().isEmpty()){
					return 1;
				}
			}
		}
		return sorter != null ? sorter.compare(v1, v2) : super.compare(v1, v2,
				column);
	}
	
	/**
	 * Only the checkbox column gets a checkbox editor context; every other cell returns null.
	 */
	public EditorContext getEditorContextAt(int row, int col){
		if(col == this.checkBoxCol){
			return BooleanCheckBoxCellRenderer.CONTEXT;
		}
		return null;
	}
	public void setCheckBoxLoc(int checkBoxLoc){
		this.checkBoxCol = checkBoxLoc;
	}
	
	 @Override
	    public boolean isColumnSortable(int column) {
	        if (column == checkBoxCol) {
	            return false;
	        } else {
	            return super.isColumnSortable(column);
	        }
	    }
}

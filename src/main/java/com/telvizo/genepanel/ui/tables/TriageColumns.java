/*
 * Column set that is itself the list of all columns, with a name-to-column index and separate
 * display, visible and hidden lists beside it. Only setTriageAllColumns, and the list constructor
 * that calls it, fills the name index; adding columns through plain List methods leaves the index
 * unchanged. The display list, name lists, name map and header array are stored as handed in,
 * without copies, so tables sharing them share changes. Nothing here recomputes the header array
 * when the columns change.
 */
package com.telvizo.genepanel.ui.tables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of one kind of triage table. The list itself holds all columns the table can show,
 * in their default order; the display columns are the shown ones, in the shown order. Visible and
 * invisible columns are kept by name. A set of columns is configured as a Spring bean (one bean
 * per tab kind, looked up by TriageColumnsManager); each table model changes its own copy.
 */
public class TriageColumns extends ArrayList<TriageColumn> {

	private static final long serialVersionUID = 5871123140612396127L;

	/** Columns shown, in the shown order; null until the order is first set. */
	private List<TriageColumn> triageDisplayColumns;

	/** Names of the shown columns. */
	private List<String> visibleColumns = new ArrayList<String>();

	/** Names of the hidden columns. */
	private List<String> invisibleColumns = new ArrayList<String>();

	/** Columns by triage column name. */
	private Map<String, TriageColumn> nameColumnMap = new HashMap<String, TriageColumn>();

	/** Header names, kept once computed by the table model. */
	private String[] columnNames;

	/** Whether split-row columns show one value per split sample. */
	private boolean columnsSplittable;

	/** Whether the table's data may be edited. */
	private boolean columnsEditable;

	/** Sample types of the split samples, separated as the sample type column's values are. */
	private String sampleTypes;

	/** Number of samples a split row shows. */
	private int numberOfSplits = 1;

	public TriageColumns() {
		super();
	}

	/**
	 * @param triageAllColumns
	 *            all columns, in their default order
	 */
	public TriageColumns(List<TriageColumn> triageAllColumns) {
		super();
		// Goes through setTriageAllColumns so that the name index is built at once.
		setTriageAllColumns(triageAllColumns);
	}

	/**
	 * @return all columns; this list itself
	 */
	public List<TriageColumn> getTriageAllColumns() {
		// This is the same object, not a copy: changes made through it change this set, and they
		// do not touch the name index.
		return this;
	}

	/**
	 * Replaces all columns and indexes them by triage column name.
	 *
	 * @param triageAllColumns
	 *            all columns, in their default order
	 */
	public void setTriageAllColumns(List<TriageColumn> triageAllColumns) {
		// Passing this list to itself would clear it before addAll could copy from it, leaving it
		// empty. The guard keeps the current columns and index.
		if (triageAllColumns == this) {
			return;
		}
		// nameColumnMap is not cleared here, so names from a previous call stay mapped unless a
		// new column reuses the name.
		clear();
		// A null list leaves the set empty.
		if (triageAllColumns != null) {
			addAll(triageAllColumns);
		}
		for (TriageColumn column : this) {
			// When two columns share a header name, the later one in list order stays in the
			// index. A null header name becomes a null key, which HashMap accepts.
			nameColumnMap.put(column.getTriageColName(), column);
		}
	}

	public List<TriageColumn> getTriageDisplayColumns() {
		return triageDisplayColumns;
	}

	public void setTriageDisplayColumns(List<TriageColumn> triageDisplayColumns) {
		this.triageDisplayColumns = triageDisplayColumns;
	}

	public List<String> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(List<String> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	public List<String> getInvisibleColumns() {
		return invisibleColumns;
	}

	public void setInvisibleColumns(List<String> invisibleColumns) {
		this.invisibleColumns = invisibleColumns;
	}

	public Map<String, TriageColumn> getNameColumnMap() {
		return nameColumnMap;
	}

	public void setNameColumnMap(Map<String, TriageColumn> nameColumnMap) {
		this.nameColumnMap = nameColumnMap;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public boolean isColumnsSplittable() {
		return columnsSplittable;
	}

	public void setColumnsSplittable(boolean columnsSplittable) {
		this.columnsSplittable = columnsSplittable;
	}

	public boolean isColumnsEditable() {
		return columnsEditable;
	}

	public void setColumnsEditable(boolean columnsEditable) {
		this.columnsEditable = columnsEditable;
	}

	public String getSampleTypes() {
		return sampleTypes;
	}

	public void setSampleTypes(String sampleTypes) {
		this.sampleTypes = sampleTypes;
	}

	public int getNumberOfSplits() {
		return numberOfSplits;
	}

	public void setNumberOfSplits(int numberOfSplits) {
		this.numberOfSplits = numberOfSplits;
	}
}

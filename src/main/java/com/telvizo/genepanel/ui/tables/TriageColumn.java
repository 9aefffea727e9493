/*
 * Bean-configured description of one table column, filled only through setters after the
 * no-argument constructor. Three getters derive their result instead of returning a field: the id
 * falls back to the header name, the tooltip falls back to the header name, and the value class
 * falls back to the data type. Equality and hashing rest only on the header name, the read field
 * and the multi-value index. So two beans that differ only in colours, type or id compare equal.
 * The colour map is handed out as the same object, retyped for the caller.
 */
package com.telvizo.genepanel.ui.tables;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.BeanNameAware;

/**
 * One column of a triage table: the name shown in the header (triage column name), the field it
 * reads from a record (VCF column name, or the name a non-VCF entry uses for its data), its data
 * type and how its value is taken out of the record. Columns are configured as Spring beans; a
 * column without an explicit column id takes the id of its bean.
 */
public class TriageColumn implements BeanNameAware {

	/**
	 * How many values a record holds for the column's field. A multi-valued field holds a comma
	 * separated list, and the column shows the value at its index.
	 */
	public enum COL_TYPE {
		/**
		 * colType keeps these as strings such as "MULTI_VALUED", not as enum values. A configured
		 * string spelt differently matches neither constant.
		 */
		SINGLE_VALUED, MULTI_VALUED
	}

	/** Id of the column; defaults to the bean name, then to the triage column name. */
	private String columnId;

	/** Name shown in the table header. */
	private String triageColName;

	/** Name of the field read from a record. */
	private String vcfColName;

	/** Data type of the values. */
	private TriageColumnType datatype = TriageColumnType.STRING;

	/** SINGLE_VALUED or MULTI_VALUED, see {@link COL_TYPE}. */
	private String colType = COL_TYPE.SINGLE_VALUED.toString();

	/** Position of the value in a multi-valued field. */
	private int index;

	/** Position of the column in a tab separated (non VCF) file. */
	private int columnIndex;

	/** Whether the value holds one part per split sample. */
	private boolean splitRow;

	/** Regular expression that separates the parts of a split value. */
	private String splitter = ",";

	/** Kind of record of a split column: "Trio" or "Pair". */
	private String recordType;

	/** Whether a trio record packs its three value lists in one field (older format). */
	private boolean olderVersion;

	/** Whether the user may edit the column. */
	private boolean columnEditable;

	/** Whether a cell shows its value as a tool tip. */
	private boolean showTooltip;

	/** Text of the header tool tip. */
	private String description;

	/** Cell colors per tab key ("AllTab" for every tab): cell text to "r:g:b". */
	private Map<String, TriageCellColorMap<String, String>> cellColorMap;

	/** Annotator that supplies the column's values, if any. */
	private ColumnAnnotatorType colAnnotatorType;

	/** Class of the values when it is not that of the data type (a button), else null. */
	private Class<?> columnClass;

	/**
	 * Before any setter runs, the data type is STRING, colType is SINGLE_VALUED, the splitter is
	 * "," and both indexes are 0.
	 */
	public TriageColumn() {
	}

	/**
	 * @return the column id; the triage column name when no id was set
	 */
	public String getColumnId() {
		// The fallback is computed on each call, so a column with no id follows later changes to
		// its header name. When both are null the result is null.
		return columnId != null ? columnId : triageColName;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	/**
	 * A named bean gives its name as the column id unless an id was set. Generated names of inner
	 * beans (containing '#') are not used.
	 */
	@Override
	public void setBeanName(String name) {
		// Spring calls this after applying configured properties, so a columnId set in
		// configuration wins. A bean named "geneCol" gets the id "geneCol". A generated inner-bean
		// name or a null name leaves the id null, and getColumnId then returns the header name.
		if ((columnId == null) && (name != null) && !name.contains("#")) {
			columnId = name;
		}
	}

	public String getTriageColName() {
		return triageColName;
	}

	public void setTriageColName(String triageColName) {
		this.triageColName = triageColName;
	}

	public String getVcfColName() {
		return vcfColName;
	}

	public void setVcfColName(String vcfColName) {
		this.vcfColName = vcfColName;
	}

	public TriageColumnType getDatatype() {
		return datatype;
	}

	public void setDatatype(TriageColumnType datatype) {
		this.datatype = datatype;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public boolean isSplitRow() {
		return splitRow;
	}

	public void setSplitRow(boolean splitRow) {
		this.splitRow = splitRow;
	}

	public String getSplitter() {
		return splitter;
	}

	public void setSplitter(String splitter) {
		this.splitter = splitter;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public boolean isOlderVersion() {
		return olderVersion;
	}

	public void setOlderVersion(boolean olderVersion) {
		this.olderVersion = olderVersion;
	}

	public boolean isColumnEditable() {
		return columnEditable;
	}

	public void setColumnEditable(boolean columnEditable) {
		this.columnEditable = columnEditable;
	}

	public boolean isShowTooltip() {
		return showTooltip;
	}

	public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}

	/**
	 * @return the header tool tip; the triage column name when no description was set
	 */
	public String getDescription() {
		return description != null ? description : triageColName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the cell colors per tab key. The caller chooses the map type of the colors of one
	 * tab: a plain Map or a TriageCellColorMap.
	 *
	 * @return the colors, or null when the column has none
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <M extends Map<String, String>> Map<String, M> getCellColorMap() {
		// Returns the stored map itself, not a copy, so edits through the result change this
		// column. Every stored tab value is a TriageCellColorMap, which is a LinkedHashMap, so M
		// may be bound to Map or to TriageCellColorMap. Binding another Map subtype compiles, but
		// a ClassCastException follows when a value is read into that type.
		return (Map) cellColorMap;
	}

	public void setCellColorMap(Map<String, TriageCellColorMap<String, String>> cellColorMap) {
		this.cellColorMap = cellColorMap;
	}

	public ColumnAnnotatorType getColAnnotatorType() {
		return colAnnotatorType;
	}

	public void setColAnnotatorType(ColumnAnnotatorType colAnnotatorType) {
		this.colAnnotatorType = colAnnotatorType;
	}

	/**
	 * @return the class of the values of this column: the one set, else that of its data type
	 */
	public Class<?> getColumnClass() {
		if (columnClass != null) {
			return columnClass;
		}
		// Example: with no class set and datatype FORMATTED_DECIMAL the result is Double.class,
		// and a null datatype gives String.class. A set class, such as the one for a button
		// column, overrides both.
		return datatype != null ? datatype.getValueClass() : String.class;
	}

	public void setColumnClass(Class<?> columnClass) {
		this.columnClass = columnClass;
	}

	/**
	 * Two columns are equal when they show the same name for the same field and index.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TriageColumn)) {
			return false;
		}
		TriageColumn other = (TriageColumn) obj;
		// Example: two beans reading "AF" at index 0 and at index 1 are unequal even when they
		// share a header. columnId, datatype and colours play no part in the comparison.
		return (index == other.index) && Objects.equals(triageColName, other.triageColName)
				&& Objects.equals(vcfColName, other.vcfColName);
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares, so equal columns hash alike. Example:
		// index 2 with both names null gives 31*2=62, then 62*31=1922, then 1922*31=59582.
		int hash = 31 * index;
		hash = 31 * hash + (triageColName == null ? 0 : triageColName.hashCode());
		hash = 31 * hash + (vcfColName == null ? 0 : vcfColName.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		// Header name only; null when it has not been set.
		return triageColName;
	}
}

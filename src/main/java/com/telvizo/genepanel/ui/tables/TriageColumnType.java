/*
 * Fixed mapping from each column data type to the Java class its cell values carry.
 * getValueClass() is what TriageColumn falls back on when no explicit column class is set.
 */
package com.telvizo.genepanel.ui.tables;

/**
 * Data type of a triage column. The table entries convert a cell's raw text by this type, and the
 * column's value class follows from it.
 */
public enum TriageColumnType {

	BOOLEAN(Boolean.class),
	CATEGORY(String.class),
	INTEGER(Integer.class),
	STRING(String.class),
	/**
	 * FORMATTED_DECIMAL and DOUBLE share Double.class, so the value class alone cannot tell them
	 * apart.
	 */
	FORMATTED_DECIMAL(Double.class),
	DOUBLE(Double.class),
	FLOAT(Float.class),
	NOTE(String.class),
	IS_KNOWN_VAR(String.class);

	/**
	 * Class of the values an entry returns for a column of this type.
	 */
	private final Class<?> valueClass;

	TriageColumnType(Class<?> valueClass) {
		this.valueClass = valueClass;
	}

	/**
	 * @return the class of the cell values of this type
	 */
	public Class<?> getValueClass() {
		return valueClass;
	}
}

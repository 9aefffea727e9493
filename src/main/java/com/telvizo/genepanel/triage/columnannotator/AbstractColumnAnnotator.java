package com.telvizo.genepanel.triage.columnannotator;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;

import java.util.HashMap;

/**
 *  Abstract class of annotator Class for returning annotator type based on column names
 */
public abstract class AbstractColumnAnnotator implements IColumnAnnotator {

	/**
	 * stores column annotator Type
	 */
	private ColumnAnnotatorType colType;
	
	@Override
	public abstract Object getValue(VcfEntry vcfEntry);

	/**
	 * @return header label for the given column
	 */
	public abstract String getHeaderString(String vcfEntry);
	
	/**
	 * Looks up a value from a column id and the selected row's data map instead of a VcfEntry.
	 */
	public abstract Object  getValue(String vcfEntry, HashMap<Object,Object> rowSelectionData);

	/**
	 * return column value from vcf entry, based on columns names
	 * @param colAnnotatorName: column object
	 * @return String type: column value
	 */
	public Object get(String colAnnotatorName, VcfEntry vcfEntry) {
		// A missing INFO field comes back as an empty string, never null.
		String strVal = vcfEntry.getInfo(colAnnotatorName);
		if (strVal == null) {
			strVal = "";
		}
		return strVal;
	}
	
	public ColumnAnnotatorType getColType() {
		return colType;
	}

	public void setColType(ColumnAnnotatorType colType) {
		this.colType = colType;
	}
	
}

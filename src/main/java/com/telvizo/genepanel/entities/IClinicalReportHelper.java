package com.telvizo.genepanel.entities;

import java.util.List;
import java.util.Map;

/**
 * Source of the rows of a clinical report: the table's records as column name to value maps, and
 * the variants' descriptions.
 */
public interface IClinicalReportHelper {

	/**
	 * @param columnNames
	 *            the report's columns
	 * @return one map of column name to value per reported variant
	 */
	List<Map<String, String>> getVariantEntries(List<String> columnNames);

	/**
	 * @param columnNames
	 *            the report's columns
	 * @param filterEntry
	 *            whether only somatic variants are reported
	 * @return one map of column name to value per reported variant
	 */
	List<Map<String, String>> getFilteredVariantEntries(List<String> columnNames, boolean filterEntry);

	/**
	 * @param columnNames
	 *            the report's columns
	 * @return one map of column name to value per reported copy number call
	 */
	List<Map<String, String>> getCNVEntries(List<String> columnNames);

	/**
	 * @param columnNames
	 *            the report's columns
	 * @return one map of column name to value per reported translocation
	 */
	List<Map<String, String>> getTranslocationEntries(List<String> columnNames);

	/**
	 * @param sortRequired
	 *            whether the rows are read in the report's sort order
	 * @return description by variant label
	 */
	Map<String, String> getVariantDescription(boolean sortRequired);
}

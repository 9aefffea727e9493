package com.telvizo.genepanel.ui.model.entry;

import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.HashMap;

/**
 * A triage table row: cell values by column, rule creation, and the position used for sorting and
 * search.
 */
public interface ITableEntry {
	
	/**
	 * Returns the value shown for the given column.
	 * 
	 * @param triageColumn
	 * @param commonProperties 
	 * @return the cell value
	 */
	public Object getValueAt(TriageColumn triageColumn, HashMap<Object, Object> commonProperties);

	/**
	 * Stores the value edited in the given column.
	 * 
	 * @param value
	 * @param triageColumn
	 * @param commonProperties 
	 */
	public void setValueAt(Object value, TriageColumn triageColumn, HashMap<Object, Object> commonProperties);
	
	public RuleEntry getRuleEntry(ActionName action);
	
	/**
	 * searchNearestRow compares these numbers, so X, Y and M must map consistently.
	 */
	public int getChromosomeNum();
	
	public int getStart();
	
	public int getEnd();
	
	public String getChr();
	
	public int getType();
	
}

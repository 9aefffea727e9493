/*
 * Holds a table's view state: which column names are shown or hidden, the filters applied keyed by
 * string, the global search text and the TriageColumns model in use. Each setter stores the given
 * reference as is and each getter returns it, so callers share the same lists and map rather than
 * copies, and a field stays null until its setter is called.
 */
package com.telvizo.genepanel.ui.model;

import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.jidesoft.filter.Filter;

import java.util.List;
import java.util.Map;

public class TableData {

    private List<String> visibleColumns;
    private List<String> invisibleColumns;
    private Map<String, Filter<?>> filtersApplied;
    private String globalSearchText;
	private TriageColumns triageColumnModel;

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

    public Map<String, Filter<?>> getFiltersApplied() {
        return filtersApplied;
    }

    public void setFiltersApplied(Map<String, Filter<?>> filtersApplied) {
        this.filtersApplied = filtersApplied;
    }

    public String getGlobalSearchText() {
        return globalSearchText;
    }

    public void setGlobalSearchText(String globalSearchText) {
        this.globalSearchText = globalSearchText;
    }

	public TriageColumns getTriageColumnModel() {
		return triageColumnModel;
	}

	public void setTriageColumnModel(TriageColumns triageColumnModel) {
		this.triageColumnModel = triageColumnModel;
	}
}

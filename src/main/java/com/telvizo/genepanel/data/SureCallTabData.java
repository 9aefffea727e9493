/*
 * Groups the tabbed panes of a triage view with the table and table model that each pane holds.
 * Callers can then reach all tables or models at once, and push a filter map to the models of one
 * table type. setTabs must run first, since it fills all three lists that the getters and
 * applyFilterMap read.
 */
package com.telvizo.genepanel.data;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.jidesoft.filter.Filter;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SureCallTabData
{
    private List<SCTriageTabbedPane> tabs;
    private List<TriageTable> tables;
    private List<SureCallTableModel> tableModels;
    
    public List<SCTriageTabbedPane> getTabs()
    {
        return tabs;
    }

    public void setTabs(List<SCTriageTabbedPane> tabs)
    {
        this.tabs = tabs;
        
        // Collecting an ordered stream keeps encounter order even when it runs in parallel, so
        // index i of tables and tableModels belongs to index i of tabs.
        this.tables = tabs.stream().parallel().
        map(SCTriageTabbedPane::getTable).
        collect(Collectors.toList());
        
        this.tableModels = tabs.stream().
        parallel().
        map(SCTriageTabbedPane::getModel).
        collect(Collectors.toList());
        
    }

    public List<TriageTable> getTables()
    {
        return tables;
    }
    
    public List<SureCallTableModel> getTableModels() {
        return tableModels;
    }
   
    public void applyFilterMap(String tabName, HashMap<String, Filter> filterMap)
    {
        // Every model whose table type key equals tabName receives the same filterMap instance,
        // not a copy; if setTabs was never called, tableModels is null and this throws.
        tableModels.stream().parallel().filter(el -> el.getTableTypeKey().equals(tabName)).forEach(el -> el.setAppliedFilters(filterMap));
    }
}

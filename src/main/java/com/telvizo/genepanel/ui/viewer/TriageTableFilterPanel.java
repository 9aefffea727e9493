/*
 * Builds the bar above a triage table: a type-count label, the applied-filters caption, the names
 * of the column filters in use, a clear button and a quick global search field. tabChanged must
 * run first for each shown tab. It puts the search field's display model between the table and its
 * model and moves this panel's listener to that tab's FilterableTableModel. It also restores the
 * column filters and search text saved in the tab's SureCallTableModel. Column filter events then
 * update the model's applied-filter map and name list, which feed the names label, while the clear
 * button empties both. The filterableTableModel field is shared by the listener, the clear action
 * and the inner search field, so all of them act on whichever tab was set last.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.SCBalloonTipBox;
import com.telvizo.cgh.ui.components.graphicComponents.help.ContextHelper;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.adapter.ColumnHeaderToolTips;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.filter.Filter;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.FilterableTableModelEvent;
import com.jidesoft.grid.FilterableTableModelListener;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This panel contains a filter applied label,
 * clear button to unapply filter,
 * filter name
 * panel with global filter field.
 */
public class TriageTableFilterPanel extends GPRPanel implements ISCTriageTabChangeObserver, FilterableTableModelListener, UIResource {
  /** The filter applied text. */
  private static final String FILTER_APPLIED_TEXT = Messages.getMessage(150401);
  /** The ID. */
  private static final long   serialVersionUID    = -743417267550099584L;
  /** The table model. */
  private FilterableTableModel filterableTableModel;
  /** The filters applied. */
  private GPRLabel             filtersApplied;
  /** The clear filter. */
  private GPRButton            clearFilter;
  /** The filter field. */
  private QuickTableFilterField filterField;
  /** The type count label. */
  private GPRLabel             typeCountLabel;
  /** Flag to indicate whether the class got instantiated first time. */
  private boolean              justIntantiated;
  /**
   * Assigned only in tabChanged; the clear action reads its table, so it relies on a tab having
   * been shown first.
   */
  private TabDataHolder        tabHolder;
  /**
   * Shows the applied column filter names joined by commas in bold HTML, or message 150124 when
   * there are none.
   */
  GPRLabel                     filterNames;
  
  /**
   * Constructor.
   */
  public TriageTableFilterPanel() {
    // Builds and lays out the components and wires the clear action.
    init();
  }
  
  /**
   * Initialize various gui components.
   */
  private void init(){
    this.setLayout(new GridBagLayout());
    // Lets the first updateFilterPanel call show the applied-filters balloon tip once.
    justIntantiated = true;
    
    // The subclass reads the enclosing panel's filterableTableModel, so its matching, menu and
    // saved search text follow the tab most recently passed to tabChanged.
    SureCallQuickTableFilterField field = new SureCallQuickTableFilterField();
    setFilterField(field);
    ContextHelper.getInstance().registerCompForHelp(field, new String[]{Messages.getMessage(152441)});
    
    setTypeCountLabel(new GPRLabel(Messages.getMessage(150124)));
    // filters applied label and filter names label
    filtersApplied = new GPRLabel(FILTER_APPLIED_TEXT);
    filterNames = new GPRLabel(Messages.getMessage(150124));
    // clear filter
    clearFilter = new GPRButton(Messages.getMessage(150127));
    // Each add takes the next grid column on row 0: count label 0, caption 1, names 2, clear
    // button 3, search field 4.
    int i = 0;
    add(getTypeCountLabel(), new GridBagConstraints(i++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(10, 0, 0, 10), 0, 0));
    add(filtersApplied, new GridBagConstraints(i++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
        new Insets(10, 0, 0, 10), 0, 0));
    add(filterNames, new GridBagConstraints(i++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
        new Insets(10, 0, 0, 10), 0, 0));
    setEnabled(false);
    
    add(clearFilter, new GridBagConstraints(i++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    
    add(getFilterField(), new GridBagConstraints(i++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
    
    clearFilter.addActionListener(new ActionListener() {
      
      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(final ActionEvent event) {
        // Nothing to clear before a tab has supplied a filterable model.
        if(filterableTableModel == null){
          return;
        }
        SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(filterableTableModel, SureCallTableModel.class);
        // Removes the filters from the live model; the saved map and name list are emptied below,
        // so a later tabChanged restores nothing for this tab.
        filterableTableModel.clearFilters();
        SureCallTriageFrame.isClearFilterClicked = true;
        TriageTabData tableTriageTabData = model.getTriageTabData();
        // Branches on the analysis type so toString is never called on a null value.
        if(tableTriageTabData.getAnalysisType() != null){
          TriageColumnsManager.getKeyForTab(tableTriageTabData.getTabKey(), tableTriageTabData.getAnalysisType().toString());
        }else{
          TriageColumnsManager.getKeyForTab(tableTriageTabData.getTabKey(), null);
        }
        
        // Emptied in place, so the model keeps the same, now empty, collections and
        // getAppliedFilterString falls back to the default text.
        model.getAppliedFilters().clear();
        model.getAppliedFiltersName().clear();   
        
        filterableTableModel.refresh();
        filterNames.setText(Messages.getMessage(150124));
        clearFilter.setEnabled(false);
        // A null search text also drops the global quick filter, not just the column filters.
        getFilterField().setSearchingText(null);
        // Keeps a selection after the reset by falling back to row 0 only when no row is selected.
        if (tabHolder.getTable().getSelectedRowCount() <= 0){
          tabHolder.getTable().setRowSelectionInterval(0, 0);
        }
        TriageUtil.displayTypeCount(model);
      }
      
    });
  }
  
  /**
   * Override method for filterable table model listener.
   * 
   * @see com.jidesoft.grid.FilterableTableModelListener#filterableTableModelChanged(com.jidesoft.grid.FilterableTableModelEvent)
   */
  @Override
  public void filterableTableModelChanged(final FilterableTableModelEvent event) {
    // Reloads the underlying model before the change is recorded and the type count is redrawn
    // from it.
    SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(filterableTableModel, SureCallTableModel.class);
    model.load();
    
    filterModelChange(event);
    TriageUtil.displayTypeCount(model);
  }
  
  /**
   * Records a column filter change in the applied filters of the model.
   * 
   * @param event the filter change event
   */
  private void filterModelChange(final FilterableTableModelEvent event) {
    // Only per-column filters are recorded: a negative column, a null filter, or the quick field's
    // own filter class (matched by class name) is ignored, so global search text never appears in
    // the applied list.
    int column = event.getColumn();
    Filter filter = event.getFilter();
    HashMap<String, Filter> appliedFilters;
    if (column >= 0 && event.getFilter() != null
        && !event.getFilter().getClass().getName().equals("com.jidesoft.grid.QuickTableFilterField$FieldTableFilter")) {
      // get the filterable table model
      FilterableTableModel model = (FilterableTableModel) event.getSource();
      
      SureCallTableModel sureCallModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class);
      
      TriageTabData triageTabData = sureCallModel.getTriageTabData();
      String tabKey = triageTabData.getTabKey();
      if (triageTabData.getAnalysisType() != null) {
        TriageColumnsManager.getKeyForTab(tabKey, triageTabData.getAnalysisType().toString());
      }
      appliedFilters = sureCallModel.getAppliedFilters();
      ArrayList<String> appliedFiltersName = sureCallModel.getAppliedFiltersName();
      
      // The column name is the key for both the map and the name list; setFiltersToTable later
      // finds the column again by this name.
      String columnName = model.getColumnName(event.getColumn());
      // if the filter is applied for that column
      if (model.hasFilter(column)) {
        // if model is refreshed then add the column name to appliedFiltersName
        if (appliedFiltersName == null) {
          // With no name list yet, a fresh list and a fresh map are created and stored; any map
          // the model held before is replaced by the one-entry map.
          appliedFiltersName = new ArrayList<String>();
          appliedFiltersName.add(columnName);
          appliedFilters = new HashMap<String, Filter>();
          appliedFilters.put(columnName, filter);
          sureCallModel.setAppliedFiltersName(appliedFiltersName);
          clearFilter.setEnabled(true);
        } else if (!appliedFiltersName.contains(columnName)) {
          // A new column is appended, so names appear in the order they were first filtered; for
          // example "Gene" then "Chr" gives "Gene, Chr".
          appliedFiltersName.add(columnName);
          appliedFilters.put(columnName, filter);
          clearFilter.setEnabled(true);
        } else {
          // Re-filtering a listed column only swaps its filter; the name order and the button
          // state stay as they were.
          appliedFilters.put(columnName, filter);
        }
        sureCallModel.setAppliedFilters(appliedFilters);
        updateFilterPanel(sureCallModel);
      } else if (appliedFiltersName != null) {
        // else if the filter is removed for that column then
        // if the filter contains for that column then remove it from appliedFilters and appliedFiltersName
        if (appliedFiltersName.contains(columnName)) {
          // A removal is recorded only when the column is in the list; removing the last name
          // turns the clear button off.
          appliedFilters.remove(columnName);
          appliedFiltersName.remove(columnName);
          updateFilterPanel(sureCallModel);
          if(appliedFiltersName.size() == 0){
            clearFilter.setEnabled(false);
          }
        }
      }
      
      // Runs for every recorded column change, whether a filter was added, replaced or removed.
      model.refresh();
      
    }
  }
  
  // ****************************************************
  // Getter & Setter methods
  // ****************************************************
  /**
   * Gets the table model.
   * 
   * @return the tableModel
   */
  public FilterableTableModel getFilterableTableModel() {
    return filterableTableModel;
  }
  
  /**
   * Sets the table model.
   * 
   * @param filterableTableModel the filterable table model to set
   */
  public void setFilterableTableModel(final FilterableTableModel filterableTableModel) {
    this.filterableTableModel = filterableTableModel;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.telvizo.genepanel.ui.viewer.ISCTriageTabChangeObserver#tabChanged(com.telvizo.genepanel.ui.viewer.TabDataHolder)
   */
  @Override
  public void tabChanged(final TabDataHolder tabHolder) {
    this.tabHolder = tabHolder;
    // The Search tab only blanks the count label; the search field, listener and
    // filterableTableModel stay bound to the previous tab.
    if(tabHolder.getModel().getTriageTabData().getTabKey().equals("Search")){
      TriageUtil.displayTypeCount(getTypeCountLabel(), ""); 
      return;
    }
    SureCallTableModel model = (SureCallTableModel)tabHolder.getModel();
    // Order matters: the field first wraps the table's current model, then the table shows the
    // field's display model, and only then is the field bound to the table.
    getFilterField().setTableModel(tabHolder.getTable().getModel());
    tabHolder.getTable().setModel(getFilterField().getDisplayTableModel());
    getFilterField().setTable(tabHolder.getTable());
    
    // Detaches from the previous tab so its filter events no longer edit this tab's saved filters.
    if (filterableTableModel != null) {
      filterableTableModel.removeFilterableTableModelListener(this);
    }
    TableModel table = tabHolder.getTable().getModel();
    // Takes the first FilterableTableModel in the display model's wrapper chain.
    filterableTableModel = (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(table, FilterableTableModel.class);
  
    try{
      // Uses the inner model when it is itself filterable; if the cast or call fails, the outer
      // one found above is kept.
      filterableTableModel = (FilterableTableModel)filterableTableModel.getActualModel();
    }catch(Exception ex){
      
    }
    
    filterableTableModel.addFilterableTableModelListener(this);
    
    tabHolder.getModel().fireTableDataChanged();
    // AND mode means a row must pass every column filter.
    filterableTableModel.setAndMode(true);
    // Reapplies the filters saved for this tab, looked up by column name.
    setFiltersToTable(model.getAppliedFilters(), model, tabHolder.getTable().getColumnModel()); 
    updateFilterPanel( model);
    // Restores the search text that applyFilter saved for this tab.
    getFilterField().setSearchingText(model.getTriageTabData().getAppliedGlobalFilter());
    tabHolder.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    tabHolder.getTable().changeSelection(0, 0, false, false);
    tabHolder.getTable().getSelectionModel().setSelectionInterval(0, 0);
    TriageUtil.displayTypeCount(model);
    // Shows the balloon tip whenever this tab already has column filters.
    showAppliedFiltersBalloonTipBox(getAppliedFilterString(model));
  }
  
  public String getCurrentGlobalSearchText() {
    return getFilterField().getSearchingText();
  }
  
  /**
   * @param model the model whose applied filters are shown
   */
  private void updateFilterPanel(final SureCallTableModel model) {
    // Falls back to the default text when the model has no filter names.
    String filterString = getAppliedFilterString(model);
    
    if (model.getTableTypeKey().equals("AIOSUMMARY")) {
      getTypeCountLabel().setText("");
    }
    
    // The clear button is enabled exactly when at least one column filter name is shown.
    if(!filterString.equals(Messages.getMessage(150124))){
      clearFilter.setEnabled(true);
    }else{
      clearFilter.setEnabled(false);
    }
    filterNames.setText("<HTML><B>"+filterString+"</B></HTML>");
    // After the first call, the balloon tip comes only from tabChanged.
    if (justIntantiated) {
      justIntantiated = false;
      showAppliedFiltersBalloonTipBox(filterString);
    }
    
    updateUI();
  }
  private void showAppliedFiltersBalloonTipBox(String appliedFilter) {
    // A tip is shown only when the string differs from the default text, meaning some filter is
    // applied.
    if(!Messages.getMessage(150124).equals(appliedFilter)) {
      new SCBalloonTipBox(filterNames, Messages.getMessage(152421), 
          3, SCBalloonTipBox.DELAY_FOR_FILTER_BALLOON_TIP).show();
    }
  }
  /**
   * @param model the model holding the applied filter names
   * @return the comma separated applied filter names, or the default text if there are none
   */
  private String getAppliedFilterString(final SureCallTableModel model) {
    String filterString = Messages.getMessage(150124);
    ArrayList<String> appliedFiltersName = model.getAppliedFiltersName();
    try {
      String tempString = "";
      // Each name gets a trailing ", " and the last comma is cut off: ["Gene", "Chr"] gives "Gene,
      // Chr, " and then "Gene, Chr". A null list throws inside the try, so the default text is
      // returned.
      for (String temp : appliedFiltersName) {
        tempString += temp + ", ";
      }
      // Any non-empty list yields at least two characters, so this test means at least one name
      // was added.
      if (tempString.length() > 1) {
        filterString = tempString.substring(0, tempString.lastIndexOf(","));
      }
    } catch (Exception e) {
      
    }
    return filterString;
  }
  
  /**
   * This method sets filters to their columns of a table.
   * 
   * @param appliedFilters
   *        filters keyed by the name of the column on which they need to be applied
   * @param model
   *        the table model
   * @param currentTableColModel
   *        the column model of the table
   */
  public void setFiltersToTable(final HashMap<String, Filter> appliedFilters,
      SureCallTableModel model, TableColumnModel currentTableColModel) {  
    // Clears first so that only the filters in the given map are active afterwards.
    filterableTableModel.clearFilters();
    FilterFactoryManager filterFactoryManager = FilterFactoryManager.getDefaultInstance();
    for (Map.Entry<String, Filter> entry : appliedFilters.entrySet()) {
      int column = 0;
      try{
        // Unwrapping again on each entry returns the same model, so the reassignment does not
        // change the result.
        model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class);
        // The index found in the SureCallTableModel is used as the filterable model's column, so
        // both must share column order; a negative index skips the entry.
        column = model.findColumn(entry.getKey());
      
        if(column >= 0){
          filterableTableModel.setAndMode(true);
          Filter filter = entry.getValue();
          filterableTableModel.addFilter(column, filter);
          // Reattaches a filter factory by the stored factory name, looked up for Object values.
          filter.setFilterFactory(filterFactoryManager.findFilterFactoryByName(Object.class, filter.getFilterFactoryName()));  
        }
      }catch(Exception e){
        
      }
    }
    // Marks filters as applied and refreshes once after all entries have been added.
    filterableTableModel.setFiltersApplied(true);
    filterableTableModel.refresh();
  }
  
  /**
   * This method sets header renderer.
   * 
   * @param table
   * @param isAIOSummaryTriageLandingPageEnabled a boolean
   */
  public void setHeaderRendererForTriageTable(final JTable table, final boolean isAIOSummaryTriageLandingPageEnabled) {
    // Without a table there is nothing to render.
    if(table == null){
      return;
    }
    
    TableColumnModel cm = table.getColumnModel();
    int columnCount = table.getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableColumn tc = cm.getColumn(i);
      // Each column is first sized to its header, then given the custom renderer and a 100-pixel
      // minimum width.
      tc.sizeWidthToFit();
      tc.setHeaderRenderer(new CGHHeaderRenderer(isAIOSummaryTriageLandingPageEnabled));
      tc.setMinWidth(100);
    }
    
    if(isAIOSummaryTriageLandingPageEnabled) {
      // Header tooltips are added only on the AIO summary landing page.
      table.getTableHeader().addMouseMotionListener(new ColumnHeaderToolTips());
    }
  }
  
  /**
   * Returns the filter field.
   * @return the filterField
   */
  public QuickTableFilterField getFilterField() {
    return filterField;
  }
  
  /**
   * Sets the globalFilterField field.
   * @param filterField the filterField to set
   */
  public void setFilterField(final QuickTableFilterField filterField) {
    this.filterField = filterField;
  }
  
  /**
   * @return the typeCountLabel.
   */
  public GPRLabel getTypeCountLabel() {
    return typeCountLabel;
  }
  
  /**
   * @param typeCountLabel the typeCountLabel to set.
   */
  public void setTypeCountLabel(final GPRLabel typeCountLabel) {
    this.typeCountLabel = typeCountLabel;
  }
  
  /**
   *Over ridden class for Quick filter
   */
  private class SureCallQuickTableFilterField extends QuickTableFilterField  {
    /** The ID. */
    private static final long   serialVersionUID    = 1L;
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean compare(Object value, String filterText, int row, int column) {
      // Null or empty values go straight to the library comparison.
      if(value != null && !value.toString().equals("")){
        String text = "";
        // When the SureCallTableModel is found, only FORMATTED_DECIMAL columns get comparison
        // text; other columns keep "", so the prefix fallback below matches them only for empty
        // filter text.
        SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(filterableTableModel, SureCallTableModel.class);
        if(model != null){
          List<TriageColumn> list = model.getTriageColumns().getTriageAllColumns();
          // The column index from the field's model is used to index the full triage column list.
          TriageColumn col = list.get(column);
          if(value != null && col != null && col.getDatatype().equals(TriageColumnType.FORMATTED_DECIMAL)) {
            text = TriageUtil.formatDouble(value);
          }
        } else if(getTableModel().getColumnClass(column).equals(Double.class)) {
          try {
            if(value instanceof Double) {
              text = TriageUtil.formatDouble(value);
            } else {
              text = TriageUtil.formatDouble(Double.valueOf(value.toString()));
            }
          } catch(NumberFormatException ne) {
            ne.printStackTrace();
          }
        }else{
          text = String.valueOf(value);
        }
        // Both sides are lowered so the prefix test follows the field's case setting.
        if (!isCaseSensitive()) {
          text = text.toLowerCase();
          filterText = filterText.toLowerCase();
        }
        
        // The library match wins; otherwise the value matches when its formatted text starts with
        // the filter text.
        boolean result = super.compare(value, filterText, row, column);
        if(result){
          return result;
        }else{
          if(text.startsWith(filterText)){
            return true;
          }else{
            return false;
          }
        }
      }else{
        return super.compare(value, filterText, row, column);
      }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.jidesoft.grid.AbstractTableFilterField#createContextMenu()
     */
    @Override
    protected JidePopupMenu createContextMenu() {
      JidePopupMenu contextMenu = super.createContextMenu();
      
      SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(filterableTableModel, SureCallTableModel.class);
      
      if(model != null){
        List<String> invisibleColumnNames =  model.getTriageColumns().getInvisibleColumns();   
        if(invisibleColumnNames != null){
          // Loops over the array returned by getComponents, so removing items from the menu does
          // not disturb the loop.
          for (Component comp : contextMenu.getComponents()) {
            // Drops menu entries whose component name is an invisible column, so hidden columns
            // cannot be picked for searching.
            if(invisibleColumnNames.contains(comp.getName())){
              contextMenu.remove(comp);
            }
          }    
        }      
      }
      
      return contextMenu;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.jidesoft.grid.QuickTableFilterField#applyFilter()
     */
    @Override
    public void applyFilter() {
      SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(filterableTableModel, SureCallTableModel.class);
      if(model != null){
        // Saves the text into the tab data before filtering so that tabChanged can restore it
        // later.
        model.getTriageTabData().setAppliedGlobalFilter(super.getSearchingText());
      }
      super.applyFilter();
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.jidesoft.grid.QuickTableFilterField#createFilterableTableModel(javax.swing.table.TableModel)
     */
    @Override
    protected IFilterableTableModel createFilterableTableModel(TableModel tableModel) {
      // The checks below read the inner model of the first FilterableTableModel in the given
      // model's chain.
      FilterableTableModel filterableTabelModel = (FilterableTableModel)TableModelWrapperUtils.getActualTableModel(tableModel, FilterableTableModel.class);
      // The field reuses the given model as is when the FilterableTableModel found in it wraps
      // another FilterableTableModel rather than a SortableTableModel. Otherwise the library
      // picks it: the given model when that is filterable, else a new wrapper around it.
      boolean isSolvedDefect = filterableTabelModel.getActualModel() instanceof SortableTableModel;
      boolean isCGHDemo  = filterableTabelModel.getActualModel() instanceof FilterableTableModel;
      if(isSolvedDefect == false && isCGHDemo == true){
        return (IFilterableTableModel) tableModel;
      }else{
        return super.createFilterableTableModel(tableModel);
      }
    }
  }
  
}

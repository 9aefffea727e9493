/*
 * Adds and removes extra VCF triage columns by editing a TriageColumns object passed in a
 * parameter map. The extras are a known-variant-site column from the Spring context and the
 * columns of a selected track. initFieldsToDisplay adds the columns and records their names in
 * fields. initVisibleInvisibleColumnsFromUserSettings then forces those names visible.
 * saveVisibleInvisibleColumnsInUserSettings writes the hidden-column list into the settings map,
 * takes the added columns back out and clears the recorded names. Because the later two methods
 * read names recorded by the first, one instance carries state across the calls, and their order
 * matters.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.model.TriageTabData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <B><U>Purpose</U></B>: This class handles Triage Table Columns for VCF files
 * 
 */
public class VCFTableType implements ITableType {
    
    /**
     * Names of the added known-variant columns, where null means none are recorded. A save with
     * IsKnownVariant true resets this to null, so the next initialisation records the names again.
     */
    private ArrayList<String> customKVSColumnNames = null;
    
    /**
     * Track columns from the latest initFieldsToDisplay, kept whether or not they were added.
     */
    private ArrayList<TriageColumn> trackColumns;
    
    /**
     * Track column names: a fresh list on each initFieldsToDisplay, reset to null by each save.
     */
    private ArrayList<String> customTrackColumnNames = null;


    @Override
    public void initFieldsToDisplay(TriageTabData tabData, HashMap<String,Object> param) {
        
        TriageColumns columns=null;
        if(param.get("TriageColumns") != null)
            columns = (TriageColumns)param.get("TriageColumns");
        
        Boolean  isTrackBasedAnnotationFlag=null;
        // Boolean.valueOf on the string form is true only for "true" in any case. A missing key
        // leaves null, which the later Boolean.TRUE.equals check treats as false.
        if(param.get("isTrackBasedAnnotationFlag") != null)
            isTrackBasedAnnotationFlag =Boolean.valueOf(param.get("isTrackBasedAnnotationFlag").toString()); 
        
        String seletedTrackName =null;
        if(param.get("selectedTrackName") != null)
            seletedTrackName =param.get("selectedTrackName").toString();
            
        // Without TriageColumns nothing changes, and the name fields keep their earlier values.
        if(columns == null)
            return;
        
        if (tabData.isKnwonVariantSiteSelected()) {
            ArrayList<TriageColumn> KVSCols = getKnownVariantSitesColumns();

            if (KVSCols != null) {
                for (TriageColumn trCol : KVSCols) {

                    // The contains check stops repeated initialisation from adding a column twice.
                    // The map is keyed by triage column name, which save uses to find the columns
                    // again.
                    if (!columns.getTriageAllColumns().contains(trCol)) {
                        columns.getTriageAllColumns().add(trCol);
                        columns.getNameColumnMap().put(trCol.getTriageColName(), trCol);
                    }
                }

            }

        }
        
        
        
        // A fresh empty list is handed to getTrackColumns along with the selected track, the
        // columns and the genome build. The track names that the later methods use come from this
        // list.
        customTrackColumnNames = new ArrayList<String>();
        
        String genomeBuild = (String)param.get("GENOME_BUILD");
        
        trackColumns = getTrackColumns(seletedTrackName, columns, customTrackColumnNames,genomeBuild);
        
        // Track columns are added only when the track-based flag is true. The names list above is
        // set either way.
        if (trackColumns != null && Boolean.TRUE.equals(isTrackBasedAnnotationFlag) ) {

            for (TriageColumn trCol : trackColumns) {

                if (!columns.getTriageAllColumns().contains(trCol)) {
                    columns.getTriageAllColumns().add(trCol);
                    columns.getNameColumnMap().put(trCol.getTriageColName(), trCol);
                }
            }

        }
        
        
    }

    /**
     * Returns a one-element list holding the IS_KNOWN_VARIANT bean. Its name is recorded only when
     * customKVSColumnNames is null, so repeated calls before a save do not duplicate it.
     */
    private ArrayList<TriageColumn> getKnownVariantSitesColumns() {
        ArrayList<TriageColumn> kvsCols = null;
        kvsCols = new ArrayList<TriageColumn>();
        TriageColumn column=null;
        column = new TriageColumn();
        
        column = (TriageColumn)MainApp.getSpringAppContext().getBean("IS_KNOWN_VARIANT");
        
        kvsCols.add(column);
        if(getCustomKVSColumnNames() == null ){
            setCustomKVSColumnNames(new ArrayList<String>());
            if(!getCustomKVSColumnNames().contains(column.getTriageColName()))
                getCustomKVSColumnNames().add(column.getTriageColName());
        }
        
        return kvsCols;
    }

    @Override
    public void initVisibleInvisibleColumnsFromUserSettings(HashMap<String,Object> param) {
        boolean isKnownVariant = false;
        
        if(param.get("IsKnownVariant") != null)
            isKnownVariant = Boolean.valueOf(param.get("IsKnownVariant").toString());
        TriageColumns columns=null;
        if(param.get("TriageColumns") != null)
           columns = (TriageColumns)param.get("TriageColumns");
        
        Boolean  isTrackBasedAnnotationFlag=null;
        if(param.get("isTrackBasedAnnotationFlag") != null)
            isTrackBasedAnnotationFlag =Boolean.valueOf(param.get("isTrackBasedAnnotationFlag").toString());
        // Known-variant names are made visible only when IsKnownVariant is true. Each name is
        // appended to the visible list if absent, and its first occurrence is removed from the
        // invisible list.
        if(getCustomKVSColumnNames() != null && isKnownVariant){
            for(String colName: getCustomKVSColumnNames()){
                if(!columns.getVisibleColumns().contains(colName)){
                    columns.getVisibleColumns().add(colName);
                }
                if (columns.getInvisibleColumns().contains(colName)) {
                    columns.getInvisibleColumns().remove(colName);
                }
            }
        }
        
        
        // Track names are made visible only under the same flag that added their columns.
        if(customTrackColumnNames != null && Boolean.TRUE.equals(isTrackBasedAnnotationFlag)){
            for(String colName: customTrackColumnNames){
                if(!columns.getVisibleColumns().contains(colName)){
                    columns.getVisibleColumns().add(colName);
                }
                if (columns.getInvisibleColumns().contains(colName)) {
                    columns.getInvisibleColumns().remove(colName);
                }
            }
        }
        
        
    }

    @Override
    public void saveVisibleInvisibleColumnsInUserSettings(HashMap<String,Object> param) {
        boolean isKnownVariant = false;
        
        if(param.get("IsKnownVariant") != null)
            isKnownVariant = Boolean.valueOf(param.get("IsKnownVariant").toString());
        
        
        TriageColumns columns=null;
        if(param.get("TriageColumns") != null)
           columns = (TriageColumns)param.get("TriageColumns");
        
        String columnList =(String)param.get("COLUMN_LIST");
        
        HashMap localUserSettings =(HashMap) param.get("LOCAL_USER_SETTINGS");
        
        
        String invisibleKey = (String)param.get("INVISIBLE_KEY");
        String visibleKey = (String)param.get("VISIBLE_KEY");
        
        // Track names are stripped from the invisible list, so a hidden track column is never
        // stored as hidden. Known-variant names are not stripped. The rest is comma-joined: [A, B]
        // gives "A,B," and then "A,B", and an empty list stores "".
        if (columns.getInvisibleColumns() != null) {
            List<String> invisible = columns.getInvisibleColumns();
            if(customTrackColumnNames != null)
                invisible.removeAll(customTrackColumnNames);
            String invisibleColStr = "";
            Iterator<String> iterator = invisible.iterator();
            while (iterator.hasNext()) {
                invisibleColStr = invisibleColStr + iterator.next() + ",";
            }
            if (invisibleColStr.lastIndexOf(",") > -1) {
                invisibleColStr = invisibleColStr.substring(0, invisibleColStr.lastIndexOf(","));
            }
            localUserSettings.put(invisibleKey, invisibleColStr);

        }
        
        // With IsKnownVariant true, the known-variant columns are found through the name map,
        // removed from all columns, and their names reset. Otherwise both stay, and the names
        // remain recorded.
        if(isKnownVariant){
            if (getCustomKVSColumnNames() != null) {
                for (String col : getCustomKVSColumnNames()) {
                    // Remove KVS Columns from the list of all columns
                    TriageColumn dispCol = (TriageColumn) columns.getNameColumnMap().get(col);

                    columns.getTriageAllColumns().remove(dispCol);
                }
                // set column list to null for the next file
                setCustomKVSColumnNames(null);
            }
        }
        
        // Track columns are removed on every save and their names cleared, so the next
        // initialisation starts fresh.
        if(customTrackColumnNames != null){
            for(String col: customTrackColumnNames){
                TriageColumn dispCol = (TriageColumn) columns.getNameColumnMap().get(col);
                columns.getTriageAllColumns().remove(dispCol);
            }
        }
        customTrackColumnNames = null;
    }

  

    /**
     * @return the customKVSColumnNames
     */
    public ArrayList<String> getCustomKVSColumnNames() {
        return customKVSColumnNames;
    }

    /**
     * @param customColumnNamesIn the customKVSColumnNames to set
     */
    public void setCustomKVSColumnNames(ArrayList<String> customColumnNamesIn) {
        this.customKVSColumnNames = customColumnNamesIn;
    }

    /**
     * @return the customTrackColumnNames
     */
    public ArrayList<String> getCustomTrackColumnNames() {
        return customTrackColumnNames;
    }

    /**
     * @param customTrackColumnNames the customTrackColumnNames to set
     */
    public void setCustomTrackColumnNames(ArrayList<String> customTrackColumnNames) {
        this.customTrackColumnNames = customTrackColumnNames;
    }

}

/*
 * Holds the state of one triage tab (its index, table model, table, last selected locus, change
 * map, genome display and last genome location) and is what the row-selection and tab-change
 * observers receive. Every field is a plain getter and setter pair with no checks. clone is
 * shallow, so a copy shares the same model, table, change map and genome display objects as the
 * original.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.jidesoft.grid.JideTable;

public class TabDataHolder implements Cloneable
{
	/**
	 * An int field, so it reads 0 until setIndex is called.
	 */
	private int index;
	private SureCallTableModel model;
	private JideTable table;
	private String lastSelectedLocus;
	private KeyValueStorePropertyChange<String, Object> changeMap;
    private IGenomeDisplay genomeDisplay;
    private String lastSelectedGenomeLocation;
    
	public JideTable getTable()
	{
		return table;
	}
	
	public void setTable(JideTable table)
	{
		this.table = table;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public SureCallTableModel getModel()
	{
		return model;
	}
	
	public void setModel(SureCallTableModel model)
	{
		this.model = model;
	}
	
	public String getLastSelectedLocus()
	{
		return lastSelectedLocus;
	}
	
	public void setLastSelectedLocus(String lastSelectedLocus)
	{
		this.lastSelectedLocus = lastSelectedLocus;
	}
	
	public KeyValueStorePropertyChange<String, Object> getChangeMap()
	{
		return changeMap;
	}
	
	public void setChangeMap(KeyValueStorePropertyChange<String, Object> changeMap)
	{
		this.changeMap = changeMap;
	}

    /**
     * @return the genomeDisplay
     */
    public IGenomeDisplay getGenomeDisplay() {
        return genomeDisplay;
    }

    /**
     * @param genomeDisplay the genomeDisplay to set
     */
    public void setGenomeDisplay( IGenomeDisplay genomeDisplay ) {
        this.genomeDisplay = genomeDisplay;
    }
    

    /**
     * @return the lastSelectedGenomeLocation
     */
    public String getLastSelectedGenomeLocation() {
        return lastSelectedGenomeLocation;
    }

    /**
     * @param lastSelectedGenomeLocation the lastSelectedGenomeLocation to set
     */
    public void setLastSelectedGenomeLocation( String lastSelectedGenomeLocation ) {
        this.lastSelectedGenomeLocation = lastSelectedGenomeLocation;
    }

    /**
     * super.clone copies the fields by reference. The class implements Cloneable, so the catch
     * only covers the checked exception; if it ever ran, null would be returned. Callers cast the
     * Object result.
     */
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return obj;
    }
}

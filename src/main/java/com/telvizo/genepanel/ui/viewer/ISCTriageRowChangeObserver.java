package com.telvizo.genepanel.ui.viewer;

/**
 * 
 * ISCTriageRowChangeObserver Observes the Row change in the Triage table
 * panel
 */
public interface ISCTriageRowChangeObserver
{
	/**
	 * Called with the data holder of the tab whose selected row changed.
	 */
	public void rowSelectionChanged(TabDataHolder dataMap);
}

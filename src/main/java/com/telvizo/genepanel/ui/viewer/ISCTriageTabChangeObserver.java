package com.telvizo.genepanel.ui.viewer;

/**
 * 
 * ISCTriageTabChangeObserver Observes the Tab Change in Triage table panel
 */
public interface ISCTriageTabChangeObserver
{
	/**
	 * Called with the data holder of the tab that became selected.
	 */
	public void tabChanged(TabDataHolder currentDataMap);
}

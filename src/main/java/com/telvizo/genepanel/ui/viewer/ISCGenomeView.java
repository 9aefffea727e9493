package com.telvizo.genepanel.ui.viewer;

import javax.swing.JPanel;

import org.apache.commons.chain.Context;

/**
 * A genome view is initialised with a chain context and then loaded from one tab's data holder;
 * load reports success.
 */
public interface ISCGenomeView
{
	void init(Context context);
	
	/**
	 * Return main Content
	 */
	JPanel getMainPanel();
	
	/**
	 * Load all panel for triage.
	 * 
	 * @param tabDataHolder
	 */
	boolean load(TabDataHolder tabDataHolder);
	
	/**
	 * Clear data
	 * 
	 */
	void clear();
	
	boolean isLoaded();
}

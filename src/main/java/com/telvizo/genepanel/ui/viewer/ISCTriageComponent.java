package com.telvizo.genepanel.ui.viewer;

import com.telvizo.genepanel.action.factory.ActionFactory;

import javax.swing.JComponent;

import org.apache.commons.chain.Context;

/**
 * 
 * SCTriageComponent
 */
public interface ISCTriageComponent
{
	/**
	 * Purpose:this method will be used for fetching data and setting to the UI
	 * components.
	 */
	void load();

	/**
	 * Receives the commons-chain context; SCTriageTabbedPane leaves it unused.
	 */
	void init(Context context);

	/**
	 * Purpose:<br/>
	 * removes all the resource from the component.
	 */
	void clean();

	/**
	 * For getting the panel of the component
	 * 
	 * @return Panel
	 */
	JComponent getMainPanel();

	/**
	 * SCTriageTabbedPane stores the factory as given and returns it unchanged from
	 * getActionFactory.
	 */
	void setActionFactory(ActionFactory actionFactory);

	ActionFactory getActionFactory();
}

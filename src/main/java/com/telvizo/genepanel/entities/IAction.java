package com.telvizo.genepanel.entities;

/**
 * A triage action done on one record: what was done, the value before and after, and when.
 */
public interface IAction {

	/**
	 * @return the time the action was done, as "yyyy-mm-dd hh:mm:ss.fff"
	 */
	String getTimeStamp();

	/**
	 * @return the kind of action
	 */
	ActionName getActionName();

	/**
	 * @return the value after the action
	 */
	String getNewValue();

	/**
	 * @return the value before the action
	 */
	String getOldValue();
}

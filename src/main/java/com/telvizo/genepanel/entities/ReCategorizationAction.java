/*
 * Adds no state of its own. Both constructors pass through to AbstractTriageAction, but this one
 * takes its arguments as (newValue, oldValue, actionName) while the parent takes the action name
 * first. The action name given decides whether the change is a category change or an HGVS coding
 * change.
 */
package com.telvizo.genepanel.entities;

/**
 * A change of a record's value other than suppression: its category, or its HGVS coding.
 */
public class ReCategorizationAction extends AbstractTriageAction {

	/**
	 * Needed to rebuild an action from its JSON form.
	 */
	public ReCategorizationAction() {
		super();
	}

	/**
	 * @param newValue
	 *            the value after the change
	 * @param oldValue
	 *            the value before the change
	 * @param actionName
	 *            the kind of change
	 */
	public ReCategorizationAction(String newValue, String oldValue, ActionName actionName) {
		super(actionName, newValue, oldValue);
	}
}

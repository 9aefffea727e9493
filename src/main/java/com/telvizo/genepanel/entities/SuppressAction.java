/*
 * Records a suppress change as an AbstractTriageAction tagged ActionName.SUPPRESS, keeping the
 * flag values after and before the change as text.
 */
package com.telvizo.genepanel.entities;

/**
 * A record suppressed ("true") or unsuppressed ("false").
 */
public class SuppressAction extends AbstractTriageAction {

	/**
	 * Needed to rebuild an action from its JSON form.
	 */
	public SuppressAction() {
		super();
	}

	/**
	 * @param newValue
	 *            the suppress flag after the action, "true" or "false"
	 * @param oldValue
	 *            the suppress flag before the action
	 */
	public SuppressAction(String newValue, String oldValue) {
		super(ActionName.SUPPRESS, newValue, oldValue);
	}
}

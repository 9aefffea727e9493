/*
 * Holds the state that all triage actions share. The no-argument constructor leaves every field
 * null so that JSON reading can fill them through the setters. The other constructor stamps the
 * current time. The timestamp is stored as text, so it passes through JSON unchanged.
 */
package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * Common part of the triage actions: the kind of action, the values before and after, the time it
 * was done and, while the action is written to or read from the audit, the rule entry of the
 * record it was done on.
 */
public abstract class AbstractTriageAction implements IAction {

	private ActionName actionName;
	private String newValue;
	private String oldValue;
	/**
	 * Holds text in java.sql.Timestamp form, never a number.
	 */
	private String timeStamp;

	/** The record's rule entry; set only while the action is serialised or deserialised. */
	private RuleEntry entry;

	/**
	 * Needed to rebuild an action from its JSON form.
	 */
	protected AbstractTriageAction() {
	}

	/**
	 * Creates an action done now.
	 *
	 * @param actionName
	 *            the kind of action
	 * @param newValue
	 *            the value after the action
	 * @param oldValue
	 *            the value before the action
	 */
	protected AbstractTriageAction(ActionName actionName, String newValue, String oldValue) {
		this.actionName = actionName;
		this.newValue = newValue;
		this.oldValue = oldValue;
		// Timestamp.toString drops trailing zeros from the fraction, so 120 ms is written as ".12"
		// and 0 ms as ".0".
		this.timeStamp = new Timestamp(System.currentTimeMillis()).toString();
	}

	@Override
	public ActionName getActionName() {
		return actionName;
	}

	public void setActionName(ActionName actionName) {
		this.actionName = actionName;
	}

	@Override
	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	@Override
	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public RuleEntry getEntry() {
		return entry;
	}

	public void setEntry(RuleEntry entry) {
		this.entry = entry;
	}
}

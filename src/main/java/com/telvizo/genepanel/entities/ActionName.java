/*
 * Pairs each constant with the name written for it, and getAction maps written names back to
 * constants. The constant RECATEGORIZATON is spelled differently from its written name
 * "RECATEGORIZATION", and getAction accepts both spellings.
 */
package com.telvizo.genepanel.entities;

/**
 * The triage actions that are recorded per record (in the audit and in rule sets), each with the
 * name written for it.
 */
public enum ActionName {

	/** A record suppressed or unsuppressed. */
	SUPPRESS("SUPPRESS"),

	/** The HGVS coding (primary transcript) of a record changed. */
	HGVS_CODING("HGVS_CODING"),

	/** The category of a record changed. */
	RECATEGORIZATON("RECATEGORIZATION");

	/**
	 * This is the text written to the audit and the rule sets, which can differ from name().
	 */
	private final String actionName;

	ActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @return the name written for this action
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * Finds the action of a written name. The constant's own name is accepted too, and
	 * "UNSUPPRESS", the audit tag of an unsuppress, gives SUPPRESS. Case is ignored.
	 *
	 * @param name
	 *            the written name
	 * @return the action, or null for an unknown name
	 */
	public static ActionName getAction(String name) {
		if (name == null) {
			return null;
		}
		// Surrounding spaces are ignored. For example, " recategorizaton " matches through name(),
		// and "Recategorization" matches through the written name.
		String trimmedName = name.trim();
		for (ActionName action : values()) {
			if (action.actionName.equalsIgnoreCase(trimmedName) || action.name().equalsIgnoreCase(trimmedName)) {
				return action;
			}
		}
		// This is checked only after the loop, because no constant has "UNSUPPRESS" as its name or
		// written name.
		if ("UNSUPPRESS".equalsIgnoreCase(trimmedName)) {
			return SUPPRESS;
		}
		return null;
	}
}

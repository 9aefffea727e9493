/*
 * Turns an inspected state into its display text through the shared message catalog, keeping an
 * empty state empty.
 */
package com.telvizo.genepanel.utility;

/**
 * Texts of the known-variant (precision) views.
 */
public class PrecisStrings {

	private PrecisStrings() {
	}

	/**
	 * @return the text shown for an inspected state such as "PRESENT": the catalog's text for it,
	 *         or the state itself; "" for ""
	 */
	public static String getLocalizedInspectedStateKey(String inspectedState) {
		return inspectedState.isEmpty() ? "" : Messages.getMessage(inspectedState);
	}
}

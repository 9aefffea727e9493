/*
 * A checked exception carrying only a message, for a job's file or folder that cannot be reached.
 */
package com.telvizo.genepanel.utility;

/**
 * Thrown when a file or folder of a job cannot be reached.
 */
public class SCDataNotAccessibleException extends Exception {

	private static final long serialVersionUID = 8313994000531209524L;

	/**
	 * @param message
	 *            what could not be reached
	 */
	public SCDataNotAccessibleException(String message) {
		super(message);
	}
}

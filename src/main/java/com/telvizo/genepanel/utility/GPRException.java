/*
 * A checked exception built from either a message or a cause; when built from a cause, it takes
 * its message from that cause, as Exception does.
 */
package com.telvizo.genepanel.utility;

/**
 * A failure of the program's own work that the caller is expected to handle, such as a file
 * that the genome view could not load.
 */
public class GPRException extends Exception {

	private static final long serialVersionUID = -6212915893317839036L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public GPRException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 *            the failure this one reports
	 */
	public GPRException(Throwable cause) {
		super(cause);
	}
}

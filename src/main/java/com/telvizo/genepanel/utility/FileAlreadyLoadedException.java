/*
 * A GPRException subtype carrying only a message, so callers can tell a repeated load apart from
 * other load failures.
 */
package com.telvizo.genepanel.utility;

/**
 * Thrown when a file is to be loaded that is loaded already.
 */
public class FileAlreadyLoadedException extends GPRException {

	private static final long serialVersionUID = 2877160950120412047L;

	/**
	 * @param message
	 *            names the file
	 */
	public FileAlreadyLoadedException(String message) {
		super(message);
	}
}

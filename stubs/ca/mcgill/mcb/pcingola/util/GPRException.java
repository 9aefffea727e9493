/*
 * Stand-in for ca.mcgill.mcb.pcingola.util.GPRException (snpEff-side exception, not served by any
 * registry): the checked exception VcfEntry.updateInfo throws when a value cannot be stored in the
 * INFO column.
 */
package ca.mcgill.mcb.pcingola.util;

/**
 * A VCF record could not be changed as asked.
 */
public class GPRException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message
	 *            what went wrong
	 */
	public GPRException(String message) {
		super(message);
	}
}

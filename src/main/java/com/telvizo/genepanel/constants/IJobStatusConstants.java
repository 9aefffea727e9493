/*
 * Each status code is also its index into STATUS_NAMES, and the two getStatus methods convert in
 * both directions. A new status therefore needs its constant and its name at the same index.
 */
package com.telvizo.genepanel.constants;

/**
 * The record status of a job as it is kept in the database, and its name.
 */
public interface IJobStatusConstants {

	/** No triage status is recorded. */
	int NONE = 0;
	/** The record is checked in. */
	int CHECKED_IN = 1;
	/** The record is checked out by a user. */
	int CHECKED_OUT = 2;
	/** The record is signed off. */
	int SIGNED_OFF = 3;

	/** The names of the statuses, indexed by status. */
	String[] STATUS_NAMES = { "", "Checked In", "Checked Out", "Signed Off" };

	/**
	 * @return the name of the given status, or null for an unknown status
	 */
	static String getStatus(int status) {
		// Out-of-range codes give null. For example, 4 and -1 both give null.
		return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : null;
	}

	/**
	 * @return the status with the given name, ignoring case, or {@link #NONE}
	 */
	static int getStatus(String statusName) {
		// The search starts at CHECKED_IN, so the empty name of NONE is never matched, and ""
		// falls through to NONE. A null name throws on trim. For example, " checked out " gives 2.
		for (int status = CHECKED_IN; status < STATUS_NAMES.length; status++) {
			if (STATUS_NAMES[status].equalsIgnoreCase(statusName.trim())) {
				return status;
			}
		}
		return NONE;
	}
}

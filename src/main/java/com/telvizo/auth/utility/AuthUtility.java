/*
 * Reports whether the JVM runs on Windows and collects the login domains the environment offers
 * there.
 */
package com.telvizo.auth.utility;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the login needs to know about the system it runs on.
 */
public class AuthUtility {

	/** Whether the program runs on Windows, where the user's domain is picked from a list. */
	public static final boolean isWin32 = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	private AuthUtility() {
	}

	/**
	 * @return the domains a Windows user can log in with: the user's own domain and this
	 *         computer's name, as the environment gives them
	 */
	public static String[] getDomainList() {
		// The LinkedHashSet keeps USERDOMAIN first and drops the computer name when both are the
		// same text.
		Set<String> domains = new LinkedHashSet<String>();
		for (String variable : new String[] { "USERDOMAIN", "COMPUTERNAME" }) {
			String value = System.getenv(variable);
			if (value != null && !value.isEmpty()) {
				domains.add(value);
			}
		}
		// Gives an empty array when neither variable is set, for example off Windows.
		return domains.toArray(new String[domains.size()]);
	}
}

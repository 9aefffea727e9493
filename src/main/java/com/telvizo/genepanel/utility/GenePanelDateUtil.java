/*
 * Builds date formats in the application's display locale.
 */
package com.telvizo.genepanel.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats of the reports and the file names the program writes.
 */
public class GenePanelDateUtil {

	private GenePanelDateUtil() {
	}

	/**
	 * @return a new format for the pattern, e.g. "dd MMM yyyy", in the display locale
	 */
	public static DateFormat getDateFormat(String pattern) {
		// A new format is made on each call, since SimpleDateFormat keeps parsing state and must
		// not be shared across threads.
		return new SimpleDateFormat(pattern, Messages.getApplicationDisplayLocale());
	}
}

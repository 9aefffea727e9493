/*
 * Resolves text IDs against a resource bundle in the default locale, falls back to the ID itself
 * when a text is missing, and formats patterns with MessageFormat.
 */
package com.telvizo.framework.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The program's texts, looked up by ID in the "messages" properties catalog on the class path.
 * An ID the catalog does not hold is shown as the ID itself, followed by any pattern arguments.
 */
public class Messages {

	private static final String CATALOG = "messages";

	private Messages() {
	}

	private static ResourceBundle catalog() {
		// The bundle is looked up on every call with the JVM default locale; ResourceBundle caches
		// the bundles it has loaded.
		return ResourceBundle.getBundle(CATALOG, getApplicationDisplayLocale());
	}

	/**
	 * @return the locale the texts are shown in
	 */
	public static Locale getApplicationDisplayLocale() {
		return Locale.getDefault();
	}

	/**
	 * @return the text with the given ID, or the ID itself
	 */
	public static String getMessage(int id) {
		return getMessage(String.valueOf(id));
	}

	/**
	 * @return the text with the given ID, or the ID itself
	 */
	public static String getMessage(String id) {
		String text = getMessagesOrNull(id);
		return text != null ? text : id;
	}

	/**
	 * @return the text with the given ID, or null when the catalog does not hold it
	 */
	public static String getMessagesOrNull(String id) {
		ResourceBundle catalog = catalog();
		// containsKey avoids the MissingResourceException that getString throws for an unknown
		// key.
		return catalog.containsKey(id) ? catalog.getString(id) : null;
	}

	/**
	 * Fills the pattern with the given ID with the arguments ({0}, {1} ...). Without a pattern for
	 * the ID, the ID is returned followed by the arguments, separated by spaces.
	 */
	public static String applyPattern(int id, Object[] arguments) {
		String pattern = getMessagesOrNull(String.valueOf(id));
		if (pattern != null) {
			// Example: a pattern "{0} of {1}" with arguments 3 and 10 gives "3 of 10"; numbers are
			// formatted for the display locale.
			return new MessageFormat(pattern, getApplicationDisplayLocale()).format(arguments);
		}
		// Without a pattern, ID 42 with arguments "a" and 7 gives "42 a 7"; null arguments give
		// just "42".
		StringBuilder text = new StringBuilder(String.valueOf(id));
		if (arguments != null) {
			for (Object argument : arguments) {
				text.append(' ').append(argument);
			}
		}
		return text.toString();
	}
}

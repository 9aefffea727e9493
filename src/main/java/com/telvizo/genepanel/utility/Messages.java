/*
 * Gives the gene panel code its texts by forwarding every call to the framework's message catalog.
 * Lookups by numeric or text ID, pattern filling and the display locale all come from that one
 * catalog, so both parts of the program always show the same texts.
 */
package com.telvizo.genepanel.utility;

import java.util.Locale;

/**
 * The texts of the gene panel views. They come from the same catalog as
 * {@link com.telvizo.framework.messages.Messages}; an ID the catalog does not hold is shown as the
 * ID itself, followed by any pattern arguments.
 */
public class Messages {

	private Messages() {
	}

	/**
	 * @return the text with the given ID, or the ID itself
	 */
	public static String getMessage(int id) {
		return com.telvizo.framework.messages.Messages.getMessage(id);
	}

	/**
	 * @return the text with the given ID, or the ID itself
	 */
	public static String getMessage(String id) {
		return com.telvizo.framework.messages.Messages.getMessage(id);
	}

	/**
	 * @return the pattern with the given ID filled with the arguments
	 * @see #applyPattern(int, Object[])
	 */
	public static String getMessage(int id, Object[] arguments) {
		// Identical to applyPattern; an ID the catalog does not hold gives the ID followed by the
		// arguments.
		return applyPattern(id, arguments);
	}

	/**
	 * @return the text with the given ID, or null when the catalog does not hold it
	 */
	public static String getMessagesOrNull(String id) {
		// Unlike getMessage, a missing ID yields null, so callers can tell a missing text from one
		// that happens to equal its ID.
		return com.telvizo.framework.messages.Messages.getMessagesOrNull(id);
	}

	/**
	 * Fills the pattern with the given ID with the arguments ({0}, {1} ...); without a pattern,
	 * the ID followed by the arguments.
	 */
	public static String applyPattern(int id, Object[] arguments) {
		return com.telvizo.framework.messages.Messages.applyPattern(id, arguments);
	}

	/**
	 * @return the locale the texts are shown in
	 */
	public static Locale getApplicationDisplayLocale() {
		return com.telvizo.framework.messages.Messages.getApplicationDisplayLocale();
	}
}

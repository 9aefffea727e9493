/*
 * Stand-in for Savant's savant.settings.PersistentSettings (a genome browser's settings store, not
 * rebuilt): keeps the settings it is given for the running program.
 */
package savant.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the genome viewer, kept in memory.
 */
public class PersistentSettings {

	private static final PersistentSettings INSTANCE = new PersistentSettings();

	private final Map<String, String> settings = new HashMap<String, String>();

	private PersistentSettings() {
	}

	/**
	 * Gets the settings.
	 *
	 * @return the single instance
	 */
	public static PersistentSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets a boolean setting.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public synchronized void setBoolean(String key, boolean value) {
		settings.put(key, String.valueOf(value));
	}

	/**
	 * Gets a boolean setting.
	 *
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the value when the setting was never set
	 * @return the value
	 */
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		String value = settings.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}

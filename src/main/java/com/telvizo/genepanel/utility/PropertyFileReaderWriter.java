/*
 * Resolves a setting to the configuration file it names and opens or loads that file. The file
 * system is tried first, then the class path. readFile loads properties through getStream and
 * turns every failure into an unchecked error.
 */
package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the settings and the configuration files they name. A configuration file is looked up
 * on the file system first and then on the class path.
 */
public class PropertyFileReaderWriter {

	private PropertyFileReaderWriter() {
	}

	/**
	 * @return the setting's value, for instance the class path of a report's style sheet
	 * @see PipelineUtil#getProperty(String)
	 */
	public static String getApplicationProperty(String key) {
		// Only forwards to PipelineUtil, so the value includes the user's overrides and expanded
		// placeholders.
		return PipelineUtil.getProperty(key);
	}

	/**
	 * @return the properties of the configuration file whose path the setting gives
	 * @throws UncheckedIOException
	 *             when the file cannot be found or read
	 */
	public static Properties readFile(String key) {
		Properties properties = new Properties();
		try (InputStream in = getStream(key)) {
			// A null stream means the path matched neither a file nor a class path resource.
			if (in == null) {
				// The message names the path that was tried, or the key itself when there is no
				// such setting.
				throw new FileNotFoundException(PipelineUtil.getProperty(key, key));
			}
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	/**
	 * Opens a file for reading: the file whose path the setting of that name gives, or, when
	 * there is no such setting, the file at the given path.
	 *
	 * @return a stream on the file, a {@link FileInputStream} for a file on the file system, or
	 *         null when there is no such file
	 */
	public static InputStream getStream(String keyOrPath) throws IOException {
		// A key without a setting is taken as the path itself, so callers may pass either a key or
		// a path.
		String path = PipelineUtil.getProperty(keyOrPath, keyOrPath);
		File file = new File(path);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		// Class.getResourceAsStream resolves a path without a leading '/' relative to this class's
		// package, and returns null when nothing is found.
		return PropertyFileReaderWriter.class.getResourceAsStream(path);
	}
}

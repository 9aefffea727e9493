/*
 * Merges a job folder's property files into one property set, reading the files in list order so
 * later keys replace earlier ones. It also fills in "jobOutputDir" from the folder of the first
 * file read whenever none of the files set it.
 */
package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * The properties of a job folder, read from its property files (Job_Context.properties,
 * analysisMethodParams.properties and jobInput.properties). The files are read in the order
 * given, so a key in a later file replaces the same key of an earlier one. Files that do not
 * exist are skipped; when none exists the properties are empty.
 * <p>
 * When the files do not name the job folder under "jobOutputDir", the folder of the first file
 * read is recorded there.
 */
public class JobContextProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * The key under which the job folder is kept.
	 */
	public static final String JOB_OUTPUT_DIR = "jobOutputDir";

	/**
	 * Reads the given property files.
	 *
	 * @param jobFiles the property files, in the order they are read
	 */
	public JobContextProperties(List<File> jobFiles) {
		File jobFolder = null;
		for (File jobFile : jobFiles) {
			// Null entries, missing files and folders are skipped, so any list (even an empty one)
			// can be passed.
			if (jobFile == null || !jobFile.isFile()) {
				continue;
			}
			try (InputStream in = new FileInputStream(jobFile)) {
				load(in);
				// Only the first file that was read successfully sets the folder, so its parent
				// decides the fallback job folder even if later files lie elsewhere.
				if (jobFolder == null) {
					jobFolder = jobFile.getAbsoluteFile().getParentFile();
				}
			} catch (IOException e) {
				// A file that fails to read is reported and skipped; the remaining files are still
				// read.
				e.printStackTrace();
			}
		}
		// A "jobOutputDir" read from any file takes precedence; the fallback is used only when no
		// file set it and at least one file was read.
		if (jobFolder != null && getProperty(JOB_OUTPUT_DIR) == null) {
			setProperty(JOB_OUTPUT_DIR, jobFolder.getAbsolutePath());
		}
	}
}

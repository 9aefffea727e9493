/*
 * Picks the Spring bean that holds the job console properties for a given program version, falling
 * back to the current bean when the context has no bean for that version.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.framework.main.MainApp;

/**
 * Finds the job console properties (the flag lists and parameter maps of the analysis types)
 * that fit the version of the program that ran a job. They are Spring beans: "jobconsoleProp"
 * for the current version, "jobconsoleProp_&lt;version&gt;" (dots as underscores) for another.
 */
public class JobConsoleFileIdentifier {

	private static final String DEFAULT_BEAN = "jobconsoleProp";

	private JobConsoleFileIdentifier() {
	}

	/**
	 * @param version
	 *            the version of the program that ran the job
	 * @param analysisType
	 *            the job's analysis type
	 * @return the name of the bean to use: the version's own when the context has one, else the
	 *         current one
	 */
	public static String getFileNameForVersion(String version, String analysisType) {
		// Builds the version's bean name: the version is trimmed and its dots become underscores,
		// so " 4.1.0 " gives "jobconsoleProp_4_1_0".
		String versionBean = DEFAULT_BEAN + "_" + version.trim().replace('.', '_');
		// Asks the running Spring context whether that bean exists; if not, the current version's
		// bean is used instead.
		return MainApp.getSpringAppContext().containsBean(versionBean) ? versionBean : DEFAULT_BEAN;
	}
}

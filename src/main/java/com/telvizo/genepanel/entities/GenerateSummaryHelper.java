package com.telvizo.genepanel.entities;

import java.io.BufferedWriter;

/**
 * Writes the variant summary (description) part of a report.
 */
public interface GenerateSummaryHelper {

	/**
	 * @param writeInFile
	 *            whether the summary pages are written to files
	 * @param isHTMLReportString
	 *            whether the summary is returned as one description map instead
	 * @param outputWriter
	 *            writer of the report the summary belongs to
	 * @return the description map, or the list of the written file paths
	 */
	Object writeSummaryFiles(boolean writeInFile, boolean isHTMLReportString, BufferedWriter outputWriter);
}

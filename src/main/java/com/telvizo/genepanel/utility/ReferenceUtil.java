/*
 * Finds a job's QC metrics file and reads one metric from it, either as a tab-separated table or
 * as a Java properties file, as the caller chooses. Callers take the path from
 * getQCMetricPropertiesFilePath and pass it, with the metric's name and, for a table, the value
 * column's header, to getMetricsValueFromProp. The returned map holds only the keys whose values
 * were found, so callers must test for a missing key.
 */
package com.telvizo.genepanel.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads the QC metrics a job's analysis wrote.
 */
public class ReferenceUtil {

	/** The QC metrics file in a job's output folder. */
	private static final String QC_METRICS_FILE_NAME = "QCMetrics.txt";

	private ReferenceUtil() {
	}

	/**
	 * @return the path of the QC metrics file in the job's output folder
	 */
	public static String getQCMetricPropertiesFilePath(String jobFolder) {
		// The folder need not exist; the file name is only resolved against it and made absolute.
		return new File(jobFolder, QC_METRICS_FILE_NAME).getAbsolutePath();
	}

	/**
	 * Reads one metric's value and percentage.
	 * <p>
	 * From a text file, a tab-separated table whose first line names the columns and whose other
	 * lines start with the metric's name: the value is in the column named metricsColName and the
	 * percentage in the column after it. From a properties file: the value is under the metric's
	 * name and the percentage under the name followed by "_PERCENTAGE".
	 *
	 * @return METRICS_VALUE and METRICS_PERCENTAGE; those not found are absent
	 * @throws IOException
	 *             when the file cannot be read
	 */
	public static HashMap<String, String> getMetricsValueFromProp(String filePath, String metricsName,
			String metricsColName, boolean isTextFile) throws IOException {
		HashMap<String, String> result = new HashMap<String, String>();
		if (!isTextFile) {
			Properties metrics = new Properties();
			try (InputStream in = new FileInputStream(filePath)) {
				metrics.load(in);
			}
			putIfPresent(result, "METRICS_VALUE", metrics.getProperty(metricsName));
			putIfPresent(result, "METRICS_PERCENTAGE", metrics.getProperty(metricsName + "_PERCENTAGE"));
			return result;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			String headerLine = reader.readLine();
			// An empty file gives an empty map.
			if (headerLine == null) {
				return result;
			}
			String[] header = headerLine.split("\t");
			int valueColumn = -1;
			// There is no break, so when several header cells match, the last one is used.
			for (int i = 0; i < header.length; i++) {
				if (header[i].trim().equals(metricsColName)) {
					valueColumn = i;
				}
			}
			String line;
			// With no matching column the loop reads no row and the map stays empty. Example:
			// header "Metric\tValue\tPct" with metricsColName "Value" gives column 1, and the row
			// "Reads\t100\t95" for metric "Reads" gives METRICS_VALUE "100" and METRICS_PERCENTAGE
			// "95".
			while (valueColumn >= 0 && (line = reader.readLine()) != null) {
				String[] cells = line.split("\t");
				if (cells[0].trim().equals(metricsName)) {
					// Only the first row naming the metric is used; a row too short for a column
					// leaves that key out.
					putIfPresent(result, "METRICS_VALUE", valueColumn < cells.length ? cells[valueColumn].trim() : null);
					putIfPresent(result, "METRICS_PERCENTAGE",
							valueColumn + 1 < cells.length ? cells[valueColumn + 1].trim() : null);
					break;
				}
			}
		}
		return result;
	}

	private static void putIfPresent(HashMap<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}

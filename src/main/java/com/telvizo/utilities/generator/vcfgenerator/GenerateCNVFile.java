/*
 * Lists a job's CNV files and, for the search tab, rewrites the first one into the generated-files
 * folder with the found calls highlighted or filtered. generateInputFileList takes the list from
 * getInputFileList and matches each line's start and end against the rows from getSearchRows. It
 * sets the HighLight column at the index that isAIO picks; the other files pass through unchanged.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the copy number (CNV) files of a job: the job's output CNV files. For a tab opened from a
 * search result it writes the CNV file the tab shows, with the found calls highlighted.
 */
public class GenerateCNVFile extends AbstractGenerateFile {

	/**
	 * The column of the HighLight flag in a OneSeq CNV line (chr, start, end, log ratio, points,
	 * copy number, type, size, gene, State, Suppress, Notes, HighLight, arm).
	 */
	private static final int ONESEQ_HIGHLIGHT_COLUMN = 12;

	/**
	 * The column of the HighLight flag in an AIO CNV line (chr, start, end, log ratio, scaled log
	 * ratio, clone, copy number, type, size, gene, confidence, State, Suppress, Notes, HighLight,
	 * arm).
	 */
	private static final int AIO_HIGHLIGHT_COLUMN = 14;

	/**
	 * @return the job's output CNV files, or null when the job has none
	 */
	@Override
	public List<String> getInputFileList() {
		SureCallJobArguements arguments = getSureCallJobArguments();
		return getOutputFiles(arguments == null ? null : arguments.getOutputCNVList());
	}

	/**
	 * Gives the CNV file of a sample found by a search, as a copy of the job's first CNV file in
	 * the folder of generated files, so that the tab may reorder it. With markSearchResults the
	 * calls that the search found (same start and end) have their HighLight column set to true;
	 * with onlySearchResults the copy holds the found calls only. A sample that was added from a
	 * VCF file has no CNV file.
	 *
	 * @param sampleIds the IDs of the sample (first) and of the other samples of its job
	 * @param onlySearchResults whether to keep the found calls only
	 * @param addedSampleJob whether the sample was added from a VCF file, without a job folder
	 * @param markSearchResults whether to highlight the found calls
	 * @param searchResults the search result rows by sample ID ("sample,start,end,type"), may be
	 *            null
	 * @return the files, empty when the sample has none
	 */
	public ArrayList<String> generateInputFileList(List<String> sampleIds, boolean onlySearchResults,
			boolean addedSampleJob, boolean markSearchResults, Object searchResults) {
		ArrayList<String> files = new ArrayList<String>();
		List<String> jobFiles = addedSampleJob ? null : getInputFileList();
		if (jobFiles == null || jobFiles.isEmpty()) {
			return files;
		}
		files.addAll(jobFiles);
		// With no sample IDs the job's own sample ID names the copy; the name is fixed per sample,
		// so a later search for the same sample overwrites it.
		String sampleId = (sampleIds == null || sampleIds.isEmpty()) ? getSampleId() : sampleIds.get(0);
		File searchFile = new File(getGeneratedFilesFolder(), sampleId + "_search_cnv.txt");
		try {
			// The copy is written even with no search rows or with both flags false, so the tab
			// always gets a file it may reorder; in that case it matches the source less its blank
			// lines.
			writeSearchFile(new File(files.get(0)), searchFile, getSearchRows(searchResults, sampleIds), onlySearchResults,
					markSearchResults, isAIO() ? AIO_HIGHLIGHT_COLUMN : ONESEQ_HIGHLIGHT_COLUMN);
			files.set(0, searchFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}

	private boolean isAIO() {
		JobArguments jobArguments = getJobArguments();
		return jobArguments != null && AnalysisType.AIO.equals(jobArguments.getAnalysisType());
	}

	/**
	 * Copies a CNV file, highlighting or keeping only the calls that match a search result row.
	 */
	private static void writeSearchFile(File source, File target, List<String[]> rows, boolean onlySearchResults,
			boolean markSearchResults, int highlightColumn) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(source));
				BufferedWriter writer = new BufferedWriter(new FileWriter(target))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				// The -1 limit keeps trailing empty columns, so a rewritten line keeps its column
				// count.
				String[] fields = line.split("\t", -1);
				// Lines with fewer than three columns are never found; every other non-blank line
				// is tested the same way, so with onlySearchResults only matching lines survive.
				boolean isFound = fields.length > 2 && isFound(fields[1], fields[2], rows);
				if (onlySearchResults && !isFound) {
					continue;
				}
				if (markSearchResults && isFound) {
					line = setColumn(fields, highlightColumn, "true");
				}
				writer.write(line);
				writer.newLine();
			}
		}
	}

	private static boolean isFound(String start, String end, List<String[]> rows) {
		for (String[] row : rows) {
			// Columns 1 and 2 of a CNV line (start and end) are matched against columns 1 and 2 of
			// a row, so "chr7\t100\t200..." matches the row "S1,100,200,Gain"; the type is not
			// compared.
			if (row.length >= 3 && row[1].trim().equals(start.trim()) && row[2].trim().equals(end.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets one column of a tab-separated line, adding empty columns up to it when the line is
	 * shorter.
	 */
	private static String setColumn(String[] fields, int column, String value) {
		// E.g. a 10-column line with column 12 gives 13 columns: the first ten as they were, 10
		// and 11 empty, and 12 set to the value; a longer line keeps its extra columns.
		int length = Math.max(fields.length, column + 1);
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				line.append('\t');
			}
			if (i == column) {
				line.append(value);
			} else if (i < fields.length) {
				line.append(fields[i]);
			}
		}
		return line.toString();
	}
}

/*
 * Holds the state that every input-file generator shares, plus the helpers they build their file
 * lists from. A caller sets the job arguments, the job ID and an optional output-file override,
 * then asks a subclass for its files. Subclasses read the job through getJobArguments,
 * getJobFolder and getSampleId, and pick files through getOutputFiles. They write search copies
 * into getGeneratedFilesFolder from getSearchRows rows. The getters give null rather than failing
 * while the job arguments are unset.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The common part of the input file generators: the arguments of the job whose files are given,
 * the ID of the job and, when the caller names them, the job's output files to use.
 */
public abstract class AbstractGenerateFile implements IGenerateFile, ISureCallJobArgumentsSetter {

	private SureCallJobArguements sureCallJobArguments;

	private String actualJobId;

	/**
	 * When set, even to an empty list, this replaces the job's own list in getOutputFiles.
	 */
	private List<String> outputFileList;

	@Override
	public void setSureCallJobArguments(SureCallJobArguements sureCallJobArguments) {
		this.sureCallJobArguments = sureCallJobArguments;
	}

	public SureCallJobArguements getSureCallJobArguments() {
		return sureCallJobArguments;
	}

	/**
	 * @param actualJobId the ID of the job whose files are given
	 */
	public void setActualJobId(String actualJobId) {
		this.actualJobId = actualJobId;
	}

	public String getActualJobId() {
		return actualJobId;
	}

	/**
	 * @param outputFileList the job's output files to use instead of those of its arguments
	 */
	public void setOutputFileList(List<String> outputFileList) {
		this.outputFileList = outputFileList;
	}

	public List<String> getOutputFileList() {
		return outputFileList;
	}

	/**
	 * @return the job arguments, or null when no job arguments were given
	 */
	protected JobArguments getJobArguments() {
		return sureCallJobArguments == null ? null : sureCallJobArguments.getJobArguements();
	}

	/**
	 * @return the job folder, or null when not known
	 */
	protected String getJobFolder() {
		JobArguments jobArguments = getJobArguments();
		return jobArguments == null ? null : jobArguments.getJobFolder();
	}

	/**
	 * Gives the sample ID that names the job's files: the SAMPLE_ID job property, otherwise the ID
	 * of the job's first sample, otherwise the job ID.
	 */
	protected String getSampleId() {
		JobArguments jobArguments = getJobArguments();
		if (jobArguments != null) {
			// The SAMPLE_ID property wins even when the sample list is not empty; its value is
			// turned into text with toString.
			Object sampleId = jobArguments.getJobProperties().get("SAMPLE_ID");
			if (sampleId != null) {
				return sampleId.toString();
			}
			List<SampleInfo> sampleInfoList = jobArguments.getSampleInfoList();
			// An empty list, or a null first entry, falls through to the job ID.
			if (!sampleInfoList.isEmpty() && sampleInfoList.get(0) != null) {
				return sampleInfoList.get(0).getSampleID();
			}
			if (jobArguments.getJobID() != null) {
				return jobArguments.getJobID();
			}
		}
		// Reached only when there are no job arguments, or when they give no sample and no job ID.
		return actualJobId;
	}

	/**
	 * Gives a copy of the given output files, or of the job's own when the caller named none.
	 *
	 * @param jobOutputFiles the job's output files of this kind, may be null
	 * @return the files, or null when there are none
	 */
	protected ArrayList<String> getOutputFiles(List<String> jobOutputFiles) {
		List<String> files = outputFileList != null ? outputFileList : jobOutputFiles;
		// The copy lets callers replace entries, as the search tabs do with the first file,
		// without changing the arguments' own list.
		return files == null ? null : new ArrayList<String>(files);
	}

	/**
	 * @return the folder for files generated for the viewer (the APPLICATION_TEMP_DIR setting, or
	 *         the system's temporary folder), created when missing
	 */
	protected static File getGeneratedFilesFolder() {
		String tempDir = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
		// A blank or whitespace-only setting counts as unset.
		File folder = new File(tempDir == null || tempDir.trim().isEmpty() ? System.getProperty("java.io.tmpdir") : tempDir);
		// mkdirs does nothing for an existing folder, so it is safe to call on every use.
		folder.mkdirs();
		return folder;
	}

	/**
	 * Gives the search results of the given samples: the rows that a search result map (sample ID
	 * to comma-separated result rows) holds for any of them.
	 *
	 * @param searchResults the search result map, may be null
	 * @param sampleIds the sample IDs
	 * @return the rows split at the commas, empty when there are none
	 */
	protected static List<String[]> getSearchRows(Object searchResults, List<String> sampleIds) {
		List<String[]> rows = new ArrayList<String[]>();
		// Anything that is not a Map, null included, gives no rows.
		if (!(searchResults instanceof Map) || sampleIds == null) {
			return rows;
		}
		Map<?, ?> resultMap = (Map<?, ?>) searchResults;
		for (String sampleId : sampleIds) {
			// Rows come in the order of sampleIds, the first sample's rows first; a sample with no
			// entry, or whose entry is not a List, adds none.
			Object sampleRows = resultMap.get(sampleId);
			if (sampleRows instanceof List) {
				for (Object row : (List<?>) sampleRows) {
					if (row != null) {
						// split drops trailing empty fields: "S1,100,200,Gain" gives four fields,
						// "S1,100,," gives two.
						rows.add(row.toString().split(","));
					}
				}
			}
		}
		return rows;
	}
}

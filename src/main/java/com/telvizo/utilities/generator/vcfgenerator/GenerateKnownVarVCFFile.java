/*
 * Returns a one-entry list naming the file the job property holds, with no check that the file
 * exists.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.genepanel.job.JobArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the known variant VCF file of a job: the results at the known variant sites selected for
 * the analysis, as the SELECTED_VARIANT_RESULT_VCF_FILE_KEY job property names it.
 */
public class GenerateKnownVarVCFFile extends AbstractGenerateFile {

	/**
	 * The job property that names the known variant result file.
	 */
	static final String KNOWN_VARIANT_FILE_KEY = "SELECTED_VARIANT_RESULT_VCF_FILE_KEY";

	/**
	 * @return the known variant file, or null when the job names none
	 */
	@Override
	public List<String> getInputFileList() {
		JobArguments jobArguments = getJobArguments();
		// A job without arguments, or whose property is unset, gives null; a set value is turned
		// into text with toString.
		Object file = jobArguments == null ? null : jobArguments.getJobProperties().get(KNOWN_VARIANT_FILE_KEY);
		if (file == null) {
			return null;
		}
		List<String> files = new ArrayList<String>(1);
		files.add(file.toString());
		return files;
	}
}

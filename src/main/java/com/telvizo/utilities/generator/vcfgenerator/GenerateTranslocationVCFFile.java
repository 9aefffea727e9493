/*
 * Builds the path from the job folder and getSampleId, so the name follows its fallbacks past the
 * SAMPLE_ID property; the file's existence is not checked.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the translocation VCF file of a job: "&lt;SAMPLE_ID&gt;_translocation.vcf" in the job
 * folder.
 */
public class GenerateTranslocationVCFFile extends AbstractGenerateFile {

	/**
	 * @return the translocation file, or null when the job folder is not known
	 */
	@Override
	public List<String> getInputFileList() {
		String jobFolder = getJobFolder();
		if (jobFolder == null) {
			return null;
		}
		List<String> files = new ArrayList<String>(1);
		files.add(jobFolder + File.separator + getSampleId() + "_translocation.vcf");
		return files;
	}
}

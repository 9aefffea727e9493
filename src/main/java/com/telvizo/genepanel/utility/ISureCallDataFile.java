package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.AnalysisMethod;

import java.util.ArrayList;

/**
 * The input data of a job: one sample, or several samples analysed together, with the analysis
 * method the job ran with.
 */
public interface ISureCallDataFile {

	/**
	 * @return the analysis method the job ran with
	 */
	AnalysisMethod getAnalysisMethod();

	/**
	 * @param analysisMethod the analysis method the job ran with
	 */
	void setAnalysisMethod(AnalysisMethod analysisMethod);

	/**
	 * Gives the single-sample data files of the input, in sample order: the data file itself for
	 * a single sample, its samples for a multi-sample input.
	 *
	 * @return the data files of the samples
	 */
	ArrayList<AbstractSureCallDataFile> getDataList();
}

/*
 * Carries a job's arguments, its output VCF and CNV file lists and its Ts/Tv results, read from
 * JSON through the exposed fields. Callers needing the analysis type, input data file or samples
 * go through the derived getters, which fall back to defaults when the job arguments are absent.
 * Ts/Tv results are collected one at a time through addTsTVResult.
 */
package com.telvizo.mutation.application;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the triage viewer is told about a job, as SureCallJobArgs.json in the job folder
 * holds it: the job arguments, the job's output VCF and CNV files and the Ts/Tv result of its
 * QC metrics.
 * <p>
 * Only fields marked with {@link Expose} are read from the JSON.
 */
public class SureCallJobArguements {

	/**
	 * The JSON key is the field name as spelled here, so renaming any exposed field changes which
	 * key is read.
	 */
	@Expose
	private JobArguments jobArguements;

	@Expose
	private List<String> outputVCFList;

	@Expose
	private List<String> outputCNVList;

	@Expose
	private List<String> tsTVResult;

	public JobArguments getJobArguements() {
		return jobArguements;
	}

	public void setJobArguements(JobArguments jobArguements) {
		this.jobArguements = jobArguements;
	}

	/**
	 * @return the VCF files the job wrote, the result file first; null when not known
	 */
	public List<String> getOutputVCFList() {
		return outputVCFList;
	}

	public void setOutputVCFList(List<String> outputVCFList) {
		this.outputVCFList = outputVCFList;
	}

	/**
	 * @return the CNV files the job wrote; null for a job without CNV calls
	 */
	public List<String> getOutputCNVList() {
		return outputCNVList;
	}

	public void setOutputCNVList(List<String> outputCNVList) {
		this.outputCNVList = outputCNVList;
	}

	/**
	 * @return the Ts/Tv results of the job's QC metrics, each as "label: value"; null when none
	 *         was added
	 */
	public List<String> getTsTVResult() {
		return tsTVResult;
	}

	/**
	 * Adds a Ts/Tv result.
	 *
	 * @param tsTVResult the result, may be null when the job has none
	 */
	public void addTsTVResult(String tsTVResult) {
		// The list is created on the first add only, so the getter stays null until a result has
		// been added.
		if (this.tsTVResult == null) {
			this.tsTVResult = new ArrayList<String>();
		}
		// A null argument is added as a null element, so the list can hold nulls.
		this.tsTVResult.add(tsTVResult);
	}

	/**
	 * @return the number ({@link AnalysisType#getValue()}) of the job's analysis type, that of a
	 *         single sample when the job names none
	 */
	public int getAnalysisType() {
		// A missing job or a job without an analysis type both fall back to the single-sample
		// number, so callers always get a usable int.
		AnalysisType analysisType = jobArguements == null ? null : jobArguements.getAnalysisType();
		return analysisType == null ? AnalysisType.SINGLE_SAMPLE.getValue() : analysisType.getValue();
	}

	/**
	 * @return the input data file of the job
	 */
	public AbstractSureCallDataFile getSureCallInputFile() {
		// The cast assumes the job's data file is an AbstractSureCallDataFile; any other type
		// throws ClassCastException here.
		return jobArguements == null ? null : (AbstractSureCallDataFile) jobArguements.getSureCallDataFile();
	}

	/**
	 * @return the sample information of each sample of the job, in sample order
	 */
	public List<SampleInfo> getSampleInfo() {
		// Without job arguments a new empty list is returned on each call, so adding to it changes
		// nothing held by this object.
		return jobArguements == null ? new ArrayList<SampleInfo>() : jobArguements.getSampleInfoList();
	}
}

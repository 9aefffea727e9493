/*
 * Extends Sample with the job data needed to open a found sample's triage: the job id, the kind of
 * job, the analysis type and an ordered list of sample ids.
 */
package com.telvizo.genepanel.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample found by a sample search, with what is needed to open its triage: its job, the kind of
 * job (single, multi-sampled or added), the analysis type and the ids of the job's samples.
 */
public class SampleSearchEntity extends Sample {

	private String jobId;

	/** "MULTI_SAMPLED_JOB", "ADDED_SAMPLED_JOB" or another kind of job. */
	private String jobCategory;
	private String analysisType;

	/** The sample (or job) id first, then the ids of the job's samples. */
	private List<String> sampleIDs = new ArrayList<String>();

	public SampleSearchEntity() {
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobCategory() {
		return jobCategory;
	}

	public void setJobCategory(String jobCategory) {
		this.jobCategory = jobCategory;
	}

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}

	/**
	 * Returns the live list, which starts empty; the setter keeps the given list itself.
	 */
	public List<String> getSampleIDs() {
		return sampleIDs;
	}

	public void setSampleIDs(List<String> sampleIDs) {
		this.sampleIDs = sampleIDs;
	}
}

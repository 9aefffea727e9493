/*
 * Holds one sample's ID, name and BAM path with plain getters and setters. All three fields are
 * exposed to Gson and are Java-serializable, and none is checked, so each stays null until it is
 * set.
 */
package com.telvizo.genepanel.job;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * Identifies one sample of a job: its ID, its name and the BAM file of its aligned reads.
 */
public class SampleInfo implements Serializable {

	/**
	 * Changing this value makes previously serialized SampleInfo objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String sampleID;

	@Expose
	private String sampleName;

	@Expose
	private String bamFileName;

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * @return the path of the sample's BAM file
	 */
	public String getbamFileName() {
		return bamFileName;
	}

	/**
	 * @param bamFileName the path of the sample's BAM file
	 */
	public void setbamFileName(String bamFileName) {
		this.bamFileName = bamFileName;
	}
}

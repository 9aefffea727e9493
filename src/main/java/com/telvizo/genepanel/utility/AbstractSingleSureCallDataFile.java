/*
 * Gives one sample's data file a type label and makes it its own data list, so the base class's
 * multi-sample lookups treat it as a list of one. getFilePaths finds the path of the sample's BAM
 * file.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.job.SampleInfo;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The data file of one sample. In a multi-sample input each sample has one, with its type (for
 * example "Tumor" and "Normal", or "Child", "Mother" and "Father").
 */
public abstract class AbstractSingleSureCallDataFile extends AbstractSureCallDataFile {

	@Expose
	private String dataFileType;

	/**
	 * @return the type of the sample within its job, null for a job of one sample
	 */
	public String getDataFileType() {
		return dataFileType;
	}

	public void setDataFileType(String dataFileType) {
		this.dataFileType = dataFileType;
	}

	/**
	 * @return a list holding this data file only
	 */
	@Override
	public ArrayList<AbstractSureCallDataFile> getDataList() {
		// A new one-element list is built on each call. Because it holds this, getSampleInfo in
		// the base class sees itself first and does not recurse.
		ArrayList<AbstractSureCallDataFile> dataList = new ArrayList<AbstractSureCallDataFile>(1);
		dataList.add(this);
		return dataList;
	}

	/**
	 * Gives the path of the BAM file of the sample's aligned reads: the one in the sample
	 * information, otherwise the inputBAMFilePath sample property.
	 *
	 * @return the BAM file path, or null
	 */
	public String getFilePaths() {
		SampleInfo info = getSampleInfo();
		if (info != null && info.getbamFileName() != null) {
			return info.getbamFileName();
		}
		// Reached only when the sample information gives no BAM name.
		if (getSampleProperties() != null && getSampleProperties().get("inputBAMFilePath") != null) {
			return getSampleProperties().get("inputBAMFilePath").toString();
		}
		return null;
	}
}

/*
 * Serializable input of a tumor/normal job, holding one data file per sample next to the job-wide
 * properties of its parent type. The same list is returned by getTumorSamples and getDataList, so
 * a change through one is seen through the other.
 */
package com.telvizo.genepanel.utility;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The input of a tumor/normal pair job: the tumor sample first, then the normal sample.
 * Each sample has its own single-sample data file; this data file holds the analysis method
 * and the properties of the job as a whole.
 */
public class TumorSureCallDataFile extends AbstractSureCallDataFile {

	@Expose
	private ArrayList<AbstractSureCallDataFile> tumorSamples = new ArrayList<AbstractSureCallDataFile>();

	/**
	 * @return the data files of the samples
	 */
	public ArrayList<AbstractSureCallDataFile> getTumorSamples() {
		return tumorSamples;
	}

	public void setTumorSamples(ArrayList<AbstractSureCallDataFile> tumorSamples) {
		// The given list itself is kept, not a copy.
		this.tumorSamples = tumorSamples;
	}

	/**
	 * @return the data files of the samples
	 */
	@Override
	public ArrayList<AbstractSureCallDataFile> getDataList() {
		return tumorSamples;
	}
}

/*
 * Serializable input of a trio job, holding one data file per sample next to the job-wide
 * properties of its parent type. The same list is returned by getTrioSamples and getDataList, so a
 * change through one is seen through the other.
 */
package com.telvizo.genepanel.utility;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The input of a trio job: the child, the mother and the father, in that order. Each sample
 * has its own single-sample data file; this data file holds the analysis method and the
 * properties of the job as a whole.
 */
public class TrioSureCallDataFile extends AbstractSureCallDataFile {

	@Expose
	private ArrayList<AbstractSureCallDataFile> trioSamples = new ArrayList<AbstractSureCallDataFile>();

	/**
	 * @return the data files of the samples
	 */
	public ArrayList<AbstractSureCallDataFile> getTrioSamples() {
		return trioSamples;
	}

	public void setTrioSamples(ArrayList<AbstractSureCallDataFile> trioSamples) {
		// The given list itself is kept, not a copy.
		this.trioSamples = trioSamples;
	}

	/**
	 * @return the data files of the samples
	 */
	@Override
	public ArrayList<AbstractSureCallDataFile> getDataList() {
		return trioSamples;
	}
}

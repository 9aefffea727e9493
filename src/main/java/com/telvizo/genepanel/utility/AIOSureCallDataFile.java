/*
 * Holds the per-sample data files of an AIO job in a list that getDataList hands out as is. The
 * base class's multi-sample lookups (sample IDs, type search, sample information) therefore walk
 * these samples in list order.
 */
package com.telvizo.genepanel.utility;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The input of an all-in-one (AIO) job: the tumor sample first, then the matched normal
 * sample when the job has one (the IS_MATCHED_NORMAL sample property). Each sample has its
 * own single-sample data file; this data file holds the analysis method and the properties
 * of the job as a whole.
 */
public class AIOSureCallDataFile extends AbstractSureCallDataFile {

	@Expose
	private ArrayList<AbstractSureCallDataFile> aioSamples = new ArrayList<AbstractSureCallDataFile>();

	/**
	 * @return the data files of the samples
	 */
	public ArrayList<AbstractSureCallDataFile> getAioSamples() {
		return aioSamples;
	}

	public void setAioSamples(ArrayList<AbstractSureCallDataFile> aioSamples) {
		this.aioSamples = aioSamples;
	}

	/**
	 * @return the data files of the samples
	 */
	@Override
	public ArrayList<AbstractSureCallDataFile> getDataList() {
		// The field itself is returned, so changes to this list change the job's samples.
		return aioSamples;
	}
}

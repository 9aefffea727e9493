/*
 * Holds one copy number segment and its call. Only the position and the call flags have setters
 * here; the numeric fields are protected, so subclasses and classes of this package set them
 * directly. The del and LOH flags decide the call: getType gives LOH precedence, while isAmp is
 * true only when both flags are clear. Free-form values go into the info map through updateInfo.
 */
package com.telvizo.copynumber.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy number segment: chromosome, start and stop, its log ratio and copy number, the number of
 * points (probes) it spans and its call (loss, gain or LOH), with a map of further values. The
 * table entries of CNV, CytoSeq and summary tabs extend this class.
 */
public class StreamBed {

	/** Call type of a loss (deletion). */
	public static final int TYPE_LOSS = -1;

	/** Call type of a loss of heterozygosity. */
	public static final int TYPE_LOH = 0;

	/** Call type of a gain (amplification). */
	public static final int TYPE_GAIN = 1;

	protected String chr;
	protected int start;
	protected int stop;
	protected double logRatio;
	protected double scaledLogRatio;
	protected int numPoints;
	protected double CN;
	protected int clone;
	/** Whether the segment was filtered out. */
	protected boolean isFiltered;

	/** Further values of the segment (state, suppress flag, notes, ...) by name. */
	protected Map<String, Object> info = new HashMap<String, Object>();

	private boolean del;
	private boolean LOH;

	public StreamBed() {
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public double getLogRatio() {
		return logRatio;
	}

	public double getScaledLogRatio() {
		return scaledLogRatio;
	}

	public int getNumPoints() {
		return numPoints;
	}

	/**
	 * @return the copy number
	 */
	public double getCN() {
		return CN;
	}

	public int getClone() {
		return clone;
	}



	/**
	 * @return the length of the segment in bases, stop minus start
	 */
	public int getSize() {
		// With start 1000 and stop 1500 this gives 500; the result is negative if stop lies before
		// start.
		return stop - start;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public boolean isLOH() {
		return LOH;
	}

	public void setLOH(boolean lOH) {
		LOH = lOH;
	}

	/**
	 * A segment that is neither a deletion nor an LOH is an amplification.
	 */
	public boolean isAmp() {
		return !del && !LOH;
	}

	/**
	 * @return {@link #TYPE_LOH} for an LOH (which wins over the other flags), {@link #TYPE_LOSS}
	 *         for a deletion, otherwise {@link #TYPE_GAIN}
	 */
	public int getType() {
		// LOH is tested first, so a segment with both flags set is reported as LOH; isAmp is false
		// for it either way.
		if (LOH) {
			return TYPE_LOH;
		}
		if (del) {
			return TYPE_LOSS;
		}
		return TYPE_GAIN;
	}

	/**
	 * Stores a value under the given name, replacing any earlier one.
	 */
	public void updateInfo(String key, String value) {
		// Rebuilds the map when a subclass has set it to null, so the put always has a map to
		// write to.
		if (info == null) {
			info = new HashMap<String, Object>();
		}
		info.put(key, value);
	}
}

/*
 * A genomic region of the copy-number view with an optional log ratio, copy number and call type.
 * Identity rests only on chromosome, start and stop, so sets and lists holding intervals treat two
 * calls over the same region as one, whatever their values or type. Positions are doubles but
 * print as whole numbers.
 */
package com.telvizo.gui.datapanels.entity;

import java.util.Objects;

/**
 * A genomic interval of the copy-number view: a probe with its log ratio, or an aberration with
 * its log ratio, copy number and call type. Two intervals are equal when they lie on the same
 * chromosome with the same start and stop.
 */
public class Interval {

	private String chr;
	private double start;
	private double stop;
	/**
	 * NaN marks a missing value until the full constructor sets one.
	 */
	private double logratio = Double.NaN;
	private double copyNumber = Double.NaN;
	private String type;

	/**
	 * Creates an interval without values.
	 *
	 * @param chr
	 *            the chromosome
	 * @param start
	 *            first position
	 * @param stop
	 *            last position
	 */
	public Interval(String chr, double start, double stop) {
		this.chr = chr;
		this.start = start;
		this.stop = stop;
	}

	/**
	 * Creates an interval with its values.
	 *
	 * @param chr
	 *            the chromosome
	 * @param start
	 *            first position
	 * @param stop
	 *            last position
	 * @param logratio
	 *            the (mean) log ratio, NaN for none
	 * @param copyNumber
	 *            the copy number
	 * @param type
	 *            the call type
	 */
	public Interval(String chr, double start, double stop, double logratio, double copyNumber, String type) {
		// Delegates to the region constructor, which sets chromosome, start and stop before the
		// values are set.
		this(chr, start, stop);
		this.logratio = logratio;
		this.copyNumber = copyNumber;
		this.type = type;
	}

	public String getChr() {
		return chr;
	}

	public double getStart() {
		return start;
	}

	public double getStop() {
		return stop;
	}

	public double getLogratio() {
		return logratio;
	}

	public double getCopyNumber() {
		return copyNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		// The type is the only field that can change after construction, and it plays no part in
		// equality or hashing.
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Interval)) {
			return false;
		}
		Interval other = (Interval) obj;
		// Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, as Double.equals
		// does.
		return Objects.equals(chr, other.chr) && Double.compare(start, other.start) == 0
				&& Double.compare(stop, other.stop) == 0;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal intervals hash alike.
		int result = chr == null ? 0 : chr.hashCode();
		result = 31 * result + Double.hashCode(start);
		return 31 * result + Double.hashCode(stop);
	}

	/**
	 * @return the locus, e.g. "chr1:1000-2000"
	 */
	@Override
	public String toString() {
		// Casting to long drops any fraction: a start of 1000.7 prints as 1000.
		return chr + ":" + (long) start + "-" + (long) stop;
	}
}

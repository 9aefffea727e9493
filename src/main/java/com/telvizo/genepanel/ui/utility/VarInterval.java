/*
 * Value holder pairing a fixed genomic position with the variant table row it came from.
 * Chromosome, start, end and row are set once in the constructor and have no setters, so they
 * cannot change while instances are being sorted. The changed-row flag is the only mutable state,
 * and it starts false.
 */
package com.telvizo.genepanel.ui.utility;

import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;

/**
 * A variant's interval (chromosome, start, end) together with its table row and whether that row
 * is marked as changed. KnownVariantUtility sorts these to find where a moved known variant goes
 * in the variant table.
 */
public class VarInterval {

	private String chr;
	private int start;
	private int end;

	/** The table row of the variant. */
	private VCFTableEntry line;

	/** Whether the row is marked as changed. */
	private boolean bitSet;

	/**
	 * @param chr
	 *            chromosome name, e.g. "chr7"
	 * @param start
	 *            start position
	 * @param end
	 *            end position
	 * @param line
	 *            the variant's table row
	 */
	public VarInterval(String chr, int start, int end, VCFTableEntry line) {
		this.chr = chr;
		this.start = start;
		this.end = end;
		this.line = line;
	}

	public String getChr() {
		return chr;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public VCFTableEntry getLine() {
		return line;
	}

	public boolean isBitSet() {
		return bitSet;
	}

	public void setBitSet(boolean bitSet) {
		// The flag is separate from the position fields, so setting it leaves any position-based
		// ordering unaffected.
		this.bitSet = bitSet;
	}
}

/*
 * Holds one gene of a design as read from a design gene file: a name and, for BED-like lines, a
 * chromosome and region.
 */
package com.telvizo.genepanel.entities.design;

/**
 * A gene of an AIO design: its name and, when the design gene file gives it, its region.
 */
public class AioDesignGene {

	private String gene;
	/**
	 * Null, with start and end left at 0, for a gene read from a name-only line.
	 */
	private String chr;
	private int start;
	private int end;

	public AioDesignGene() {
	}

	/**
	 * @param gene
	 *            gene name
	 * @param chr
	 *            chromosome, or null
	 * @param start
	 *            start of the gene's region
	 * @param end
	 *            end of the gene's region
	 */
	public AioDesignGene(String gene, String chr, int start, int end) {
		this.gene = gene;
		this.chr = chr;
		this.start = start;
		this.end = end;
	}

	public String getGene() {
		return gene;
	}

	public void setGene(String gene) {
		this.gene = gene;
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

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}

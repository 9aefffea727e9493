/*
 * Turns one tab-separated gene file line into a marker that carries the gene name and its OMIM
 * text, with the BED end converted to an inclusive end.
 */
package com.telvizo.mutation.steps.annotations;

import ca.mcgill.mcb.pcingola.interval.Chromosome;
import ca.mcgill.mcb.pcingola.interval.Marker;

/**
 * One gene of a gene file: a BED line "chrom, start (0-based), end (exclusive), gene name" with an
 * optional fifth column holding the gene's OMIM information, tab-separated. As a marker it spans
 * start to end - 1 on its chromosome.
 */
public class Hg19GeneEntry extends Marker {

	private String gene;
	/**
	 * Empty, not null, when the line has no fifth column.
	 */
	private String omimInfo;

	public Hg19GeneEntry(String chromosome, int start, int end, String gene, String omimInfo) {
		// BED ends are exclusive and marker ends inclusive, so one is subtracted:
		// "chr1\t100\t200\tABC" spans 100 to 199. Each entry gets its own chromosome of maximal
		// length, named as the line names it.
		super(new Chromosome(null, 0, Integer.MAX_VALUE, 1, chromosome), start, end - 1, 1, gene);
		this.gene = gene;
		this.omimInfo = omimInfo;
	}

	/**
	 * Parses one gene file line.
	 */
	public static Hg19GeneEntry parse(String line) {
		// Only the numeric and name fields are trimmed, not the chromosome; fewer than four fields
		// throw ArrayIndexOutOfBoundsException and a non-numeric start or end throws
		// NumberFormatException.
		String[] fields = line.split("\t");
		return new Hg19GeneEntry(fields[0], Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
				fields[3].trim(), fields.length > 4 ? fields[4].trim() : "");
	}

	public String getGene() {
		return gene;
	}

	public String getOmimInfo() {
		return omimInfo;
	}
}

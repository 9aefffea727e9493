/*
 * Maps chromosome names in several spellings to their place in a fixed list of 25 human
 * chromosomes.
 */
package com.telvizo.genepanel.utility;

/**
 * The human chromosomes in their usual order.
 */
public class ChromosomeUtil {

	private static final String[] CHROMOSOME_NAMES = { "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8",
			"chr9", "chr10", "chr11", "chr12", "chr13", "chr14", "chr15", "chr16", "chr17", "chr18", "chr19", "chr20",
			"chr21", "chr22", "chrX", "chrY", "chrM" };

	private ChromosomeUtil() {
	}

	/**
	 * @return the chromosome names, chr1 to chr22, chrX, chrY and chrM
	 */
	public static String[] getChrNames() {
		// Returns a copy, so callers cannot reorder the shared array that the indexes are taken
		// from.
		return CHROMOSOME_NAMES.clone();
	}

	/**
	 * @return the chromosome's place in {@link #getChrNames()}, counted from 0, for a name with or
	 *         without "chr" ("MT" is chrM); -1 for another name
	 */
	public static int getSequenceNumberForChromosome(String chromosome) {
		String name = chromosome.trim();
		// The "chr" prefix is stripped ignoring case, then each list name is compared without its
		// own prefix. For example, "ChrX" gives "X" and index 22, and "chrMT" gives "M" and index
		// 24.
		if (name.regionMatches(true, 0, "chr", 0, 3)) {
			name = name.substring(3);
		}
		if (name.equalsIgnoreCase("MT")) {
			name = "M";
		}
		for (int i = 0; i < CHROMOSOME_NAMES.length; i++) {
			if (CHROMOSOME_NAMES[i].substring(3).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Gives the first and last valid position on a chromosome, for clamping regions. The last position
 * comes from a length table indexed like ChromosomeUtil's chromosome list.
 */
package com.telvizo.genepanel.utility;

/**
 * The bounds of positions on the human chromosomes. A chromosome's last position is the larger
 * of its lengths in hg19 and hg38, so that a position valid in either build is accepted.
 */
public class GenomeBuild {

	/** The length of each chromosome of {@link ChromosomeUtil#getChrNames()}: the larger of hg19 and hg38. */
	private static final int[] MAXIMUM_LENGTHS = { 249250621, 243199373, 198295559, 191154276, 181538259, 171115067,
			159345973, 146364022, 141213431, 135534747, 135086622, 133851895, 115169878, 107349540, 102531392,
			90354753, 83257441, 80373285, 59128983, 64444167, 48129895, 51304566, 156040895, 59373566, 16571 };

	private GenomeBuild() {
	}

	/**
	 * @return the first position of a chromosome
	 */
	public static int getChrMinStart(String chromosome) {
		// The result is the same for every chromosome; the argument is not read.
		return 1;
	}

	/**
	 * @return the last position of a chromosome, or Integer.MAX_VALUE for a chromosome that is
	 *         not a human one
	 */
	public static int getChrMaxStop(String chromosome) {
		int index = ChromosomeUtil.getSequenceNumberForChromosome(chromosome);
		// A name that ChromosomeUtil does not know gives index -1 and thus no upper bound;
		// "chrUn", for instance, is stripped to "Un", which matches nothing.
		return index < 0 ? Integer.MAX_VALUE : MAXIMUM_LENGTHS[index];
	}
}

/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.interval.Chromosome (not served by any registry): a
 * chromosome marker whose id is the chromosome name.
 */
package ca.mcgill.mcb.pcingola.interval;

/**
 * A chromosome. Its id is the name as written in the file, e.g. "chr7" or "7".
 */
public class Chromosome extends Marker {

	/**
	 * Creates a chromosome.
	 *
	 * @param parent
	 *            the parent, may be null
	 * @param start
	 *            first position
	 * @param end
	 *            last position
	 * @param strand
	 *            the strand
	 * @param chromosomeName
	 *            the chromosome name, used as id
	 */
	public Chromosome(Interval parent, int start, int end, int strand, String chromosomeName) {
		super(parent, start, end, strand, chromosomeName);
	}

	/**
	 * Gets the chromosome number: the numeric value of the name without its "chr" prefix, e.g.
	 * 7 for "chr7". Names that are not numbers (X, Y, M, contigs) give 0.
	 *
	 * @return the chromosome number
	 */
	@Override
	public double getChromosomeNum() {
		try {
			return Double.parseDouble(simpleName(id));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Removes a leading "chr" (any case) from a chromosome name, e.g. "chr7" gives "7".
	 *
	 * @param chromosomeName
	 *            the name, may be null
	 * @return the simple name, "" for null
	 */
	public static String simpleName(String chromosomeName) {
		if (chromosomeName == null) {
			return "";
		}
		String name = chromosomeName.trim();
		if (name.length() > 3 && name.substring(0, 3).equalsIgnoreCase("chr")) {
			name = name.substring(3);
		}
		return name;
	}
}

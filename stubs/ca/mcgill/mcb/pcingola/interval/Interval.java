/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.interval.Interval (not served by any registry): a
 * genomic interval with a parent, start, end (both inclusive, zero-based), strand and id.
 * Added because AddCallWorker builds one as a query for IntervalForest.
 */
package ca.mcgill.mcb.pcingola.interval;

/**
 * A closed interval [start, end] on a chromosome. The chromosome is found through the parents.
 */
public class Interval {

	protected Interval parent;
	protected int start;
	protected int end;
	protected int strand;
	protected String id;

	/**
	 * Creates an interval.
	 *
	 * @param parent
	 *            the enclosing interval (usually the chromosome), may be null
	 * @param start
	 *            first position, inclusive
	 * @param end
	 *            last position, inclusive
	 * @param strand
	 *            the strand
	 * @param id
	 *            the id, may be null
	 */
	public Interval(Interval parent, int start, int end, int strand, String id) {
		this.parent = parent;
		this.start = start;
		this.end = end;
		this.strand = strand;
		this.id = id;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Interval getParent() {
		return parent;
	}

	public void setParent(Interval parent) {
		this.parent = parent;
	}

	/**
	 * Tells whether this interval and the other one share at least one position.
	 *
	 * @param other
	 *            the other interval
	 * @return true if they intersect
	 */
	public boolean intersects(Interval other) {
		return start <= other.getEnd() && other.getStart() <= end;
	}

	/**
	 * Finds the chromosome this interval lies on: itself or the nearest parent that is a
	 * chromosome.
	 *
	 * @return the chromosome, or null if there is none
	 */
	public Chromosome getChromosome() {
		Interval i = this;
		while (i != null) {
			if (i instanceof Chromosome) {
				return (Chromosome) i;
			}
			i = i.getParent();
		}
		return null;
	}

	/**
	 * Gets the chromosome name without a "chr" prefix, e.g. "chr7" gives "7".
	 *
	 * @return the chromosome name, or "" when the interval lies on no chromosome
	 */
	public String getChromosomeName() {
		Chromosome chr = getChromosome();
		return chr != null ? Chromosome.simpleName(chr.getId()) : "";
	}

	/**
	 * Gets the chromosome number, e.g. 7 for "chr7". Named chromosomes such as X give 0.
	 *
	 * @return the chromosome number
	 */
	public double getChromosomeNum() {
		Chromosome chr = getChromosome();
		return chr != null ? chr.getChromosomeNum() : 0;
	}

	@Override
	public String toString() {
		return getChromosomeName() + ":" + start + "-" + end;
	}
}

/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.interval.Marker (not served by any registry): an
 * interval that carries a genomic feature (a gene, a variant, a chromosome).
 */
package ca.mcgill.mcb.pcingola.interval;

/**
 * A genomic feature on an interval. Subclasses add the feature's own data.
 */
public class Marker extends Interval {

	/**
	 * Creates a marker.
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
	public Marker(Interval parent, int start, int end, int strand, String id) {
		super(parent, start, end, strand, id);
	}
}

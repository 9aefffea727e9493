/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.vcf.VcfGenotype (not served by any registry): one
 * sample column of a VCF record.
 */
package ca.mcgill.mcb.pcingola.vcf;

/**
 * The genotype column of one sample, as written against the record's FORMAT, e.g. "0/1:35:99" for
 * FORMAT "GT:DP:GQ".
 */
public class VcfGenotype {

	private final String genotypeStr;

	/**
	 * Creates a genotype.
	 *
	 * @param genotypeStr
	 *            the sample column text
	 */
	public VcfGenotype(String genotypeStr) {
		// This stub only keeps the column text; snpEff's VcfGenotype also splits it against the
		// record's FORMAT into named fields.
		this.genotypeStr = genotypeStr;
	}

	/**
	 * Gives back the sample column as written in the record.
	 */
	@Override
	public String toString() {
		return genotypeStr;
	}
}

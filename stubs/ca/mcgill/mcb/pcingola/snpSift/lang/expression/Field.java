/*
 * Stand-in for SnpSift's ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field (not served by any
 * registry): reads one named field of a VCF record as text.
 */
package ca.mcgill.mcb.pcingola.snpSift.lang.expression;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

/**
 * A field of a VCF record, by name: CHROM, POS, ID, REF, ALT, QUAL, FILTER, FORMAT, or an INFO
 * key (including EFF sub-fields such as "EFF.GENE", see {@link VcfEntry#getInfo(String)}).
 */
public class Field {

	private final String name;
	private boolean exceptionIfNotFound = true;

	/**
	 * Creates a field.
	 *
	 * @param name
	 *            the field name
	 */
	public Field(String name) {
		this.name = name;
	}

	/**
	 * Sets whether reading a field the record does not have throws (the default) or gives null.
	 *
	 * @param exceptionIfNotFound
	 *            true to throw
	 */
	public void setExceptionIfNotFound(boolean exceptionIfNotFound) {
		this.exceptionIfNotFound = exceptionIfNotFound;
	}

	/**
	 * Reads the field from a record.
	 *
	 * @param vcfEntry
	 *            the record
	 * @return the value as text; null when the record lacks the field and exceptions are off
	 * @throws RuntimeException
	 *             when the record lacks the field and exceptions are on
	 */
	public String getFieldString(VcfEntry vcfEntry) {
		String value;
		switch (name) {
		case "CHROM":
			value = vcfEntry.getChromosomeNameOri();
			break;
		case "POS":
			value = String.valueOf(vcfEntry.getStart() + 1);
			break;
		case "ID":
			value = vcfEntry.getId();
			break;
		case "REF":
			value = vcfEntry.getRef();
			break;
		case "ALT":
			value = vcfEntry.getAltsStr();
			break;
		case "QUAL":
			value = String.valueOf(vcfEntry.getQuality());
			break;
		case "FILTER":
			value = vcfEntry.getFilterPass();
			break;
		case "FORMAT":
			value = vcfEntry.getFormat();
			break;
		default:
			value = vcfEntry.getInfo(name);
			break;
		}
		if (value == null && exceptionIfNotFound) {
			throw new RuntimeException("No field '" + name + "' in VCF entry " + vcfEntry.getChromosomeNameOri() + ":"
					+ (vcfEntry.getStart() + 1));
		}
		return value;
	}
}

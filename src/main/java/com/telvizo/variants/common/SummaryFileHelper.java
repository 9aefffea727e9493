/*
 * Holds three values fixed at construction, the EFF text, the summaries map and the VCF entry, and
 * returns them unchanged. The map reference is stored as given, so later changes made through it
 * by the caller show through getSummaries.
 */
package com.telvizo.variants.common;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.util.Map;

/**
 * The summaries of one variant, ready to be turned into summary lines: the variant, its EFF
 * annotation and its summaries by section (see {@link VariantPrecis}).
 */
public class SummaryFileHelper {

	private final String eff;
	private final Map<String, ?> summaries;
	private final VcfEntry vcfEntry;

	/**
	 * @param eff
	 *            the variant's EFF annotation
	 * @param summaries
	 *            its summaries by section, as {@link VariantPrecis#getEffectsSummary(VcfEntry)}
	 *            gives them
	 * @param vcfEntry
	 *            the variant
	 */
	public SummaryFileHelper(String eff, Map<String, ?> summaries, VcfEntry vcfEntry) {
		this.eff = eff;
		this.summaries = summaries;
		this.vcfEntry = vcfEntry;
	}

	public String getEff() {
		return eff;
	}

	public Map<String, ?> getSummaries() {
		return summaries;
	}

	public VcfEntry getVcfEntry() {
		return vcfEntry;
	}
}

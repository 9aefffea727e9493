/*
 * Lists the tab kinds, each pairing the key string that identifies a tab with a small number that
 * TriageAnalysisTabKey adds to an analysis base. getTriageTabType turns a key back into its kind
 * by a case-insensitive scan. toString returns the key rather than the constant name.
 */
package com.telvizo.genepanel.job;

/**
 * The kinds of triage tab, each with the key its table model carries and a number. The key of a
 * tab is what getTabKeys of the table panel gives it; ONESEQ_CNV is the result tab of a OneSeq CNV
 * job, whose table type key is the analysis type name followed by the tab key.
 * <p>
 * toString gives the key.
 */
public enum TriageTabType {

	RESULT("Result", 1),

	TUMOR("Tumor", 2),

	NORMAL("Normal", 3),

	CHILD("Child", 4),

	MOTHER("Mother", 5),

	FATHER("Father", 6),

	CNV("CNV", 7),

	CYTO_CNV("CYTO_CNV", 8),

	CYTO_SNP("CYTO_SNP", 9),

	KNOWN_VARIANTS("KnownVariants", 10),

	TRANSLOCATION("Translocation", 11),

	SUMMARY("SUMMARY", 12),

	SEARCH_SPAWNED("SearchSpawnedTab", 13),

	SEARCH_SPAWNED_CNV("SearchSpawnedCNVTab", 14),

	ONESEQ_CNV("CNVResult", 15);

	private final String key;

	/**
	 * Stays below 100, so added to an analysis base it never reaches the next analysis's range.
	 */
	private final int value;

	private TriageTabType(String key, int value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key of the tab
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the number of the tab kind
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Finds the tab kind whose key equals the given key, ignoring case.
	 *
	 * @param key the tab key
	 * @return the tab kind, or null when no kind has that key
	 */
	public static TriageTabType getTriageTabType(String key) {
		if (key != null) {
			for (TriageTabType type : values()) {
				// All fifteen keys differ even ignoring case, so the first match is the only one;
				// a new key must keep that true.
				if (type.key.equalsIgnoreCase(key)) {
					return type;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Code that needs the constant name must use name(), since KNOWN_VARIANTS prints as
		// "KnownVariants" and ONESEQ_CNV as "CNVResult".
		return key;
	}
}

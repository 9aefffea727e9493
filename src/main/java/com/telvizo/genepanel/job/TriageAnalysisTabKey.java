/*
 * Maps an analysis name and a tab key to one integer by adding the analysis's base number to the
 * tab kind's number from TriageTabType. Bases are 100 apart and tab numbers run from 1 to 15, so
 * every analysis and tab pair gets a distinct number. Both names are matched ignoring case, and
 * any unknown or null input yields null rather than an exception.
 */
package com.telvizo.genepanel.job;

/**
 * Numbers every tab of every analysis, so that a menu can list the tabs on which it is hidden or
 * disabled. The analyses are the analysis type names, with the single-sample workflows told apart
 * by suffix: _KV when a known variant site was selected, _TRANS for the translocation workflow and
 * _KV_TRANS for both.
 * <p>
 * The number of a tab is the analysis's base number plus the number of the tab kind
 * ({@link TriageTabType}); for example the CYTO_SNP tab (9) of an AIO analysis (800) is 809.
 */
public enum TriageAnalysisTabKey {

	SINGLE_SAMPLE(100),

	SINGLE_SAMPLE_KV(200),

	SINGLE_SAMPLE_TRANS(300),

	SINGLE_SAMPLE_KV_TRANS(400),

	TUMOR(500),

	TRIO(600),

	CYTOSEQ(700),

	AIO(800),

	CNV(900);

	private final int baseValue;

	private TriageAnalysisTabKey(int baseValue) {
		this.baseValue = baseValue;
	}

	/**
	 * @return the base number of the analysis
	 */
	public int getBaseValue() {
		return baseValue;
	}

	/**
	 * Gives the number of a tab of an analysis. Both names are compared ignoring case.
	 *
	 * @param analysisName the analysis name, for example SINGLE_SAMPLE_KV or AIO
	 * @param tabName the tab key, for example RESULT or CYTO_CNV
	 * @return the tab's number, or null when the analysis or the tab is unknown
	 */
	public static Integer getTriageAnalysisTabValue(String analysisName, String tabName) {
		// The tab is resolved first; TriageTabType returns null for a null or unknown key, so one
		// check covers both bad inputs.
		TriageTabType tabType = TriageTabType.getTriageTabType(tabName);
		if (analysisName == null || tabType == null) {
			return null;
		}
		for (TriageAnalysisTabKey analysis : values()) {
			if (analysis.name().equalsIgnoreCase(analysisName)) {
				// For example ("single_sample_kv", "knownvariants") gives 200 + 10 = 210.
				return Integer.valueOf(analysis.baseValue + tabType.getValue());
			}
		}
		return null;
	}
}

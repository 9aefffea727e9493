/*
 * Maps analysis type names from job properties and workflow names to constants and their numbers.
 * getAnalysisType does the matching, and getAnalysisTypeValue reads the number of its result. The
 * known variant and translocation numbers are separate constants for callers to add.
 */
package com.telvizo.genepanel.job;

/**
 * The kinds of analysis a job can run. Each kind carries the name the job properties use for it
 * (the ANALYSIS_TYPE property, for instance "PAIR" for a tumor/normal job) and a number that the
 * report menus list in their supported analysis types.
 * <p>
 * A single-sample job has no analysis type name of its own, so its name is null.
 */
public enum AnalysisType {

	SINGLE_SAMPLE(null, 1),

	TUMOR("PAIR", 2),

	TRIO("FAMILY", 3),

	CYTOSEQ("CYTOSEQ", 4),

	AIO("AIO", 5),

	CNV("CNV", 6);

	/**
	 * Added to the analysis type's number when a known variant site was selected for the job.
	 */
	private static final int KNOWN_VARIANT_VALUE = 10;

	/**
	 * Added to the analysis type's number when the job ran the translocation workflow.
	 */
	private static final int TRANSLOCATION_VALUE = 20;

	private final String analysisType;

	private final int value;

	private AnalysisType(String analysisType, int value) {
		this.analysisType = analysisType;
		this.value = value;
	}

	/**
	 * @return the name the job properties use for this analysis type, null for a single sample
	 */
	public String getAnalysisType() {
		return analysisType;
	}

	/**
	 * @return the number of this analysis type
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Finds the analysis type for a name as the job properties or the database hold it. The name
	 * is compared, ignoring case, with each type's property name and with the constant's name, so
	 * "PAIR" and "TUMOR" both give TUMOR. A workflow name that ends with a type's name gives that
	 * type, for example "TRANSLOCATION_AIO" gives AIO and "TRANSLOCATION_SINGLE_SAMPLE" gives
	 * SINGLE_SAMPLE. A null, blank or unknown name gives SINGLE_SAMPLE.
	 *
	 * @param name the analysis type name
	 * @return the analysis type, never null
	 */
	public static AnalysisType getAnalysisType(String name) {
		if (name == null || name.trim().isEmpty()) {
			return SINGLE_SAMPLE;
		}
		String upperName = name.trim().toUpperCase();
		// A full pass of exact matches comes first, so "AIO" or "CNV" is never taken by the suffix
		// rules below.
		for (AnalysisType type : values()) {
			if (upperName.equals(type.name()) || upperName.equals(type.analysisType)) {
				return type;
			}
		}
		// A suffix needs a '_' before it, so "TRANSLOCATION_PAIR" gives TUMOR but "XAIO" falls
		// through to SINGLE_SAMPLE. Types are tried in declaration order, and the first match
		// wins.
		for (AnalysisType type : values()) {
			if (upperName.endsWith("_" + type.name())
					|| (type.analysisType != null && upperName.endsWith("_" + type.analysisType))) {
				return type;
			}
		}
		return SINGLE_SAMPLE;
	}

	/**
	 * Gives the number of the analysis type with the given constant name (as toString gives it),
	 * or with the given property name. A null name counts as a single sample.
	 *
	 * @param name the analysis type name
	 * @return the analysis type's number
	 */
	public static int getAnalysisTypeValue(String name) {
		return getAnalysisType(name).getValue();
	}

	/**
	 * @return the number added for a job with a selected known variant site
	 */
	public static int getKnownVariantValue() {
		return KNOWN_VARIANT_VALUE;
	}

	/**
	 * @return the number added for a job that ran the translocation workflow
	 */
	public static int getTranslocationValue() {
		return TRANSLOCATION_VALUE;
	}
}

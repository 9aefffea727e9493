package com.telvizo.genepanel.ui.paramPanels;

/**
 * The names of the analysis method parameters, as they are keys of an analysis method's parameter
 * map and of the analysisMethodParams.properties file of a job. Flag parameters hold "true" or
 * "false".
 */
public interface IParameters {

	/**
	 * The categories of the categorization template, with their attributes.
	 */
	String CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING = "CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING";

	/**
	 * Whether copy number variants were called.
	 */
	String CNV_CALLER_FLAG = "CNV_CALLER_FLAG";

	/**
	 * Whether the mutation impact was annotated.
	 */
	String MUTATION_IMPACT_FLAG = "MUTATION_IMPACT_FLAG";

	/**
	 * Whether QC metrics were computed (the QC report and the below-threshold tracks need them).
	 */
	String QC_METRIC_FLAG = "QC_METRIC_FLAG";

	/**
	 * Whether the covered intervals were padded.
	 */
	String REGION_PADDING_FLAG = "REGION_PADDING_FLAG";

	/**
	 * Whether duplicate reads were removed.
	 */
	String REMOVE_DUPLICATES_FLAG = "REMOVE_DUPLICATES_FLAG";

	/**
	 * Whether the SNPPET caller called the variants.
	 */
	String SNPPET_SNP_CALLER_FLAG = "SNPPET_SNP_CALLER_FLAG";

	/**
	 * Whether annotations were taken from tracks.
	 */
	String TRACK_BASED_ANNOTATIONS_FLAG = "TRACK_BASED_ANNOTATIONS_FLAG";

	/**
	 * Whether a pair job has both its tumor and its normal sample.
	 */
	String TUMOR_NORMAL_SAMPLES_FLAG = "TUMOR_NORMAL_SAMPLES_FLAG";

	/**
	 * Whether duplicates were removed by molecular barcode.
	 */
	String USE_BARCODE_REMOVE_DUPLICATES = "USE_BARCODE_REMOVE_DUPLICATES";
}

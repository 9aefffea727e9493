package com.telvizo.genepanel.ui.viewer;

/**
 * The kinds of file a genome display loads. The display picks how to show a file by its kind:
 * variant calls (VCF, or a gzip-compressed VCF), read alignments (BAM), copy-number segments
 * (SEG), a genome definition (GENOME) and any other annotation file, such as a bed file of
 * design regions (Track).
 */
public enum FileType {
	/** Variant calls in VCF. */
	VCF,
	/** Variant calls in gzip-compressed VCF. */
	GZ,
	/** Read alignments. */
	BAM,
	/** Copy-number segments. */
	SEG,
	/** A genome definition. */
	GENOME,
	/** Any other annotation file, such as a bed file. */
	Track
}

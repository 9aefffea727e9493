package com.telvizo.genepanel.utility;

/**
 * The data file of a sample whose reads were given already aligned, as a BAM file.
 */
public class AlignedSingleSureCallDataFile extends AbstractSingleSureCallDataFile {
}

package com.telvizo.genepanel.utility;

/**
 * The data file of a sample whose reads were given unaligned (the INPUT_UNALIGNED_FILE_PATH
 * sample property); the job aligned them into the BAM file of the sample information.
 */
public class UnAlignedSingleSureCallDataFile extends AbstractSingleSureCallDataFile {
}

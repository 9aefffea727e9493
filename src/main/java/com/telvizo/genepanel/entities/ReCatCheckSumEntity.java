/*
 * A plain holder of one file name and its checksum. The checksum is a long because a CRC32 value
 * is an unsigned 32-bit number, up to 4294967295, which an int would show as negative.
 */
package com.telvizo.genepanel.entities;

/**
 * The checksum (CRC32) of the shared recategorization file, stored by file name so that changes
 * made outside the program can be noticed.
 */
public class ReCatCheckSumEntity {

	private String fileName;
	private long checksum;

	public ReCatCheckSumEntity() {
	}

	/**
	 * @param fileName
	 *            name of the file
	 * @param checksum
	 *            its CRC32
	 */
	public ReCatCheckSumEntity(String fileName, long checksum) {
		this.fileName = fileName;
		this.checksum = checksum;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}
}

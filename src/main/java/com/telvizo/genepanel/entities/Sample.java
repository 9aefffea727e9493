/*
 * Carries a sample's database fields (id, name, alignment file, read group and build) plus two
 * search-result extras: the variant type it was found with and a row button. The button is
 * transient, so Java serialization leaves it out, and it stays null until setOpenTriageButton
 * creates it.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.job.ReadGroupInfo;

import javax.swing.JButton;

/**
 * A sample of the variant database: its id and name, its alignment (BAM) file and read group, and
 * its genome build. A sample listed in a search result also carries the variant type searched for
 * and the button that opens its triage.
 */
public class Sample {

	private String sampleID;
	private String sampleName;

	/** Null for a sample whose VCF was added without an alignment. */
	private String bamFileName;

	/** Empty for a sample read from the database, which keeps no read group. */
	private ReadGroupInfo readgroupInfo = new ReadGroupInfo();
	private String genomeBuild;

	/** Variant type the sample was found with in a search. */
	private String variantType;

	/** Button of the sample's row in a search result. */
	private transient JButton openTriageButton;

	public Sample() {
	}

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getBamFileName() {
		return bamFileName;
	}

	public void setBamFileName(String bamFileName) {
		this.bamFileName = bamFileName;
	}

	/**
	 * Returns the live ReadGroupInfo; the setter may replace it, even with null.
	 */
	public ReadGroupInfo getReadgroupInfo() {
		return readgroupInfo;
	}

	public void setReadgroupInfo(ReadGroupInfo readgroupInfo) {
		this.readgroupInfo = readgroupInfo;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public String getVariantType() {
		return variantType;
	}

	public void setVariantType(String variantType) {
		this.variantType = variantType;
	}

	/**
	 * Null until setOpenTriageButton has been called.
	 */
	public JButton getOpenTriageButton() {
		return openTriageButton;
	}

	/**
	 * Gives the sample a new button for its search result row; the caller sets its action.
	 */
	public void setOpenTriageButton() {
		// Each call makes a new button, dropping the previous one along with any action set on it.
		this.openTriageButton = new JButton();
	}
}

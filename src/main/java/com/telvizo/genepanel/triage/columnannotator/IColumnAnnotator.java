/*
 * Contract for column annotators that fill triage table cells from VCF data. An implementation is
 * loaded from a file path or from a key-value map, queried per entry or per selected row, and
 * reset with clear. The static helpers build bold, underlined HTML header labels from message
 * lookups.
 */
package com.telvizo.genepanel.triage.columnannotator;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.utility.Messages;

import java.util.Map;

public interface IColumnAnnotator {
	
	/**
	 * @return annotated value for the given vcf entry
	 */
	Object getValue(VcfEntry vcfEntry);
	/**
	 * load vcf file to annotate pathology comments and summary file to annotate gene, mutation,drugs details.
	 */
	void load(String file);
	
	/**
	 * Fills the annotator from an in-memory map instead of reading a file.
	 */
	void load(Map<String, String> modifications);
	
	void clear();

	/**
	 * Defaults to false, so an implementation that does not track its own load state always
	 * reports that it is not loaded.
	 */
	default boolean isLoaded() {
		return false;
	}
	
	/**
	 * Matches "_GENE", "_MUTATION" or "_DRUG", ignoring case; any other input yields an empty
	 * string.
	 */
	static String getHeaderStringAdditionComment(String vcfEntry) {
		String headerLabel = "";
		if (vcfEntry.equalsIgnoreCase("_GENE")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151683) + "</u></b>";
		} else if (vcfEntry.equalsIgnoreCase("_MUTATION")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151684) + "</u></b>";
		} else if (vcfEntry.equalsIgnoreCase("_DRUG")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151685) + "</u></b>";
		}
		return headerLabel;
	}
	
	/**
	 * Ignores its argument, returns the same label on each call and prints it to standard output.
	 */
	static String getHeaderStringLabComment(String vcfEntry){
		String pathologyLabComment = "<b><u>" + Messages.getMessage(151619) + "</u></b>";
		System.out.println("pathologyLabComment " + pathologyLabComment);
		return pathologyLabComment;
	}
	
}

/*
 * Lets a Swing file chooser show only folders and files with given extensions, whatever their
 * case. Each extension is lower-cased once, with a leading dot, and every file name is lower-cased
 * before it is compared.
 */
package com.telvizo.genepanel.utility;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files whose names end with one of the given
 * extensions, in any case.
 */
public class SureCallFileNameExtensionFilter extends FileFilter {

	private final String description;
	private final String[] extensions;

	/**
	 * @param description
	 *            the filter's name in the chooser
	 * @param extensions
	 *            the extensions without the dot, e.g. "vcf"
	 */
	public SureCallFileNameExtensionFilter(String description, String[] extensions) {
		this.description = description;
		// Stored as ".vcf" and so on; the dot keeps "xvcf" from matching a file named "samplexvcf"
		// without a dot.
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			this.extensions[i] = "." + extensions[i].toLowerCase(Locale.ROOT);
		}
	}

	@Override
	public boolean accept(File file) {
		// Folders are always accepted, so the user can move through them.
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			// Example: "Sample.VCF" becomes "sample.vcf", which ends with ".vcf".
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}

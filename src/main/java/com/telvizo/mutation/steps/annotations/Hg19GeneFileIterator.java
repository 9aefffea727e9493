/*
 * Feeds gene entries one at a time to the FileIterator base, which calls readNext until it returns
 * null.
 */
package com.telvizo.mutation.steps.annotations;

import ca.mcgill.mcb.pcingola.fileIterator.FileIterator;

import java.io.IOException;

/**
 * Reads the genes of a gene file (see Hg19GeneEntry), skipping empty lines and lines starting with
 * '#', "track" or "browser".
 */
public class Hg19GeneFileIterator extends FileIterator<Hg19GeneEntry> {

	public Hg19GeneFileIterator(String fileName) {
		super(fileName);
	}

	@Override
	protected Hg19GeneEntry readNext() {
		try {
			// Loops until a data line is found, so any number of skipped lines can come before the
			// next gene.
			while (ready()) {
				line = readLine();
				if (line == null) {
					break;
				}
				if (!line.trim().isEmpty() && !line.startsWith("#") && !line.startsWith("track") && !line.startsWith("browser")) {
					return Hg19GeneEntry.parse(line);
				}
			}
		} catch (IOException e) {
			// A read error is printed and then treated as the end of the file, since null is
			// returned below.
			e.printStackTrace();
		}
		return null;
	}
}

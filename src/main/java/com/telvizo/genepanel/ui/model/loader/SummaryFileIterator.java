/*
 * Iterates over a summary file, turning each non-empty line into an AIOSummaryEntry that records
 * its line number.
 */
package com.telvizo.genepanel.ui.model.loader;

import ca.mcgill.mcb.pcingola.fileIterator.FileIterator;

import com.telvizo.genepanel.ui.model.entry.AIOSummaryEntry;

import java.io.IOException;

/**
 * Summary file iterator.
 *
 */
public class SummaryFileIterator extends FileIterator<AIOSummaryEntry> {

	public SummaryFileIterator(String fileName) {
		super(fileName);
	}

	@Override
	protected AIOSummaryEntry readNext() {
		AIOSummaryEntry entry = null;
		try {
			// Empty lines are skipped; the loop returns null at the end of the file, and read
			// errors are printed rather than thrown.
			while (ready()) {
				line = readLine();
				if (line == null) {
					break;
				}
				entry = parseCnvEntry(); // Try to read a summary entry
				if (entry != null) {
					return entry;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * Parse the current line into a summary entry
	 */
	private AIOSummaryEntry parseCnvEntry() {
		try {
			if (line.length() > 0) {
				return new AIOSummaryEntry(line, lineNum);
			}
		} catch (Throwable t) {
			// A bad line is rethrown unchecked and stops the iteration.
			throw new RuntimeException(t);
		}
		return null;
	}
}

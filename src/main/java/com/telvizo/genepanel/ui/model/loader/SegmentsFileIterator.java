/*
 * Iterates over a segments file, turning each non-empty line into a CytoSeqCNVEntry. The line
 * number, both flags and the file name are passed on to the entry constructor.
 */
package com.telvizo.genepanel.ui.model.loader;

import ca.mcgill.mcb.pcingola.fileIterator.FileIterator;

import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;

import java.io.IOException;

/**
 * Segment file iterator.
 *
 */
public class SegmentsFileIterator extends FileIterator<CytoSeqCNVEntry> {

	private boolean parseNow = false;
	private boolean isAIO = false;

	public SegmentsFileIterator(String fileName, boolean parseNow, boolean isAIO) {
		super(fileName);
		this.parseNow = parseNow;
		this.isAIO = isAIO;
	}

	@Override
	protected CytoSeqCNVEntry readNext() {
		CytoSeqCNVEntry entry = null;
		try {
			// Empty lines yield null from parseCnvEntry and are skipped; null is returned once the
			// reader is exhausted.
			while (ready()) {
				line = readLine();
				if (line == null) {
					break;
				}
				entry = parseCnvEntry(); // Try to read a segment entry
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
	 * Parse the current line into a segment entry
	 */
	private CytoSeqCNVEntry parseCnvEntry() {
		try {
			if (line.length() > 0) {
				return new CytoSeqCNVEntry(line, lineNum, parseNow, isAIO, fileName);
			}
		} catch (Throwable t) {
			// Any parse failure is rethrown unchecked, which ends iteration at the first bad line.
			throw new RuntimeException(t);
		}
		return null;
	}
}

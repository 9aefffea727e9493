/*
 * Reads a summary file into a cached list of AIOSummaryEntry objects, one per non-empty line,
 * through SummaryFileIterator. loadFile ignores its column list, bit set and delay flag. Later
 * calls return the same list unless it is empty, in which case the file is read again.
 */
package com.telvizo.genepanel.ui.model.loader;

import com.telvizo.genepanel.ui.model.entry.AIOSummaryEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.stream.StreamSupport;

public class AIOSummaryFileLoader implements ITableModelFileLoader {

	private ArrayList<ITableEntry> allEntries;

	public AIOSummaryFileLoader() {
	}

	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet,
			boolean delayLoadImportantInfo) {
		return loadVCFFile(file);
	}

	private List<ITableEntry> loadVCFFile(String file) {
		if (allEntries == null || allEntries.isEmpty()) {
			allEntries = new ArrayList<>();
			SummaryFileIterator iterator = new SummaryFileIterator(file);
			// The stream is parallel, but forEachOrdered adds entries one at a time in file order,
			// so the plain ArrayList is filled in sequence.
			StreamSupport
					.stream(((Iterable<AIOSummaryEntry>) () -> iterator).spliterator(), true)
					.forEachOrdered(entry -> {
						allEntries.add(entry);
					});
		}
		return allEntries;
	}

	public int getHighestLevel() {
		return 0;
	}

}

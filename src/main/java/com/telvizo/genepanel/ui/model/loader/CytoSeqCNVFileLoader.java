/*
 * Reads a segments file into a cached list of CytoSeqCNVEntry objects through
 * SegmentsFileIterator. The file is read only when the cache is null or empty; later calls return
 * the same list.
 */
package com.telvizo.genepanel.ui.model.loader;

import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

/**
 * Loads all the file entries into CytoSeqCNVEntry.
 * 
 */
public class CytoSeqCNVFileLoader implements ITableModelFileLoader {
	private ArrayList<ITableEntry> allEntries;

	public CytoSeqCNVFileLoader() {
	}

	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet,
			boolean delayLoadImportantInfo) {
		// Only the delay flag is used; it reaches the iterator as its isAIO argument.
		return loadVCFFile(file, delayLoadImportantInfo);
	}

	private List<ITableEntry> loadVCFFile(String file, boolean delay) {
		if (allEntries == null || allEntries.isEmpty()) {
			allEntries = new ArrayList<>();
			// parseNow is always true, so every entry is built with immediate parsing.
			SegmentsFileIterator iterator = new SegmentsFileIterator(file, true, delay);
			StreamSupport
					.stream(((Iterable<CytoSeqCNVEntry>) () -> iterator).spliterator(), true)
					.forEachOrdered(new Consumer<CytoSeqCNVEntry>() {
						public void accept(CytoSeqCNVEntry SEntry) {
							allEntries.add(SEntry);
						}
					});
		}
		return allEntries;
	}

	public int getHighestLevel() {
		return 0;
	}
}

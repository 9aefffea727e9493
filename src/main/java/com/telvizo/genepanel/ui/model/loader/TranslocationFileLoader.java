/*
 * Wraps each VCF record in a TranslocationEntry, caches the list and records the largest entry
 * level seen. The cache is read only when it is null or empty. The highest level is never reset,
 * so after a reload it holds the maximum of all loads.
 */
package com.telvizo.genepanel.ui.model.loader;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.TranslocationEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

/**
 * Loads all the file entries into TranslocationEntry.
 * 
 */
public class TranslocationFileLoader implements ITableModelFileLoader {
	private ArrayList<ITableEntry> allEntries;
	/**
	 * Starts at 0, so levels that are all zero or negative leave it at 0.
	 */
	private int highestLevel = 0;

	public TranslocationFileLoader() {
	}

	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet,
			boolean delayLoadImportantInfo) {
		return loadVCFFile(file);
	}

	private List<ITableEntry> loadVCFFile(String file) {
		if (allEntries == null || allEntries.isEmpty()) {
			allEntries = new ArrayList<>();
			final VcfFileIterator iterator = new VcfFileIterator(file);
			StreamSupport
					.stream(((Iterable<VcfEntry>) () -> iterator).spliterator(), true)
					.forEachOrdered(new Consumer<VcfEntry>() {
						public void accept(VcfEntry vcfEntry) {
							TranslocationEntry translocationEntry = new TranslocationEntry(vcfEntry);
							// Example: levels 2, 5 and 3 leave highestLevel at 5.
							if (getHighestLevel() < translocationEntry.getLevel()) {
								setHighestLevel(translocationEntry.getLevel());
							}
							getAllEntries().add(translocationEntry);
						}
					});
		}
		return getAllEntries();
	}

	public ArrayList<ITableEntry> getAllEntries() {
		return allEntries;
	}

	public void setAllEntries(ArrayList<ITableEntry> allEntries) {
		this.allEntries = allEntries;
	}

	public int getHighestLevel() {
		return highestLevel;
	}

	/**
	 * Public so callers can override the tracked maximum; the next load only raises it.
	 */
	public void setHighestLevel(int highestLevel) {
		this.highestLevel = highestLevel;
	}
}

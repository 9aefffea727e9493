/*
 * Wraps each record from a VCF file in a KVTableEntry and caches the resulting list. Loading
 * happens only while the cache is null or empty. The public getter and setter expose the cache, so
 * replacing it with null or an empty list makes the next loadFile re-read the file.
 */
package com.telvizo.genepanel.ui.model.loader;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.KVTableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

/**
 * Loads all the file entries into KVTableEntry.
 *
 */
public class KVFileLoader implements ITableModelFileLoader {
	private ArrayList<ITableEntry> allEntries;

	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet, boolean delay) {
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
							// Entries are added through getAllEntries, so they go into whatever
							// list the cache field holds at that moment.
							getAllEntries().add(new KVTableEntry(vcfEntry));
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
		return 0;
	}

}

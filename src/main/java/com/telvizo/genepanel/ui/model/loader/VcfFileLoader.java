/*
 * Loads a VCF file into VCFTableEntry rows and updates shared counters in TriageUtil as it goes.
 * Before the main pass, a second iterator reads the file's first line to mark preselected row
 * indices in the caller's BitSet. Rows are cached in allEntries and reused while non-empty.
 */
package com.telvizo.genepanel.ui.model.loader;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Loads all the file entries into VCFTableEntry.
 * 
 */
public class VcfFileLoader implements ITableModelFileLoader {
	private ArrayList<ITableEntry> allEntries;

	public VcfFileLoader() {
	}

	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet,
			boolean delay) {
		// The suppressed count is reset on every call, even when the cached list is returned and
		// nothing is counted again.
		TriageUtil.suppressedEntitesCount = 0;
		return loadVCFFile(file, this,filteredBitSet);
	}

	private List<ITableEntry> loadVCFFile(String file, VcfFileLoader loader, BitSet filteredBitSet) {
		if (allEntries == null || allEntries.isEmpty()) {
			allEntries = new ArrayList<>();
			final VcfFileIterator iterator = new VcfFileIterator(file);
			// This iterator is used only to read the first line for the bit set.
			VcfFileIterator innerIter = new VcfFileIterator(file);
			//check and update the filterSet
			updateSearchResultBitSet(innerIter,filteredBitSet); 
			for (VcfEntry vcfEntry : iterator) {
				loader.getAllEntries().add(new VCFTableEntry(vcfEntry));
				// Only entries with a Category value add to the suppressed count and the category
				// tally.
				if (vcfEntry.getInfo().get("Category") != null) {
					// The category name is the part after the single "-"; values with no dash or
					// several dashes are not tallied.
					String[] split = ((String) vcfEntry.getInfo().get("Category")).split("-");
					if (vcfEntry.isSupressed()) TriageUtil.suppressedEntitesCount++;
					if (split.length == 2) {
						String convertVCFCharsTONormal = GenePanelUtility.convertVCFCharsTONormal(split[1]);
						// usedCategoriesMap counts entries per trimmed category name, starting at
						// 1 for a new name.
						if (null != convertVCFCharsTONormal && !convertVCFCharsTONormal.trim().isEmpty() && TriageUtil.usedCategoriesMap.get(convertVCFCharsTONormal.trim()) != null) {
							    int newCount = TriageUtil.usedCategoriesMap.get(convertVCFCharsTONormal.trim())+1;
								TriageUtil.usedCategoriesMap.put(convertVCFCharsTONormal.trim(), newCount);
						}
						else if (null != convertVCFCharsTONormal && !convertVCFCharsTONormal.trim().isEmpty())
							TriageUtil.usedCategoriesMap.put(convertVCFCharsTONormal.trim(), 1);
					}
				}
			}
				iterator.getHeader();
		}
		return getAllEntries();
	}
	
	private void updateSearchResultBitSet(VcfFileIterator iterator, BitSet filteredBitSet) {
		try {
			String line = iterator.getReader().readLine();
			if (null != line && line.startsWith("###@")) {
				// Drops the five-character prefix and the last character, then parses
				// comma-separated indices; for "###@[3,7]" bits 3 and 7 are set.
				String substring = line.substring(5, line.length() - 1);
				String[] split = substring.split(",");
				for (String index : split) {
					// A non-numeric index throws, which stops parsing the rest; the bits set
					// before it remain.
					filteredBitSet.set(Integer.parseInt(index.trim()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

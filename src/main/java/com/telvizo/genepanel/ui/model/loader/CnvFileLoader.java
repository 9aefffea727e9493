/*
 * Parses a tab-separated CNV file into CNVTableEntry rows, then sorts them by chromosome and
 * sub-band. Each line becomes a map from a column's VCF name to a string value, filled according
 * to the requested TriageColumn list. The parsed list is cached in allEntries and reused while
 * non-empty, but the sort runs again on every call.
 */
package com.telvizo.genepanel.ui.model.loader;

import com.telvizo.genepanel.ui.model.entry.CNVTableEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.utility.GenePanelUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Loads non-vcf cnv files into CNVTableEntry
 *
 */
public class CnvFileLoader implements ITableModelFileLoader {
	/**
	 * Cache shared by every call; null or empty means the file has not been read yet.
	 */
	private ArrayList<ITableEntry> allEntries;

	public List<ITableEntry> loadFile(String file, final List<TriageColumn> columnsToLoad, BitSet filteredBitSet,
			boolean delayLoadImportantInfo) {
		if (allEntries == null || allEntries.isEmpty()) {
			allEntries = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				// The first two lines are skipped as header; forEachOrdered keeps file order and
				// runs the consumer one line at a time despite the parallel stream.
				Stream<String> lines = reader.lines().skip(2).parallel();
				lines.forEachOrdered(new Consumer<String>() {
					public void accept(String line) {
						Map currentEntryData = new HashMap<>();
						String[] split = line.split("\t");
						// Positions are parsed as int and widened to long, so a value outside the
						// int range throws and stops the load.
						long start = Integer.valueOf(split[2]);
						long end = Integer.valueOf(split[3]);
						String cytoband = split[0];
						// Example: start 1000 and end 3500 give a size of 2.5.
						double size = (end - start) / 1000.0;
						// Rows with at least ten fields: column index 12 takes the computed size,
						// and columns 10 and 11 fall back to "" and "false" when the row is too
						// short to hold them.
						if (split.length >= 10) {
							for (int i = 0; i < columnsToLoad.size(); i++) {
								TriageColumn col = columnsToLoad.get(i);
								if (col.getColumnIndex() == 12) {
									currentEntryData.put(col.getVcfColName(),
											String.valueOf(size));
								} else if (col.getColumnIndex() == 10 && split.length < 11) {
									// remove tool tip if there were no extra
									// columns for dae annotations.
									currentEntryData.put(col.getVcfColName(), "");
								} else if (col.getColumnIndex() == 11 && split.length < 12) {
									currentEntryData.put(col.getVcfColName(), "false");
								} else if (col.getColumnIndex() == 9 && split.length < 10) {
									currentEntryData.put(col.getVcfColName(), "");
								} else {
									currentEntryData.put(col.getVcfColName(),
											split[col.getColumnIndex()].trim());
								}
							}
						} else {
							// Shorter rows never load column 9; any other column past the end of
							// the row gets an empty string.
							for (int i = 0; i < columnsToLoad.size(); i++) {
								TriageColumn col = columnsToLoad.get(i);
								if (col.getColumnIndex() != 9) {
									String dataPointValue = "";
									if (split.length > col.getColumnIndex()) {
										dataPointValue = split[col.getColumnIndex()].trim();
									}
									currentEntryData.put(col.getVcfColName(), dataPointValue);
								}
							}
						}
						// "size" is stored as a Double here, while column 12 holds the same value
						// as a string.
						currentEntryData.put("ID", cytoband);
						currentEntryData.put("size", size);
						CNVTableEntry cNVEntry = new CNVTableEntry(currentEntryData);
						allEntries.add(cNVEntry);
					}
				});
			} catch (Exception e) {
				// Any failure, such as a missing file or a non-numeric position, is printed;
				// entries parsed before it stay in the list and are still sorted.
				e.printStackTrace();
			}
		}
		// Chromosome and sub-band are read from the entries under the VCF names of the columns at
		// positions 3 and 4 of columnsToLoad.
		Collections.sort(allEntries, new Comparator<ITableEntry>() {

			@Override
			public int compare(ITableEntry o1, ITableEntry o2) {
				if (o1 instanceof CNVTableEntry || o2 instanceof CNVTableEntry) {
					CNVTableEntry firstCnTableEntry = (CNVTableEntry) o1;
					CNVTableEntry secondCnTableEntry = (CNVTableEntry) o2;
					// The first three characters of the chromosome value are dropped before
					// GenePanelUtility converts it to a number.
					int firstChromosomeNo = Integer.valueOf(GenePanelUtility.getChromosomeNumericValue(
							((String) firstCnTableEntry.getData().get(getVCFColumnName(3, columnsToLoad))).substring(3)));
					int secondChromosomeNo = Integer.valueOf(GenePanelUtility.getChromosomeNumericValue(
							((String) secondCnTableEntry.getData().get(getVCFColumnName(3, columnsToLoad))).substring(3)));
					if (firstChromosomeNo > secondChromosomeNo) {
						return 1;
					} else if (firstChromosomeNo < secondChromosomeNo) {
						return -1;
					} else {
						// Entries on the same chromosome are ordered by the integer sub-band;
						// equal pairs return 0 and keep their loaded order.
						int firstChromosomeSubBand = Integer
								.valueOf((String) firstCnTableEntry.getData().get(getVCFColumnName(4, columnsToLoad)));
						int secondChromosomeSubBand = Integer
								.valueOf((String) secondCnTableEntry.getData().get(getVCFColumnName(4, columnsToLoad)));
						if (firstChromosomeSubBand > secondChromosomeSubBand) {
							return 1;
						} else if (firstChromosomeSubBand < secondChromosomeSubBand) {
							return -1;
						} else {
							return 0;
						}
					}
				}
				// Pairs where neither entry is a CNVTableEntry compare equal.
				return 0;
			}
		});
		return allEntries;
	}

	/**
	 * index is a position in columnsToLoad, not a TriageColumn's column index.
	 */
	private String getVCFColumnName(int index, List<TriageColumn> columnsToLoad) {
		return columnsToLoad.get(index).getVcfColName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.telvizo.genepanel.ui.model.loader.ITableModelFileLoader#
	 * getHighestLevel()
	 */
	public int getHighestLevel() {
		return 0;
	}

}

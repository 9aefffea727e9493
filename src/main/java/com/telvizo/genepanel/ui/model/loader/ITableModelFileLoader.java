package com.telvizo.genepanel.ui.model.loader;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.util.BitSet;
import java.util.List;

/**
 * An interface for implementing various ways of parsing the loaded file
 */
public interface ITableModelFileLoader {

	/*
	 * Returns a list of ITable Entries.
	 * 
	 * @param file: file full path
	 * 
	 * @param columnsToLoad: columns to load over
	 * 
	 * @param filteredBitSet: selected or deselected row for report
	 * 
	 * @param delayImportantInfo: shows if the parsing is supposed to be delayed
	 * for expensive datapoints
	 * 
	 */
	public List<ITableEntry> loadFile(String file, List<TriageColumn> columnsToLoad, BitSet filteredBitSet, boolean delayImportantInfo);

	/*
	 * Returns the highest level given to the loaded entries.
	 * 
	 */
	public int getHighestLevel();

}

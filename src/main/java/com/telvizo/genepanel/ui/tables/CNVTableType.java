/*
 * Decides which CNV table cells may be edited and saves the table's entries to a checked-out copy
 * of its file. isCellEditable reads its inputs from a parameter map, where a missing key counts as
 * null or false. saveChangesInTempFile sorts the entries, then rewrites the copy with a type line,
 * the header and one line per entry, and each entry must be a CNVTableEntry.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.genepanel.ui.model.entry.CNVTableEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.util.comparators.CytoSeqCNVEntryComparator;
import com.telvizo.genepanel.utility.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Table type to be used for the CNV view.
 */
public class CNVTableType implements ITableType {

	/**
	 * Tab-separated column names, written as the second line of every saved file.
	 */
	public static final String header = "'ID\tchrom\tStart\tEnd\tAberration\tReadDepth\tscore\tLogRatio\tGene\tCHR_INDEL_ARM\tNotes\tsuppress"; 
		
	@Override
	public boolean isCellEditable(int rowIndex, int vColIndex,
			HashMap<String, Object> params) {
		String tabKey = params
				.get("tabKey") == null ? null : params
				.get("tabKey").toString();
		String colName = params
				.get("colName") == null? null : params
				.get("colName").toString();
		boolean isTriageColumEditable = params
				.get("isTriageColumEditable") == null? false : Boolean.valueOf(params
				.get("isTriageColumEditable").toString());
		boolean isTriageColunDataSourceEditable = params
				.get("isTriageColunDataSourceEditable") == null? false : Boolean.valueOf(params
				.get("isTriageColunDataSourceEditable").toString());
		
		// Both flags must be true and the tab must not be a search tab; with tabKey "Search" the
		// column test below decides instead.
		if(isTriageColumEditable && isTriageColunDataSourceEditable
			&& !"Search".equals(tabKey)
			&& !"SearchSpawnedTab".equals(tabKey)
			&& !"SearchSpawnedCNVTab".equals(tabKey)){
			return isTriageColumEditable;
		}else if(colName != null && colName.equals(Messages.getMessage("SAMPLE_TYPE"))){
			return true;
		}else{
			return false;
		}

	}

	@Override
	public void saveChangesInTempFile(String tableFilePath, List<ITableEntry> tableEntries) {

		BufferedWriter bw=null;
		File file = null;
			
		try
		{
			file = new File(tableFilePath);
			// A path without "Checked Out" gets a suffix, so "/data/run.txt" is saved as
			// "/data/run.txt_CheckedOut.txt".
			if(!tableFilePath.contains("Checked Out")){
				file = new File(tableFilePath +"_CheckedOut.txt");
			}
			if(!file.exists())
				FileUtils.copyFile(new File(tableFilePath), file);
			
			// Sorting reorders the caller's list as well.
			Collections.sort(tableEntries, new CytoSeqCNVEntryComparator(false));
			bw=new BufferedWriter(new FileWriter(file));
			
			bw.write("#type=GENE_EXPRESSION\n");
			bw.write(header + "\n");
			for (ITableEntry entry : tableEntries) {
				bw.write(((CNVTableEntry)entry).toString() + "\n");
			}
			
			bw.close();
		} catch (IOException e)
		{
			// A failed copy or write reaches the caller, so the changes are not taken as saved.
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

}

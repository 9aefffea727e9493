/*
 * Decides which CytoSeq table cells may be edited and saves the table's entries to a checked-out
 * copy of its file. isCellEditable reads flags, tab key and column name from a parameter map, a
 * missing flag counting as false. saveChangesInTempFile sorts the entries in place and rewrites
 * the copy with one toString line per entry, with no type or header line.
 */
package com.telvizo.genepanel.ui.tables;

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
 * Table type to be used for the CytoSeq view.
 */
public class CytoSeqTableType implements ITableType {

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
		
		// Editing follows the triage flag only when both flags are true and the tab is none of the
		// three search tabs; otherwise only the SAMPLE_TYPE column is editable.
		if(isTriageColumEditable && isTriageColunDataSourceEditable
			&& !"Search".equals(tabKey)
			&& !tabKey.equals("SearchSpawnedTab")
			&& !tabKey.equals("SearchSpawnedCNVTab")){
			return isTriageColumEditable;
		}else if(colName.equals(Messages.getMessage("SAMPLE_TYPE"))){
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
			// A path without "Checked Out" is saved beside it with "_CheckedOut.txt" appended.
			if(!tableFilePath.contains("Checked Out")){
				file = new File(tableFilePath +"_CheckedOut.txt");
			}
			// A missing target is first copied from the source; a missing source raises an
			// IOException.
			if(!file.exists()){
				FileUtils.copyFile(new File(tableFilePath), file);
			}
			
			Collections.sort(tableEntries, new CytoSeqCNVEntryComparator(false));
			bw=new BufferedWriter(new FileWriter(file));
			
			for (ITableEntry entry : tableEntries) {
				bw.write(((ITableEntry)entry).toString() + "\n");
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

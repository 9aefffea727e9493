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
 * Editing rules and checkout-file saving for the summary table.
 */
public class SummaryTableType implements ITableType {

	@Override
	public boolean isCellEditable(int row, int column, HashMap<String, Object> param) {
		// A missing triage flag key counts as false. tabKey must be non-null when both flags are
		// true. colName must be non-null otherwise.
		String tabKey = param.get("tabKey") == null ? null: param.get("tabKey").toString();
		String colName = param.get("colName") == null ? null: param.get("colName").toString();
		boolean isTriageColumEditable = param.get("isTriageColumEditable") == null ? false: Boolean.valueOf(param.get("isTriageColumEditable").toString());
		boolean isTriageColunDataSourceEditable = param.get("isTriageColunDataSourceEditable") == null ? false: Boolean.valueOf(param.get("isTriageColunDataSourceEditable").toString());
		if(isTriageColumEditable && isTriageColunDataSourceEditable && !"Search".equals(tabKey) && !tabKey.equals("SearchSpawnedTab") && !tabKey.equals("SearchSpawnedCNVTab"))	{			
			return isTriageColumEditable;
		}		
		else	{
			
			if(colName.equals(Messages.getMessage("SAMPLE_TYPE")))	{
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveChangesInTempFile(String tableName, List<ITableEntry> tableEntryList) {
		  try 
		  { 
			  // A name already containing "Checked Out" is written in place. Any other name writes
			  // to name_CheckedOut.txt, which is seeded with a copy of the original only on the
			  // first save.
			  File tempfile = new File(tableName);
			  if(!tableName.contains("Checked Out")) {
				  tempfile = new File(tableName+"_CheckedOut.txt");
			  }
			  if(!tempfile.exists()) {
				  FileUtils.copyFile(new File(tableName), tempfile);
			  }
			  // This sorts the caller's list in place, then overwrites the file with one entry per
			  // line. An IOException is printed and rethrown as an UncheckedIOException.
			  Collections.sort(tableEntryList, new CytoSeqCNVEntryComparator(false));
			  BufferedWriter bw0 = new BufferedWriter(new FileWriter(tempfile));			  
				for (ITableEntry iTableEntry : tableEntryList) {					
					bw0.write(iTableEntry.toString()+"\n");						
				}		
			    bw0.close();	
		  } 
		  catch (IOException e) 
		  {
			  e.printStackTrace(); 	
			  throw new UncheckedIOException(e);
		  } 
	}

	
}

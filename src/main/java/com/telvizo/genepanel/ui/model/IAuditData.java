package com.telvizo.genepanel.ui.model;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractTriageAction;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.SuppressAction;
import com.telvizo.genepanel.ui.dialog.AddEditCallDialog;
import com.telvizo.genepanel.ui.model.entry.CNVTableEntry;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.TranslocationEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;
import com.telvizo.genepanel.util.RuleSetAuditUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is a default or static method, so an implementing class gets the whole audit
 * behaviour without overriding anything; the methods keep no state between calls.
 */
public interface IAuditData {

	
	/**
	 * Wrapping everything for auditing . Which will be passed to auditing framework 
	 * @param object
	 * @param jobCriteria
	 * @param dataMap
	 */
	
	default void audit(Object object ,SureCallJobArguements jobCriteria ,HashMap<Object, Object> dataMap){
		
		// dataMap must hold "tableModel", "row", "col" (as Integer, since the int casts unbox it)
		// and "changedBitSet"; a missing or differently typed value fails here with an exception.
		SureCallTableModel tableModel = (SureCallTableModel)dataMap.get("tableModel");
		int row  = (int) dataMap.get("row");
		int col  = (int) dataMap.get("col");
		BitSet changedRow  = (BitSet) dataMap.get("changedBitSet");
		// The cell still holds the old value at this point, so comparing it with the incoming
		// object tells whether the edit changes anything.
		Object value=tableModel.getValueAt(row, col);
		// Audits when the string forms differ, or when they are equal but the "suppress" key is
		// "Suppress" and the entry is a TranslocationEntry. Because of short-circuiting, the
		// "suppress" key is only read when the values match, and its absence then throws.
		if(!object.toString().equals(value.toString()) || (dataMap.get("suppress").equals("Suppress") && dataMap.get("entry") instanceof TranslocationEntry)){

			// For the HGVS(Coding) column the incoming object is an index into the VCF entry's
			// coding array, not the text itself; an empty index means no audit at all.
			if(tableModel.getColumnName(col).equalsIgnoreCase(Messages.getMessage("HGVS(Coding)"))){
				if(!object.toString().isEmpty()) {
					// Swaps the index for the coding string it selects. For example, "2" becomes
					// element [2] of getHGVSCodings(). A non-numeric or out-of-range index throws
					// here.
					object= (((VCFTableEntry)tableModel.getAllEntries().get(row)).getVcfEntry().getHGVSCodings())[Integer.valueOf(object.toString())];
				
					writeToFile( object,row, col, tableModel,TriageUtil.getJobFolder(jobCriteria),changedRow,dataMap.get("entry"));
				}
				
			}else{
				writeToFile( object,row, col, tableModel,TriageUtil.getJobFolder(jobCriteria),changedRow,dataMap.get("entry"));
			}
		}
	
	}
	
	
	/**
	 * create a file and write an entry in the files in the way it is been audit
	 * @param value
	 * @param row
	 * @param col
	 * @param tableModel
	 * @param jobFolder
	 * @param changedRow 
	 */
	@SuppressWarnings("unchecked")
	default void writeToFile(Object value ,int row ,int col, SureCallTableModel tableModel, String jobFolder, BitSet changedRow,Object entry2) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		StringBuffer buffer = null;
		String position = new String();
		// The timestamp is used by the note, interpretation, HGVS and status records; suppress
		// records take the action's own timestamp instead.
		Timestamp timestamp = new Timestamp(new Date().getTime());		
		// row indexes getAllEntries() directly, so it must be a model row index, not a sorted view
		// index.
		ITableEntry entry=(ITableEntry)tableModel.getAllEntries().get(row);
		IAction action = null;
		// position starts as "<CHROM value>:" and the branches below append either POS or
		// START-END.
		position +=  tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.CHROM.getDisplayName())) + ":";
		// add start and end columns as well
		try{
			// CNV tabs ("CYTO_CNV" and "CNV") are located by range, and other tabs by a single
			// POS.
			if(tableModel.getTriageTabData().getTabKey().equals("CYTO_CNV") || tableModel.getTriageTabData().getTabKey().equals("CNV")){
				if(position.length()>3){
					// Drops the first three characters once the prefix is longer than three. For
					// example, "chr7:" becomes "7:", while "X:" is left as it is.
					position=position.substring(3);
				}
				position +=tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.START.getDisplayName()))+"-"+
						tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.END.getDisplayName()));
				
			}else{
				position +=  tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.POS.getDisplayName()));
			}
		}catch(Exception e){
			// If any exception is thrown while reading the tab key or the columns, the START value
			// is appended instead.
			position +=  tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.START.getDisplayName()));
		}
		RuleEntry ruleEntry = null;
		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			// If the job folder is not accessible, the stack trace is printed and the method
			// returns before marking the row or writing anything.
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		// The row is flagged as changed before the file is opened, so the flag stays set even if
		// the write later fails.
		changedRow.set(row);	
		// Append mode keeps earlier audit records, and it creates the file if it is absent.
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			// type holds the call type shown in messages; an entry of none of the four checked
			// classes leaves it empty.
			String type = "";
			// Chromosome prefix placed before the position in suppress messages; CytoSeq CNV
			// entries get none.
			String postionType=Messages.getMessage("CHR");
			if(entry instanceof CNVTableEntry){
				type = ((CNVTableEntry)entry).getCallType();
			}else if(entry instanceof CytoSeqCNVEntry){
				type = ((CytoSeqCNVEntry)entry).getCallType();
				postionType="";
			}else if(entry instanceof TranslocationEntry){
				type = Messages.getMessage(152602);
			}else if(entry instanceof VCFTableEntry){
				type=((VCFTableEntry) entry).getVcfEntry().getMutationType();
			}
			Object sourceValue = null;
			
			// A Boolean value is the suppress checkbox: true logs SUPPRESS and false logs
			// UNSUPPRESS.
			if(value instanceof Boolean){
				if((boolean) value){
					// For translocations the action is built directly, and the position comes from
					// entry2 (the dataMap "entry") rather than from the table.
					if(entry instanceof TranslocationEntry){
						action = new SuppressAction("true","false");
						buffer = new StringBuffer();
						buffer.append(action.getTimeStamp()).append(",");
						buffer.append("SUPPRESS").append(",");
						buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
						buffer.append(Messages.applyPattern(150515, new Object[]{type})   + " " +postionType+((ITableEntry) entry2).getChromosomeNum()+":"+((TranslocationEntry) entry2).getPosition());
					}else{
						// Registers the action with TriageUtil. The argument order is new value
						// then old value, so "true", "false" means suppression switching on.
						action = TriageUtil.addEntryInTriageActionMap(entry.getRuleEntry(ActionName.SUPPRESS) , ActionName.SUPPRESS, "true", "false");
						
						buffer = new StringBuffer();
						buffer.append(action.getTimeStamp()).append(",");
						buffer.append("SUPPRESS").append(",");
						buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
						buffer.append(Messages.applyPattern(150515, new Object[]{type})   + " " +postionType+position);
					}
					
				}else{
					if(entry instanceof TranslocationEntry){
						action = new SuppressAction("false","true");
						buffer = new StringBuffer();
						buffer.append(action.getTimeStamp()).append(",");
						buffer.append("UNSUPPRESS").append(",");
						buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
						buffer.append(Messages.applyPattern(150516, new Object[]{type})   + " " +postionType+((ITableEntry) entry2).getChromosomeNum()+":"+((TranslocationEntry) entry2).getPosition());				
					}else{
						
						// Same registration as above with new "false" and old "true", meaning
						// suppression switching off.
						action = TriageUtil.addEntryInTriageActionMap(entry.getRuleEntry(ActionName.SUPPRESS) , ActionName.SUPPRESS, "false", "true");
						buffer = new StringBuffer();
						buffer.append(action.getTimeStamp()).append(",");
						buffer.append("UNSUPPRESS").append(",");
						buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
						buffer.append(Messages.applyPattern(150516, new Object[]{type})   + " " +postionType+position);				
					}
					
				}
				// Looks up the rule entry for the action's own name so the JSON matches the action
				// recorded.
				ruleEntry = entry.getRuleEntry(((AbstractTriageAction)action).getActionName());
				// One record: the readable text, then a literal backslash-pipe (`\|`) separator,
				// then the action JSON, then a newline.
				writerrr.write(buffer.toString()+ "\\|" +TriageUtil.getActionJson(action,ruleEntry) +"\n");
				
			}else{
				// The old value is read from the cell, which has not yet been updated. When that
				// value is not a String, both comparison strings stay empty.
				sourceValue = tableModel.getValueAt(row, col);
				String oldValueString = "";
				String currentValueString = "";
				if(sourceValue instanceof String){
					oldValueString = ((String) sourceValue).trim();
					currentValueString = String.valueOf(value).trim();
				}
				if(currentValueString!=null){
					// Note Added
					if(col == SureCallViewUtils.getColumnIndexForModel(tableModel,
							TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
						// A non-empty old note that becomes empty is logged as NOTE_REMOVED, a
						// changed text as NOTE_CHANGED, and an unchanged text writes nothing.
						if(oldValueString != null && !oldValueString.isEmpty()){
							if(currentValueString.isEmpty()){
								writerrr.write(timestamp + "," + "NOTE_REMOVED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
								+ " " + Messages.applyPattern(150518, new Object[]{oldValueString,type}) + " " + Messages.getMessage("CHR") + position + "\n");
							}else if(!currentValueString.equals(oldValueString)){
								writerrr.write(timestamp + "," + "NOTE_CHANGED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
								+ " " + Messages.applyPattern(150519, new Object[]{oldValueString,currentValueString,type}) 
								+ " " + Messages.getMessage("CHR") + position + "\n");
							}
						}else{
							// Added note
							writerrr.write(timestamp + "," + "NOTE_ADDED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
							+ " " + Messages.getMessage(150517) + " '" + value + "' "+Messages.getMessage(150514)+" " + type + " "+ Messages.getMessage(152380) + " "+Messages.getMessage(150520)+" " + Messages.getMessage("CHR")  + position + "\n");
						}
					}else if (col == SureCallViewUtils.getColumnIndexForModel(tableModel,
							TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName())){
						
						if(!currentValueString.equals(oldValueString)){	
							ruleEntry = entry.getRuleEntry(ActionName.RECATEGORIZATON);
							// Category records go through reCategorizationAudit, which writes both
							// the text and the action JSON to this same writer.
							reCategorizationAudit(writerrr, ruleEntry,oldValueString,currentValueString,position,value,userInfo);	
						}
						
					}else if (col == SureCallViewUtils.getColumnIndexForModel(tableModel,
							TriageColumnsManager.TriageColumnNames.INTERPRETATION.getDisplayName())){
						
						if(!currentValueString.equals(oldValueString)){	
							// Interpretation
							if(!currentValueString.equalsIgnoreCase("Blank")){
								writerrr.write(timestamp + "," + "INTERPRETATION_CHANGED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
									+ " " + Messages.applyPattern(151361,new Object[]{value})+" "+ Messages.getMessage("CHR") + position + "\n");
							}else{
								writerrr.write(timestamp + "," + "INTERPRETATION_CHANGED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
									+ " " + Messages.applyPattern(152382,new Object[]{oldValueString}) +" "+  Messages.getMessage("CHR") + position + "\n");
							}
						}
					}else if (col == SureCallViewUtils.getColumnIndexForModel(tableModel,
							TriageColumnsManager.TriageColumnNames.HGVS_CODING.getDisplayName())){
						if(!currentValueString.equals(oldValueString)){	
							// HGVS coding changes are registered as an action (new value, old
							// value) so the JSON can be appended after the readable text.
							action = TriageUtil.addEntryInTriageActionMap(entry.getRuleEntry(ActionName.HGVS_CODING) 
									, ActionName.HGVS_CODING, currentValueString, oldValueString);
							String auditStringFileAction=TriageUtil.getActionJson(action, entry.getRuleEntry(((AbstractTriageAction)action).getActionName()));
							writerrr.write(timestamp + "," + ActionName.HGVS_CODING.getActionName() + "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
									+ " " + Messages.getMessage(151797) + " "
									+ Messages.getMessage("CHR") + position +" "+Messages.getMessage(150521)+" '" + oldValueString + "'  "+Messages.getMessage(150514)+"  '" + value+"'");
							// Ends the HGVS record with the `\|` separator, the JSON and a
							// newline, on the same line as the text written just above.
							writerrr.write("\\|" +auditStringFileAction+ "\n");
						}
					}else if (col == SureCallViewUtils.getColumnIndexForModel(tableModel,
							TriageColumnsManager.TriageColumnNames.STATUS.getDisplayName())){
						if(!currentValueString.equals(oldValueString)){	
							
							// Interpretation
							writerrr.write(timestamp + "," + "INTERPRETATION_CHANGED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
								+ " " + Messages.applyPattern(152674,new Object[]{value})+" "+  Messages.getMessage("CHR") + position + "\n");
							
						}
					
					}
				}	
			}
			// Flushes and closes explicitly; the close made by try-with-resources afterwards has
			// no further effect on an already closed FileWriter.
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			// Write failures are only printed, so the caller never learns that a record was lost.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * This API focus on Audit of categorisation
	 * @param writerrr
	 * @param ruleEntry
	 * @param oldValueString
	 * @param currentValueString
	 * @param position
	 * @param value
	 * @param userInfo
	 * @throws IOException
	 */
	
	default void reCategorizationAudit(FileWriter writerrr, RuleEntry ruleEntry , String oldValueString,String currentValueString , String position , Object value , UserInfo userInfo) throws IOException{
		StringBuffer buffer;
		// The action is registered before any text is built, so it is recorded whichever of the
		// three message forms follows.
		IAction action = TriageUtil.addEntryInTriageActionMap(ruleEntry , ActionName.RECATEGORIZATON, currentValueString, oldValueString);
		String auditStringFileAction=TriageUtil.getActionJson(action, ruleEntry);
		// A blank new category gives a clearing message naming the old one.
		if(currentValueString.trim().isEmpty()){
			buffer = new StringBuffer();
			buffer.append(action.getTimeStamp()).append(",");
			buffer.append(ActionName.RECATEGORIZATON.getActionName()).append(",");
			buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
			buffer.append(Messages.applyPattern(152388, new Object[]{oldValueString})).append(" ");
			buffer.append(Messages.getMessage("CHR") + position);				
		
		}else{
			// A blank old category gives an assignment message naming the new one.
			if(oldValueString.trim().isEmpty()){
				buffer = new StringBuffer();
				buffer.append(action.getTimeStamp()).append(",");
				buffer.append(ActionName.RECATEGORIZATON.getActionName()).append(",");
				buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
				buffer.append(Messages.applyPattern(152387, new Object[]{currentValueString})).append(" ");
				buffer.append(Messages.getMessage("CHR") + position);				
			
			}else{
				// Both values are present: a "from old to new" message. The new side prints value,
				// not currentValueString, so it is not trimmed.
				buffer = new StringBuffer();
				buffer.append(action.getTimeStamp()).append(",");
				buffer.append(ActionName.RECATEGORIZATON.getActionName()).append(",");
				buffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
				buffer.append(Messages.getMessage(150759) + " " +Messages.getMessage("CHR")+position +" "+Messages.getMessage(150521
						)+" '" + oldValueString + "'  "+Messages.getMessage(150514)+"  '" + value+"'");
			}
		}
		// The caller owns the writer and its flushing and closing; an IOException is passed back
		// to the caller.
		writerrr.write(buffer.toString());
		writerrr.write("\\|" +auditStringFileAction+ "\n");
	}

	/**
	 * currentCategory1 is the category before the change, and the CATEGORY cell at row holds the
	 * new one.
	 */
	default void writeCategorizationDetailsToFile(VcfEntry entry,String currentCategory1,int row , int col, SureCallTableModel tableModel, String jobFolder) {
		
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		VcfEntry vcfEntry = entry;
		// Position is always CHROM:POS here, without the CNV range handling used in writeToFile.
		String pos = "" + tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(
				tableModel, TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName())) + ":";
				pos +=  tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(
						tableModel, TriageColumnsManager.TriageColumnNames.POS.getDisplayName()));
			String currentCategory = (String) tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel,
				TriageColumnNames.CATEGORY.getDisplayName()));
		
		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){

			try{
				// The rule entry is built from the VcfEntry itself rather than taken from a table
				// entry.
				RuleEntry ruleEntry=TriageUtil.createRuleEntryFromVCFEntry(ActionName.RECATEGORIZATON, vcfEntry);
				// Equal categories write nothing. A null CATEGORY cell throws here and falls into
				// the catch below.
				if(!currentCategory.equals(currentCategory1)){
					reCategorizationAudit(writerrr, ruleEntry,currentCategory1,currentCategory,pos,currentCategory,userInfo);	
				}
			}catch(Exception e){
				e.printStackTrace();
			// If building the rule entry or writing the JSON record throws, a plain-text line
			// without JSON is written instead.
			writerrr.write(timestamp + "," + ActionName.RECATEGORIZATON .getActionName()+ "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
				+ " " + Messages.getMessage(151871)+" "
				+ Messages.getMessage("CHR")+pos+" "+Messages.getMessage(150521)+" '" + currentCategory1+"' "+Messages.getMessage(150514)+" '"+currentCategory+"'\n");
			
			}
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	}
	
	/**
	 * position is written exactly as given, with no chromosome prefix added.
	 */
	default void writeReCategorizationDetailsToFile(String oldRecat, String newRecat, String position, String jobFolder){
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			writerrr.write(timestamp + "," + ActionName.RECATEGORIZATON.getActionName() + "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
					+ " " + Messages.getMessage(152135)+ " "+ position+" "+Messages.getMessage(150521)+" '" + oldRecat+"' "+Messages.getMessage(150514)+" '"+newRecat+"'\n");
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		
		
	}
	
	/**
	 * The record names the moved call and its previous position; row does not reach the output.
	 */
	default void writeMovedVariantsDetailsToFile(String privousPos, int row, String jobFolder,String moveCallName) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
				
			// The message pattern receives moveCallName, then privousPos.
			writerrr.write(timestamp + "," + "VARIANT_MOVED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
					+ " " + Messages.applyPattern(151618,new Object[]{moveCallName,privousPos})+ " \n");
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	default void writeAddEditCallDetailsToFile(int row, String jobFolder, SureCallTableModel tableModel,CytoSeqCNVEntry cnvEntryObject) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		StringBuffer audictStringBuffer = null;
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			
			
			// status comes from the STATE_COLUMN cell, and a null there makes the endsWith check
			// below throw.
			String status = (String) tableModel.getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.STATE_COLUMN.getDisplayName()));		
			String chr =tableModel.getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.CHROM.getDisplayName())).toString();
			// START and END must parse as integers; a NumberFormatException is not caught by this
			// method's handlers and reaches the caller.
			int start =Integer.parseInt(tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, 
					TriageColumnNames.START.getDisplayName())).toString());
			int end =Integer.parseInt(tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, 
					TriageColumnNames.END.getDisplayName())).toString());
			Object logRatio=tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel,
					TriageColumnsManager.TriageColumnNames.LOG_RATIO_COLUMN.getDisplayName()));
			// Clone defaults to "1" when the CLONE column is absent (index -1), when reading it
			// throws, or when the value is null.
			String clone = "1" ;
			int cloneColumnIndex =   SureCallViewUtils.getColumnIndexForModel(tableModel,
					TriageColumnsManager.TriageColumnNames.CLONE.getDisplayName());
			if(cloneColumnIndex != -1) {
			try{
				clone = tableModel.getValueAt(row,cloneColumnIndex).toString();
			}catch (Exception e){}
			if(clone == null) {
				clone = "1" ;
				}
			}
			String type=tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel,
					TriageColumnsManager.TriageColumnNames.TYPE_COLUMN.getDisplayName())).toString();
			
			// Besides logging, this moves the shared genomic location to the call's chromosome and
			// range.
			GenomicLocationController.getInstance().setCurrentLocation(chr, start, end);
			
			
			
			
			audictStringBuffer = new StringBuffer();
			audictStringBuffer.append(timestamp).append(",");			
			
			// A status ending with message 152088 marks a newly added call, logged with the
			// table's CHROM, START and END only.
			if(status.endsWith(Messages.getMessage(152088))) {
				audictStringBuffer.append("Added Call").append(",");
				audictStringBuffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
				audictStringBuffer.append(Messages.getMessage(152107)).append(" ");
				audictStringBuffer.append(type).append(" ").append("call");
				audictStringBuffer.append(" ");
				audictStringBuffer.append("[");
				audictStringBuffer.append(Messages.getMessage("CHROM") + "=" + chr);
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("START") + "=" + start);
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("END") + "=" + end);
				audictStringBuffer.append("]");
				audictStringBuffer.append("\n");
				
			}else {
				// Otherwise the call was edited: the record shows the before values from
				// cnvEntryObject, then " to ", then the after values from the table.
				audictStringBuffer.append("Edited Call").append(",");
				
				audictStringBuffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
				audictStringBuffer.append(Messages.getMessage(152108)).append(" ");
				
				// The call type on the before side is resolved from the entry's type through
				// AddEditCallDialog.
				audictStringBuffer.append(AddEditCallDialog.getCallType(cnvEntryObject.getType())).append(" ").append("call").append(" ");
				audictStringBuffer.append("[");
				audictStringBuffer.append(Messages.getMessage("CHROM") + "=" + cnvEntryObject.getChr());
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("START") + "=" + cnvEntryObject.getStart());
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("END") + "=" + cnvEntryObject.getStop());
				audictStringBuffer.append("; ");
				audictStringBuffer.append("Clone=" + clone );
				audictStringBuffer.append("; ");
				audictStringBuffer.append("infoLOGRATIO=" + cnvEntryObject.getLogRatio());
				audictStringBuffer.append("]");
				
				audictStringBuffer.append(" to").append(" ");
				audictStringBuffer.append("[");
				audictStringBuffer.append(Messages.getMessage("CHROM") + "=" + chr);
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("START") + "=" + start);
				audictStringBuffer.append("; ");
				audictStringBuffer.append(Messages.getMessage("END") + "=" + end);
				audictStringBuffer.append("; ");
				// The same clone value appears on both sides, since only the table's current value
				// is read.
				audictStringBuffer.append("Clone=" + clone );
				audictStringBuffer.append("; ");
				audictStringBuffer.append("infoLOGRATIO=" + logRatio);
				audictStringBuffer.append("]");
				audictStringBuffer.append("\n");
			}
			writerrr.write(audictStringBuffer.toString());
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	default void writeAddCallDetailsToFile(int row , String jobFolder, SureCallTableModel tableModel) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		StringBuffer audictStringBuffer = null;

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			
			String chr =tableModel.getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(tableModel, TriageColumnNames.CHROM.getDisplayName())).toString();
			
			// POS must parse as an integer, or a NumberFormatException is passed on to the caller.
			int pos =Integer.parseInt(tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, 
					TriageColumnNames.POS.getDisplayName())).toString());
			
			String type=tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel,
					TriageColumnsManager.TriageColumnNames.TYPE_COLUMN.getDisplayName())).toString();
			
			String ref =tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, 
					TriageColumnNames.REF.getDisplayName())).toString();
			
			// The ALT column is found by the display name in message 152080, not by a
			// TriageColumnNames constant.
			String alt =tableModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(tableModel, 
					Messages.getMessage(152080))).toString();
			
		
			if(row >= 0) {
				ITableEntry entry = (ITableEntry) tableModel.getAllEntries().get(row);
				// For VCF rows, REF and ALT are taken from the VcfEntry, replacing the strings
				// read from the table.
				if(entry instanceof VCFTableEntry) {
					ref = ((VCFTableEntry) entry).getVcfEntry().getRef();
					alt = ((VCFTableEntry) entry).getVcfEntry().getAltsStr();
				}	
			}
			
			audictStringBuffer = new StringBuffer();
			audictStringBuffer.append(timestamp).append(",");
				
			
			audictStringBuffer.append("Added Call").append(",");
			audictStringBuffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
			audictStringBuffer.append(Messages.getMessage(152107)).append(" ");
			
			audictStringBuffer.append(type).append(" ").append("call").append(" ");
			// The CHROM field carries the "CHR" message as a prefix before the chromosome value.
			audictStringBuffer.append("[" +Messages.getMessage("CHROM") + "="+Messages.getMessage("CHR"));
			audictStringBuffer.append(chr);
			audictStringBuffer.append("; ");
			audictStringBuffer.append(Messages.getMessage("POS") + "=");
			audictStringBuffer.append(pos);
			audictStringBuffer.append("; ");
			audictStringBuffer.append("REF="+ref);
			audictStringBuffer.append("; ");
			
			audictStringBuffer.append("ALT="+alt);
			audictStringBuffer.append("]"); 
			audictStringBuffer.append("\n"); 
			
			
			writerrr.write(audictStringBuffer.toString());
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	
	default void writeSampleNoteDBAuditToFile(String operation,String jobFolder) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			// Only "add", "delete" and "change" write a record, each under the NOTE_ADDED tag with
			// a different message; any other operation writes nothing.
			if(operation.equals("add")) {
				
				writerrr.write(timestamp + "," + "NOTE_ADDED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
				+ " " + Messages.getMessage(152634)+" "+Messages.getMessage(152637) +"\n");
				
				
			}else if (operation.equals("delete")) {
							
				writerrr.write(timestamp + "," + "NOTE_ADDED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
				+ " " + Messages.getMessage(152635)+" "+Messages.getMessage(152637) +"\n");
				
				
			}else if (operation.equals("change")) {
				
				writerrr.write(timestamp + "," + "NOTE_ADDED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
				+ " " + Messages.getMessage(152636)+" "+Messages.getMessage(152637) +"\n");
				
				
			}		
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	default void writeStandardNoteDBAuditToFile(String audit, String jobFolder) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		// Opening in append mode creates jobAudit.txt if it is missing and leaves existing content
		// unchanged.
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	default void writeStandardNoteDeleteInfoToFile(String audit, String jobFolder) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		
		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			// The audit text is the single argument of pattern 152538.
			writerrr.write(timestamp + "," + "NOTE_REMOVED" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
			+ " " + Messages.applyPattern(152538,new String[]{audit})+" "+Messages.getMessage(152258) +"\n");
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
	}
	
	default void writeSupressCallsAuditToFile(String jobFolder, String status, int sam, String tabName) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		StringBuffer audictStringBuffer = null;

		// For audit
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			
			audictStringBuffer = new StringBuffer();
			audictStringBuffer.append(timestamp).append(",");
			// Logs a bulk auto-suppression under the AUTO_SUPRESS_VARIATNS tag.
			audictStringBuffer.append("AUTO_SUPRESS_VARIATNS").append(",");
			audictStringBuffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
			// sam is appended directly after message 152169, with no separator, then status and
			// tabName fill pattern 152170.
			audictStringBuffer.append(Messages.getMessage(152169)+sam);
			audictStringBuffer.append( " "+Messages.applyPattern(152170, new Object[] {status,tabName})).append("\n");    
			writerrr.write(audictStringBuffer.toString());
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
		
	}
	

	default void writeApplyRuleAuditToFile(String jobFolder,	String ruleName,
			Map<StreamBed, String> addedComment,Map<VcfEntry, String> changes1 ,Map<VcfEntry, String> changes2, Map<VcfEntry, Integer> otherChanges) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		
		// Formatting and writing are delegated to RuleSetAuditUtil along with the user's domain
		// and name; no folder check is made here.
		RuleSetAuditUtil.writeToJobAuditFile(jobFolder,ruleName,addedComment,changes1 ,changes2,otherChanges,userInfo.getDomain(),userInfo.getUserName() );	
	}
	
	
	default void addDiscardChangesToAudit(String jobFolder){
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		StringBuffer audictStringBuffer = null;

		// For audit
		  
		File fout  = new File(jobFolder, "jobAudit.txt");

		// Unlike the other writers, there is no folder check first, so a missing folder surfaces
		// as an IOException that is only printed.
		try (	FileWriter writerrr = new FileWriter(fout, true)){
		
			audictStringBuffer = new StringBuffer();
			audictStringBuffer.append(timestamp).append(",");
			audictStringBuffer.append("DISCARD_CHANGES").append(",");
			audictStringBuffer.append(userInfo.getDomain()).append("\\").append(userInfo.getUserName()).append(" ");
			audictStringBuffer.append( Messages.getMessage(152383)+"\n");    
			
			 
			writerrr.write(audictStringBuffer.toString());
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		
			
	}
	
	/**
	 * Static, so callers invoke it through the interface without an instance; only the status
	 * "Reannotaed" writes a record.
	 */
	public static void writeAnnotationUpdatesAuditToFile(String status, String jobFolder) {
		UserInfo userInfo=MostUsedBeans.getUserInfo();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		File fout  = new File(jobFolder, "jobAudit.txt");
		try {
			File workingFolder = new File(jobFolder);
			GenePanelUtility.checkForSCFileNotFoundException(workingFolder,Messages.getMessage(152235));
		} catch (SCDataNotAccessibleException e) {			
			e.printStackTrace();
			return;
		}
		try (	FileWriter writerrr = new FileWriter(fout, true)){
			// Any other status opens and closes the file without writing.
			if(status.equals("Reannotaed")) {
				
			writerrr.write(timestamp + "," + "Reannotaed" + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() 
				+ " " + Messages.getMessage(152746)+" \n");
			}
			
			writerrr.flush();
			writerrr.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
	}

	
}

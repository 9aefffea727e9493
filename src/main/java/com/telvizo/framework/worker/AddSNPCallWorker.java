/*
 * Inserts a variant (VCF) call row into the triage table and then updates a per-template count of
 * category use in TriageUtil.usedCategoriesMap. doJob reads the job arguments, table model, table
 * and entry from the Context and passes them to addNewRowInTable. That method appends and sorts
 * the entries, stores them back, shifts the changed-row bits, fires the insertion, and selects and
 * scrolls to the row in view coordinates. It also audits when the model supports it, rebuilds the
 * IGV highlights and refreshes the type counts. doJob returns false in every case.
 */
package com.telvizo.framework.worker;

import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.highlight.VcfRegionForHighlight;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.util.comparators.ITableEntryComparator;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class AddSNPCallWorker extends Work{

	private SureCallTableModel model;
	private TriageTable table;
	private JobArguments jobArguments;
	
	@Override
	public boolean doJob(Context context) {
		
	
		jobArguments = (JobArguments) context.get("jobArguments");
		model = (SureCallTableModel) context.get("tableModel");
		table = (TriageTable) context.get("table");
		
		VCFTableEntry vcfTableEntry = (VCFTableEntry)context.get("entry");
		
		addNewRowInTable(model,vcfTableEntry);
			
		// The template name comes from the TEMPLATE_NAME parameter of the data file's analysis
		// method.
		String templateName =  ((String)jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap().get("TEMPLATE_NAME"));
		// When the entry has a "Category" info field and a non-blank template that is already
		// counted, the count goes up by one (stored 2 gives 3). Otherwise the count starts at 1.
		int newCountValue = 1;
		if(vcfTableEntry.getVcfEntry().getInfo().get("Category") != null

					&& templateName != null && !templateName.trim().isEmpty() && TriageUtil.usedCategoriesMap.containsKey(templateName.trim()))
			newCountValue = TriageUtil.usedCategoriesMap.get(templateName.trim()) + 1;
		
			// The count is stored only when the entry has a Category and a non-blank template;
			// otherwise the map is left as it was.
			if(vcfTableEntry.getVcfEntry().getInfo().get("Category") != null
					&& templateName != null && !templateName.trim().isEmpty() )
			TriageUtil.usedCategoriesMap.put(templateName.trim(), newCountValue);
		
			if (newCountValue == 0)
				TriageUtil.usedCategoriesMap.remove(templateName.trim());
			
		return false;
	}
	
	private void addNewRowInTable(SureCallTableModel model, VCFTableEntry entry)
	{
		List<ITableEntry>entries = model.getAllEntries();
		entries.add(entry);
		Collections.sort(entries, new ITableEntryComparator());
		// The sorted list is written back to the model before the row index is taken.
		model.setAllEntries(entries);
		int rowNo = entries.indexOf(entry);
		
		//update the changedRowsSet
		if (model.getChangedRowEntries() != null && !model.getChangedRowEntries().isEmpty())
		{
			BitSet bitset = new BitSet ();
			for (int i = model.getChangedRowEntries().nextSetBit(0); i != -1; i = model.getChangedRowEntries().nextSetBit(i+1))
			{
				if (i >= rowNo)
					bitset.set((i + 1));
				else
					bitset.set(i);
			}
			bitset.set(rowNo);
			model.setChangedRowEntries(bitset);
		}
		else 
		{
			BitSet bitset = new BitSet ();
			bitset.set(rowNo);
			model.setChangedRowEntries(bitset);
		}
		
		model.fireTableRowsInserted(rowNo,rowNo);
		
		//refresh the code , so that the new selection is highlighted and scrolled
		try {
		    Thread.sleep(100);
		} catch(InterruptedException ex) {
		    ex.printStackTrace();
		}
		int j=0;
		// The model index is mapped to the visible row, because filtering can hide rows.
		int filteredRowNo=getFilteredRowNo(rowNo);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().setSelectionInterval(filteredRowNo, filteredRowNo);
		javax.swing.SwingUtilities.invokeLater(() -> table.scrollRectToVisible(new Rectangle(table.getCellRect(filteredRowNo, j, true))));
		
		// Auditing happens only when the model implements IAuditData.
		if(model instanceof IAuditData)
			((IAuditData)model).writeAddCallDetailsToFile(rowNo, jobArguments.getJobFolder(),model);
		
		// All highlights are cleared and then rebuilt from the whole model, so the viewer matches
		// the current rows.
		ArrayList<VcfRegionForHighlight> vcfArr = TriageUtil.createRegionOfInterests(model);
		MyIGV.getInstance().clearHighlights();
		for(VcfRegionForHighlight region : vcfArr)
			MyIGV.getInstance().addRegionForHighlight(region);
		TriageUtil.displayTypeCount(model);
	}

	/**
	 * Maps a model row to its visual row through getVisualRowAt when a FilterableTableModel is in
	 * the wrapper chain; otherwise it returns the row unchanged.
	 */
	private int getFilteredRowNo(int rowNo) {
		TableModel actualModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
		if(actualModel != null && actualModel instanceof FilterableTableModel)
		{
			FilterableTableModel filterModel = (FilterableTableModel)actualModel; 
			rowNo = filterModel.getVisualRowAt(rowNo);
		}
		return rowNo;
	}
}

/*
 * Adds a new copy-number call to the triage table, or replaces one that is being edited, using
 * values passed in a chain Context. doJob reads its inputs, builds a gene interval forest from the
 * genome build's gene track, and formats the entry as a tab-separated line that includes the
 * overlapping gene labels. It then parses that line back into a fresh CytoSeqCNVEntry.
 * addNewRowInTable puts that entry into the model's sorted list, refreshes the gene view, selects
 * and scrolls to the row, and writes an audit record. The fields arguments, model, table and
 * isEdit are set only in doJob and read by the helpers, so doJob must run first.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.interval.tree.IntervalForest;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.util.comparators.ITableEntryComparator;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.util.CytoSeqUtil;
import com.telvizo.mutation.steps.annotations.Hg19GeneEntry;
import com.telvizo.mutation.steps.annotations.Hg19GeneFileIterator;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class AddCallWorker extends Work{

	JobArguments arguments = null;
	SureCallTableModel model = null;
	TriageTable table = null;
	boolean isEdit=false;
	/**
	 * Rebuilt on every doJob from the gene track; it is only queried by getGeneName, after build()
	 * has run.
	 */
	private IntervalForest intervalForest;
	private String trackFolderPath;
	/**
	 * Gene names collected by getGeneName for the call being added; emptied for each call.
	 */
	private String entryGeneName = "";
	
	@Override
	public boolean doJob(Context context) {
		
		// The raw "call" value is turned into the call type that is written into the type column
		// of the variant line.
		String type = TriageUtil.getCallType((String) context.get("call"));
		List<Interval> intervals= (List<Interval>) context.get("intervals");
		// Must be set before prepareIntervalForest, which reads the genome build from it.
		arguments = (JobArguments) context.get("jobArguements");
		model = (SureCallTableModel) context.get("tableModel");
		table = (TriageTable) context.get("table");
		
		// Unboxed directly, so a missing "isEdit" value throws NullPointerException.
		isEdit = (Boolean) context.get("isEdit");
		CytoSeqCNVEntry entry = (CytoSeqCNVEntry)context.get("entry");
		CytoSeqCNVEntry supressedEntry= (CytoSeqCNVEntry) context.get("supressedEntry");
		
		CytoSeqMainPanel cytoSeqPanel = (CytoSeqMainPanel)context.get("cytoSeqMainPanel");
	
		// Cleared so that gene labels collected for an earlier call are not carried into this one.
		entryGeneName = "";
		trackFolderPath = GenePanelUtility.getTrackFolderPath();
		prepareIntervalForest();
		
		String info = getVariantInfo(entry, type , intervals);
		boolean isAio = false;
		// Any object is accepted; Boolean.valueOf gives true only for the trimmed text "true" in
		// any case, and false for anything else, including "yes".
		Object value = context.get("IS_AIO");
		if (value != null && !value.toString().trim().isEmpty())
			isAio = Boolean.valueOf(value.toString().trim());
		
		CytoSeqCNVEntry newEntry = getCNVEntries(info, isAio);
		addNewRowInTable(model, newEntry, cytoSeqPanel, intervals, supressedEntry);
			
		return true;
	}

	private void addNewRowInTable(SureCallTableModel model, CytoSeqCNVEntry entry, CytoSeqMainPanel cytoSeqPanel, List<Interval> intervals, CytoSeqCNVEntry supressedEntry)
	{
		// Edit path: the replaced entry must already be in the model's list, or indexOf returns -1
		// and set throws.
		if(isEdit)
		{
			List<ITableEntry>entries = model.getAllEntries();
			int rowNo = entries.indexOf(supressedEntry);
			
			entries.set(rowNo, entry);
			// Sorting can move the replacement, so its index is looked up again after
			// updateDataProviders.
			Collections.sort(entries, new ITableEntryComparator());
			updateDataProviders(entry, cytoSeqPanel, intervals, supressedEntry);
		
			int newRowNo = entries.indexOf(entry);
			model.fireTableRowsUpdated(rowNo,rowNo); 
			
			//refresh the code , so that the new selection is highlighted and scrolled
			try {
			    Thread.sleep(100);
			
			} catch(InterruptedException ex) {
			    ex.printStackTrace();
			}
			// Column 0 is held in an effectively final local so the lambda below can capture it.
			int j=0;
			// The model index is converted to the row the user sees, because filtering can hide
			// rows above it.
			int filteredRowNo=getFilteredRowNo(newRowNo);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().setSelectionInterval(filteredRowNo, filteredRowNo);
			// Scrolling is queued on the Swing event thread so that it runs after the selection
			// change has been handled.
			javax.swing.SwingUtilities.invokeLater(() -> table.scrollRectToVisible(new Rectangle(table.getCellRect(filteredRowNo, j, true))));
			((IAuditData)model).writeAddEditCallDetailsToFile(rowNo,arguments.getJobFolder(),model, supressedEntry);
		}
		else if(!isEdit)
		{
			List<ITableEntry>entries = model.getAllEntries();
			entries.add(entry);
			Collections.sort(entries, new ITableEntryComparator());
			updateDataProviders(entry, cytoSeqPanel, intervals, null);
				
			// Index after sorting, which is where the new row actually sits.
			int rowNo = entries.indexOf(entry);
			
			//code for batch addition
			//if group of cals is added, then update the changed entries bitSet, 
			//else if an edit happened in between, then update the bit set for all the entries which show up after the index of insertion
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
				// With no earlier changes, only the inserted row is marked.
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
			int filteredRowNo=getFilteredRowNo(rowNo);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().setSelectionInterval(filteredRowNo, filteredRowNo);
			javax.swing.SwingUtilities.invokeLater(() -> table.scrollRectToVisible(new Rectangle(table.getCellRect(filteredRowNo, j, true))));
			((IAuditData)model).writeAddEditCallDetailsToFile(rowNo,arguments.getJobFolder(),model, supressedEntry);
		}
		
		// Runs on both paths, so the per-type counts include the new or replaced call.
		TriageUtil.displayTypeCount(model);
	}

	/**
	 * Row is mapped through getVisualRowAt. Without a FilterableTableModel in the wrapper chain it
	 * is returned unchanged.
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

	/**
	 * Skipped when no panel is present. For an edit, the replaced entry's interval is passed as
	 * well as the new one.
	 */
	private void updateDataProviders(CytoSeqCNVEntry entry, CytoSeqMainPanel cytoSeqPanel, List<Interval> intervals, CytoSeqCNVEntry supressedEntry)
	{
		if(cytoSeqPanel != null)
		{
			Interval gprInterval = createInterval(entry);
			Interval supressedEntryGPRInterval = null;
			if(supressedEntry != null)
				supressedEntryGPRInterval = createInterval(supressedEntry);
			
			CytoSeqUtil.refreshGeneView(cytoSeqPanel, gprInterval, intervals, entry.getCallType(), supressedEntryGPRInterval);
		}
	}

	/**
	 * Copies chromosome, start, stop, log ratio, copy number and call type from the entry.
	 */
	private Interval createInterval(CytoSeqCNVEntry entry) {
		Interval o = new Interval(
		entry.getChr(),
		entry.getStart(),
		entry.getStop(),
		entry.getLogRatio(),
		entry.getCN(),
		entry.getCallType());
		return o;
	}

	/**
	 * Plain absolute difference, truncated to int, not inclusive: start 1000 and end 1999 give
	 * 999.
	 */
	public int getSize(double start, double end){
		double val = end-start;
		return (int)Math.abs(val);
	}
	
	/**
	 * Column order: chr, start, stop, log ratio (or "NA"), point count, copy number, type, size,
	 * genes, and then a message chosen by isEdit. getCNVEntries parses this line, so the order
	 * must match that parser.
	 */
	private String getVariantInfo(CytoSeqCNVEntry entry, String type, List<Interval> intervals)
	{
		StringBuffer variantInfo = new StringBuffer();
		
		variantInfo.append(entry.getChr()).append("\t");
		variantInfo.append(entry.getStart()).append("\t");
		variantInfo.append(entry.getStop()).append("\t");
		
		// NaN is detected by its string form and written as "NA" instead of "NaN".
		if(Double.toString(entry.getLogRatio()).equalsIgnoreCase("NaN"))
			variantInfo.append("NA").append("\t");
		else
			variantInfo.append(entry.getLogRatio()).append("\t");
		
		variantInfo.append(entry.getNumPoints()).append("\t");
		variantInfo.append(entry.getCN()).append("\t");
		variantInfo.append(type).append("\t");
		variantInfo.append(getSize(entry.getStart(), entry.getStop())).append("\t");
		
		StringBuffer geneOmim = (new StringBuffer(this.getGeneName(entry.getChr(), entry.getStart(), entry.getStop())));
		
		variantInfo.append(geneOmim).append("\t");

		if(isEdit)
			variantInfo.append(Messages.getMessage(152089));
		else
			variantInfo.append(Messages.getMessage(152088));
		
		return variantInfo.toString();
	}

	/**
	 * Each marker overlapping chr:start-end becomes "gene" or "gene:omim", and the labels are
	 * joined with commas. Overlaps A, B (OMIM "x") and A again give "A,B:x". The result builds up
	 * in entryGeneName, so doJob must clear that field before each call.
	 */
	private String getGeneName(String chr, int startPos, int endPos) {

		ca.mcgill.mcb.pcingola.interval.Interval currentQuery = new ca.mcgill.mcb.pcingola.interval.Interval(null, startPos, endPos, 45, null);
		Markers result = intervalForest.getTree(chr).query(currentQuery);
		result.forEach((Marker m) -> {
			Hg19GeneEntry resultMarker = (Hg19GeneEntry) m;
			String gene = resultMarker.getGene();
			String omimInfo = resultMarker.getOmimInfo();

			if (omimInfo != null && !omimInfo.isEmpty())
				gene = gene+":"+omimInfo;

			String currentGene = entryGeneName;
			if(currentGene == null || currentGene.isEmpty()) {
				currentGene = gene;
			} else {
				// A gene whose label already appears as a whole entry in the collected list is not
				// added again.
				if(!Arrays.asList(currentGene.split(",")).contains(gene))
					currentGene += "," + gene;
			}
			this.entryGeneName = currentGene;
		});
		
		return entryGeneName;
	}

	/**
	 * initialize GeneDB annotation, creates interval forest from Gene file if annotation
	 */
	private void prepareIntervalForest() {
		intervalForest = new IntervalForest();
		// A null genome build falls back to "hg19", so the track looked up is "Genes_hg19".
		String genomeBuild = arguments.getGenomeBuild() == null ? "hg19":arguments.getGenomeBuild();
		Track geneDBTrack = Track.getTrackByName("Genes_"+genomeBuild, genomeBuild); 
		
		// With no gene track, the forest is left without any intervals.
		if (geneDBTrack != null)
		{
			File geneBedFile = new File(geneDBTrack.getBedFile());
			String geneFileName = geneBedFile.getAbsolutePath();
			
			Hg19GeneFileIterator iter =  new Hg19GeneFileIterator(geneFileName); 
			iter.forEach(resultMarker ->
			{
				intervalForest.add(resultMarker);
			});
			// Called once, after all markers have been added and before any query.
			intervalForest.build();
		}
	}
	
	/**
	 * create parsed cytoseq cnv entry object from variant info
	 * @param info
	 * @return
	 */
	private CytoSeqCNVEntry getCNVEntries(String info, boolean isAio){
		
		CytoSeqCNVEntry variantEntry = null;
		
		// info has the OneSeq layout; an AIO entry is then written back in the AIO layout.
		variantEntry = new CytoSeqCNVEntry(info, 0, true, false);
		// The AIO flag comes from the Context's IS_AIO value.
		variantEntry.setAIO(isAio);
		
		return variantEntry;
	}
}

package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.interval.Markers;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.mutation.steps.filebasedAnnotations.FileBasedTrackAnnotator;
import com.jidesoft.grid.JideTable;

import java.io.File;
import java.util.List;

import org.apache.commons.chain.Context;

/**
 * Applies the selected suppression track to the calls in the table and writes a suppression audit
 * record.
 */
public class ApplySupressionTrack extends Work {

	private SureCallTableModel tableModel;
	private Track selectedTrack;
	private int overlapPercentage =  100;
	private boolean isIntersect = false;
	private List<ITableEntry> allEntries;
	private JideTable table;
	private static final int CHUNK_SIZE = 100;
	@Override
	public boolean doJob(Context context) {
		tableModel = ((SureCallTableModel)context.get("tableModel"));
		String tabName = tableModel.getTriageTabData().getTabDisplayName();
		table = ((JideTable)context.get("table"));
		allEntries = tableModel.getAllEntries();
		selectedTrack = ((Track)context.get("selectedTrack"));
		overlapPercentage = ((Integer)context.get("overlapPercentage"));
		JobArguments arguments = (JobArguments) context.get("JobArguments");
		// This step always intersects.
		isIntersect= true;
	
			File file = new File(selectedTrack.getSavedFolderPath());
			// Nothing happens when the track's saved folder is missing, and true is still
			// returned.
			if(file.exists()){
				FileBasedTrackAnnotator annotator = new FileBasedTrackAnnotator ();
				annotator.setTrackName(selectedTrack.getTrackName());
				annotator.setIsIntersect(isIntersect);
				annotator.setSelectedTrackFolderPath(file.getAbsolutePath());
				
				// Auditing is switched off while the covered calls are suppressed and around the
				// audit write, and turned back on only when the write returns normally.
				tableModel.setAudit(false);
				
				Integer i=0;
				for (ITableEntry entry : allEntries) {
					Markers markers = annotator.getTrackRegions(entry.getChr(), entry.getStart(), entry.getEnd());
					if (markers.size() > 0 && allowSuppress(entry, markers)) {
						i++;
					}
				}
				tableModel.fireTableDataChanged();
				((IAuditData)tableModel).writeSupressCallsAuditToFile(arguments.getJobFolder(), selectedTrack.getTrackName(), i, tabName);
				
				tableModel.setAudit(true);

				TriageUtil.displayTypeCount(tableModel);
			}
		return true;
	}
	
	/**
	 * Overlap is measured as a share of the entry's length, both counted inclusively so that a
	 * single-base variant has length 1. Entry 1000-1999 with a marker at 1500-3000 gives 500/1000
	 * = 50%. Every marker at or above overlapPercentage sets the suppress
	 * cell, because reduce consumes the whole stream. An empty marker list makes get() throw
	 * NoSuchElementException.
	 */
	private boolean allowSuppress(ITableEntry entry, Markers markers) {
		
		return markers.getMarkers().stream().map(resultMarker ->  {
			long startMax = Math.max(entry.getStart(), resultMarker.getStart());
			long endMin = Math.min(entry.getEnd(), resultMarker.getEnd());
			double overlapRatio = (endMin - startMax + 1);
			int overlapPer = (int)((overlapRatio/(double)(entry.getEnd() - entry.getStart() + 1))* 100);
			
			if(overlapPer >= overlapPercentage){
				tableModel.setValueAt(true, allEntries.indexOf(entry), TriageUtil.getSuppressColIndex(table));
				return true;
			} else {
				return false;
			}
		} ).reduce((left, right) -> left || right)
				.get();
		
	}

}

/*
 * @Action entry points for adding, editing and re-categorizing calls, and for rule-set,
 * auto-suppress and discard dialogs. The add, LOH and edit calls drive a
 * GenomeViewerAddEditCallListener directly. The other methods fill a HashMap and ask
 * CommandManager for a named command task. Many of them first run
 * TriageUtil.triageStatusValidation and return null, so no task runs, when it fails. Their inputs
 * come from the helper: the current tab's model, table and genome display, plus job arguments from
 * a tab model.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.listner.GenomeViewerAddEditCallListener;

import java.util.HashMap;
import java.util.List;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class AddEditCallActions extends AbstractAction{
	/**
	 * Taken from MostUsedBeans when the object is built; several methods fetch it again if it is
	 * null.
	 */
	CommandManager cmdMgr = MostUsedBeans.getCommandManager();
	/**
	 * One listener is shared by the add, LOH and edit calls, and each call sets its display and
	 * aberration flag again before use, so no earlier call's settings carry over.
	 */
	GenomeViewerAddEditCallListener addCallListener = new GenomeViewerAddEditCallListener();

	//new command for AddCall
	
	@Action
	public Task<?, ?> callAddCallDialog() {
		if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
			return null;
		}
		// The genome display is made visible before the listener is pointed at it.
		checkAndEnableGenomeDisplay(getSureCallTriageFrame());
		addCallListener.setIGenomeDisplay(helper.getCurrentTabHolder().getGenomeDisplay());
		// Set to true here for an aberration call; callLOHCallDialog sets false on the same
		// listener.
		addCallListener.setAberrationAddCall(true);
		return addCallListener.callAddCall();

	}

	/**
	 * Shows the genome display if its menu entry is still offering to show it.
	 */
	private void checkAndEnableGenomeDisplay(SureCallTriageFrame frame) {
		if(frame!=null) {
			SubMenuPane subMenu = frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(150538));
			if(subMenu.getText().equals(Messages.getMessage(150539))) {
				// doClick fires the menu entry's own listeners just as a user click would.
				subMenu.doClick();
			}
		}
	}
	
	//new command for LOH Call
	@Action
	public Task<?, ?> callLOHCallDialog() {
		if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
			return null;
		}
		checkAndEnableGenomeDisplay(getSureCallTriageFrame());
		addCallListener.setIGenomeDisplay(helper.getCurrentTabHolder().getGenomeDisplay());
		addCallListener.setAberrationAddCall(false);
		return addCallListener.callAddCall();
	}
	
	//new command for editing call
	@Action
	public Task<?, ?> callEditCallDialog() {
		if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
			return null;
		}
		checkAndEnableGenomeDisplay(getSureCallTriageFrame());
		SureCallTableModel sureCallTableModel = helper.getCurrentTabHolder().getModel();
		// Gives the selected CNV entry of the current table; when nothing suitable is selected the
		// method ends with null at the bottom.
		final CytoSeqCNVEntry cytoCNVEntry = TriageUtil.getSelectedEntry(helper.getCurrentTabHolder().getTable(),sureCallTableModel);
		if(cytoCNVEntry != null) {
			// LOH entries are edited with the flag set to false, and every other call with true,
			// the same as the add and LOH paths.
			addCallListener.setAberrationAddCall(cytoCNVEntry.isLOH()?false:true);
			// Copies chromosome, start, stop, log ratio, copy number and call type of the entry
			// into the interval that the edit dialog starts from.
			Interval tempIntervalDTO =new  Interval(cytoCNVEntry.getChr(),cytoCNVEntry.getStart(),cytoCNVEntry.getStop(),cytoCNVEntry.getLogRatio(),cytoCNVEntry.getCN(),cytoCNVEntry.getCallType());
		
		    addCallListener.setEditCallInterval(tempIntervalDTO);
		    return addCallListener.callEditCall();
		}
		return null;
	}

	@Deprecated
	@Action
	public Task<?, ?> callEditCallDialogOld() {
		// isEdit true leaves out the current browser location, since the entry being edited
		// supplies it.
		HashMap dataMap = setDataMapForCall(true);
		if (dataMap == null) {
			return null;
		}
		dataMap.put("type", "Edit");
		Task task = cmdMgr.getCommandTask("addCallDialog", dataMap);
		return task;

	}

	@Action
	public Task<?, ?> callAddSNPCallDialog() {
		HashMap dataMap = setDataMapForCall(false);
		if (dataMap == null) {
			return null;
		}
		SureCallTableModel sureCallTableModel = (SureCallTableModel) dataMap
				.get("tableModel");
		// Outside the "CYTO_CNV" tab the location taken from the genome browser is dropped, so the
		// dialog does not start from an unrelated region.
		if (!sureCallTableModel.getTriageTabData().getTabKey()
				.equals("CYTO_CNV")) {
			dataMap.remove("chr");
			dataMap.remove("start");
			dataMap.remove("stop");
		}
		// The current table must be a VcfTriageTable. With rows present and one selected, "chr" is
		// set from that row, so chromosome number 7 gives "chr7".
		if (sureCallTableModel.getAllEntries().size() > 0
				&& ((VcfTriageTable) getHelper().getCurrentTabHolder().getTable())
						.getSelectedRowCount()>0) {
			dataMap.put("chr", "chr"
					+ ((ITableEntry) sureCallTableModel.getAllEntries()
							.get(((VcfTriageTable) getHelper().getCurrentTabHolder().getTable())
									.getSelectedRow())).getChromosomeNum());
		}
		Task<?,?> task = cmdMgr.getCommandTask("addSNPCallDialog",
				dataMap);
		
		return task;
	}

	private HashMap<String, Object> setDataMapForCall(boolean isEdit) {

		// getChangeMap gives null when no tab is current, so this method needs a selected tab.
		getHelper().getChangeMap().firePropertyChange("REQUEST_TRIAGE_STATUS", true);
        if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
            return null;
        }
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		if (cmdMgr == null)
			cmdMgr = MostUsedBeans.getCommandManager();

		// Job arguments come from the first model in the list, while "tableModel" holds the
		// current tab's model; these can be different models.
		List<SureCallTableModel> sureCallTableModel = getHelper().getTableModels();
		SureCallTableModel sureCallTableModelSecond = getHelper().getCurrentTabHolder().getModel();
		dataMap.put("sureCallTriageFrame", getSureCallTriageFrame());
		dataMap.put("jobArguements", getJobArguments(sureCallTableModel));
		dataMap.put("tableModel", sureCallTableModelSecond);
		dataMap.put("table", getHelper().getCurrentTabHolder().getTable());
		if (!isEdit) {
			// The current location array is read as chromosome, start, stop at indexes 0, 1 and 2.
			Object[] currentLocation = GenomicLocationController.getInstance()
					.getCurrentLocation();
			dataMap.put("chr", currentLocation[0]);
			dataMap.put("start", currentLocation[1]);
			dataMap.put("stop", currentLocation[2]);
		}
		IGenomeDisplay genomeDisplay = getHelper().getCurrentTabHolder().getGenomeDisplay();
		// The main panel is passed only when the display is a SureCallGenomeBrowser, so the
		// command gets no "cytoSeqMainPanel" entry for other displays.
		if(genomeDisplay != null && genomeDisplay instanceof SureCallGenomeBrowser){
			dataMap.put("cytoSeqMainPanel",((SureCallGenomeBrowser)genomeDisplay).getCytoSeqMainPanel());
		}
		return dataMap;
	}

	@Action
	public Task<?, ?> callReCategorizationDialog() {
		getHelper().getChangeMap().firePropertyChange("REQUEST_TRIAGE_STATUS", true);
        if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
            return null;
        }
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		List<SureCallTableModel> sureCallTableModel = getHelper().getTableModels();
		SureCallTableModel sureCallTableModelSecond = getHelper().getCurrentTabHolder().getModel();
		dataMap.put("sureCallTriageFrame", getSureCallTriageFrame());
		// Key names differ from setDataMapForCall ("TABLE_MODEL" against "tableModel",
		// "JOB_ARGUMENT" against "jobArguements"), because each command reads its own keys.
		dataMap.put("TABLE_MODEL", sureCallTableModelSecond);
		dataMap.put("table", getHelper().getCurrentTabHolder().getTable());
		dataMap.put("JOB_ARGUMENT", getJobArguments(sureCallTableModel));
		// The static MainApp.triageFrame is the parent here, not the helper's parent.
		dataMap.put("PARENT", MainApp.triageFrame);
		Task<?, ?> task = cmdMgr.getCommandTask("reCategorizationDialog", dataMap);
		return task;
	}
	
	@Action
	public Task<?, ?> openCallAutoSuppressDialog() {
		
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		
		HashMap<String,Object> dataMap = new HashMap<String, Object>();
		// Unlike most actions here this one runs no triage status check, and it passes the
		// analysis type of the current tab.
		AnalysisType type = getHelper().getCurrentTabHolder().getModel().getTriageTabData().getAnalysisType();
		dataMap.put("tableModel", getHelper().getCurrentTabHolder().getModel());
		dataMap.put("table", getHelper().getCurrentTabHolder().getTable());
		dataMap.put("AnalysisType", type);
		dataMap.put("JOB_ARGUMENT", getJobArguments(getHelper().getTableModels()));
		dataMap.put("sureCallTriageFrame", getSureCallTriageFrame());
		Task<?, ?> task = cmdMgr.getCommandTask("openAutoSuppressDialog", dataMap);
		return task;
	}
	
	
	@Action
	public Task<?, ?> createRuleSetAction() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("TRIAGE_TABLE_ACTION_MAP_KEY", getHelper().getTriageTableActionMap());
		dataMap.put("GENOME_BUILD", getJobArguments().getGenomeBuild());
		// The rule-set dialog receives both the live action map and the actions recorded in the
		// audit for this job id.
		dataMap.put("TRIAGE_TABLE_OLD_ACTION_MAP_KEY", TriageUtil.getTriageActionFromAudit(getJobArguments().getJobID()));
		Task<?, ?> task = cmdMgr.getCommandTask("createRuleSetDialog", dataMap);
		return task;
	}
	
	
	@Action
	public Task<?, ?> applyRuleSetAction() {
        if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
            return null;
        }
		List<SureCallTableModel> sureCallTableModel = getHelper().getTableModels();
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("TABLE_MODELS", sureCallTableModel);
		dataMap.put("table", getHelper().getCurrentTabHolder().getTable());
		dataMap.put("PARENT", MainApp.triageFrame);
		// The job folder is read from element 0 of the model list, so the list must not be empty.
		dataMap.put("jobOutputDir", sureCallTableModel.get(0).getSureCallJobArgs().getJobArguements().getJobFolder());
		Task<?, ?> task = cmdMgr.getCommandTask("applyRuleSetDialog", dataMap);
		return task;
	}
	
	
	@Action
	public Task<?, ?> discardAllChangesAction() {
        if(!TriageUtil.triageStatusValidation(getSureCallTriageFrame(),getJobArguments().getJobID())) {
            return null;
        }
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("PARENT", MainApp.triageFrame);
		// The whole helper is handed over so the discard command can reach every table, model and
		// the current tab.
		dataMap.put("HELPER",getHelper());
		Task<?, ?> task = cmdMgr.getCommandTask("discardAllChangesDialog", dataMap);
		return task;
	}
	
	/**
	 * Reads element 0 only; an empty list throws IndexOutOfBoundsException.
	 */
	private JobArguments getJobArguments(List<SureCallTableModel> sureCallTableModel){
		return sureCallTableModel.get(0).getSureCallJobArgs().getJobArguements();
	}
	
	@Deprecated
	@Action
	public Task<?, ?> callAddCallDialogOld() {
		HashMap dataMap = setDataMapForCall(false);
		Task task = cmdMgr.getCommandTask("addCallDialog", dataMap);
		return task;
	}

	@Deprecated
	@Action
	public Task<?, ?> callLOHCallDialogOld() {
		HashMap dataMap = setDataMapForCall(false);
		if (dataMap == null) {
			return null;
		}
		// The "LOH" call type is how the shared "addCallDialog" command tells this path apart from
		// a plain add.
		dataMap.put("callType", "LOH");
		Task task = cmdMgr.getCommandTask("addCallDialog", dataMap);
		return task;
	}

}

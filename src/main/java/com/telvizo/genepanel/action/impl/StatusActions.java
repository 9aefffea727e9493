/*
 * Builds the command tasks behind the triage record actions: check out, check in (sent as an audit
 * trail command), check in on exit, unlock, sample note, variant info, audit trail and upload.
 * Each action reads the job arguments from the first table model the helper returns and checks its
 * preconditions, such as job status in the database, who holds the record, sign off, or access to
 * the job folder. It then fills a string-keyed parameter map and asks the command manager for a
 * named task; a null return stops the action. Several tasks get a post-command action that fires
 * property changes on the helper's change map and then clears it. checkIn fills fileList, which
 * the post action set by checkInOnExit later reads.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.util.CartageniaUtil;
import com.telvizo.utils.GenomeTriageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Actions that create command tasks for check in, check out, unlock, audit trail, sample notes, variant info and upload.
 */
public class StatusActions extends AbstractAction {

	/**
	 * Null until an action first needs it; each action except upload fills it once from
	 * MostUsedBeans and reuses it afterwards.
	 */
	private CommandManager cmdMgr;
	/**
	 * Input paths of the visible tabs, including null and non-vcf entries, set by checkIn and read
	 * after the check-in-on-exit command finishes to update the checksum.
	 */
	private List<String> fileList;

	// Initiate CheckOut command
	@Action
	public Task<?, ?> checkOut() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// Every action treats index 0 as the source of the job arguments, so an empty model list
		// throws IndexOutOfBoundsException here.
		List<? extends TableModel> tableModels = helper.getTableModels();

		// Get the First Table Model and from that first tab is retrieved
		SureCallJobArguements sureCallJobArguements = ((SureCallTableModel) tableModels.get(0)).getSureCallJobArgs();
		((SureCallTableModel) tableModels.get(0)).getTriageTabData().getAnalysisType();

		JobArguments jobArguments = sureCallJobArguements.getJobArguements();

		// get the status from DB
		String status = getJobStatusFromDB(jobArguments.getJobID());

		// A null status means the database returned no status for the job; the user sees a message
		// and no task is built.
		if (status == null) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(151406));
			return null;

		}

		HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("JOB_ID", jobArguments.getJobID());
		// The first entry of the sample info list supplies the sample id, so that list must not be
		// empty.
		parameterMap.put("SAMPLE_ID", ((SampleInfo) sureCallJobArguements.getJobArguements().getSampleInfoList().get(0)).getSampleID());
		parameterMap.put("PARENT", helper.getParent());

		// The cast to CommandTask is needed to attach the post-command action.
		final CommandTask task = (CommandTask) cmdMgr.getCommandTask("checkOut", parameterMap);
		// Runs after the check-out command: it publishes a status text naming the user who now
		// holds the record, asks for column editors to be set, and clears the change map so no
		// earlier pending changes carry over.
		task.setPostCommandAction(new PostCommandAction() {

			@Override
			public boolean execute() {
				task.getCommandContext().get("reportGeneratedBy");
				helper.getChangeMap().firePropertyChange("status",
						"[Checked Out: " + TriageUtil.getUserName(jobArguments.getJobID()) + "]");
				helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", true);
				helper.getChangeMap().clear();

				return true;
			}
		});

		// The lock check runs after the task is built and discards it when another user holds the
		// record. Example: held by "userB" with record status 2 while "userA" is logged in gives
		// the message and null; with any status other than 2 or 3 the task is still returned.
		String lastCheckedOutUser = TriageUtil.getUserWhoCheckedOutRecord(jobArguments.getJobID());
		UserInfo loggedInUser = MostUsedBeans.getUserInfo();
		if (lastCheckedOutUser != null && !lastCheckedOutUser.isEmpty()) {
			// another user holds the record and its status is 2 or 3
			if (!(loggedInUser.getId().equalsIgnoreCase(lastCheckedOutUser))) {
				// getRecordStatus can be called twice here, once for each comparison.
				if (TriageUtil.getRecordStatus(jobArguments.getJobID()) == 2
						|| TriageUtil.getRecordStatus(jobArguments.getJobID()) == 3) {
					String username = "";
					// The holder is looked up again; if that lookup returns null the message gets
					// an empty name.
					String recordLockedBy = TriageUtil.getUserWhoCheckedOutRecord(jobArguments.getJobID());
					if (recordLockedBy != null) {
						username = PipelineUtil.getUserName(recordLockedBy);
					}

					JOptionPane.showMessageDialog(helper.getParent(), Messages.applyPattern(151004, new String[] { username }));
					// Both puts use the key "status", so the second replaces the first and the map
					// is left holding "Checked Out".
					helper.getChangeMap().put("status", helper.getChangeMap().get("TRIAGE_TITLE") + "[Checked Out: " + TriageUtil.getUserName(jobArguments.getJobID()) + "]");
					helper.getChangeMap().put("status", "Checked Out");
					return null;

				}
			}
		}

		return task;
	}

	// Initiate CheckIN command

	@Action
	public Task<?, ?> checkIn() {

		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		System.out.println(helper.getCurrentTabHolder().getModel());
		List<? extends TableModel> tableModels = helper.getTableModels();

		// Get the First Table Model and from that first tab is retrieved
		SureCallJobArguements sureCallJobArguements = ((SureCallTableModel) tableModels.get(0)).getSureCallJobArgs();
		// The analysis type of the first tab decides below which table models are sent to the
		// audit trail.
		AnalysisType analysisType = ((SureCallTableModel) tableModels.get(0)).getTriageTabData().getAnalysisType();
		JobArguments jobArguments = sureCallJobArguements.getJobArguements();
		String sampleID = ((SampleInfo) sureCallJobArguements.getJobArguements().getSampleInfoList().get(0)).getSampleID();
		// get the status from DB
		String status = getJobStatusFromDB(jobArguments.getJobID());

		if (status == null) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(151406));
			return null;

		}
		// if another user signed off after the last check in, a message is
		// shown and the check in stops
		if (checkForAlreadySignOffOrNot(jobArguments.getJobID(), helper)) {
			return null;
		}

		// Set to 1 whenever any user holds the record, not only the current user.
		int isCheckedOut = 0;
		String lastCheckedOutUser = "";
		String username = "";

		lastCheckedOutUser = TriageUtil.getUserWhoCheckedOutRecord(jobArguments.getJobID());
		if (lastCheckedOutUser != null) {
			isCheckedOut = 1;
			username = PipelineUtil.getUserName(lastCheckedOutUser);
		}

		// Only the user who checked the record out may check it in. Ids are compared
		// case-sensitively here, while checkOut ignores case. Any other case goes to the else
		// branch, which names the holder, or an empty name if nobody holds the record.
		if (isCheckedOut != 0 && helper.getUserInfo().getId().equals(lastCheckedOutUser)) {
			// The parent must be a SureCallTriageFrame. Only the first numberOfTabs models count,
			// even if the helper returns more.
			int numberOfTabs = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();

			// Each vcf input of a visible tab must be reachable; the first one that makes the
			// check throw ends the check in with null after the stack trace is printed.
			List<String> filesList = tableModels.subList(0, numberOfTabs).stream().parallel().map(tableModel -> ((SureCallTableModel) tableModel).getInputFile()).filter(file -> file != null && file.endsWith(".vcf"))
					.collect(Collectors.toList());
			for (String vcfFilePath : filesList) {
				try {
					GenePanelUtility.checkForSCFileNotFoundException(new File(vcfFilePath), Messages.getMessage(152239));
				} catch (SCDataNotAccessibleException e) {
					e.printStackTrace();
					return null;
				}

			}

			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("GENOME_BUILD", jobArguments.getGenomeBuild());
			parameterMap.put("JOB_ID", jobArguments.getJobID());
			parameterMap.put("ANALYSIS_TYPE", analysisType.getAnalysisType());

			// The same vcf list is built again for the command; a collected parallel stream keeps
			// tab order.
			List<String> fileListVCF = tableModels.subList(0, numberOfTabs).stream().parallel().map(tableModel -> ((SureCallTableModel) tableModel).getInputFile()).filter(file -> file != null && file.endsWith(".vcf"))
					.collect(Collectors.toList());
			parameterMap.put("LIST_VCF_FILES", fileListVCF);

			parameterMap.put("SAMPLE_ID", sampleID);
			parameterMap.put("jobOutputDir", jobArguments.getJobFolder());
			parameterMap.put("TRIAGE_TABLE_ACTION_MAP_KEY", getHelper().getTriageTableActionMap());
			parameterMap.put("sampleNotes", getHelper().getSampleNotes());
			parameterMap.put("helper", getHelper());
			// The triage actions recorded in the audit are passed next to the current ones, so the
			// command has both old and new.
			parameterMap.put("TRIAGE_TABLE_OLD_ACTION_MAP_KEY", TriageUtil.getTriageActionFromAudit(jobArguments.getJobID()));
			addCytoSeqMainPanelInMap(parameterMap);
			parameterMap.put("isCheckedOut", true);
			// The request is fired before FILTER_PANEL is read, so that a listener can store the
			// panel in the change map first.
			helper.getChangeMap().firePropertyChange("REQUEST_FILTER_PANEL", true);
			parameterMap.put("filterPanel", (TriageTableFilterPanel) helper.getChangeMap().get("FILTER_PANEL"));
			// Unlike the vcf lists, this keeps every visible tab's input path, nulls included.
			fileList = tableModels.subList(0, numberOfTabs).stream().parallel().map(tableModel -> ((SureCallTableModel) tableModel).getInputFile()).collect(Collectors.toList());

			// when known variant sites are selected, pass the vcf file
			// recorded in the job properties
			parameterMap.put("IS_SITE_SELECTED_FOR_ANALYSIS", ((SureCallTableModel) (tableModels.get(0))).getTriageTabData().isKnwonVariantSiteSelected());
			// When known variant sites are selected, the vcf path stored in the job properties is
			// passed on, after an empty placeholder is written there if the file is missing or
			// empty; if that fails with IOException, the key is set to null.
			if (((SureCallTableModel) (tableModels.get(0))).getTriageTabData().isKnwonVariantSiteSelected()) {
				// get missed vcf list
				List<String> temp2ListOfFiles = null;
				try {
					temp2ListOfFiles = getMissedVariantsVCFList(jobArguments);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String file = null;
				if (temp2ListOfFiles != null && !temp2ListOfFiles.isEmpty()) {
					file = temp2ListOfFiles.get(0);
				}
				parameterMap.put("SELECTED_VARIANT_RESULT_VCF_FILE_KEY", file);
			}

			int tabNumber = helper.getCurrentTabHolder().getIndex();

			// stop editing in the currently selected table
			TriageTable triageTab = (TriageTable) helper.getTables().get(tabNumber);
			// Stopping the editor commits a pending cell edit into the model before its changed
			// rows are collected.
			if (triageTab.getCellEditor() != null) {
				triageTab.getCellEditor().stopCellEditing();
			}
			// The analysis parameters are strings; a missing tumor/normal flag parses as false.
			HashMap<String, String> paramPerAnalysis = jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap();
			boolean isTumorNormalSamples = Boolean.parseBoolean(paramPerAnalysis.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
			Object cnvFlag = paramPerAnalysis.get(IParameters.CNV_CALLER_FLAG);
			List<TableModel> auditTrailTableModel = new ArrayList<TableModel>();
			int index = 0;
			// index picks the model whose changed rows go into CHANGED_ROW_SET: 1 for "CNV",
			// otherwise 0.
			if (analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("CNV")) {
				index = 0;

				if (analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("CNV")) {
					index = 1;
				}

			} else {
				index = 0;
			}

			// Worked example for "CNV" without translocation: the list becomes [model 0, model 1],
			// LIST_SEGMENTS_FILE is model 0's input, and the changed rows come from model 1.
			if (analysisType != null && analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("CNV")) {
				SureCallTableModel tableModel = (SureCallTableModel) tableModels.get(0);
				auditTrailTableModel.add(tableModel);
				parameterMap.put("LIST_SEGMENTS_FILE", tableModel.getInputFile());
			}

			// When translocation is run for the job, every tab keyed "Translocation" joins the
			// audit list.
			if (PipelineUtil.runtransLocation(helper.getCurrentTabHolder().getModel().getSureCallJobArgs())) {
				for (SureCallTableModel tableModel : (List<SureCallTableModel>) (List<?>) tableModels) {
					if (tableModel.getTriageTabData().getTabKey().equals("Translocation")) {
						auditTrailTableModel.add(tableModel);
					}
				}
			}

			// This model keeps supplying CHANGED_ROW_SET even when one of the branches below
			// replaces the audit list.
			SureCallTableModel tableModel = (SureCallTableModel) tableModels.get(index);
			auditTrailTableModel.add(tableModel);
			// "AIO" replaces the list with models 1 and 2, plus 3 when present, so at least three
			// models are needed; segments come from model 1.
			if (analysisType != null && analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("AIO")) {
				auditTrailTableModel = new ArrayList<TableModel>();
				auditTrailTableModel.add(tableModels.get(1));
				auditTrailTableModel.add(tableModels.get(2));
				if (tableModels.size() > 3) {
					auditTrailTableModel.add(tableModels.get(3));
				}
				parameterMap.put("LIST_SEGMENTS_FILE", ((SureCallTableModel) tableModels.get(1)).getInputFile());
			}

			// For "PAIR" with tumor/normal samples and a CNV caller flag whose text is "true" in
			// any case, models 0 and 1 are audited and the segments come from model 1.
			if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && isTumorNormalSamples && (cnvFlag != null && (Boolean.valueOf(cnvFlag.toString())))) {
				auditTrailTableModel = new ArrayList<TableModel>();
				auditTrailTableModel.add(tableModels.get(0));
				auditTrailTableModel.add(tableModels.get(1));
				parameterMap.put("LIST_SEGMENTS_FILE", ((SureCallTableModel) tableModels.get(1)).getInputFile());
			}

			// For "PAIR" without tumor/normal samples, only model 0 is audited and supplies the
			// segments.
			if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && !isTumorNormalSamples) {
				auditTrailTableModel = new ArrayList<TableModel>();
				auditTrailTableModel.add(tableModels.get(0));
				parameterMap.put("LIST_SEGMENTS_FILE", ((SureCallTableModel) tableModels.get(0)).getInputFile());
			}
			parameterMap.put("TABLE_MODEL", auditTrailTableModel);
			parameterMap.put(IParameters.TUMOR_NORMAL_SAMPLES_FLAG, isTumorNormalSamples);
			parameterMap.put("CHANGED_ROW_SET", tableModel.getChangedRowEntries());
			parameterMap.put("APPLIED_RULESET", helper.getAppliedRuleSets());

			// This flag, absent from the plain auditTrail action, marks the audit trail command as
			// a check in.
			parameterMap.put("CHECK_IN_RECORD", true);
			parameterMap.put("CHANGED_MAP", helper.getChangeMap());
			parameterMap.put("MODELS", tableModels);
			parameterMap.put("ACTUAL_NUMBER_OF_TABS", numberOfTabs);

			// Check in runs through the "auditTrail" command with the parameters gathered above.
			final Task<?, ?> task = cmdMgr.getCommandTask("auditTrail", parameterMap);
			return task;

		} else {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.applyPattern(150489, new String[] { username }));
			return null;
		}

	}

	/**
	 * Checks in the record on exit and, when the check in succeeds, updates the change map and checksum.
	 *
	 * @return the check in task, or null if no check in is possible
	 */
	@Action
	public Task<?, ?> checkInOnExit() {

		// Cleared before the attempt, so the key does not keep a value from an earlier check in.
		helper.getChangeMap().put("CHECK_IN_COMPLETED", false);

		// Reuses all of checkIn's checks and parameters; null means one of them stopped the check
		// in.
		final CommandTask task = (CommandTask) checkIn();

		if (task == null) {
			return null;
		}
		// The task built by checkIn is renamed for this use.
		task.setCmdName("checkInOnExit");
		// Reads back the JOB_ID that checkIn put in the parameter map, from the task's command
		// context.
		String jobId = (String) task.getCommandContext().get("JOB_ID");
		task.getCommandContext().put("HELPER", helper);

		final CommandContext context = task.getCommandContext();

		// Replaces the task's post-command action; the change map and checksum are updated only
		// when the context holds CHECK_IN_SUCCESSFUL as true, so null or false skips the update.
		task.setPostCommandAction(new PostCommandAction() {

			@Override
			public boolean execute() {
				Boolean checkInSuccessful = (Boolean) context.get("CHECK_IN_SUCCESSFUL");

				if (checkInSuccessful != null && checkInSuccessful) {
					TriageUtil.updateChangeMapAndCheckSum(helper.getChangeMap(), fileList, jobId);
				}

				return true;
			}
		});

		return task;

	}

	/**
	 * Only a SureCallGenomeBrowser display adds its panel; for any other display, or none, the key
	 * stays absent.
	 */
	private void addCytoSeqMainPanelInMap(HashMap<String, Object> parameterMap) {
		IGenomeDisplay genomeDisplay = helper.getCurrentTabHolder().getGenomeDisplay();
		if (genomeDisplay != null) {
			if (genomeDisplay instanceof SureCallGenomeBrowser) {
				parameterMap.put("cytoSeqMainPanel", ((SureCallGenomeBrowser) genomeDisplay).getCytoSeqMainPanel());
			}
		}
	}

	/**
	 * Looks up the job status through a lazily fetched DAO and renames two database labels,
	 * ignoring case: "Completed" becomes "Analyzed" and "Signed Off" becomes "Reviewed". Other
	 * values pass unchanged; null is returned as is and callers treat it as failure.
	 */
	public String getJobStatusFromDB(String jobID) {
		if (jobDao == null)
			jobDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		String status = (String) jobDao.getEntityData(jobID, "GET_STATUS_OF_JOB", null);

		if (status != null) {
			if (status.equalsIgnoreCase("Completed")) {
				status = "Analyzed";
			} else if (status.toString().equalsIgnoreCase("Signed Off")) {
				status = "Reviewed";
			}
		}

		return status;
	}

	/**
	 * Takes the known-variant vcf path from the job properties, makes sure a placeholder exists at
	 * that path, and returns it as a one-element list.
	 */
	private List<String> getMissedVariantsVCFList(JobArguments jobArguments) throws IOException {
		HashMap<String, Object> prop = jobArguments.getJobProperties();
		List<String> temp2ListOfFiles = null;
		String file = (String) prop.get("SELECTED_VARIANT_RESULT_VCF_FILE_KEY");

		if (temp2ListOfFiles == null || temp2ListOfFiles.isEmpty()) {
			createTempKnownVarVCFfile(file);
			temp2ListOfFiles = new ArrayList<String>();
			temp2ListOfFiles.add(file);
		}

		return temp2ListOfFiles;
	}

	/**
	 * Copies the empty vcf file to the given path when that file is missing or empty.
	 *
	 * @param file
	 *            Path
	 */

	public void createTempKnownVarVCFfile(String file) {
		// The empty vcf resource stream is opened first and closed by try-with-resources.
		try (InputStream in = PropertyFileReaderWriter.getStream("EMPTY_VCF");) {
			// copy the empty vcf file as placeholder temp file

			if (new File(file).length() <= 0) {
				try {
					FileUtils.copyInputStreamToFile(in, new File(file));
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e1) {

			// Any failure, including opening the resource, is only printed and never reaches the
			// caller.
			e1.printStackTrace();
		}

	}

	/**
	 * Creates the task that opens the sample note for the selected sample.
	 */

	// Initiate sampleNote
	@Action
	public Task<?, ?> sampleNote() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// The sample id comes from the job properties here, not from the sample info list used by
		// checkOut and unLock.
		SureCallJobArguements jobArguments = ((SureCallTableModel) helper.getTableModels().get(0)).getSureCallJobArgs();
		String SampleID = (String) jobArguments.getJobArguements().getJobProperties().get("SAMPLE_ID");
		String USER_ID = (String) MostUsedBeans.getUserInfo().getId();
		// The table type key of the currently selected tab goes to the command as AllTab.
		String allTab = helper.getCurrentTabHolder().getModel().getTableTypeKey();

		HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("RECORD_ID", SampleID);
		parameterMap.put("helper", helper);
		parameterMap.put("USER_ID", USER_ID);
		parameterMap.put("SURE_CALL_JOB_ARGUEMENTS", jobArguments);
		parameterMap.put("AllTab", allTab);

		final Task<?, ?> task = (Task<?, ?>) cmdMgr.getCommandTask("sampleNote", parameterMap);
		return task;

	}

	// Initiate variantInfo command
	@Action
	public Task<?, ?> variantInfo() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		SureCallJobArguements jobArguments = ((SureCallTableModel) helper.getTableModels().get(0)).getSureCallJobArgs();

		// Get the currently selected tab from GUI
		int tabNumber = helper.getCurrentTabHolder().getIndex();

		// stop editing in the currently selected table
		TriageTable triageTab = (TriageTable) helper.getTables().get(tabNumber);
		if (triageTab.getCellEditor() != null) {
			triageTab.getCellEditor().stopCellEditing();
		}

		File jobFolder = null;
		try {
			// A job folder that cannot be reached stops the action with null after the stack trace
			// is printed.
			jobFolder = new File(jobArguments.getJobArguements().getJobFolder());
			GenePanelUtility.checkForSCFileNotFoundException(jobFolder, Messages.getMessage(152232));
		} catch (SCDataNotAccessibleException e1) {
			e1.printStackTrace();
			return null;
		}

		HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("JobArgs", jobArguments);
		parameterMap.put("PARENT", helper.getParent());

		final Task<?, ?> task = (Task<?, ?>) cmdMgr.getCommandTask("variantInfo", parameterMap);
		return task;

	}

	// Initiate auditTrail command
	@Action
	public Task<?, ?> auditTrail() {
		// Builds the plain audit trail task; unlike checkIn it sends no table models or
		// CHECK_IN_RECORD flag.
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		List<? extends TableModel> tableModels = helper.getTableModels();

		// Get the First Table Model and from that first tab is retrieved
		SureCallJobArguements sureCallJobArguements = ((SureCallTableModel) tableModels.get(0)).getSureCallJobArgs();
		JobArguments jobArguments = sureCallJobArguements.getJobArguements();

		AnalysisType analysisType = ((SureCallTableModel) tableModels.get(0)).getTriageTabData().getAnalysisType();

		// The tumor/normal flag is read as in checkIn, with false when the parameter is absent.
		HashMap<String, String> paramPerAnalysis = jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap();
		boolean isTumorNormalSamples = Boolean.parseBoolean(paramPerAnalysis.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
		// Get the currently selected tab from GUI
		int tabNumber = helper.getCurrentTabHolder().getIndex();

		// stop editing in the currently selected table
		TriageTable triageTab = (TriageTable) helper.getTables().get(tabNumber);
		if (triageTab.getCellEditor() != null) {
			triageTab.getCellEditor().stopCellEditing();

		}
		File jobFolder = null;
		// The task is built only when the job folder check passes.
		try {
			jobFolder = new File(sureCallJobArguements.getJobArguements().getJobFolder());
			GenePanelUtility.checkForSCFileNotFoundException(jobFolder, Messages.getMessage(152232));
		} catch (SCDataNotAccessibleException e1) {
			e1.printStackTrace();
			return null;
		}

		HashMap<String, Object> parameterMap = new HashMap<String, Object>();

		parameterMap.put("jobOutputDir", sureCallJobArguements.getJobArguements().getJobFolder());
		parameterMap.put("JOB_ID", jobArguments.getJobID());
		parameterMap.put("ANALYSIS_TYPE", analysisType.getAnalysisType());
		parameterMap.put(IParameters.TUMOR_NORMAL_SAMPLES_FLAG, isTumorNormalSamples);
		parameterMap.put("PARENT", helper.getParent());

		final Task<?, ?> task = (Task<?, ?>) cmdMgr.getCommandTask("auditTrail", parameterMap);
		return task;

	}

	// Initiate UnLock command
	@Action
	public Task<?, ?> unLock() {
		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}
		List<? extends TableModel> tableModels = helper.getTableModels();

		// Get the First Table Model and from that first tab is retrieved
		SureCallJobArguements sureCallJobArguements = ((SureCallTableModel) tableModels.get(0)).getSureCallJobArgs();
		JobArguments jobArguments = sureCallJobArguements.getJobArguements();

		// Despite its name, this holds the analysis type of the first tab and only decides the
		// CytoSeq flag.
		AnalysisType cytoSeqMainPanel = ((SureCallTableModel) tableModels.get(0)).getTriageTabData().getAnalysisType();

		// get the status from DB
		String status = getJobStatusFromDB(jobArguments.getJobID());
		if (status == null) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(151406));
			return null;

		}
		// A confirmation is asked only when checkForRole returns false; when it returns true the
		// method falls through and returns null without a dialog.
		if (!TriageUtil.checkForRole(helper.getParent())) {
			int result = JOptionPane.showConfirmDialog(helper.getParent(), Messages.getMessage(150710), Messages.getMessage(150709), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.YES_OPTION) {

				HashMap<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("JOB_ID", jobArguments.getJobID());
				parameterMap.put("SAMPLE_ID", ((SampleInfo) sureCallJobArguements.getJobArguements().getSampleInfoList().get(0)).getSampleID());
				parameterMap.put("PARENT", helper.getParent());
				// The command gets every sample id of the data file as well as the first one.
				parameterMap.put("SAMPLE_ID_LIST", ((AbstractSureCallDataFile) jobArguments.getSureCallDataFile()).getSampleIDs());
				if (cytoSeqMainPanel != null && "CNV".equals(cytoSeqMainPanel.getAnalysisType())) {
					parameterMap.put("CytoSeq", true);
				}

				final CommandTask task = (CommandTask) cmdMgr.getCommandTask("unLock", parameterMap);
				// After unlocking, the status is fired twice, first "Unlock" and then the
				// checked-out text with the holder's name, and the change map is cleared so
				// pending edits are not kept.
				task.setPostCommandAction(new PostCommandAction() {

					@Override
					public boolean execute() {

						CommandContext cmdContext = task.getCommandContext();
						helper.getChangeMap().firePropertyChange("status", "Unlock");
						// set the status back to checked out
						helper.getChangeMap().firePropertyChange("status", "[Checked Out: " + TriageUtil.getUserName(jobArguments.getJobID()) + "]");
						helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", true);
						// reset, dont persist changes as unlock
						helper.getChangeMap().clear();

						return true;
					}
				});

				return task;
			}

		}
		// Reached when the role check returns true or the user answers No.
		return null;

	}

	// Initiate upload command

	@Action
	public Task<?, ?> upload() {

		List<? extends TableModel> tableModel = helper.getTableModels();

		// Get the First Table Model and from that first tab is retrieved
		SureCallJobArguements sureCallJobArguements = ((SureCallTableModel) tableModel.get(0)).getSureCallJobArgs();
		JobArguments jobArguments = sureCallJobArguements.getJobArguements();
		// Only the current job's folder is sent, as a one-element list.
		List<String> jobFoldersNames = new ArrayList<String>();
		jobFoldersNames.add(jobArguments.getJobFolder());
		HashMap<String, Object> parameterMap = new HashMap<String, Object>();

		CommandManager cmdMgr;
		cmdMgr = MostUsedBeans.getCommandManager();
		parameterMap.put("SELECTED_JOB_FOLDERS", jobFoldersNames);

		// check if its pair anal cnv...display warning
		boolean isAnalysisTypePairCNV = PipelineUtil.IsPairCNV(jobArguments);
		boolean shouldCheckBoxBeSelected = false;
		int selectedOption = 0;
		if (isAnalysisTypePairCNV) {
			selectedOption = JOptionPane.showConfirmDialog(MainApp.triageFrame, Messages.getMessage(152695), Messages.getMessage(150240), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (selectedOption == JOptionPane.YES_OPTION) {
				shouldCheckBoxBeSelected = true;
			}
		}
		if (!shouldCheckBoxBeSelected && isAnalysisTypePairCNV) {
			return null;
		}

		// The upload settings are copied into a new Properties object before being passed to the
		// command.
		Properties prop = new Properties();
		prop.putAll(CartageniaUtil.getProperties());
		parameterMap.put("PROPERTIES", prop);
		parameterMap.put("PARENT", MainApp.triageFrame);
		final CommandTask cmdTask = null;

		final Task<?, ?> task = (Task<?, ?>) cmdMgr.getCommandTask("uploadToCartageniaWorker", parameterMap);
		return task;

	}

	/**
	 * Checks whether the last sign off differs from the one known to the change map. If so, a message is shown.
	 *
	 * @param jobId
	 * @param helper
	 * @return true if the check in must not proceed
	 */
	private boolean checkForAlreadySignOffOrNot(String jobId, ActionHelper helper) {
		// check if the check in by this user after last sign off

		KeyValueStorePropertyChange changeMap = helper.getChangeMap();
		// The request is fired first so that a listener can place LAST_CHECK_IN and LAST_SIGN_OFF
		// in the change map before they are read.
		changeMap.firePropertyChange("REQUEST_LAST_CHECK_IN_SIGN_OFF", true);
		String lastCheckIn1 = String.valueOf(changeMap.get("LAST_CHECK_IN"));
		// String.valueOf turns a missing entry into the text "null", so lastSignOff is never null.
		String lastSignOff = String.valueOf(changeMap.get("LAST_SIGN_OFF"));

		System.out.println("lastChekIn " + lastCheckIn1);
		System.out.println("lastSignOff " + lastSignOff);

		// get user who signed off last
		String lastSignOffLastCheckIn[] = GenomeTriageUtil.getLastCheckInSignOff(jobId);
		// Element 1 of the result is the user who signed off last; a null result or fewer than two
		// elements lets the check in go on.
		if (lastSignOffLastCheckIn != null && lastSignOffLastCheckIn.length >= 2) {
			String lastSignOffByUser = lastSignOffLastCheckIn[1];

			// if the sign off is different, the check in is refused
			if (lastSignOffByUser != null && lastSignOff != null && !lastSignOff.equalsIgnoreCase(lastSignOffByUser)) {

				try {
					String userName = PipelineUtil.getUserName(TriageUtil.getUserWhoCheckedOutRecord(jobId));
					JOptionPane.showMessageDialog(MainApp.triageFrame, "Record is Sign Off by " + userName + ". Unlock the record first then check in");
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// true is returned even when building or showing the message throws.
				return true;

			}
		}
		return false;

	}

}

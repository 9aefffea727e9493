/*
 * Exports data from the triage view in three ways: the current tab's table to an XLS file, the
 * current genome viewer to a PNG image, and the job's output VCF files to a chosen folder. Each
 * action gets the shared command manager on first use and reads job data from the helper's table
 * models. It then asks the user where to save and checks that the location is accessible. Finally
 * it packs a parameter map for a named command task, passes the task to showreport and returns it.
 * A null return means the user cancelled or a check failed, so no task was created.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.model.SampleTriageTabData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.ExtendedList;
import com.jidesoft.grid.SortableTable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Class to export the triage table (XLS), the viewer (PNG) and the job VCF
 * files
 *
 */
public class ExportActions extends AbstractAction {

	/**
	 * Command manager shared by all three actions. It is filled from MostUsedBeans by whichever
	 * action runs first and reused after that.
	 */
	CommandManager cmdMgr;

	@Action
	public Task<?, ?> exportTriageTable() {

		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// Job arguments always come from table model 0, whatever tab is showing;
		// getCurrentTabSampleID reads the sample list from them.
		SureCallJobArguements sureCallArg = ((SureCallTableModel) helper.getTableModels().get(0))
				.getSureCallJobArgs();
		// The current tab index selects both the table and its model, so the tables list and the
		// models list must line up by index.
		int tabIndex = helper.getCurrentTabHolder().getIndex();
		SortableTable table = (SortableTable) helper.getTables().get(tabIndex);

		// get current tab value
		SureCallTableModel sureCallTableModel = (SureCallTableModel) helper.getTableModels().get(tabIndex);
		// The sample name comes from the first data file of the current tab's own job arguments.
		// String.valueOf turns a missing "sampleName" property into the text "null" instead of
		// throwing.
		AbstractSureCallDataFile sureCallTempDataFile = (AbstractSureCallDataFile) sureCallTableModel
				.getSureCallJobArgs().getJobArguements().getSureCallDataFile().getDataList().get(0);
		String currentSampleName = String.valueOf(sureCallTempDataFile.getSampleProperties().get("sampleName"));
		String currentSampleId = getCurrentTabSampleID(sureCallArg, sureCallTableModel);

		TriageTabData triageTabData = sureCallTableModel.getTriageTabData();
		// When no sample ID was resolved, the tab's display name is used as the base of the
		// default file name.
		String fileName = currentSampleId;
		if (fileName == null) {
			fileName = triageTabData.getTabDisplayName();
		}
		// Example: sample ID "S7" on the "CYTO_CNV" tab gives the default name "S7_CNV_Table.xls".
		// Tab keys other than the two CYTO keys add no suffix.
		if (sureCallTableModel.getTriageTabData().getTabKey().equals("CYTO_CNV")) {
			fileName = fileName + "_CNV";
		} else if (sureCallTableModel.getTriageTabData().getTabKey().equals("CYTO_SNP")) {
			fileName = fileName + "_SNP";
		}
		// Get the saving location
		GPRFileChooserDialog typeFc = new GPRFileChooserDialog(helper.getParent(), fileName + "_Table.xls", "xls");
		typeFc.setApproveButtonText(Messages.getMessage(150402));
		typeFc.setFileSelectionMode(JFileChooser.FILES_ONLY); // only files not
																// folder
		if (typeFc.showCustomSaveDialog(helper.getParent()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		try {
			// Only the parent folder is checked, because the chosen file may not exist yet. On
			// failure the trace is printed and null is returned.
			GenePanelUtility.checkForSCFileNotFoundException(typeFc.getSelectedFile().getParentFile(),
					Messages.getMessage(152229));
		} catch (SCDataNotAccessibleException e) {
			e.printStackTrace();
			return null;
		}

		Map<Object, Object> typeMap = new HashMap<Object, Object>();

		// Add info about table and which file to save
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		typeMap.put("table", table);
		typeMap.put("saveFilePath", typeFc.getSelectedFile());
		typeMap.put("sampleName", currentSampleName);
		typeMap.put("PARENT", helper.getParent());
		// A job with no genome build is exported as "hg19".
		String genomeBuild = (sureCallTableModel.getSureCallJobArgs().getJobArguements().getGenomeBuild() == null)
				? "hg19"
				: sureCallTableModel.getSureCallJobArgs().getJobArguements().getGenomeBuild();
		typeMap.put("GENOME_BUILD", genomeBuild);
		// The task is looked up by command name, with the map as its parameters. showreport gets
		// the task before it is returned to the framework.
		CommandTask task = (CommandTask) cmdMgr.getCommandTask("exportTable", typeMap);
		showreport(task);
		return (Task) task;
	}

	@Action
	public Task<?, ?> exportTriageViewer() {

		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		SureCallJobArguements sureCallArg = ((SureCallTableModel) helper.getTableModels().get(0))
				.getSureCallJobArgs();
		int tabIndex = helper.getCurrentTabHolder().getIndex();

		// get current tab value
		SureCallTableModel sureCallTableModel = (SureCallTableModel) helper.getTableModels().get(tabIndex);
		String currentSampleId = getCurrentTabSampleID(sureCallArg, sureCallTableModel);

		// Requests the sub menu through a property change, then reads the "MenuItem" entry back
		// from the change map. The PNG export goes ahead only when that entry's text matches
		// message 150538, ignoring case.
		helper.getChangeMap().firePropertyChange("REQUEST_SUB_MENU",
				Messages.getMessage(150538));

		SubMenuPane subMenuPane = (SubMenuPane) helper.getChangeMap().get("MenuItem");

		if (subMenuPane.getText().equalsIgnoreCase(Messages.getMessage(150538))) {
			// Generate Viewer Screenshot in PNG
			// Get the saving location
			GPRFileChooserDialog typeFc = new GPRFileChooserDialog(helper.getParent(), currentSampleId + "_Viewer.png",
					"png");
			typeFc.setApproveButtonText(Messages.getMessage(150402));
			typeFc.setFileSelectionMode(JFileChooser.FILES_ONLY); // only files
																	// not
																	// folder
			if (typeFc.showCustomSaveDialog(helper.getParent()) != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			try {
				GenePanelUtility.checkForSCFileNotFoundException(typeFc.getSelectedFile().getParentFile(),
						Messages.getMessage(152229));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return null;
			}

			Map<Object, Object> typeMap = new HashMap<Object, Object>();

			// Add info about viewer and which file to save
			typeMap.put("viewer", helper.getCurrentTabHolder().getGenomeDisplay());
			typeMap.put("saveFilePath", typeFc.getSelectedFile());
			typeMap.put("PARENT", helper.getParent());
			typeMap.put("type", "image");

			CommandTask task = (CommandTask) cmdMgr.getCommandTask("exportViewer", typeMap);
			showreport(task);
			return (Task) task;
		} else {
			// If the menu text does not match, an error dialog is shown and the whole change map
			// is cleared before returning null.
			JOptionPane.showMessageDialog(helper.getParent(),
					Messages.getMessage(150649),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			helper.getChangeMap().clear();
			return null;
		}
	}

	@Action
	public Task<?, ?> exportJobVCF() {

		if (cmdMgr == null) {
			cmdMgr = MostUsedBeans.getCommandManager();
		}

		// The job-level VCF export uses table model 0's job arguments regardless of the current
		// tab.
		SureCallJobArguements sureCallArg = ((SureCallTableModel) helper.getTableModels().get(0))
				.getSureCallJobArgs();

		// Get the saving location
		GPRFileChooserDialog fc = new GPRFileChooserDialog(SureCallTriageFrame.class.getName());
		fc.setApproveButtonText(Messages.getMessage(150402));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(false);
		if (fc.showOpenDialog(this.helper.getParent()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		try {
			// Here the chosen directory itself is checked, not its parent.
			GenePanelUtility.checkForSCFileNotFoundException(fc.getSelectedFile(),
					Messages.getMessage(152229));
		} catch (SCDataNotAccessibleException e) {
			e.printStackTrace();
			return null;
		}

		File file = null;
		ExtendedList files = new ExtendedList();
		// Each output VCF path is added to the list before its file is checked. The first path
		// that fails the check aborts the whole export with null.
		Iterator<String> itr = sureCallArg.getOutputVCFList().iterator();
		while (itr.hasNext()) {
			String vcfPath = itr.next();

			try {

				files.add(vcfPath);
				file = new File(vcfPath);
				GenePanelUtility.checkForSCFileNotFoundException(file,
						Messages.getMessage(152229));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return null;
			}
		}

		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		// put files in command parameter
		paramMap.put("JOB_ARGUMENT", sureCallArg);
		paramMap.put("vcfFileList", files);
		// Every ".vcf" in the chosen path is removed, e.g. "/out/run.vcf" becomes "/out/run".
		String vcfFile = fc.getSelectedFile().getAbsolutePath().replace(".vcf", "");
		paramMap.put("saveFilePath", new File(vcfFile));
		paramMap.put("PARENT", helper.getParent());
		// If no triage status is cached, one is requested through a property change and the key is
		// read again. The value put in the map is null if the key is still unset.
		Object triageStatusJobAction = helper.getChangeMap().get("TRIAGE_STATUS");
		if (triageStatusJobAction == null) {
			helper.getChangeMap().firePropertyChange("REQUEST_TRIAGE_STATUS", true);
		}
		paramMap.put("status", helper.getChangeMap().get("TRIAGE_STATUS"));

		CommandTask task = (CommandTask) cmdMgr.getCommandTask("exportJobVcfFiles", paramMap);
		showreport(task);
		return (Task) task;
	}

	/**
	 * Picks the sample info entry from the tab key. "Father" uses entry 2, and "Normal" or
	 * "Mother" use entry 1. Search-spawned tabs use the ID stored on their own
	 * SampleTriageTabData, and any other key uses entry 0. The sample list must be long enough for
	 * the chosen entry.
	 */
	private String getCurrentTabSampleID(SureCallJobArguements sureCallArg, SureCallTableModel sureCallTableModel) {

		String currentSampleId;

		if (sureCallTableModel.getTriageTabData().getTabKey().equals("Father")) {
			currentSampleId = ((SampleInfo) sureCallArg.getJobArguements().getSampleInfoList().get(2)).getSampleID();
		} else if (sureCallTableModel.getTriageTabData().getTabKey().equals("Normal")
				|| sureCallTableModel.getTriageTabData().getTabKey().equals("Mother")) {
			currentSampleId = ((SampleInfo) sureCallArg.getJobArguements().getSampleInfoList().get(1)).getSampleID();
		} else if (sureCallTableModel.getTriageTabData().getTabKey().equals("SearchSpawnedTab")
				|| sureCallTableModel.getTriageTabData().getTabKey().equals("SearchSpawnedCNVTab")) {
			currentSampleId = ((SampleTriageTabData) sureCallTableModel.getTriageTabData()).getSampleId();
		} else {
			currentSampleId = ((SampleInfo) sureCallArg.getJobArguements().getSampleInfoList().get(0)).getSampleID();
		}
		return currentSampleId;

	}
}

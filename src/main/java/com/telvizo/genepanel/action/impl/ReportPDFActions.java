/*
 * Builds report, QC-metric, clinical-report and sign-off tasks for the triage window by gathering
 * job, sample and table data into a parameter map and passing it to a named command of the command
 * manager. Each action fetches the command manager on first use and reads the job arguments and
 * analysis type from the first table model. It picks a tab index from the analysis type, checks
 * that the VCF inputs can be read, shows a save dialog, and fills the map with the keys the chosen
 * command reads. A post-command action then updates the shared change map, for example the
 * reviewed status and the column-editor flag. signOff checks database state, who has the record
 * checked out and the last check-in, updates the variant repository, and then calls the private
 * generateReport with sign-off flags. updateContext adds the upload settings to the resulting
 * task.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.worker.GenerateSummary;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.constants.IJobStatusConstants;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.genome.viewer.SCGenomeDisplay;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.loader.VcfFileLoader;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.ISCGenomeView;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSingleSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;
import com.telvizo.util.CartageniaUtil;
import com.telvizo.utils.GenomeTriageUtil;
import com.telvizo.variantrepository.VariantRepository;
import com.jidesoft.grid.SortableTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Swing actions bound through the inherited helper, which supplies the parent frame, the table
 * models, the tables, the current tab holder and the shared change map that these actions read and
 * fire properties on.
 */
public class ReportPDFActions extends AbstractAction {

	/**
	 * Command manager used to create every task; each action fills it from MostUsedBeans when it
	 * is still null, so a value set beforehand is kept and used.
	 */
	CommandManager cmdMgr;
	/**
	 * Message text is resolved once when the class loads and is shown when the local last check-in
	 * differs from the one stored in the database.
	 */
	private static final String ALREADY_CHECKED_IN = Messages.getMessage(152369);

	/**
	 * Saves a QC metric report as PDF from the job's qc.xml; returns null when the QC flag is off,
	 * when no qc.xml exists, when the save dialog is not approved, or when an exception occurs.
	 */
	@Action
	public Task qcMetric() {
		if (cmdMgr == null)
			cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

		// selTab is the position of the current tab's model in the full list, or -1 when it is
		// absent; only the value 0 matters for the PAIR rule below.
		List<SureCallTableModel> tableModelList = helper.getTableModels();
		SureCallTableModel currentTableModel = helper.getCurrentTabHolder().getModel();

		int selTab = tableModelList.indexOf(currentTableModel);

		SureCallJobArguements sureCallJobArgs = currentTableModel.getSureCallJobArgs();
		// When the current tab has no analysis type, both the job arguments and the analysis type
		// come from the first tab's model, so everything below reads from that tab.
		AnalysisType analysisType = currentTableModel.getTriageTabData().getAnalysisType();
		if (analysisType == null) {
			SureCallTableModel stam = tableModelList.get(0);
            sureCallJobArgs = stam.getSureCallJobArgs();
			analysisType = sureCallJobArgs.getJobArguements().getAnalysisType();
		}
		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();

		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();
		Properties paramMap = (Properties) analysisMethod.getParamMap();

		// The QC flag is read from the Properties form of the parameters, but the tumor-normal
		// flag is read from the HashMap form; both are parsed from strings.
		String isQCMetricOn = (String) paramMap.get(IParameters.QC_METRIC_FLAG);
		boolean isTumorNormalSample = Boolean.parseBoolean((String) analysisMethod.getParamHashMap().get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));

		// Boolean.valueOf treats a missing or non-"true" flag as false, so an absent QC flag shows
		// the error dialog and creates no task.
		if (!Boolean.valueOf(isQCMetricOn)) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(151805), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// decisionMode becomes 1 when a fixed tab other than the current one is chosen, and stays
		// 0 when the current model is used.
		int decisionMode = 0;
		HashMap<String, Object> map = new HashMap<String, Object>();

		SureCallTableModel ctm;

		// PAIR without tumor-normal samples (only while the first tab is current), CNV and CYTOSEQ
		// use tab 1, AIO uses tab 2, and every other case keeps the current model.
		if ((selTab == 0 && "PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && !isTumorNormalSample)
				|| "CNV".equalsIgnoreCase(analysisType.getAnalysisType())
				|| AnalysisType.CYTOSEQ.toString().equalsIgnoreCase(analysisType.getAnalysisType())) {
			ctm = tableModelList.get(1);
			decisionMode = 1;
		} else if("AIO".equalsIgnoreCase(analysisType.getAnalysisType())){
			ctm = tableModelList.get(2);
			decisionMode = 1;
		} else {
			ctm = currentTableModel;
		}

		// The index is decisionMode - 1 when the mode is 1 and 0 otherwise, so both modes pick the
		// first sample (index 0) as the default ID.
		String  sampleId = ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(decisionMode == 0 ? 0 : decisionMode - 1)).getSampleID();

		String tabName  = ctm.getTriageTabData().getTabDisplayName();
		// A data file whose type matches the chosen tab's display name overrides the default
		// sample ID; without a match the first sample's ID stays, e.g. "S1" gives
		// "S1_QCreport.pdf".
		AbstractSingleSureCallDataFile abstractSingleSureCallDataFile = ((AbstractSureCallDataFile) sureCallJobArgs.getJobArguements().getSureCallDataFile()).getDataFileByType(tabName);

		if (abstractSingleSureCallDataFile != null )
			sampleId = abstractSingleSureCallDataFile.getSampleInfo().getSampleID();

		String reportDefaultName = sampleId + "_QCreport.pdf";

		String oldFilePath = null;
		// The output folder is found from the job ID and the first sample's ID, even when sampleId
		// was overridden above.
		String jobOutputDir = PipelineUtil.getJobOutPutFolderPathFor(jobArgs.getJobID(), ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID());

		// Looks for "<sampleId>_qc.xml" first and then for a plain "qc.xml"; for sample "S1" the
		// first name tried is "S1_qc.xml".
		if (new File(jobOutputDir, sampleId + "_qc.xml").exists()) {
			oldFilePath = new File(jobOutputDir, sampleId + "_qc.xml").getAbsolutePath();
		}else if(new File(jobOutputDir, "qc.xml").exists()){
			oldFilePath = new File(jobOutputDir, "qc.xml").getAbsolutePath();
		}

		String tabDisplayName = Messages.getMessage(150160);
		if (oldFilePath == null) {
			JOptionPane.showMessageDialog(helper.getParent(), Messages.applyPattern(150765, new String[] { tabDisplayName }), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		}

		String titlePattern = Messages.getMessage(150122);

		String message = Messages.applyPattern(151333, new String[] { tabDisplayName, reportDefaultName });
		message += "\n" + Messages.getMessage(151799);

		// The yes/no answer is not used to branch here; it is passed to the command as "option",
		// and the save dialog opens whichever button is pressed.
		int option = JOptionPane.showConfirmDialog(helper.getParent(), message, titlePattern, JOptionPane.YES_NO_OPTION);
		try {
				GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), reportDefaultName, "pdf");
				fileChooser.setApproveButtonText(Messages.getMessage(150402));
    			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    			// Show save dialog; this method does not return until the dialog is
    			// closed
    			int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());
    			// Any result other than 0 from the custom save dialog is taken as not approved,
    			// and no task is created.
    			if(selectedOption != 0)
    				return null;
    			// Get the selected file
    			File filePath = fileChooser.getSelectedFile();

				// Unlike the tab choice above, this test is case-sensitive and matches only "CNV",
				// so CYTOSEQ jobs pass false.
				boolean isCNVCytoSeq = false;
				if (analysisType.getAnalysisType() != null) {
					isCNVCytoSeq = "CNV".equals(analysisType.getAnalysisType());
				}
				System.out.println("isCNVCytoSeq " + isCNVCytoSeq);

				map.put("option", option);
				map.put("oldFilePath", oldFilePath);
				map.put("newFilePath", filePath);
				map.put("PARENT", getHelper().getParent());
				map.put("isCNVCytoSeq", isCNVCytoSeq);

				// The "saveQCMetric" command reads the old qc.xml path, the chosen target file,
				// the confirm answer, the parent window and the CNV flag from this map.
				final CommandTask task = (CommandTask) cmdMgr.getCommandTask("saveQCMetric", map);
				task.setPostCommandAction(new PostCommandAction() {

					@Override
					public boolean execute() {
						// After the command runs, a true "generationSuccessFul" entry in its
						// context prompts the user to open the saved file; a missing or false
						// entry skips the prompt.
						Boolean isSignedOffCalled = (Boolean) task.getCommandContext().get("generationSuccessFul");

						if (isSignedOffCalled != null && isSignedOffCalled.booleanValue()) {
							try {
								String messg = Messages.getMessage(150403) + " " + Messages.getMessage(150494);
								int newOption = JOptionPane.showConfirmDialog(helper.getParent(), messg,
										Messages.getMessage(150493), JOptionPane.YES_NO_OPTION);
								if (newOption == JOptionPane.YES_OPTION) {
									BrowserLauncher.openURL(filePath.getAbsolutePath());
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						return true;
					}
				});
				return (Task) task;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Variant report with neither sign-off nor check-out set, so a cancelled save dialog returns
	 * null.
	 */
	@Action
    public Task callVariantsReportAction() {
		return callVariantsReport(false, false);
    }

	/**
	 * Builds the variant-report task. With isSignedOffCalled set, a cancelled save dialog still
	 * returns a "signedOffNoReport" task, and an approved one uses the sign-off summary command.
	 */
	@Action
    public Task callVariantsReport(boolean isSignedOffCalled, boolean isCheckedOut) {
		 if (cmdMgr == null)
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

	        // Only the tabs actually open are used; the subList is a view of the first
	        // openTabsCount models, so index 0 is the first tab.
	        int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();

    		List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);
    		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
    		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();
    		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
    		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();

    		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();
    		HashMap<String, String> paramHashMap = analysisMethod.getParamHashMap();

    		HashMap<String, Object> map = new HashMap<String, Object>();

    		boolean isTumorNormalSample = Boolean.parseBoolean((String) paramHashMap.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
    		map.put(IParameters.TUMOR_NORMAL_SAMPLES_FLAG, isTumorNormalSample);

    		int selectedTab = 0;

    		// Unlike the other actions, the test compares the AnalysisType's toString form with
    		// "PAIR"; a match without tumor-normal samples moves the working tab to 1.
    		if ("PAIR".equalsIgnoreCase(analysisType.toString()) && !isTumorNormalSample)
    			 selectedTab = 1;

       		SureCallTableModel ctm = tableModelList.get(selectedTab);
       		SortableTable tableContainer= (SortableTable)helper.getTables().get(selectedTab);

            String namesampleInfo= (String)((SampleInfo)sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();

            String newNamesampleInfo= (String)((SampleInfo)sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleName();

            map.put("selectedTab", selectedTab);

            // The job ID is inserted in front of the sample IDs, e.g. [S1, S2] becomes [J7, S1,
            // S2] for job J7.
            ArrayList sampleIDList = ((AbstractSureCallDataFile)scDataFile).getSampleIDs();
    		if (analysisType != null) {
    			sampleIDList.add(0, jobArgs.getJobID());
    		}

    		// Collects the input paths ending in ".vcf" from the open tabs, skipping nulls; if any
    		// one fails the access check, no task is created.
    		List<String> listVcfFiles = tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf")).collect(Collectors.toList());

    		if(!checkVcfFileAccess(listVcfFiles)){
    			return null;
    		}
    		System.out.println("In Call Variant Report...!");
    		// The same filtered list is built a second time for the map rather than reusing
    		// listVcfFiles; both hold the same paths.
    		map.put("LIST_VCF_FILES", tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf")).collect(Collectors.toList()));
    	    map.put("SAMPLE_ID_LIST", sampleIDList);
            map.put("CHANGED_ROW_SET", ctm.getChangedRowEntries());
            map.put("APPLIED_RULESET", helper.getAppliedRuleSets());
            map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
            map.put("SAMPLE_ID", namesampleInfo);
            map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
            map.put("TABLE_MODELS", helper.getTableModels());
            map.put("ANALYSIS_METHOD", analysisType);
            // The selected row is stored before any pending cell edit is committed, so it can be
            // restored if the dialog is cancelled, and so that the edit reaches the model before
            // the report reads it.
            map.put("selectedRow", tableContainer.getSelectedRow());
			if (tableContainer.isEditing()) {
				tableContainer.getCellEditor().stopCellEditing();
			}

			if (tableContainer.getCellEditor() != null) {
				tableContainer.getCellEditor().stopCellEditing();
			}
			// Joins the sample names of every data file after the first with commas, e.g. files
			// for T, N1 and N2 give "N1,N2". With a single file the text is empty, and the
			// trailing comma is removed only when something was appended.
			int counter = 0;
			StringBuilder otherSamples = new StringBuilder();
			if (analysisType != null && analysisType.getAnalysisType() != null) {
				for(AbstractSureCallDataFile dataFile : (ArrayList<AbstractSureCallDataFile>) (ArrayList) jobArgs.getSureCallDataFile().getDataList()){
					if(counter == 0){
						counter++;
						continue;
					}
					otherSamples.append(dataFile.getSampleInfo().getSampleName());
					otherSamples.append(",");
				}
				if(otherSamples.length() != 0)
					otherSamples.deleteCharAt(otherSamples.length() - 1);
			}

			map.put("TABLE_MODEL", ctm);
            // This method stores the analysis type name as a String under "ANALYSIS_TYPE", whereas
            // the other report methods store the AnalysisType object itself.
            map.put("ANALYSIS_TYPE", analysisType.getAnalysisType());
            map.put("isknownVariantSiteIsUsed", ctm.getTriageTabData().isKnwonVariantSiteSelected());
            map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
            map.put("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO", otherSamples.toString());
            map.put("table", tableContainer);
            map.put("JOB_ID", jobArgs.getJobID());
            map.put("categorizationUsed", ctm.getCategorizationUsed());
            map.put("isCheckedOut", isCheckedOut);
            map.put("PARENT", helper.getParent());
            map.put("isSignedOffCalled", isSignedOffCalled);
            map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
			map.put("IS_SITE_SELECTED_FOR_ANALYSIS", ctm.getTriageTabData().isKnwonVariantSiteSelected());

			map.put("TABBED_CATEGORIES", ctm);
			map.put("isVariantReport", true);

            String extension = "pdf";
            // The default file name is the first sample's ID, an underscore, a message text and
            // ".pdf", and it is also given to the command as "filename".
            String filename = namesampleInfo + "_" + Messages.getMessage(151680) + ".pdf";

            GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
    		fileChooser.setApproveButtonText(Messages.getMessage(150402));
    		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    		// Show save dialog; this method does not return until the dialog is
    		// closed
    		int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());

    		// If the user pushes the Close button
    		if (selectedOption != 0) {
    	            // When the work tab is not the first, the saved row is selected again after
    	            // the cancelled dialog.
    	            if (selectedTab != 0 && map.get("selectedRow") != null) {
    	            	tableContainer.getSelectionModel().addSelectionInterval((Integer) map.get("selectedRow"), (Integer) map.get("selectedRow"));
    	            }

    	        	if(!isSignedOffCalled){
    		            return null;
    		        }else{
    		        	// The sign-off path goes on without a report. The "signedOffNoReport"
    		        	// command receives the same map, still without a save path.
    		        	final CommandTask task = (CommandTask) cmdMgr.getCommandTask("signedOffNoReport", map);
   						task.setPostCommandAction(new PostCommandAction() {

                               @Override
                               public boolean execute() {
                                   Boolean isSignedOffCalled = (Boolean) task.getCommandContext().get("isSignedOffCalled");

                                   if (isSignedOffCalled != null && isSignedOffCalled) {
               					   // The reviewer name comes from the job's record; when none is
               					   // returned, the logged-in user's name is used.
               					   String userName = TriageUtil.getUserName(jobArgs.getJobID());
               					   if(userName == null) {
               						  userName = MostUsedBeans.getUserInfo().getUserName();
               					   }
                                	   // Marks the tab status as reviewed, turns the column editor
                                	   // off through the change map, then empties the map so that
                                	   // later actions start clean.
                                	   helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                                	   helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                                	   helper.getChangeMap().clear();
                                   }
                                   return true;
                               }
                           });
   						return (Task) task;
    		        }
    		} else {
                //Get the selected file
                File saveFilePath = fileChooser.getSelectedFile();

                // Only the first TsTV result line is used; a null line becomes the empty string
                // before parsing.
                String value = (String) ((SureCallJobArguements) sureCallJobArgs).getTsTVResult().get(0);
                String tstvValue = value == null ? "" : value;

                Object medianBasseQV = ((AbstractSureCallDataFile) sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getProperty("MedianBaseQV");
                map.put("MedianBaseQV",(String) (medianBasseQV == null ? "" : medianBasseQV));
                
                // Keeps the text after the last colon, trims it and takes the last tab-separated
                // field. For example "Ts/Tv:\t2.1" gives "2.1", and an empty line gives "", which
                // fails to parse.
                value = tstvValue.substring(tstvValue.lastIndexOf(":") + 1, tstvValue.length());
                String[] array = value.trim().split("\t");
                try {
                    // A field that is not a number, or that parses to NaN or infinity, is replaced
                    // by a message text, so "tstv" always holds either a finite number string or
                    // that text.
                    if (Double.isNaN(Double.valueOf(array[array.length - 1]).doubleValue())
                            || Double.isInfinite(Double.valueOf(array[array.length - 1]).doubleValue())) {
                        array[array.length - 1] = Messages.getMessage(150237);
                    }
                } catch (NumberFormatException ne) {
                    array[array.length - 1] = Messages.getMessage(150237);
                }

                map.put("tstv", array[array.length - 1]);

                map.put("saveFilePath", saveFilePath);
                map.put("sampleName", newNamesampleInfo);
                map.put("bamFilePath", ctm.getBamFiles().get(0));
                // With no category names the map gets "".split(","), which is a one-element array
                // holding the empty string, not an empty array.
                if (ctm.getCategoryNames().length <= 0) {
                    map.put("categories", "".split(","));
                } else {
                    map.put("categories", ctm.getCategoryNames());
                }

                map.put("reportGeneratedBy", helper.getUserInfo().getUserName());

                map.put("ANALYSIS_METHOD_NAME", sureCallJobArgs.getJobArguements().getSureCallDataFile().getAnalysisMethod().getName());
                map.put("filename", filename);
                map.put("summary_info", "");
                map.put("comment_info", "");
                map.put("saveFilePath", saveFilePath);
                map.put("FILE_PATH", saveFilePath);

                UserInfo userInfo = MostUsedBeans.getUserInfo();
                map.put("reportGeneratedBy", userInfo.getDomain() + "\\" + userInfo.getUserName());

                final CommandTask task ;

                // Sign-off mode uses the sign-off summary command; otherwise the plain variant
                // summary dialog command is used.
                if (isSignedOffCalled){
                    task = (CommandTask) cmdMgr.getCommandTask("summaryDlgCallVariantForSignOff", map);
                }else {
                    task = (CommandTask) cmdMgr.getCommandTask("variantSummaryDlg", map);
                }
                // The post-command action does nothing beyond reporting success.
                task.setPostCommandAction(new PostCommandAction() {

                        @Override
                        public boolean execute() {
                        return true;
                    }

                });
                return (Task) task;
            }
	}

	/**
	 * HTML mutation report with no sign-off and no check-out.
	 */
	@Action
	public Task generateHtmlReport() {
		return generateReport(false, false, true);
	}

	/**
	 * PDF mutation report with no sign-off and no check-out.
	 */
	@Action
	public Task generateReport() {
		return generateReport(false, false, false);
	}

	/**
	 * Builds the mutation-report task that signOff also uses. isSignedOffCalled picks the sign-off
	 * commands, isCheckedOut is passed to the command, and isHtmlReport picks the file extension
	 * and the IS_HTML_REPORT entry.
	 */
	private Task generateReport(boolean isSignedOffCalled, boolean isCheckedOut, boolean isHtmlReport) {
	    if (cmdMgr == null)
	    	cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

        int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();

		List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);
		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();
		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();
		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();
		String isQCMetricOn = (String) ((Properties) analysisMethod.getParamMap()).get(IParameters.QC_METRIC_FLAG);
		HashMap<String, String> paramHashMap = analysisMethod.getParamHashMap();
		boolean isTumorNormalSample = Boolean.parseBoolean((String) paramHashMap.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));

		int selectedTab = 0;

        // Tab 1 serves PAIR without tumor-normal, CNV and CYTOSEQ, and AIO then overrides this
        // with tab 2; every other type stays on tab 0.
        if (("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && !isTumorNormalSample) ||
            "CNV".equalsIgnoreCase(analysisType.getAnalysisType()) || AnalysisType.CYTOSEQ.toString().equalsIgnoreCase(analysisType.getAnalysisType())) {
			selectedTab = 1;
		}
        if ("AIO".equalsIgnoreCase(analysisType.getAnalysisType())) {		//AIO
			selectedTab = 2;
		}

		SureCallTableModel ctm = tableModelList.get(selectedTab);

		// Despite the variable name, this holds the first sample's ID, which is used for the
		// "SAMPLE_ID" entry and for the default file name.
		String sampleName = (String) ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();

		ArrayList sampleIDList = ((AbstractSureCallDataFile)scDataFile).getSampleIDs();
		if (analysisType != null) {
			sampleIDList.add(0, jobArgs.getJobID());
		}

		// A VCF input that cannot be read stops the action before the map is built.
		List<String> listVcfFiles = tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf")).collect(Collectors.toList());

		if(!checkVcfFileAccess(listVcfFiles)){
			return null;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("LIST_VCF_FILES", tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath!= null && vcfPath.endsWith(".vcf")).collect(Collectors.toList()));
		map.put("SAMPLE_ID_LIST", sampleIDList);
        map.put("CHANGED_ROW_SET", ctm.getChangedRowEntries());
        map.put("APPLIED_RULESET", helper.getAppliedRuleSets());
        map.put("jobOutputDir", sureCallJobArgs.getJobArguements().getJobProperties().get("jobOutputDir"));
        map.put("SAMPLE_ID", sampleName);
        map.put("sampleNotes", helper.getSampleNotes());
        map.put("TABBED_CATEGORIES", ctm);
        SortableTable table =(SortableTable)helper.getTables().get(selectedTab);
        map.put(IParameters.TUMOR_NORMAL_SAMPLES_FLAG, isTumorNormalSample);
        map.put("SURE_CALL_JOB_ARGUEMENTS", tableModelList.get(0).getSureCallJobArgs());
        map.put("TABLE_MODELS", helper.getTableModels());
        map.put("ANALYSIS_METHOD", analysisType);
        map.put("IS_HTML_REPORT", isHtmlReport);
        // The row is recorded before editing is stopped, as in callVariantsReport, so that
        // cancelling can restore it.
        map.put("selectedRow",table.getSelectedRow());

		if (table.isEditing()){
			table.getCellEditor().stopCellEditing();
		}
		if (table.getCellEditor() != null){
			table.getCellEditor().stopCellEditing();
		}

		// Here the names are gathered whenever the analysis type object exists, even if its type
		// name is null.
		int counter = 0;
		StringBuilder otherSamples = new StringBuilder();
		if (analysisType != null) {
			for(AbstractSureCallDataFile dataFile : (ArrayList<AbstractSureCallDataFile>) (ArrayList) jobArgs.getSureCallDataFile().getDataList()){
				if(counter == 0){
					counter++;
					continue;
				}
				otherSamples.append(dataFile.getSampleInfo().getSampleName());
				otherSamples.append(",");
			}
			if(otherSamples.length() != 0)
				otherSamples.deleteCharAt(otherSamples.length() - 1);
		}

		map.put("TABLE_MODEL", ctm);
        map.put("ANALYSIS_TYPE", analysisType);
        map.put("sampleName", ((SampleInfo) jobArgs.getSampleInfoList().get(0)).getSampleName());
        map.put("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO", otherSamples.toString());
        map.put("table", table);
        map.put("triage", this);
        map.put("JOB_ID", jobArgs.getJobID());
        map.put("categorizationUsed", ctm.getCategorizationUsed());
        map.put("isCheckedOut", isCheckedOut);
        map.put("PARENT", helper.getParent());
        map.put("isSignedOffCalled", isSignedOffCalled);
        map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
        map.put("IS_SITE_SELECTED_FOR_ANALYSIS", ctm.getTriageTabData().isKnwonVariantSiteSelected());

		String extension = "";
		String filename = "";

		if (isHtmlReport)
			extension = "html";
		else
			extension = "pdf";
		// For sample "S1" the dialog proposes "S1_Mutation_Report", with the extension "html" or
		// "pdf" passed separately.
		filename = sampleName + "_Mutation_Report";

		GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
		fileChooser.setApproveButtonText(Messages.getMessage(150402));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Show save dialog; this method does not return until the dialog is
		// closed
		int selectedOption;

		// A CNV job in sign-off mode skips the dialog and is treated as approved. No file is
		// chosen then, which is why "FILE_PATH" below is set only for a non-null path.
		if (analysisType != null && "CNV".equals(analysisType.getAnalysisType()) && isSignedOffCalled) {
			selectedOption = 0;
		} else {
			selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());
		}

		//If user presses cancelled
		if (selectedOption != 0) {
            // Cancelling without sign-off only restores the selection; with sign-off, the
            // "signedOffNoReport" task is built from the table lists below.
            if (selectedTab != 0 && map.get("selectedRow") != null) {
            	table.getSelectionModel().addSelectionInterval((Integer) map.get("selectedRow"), (Integer) map.get("selectedRow"));
            }

        	if(!isSignedOffCalled){
	            return null;
	        }else{
	        	// For CNV, "TABLE_MODEL" becomes [tab 0, work tab] with the segment file of tab 0;
	        	// each later block that matches replaces "TABLE_MODEL" again, so the last match
	        	// wins.
	        	List<TableModel> listTMs= new ArrayList<TableModel>();

                boolean isCNVPlusSNPWorkflow = (analysisType != null && "CNV".equals(analysisType.getAnalysisType()));
                if (isCNVPlusSNPWorkflow) {
                    listTMs.add((TableModel) helper.getTableModels().get(0));
                    map.put("LIST_SEGMENTS_FILE", ((SureCallTableModel) helper.getTableModels().get(0)).getInputFile());
                }

       		    listTMs.add(ctm);
			    map.put("TABLE_MODEL",listTMs);

			    Object cnvCaller = paramHashMap.get(IParameters.CNV_CALLER_FLAG);
			    List<TableModel> listTMs1 = new ArrayList<TableModel>();
			    listTMs1.add(ctm);
			    // AIO uses tabs 1 and 2, plus tab 3 when at least four tabs are open, and takes
			    // its segment file from tab 1.
			    if (analysisType != null && analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("AIO")) {
			    	listTMs1 = new ArrayList<TableModel>();
			    	listTMs1.add(tableModelList.get(1));
			    	listTMs1.add(tableModelList.get(2));
			    	if (tableModelList.size() > 3)
			    		listTMs1.add(tableModelList.get(3));
			    	map.put("LIST_SEGMENTS_FILE", tableModelList.get(1).getInputFile());
			    	map.put("TABLE_MODEL", listTMs1);
			    }
			    // Tumor-normal PAIR with the CNV caller turned on uses tabs 0 and 1 and the
			    // segment file of tab 1; PAIR without tumor-normal uses tab 0 alone.
			    if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && isTumorNormalSample && cnvCaller != null
			    		&& Boolean.valueOf(cnvCaller.toString())) {
			    	listTMs1 = new ArrayList<TableModel>();
			    	listTMs1.add(tableModelList.get(0));
			    	listTMs1.add(tableModelList.get(1));
			    	map.put("LIST_SEGMENTS_FILE", tableModelList.get(1).getInputFile());
			    	map.put("TABLE_MODEL", listTMs1);
			    }
			    if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && !isTumorNormalSample) {
			    	listTMs1 = new ArrayList<TableModel>();
			    	listTMs1.add(tableModelList.get(0));
			    	map.put("LIST_SEGMENTS_FILE", tableModelList.get(0).getInputFile());
			    	map.put("TABLE_MODEL", listTMs1);
			    }
			    // When a translocation run applies to the current tab's job, every open tab whose
			    // key is "Translocation" is added to whichever list was built last.
			    if (PipelineUtil.runtransLocation(helper.getCurrentTabHolder().getModel().getSureCallJobArgs())) {
			    	for (SureCallTableModel tableModel : tableModelList) {
			    		if (tableModel.getTriageTabData().getTabKey().equals("Translocation")) {
			    			listTMs1.add(tableModel);
			    		}
			    	}
			    	map.put("TABLE_MODEL", listTMs1);
			    }

			    // After this command runs, the post action sets the reviewed status, turns the
			    // column editor off and clears the change map.
			    final CommandTask task = (CommandTask) cmdMgr.getCommandTask("signedOffNoReport", map);
				task.setPostCommandAction(new PostCommandAction() {
                    @Override
                    public boolean execute() {
                        Boolean isSignedOffCalled = (Boolean) task.getCommandContext().get("isSignedOffCalled");

                        if (isSignedOffCalled != null && isSignedOffCalled) {
                            String userName = TriageUtil.getUserName(jobArgs.getJobID());
                            if(userName == null) {
         					   userName = MostUsedBeans.getUserInfo().getUserName();
         				   	}
                         	helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                            helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                            helper.getChangeMap().clear();
                        }
                        return true;
                    }
                });
				return (Task) task;
			}
		}else {
			 //Get the selected file
			File saveFilePath = fileChooser.getSelectedFile();

			// The TsTV value is parsed the same way as in callVariantsReport: text after the last
			// colon, last tab-separated field, and a message text when it is not finite.
			String tstvValue = (String) ((SureCallJobArguements) sureCallJobArgs).getTsTVResult().get(0);
			String value = tstvValue == null ? "" : tstvValue;

                Object medianBasseQV = ((AbstractSureCallDataFile) sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getProperty("MedianBaseQV");
                map.put("MedianBaseQV",(String) (medianBasseQV == null ? "" : medianBasseQV));

                String array[] = value.substring(value.lastIndexOf(":") + 1, value.length()).trim().split("\t");
				try {
					if (Double.isNaN(Double.valueOf(array[array.length - 1]).doubleValue())
							|| Double.isInfinite(Double.valueOf(array[array.length - 1]).doubleValue())) {
						array[array.length - 1] = Messages.getMessage(150237);
					}
				} catch (NumberFormatException ne) {
					array[array.length - 1] = Messages.getMessage(150237);
				}

				map.put("tstv", array[array.length - 1]);

				map.put("saveFilePath", saveFilePath);
				map.put("sampleName", ((SampleInfo) jobArgs.getSampleInfoList().get(0)).getSampleName());
				map.put("bamFilePath", ctm.getBamFiles().get(0));
				// Here a null category array is also mapped to the one-element empty array.
				if (ctm.getCategoryNames() == null || ctm.getCategoryNames().length <= 0)
					map.put("categories", "".split(","));
				else
					map.put("categories", ctm.getCategoryNames());
				map.put("reportGeneratedBy", helper.getUserInfo().getUserName());
				map.put("ANALYSIS_METHOD_NAME", analysisMethod.getName());
				// The CNV/LOH part of the report reads tab 0's model and table along with the
				// design and reference of the first data file.
				map.put("TABLE_MODEL_CNV", tableModelList.get(0));
				map.put("TABLE_CNV", helper.getTables().get(0));
				map.put("categorizationUsed", ctm.getCategorizationUsed());
				map.put("ANALYSIS_METHOD_NAME", analysisMethod.getName());
				map.put("SAMPLE_NAME_CNV", sureCallJobArgs.getJobArguements().getJobProperties().get("sampleName"));
				map.put("DESIGN_NAME",((AbstractSureCallDataFile)jobArgs.getSureCallDataFile().getDataList().get(0)).getDesignInfo().get("DESIGN_NAME"));
				map.put("REFERENCE_NAME",((AbstractSureCallDataFile)jobArgs.getSureCallDataFile().getDataList().get(0)).getSampleProperties().get("SELECTED_REFERENCE"));

				map.put("selectedRow", table.getSelectedRow());

				map.put("CNV_LOH_Report",true);
				map.put("GENOME_DISPLAY", helper.getCurrentTabHolder().getGenomeDisplay());
				map.put("PARENT", helper.getParent());

				Object cnvCaller = paramHashMap.get(IParameters.CNV_CALLER_FLAG);
				List<SureCallTableModel> listTMs = new ArrayList<SureCallTableModel>();
				listTMs.add(ctm);
				map.put("TABLE_MODEL_FOR_SUMMARY_DIALOG", ctm);
				// Unlike the cancel path, these tests form one else-if chain, so translocation
				// tabs are added only when neither AIO nor one of the PAIR cases matched;
				// otherwise the list holds just the work tab.
				if (analysisType != null && analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals("AIO")) {
					listTMs.clear();
					listTMs.add(tableModelList.get(1));
					listTMs.add(tableModelList.get(2));
					if (tableModelList.size() > 3)
						listTMs.add(tableModelList.get(3));
					map.put("LIST_SEGMENTS_FILE", tableModelList.get(1).getInputFile());
				} else if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && isTumorNormalSample
						&& cnvCaller != null && Boolean.valueOf(cnvCaller.toString())) {	//Tumor-Normal with cnvCaller true
					listTMs.clear();
					listTMs.add(tableModelList.get(0));
					listTMs.add(tableModelList.get(1));
					map.put("LIST_SEGMENTS_FILE", tableModelList.get(1).getInputFile());
				} else if ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType()) && !isTumorNormalSample) {

				    listTMs.clear();
					listTMs.add(tableModelList.get(0));
					map.put("LIST_SEGMENTS_FILE", tableModelList.get(0).getInputFile());

				} else if (PipelineUtil.runtransLocation(helper.getCurrentTabHolder().getModel().getSureCallJobArgs())){

					for(SureCallTableModel tableModel : tableModelList) {
						if(tableModel.getTriageTabData().getTabKey().equals("Translocation")) {

						listTMs.add(tableModel);
						}
					}
				}

			    map.put("TABLE_MODEL", listTMs);
				// The CNV part gets its own file: a path containing "SNP." has everything from the
				// last "SNP." replaced, e.g. "r/S1_SNP.pdf" becomes "r/S1_CNV.pdf"; any other path
				// has the last extension replaced, e.g. "r/S1.pdf" becomes "r/S1_CNV.pdf".
				if (saveFilePath != null) {
					if(saveFilePath.getPath().lastIndexOf("SNP.") != -1) {
						File cnvfile = new File(saveFilePath.getPath().substring(0, saveFilePath.getPath().lastIndexOf("SNP.")) + "CNV.pdf");
						map.put("FILE_PATH", cnvfile);
					}else {
						File cnvfile = new File(saveFilePath.getPath().substring(0, saveFilePath.getPath().lastIndexOf(".")) + "_CNV.pdf");
						map.put("FILE_PATH", cnvfile);
					}
				}
				final CommandTask task;
                if (isSignedOffCalled){
					// CNV sign-off sends [tab 0, work tab] with tab 0's segment file, and replaces
					// "GENOME_DISPLAY" with the view of the first genome view when that view is an
					// SCGenomeDisplay.
					if (analysisType != null && "CNV".equals(analysisType.getAnalysisType())) {
				        List<TableModel> listTMs1 = new ArrayList<TableModel>();
				        listTMs1.add(tableModelList.get(0));
				        map.put("LIST_SEGMENTS_FILE", ((SureCallTableModel) helper.getTableModels().get(0)).getInputFile());

						listTMs1.add(ctm);
			            map.put("TABLE_MODEL", listTMs1);

				        // The frame's genome viewer is read only when the parent is a
				        // SureCallTriageFrame and its view list and first entry are non-null.
				        if (helper.getParent() != null && helper.getParent() instanceof SureCallTriageFrame) {
				        	SureCallTriageFrame parentFrame = (SureCallTriageFrame) helper.getParent();
							if (parentFrame.getGenomeViewer().getGenomeViewList() != null && parentFrame.getGenomeViewer().getGenomeViewList().get(0) != null) {
								ISCGenomeView view = (ISCGenomeView) parentFrame.getGenomeViewer().getGenomeViewList().get(0);
								if(view instanceof SCGenomeDisplay){
									map.put("GENOME_DISPLAY", ((SCGenomeDisplay) view).getGenomeView());
								}
							}
				        }
	                	task = (CommandTask) cmdMgr.getCommandTask("summaryDlgForCNVSignOff", map);
					} else {
						task = (CommandTask) cmdMgr.getCommandTask("summaryDlgForSignOff", map);
					}
				}else {
					task = (CommandTask) cmdMgr.getCommandTask("summaryDlg", map);
				}

				// After the command, a true "isSignedOffCalled" in its context sets the reviewed
				// status, turns the column editor off and clears the change map.
				task.setPostCommandAction(new PostCommandAction() {

					@Override
					public boolean execute() {
						CommandContext context = task.getCommandContext();
						Boolean isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
						context.get("isReportGenerationStarted");

						if (isSignedOffCalled != null && isSignedOffCalled) {
							context.get("reportGeneratedBy");
							String userName = TriageUtil.getUserName(jobArgs.getJobID());
							if(userName == null) {
								userName = MostUsedBeans.getUserInfo().getUserName();
							}
							helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
							helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
							helper.getChangeMap().clear();
						}
						// This toggle runs after every command, whether or not sign-off happened,
						// and it needs a genome display on the current tab.
						helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
						return true;
					}

				});
				return (Task) task;
		}
	}

	/**
	 * HTML CNV/LOH report.
	 */
	@Action
	public Task<Object, Object> CnvLohHtmlReport() {
		return generateCnvLohReport(true);
	}

	/**
	 * PDF CNV/LOH report.
	 */
	@Action
	public Task<Object, Object> CnvLohReport() {
		return generateCnvLohReport(false);
	}

	/**
	 * Builds the CNV/LOH report task from the CNV table, the genome display published through the
	 * change map, and the design and reference of the first data file. A cancelled save dialog
	 * returns null, because this report has no sign-off path.
	 */
	private Task<Object, Object> generateCnvLohReport(boolean isHtmlReport) {
      	HashMap<String, Object> map = new HashMap<String, Object>();
        int selectedTab = 1;
        if (cmdMgr == null) {
				cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();
		}

		// Unlike the other reports, this one uses the full list of table models, not just the open
		// tabs.
		List<SureCallTableModel> tableModelList = helper.getTableModels();

		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();
		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();
		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();

		String analysisTypeName = analysisType.getAnalysisType();

		// The default and AIO tab is 1; only the CNV workflow reads tab 0.
		if (analysisTypeName.equalsIgnoreCase("AIO")) {
			selectedTab = 1;	//AIO workflow
		} else if (analysisTypeName.equalsIgnoreCase("CNV")) {
			selectedTab = 0;	//CNV workflow
		}
		SureCallTableModel ctmloh = (SureCallTableModel) tableModelList.get(selectedTab);

		// The request is fired before "GENOME_DISPLAY" is read back from the same change map
		// further down, so the display stored by that request is the one sent to the command; keep
		// this order.
		helper.getChangeMap().firePropertyChange("REQUEST_CYSTOSEQ_GENOME_DISPLAY", true);

		map.put("TABLE_MODEL_CNV", ctmloh);
		map.put("TABLE_CNV", helper.getTables().get(selectedTab));
		map.put("categorizationUsed", ctmloh.getCategorizationUsed());

		map.put("ANALYSIS_METHOD_NAME", analysisMethod.getName());
		map.put("SAMPLE_NAME_CNV", ((AbstractSureCallDataFile) sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getSampleProperties().get("sampleName"));
		map.put("DESIGN_NAME", ((AbstractSureCallDataFile) jobArgs.getSureCallDataFile().getDataList().get(0)).getDesignInfo().get("DESIGN_NAME"));
		map.put("REFERENCE_NAME", ((AbstractSureCallDataFile) jobArgs.getSureCallDataFile().getDataList().get(0)).getSampleProperties().get("SELECTED_REFERENCE"));

		// For AIO jobs whose data file is an AIOSureCallDataFile, the reference comes from its
		// AIO-specific property and replaces the one taken from the first data file.
		if("AIO".equalsIgnoreCase(analysisType.getAnalysisType()) && jobArgs.getSureCallDataFile() instanceof AIOSureCallDataFile){
			AIOSureCallDataFile aioSureCall = (AIOSureCallDataFile)  jobArgs.getSureCallDataFile();
			map.put("REFERENCE_NAME",aioSureCall.getSampleProperties().get("SELECTED_REFERENCE_AIO"));
		}
		map.put("GENOME_DISPLAY", helper.getChangeMap().get("GENOME_DISPLAY"));
		map.put("PARENT", helper.getParent());
		map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
		map.put("TABLE_MODELS", helper.getTableModels());
		map.put("ANALYSIS_METHOD", analysisType);
		map.put("IS_HTML_REPORT",isHtmlReport);
        map.put("sampleNotes", helper.getSampleNotes());
		map.put("ANALYSIS_TYPE", analysisType);

		map.put("selectedRow", ((TriageTable) helper.getTables().get(selectedTab)).getSelectedRow());

		map.put("CNV_LOH_Report",true);
		String samplename;
		samplename= ((SampleInfo)(sureCallJobArgs.getJobArguements().getSampleInfoList().get(0))).getSampleID();

		// For sample "S1" the default name is "S1_CNV_LOH_Report", or "S1_CNV_Report" for AIO, and
		// the extension is added by the chooser.
		String filename = samplename + "_CNV_LOH_Report";

		if("AIO".equalsIgnoreCase(analysisType.getAnalysisType())){
			filename = samplename + "_CNV_Report";
		}

		String extension = "";
		if (isHtmlReport)
			extension = "html";
		else
			extension = "pdf";

//		Create an Save File Chooser dialog which will return the selected file
		GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
		fileChooser.setApproveButtonText(Messages.getMessage(150402));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Show save dialog; this method does not return until the dialog is closed
        int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());
        // If the user pushes the Close button
        if (selectedOption != 0) {
            return null;
        }
        File saveFilePath = fileChooser.getSelectedFile();
        map.put("FILE_PATH", saveFilePath);

        final CommandTask task ;
        if (isHtmlReport)
        	task = (CommandTask) cmdMgr.getCommandTask("cnvLohHtmlSummaryDialog", map);
        else
        	task = (CommandTask) cmdMgr.getCommandTask("cnvLohSummaryDlg", map);

        // Clearing the change map afterwards drops the genome display and the other entries
        // published for this report.
        task.setPostCommandAction(new PostCommandAction() {
            @Override
            public boolean execute() {
                helper.getChangeMap().clear();
                return true;
            }
        });

        return (Task) task;
	}


	/**
	 * Opens the clinical report template editor for the chosen tables; returns null and shows an
	 * error when no template is available.
	 */
	@Action
	public Task generateClinicalReport() {

        if (cmdMgr == null)
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

        // An empty template list shows an error dialog without a parent window and creates no
        // task.
        if (ClinicalReportTemplateUtil.getTemplatesList().equals(null) || ClinicalReportTemplateUtil.getTemplatesList().size() == 0) {
			JOptionPane.showMessageDialog(null, Messages.getMessage(151900), "Template Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		List<SureCallTableModel> tableModelList = helper.getTableModels();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();
        SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		HashMap<String, String> paramHashMap = sureCallJobArgs.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamHashMap();

		boolean isTumorNormalSample = Boolean.parseBoolean((String) paramHashMap.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
		boolean isCNVCallerAvailable = Boolean.parseBoolean((String) paramHashMap.get(IParameters.CNV_CALLER_FLAG));

		List<SureCallTableModel> listTMs = new ArrayList<SureCallTableModel>();
		String analysisTypeName = analysisType.getAnalysisType();
		// PAIR without a CNV caller uses [tab 0]. PAIR with a CNV caller uses [tab 1, tab 0].
		if ("PAIR".equalsIgnoreCase(analysisTypeName) ) {
			if (!isCNVCallerAvailable) {
				listTMs.add(tableModelList.get(0));
			} else {
				listTMs.add(tableModelList.get(1));
				listTMs.add(tableModelList.get(0));
			}
		} else if ("AIO".equalsIgnoreCase(analysisTypeName) && !isTumorNormalSample) {
			// AIO without tumor-normal orders the tables as tab 2, tab 1, then tab 3 only when
			// exactly four models exist.
			listTMs.add(tableModelList.get(2));

			listTMs.add(tableModelList.get(1));
			if(tableModelList.size() == 4)
				listTMs.add(tableModelList.get(3));
		} else if ("CNV".equalsIgnoreCase(analysisTypeName)) {
			listTMs.add(tableModelList.get(1));
			listTMs.add(tableModelList.get(0));

		}else{
			// Every other case, including AIO with tumor-normal samples, passes all models in tab
			// order.
			for(SureCallTableModel tableModel : tableModelList) {
				listTMs.add(tableModel);
			}
		}

		// For sample "S1" the proposed template file name is "S1_CustomNGSReport.pdf".
		String title = ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID() + "_" + "CustomNGSReport" + ".pdf";
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The change map is asked for "clinical_template_name" first and then read back, so the
		// value is whatever its listeners stored.
		helper.getChangeMap().firePropertyChange("clinical_template_name", true);
		map.put("table", listTMs);
		map.put("PARENT", helper.getParent());

		map.put("template_name", title);
		map.put("clinical_template_name", helper.getChangeMap().get("clinical_template_name"));

		map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
		map.put("TABLE_MODELS", helper.getTableModels());
		map.put("ANALYSIS_METHOD", analysisType);
		SureCallTableModel ctm = (SureCallTableModel) listTMs.get(0);

        // With a CNV caller, looks for the first model whose loader is a VcfFileLoader. The
        // post-increment reads index 0 twice, so for [segments, vcf] the loop runs twice and ends
        // on index 1. The list must hold such a model, or the index runs past its end.
        if (isCNVCallerAvailable) {

	        int counter = 0;
	        ctm = (SureCallTableModel) listTMs.get(counter);
	        while (!(ctm.getEntriesLoader() instanceof VcfFileLoader)) {
	        	ctm = (SureCallTableModel) listTMs.get(counter++);
	        }
        }
		// The summary helper is built from the job arguments and the VCF-loaded model chosen
		// above, or from the first listed model when there is no CNV caller.
		map.put("GENERATE_SUMMARY_HELPER", new GenerateSummary(sureCallJobArgs, true, ctm, false, null));

		final CommandTask task = (CommandTask) cmdMgr.getCommandTask("openClinicalReportTriageEditor", map);
		task.setPostCommandAction(new PostCommandAction() {
            @Override
            public boolean execute() {
            	helper.getChangeMap().clear();
                return true;
            }
        });

        return (Task) task;
    }

	/**
	 * Signs off the job when its status is found, the role check returns false and nobody else
	 * blocks it with a checkout. After the user confirms, it adds the first VCF to the variant
	 * repository and returns a mutation-report task in sign-off mode. Every other path returns
	 * null.
	 */
	@Action
	public Task signOff() {
        if (cmdMgr == null)
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

		int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();
		List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);

		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();

		JobArguments jobArgs = sureCallJobArgs.getJobArguements();

		List<String> listVcfFiles = tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf")).collect(Collectors.toList());

		if(!checkVcfFileAccess(listVcfFiles)){
			return null;
		}
		// A null job status from the database shows a message and stops the sign-off.
		String userComments = GenomeTriageUtil.getJobStatusFromDB(jobArgs.getJobID());
		
		if(userComments == null){
			JOptionPane.showMessageDialog(helper.getParent(), Messages.getMessage(151406));
			return null;
		}
		
		// The whole sign-off runs only when checkForRole returns false; when it returns true the
		// method falls through to null without a dialog.
		if(!TriageUtil.checkForRole(helper.getParent())){

			String checkedOutByUser = TriageUtil.getUserWhoCheckedOutRecord(jobArgs.getJobID());
			UserInfo userInfo = MostUsedBeans.getUserInfo();
			
			// Sign-off may go on when nobody has the record checked out, when the current user has
			// it, or when the record status is neither 2 nor 3.
			if(checkedOutByUser == null || checkedOutByUser.isEmpty() || userInfo.getId().equalsIgnoreCase(checkedOutByUser)
					|| (TriageUtil.getRecordStatus(jobArgs.getJobID()) != 2 && TriageUtil.getRecordStatus(jobArgs.getJobID()) != 3)){
				// Checking for Check in Eligibility
				if(checkForAlreadyCheckInOrNot(jobArgs)) return null;
				// The confirm dialog carries the upload checkbox, whose state is read after the
				// dialog closes and passed to updateContext.
				CheckBoxJPanel checkBoxPanel = getCheckBoxPanel();
				int result = JOptionPane.showConfirmDialog(helper.getParent(), checkBoxPanel, Messages.getMessage(150487), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (result == JOptionPane.YES_OPTION) {

					try {
						// The repository is created or loaded only when it is empty. Then the
						// first VCF path is added and the repository is saved; a missing file is
						// only printed, and sign-off continues.
						if(VariantRepository.isEmpty())
     						createVCFRepository(PipelineUtil.getProperty("COMMON_STORAGE_DIR"));
						VariantRepository.addVCFFile(new File(listVcfFiles.get(0)));

						VariantRepository.saveVariantRepository(PipelineUtil.getProperty("COMMON_STORAGE_DIR"));

						GenomeTriageUtil.saveLastCheckInSignOff(jobArgs.getJobID(), false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// The flag is set to true just above, so generateReport is the branch that
					// builds the task in both status cases.
					boolean isReportGenerationStarted = true;
					// After firing "Signed Off", the status is read back from the change map, so
					// any rewrite done by its listeners decides the branch below.
					helper.getChangeMap().firePropertyChange("status", "Signed Off");

					String status = (String) helper.getChangeMap().get("status");
					// When the status equals the text for status code 2, the report is built with
					// isCheckedOut set; otherwise isCheckedOut is false.
					if (status.equalsIgnoreCase(IJobStatusConstants.getStatus(2))) {

						CommandTask task;

						if (isReportGenerationStarted) {
							task = (CommandTask) generateReport(true, true, false);
						} else {
							task = (CommandTask) callVariantsReport(true, true);
						}

						// The upload choice and the external properties are added to the task
						// context before it is returned.
						return updateContext(checkBoxPanel.chkBox.isSelected(), task);
					} else {
						CommandTask task;

						if (isReportGenerationStarted) {
							task = (CommandTask) generateReport(true, false, false);
						} else {
							task = (CommandTask) callVariantsReport(true, false);
						}
						return updateContext(checkBoxPanel.chkBox.isSelected(), task);
					}
				}
			}else{
				// Reaching this branch means the record is checked out by a different, non-empty
				// user ID and has status 2 or 3, so the user's name is looked up and shown.
				String userName = "";
				if(!checkedOutByUser.isEmpty()) {
					userName = PipelineUtil.getUserName(checkedOutByUser);
				}

				JOptionPane.showMessageDialog(helper.getParent(), Messages.applyPattern(151004, new String[] { userName }));

				// The status shown in the window is set to "[Checked Out: name]", using the name
				// recorded for the job.
				helper.getChangeMap().firePropertyChange("status", "[Checked Out: "+TriageUtil.getUserName(jobArgs.getJobID())+"]");
			}
		}
		return null;
	}

	/**
	 * Adds the upload choice, a new Properties object filled with the CartageniaUtil entries, and
	 * the parent-frame tag to the task's context. The task must be non-null and must not have run
	 * yet for the command to see them.
	 */
	private Task updateContext(boolean isUploadOnSignOff, CommandTask task) {
		task.getCommandContext().put("IS_UPLOAD", isUploadOnSignOff);
		Properties properties =  new Properties();
		properties.putAll(CartageniaUtil.getProperties());
		task.getCommandContext().put("PROPERTIES", properties);
		task.getCommandContext().put("PARENT_FRAME", "TriageFrame" );
		return (Task) task;
	}

	/**
	 * Opens this host's variant repository under the shared storage folder, creating it when the
	 * file is absent, and then looks for the repository files of other hosts in the same folder.
	 */
	public void createVCFRepository(String commonStorageDir) {
		String targetRepository = null;
		String hostName = null;
		try {
   		     hostName = InetAddress.getLocalHost().getHostName();
   		} catch (UnknownHostException e) {
   		     hostName = "UNKNOWN_HOST";
   		}

   		// For folder "/share" and host "lab01" the file is "/share/lab01_SureCall.vkb"; when the
   		// host name cannot be resolved, "UNKNOWN_HOST" is used.
   		targetRepository = commonStorageDir + File.separator + hostName + "_SureCall.vkb";

		// A load failure is only printed; discovery of other repository files still runs
		// afterwards.
		if (new File(targetRepository).exists()) {
			try {
				VariantRepository.loadRepositoryFile(targetRepository);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			VariantRepository.createVariantRepository(targetRepository, new File(commonStorageDir), null);
		}

		try {
			VariantRepository.discoverOtherRepositoryFiles(commonStorageDir);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the job is not signed off and the analysis type has a non-null name;
	 * the analysisType argument itself must be non-null.
	 */
	public boolean shouldMutationReportBeVisible(AnalysisType analysisType, boolean isSignedOff) {

		boolean isNotCnvCytosequalsingVisibility = PipelineUtil.getBooleanProperty("SHOW_MUTATION_REPORT", false);
		boolean isReportVisible = !isSignedOff && (analysisType.getAnalysisType() != null);
		return isReportVisible;
	}

	@Action
	public Task knownVariantHtmlReportAction() {
		return generateKnownVariantReport(true);
	}

	@Action
	public Task knownVariantReportAction() {
		return generateKnownVariantReport(false);
	}

	/**
	 * Builds the known-variant report from tab 1 of the open tabs, with PDF or HTML output
	 * depending on isHtmlReport.
	 */
	private Task generateKnownVariantReport(boolean isHtmlReport) {
		System.out.println("In Known Variant Report...!");

		// Both flags are false here, so a cancelled dialog returns null and the non-sign-off
		// summary commands are used.
		boolean isSignedOffCalled = false;
		boolean isCheckedOut = false;

        if (cmdMgr == null)
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();

        int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();

		List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);
		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();

		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();
		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();
		analysisMethod.getParamMap();

		ArrayList sampleIDList = ((AbstractSureCallDataFile)scDataFile).getSampleIDs();
		if (analysisType != null) {
			sampleIDList.add(0, jobArgs.getJobID());
		}

		// Tab 1 is used for every analysis type, so at least two tabs must be open.
		final int selectedTab = 1;
		SureCallTableModel ctm = tableModelList.get(selectedTab);
		String sampleId = (String) ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();

		List<String> listVcfFiles = tableModelList.stream().parallel().map(arg0 -> arg0.getInputFile()).filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf")).collect(Collectors.toList());

		if(!checkVcfFileAccess(listVcfFiles)){
			return null;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("LIST_VCF_FILES", listVcfFiles);
		map.put("SAMPLE_ID_LIST", sampleIDList);

        map.put("CHANGED_ROW_SET", ctm.getChangedRowEntries());
        map.put("APPLIED_RULESET", helper.getAppliedRuleSets());
        map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
        map.put("SAMPLE_ID", sampleId);
        map.put("sampleNotes", helper.getSampleNotes());
        SortableTable table =(SortableTable)helper.getTables().get(selectedTab);
        boolean isTumorNormalSample = Boolean.parseBoolean((String) analysisMethod.getParamHashMap().get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
        map.put(IParameters.TUMOR_NORMAL_SAMPLES_FLAG, isTumorNormalSample);

        map.put("selectedRow",table.getSelectedRow());
		if (table.isEditing()){
			table.getCellEditor().stopCellEditing();
		}
		if (table.getCellEditor() != null){
			table.getCellEditor().stopCellEditing();
		}

		int counter = 0;
		StringBuilder otherSamples = new StringBuilder();
		// Here the other sample names are gathered only when the type name is non-null, and the
		// analysisType object itself must not be null.
		if (analysisType.getAnalysisType() != null) {
			for(AbstractSureCallDataFile dataFile : (ArrayList<AbstractSureCallDataFile>) (ArrayList) jobArgs.getSureCallDataFile().getDataList())
			{
				if(counter == 0){
					counter++;
					continue;
				}
				otherSamples.append(dataFile.getSampleInfo().getSampleName());
				otherSamples.append(",");
			}
			if(otherSamples.length() != 0)
				otherSamples.deleteCharAt(otherSamples.length() - 1);
		}

		map.put("TABLE_MODEL", ctm);
        map.put("ANALYSIS_TYPE", analysisType);
        map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
        map.put("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO", otherSamples.toString());
        map.put("table", table);
        map.put("triage", this);
        map.put("JOB_ID", jobArgs.getJobID());
        map.put("categorizationUsed", ctm.getCategorizationUsed());
        map.put("isCheckedOut", isCheckedOut);
        map.put("PARENT", helper.getParent());
        map.put("isSignedOffCalled", isSignedOffCalled);
        map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
        map.put("IS_HTML_REPORT", isHtmlReport);

		String extension = "";
		if (isHtmlReport)
			extension = "html";
		else
			extension = "pdf";

        // The default name is the sample ID, an underscore and a message text; the extension comes
        // from isHtmlReport.
        String filename = sampleId + "_" + Messages.getMessage(151679);

        GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
        fileChooser.setApproveButtonText(Messages.getMessage(150402));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Show save dialog; this method does not return until the dialog is closed
        int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());

        // If the user pushes the Close button
        if (selectedOption != 0) {
            if(!isSignedOffCalled){
                return null;
            }else{
                final CommandTask task = (CommandTask) cmdMgr.getCommandTask("signedOffNoReport", map);
                task.setPostCommandAction(new PostCommandAction() {

                    @Override
                    public boolean execute() {
                        Boolean isSignedOffCalled = (Boolean) task.getCommandContext().get("isSignedOffCalled");

                        if (isSignedOffCalled != null && isSignedOffCalled) {
	        					String userName = TriageUtil.getUserName(jobArgs.getJobID());
							if(userName == null) {
	        						userName = MostUsedBeans.getUserInfo().getUserName();
	        					   }
                        	helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                            helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                        }

                        return true;
                    }

                });
                return (Task) task;
            }
        } else {

            //Get the selected file
            File saveFilePath = fileChooser.getSelectedFile();

            // Check that the destination folder is accessible.
			try {
				// If the destination folder is not accessible, the exception is printed and no
				// task is created.
				GenePanelUtility.checkForSCFileNotFoundException(saveFilePath.getParentFile(),
						Messages.getMessage(152229));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return null;
			}
            // The TsTV value goes through the same parsing as in the other reports, ending as a
            // finite number string or a message text.
            String value = (String) ((SureCallJobArguements) sureCallJobArgs).getTsTVResult().get(0);
            String tstvValue = value == null ? "" : value;

            Object medianBasseQV = ((AbstractSureCallDataFile) sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getProperty("MedianBaseQV");
            map.put("MedianBaseQV",(String) (medianBasseQV == null ? "" : medianBasseQV));
            
            value = tstvValue.substring(tstvValue.lastIndexOf(":") + 1, tstvValue.length());
            String[] array = value.trim().split("\t");
            try {
                if (Double.isNaN(Double.valueOf(array[array.length - 1]).doubleValue())
                        || Double.isInfinite(Double.valueOf(array[array.length - 1]).doubleValue())) {
                    array[array.length - 1] = Messages.getMessage(150237);
                }
            } catch (NumberFormatException ne) {
                array[array.length - 1] = Messages.getMessage(150237);
            }

            map.put("tstv", array[array.length - 1]);

            map.put("saveFilePath", saveFilePath);
            map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
            map.put("bamFilePath", ctm.getBamFiles().get(0));
            if (ctm.getCategoryNames().length <= 0) {
                map.put("categories", "".split(","));
            } else {
                map.put("categories", ctm.getCategoryNames());
            }

            map.put("reportGeneratedBy", helper.getUserInfo().getUserName());

            map.put("ANALYSIS_METHOD", analysisType);
            map.put("TABLE_MODELS", tableModelList);
            map.put("ANALYSIS_METHOD_NAME", analysisMethod.getName());
            map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
            // The popup button is toggled here before the command and again in the post action, so
            // each report run makes two toggle calls.
            helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();

            final CommandTask task ;
            // Outside sign-off the map also gets the file name, empty summary and comment texts,
            // and "FILE_PATH", and the HTML or PDF summary command is chosen.
            if (isSignedOffCalled) {
                task = (CommandTask) cmdMgr.getCommandTask("summaryDlgForSignOff", map);
            } else {
                //Add the new File path
                map.put("filename", filename);
                map.put("summary_info", "");
                map.put("comment_info", "");
                map.put("saveFilePath", saveFilePath);
                map.put("FILE_PATH", saveFilePath);
                if (isHtmlReport)
                	task = (CommandTask) cmdMgr.getCommandTask("knownVariantHtmlSummaryDlg", map);
                else
                	task = (CommandTask) cmdMgr.getCommandTask("knownVariantSummaryDlg", map);
            }

            // The post action updates the reviewed status only when the command context reports
            // sign-off, and it always toggles the popup button back.
            task.setPostCommandAction(new PostCommandAction() {

                @Override
                public boolean execute() {
                	CommandContext context = task.getCommandContext();
                    Boolean isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
                    context.get("isReportGenerationStarted");

                    if (isSignedOffCalled != null && isSignedOffCalled) {
                        context.get("reportGeneratedBy");
                        String userName = TriageUtil.getUserName(jobArgs.getJobID());
                         if(userName == null) {
                             userName = MostUsedBeans.getUserInfo().getUserName();
                            }
                         helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                        helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                    }
                    helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
                    return true;
                }
            });
            return (Task) task;
        }
	}

	/**
	 * This method will return Task instance to generate Translocation PDF Report
	 * after performing some validation on jobs arguments
	 * @return Task
	 */
	@Action
	public Task generateTranslocationPDFReportAction(){
		return generateTranslocationReport(false);
	}

	/**
	 * This method will return Task instance to generate Translocation HTML Report
	 * after performing some validation on jobs arguments
	 * @return Task
	 */
	@Action
	public Task generateTranslocationHTMLReportAction() {
		return generateTranslocationReport(true);
	}

	@Action
	public Task generateGeneDataPDFReportAction() {
		return generateGeneDataReport(false);
	}

	@Action
	public Task generateGeneDataHTMLReportAction() {
		return generateGeneDataReport(true);
	}

	/**
	 * This method will generate Translocation Report.
	 * Depending on isHtmlReport value PDF/Html Report will be generated.
	 *
	 * @param isHtmlReport
	 * @return Task
	 */
	private Task generateTranslocationReport(boolean isHtmlReport) {
		System.out.println("In Translocation Report...!");

		boolean isSignedOffCalled = false;
		boolean isCheckedOut = false;

        if (cmdMgr == null) {
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();
        }

        int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();
        List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);
		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();

		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		ISureCallDataFile scDataFile = jobArgs.getSureCallDataFile();
		AnalysisMethod analysisMethod = scDataFile.getAnalysisMethod();
		ArrayList sampleIDList = ((AbstractSureCallDataFile)scDataFile).getSampleIDs();

		if (analysisType != null) {
			sampleIDList.add(0, jobArgs.getJobID());
		}

		// Default selected tab index.
		int selectedTab = 1;
		// Tab 1 is the default, tab 2 is used when the job property
		// "IS_SITE_SELECTED_FOR_ANALYSIS" parses as true (a missing value counts as false), and
		// AIO overrides both with tab 3.
		Object isSomaticTableSelected = jobArgs.getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS");
		if(isSomaticTableSelected == null){
			isSomaticTableSelected = false;
		}
		if(Boolean.parseBoolean(isSomaticTableSelected.toString())){
			selectedTab = 2;
		}

		if ("AIO".equalsIgnoreCase(analysisType.getAnalysisType())) {
			selectedTab = 3;
		}

		SureCallTableModel ctm = tableModelList.get(selectedTab);
		String sampleId = (String) ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();

		List<String> listVcfFiles = tableModelList.stream().parallel()
				.map(arg0 -> arg0.getInputFile())
				.filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf"))
				.collect(Collectors.toList());

		if(!checkVcfFileAccess(listVcfFiles)){
			return null;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		// "<jobFolder>/<sampleId>_translocation.vcf" is appended after the access check above, so
		// it goes to the command as part of "LIST_VCF_FILES" without that check.
		listVcfFiles.add(new File(sureCallJobArgs.getJobArguements().getJobFolder(), sampleId + "_translocation.vcf").getAbsolutePath());

		map.put("LIST_VCF_FILES", listVcfFiles);
		map.put("SAMPLE_ID_LIST", sampleIDList);
		map.put("CHANGED_ROW_SET", ctm.getChangedRowEntries());
		map.put("APPLIED_RULESET", helper.getAppliedRuleSets());
		map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
        map.put("SAMPLE_ID", sampleId);
        map.put("sampleNotes", helper.getSampleNotes());
        SortableTable table =(SortableTable)helper.getTables().get(selectedTab);
        map.put("selectedRow",table.getSelectedRow());
		if (table.isEditing()){
			table.getCellEditor().stopCellEditing();
		}
		if (table.getCellEditor() != null){
			table.getCellEditor().stopCellEditing();
		}

		map.put("TABLE_MODEL", ctm);
		map.put("ANALYSIS_TYPE", analysisType);
		map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
		map.put("table", table);
		map.put("triage", this);
		map.put("JOB_ID", jobArgs.getJobID());
		map.put("categorizationUsed", ctm.getCategorizationUsed());
		map.put("isCheckedOut", isCheckedOut);
		map.put("PARENT", helper.getParent());
		map.put("isSignedOffCalled", isSignedOffCalled);
		map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
		map.put("IS_HTML_REPORT", isHtmlReport);

		String extension = "";
		if (isHtmlReport) {
			extension = "html";
		} else {
			extension = "pdf";
		}
        String filename = sampleId + "_" + Messages.getMessage(152610);
        GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
        fileChooser.setApproveButtonText(Messages.getMessage(150402));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Show save dialog; this method does not return until the dialog is closed
        int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());

        // If the user pushes the Close button
        if (selectedOption != 0) {

            if(!isSignedOffCalled){
                return null;
            }else{
                final CommandTask task = (CommandTask) cmdMgr.getCommandTask("signedOffNoReport", map);
                task.setPostCommandAction(new PostCommandAction() {
                    @Override
                    public boolean execute() {
                        Boolean checkSignedOff = (Boolean) task.getCommandContext().get("isSignedOffCalled");

                        if (checkSignedOff != null && checkSignedOff) {
                        	String userName = TriageUtil.getUserName(jobArgs.getJobID());
						    if(userName == null) {
						      userName = MostUsedBeans.getUserInfo().getUserName();
						    }
                        	helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                            helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                        }
                        return true;
                    }
                });
                return (Task) task;
            }
        } else {
            //Get the selected file
            File saveFilePath = fileChooser.getSelectedFile();
			try {
				GenePanelUtility.checkForSCFileNotFoundException(saveFilePath.getParentFile(),
						Messages.getMessage(152229));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return null;
			}
            map.put("saveFilePath", saveFilePath);
            map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
            map.put("bamFilePath", ctm.getBamFiles().get(0));
            if (ctm.getCategoryNames().length <= 0) {
                map.put("categories", "".split(","));
            } else {
                map.put("categories", ctm.getCategoryNames());
            }
            map.put("reportGeneratedBy", helper.getUserInfo().getUserName());
            map.put("ANALYSIS_METHOD", analysisType);
            map.put("TABLE_MODELS", tableModelList);
            map.put("ANALYSIS_METHOD_NAME", analysisMethod.getName());
            map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
            // For AIO, the sample name comes from the first data file's properties instead of the
            // job properties.
            if("AIO".equalsIgnoreCase(analysisType.getAnalysisType())){
				map.put("sampleName",((AbstractSureCallDataFile)sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getSampleProperties().get("sampleName"));
			}

    		// The AIO summary tab has no genome display, so both toggles are guarded.
    		if(helper.getCurrentTabHolder().getGenomeDisplay() != null){
    			helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
    		}

            final CommandTask task;
            if (isSignedOffCalled) {
            	task = (CommandTask) cmdMgr.getCommandTask("summaryDlgForSignOff", map);
            } else {
	            //Add the new File path
	            map.put("filename", filename);
	            map.put("summary_info", "");
	            map.put("comment_info", "");
	            map.put("saveFilePath", saveFilePath);
	            map.put("FILE_PATH", saveFilePath);
            	// Outside sign-off, isHtmlReport picks the HTML or PDF translocation summary
            	// command.
            	if (isHtmlReport) {
            		task = (CommandTask) cmdMgr.getCommandTask("translocationHtmlSummaryDlg", map);
            	}else{
            		task = (CommandTask) cmdMgr.getCommandTask("translocationSummaryDlg", map);
            	}
            }

            task.setPostCommandAction(new PostCommandAction() {
                @Override
                public boolean execute() {
                	CommandContext context = task.getCommandContext();
                    Boolean isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
                    context.get("isReportGenerationStarted");

                    if (isSignedOffCalled != null && isSignedOffCalled) {
                        context.get("reportGeneratedBy");
                        String userName = TriageUtil.getUserName(jobArgs.getJobID());
						if(userName == null) {
						   userName = MostUsedBeans.getUserInfo().getUserName();
						  }

                        helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                        helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                    }
        			// This second toggle matches the one made before the command, and it is
        			// guarded for the same reason.
        			if(helper.getCurrentTabHolder().getGenomeDisplay() != null){
                        helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
        			}
                    return true;
                }
            });
            return (Task) task;
        }
	}

	/**
	 * This method will generate Gene Report.
	 * Depending on isHtmlReport value PDF/Html Report will be generated.
	 *
	 * @param isHtmlReport
	 * @return Task
	 */
	private Task generateGeneDataReport(boolean isHtmlReport) {
		System.out.println("In Gene Report...!");

		boolean isSignedOffCalled = false;
		boolean isCheckedOut = false;

        if (cmdMgr == null) {
            cmdMgr = com.telvizo.genepanel.bean.utils.MostUsedBeans.getCommandManager();
        }

        int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();
        List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);
		SureCallJobArguements sureCallJobArgs = tableModelList.get(0).getSureCallJobArgs();
		AnalysisType analysisType = tableModelList.get(0).getTriageTabData().getAnalysisType();

		JobArguments jobArgs = sureCallJobArgs.getJobArguements();
		String sampleId = (String) ((SampleInfo) sureCallJobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();

		List<String> listVcfFiles = tableModelList.stream().parallel()
				.map(arg0 -> arg0.getInputFile())
				.filter(vcfPath -> vcfPath != null && vcfPath.endsWith(".vcf"))
				.collect(Collectors.toList());

		if(!checkVcfFileAccess(listVcfFiles)){
			return null;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		// As in the translocation report, the job's translocation VCF path is added after the
		// access check.
		listVcfFiles.add(new File(sureCallJobArgs.getJobArguements().getJobFolder(), sampleId + "_translocation.vcf").getAbsolutePath());

		map.put("LIST_VCF_FILES", listVcfFiles);
		map.put("APPLIED_RULESET", helper.getAppliedRuleSets());
		map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
        map.put("SAMPLE_ID", sampleId);
        map.put("sampleNotes", helper.getSampleNotes());
		map.put("ANALYSIS_TYPE", analysisType);
		map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
		map.put("triage", this);
		map.put("JOB_ID", jobArgs.getJobID());
		map.put("isCheckedOut", isCheckedOut);
		map.put("PARENT", helper.getParent());
		map.put("isSignedOffCalled", isSignedOffCalled);
		map.put("jobOutputDir", jobArgs.getJobProperties().get("jobOutputDir"));
		map.put("IS_HTML_REPORT", isHtmlReport);

		String extension = "";
		if (isHtmlReport) {
			extension = "html";
		} else {
			extension = "pdf";
		}

        String filename = sampleId + "_" + Messages.getMessage(152682);
        GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(helper.getParent(), filename, extension);
        fileChooser.setApproveButtonText(Messages.getMessage(150402));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Show save dialog; this method does not return until the dialog is closed
        int selectedOption = fileChooser.showCustomSaveDialog(helper.getParent());

        // If the user pushes the Close button
        if (selectedOption != 0) {

            if(!isSignedOffCalled){
                return null;
            }else{
                final CommandTask task = (CommandTask) cmdMgr.getCommandTask("signedOffNoReport", map);
                task.setPostCommandAction(new PostCommandAction() {
                    @Override
                    public boolean execute() {
                        Boolean checkSignedOff = (Boolean) task.getCommandContext().get("isSignedOffCalled");

                        if (checkSignedOff != null && checkSignedOff) {
                        	String userName = TriageUtil.getUserName(jobArgs.getJobID());
						    if(userName == null) {
						      userName = MostUsedBeans.getUserInfo().getUserName();
						    }
                        	helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                            helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                        }
                        return true;
                    }
                });
                return (Task) task;
            }
        } else {
            //Get the selected file
            File saveFilePath = fileChooser.getSelectedFile();
			try {
				GenePanelUtility.checkForSCFileNotFoundException(saveFilePath.getParentFile(),
						Messages.getMessage(152229));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return null;
			}

            // After the destination folder passes the check, the save path, sample name and the
            // generating user are added for the command.
            map.put("saveFilePath", saveFilePath);
            map.put("sampleName", jobArgs.getJobProperties().get("sampleName"));
            map.put("reportGeneratedBy", helper.getUserInfo().getUserName());
            map.put("ANALYSIS_METHOD", analysisType);
            map.put("TABLE_MODELS", tableModelList);
            map.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArgs);
            if("AIO".equalsIgnoreCase(analysisType.getAnalysisType())){
				map.put("sampleName",((AbstractSureCallDataFile)sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getSampleProperties().get("sampleName"));
			}

    		if(helper.getCurrentTabHolder().getGenomeDisplay() != null){
    			helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
    		}

            final CommandTask task;
            if (isSignedOffCalled) {
            	task = (CommandTask) cmdMgr.getCommandTask("summaryDlgForSignOff", map);
            } else {
	            //Add the new File path
	            map.put("filename", filename);
	            map.put("summary_info", "");
	            map.put("comment_info", "");
	            map.put("saveFilePath", saveFilePath);
	            map.put("FILE_PATH", saveFilePath);
            	// Outside sign-off, isHtmlReport picks the HTML or PDF gene data command.
            	if (isHtmlReport) {
            		task = (CommandTask) cmdMgr.getCommandTask("generateGeneDataHtmlReport", map);
            	}else{
            		task = (CommandTask) cmdMgr.getCommandTask("generateGeneDataReport", map);
            	}
            }

            task.setPostCommandAction(new PostCommandAction() {
                @Override
                public boolean execute() {
                	CommandContext context = task.getCommandContext();
                    Boolean isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
                    context.get("isReportGenerationStarted");

                    if (isSignedOffCalled != null && isSignedOffCalled) {
                        context.get("reportGeneratedBy");
                        String userName = TriageUtil.getUserName(jobArgs.getJobID());
						if(userName == null) {
						   userName = MostUsedBeans.getUserInfo().getUserName();
						  }

                        helper.getChangeMap().firePropertyChange("status", "[Reviewed: "+userName+"]");
                        helper.getChangeMap().firePropertyChange("SET_COLUMN_EDITOR", false);
                    }
        			if(helper.getCurrentTabHolder().getGenomeDisplay() != null){
                        helper.getCurrentTabHolder().getGenomeDisplay().togglePopupButton();
        			}
                    return true;
                }
            });
            return (Task) task;
        }
	}

	/**
	 * Checks the paths in order and stops at the first one that fails, printing its exception and
	 * returning false; an empty list returns true.
	 */
	private boolean checkVcfFileAccess(List<String> vcfFiles) {
		for (String vcfFilePath : vcfFiles) {
			try {
				GenePanelUtility.checkForSCFileNotFoundException(new File(vcfFilePath),
						Messages.getMessage(152239));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when this window's last check-in differs from the one stored in the database.
	 * In that case a message is shown and the models are reloaded, and the result is taken from
	 * the reload; otherwise it returns false.
	 */
	private boolean checkForAlreadyCheckInOrNot(JobArguments jobArgs) {
		KeyValueStorePropertyChange changeMap = helper.getChangeMap();
		// The request is fired first so that the "LAST_CHECK_IN" and "LAST_SIGN_OFF" entries read
		// next are current.
		changeMap.firePropertyChange("REQUEST_LAST_CHECK_IN_SIGN_OFF", true);

		// String.valueOf turns a missing entry into the text "null", so lastChekIn is never null
		// and a missing value is compared as that text.
		String lastChekIn = String.valueOf(changeMap.get("LAST_CHECK_IN"));
		String lastSignOff = String.valueOf(changeMap.get("LAST_SIGN_OFF"));

		System.out.println("lastChekIn " + lastChekIn);
		System.out.println("lastSignOff " + lastSignOff);

		String[] dbLastCheckInSignOff = com.telvizo.utils.GenomeTriageUtil.getLastCheckInSignOff(jobArgs.getJobID());

		// Only the first element of the database pair is compared; the last sign-off is printed
		// but does not affect the result.
		if(lastChekIn != null && dbLastCheckInSignOff[0] != null && !lastChekIn.equalsIgnoreCase(dbLastCheckInSignOff[0])){
			JOptionPane.showMessageDialog(MainApp.triageFrame, ALREADY_CHECKED_IN);
			return TriageUtil.reloadModels(helper.getTableModels(), helper.getCurrentTabHolder().getTable(),helper.getCurrentTabHolder().getGenomeDisplay());
		}

		return false;
	}

	/**
	 * Builds the sign-off dialog content: a message label, the upload checkbox, and a third label
	 * only for paired CNV workflows, stacked in rows 0 to 2 of a grid bag layout.
	 */
	private CheckBoxJPanel getCheckBoxPanel() {

		int openTabsCount = ((SureCallTriageFrame) helper.getParent()).getTablePanel().getActualNumberOfTabs();
		List<SureCallTableModel> tableModelList = helper.getTableModels().subList(0, openTabsCount);

		JobArguments jobArgs = tableModelList.get(0).getSureCallJobArgs().getJobArguements();
		// The extra label is shown only when the job counts as a paired CNV workflow.
		boolean isPairCNV = PipelineUtil.IsPairCNV(jobArgs);
		boolean isPairedWorkflow = isPairCNV;

		JCheckBox chkBox = new JCheckBox(Messages.getMessage(152503));
		CheckBoxJPanel panel = new CheckBoxJPanel(chkBox);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gbc3 = new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(15, 0, 0, 0), 0, 0);

		// The checkbox is added through getChkBox, which first applies the auto-upload default.
		panel.add(new JLabel(Messages.getMessage(151030)), gbc1);
		panel.add(panel.getChkBox(), gbc2);
		if (isPairedWorkflow) {
			panel.add(new JLabel(Messages.getMessage(152696)), gbc3);
		}

		gbc1.gridy = 2;
		gbc1.insets = new Insets(5, 0, 0, 0);
		gbc1.anchor = GridBagConstraints.SOUTHWEST;

		gbc1.gridy = 3;

		return panel;
	}

	/**
	 * Panel that keeps a reference to its checkbox so that signOff can read the user's choice
	 * after the confirm dialog closes.
	 */
	class CheckBoxJPanel extends JPanel{
		JCheckBox chkBox;

		public CheckBoxJPanel(JCheckBox chkBox){
			this.chkBox = chkBox;
		}

		/**
		 * Selects the checkbox when the "AUTO_UPLOAD_ON_SIGN_OFF" property parses as true; it
		 * never clears the checkbox, and it re-reads the property on each call.
		 */
		public Component getChkBox(){
			Object status = CartageniaUtil.getProperties().get("AUTO_UPLOAD_ON_SIGN_OFF");
			if(status != null && Boolean.valueOf(status.toString()))
				chkBox.setSelected(true);

			return chkBox;
		}
	}
}

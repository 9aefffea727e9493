/*
 * Opens the sample picked in a search-result table as a new triage tab. doJob reads its inputs
 * from a commons-chain Context, resolves the selected sample and builds its tab data, then refuses
 * with a dialog if the tab limit is reached or the same tab is already open. It then locates the
 * job output folder and job arguments, picks a VCF or CNV input file, and rewrites a CNV file
 * sorted by chromosome and start. It resolves a BAM path and picks a Spring table-model bean by
 * analysis type and CNV flag. The model and triageTable fields are filled by setVcfModel or the
 * CNV branch and read back by doJob, which loads the model and registers table, model and tabbed
 * pane with the panel.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.entities.SampleSearchEntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SampleSearchTableModel;
import com.telvizo.genepanel.ui.model.SampleTriageTabData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.CNVTriageTable;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.util.WorkflowInfoUtil;
import com.telvizo.genepanel.ui.utility.NotesColumnUtility;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.TrioSureCallDataFile;
import com.telvizo.genepanel.utility.TumorSureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utilities.generator.vcfgenerator.GenerateCNVFile;
import com.telvizo.utilities.generator.vcfgenerator.GenerateWFVCFFile;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.apache.commons.chain.Context;

/**
 * A Work step whose doJob returns false after showing a message when no tab is opened, and true
 * otherwise.
 */
public class OpenTriageWorker extends Work {

	/**
	 * The search-result table read from the Context at the start of each doJob call.
	 */
	JTable table;
	/**
	 * Taken from the Context key isCNVtype; when true, a CNV tab is built instead of a variant
	 * tab.
	 */
	boolean isCNVtype;
	/**
	 * Assigned during doJob, either by setVcfModel or by the CNV branch, and then configured,
	 * loaded and added to the panel's tab data.
	 */
	SureCallTableModel model = null;
	/**
	 * Built together with model, as a VcfTriageTable in setVcfModel or as a CNVTriageTable in the
	 * CNV branch.
	 */
	TriageTable triageTable = null;
	/**
	 * Injected through setGprFactory; doJob needs it to reach the job DAO.
	 */
	private IGPRFactory gprFactory;

	@Override
	public boolean doJob(Context c) {
		// Expected Context keys are searchResultTable, splitPane, isCNVtype, rowNumber,
		// tablePanel, filterPanel, searchVarientListForSampleId and
		// searchCNVVarientListForSampleId. The Boolean and Integer values are unboxed, so they
		// must be present.
		table = (JTable) c.get("searchResultTable");

		JSplitPane splitPane = (JSplitPane) c.get("splitPane");
		isCNVtype = (Boolean) c.get("isCNVtype");

		int rowNumber = (Integer) c.get("rowNumber");
		SCTriageTablePanel scTriageTabPane = (SCTriageTablePanel) c.get("tablePanel");

		String analysisType = " ";
		// The limit counts actual tabs plus the property MAXIMUM_NON_MANDATORY_TAB_COUNT (default
		// 3) plus this one mandatory tab. For example, with 2 actual tabs and the property unset,
		// the limit is 6, so a seventh model is refused when 6 already exist.
		final int MANDATORY_TAB_COUNT = 1;
		SampleSearchEntity entitys;

		// Refuse to open another tab once the maximum number of tabs is reached
		if (scTriageTabPane.getTabData().getTableModels().size() >= (scTriageTabPane.getActualNumberOfTabs()
				+ PipelineUtil.getIntProperty("MAXIMUM_NON_MANDATORY_TAB_COUNT", 3)
				+ MANDATORY_TAB_COUNT)) {
			JOptionPane.showMessageDialog(splitPane, Messages.getMessage(151561));
			return false;
		}

		// rowNumber is a view row; it is mapped through the JIDE wrapper models down to the
		// underlying SampleSearchTableModel row, so sorting or filtering in the view still selects
		// the right sample.
		int actualRow = TableModelWrapperUtils.getActualRowAt(TableModelWrapperUtils.getActualTableModel(
				table.getModel()), rowNumber);

		entitys = ((SampleSearchTableModel) (TableModelWrapperUtils.getActualTableModel(table.getModel())))
				.getSampleAtRow(actualRow);
		
		SampleTriageTabData data = new SampleTriageTabData();
		data.setSampleId(entitys.getSampleID());
		data.setTabDisplayName(entitys.getSampleID());
		data.setTabKey("SearchSpawnedTab");
		// This analysis type comes from the search entity; for jobs that are not added-sample jobs
		// it is replaced below by the ANALYSIS_TYPE job property.
		data.setAnalysisType(AnalysisType.getAnalysisType(entitys.getAnalysisType()));

		if (isCNVtype) {
			data.setCytoSeqTab(true);
		} else {
			data.setCytoSeqTab(false);
		}

		// The duplicate check compares tab data and the CytoSeq flag, so one sample can have both
		// a variant tab and a CNV tab open at once.
		if (isSearchResultTabAlreadyOpen(data, scTriageTabPane) != -1) {
			JOptionPane.showMessageDialog(splitPane, Messages.getMessage(152164));
			return false;
		}
		gprFactory.getGPREntityDao("JobDao"); //$NON-NLS-1$
		IGPREntityDao jobDao = gprFactory.getGPREntityDao("JobDao"); //$NON-NLS-1$
		// The job ID is looked up from the sample ID through the DAO query key
		// GET_JOB_ID_FROM_SAMPLE_ID.
		String jobId = (String) jobDao.getEntityData(entitys.getSampleID(), "GET_JOB_ID_FROM_SAMPLE_ID", null);

		SureCallJobArguements surewaveJobArg = null;
		String jobFolderPath = "";

		boolean addedSampleJob = false;
		// For added-sample jobs the folder lookup below is skipped, so jobFolderPath stays "" and
		// surewaveJobArg stays null for the rest of the method.
		if (entitys.getJobCategory().equals("ADDED_SAMPLED_JOB")) {
			addedSampleJob = true;
		}

		if (!addedSampleJob) {
			jobFolderPath = PipelineUtil.getJobOutPutFolderPathFor(jobId, entitys.getSampleID());
			surewaveJobArg = WorkflowInfoUtil.getSureCallJobArgumentsAt(jobFolderPath);

			// Both folder checks apply only when no job arguments could be read from the folder.
			if (surewaveJobArg == null && !new File(jobFolderPath).canRead()) {
				JOptionPane.showMessageDialog(splitPane, Messages.getMessage(152232));
				return false;
			}

			if (surewaveJobArg == null && !new File(jobFolderPath).exists()) {
				JOptionPane.showMessageDialog(splitPane,
						Messages.applyPattern(152589, new String[] { entitys.getSampleID() }));
				return false;
			}
		}

		// setDividerLocation(double) takes a proportion, so the divider moves to a quarter of the
		// split pane's size.
		if (splitPane.getDividerLocation() == 1 || splitPane.getDividerLocation() > 0.7) {
			splitPane.setDividerLocation(0.25);
		}

		ArrayList<String> inputVcfFiles = null;
		boolean isSaved = Boolean.valueOf(String.valueOf(jobDao.getEntityData(jobId,
				"IS_JOB_SAVED_IN_DB", null)));
		String inputVcfFilePath = "";

		// A CNV sample from a regular job uses <jobFolder>/<sampleId>.vcf; for example, folder
		// /out/J1 and sample S1 give /out/J1/S1.vcf.
		if (isCNVtype && !addedSampleJob) {
			inputVcfFilePath = new File(jobFolderPath, entitys.getSampleID() + ".vcf").getAbsolutePath();
		} else {
			GenerateWFVCFFile wVcf = new GenerateWFVCFFile();

			if (surewaveJobArg != null) {
				wVcf.setSureCallJobArguments(surewaveJobArg);
				wVcf.setActualJobId(surewaveJobArg.getJobArguements().getJobID());
				wVcf.setOutputFileList(surewaveJobArg.getOutputVCFList());
			}
			// Only the first generated file is used, so the list must hold at least one entry.
			inputVcfFiles = wVcf.generateInputFileList(entitys.getSampleIDs(), false, addedSampleJob, true, c.get("searchVarientListForSampleId"));
			inputVcfFilePath = inputVcfFiles.get(0);
		}

		// For CNV tabs this input file is replaced at the end of the CNV block.
		data.setInputFile(inputVcfFilePath);

		if (!new File(inputVcfFilePath).exists()) {
		}

		if (isCNVtype) {
			GenerateCNVFile cnvFile = new GenerateCNVFile();
			if (surewaveJobArg != null) {
				cnvFile.setSureCallJobArguments(surewaveJobArg);
				cnvFile.setOutputFileList(surewaveJobArg.getOutputCNVList());
				cnvFile.setActualJobId(surewaveJobArg.getJobArguements().getJobID());
			}

			ArrayList<String> listOfSamples = new ArrayList<String>();
			listOfSamples.add(entitys.getSampleID());
			
			// An empty CNV list is reported with the same message used for a missing job folder.
			ArrayList<String> cnvFiles = cnvFile.generateInputFileList(listOfSamples, false, addedSampleJob, true, c.get("searchCNVVarientListForSampleId"));
			if (cnvFiles.isEmpty()) {
				JOptionPane.showMessageDialog(splitPane,
						Messages.applyPattern(152589, new String[] { entitys.getSampleID() }));
				return false;
			}
			inputVcfFilePath = cnvFiles.get(0);

			// The CNV file has the chromosome in column 0 and the start in column 1, and no header
			// row is expected beyond an optional CytoSeq marker line.
			int chr = 0;
			int pos = 1;

			sortEntriesByChrAndStart(inputVcfFilePath, chr, pos, false);

			data.setInputFile(inputVcfFilePath);
			data.setCytoSeqTab(true);
			data.setTabKey("SearchSpawnedCNVTab");

		}

		data.setJobFolderPath(jobFolderPath);

		// If the entity's BAM path is set but missing on disk and job arguments exist, the path
		// falls back to the first entry of the inputBamsForQC job property, or to the sample
		// info's BAM name when that list is empty.
		String bamFile = entitys.getBamFileName() == null ? "" : entitys.getBamFileName();
		File file = new File(bamFile);
		if (!bamFile.equals("") && !file.exists() && surewaveJobArg != null) {
			List inputBamList = PipelineUtil.convertStringToList(((String) surewaveJobArg.getJobArguements()
					.getJobProperties().get("inputBamsForQC")));
			if (inputBamList == null || inputBamList.size() == 0) {
				if (surewaveJobArg.getSureCallInputFile().getSampleInfo() != null) {
					bamFile = surewaveJobArg.getSureCallInputFile().getSampleInfo().getbamFileName();
				}
			} else {
				bamFile = (String) PipelineUtil.convertStringToList((String) surewaveJobArg.getJobArguements().getJobProperties()
						.get("inputBamsForQC")).get(0);
			}
		}
		// An empty path becomes null, so the IGV data then has no BAM file.
		bamFile = bamFile.equals("") ? null : bamFile;
		data.igvData.setBamFilePath(bamFile);

		data.setSureCallJobArguments(surewaveJobArg);
		String bamName = "";
		if (data.igvData.getBamFilePath() != null) {
			bamName = data.igvData.getBamFilePath();
		}

		if (data.igvData.getBamFilePath() != null) {
		}

		// A missing ANALYSIS_TYPE property gives "", which selects the single-sample model below.
		// For added-sample jobs analysisType keeps its initial single space, which is not empty,
		// so those jobs fall through to the final branch.
		if (!entitys.getJobCategory().equals("ADDED_SAMPLED_JOB")) {
			analysisType = surewaveJobArg.getJobArguements().getJobProperties().get("ANALYSIS_TYPE") == null ? ""
					: (String) surewaveJobArg.getJobArguements().getJobProperties()
							.get("ANALYSIS_TYPE");

			data.setAnalysisType(AnalysisType.getAnalysisType(analysisType));
		}

		if (scTriageTabPane.getTabData().getTableModels().size() <= (scTriageTabPane.getActualNumberOfTabs()
				+ PipelineUtil.getIntProperty("MAXIMUM_NON_MANDATORY_TAB_COUNT", 3)
				+ MANDATORY_TAB_COUNT)) {

			int numberOfTabs = scTriageTabPane.getTabData().getTableModels().size();
			// The tab title is SR_<sampleId>, or CNV_SR_<sampleId> on the CNV path.
			String sTabItemText = "SR_" + entitys.getSampleID();
			ArrayList<String> tempArrList = new ArrayList<String>();
			tempArrList.add(data.getInputFile());
			NotesColumnUtility obj_NotesColumnUtility = (NotesColumnUtility) MainApp.getSpringAppContext().getBean(
					"notesColumnUtility");
			TriageTableFilterPanel filterPane = (TriageTableFilterPanel) c.get("filterPanel");

			if (analysisType.isEmpty()) {
				setVcfModel(model, "SCTABLE_MODEL_SINGLE_SAMPLE_RESULTS", scTriageTabPane, obj_NotesColumnUtility,
						tempArrList, surewaveJobArg);
				
			} else if (analysisType.equals("PAIR")) {	
				setVcfModel(model, "SCTABLE_MODEL_TUMOR_RESULTS", scTriageTabPane, obj_NotesColumnUtility,
						tempArrList, surewaveJobArg);
				
			} else if (analysisType.equals("FAMILY")) {
				if(PipelineUtil.versionComparator(surewaveJobArg.getJobArguements().getReleasedVersion(),"4.1.0.0")<0){
					setVcfModel(model, "SCTABLE_MODEL_TRIO_RESULTS", scTriageTabPane, obj_NotesColumnUtility,
							tempArrList, surewaveJobArg);
				}else{
					setVcfModel(model, "SCTABLE_MODEL_TRIO_RESULTS_NEW", scTriageTabPane, obj_NotesColumnUtility,
							tempArrList, surewaveJobArg);
				}
			} else {
				boolean isAIO = false;
				if (surewaveJobArg != null) {
					isAIO = surewaveJobArg.getJobArguements().getAnalysisType().equals(AnalysisType.AIO);

				}

				if (isCNVtype) {
					sTabItemText = "CNV_SR_" + entitys.getSampleID();
					if (isAIO) {
						model = (SureCallTableModel) MainApp.getSpringAppContext().getBean(
								"SCTABLE_MODEL_AIO_CNV");
					} else {
						model = (SureCallTableModel) MainApp.getSpringAppContext().getBean(
								"SCTABLE_MODEL_CYTOSEQ_CNV");
					}
					// The loader factory is taken from the model at index 0, so the panel must
					// already hold at least one model.
					model.setLoaderFactory(((SureCallTableModel) scTriageTabPane.getTabData().getTableModels().get(0))
							.getLoaderFactory());
					model.getLoaderFactory().getInputFilesAndInitializeLoaderBeans(tempArrList,
							"CYTOSEQ_FILE_LOADER", surewaveJobArg);
					// Job arguments are set only when the bean does not already carry them,
					// whereas setVcfModel always sets them.
					if (model.getSureCallJobArgs() == null) {
						model.setSureCallJobArgs(surewaveJobArg);
					}
					triageTable = new CNVTriageTable(model);
					((CNVTriageTable) triageTable).setNotesColumnUtility(obj_NotesColumnUtility);
				} else if (isAIO) {
					setVcfModel(model, "SCTABLE_MODEL_CYTOSEQ_SNP_AIO", scTriageTabPane, obj_NotesColumnUtility,
							tempArrList, surewaveJobArg);
					
				} else {
					setVcfModel(model, "SCTABLE_MODEL_CYTOSEQ_SNP", scTriageTabPane, obj_NotesColumnUtility,
							tempArrList, surewaveJobArg);
					
				}
			}
			
			// All triage columns are made visible for the new tab.
			model.getTriageColumns().setTriageDisplayColumns(
					new ArrayList<>(model.getTriageColumns().getTriageAllColumns()));
			data.setTabDisplayName(sTabItemText);

			if (surewaveJobArg != null) {
				// Category column names are built as <category>-<template>; for example,
				// SELECTED_CATEGORIES "A,B" with TEMPLATE_NAME "T" gives "A-T" and "B-T".
				String templateName = (String) surewaveJobArg.getJobArguements().getSureCallDataFile()
						.getAnalysisMethod().getParamMap().get("TEMPLATE_NAME");
				String[] categorizationCategories = ((String) surewaveJobArg.getJobArguements().getSureCallDataFile()
						.getAnalysisMethod().getParamMap().get("SELECTED_CATEGORIES")).split(",");
				String[] coulumnNames = new String[categorizationCategories.length];
				int iCoulmn = 0;
				for (String cm : categorizationCategories) {
					coulumnNames[iCoulmn++] = cm + "-" + templateName;
				}
				model.setCategoryNames(coulumnNames);
				model.setCategorizationUsed((String) surewaveJobArg.getJobArguements().getSureCallDataFile()
						.getAnalysisMethod().getParamMap().get("TEMPLATE_NAME"));
				model.setDesignList(getTrackListForSample(surewaveJobArg));
			}
			model.setTriageTabData(data);

			ArrayList<String> bamFiles = new ArrayList<String>();
			bamFiles.add(bamFile);

			model.setBamFiles(bamFiles);
			// Loading runs after tab data, categories, design tracks and the BAM list have been
			// set on the model.
			model.load();

			model.setTriageTableFilterPanel(filterPane);

			ActionFactory actionFactory = scTriageTabPane.getActionFactory();
			SCTriageTabbedPane tabs = new SCTriageTabbedPane(triageTable);
			tabs.setActionFactory(actionFactory);
			// Adds the table, model and tabbed pane to the panel's tab data; the model list is
			// what the tab limit and the duplicate check count and search.
			scTriageTabPane.getTabData().getTables().add(triageTable);
			model.setActionFactory(actionFactory);

			scTriageTabPane.getTabData().getTableModels().add(model);
			scTriageTabPane.getTabData().getTabs().add(tabs);

			TriageUtil.addMouseListenerToTable(triageTable, actionFactory);

			TriageUtil.setFilterableTable(triageTable);

			// Titles longer than 15 characters are cut to 12 plus "...", so "SR_SAMPLE_000123"
			// shows as "SR_SAMPLE_00...". The full name is passed to addTab as the tooltip.
			String str = tabs.getModel().getTriageTabData().getTabDisplayName();
			if (str.length() > 15) {
				str = str.substring(0, 12) + "...";
			}
			scTriageTabPane.getAllTabbedPane().addTab(str, null, tabs,
					tabs.getModel().getTriageTabData().getTabDisplayName());
			scTriageTabPane.addListnerToPane(tabs);

			// numberOfTabs was counted before the new model was added, and it is used as the index
			// of the new tab.
			scTriageTabPane.getAllTabbedPane().setSelectedIndex(numberOfTabs);
		}
		return true;
	}

	// Rewrites the tab-separated file sorted by chromosome, then by start position
	private void sortEntriesByChrAndStart(final String inputVcfFilePath, final int chr, final int pos,
			boolean hasHeader) {
		// Reads the whole file into memory, sorts the rows, renames the original to
		// <path>.UnSorted and writes the sorted rows under the original name. An IOException is
		// only printed, leaving the files as they were at that point.
		File inputFile = new File(inputVcfFilePath);
		try {
			BufferedReader br = new BufferedReader(new FileReader(inputFile));
			String line = null;
			List<String[]> lines = new ArrayList<String[]>();
			final int chrColNumber = chr;
			final int startColNumber = pos;

			String headers = "";
			boolean isCytoSeqFile = false;
			// If the first line equals "#" plus the CytoSeq message text, it is kept as the
			// header. Otherwise it stays in line and is added below as the first data row.
			if ((line = br.readLine()) != null) {
				if (line.equalsIgnoreCase("#" + Messages.getMessage(151068))) {
					isCytoSeqFile = true;
					headers += line;
					line = null;
				}
			}
			// With hasHeader, the next line is also treated as a header. For a non-CytoSeq file
			// that is the already-read first line.
			if (hasHeader) {
				if (isCytoSeqFile)
					headers += "\n" + br.readLine();
				else
					headers = line;
				line = null;
			}
			if (line != null) {
				String[] currArr = line.split("\t");
				lines.add(currArr);
			}

			System.out.println("Reading start :" + System.currentTimeMillis());

			while ((line = br.readLine()) != null) {
				String[] currArr = line.split("\t");
				lines.add(currArr);
			}
			br.close();
			System.out.println("Reading stop :" + System.currentTimeMillis());
			// Rows are ordered by numeric chromosome, then by numeric start. Rows equal on both
			// keep their relative order because Collections.sort is stable.
			Collections.sort(lines, new Comparator<String[]>() {
				@Override
				public int compare(String[] arr1, String[] arr2) {
					int arr1Chr = Integer.valueOf(getChromValue((String) arr1[chrColNumber]));
					int arr2Chr = Integer.valueOf(getChromValue((String) arr2[chrColNumber]));

					if (arr1Chr > arr2Chr) {
						return 1;
					}

					if (arr1Chr < arr2Chr) {
						return -1;
					}

					// Start values are parsed as int, so a non-numeric start throws
					// NumberFormatException. The surrounding catch handles only IOException, so
					// that exception is not caught here.
					int arr1Pos = Integer.valueOf((String) arr1[startColNumber]);
					int arr2Pos = Integer.valueOf((String) arr2[startColNumber]);
					if (arr1Pos > arr2Pos) {
						return 1;
					}

					if (arr1Pos < arr2Pos) {
						return -1;
					}

					return 0;
				}

				// Drops the first three characters and maps M, X and Y to 23, 24 and 25; for
				// example, "chr7" gives 7 and "chrX" gives 24. Other non-numeric names fail when
				// parsed.
				private String getChromValue(String chr) {
					String chromosome = chr.substring(3, chr.length());
					if (chromosome.equalsIgnoreCase("m"))
						return "23";
					else if (chromosome.equalsIgnoreCase("x"))
						return "24";
					else if (chromosome.equalsIgnoreCase("y"))
						return "25";
					else
						return chromosome;
				}
			});
			// The unsorted original stays on disk as <path>.UnSorted until the delete below.
			inputFile.renameTo(new File(inputFile + ".UnSorted"));
			BufferedWriter wr = new BufferedWriter(new FileWriter(inputVcfFilePath));
			if (!headers.isEmpty())
				wr.write(headers + "\n");
			System.out.println("Writing Start: " + System.currentTimeMillis());
			// Every field, including the last, is followed by a tab, so each written row ends with
			// a tab before the newline.
			for (String[] currArr : lines) {
				int size = currArr.length;
				for (int i = 0; i < size; i++) {
					wr.write((String) currArr[i] + "\t");
				}
				wr.write("\n");
			}
			wr.close();
			// The DELETE_UNSORTED_FILE property defaults to true.
			if (PipelineUtil.getBooleanProperty("DELETE_UNSORTED_FILE", true)) {
				if (!(new File(inputFile + ".UnSorted")).delete()) {
					inputFile.deleteOnExit();
				}
			}
			System.out.println("Writing Stop: " + System.currentTimeMillis());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the 0-based position in the panel's model list of the first model whose tab data
	 * equals newTabData and has the same CytoSeq flag, or -1 when none matches.
	 */
	private int isSearchResultTabAlreadyOpen(TriageTabData newTabData, SCTriageTablePanel triagetabPanel) {
		int count = -1;
		for (SureCallTableModel model : triagetabPanel.getTabData().getTableModels()) {
			count++;
			if (model.getTriageTabData().equals(newTabData)) {
				if (model.getTriageTabData().isCytoSeqTab() == newTabData.isCytoSeqTab())
					return count;
			}
		}
		return -1;
	}

	/**
	 * Builds the design track file list from the job's design map. For trio, tumor and AIO jobs
	 * the map comes from the first sample of the input file, and otherwise from the input file
	 * itself. The map must contain ASSAY.
	 */
	private ArrayList<String> getTrackListForSample(SureCallJobArguements surewaveJobArg) {
		ArrayList<String> trackList = new ArrayList<String>();
		HashMap<String, String> designmap = null;

		if (surewaveJobArg.getAnalysisType() == AnalysisType.TRIO.getValue()) {
			designmap = ((AbstractSureCallDataFile) ((TrioSureCallDataFile) (Object) surewaveJobArg.getSureCallInputFile())
					.getTrioSamples().get(0)).getDesignInfo();
		} else if (surewaveJobArg.getAnalysisType() == AnalysisType.TUMOR.getValue()) {
			designmap = ((AbstractSureCallDataFile) ((TumorSureCallDataFile) (Object) surewaveJobArg.getSureCallInputFile())
					.getTumorSamples().get(0)).getDesignInfo();
		} else if (surewaveJobArg.getAnalysisType() == AnalysisType.AIO.getValue()) {
			designmap = ((AbstractSureCallDataFile) ((AIOSureCallDataFile) (Object) surewaveJobArg.getSureCallInputFile())
					.getAioSamples().get(0)).getDesignInfo();
		} else {
			designmap = surewaveJobArg.getSureCallInputFile().getDesignInfo();
		}

		// Amplicon target intervals are added for any assay when present.
		if (designmap.get("ampliconTargetIntervalsFilePath") != null) {
			trackList.add(designmap.get("ampliconTargetIntervalsFilePath"));
		}

		if (designmap.get("ASSAY").equals("ASSAY_SURESELECT")) {
			if (designmap.get("coveredIntervalsFilePath") != null) {
				Object regionPadding = surewaveJobArg.getJobArguements().getSureCallDataFile().getAnalysisMethod()
				.getParamMap().get(IParameters.REGION_PADDING_FLAG);
				// Padding counts as on only when the flag's string form, trimmed, is "true", so
				// Boolean.TRUE and " true " both qualify.
				if (regionPadding != null && String.valueOf(regionPadding).trim().equals("true")){
					trackList.add(designmap.get("paddedCoveredIntervalsFilePath"));
				}else
					trackList.add(designmap.get("coveredIntervalsFilePath"));
			}
		}

		// HALO assays add the analyzable target intervals when present.
		if (designmap.get("ASSAY").equals("ASSAY_HALO")) {
			if (designmap.get("analyzableTargetIntervalsFilePath") != null) {
				trackList.add(designmap.get("analyzableTargetIntervalsFilePath"));
			}
		}

		return trackList;
	}

	/**
	 * Assigns the shared model and triageTable fields rather than the model argument. It creates
	 * the bean named by modelKey, borrows the loader factory from the first tab's model,
	 * initializes the VCF file loader with tempArrList, and wraps the model in a VcfTriageTable.
	 */
	private void setVcfModel(SureCallTableModel model, String modelKey, SCTriageTablePanel scTriageTabPane,
			NotesColumnUtility obj_NotesColumnUtility, List<String> tempArrList, SureCallJobArguements surewaveJobArg) {
		
		this.model = (SureCallTableModel) MainApp.getSpringAppContext().getBean(modelKey);

		this.model.setLoaderFactory(((SureCallTableModel) scTriageTabPane.getTabData().getTableModels().get(0))
				.getLoaderFactory());
		this.model.getLoaderFactory().getInputFilesAndInitializeLoaderBeans(tempArrList,
				"VCF_FILE_LOADER", surewaveJobArg);
		this.model.setSureCallJobArgs(surewaveJobArg);
		triageTable = new VcfTriageTable(this.model);
		((VcfTriageTable) triageTable).setNotesColumnUtility(obj_NotesColumnUtility);
	}

	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * Must be called before doJob, which reads the job DAO through this factory.
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}
}

/*
 * Builds XLS reports from the triage tables: a CNV report, a mutation report and a translocation
 * report. Each action reads the job arguments, analysis type and analysis method from table model
 * 0, then picks which table to export from the analysis type and parameter flags. It asks for a
 * save file, commits any cell edit in progress on that table, and fills a parameter map. The map
 * goes to the "generateCnvXLSReport" or "generateMutationXLSReport" command task, which is passed
 * to showreport and returned. The mutation and translocation actions share xlsTask and differ only
 * in the table index and the file name suffix. A null return means cancel or a failed check.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.util.WorkflowInfoUtil;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.grid.SortableTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * <p>
 * Generate xls reports from the triage tables
 * <p>
 */
public class ReportXLSActions extends AbstractAction {

    /**
     * Command manager shared by all actions. It is filled from MostUsedBeans on first use, in this
     * method or in xlsTask.
     */
    CommandManager cmdMgr;

    public ReportXLSActions() {
    }

    /**
     * Builds the CNV XLS report. All job data comes from the first table model. AIO jobs use table
     * 1 and "<id>_CNV_Report"; tumor/normal pairs use table 1 (their CNV tab follows the result
     * tab); all others use table 0. Non-AIO jobs get "<id>_CNV_LOH_Report", e.g. "S7" gives
     * "S7_CNV_LOH_Report".
     */
    @Action
    public Task<Object, Object> generateCnvXlsReport() {

        if (cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }

        // The models list and the tables list must line up by index, because the index chosen
        // below is applied to the tables.
        List tableModelsList = this.helper.getTableModels();
        
        SureCallJobArguements sureCallArg = ((SureCallTableModel) tableModelsList.get(0)).getSureCallJobArgs();
        // This action needs a non-null analysis type, since getAnalysisType is called on it; the
        // mutation paths fall back to single sample instead.
        AnalysisType analysisType = ((SureCallTableModel) tableModelsList.get(0)).getTriageTabData().getAnalysisType();
        JobArguments jobArguements = sureCallArg.getJobArguements();

        Map<Object, Object> paramMap = new HashMap<Object, Object>();

        // The analysis method supplies both the report's method data and the tumor/normal flag
        // used to choose the table.
        AnalysisMethod analysisMethodObject = jobArguements.getSureCallDataFile().getAnalysisMethod();
        String releasedVersion = sureCallArg.getJobArguements().getReleasedVersion();

        Properties analysisMethodProperties = WorkflowInfoUtil.createPropertyFromJobArguments(jobArguements);
        String sampleId = ((SampleInfo) sureCallArg.getJobArguements().getSampleInfoList().get(0)).getSampleID();
        String genomeBuild = sureCallArg.getJobArguements().getGenomeBuild();

        // Default file name
        String fileName = sampleId + "_CNV_LOH_Report";
        // The "AIO" test ignores case here and when the table index is chosen.
        if ("AIO".equalsIgnoreCase(analysisType.getAnalysisType())) {
            fileName = sampleId + "_CNV_Report";
        }

        // Get the saving location
        GPRFileChooserDialog fc = new GPRFileChooserDialog(this.helper.getParent(), fileName, "xls");
        fc.setApproveButtonText(Messages.getMessage(150402));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int tableIndex = 0;
        // Boolean.parseBoolean treats a missing flag as false. Example: "PAIR" with the flag
        // "true" gives table 1, while "PAIR" without the flag keeps table 0.
        if (analysisType.getAnalysisType().equalsIgnoreCase("AIO") || ("PAIR".equalsIgnoreCase(analysisType.getAnalysisType())
                && Boolean.parseBoolean(analysisMethodObject.getParamHashMap().get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG)))) {
            tableIndex = 1;
        }
        if (fc.showCustomSaveDialog(this.helper.getParent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        try {
            // Only the parent folder is checked, since the report file may not exist yet; a
            // failure prints the trace and returns null.
            GenePanelUtility.checkForSCFileNotFoundException(fc.getSelectedFile().getParentFile(),
                    Messages.getMessage(152229));
        } catch (SCDataNotAccessibleException e) {
            e.printStackTrace();
            return null;
        }

        // For AIO and tumor/normal pair jobs the tables list must contain at least two entries.
        SortableTable table = (SortableTable) this.helper.getTables().get(tableIndex);
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // The design name comes from the design info of the job's first data file.
        Object designFileName = ((AbstractSureCallDataFile) jobArguements.getSureCallDataFile().getDataList().get(0))
                .getDesignInfo().get("DESIGN_NAME");

        paramMap.put("ANALYSIS_METHOD", analysisMethodObject);
        paramMap.put("table", table);
        paramMap.put("saveFilePath", fc.getSelectedFile());
        paramMap.put("PARENT", helper.getParent());
        paramMap.put("ANALYSIS_METHOD_PROPERTIES", analysisMethodProperties);
        paramMap.put("SAMPLE_ID", sampleId);
        paramMap.put("GENOME_BUILD", genomeBuild);
        paramMap.put("DESIGN_NAME", designFileName);
        // The analysis type is passed as the raw string from getAnalysisType, e.g. "AIO" or
        // "PAIR".
        paramMap.put("ANALYSIS_TYPE", analysisType.getAnalysisType());
        paramMap.put("VERSION_NUMBER", releasedVersion);

        CommandTask task = (CommandTask) cmdMgr.getCommandTask("generateCnvXLSReport", paramMap);
        showreport(task);
        return (Task) task;
    }

    @Action
    public Task generateXlsReport() {

        // The command manager is not fetched here, because xlsTask does it for both report
        // actions.
        List tableModelsList = this.helper.getTableModels();
        SureCallJobArguements sureCallArg = ((SureCallTableModel) tableModelsList.get(0)).getSureCallJobArgs();
        AnalysisType analysisType = ((SureCallTableModel) tableModelsList.get(0)).getTriageTabData().getAnalysisType();
        String analysisTypeString = "";
        // A missing analysis type is treated as single sample when choosing the table.
        if (null == analysisType) {
            analysisTypeString = AnalysisType.SINGLE_SAMPLE.toString();
        } else {
            analysisTypeString = analysisType.toString();
        }
        int index = getRequiredIndexForMutationXlsReport(analysisTypeString,
                sureCallArg.getJobArguements().getSureCallDataFile().getAnalysisMethod());
        // Example: sample "S7" gives the default file name "S7_Mutation_Report".
        return xlsTask(index, "Mutation_Report");
    }

    /**
     * Starts from table 1 and switches to the last tab named as the translocation tab is named
     * (message 152602), ignoring case. A true site-selected flag then forces table 2, overriding
     * the tab search.
     */
    @Action
    public Task generateTransLocationXlsReport() {

        // Table 1 is the default when no tab's display name matches.
        int index = 1;
        // check if translocation tab is displayed
        List tableModelsList = this.helper.getTableModels();
        for (SureCallTableModel sca : (List<SureCallTableModel>) tableModelsList) {
            if (sca.getTriageTabData().getTabDisplayName().equalsIgnoreCase(Messages.getMessage(152602))) {
                index = tableModelsList.indexOf(sca);
            }
        }

        // A missing property counts as false. Calling toString lets both a Boolean and a String
        // "true" select table 2.
        Object isTransChromSiteSelected = ((SureCallTableModel) tableModelsList.get(0)).getSureCallJobArgs()
                .getJobArguements().getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS");
        if (isTransChromSiteSelected == null) {
            isTransChromSiteSelected = false;
        }

        if (Boolean.parseBoolean(isTransChromSiteSelected.toString())) {
            index = 2;
        }

        return xlsTask(index, "TRANSLOCATION_REPORT");
    }

    /**
     * generates xls report
     * 
     * @param tableIndex
     * @param xlsReportType
     * @return Task result of the xls report
     */
    private Task xlsTask(int tableIndex, String xlsReportType) {

        // Fetching the command manager here covers both callers, generateXlsReport and
        // generateTransLocationXlsReport.
        if (cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }

        List tableModelsList = this.helper.getTableModels();
        SureCallJobArguements jobArgs = ((SureCallTableModel) tableModelsList.get(0)).getSureCallJobArgs();
        AnalysisType analysisType = ((SureCallTableModel) tableModelsList.get(0)).getTriageTabData().getAnalysisType();
        String analysisTypeString = "";
        if (null == analysisType) {
            analysisTypeString = AnalysisType.SINGLE_SAMPLE.toString();
        } else {
            analysisTypeString = analysisType.toString();
        }
        AnalysisMethod analysisMethodObject = jobArgs.getJobArguements().getSureCallDataFile().getAnalysisMethod();
        String releasedVersion = jobArgs.getJobArguements().getReleasedVersion();
        // The sample ID and name both come from sample info entry 0; the ID builds the file name
        // and the name goes into the map.
        String sampleId = ((SampleInfo) jobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleID();
        String sampleName = ((SampleInfo) jobArgs.getJobArguements().getSampleInfoList().get(0)).getSampleName();
        String genomeBuild = jobArgs.getJobArguements().getGenomeBuild();
        Map<Object, Object> paramMap = new HashMap<Object, Object>();

        // Default file name
        String fileName = sampleId + "_" + xlsReportType;
        // Get the saving location
        GPRFileChooserDialog fc = new GPRFileChooserDialog(this.helper.getParent(), fileName, "xls");
        fc.setApproveButtonText(Messages.getMessage(150402));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (fc.showCustomSaveDialog(this.helper.getParent()) != JFileChooser.APPROVE_OPTION) {

            return null;
        }

        SureCallTableModel sureCallTableModel = (SureCallTableModel) tableModelsList.get(tableIndex);
        // tableIndex must be a valid index into the tables list, or this lookup throws.
        SortableTable table = (SortableTable) this.helper.getTables().get(tableIndex);
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        Properties analysisMethodProperties = WorkflowInfoUtil
                .createPropertyFromJobArguments(jobArgs.getJobArguements());

        paramMap.put("ANALYSIS_METHOD", analysisMethodObject);
        paramMap.put("table", table);
        paramMap.put("saveFilePath", fc.getSelectedFile());
        paramMap.put("PARENT", helper.getParent());
        paramMap.put("ANALYSIS_METHOD_PROPERTIES", analysisMethodProperties);
        paramMap.put("sampleName", sampleName);
        paramMap.put("GENOME_BUILD", genomeBuild);
        // A null analysis type is reported as SINGLE_SAMPLE's type string.
        paramMap.put("ANALYSIS_TYPE", (null == analysisType ? AnalysisType.SINGLE_SAMPLE : analysisType).getAnalysisType());
        paramMap.put("DESIGN_NAME", ((AbstractSureCallDataFile) jobArgs.getJobArguements().getSureCallDataFile().getDataList()
                .get(0)).getDesignInfo().get("DESIGN_NAME"));
        paramMap.put("VERSION_NUMBER", releasedVersion);

        CommandTask task = (CommandTask) cmdMgr.getCommandTask("generateMutationXLSReport", paramMap);
        showreport(task);
        return (Task) task;
    }

    /**
     * CYTOSEQ maps to table 1 and "AIO" to table 2. PAIR or TUMOR with the CNV caller flag true
     * gives table 0 when the SNPPET and tumor/normal flags are also both true, and table 1
     * otherwise. Example: PAIR with CNV true, SNPPET true and tumor/normal false gives 1.
     * containsKey guards each flag lookup, so an absent flag counts as false.
     */
    private int getRequiredIndexForMutationXlsReport(String analysisTypeString, AnalysisMethod analysisMethod) {

        if (AnalysisType.CYTOSEQ.toString().equals(analysisTypeString)) {
            return 1;
        } else if (("AIO".equals(analysisTypeString))) {
            return 2;
        } else if (("PAIR".equals(analysisTypeString) || AnalysisType.TUMOR.toString().equals(analysisTypeString))
                && analysisMethod.getParamHashMap().containsKey(IParameters.CNV_CALLER_FLAG)
                && Boolean.valueOf(analysisMethod.getParamHashMap().get(IParameters.CNV_CALLER_FLAG).toString()))
        {
            if(analysisMethod.getParamHashMap().containsKey(IParameters.SNPPET_SNP_CALLER_FLAG)
                    && Boolean.valueOf(analysisMethod.getParamHashMap().get(IParameters.SNPPET_SNP_CALLER_FLAG).toString())
                    && analysisMethod.getParamHashMap().containsKey(IParameters.TUMOR_NORMAL_SAMPLES_FLAG)
                    && Boolean.valueOf(analysisMethod.getParamHashMap().get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG).toString()))
            {
                return 0;
            }
            else {
            return 1;
            }
        } else if (AnalysisType.SINGLE_SAMPLE.toString().equals(analysisTypeString) || "FAMILY".equals(analysisTypeString)) {
            return 0;
        } else {
            return 0;
        }
    }

}

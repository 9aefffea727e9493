/*
 * Builds argument maps for named commands that open triage results, open the variant search
 * dialog, load VCF files or folders into a repository index, and search that repository. Each
 * action takes the command manager from MostUsedBeans on first use and gathers its arguments in
 * one of two ways. Some fire a request on the helper's shared change map and read back what
 * listeners stored there; others ask the user through a dialog. Each then returns the command task
 * for the framework to run. The two change-map actions clear that map once its values are copied.
 * The three repository actions first create the repository under the COMMON_STORAGE_DIR property
 * when VariantRepository reports it empty.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.SampleSearchEntity;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.dialog.GPRFolderChooserDialog;
import com.telvizo.genepanel.ui.model.SampleSearchTableModel;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.variantrepository.VariantRepository;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class VariantDataBaseActions extends AbstractAction {
    /**
     * Filled from MostUsedBeans on the first action call and reused afterwards; it is
     * package-private and not final, so it can also be set before an action runs.
     */
    CommandManager cmdMgr;

    /**
     * Calls the appropriate command class after setting all the parameters into a HashMap.
     * 
     * @return the command task opening the triage view
     */
    @Action
    public Task OpenTriage() {
        if (this.cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }
        // Listeners on the change map are expected to answer this request by storing the result
        // table, split pane, panels and search model under the keys read below, so the fire must
        // come before these reads.
        helper.getChangeMap().firePropertyChange("REQUEST_DATA_FOR_OPEN_SEARCH_RESULT", null);
        HashMap map = new HashMap();
        map.put("searchResultTable", helper.getChangeMap().get("searchResultTable"));
        map.put("splitPane", helper.getChangeMap().get("splitPane"));
        map.put("tablePanel", helper.getChangeMap().get("tablePanel"));
        map.put("filterPanel", helper.getChangeMap().get("filterPanel"));
        map.put("searchVarientListForSampleId", helper.getSearchVarientListForSampleId());
        map.put("searchCNVVarientListForSampleId", helper.getSearchCNVVarientListForSampleId());
        helper.getChangeMap().put("REQUEST_DATA_FOR_OPEN_SEARCH_RESULT", null);
        // The search model is wrapped for sorting; TableModelWrapperUtils walks the wrappers down
        // to the SampleSearchTableModel, whose button row is then used directly as an index into
        // its sample entries list.
        SampleSearchTableModel model = (SampleSearchTableModel)TableModelWrapperUtils.getActualTableModel(
                        (SortableTableModel)helper.getChangeMap().get("searchModel"), SampleSearchTableModel.class);
        map.put("rowNumber", model.getButtonRow());
        boolean isCnvType = false;
        String varType = ((SampleSearchEntity)model.getSampleEntries().get(model.getButtonRow())).getVariantType();
        // Only the exact, case-sensitive type string CNV/LOH sets isCNVtype; any other type leaves
        // it false.
        if (varType.equals("CNV/LOH")) {
            isCnvType = true;
        }

        map.put("isCNVtype", isCnvType);
        map.put("PARENT", helper.getParent());
        CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("OpenTriageWorker", map);
        // Empties the shared change map after its values are copied, so values gathered for this
        // request do not remain for the next action.
        helper.getChangeMap().clear();
        return (Task)task;
    }

    /**
     * Calls the appropriate command class after setting all the parameters into a HashMap.
     * 
     * @return the command task showing the search variants dialog, or null if no row is selected
     */
    @Action
    public Task gotoSearchVariants() {
        if (this.cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }

        // With no selected row in the current tab's table, an error dialog is shown and null
        // returned before any request is fired.
        if (helper.getCurrentTabHolder().getTable().getSelectedRowCount() == 0) {
            String message = Messages.getMessage(151924);
            String infoTitle = Messages.getMessage(150198);
            JOptionPane.showMessageDialog(helper.getParent(), message, infoTitle, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        helper.getChangeMap().firePropertyChange("REQUEST_DATA_FOR_VARIANT_SEARCH", null);
        SCTriageTablePanel panel = (SCTriageTablePanel)helper.getChangeMap().get("tablePanel");
        JideTabbedPane tabbedPane = panel.getAllTabbedPane();
        // If a tab titled with message 151369 already exists, the user is asked whether to close
        // it. On yes it is removed, on no it stays, and in both cases the dialog command is still
        // built below.
        if (tabbedPane.indexOfTab(Messages.getMessage(151369)) != -1) {
            String message = Messages.getMessage(151956);
            String infoTitle = Messages.getMessage(150487);

            int option = JOptionPane.showConfirmDialog(helper.getParent(), message, infoTitle, JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                // The tab index is looked up again rather than reused, and a null component is
                // skipped.
                Component comp =
                                tabbedPane.getComponentAt(tabbedPane.indexOfTab(Messages
                                                .getMessage(151369)));
                if (comp != null) {
                    tabbedPane.remove(comp);
                }
            }
        }

        HashMap map = new HashMap();
        map.put("currentTabHolder", helper.getCurrentTabHolder());
        map.put("tablePanel", panel);
        map.put("splitPane", helper.getChangeMap().get("splitPane"));
        // Job arguments always come from the first table model, not from the current tab's model.
        map.put("sureCallJobArgs", ((SureCallTableModel)helper.getTableModels().get(0)).getSureCallJobArgs());
        map.put("actionFactory", helper.getChangeMap().get("actionFactory"));
        map.put("helper", helper);
        CommandTask task = this.cmdMgr.getCommandTask("showSearchVariantsDialog", map);
        helper.getChangeMap().clear();
        return (Task)task;
    }

    /**
     * Calls the appropriate command task after setting the parameters to a Map
     * 
     * @return the command task loading the selected folder, or null if the dialog was cancelled
     */
    @Action
    public Task<?, ?> loadVCFFolderIntoIndex() {
        if (this.cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }
        // The storage path is read once and used both to create an empty repository and as a
        // command argument, so both refer to the same directory.
        String commonStoragePath = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
        if (VariantRepository.isEmpty()) {
            TriageUtil.createVCFRepository(commonStoragePath);

        }

        // The chooser is keyed by the triage frame's class name and limited to directories; any
        // result other than approve returns null.
        GPRFolderChooserDialog filechooser =
                        new GPRFolderChooserDialog(com.telvizo.genepanel.ui.viewer.SureCallTriageFrame.class.getName());
        filechooser.setDialogTitle(Messages.getMessage(151526));
        filechooser.setApproveButtonText(Messages.getMessage(150713));
        filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = filechooser.showOpenDialog(helper.getParent());
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File loadFilePath = filechooser.getSelectedFile();
        HashMap argMap = new HashMap();
        argMap.put("loadFilePath", loadFilePath);
        argMap.put("commonStoragePath", commonStoragePath);
        // Folder and file loads reach the same loadFilesIntoIndex command with FileType.VCF; only
        // loadFilePath differs, being a directory here and a single file in loadVCFFileIntoIndex.
        argMap.put("fileType", FileType.VCF);
        argMap.put("PARENT", helper.getParent());
        CommandTask task = this.cmdMgr.getCommandTask("loadFilesIntoIndex", argMap);
        return ((Task)task);
    }

    /**
     * Follows the folder load's flow but uses a file chooser filtered on the .vcf extension. The
     * accept-all filter stays enabled, so a file with any extension can be picked and is still
     * passed on as FileType.VCF.
     */
    @Action
    public Task<?, ?> loadVCFFileIntoIndex() {
        if (this.cmdMgr == null) {
            this.cmdMgr = MostUsedBeans.getCommandManager();
        }
        String commonStoragePath = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
        if (VariantRepository.isEmpty()) {
            TriageUtil.createVCFRepository(commonStoragePath);
        }
        String prefix = ""; // $NON-NLS-1$
        String extension = ".vcf"; // $NON-NLS-1$
        GPRFileChooserDialog filechooser = new GPRFileChooserDialog(helper.getParent(), prefix + extension, extension);
        filechooser.setApproveButtonText(Messages.getMessage(150132));
        filechooser.setAcceptAllFileFilterUsed(true);
        int result = filechooser.showOpenDialog(helper.getParent());
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File loadFilePath = filechooser.getSelectedFile();
        HashMap argMap = new HashMap();
        argMap.put("loadFilePath", loadFilePath);
        argMap.put("commonStoragePath", commonStoragePath);
        argMap.put("fileType", FileType.VCF);
        argMap.put("PARENT", helper.getParent());
        CommandTask task = this.cmdMgr.getCommandTask("loadFilesIntoIndex", argMap);
        return (Task)task;
    }

    /**
     * Looks for the selected rows' locations in the other VCF files of the repository index and
     * offers to load the files that hold them into the genome view.
     */
    @Action
    public Task<?, ?> searchVCFRepository() {
        if (this.cmdMgr == null) {
            this.cmdMgr = MostUsedBeans.getCommandManager();
        }
        if (VariantRepository.isEmpty()) {
            TriageUtil.createVCFRepository(PipelineUtil.getProperty("COMMON_STORAGE_DIR"));
        }
        // The input file of each tab, by tab index, as the repository names it: the file on
        // display is not offered.
        List<String> vcfFilePath = new ArrayList<String>();
        // Entries keep the order of helper.getTableModels(). A tab without an input file adds null
        // rather than being skipped, which keeps every later path at its own tab's position.
        for (SureCallTableModel tableModel : helper.getTableModels()) {
            String inputFile = tableModel.getInputFile();
            vcfFilePath.add(inputFile == null ? null : new File(inputFile).getAbsolutePath());
        }
        HashMap argMap = new HashMap();
        argMap.put("vcfFilePath", vcfFilePath);
        argMap.put("TAB_DATA_HOLDER", helper.getCurrentTabHolder());
        argMap.put("PARENT", helper.getParent());
        // No dialog comes before this command; once the repository exists, the task is returned
        // unconditionally.
        return (Task)this.cmdMgr.getCommandTask("searchVCFRepository", argMap);
    }
}

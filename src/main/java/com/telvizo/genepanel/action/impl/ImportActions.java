/*
 * Loads a user-chosen file into the current tab's genome display: a VCF file (plain or .gz) or a
 * BAM file. Both actions get the shared command manager on first use, show an open dialog, and
 * check that the file is accessible. Each then checks the file's genome build against the current
 * sample's build. Only after that does it build a parameter map for the "loadIntoViewer" command
 * task, which it returns without calling showreport. A cancel or any failed check returns null.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.utility.BamUtility;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.genepanel.utility.SureCallFileNameExtensionFilter;
import com.telvizo.genepanel.utility.VcfUtility;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class ImportActions extends AbstractAction {

    /**
     * Command manager shared by both actions, filled from MostUsedBeans on first use.
     */
    CommandManager cmdMgr;

    public ImportActions() {
    }

    @Action
    public Task<?, ?> loadVCFIntoViewer() {
        if (cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }

        // Get the file to load
        GPRFileChooserDialog fc = new GPRFileChooserDialog(this.getClass().getName());
        // The filter shows "vcf" and "gz" files, and the all-files filter stays available as well.
        String[] extensions = { "vcf", "gz" };
        fc.addChoosableFileFilter(
                new SureCallFileNameExtensionFilter(Messages.getMessage(150391), extensions));
        fc.setApproveButtonText(Messages.getMessage(150132));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(true);
        if (fc.showOpenDialog(this.helper.getParent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        try {
            // An inaccessible file prints the trace and returns null.
            GenePanelUtility.checkForSCFileNotFoundException(fc.getSelectedFile(),
                    Messages.getMessage(152227));
        } catch (SCDataNotAccessibleException e) {
            e.printStackTrace();
            return null;
        }
        
        // The sample's genome build comes from the current tab's model. Both builds must be
        // non-null here, because isEmpty is called on each of them.
        String sampleGenomeBuild = helper.getCurrentTabHolder().getModel().getSureCallJobArgs().getJobArguements()
                .getGenomeBuild();
        String importedFileGenomeBuild = VcfUtility.getGenomeBuildVersion(fc.getSelectedFile());

        // A mismatch stops the import only when both builds are known, e.g. "hg19" against "hg38".
        // An empty build on either side lets the import continue.
        if (!sampleGenomeBuild.isEmpty() && !importedFileGenomeBuild.isEmpty()
                && !sampleGenomeBuild.equals(importedFileGenomeBuild)) {
            JOptionPane.showMessageDialog(null,
                    Messages.applyPattern(152544,
                            new String[] { importedFileGenomeBuild, sampleGenomeBuild }),
                    "Importing VCF", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // show informative message if imported file genome_build not gets read
        if (importedFileGenomeBuild.isEmpty()) {
            JOptionPane.showMessageDialog(null,
                    Messages.getMessage(152543), "Importing VCF",
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // The file type is derived from the selected file rather than fixed, unlike the BAM
        // action.
        FileType fileType = TriageUtil.getSelctedFileType(fc.getSelectedFile());

        Map<Object, Object> typeMap = new HashMap<Object, Object>();
        typeMap.put("viewer", helper.getCurrentTabHolder().getGenomeDisplay());
        typeMap.put("loadFilePath", fc.getSelectedFile());
        typeMap.put("fileType", fileType);
        typeMap.put("PARENT", helper.getParent());
        return (Task) cmdMgr.getCommandTask("loadIntoViewer", typeMap);
    }

    @Action
    public Task<?, ?> loadBAMIntoViewer() {
        if (cmdMgr == null) {
            cmdMgr = MostUsedBeans.getCommandManager();
        }
        // The two parts join to ".bam", which is used as both the default name and the extension
        // filter.
        String innerFilter = "";
        String outerFilter = ".bam";
        GPRFileChooserDialog typeFc = new GPRFileChooserDialog(helper.getParent(), innerFilter + outerFilter, outerFilter);
        typeFc.setApproveButtonText(Messages.getMessage(150132));
        typeFc.setFileSelectionMode(JFileChooser.FILES_ONLY); // only files not folder
        typeFc.setAcceptAllFileFilterUsed(true);
        if (typeFc.showOpenDialog(helper.getParent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        
        try {
            GenePanelUtility.checkForSCFileNotFoundException(typeFc.getSelectedFile(),
                    Messages.getMessage(152228));
        } catch (SCDataNotAccessibleException e) {
            e.printStackTrace();
            return null;
        }
        
        String sampleGenomeBuild = helper.getCurrentTabHolder().getModel().getSureCallJobArgs().getJobArguements()
                .getGenomeBuild();
        // The BAM file is judged against the sample's genome build. An invalid file shows message
        // 152545 with that build and stops.
        boolean valid = BamUtility.isValidBamFile(sampleGenomeBuild, typeFc.getSelectedFile());

        if (!valid) {
            JOptionPane.showMessageDialog(null,
                    Messages.applyPattern(152545, new String[] { sampleGenomeBuild }),
                    "Importing BAM", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        Map<Object, Object> typeMap = new HashMap<Object, Object>();
        typeMap.put("viewer", helper.getCurrentTabHolder().getGenomeDisplay());
        typeMap.put("loadFilePath", typeFc.getSelectedFile());
        // The BAM action always passes FileType.BAM, whatever file was picked.
        typeMap.put("fileType",FileType.BAM);
        typeMap.put("PARENT", helper.getParent());
        return (Task) cmdMgr.getCommandTask("loadIntoViewer", typeMap);
    }
}

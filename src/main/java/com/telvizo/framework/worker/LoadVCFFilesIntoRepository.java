/*
 * Gathers VCF files from the context's loadFilePath, recursing through directories for names
 * ending in .vcf. It keeps only the files for which MyIGV.makeIndexForVCF completes without
 * throwing. Each kept file is added to the VariantRepository, the repository is saved to the
 * commonStoragePath folder, and an AddVCFFilesDialog opens with a map from library code to
 * absolute path. A single file that fails this check, or a directory search that finds nothing,
 * shows an error dialog instead.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.dialog.AddVCFFilesDialog;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.variantrepository.VariantRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FilenameUtils;

/**
 * Collects valid VCF files from a file or directory and opens the dialog to add them.
 */
public class LoadVCFFilesIntoRepository extends Work {


    @Override
    public boolean doJob(Context context) {


    File fileToLoad = (File)context.get("loadFilePath");
    List<File> vcfFiles = new ArrayList<File>();

        // A single chosen file is checked even without a .vcf extension; only the directory search
        // filters by extension.
        if (fileToLoad.isDirectory()) {
            vcfFiles.addAll(getVcfFileList(fileToLoad));
        } else {
            if (isValidVcfFile(fileToLoad)) {
                vcfFiles.add(fileToLoad);
            } else {
                JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                                              Messages.getMessage(152042),
                                              Messages.getMessage(150198),JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }

        Map<String,String> vcf2Load = new HashMap<String,String>();
        for (File f : vcfFiles) {
            // The library code is the file name without its last extension, with the remaining
            // dots replaced: sample.v2.vcf becomes sample_v2. Files that map to the same code keep
            // only the last path in the map.
            String libCode = FilenameUtils.removeExtension(f.getName());
            libCode = libCode.replace(".", "_"); // no dots left in the library code
            vcf2Load.put(libCode, f.getAbsolutePath());
        }

        // An empty result from a directory search still ends with a return of true.
        if (vcfFiles.isEmpty()) {
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                                          Messages.getMessage(151460),
                                          Messages.getMessage(150198),
                                          JOptionPane.ERROR_MESSAGE);
        } else {
            // The files go into the repository index, which is written back to the storage folder.
            for (File f : vcfFiles) {
                try {
                    // A file that cannot be found is only logged; the remaining files are still
                    // added before the repository is saved.
                    VariantRepository.addVCFFile(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            VariantRepository.saveVariantRepository((String)context.get("commonStoragePath"));
            new AddVCFFilesDialog(vcf2Load);
        }


        return true;
    }


    /**
     * Utility method to figure out if the file is a valid vcf
     * if yes makeIndexForVCF() method should not throw any exceptions
     * @param vcfFILE
     * @return
     */
    private boolean isValidVcfFile(File vcfFILE) {

        // Any exception thrown while building the index marks the file as not valid.
        boolean flag = false;
        try {
            MyIGV.makeIndexForVCF(vcfFILE);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    private List<File> getVcfFileList(File directory) {

        List<File> vcfFileList = new ArrayList<File>();
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read, so that folder contributes no
        // files.
        if (files == null) {
            return vcfFileList;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                vcfFileList.addAll(getVcfFileList(f));
            } else if (f.getName().endsWith(".vcf") ) {
                if (isValidVcfFile(f)) {
                    vcfFileList.add(f);
                }
            }
        }
        return vcfFileList;
    }

}

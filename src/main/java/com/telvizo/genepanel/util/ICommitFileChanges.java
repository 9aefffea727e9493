/*
 * Commits an edited working copy over its source file. When a "_CheckedOut" sibling exists, the
 * source is kept as "_backup", and a VCF's ".idx" index is backed up and removed. The working copy
 * then takes the source's name. Each move tries a rename first and falls back to a byte copy.
 */
package com.telvizo.genepanel.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public interface ICommitFileChanges {

    default void commitChanges(String originalFile, boolean isVcf) {
        boolean renameSuccess = false;
        // For "panel.vcf" the working copy is "panel.vcf_CheckedOut.vcf"; any non-VCF file uses
        // the suffix "_CheckedOut.txt".
        String checkedOutFilePath = originalFile + (isVcf ? "_CheckedOut.vcf" : "_CheckedOut.txt");

        // With no working copy present, the method does nothing.
        if (new File(checkedOutFilePath).exists()) {
            renameSuccess = new File(originalFile).renameTo(new File(originalFile + "_backup"));
            if (!renameSuccess) { // try copying by hand
                copyByHand(new File(originalFile), new File(originalFile + "_backup"));
            }

            checkedOutFilePath = (isVcf ? checkedOutFilePath : originalFile + "_CheckedOut.txt");
            if (isVcf) {
                // The index is moved aside before the VCF content is replaced.
                backupIndexFile(renameSuccess, originalFile);
            }

            if (!new File(checkedOutFilePath).renameTo(new File(originalFile))) {
                if (!copyByHand(new File(checkedOutFilePath), new File(originalFile))) {
                    // If both rename and copy fail, it returns early, so the working copy is kept
                    // rather than deleted.
                    return;
                }
            }
            // After a successful rename the working copy path no longer exists; after a copy, this
            // removes the leftover file.
            new File(checkedOutFilePath).delete();
        }
    }

    default void backupIndexFile(boolean renameSuccess, String originalFile){
        File idx = null;
        idx = new File(originalFile + ".idx");
        if (idx.exists()) {
            if (!idx.renameTo(new File(originalFile + ".idx_backup"))) {
                copyByHand(idx, new File(originalFile + ".idx_backup"));
            }
            if (!idx.delete()) {
                System.err.println("Deletion of idx file failed: " + originalFile + ".idx");
            }
        }
    }

    default boolean copyByHand(File in, File out) {
        try {
            BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(in));
            BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(out));
            // Copies in chunks of up to 25 MB, returning false on any IOException and true once
            // every byte is written.
            byte[] buffer = new byte[25 * 1024 * 1024]; //25MB
            int read = -1;
            while ((read = inStream.read(buffer)) != -1) {    //move some bytes from in to out
                outStream.write(buffer, 0, read);
            }
            inStream.close();
            outStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        return true;
    }

}

/*
 * Checks whether a BAM file's reference sequences cover the dictionary of a genome build.
 * isValidBamFile reads the header leniently and uses its text, or rebuilds @SQ lines from the
 * sequence dictionary when there is no text. It turns each @SQ line into a key made of its first
 * three tab fields. compareDictWithBamFile builds the same keys from the build's dictionary file
 * and requires each of them to be in the BAM list, so extra BAM sequences do not cause a failure.
 */
package com.telvizo.genepanel.ui.utility;

import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuildUtil;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BamUtility {

    public static boolean isValidBamFile(String genomeBuild, File bamFile) {
        
        SamReaderFactory factory = GenePanelUtility.getSamReaderFactory(ValidationStringency.LENIENT, false);
        SamReader reader = factory.open(bamFile);
        // Only this header object is used after the reader is closed.
        SAMFileHeader pBamLocalHeader = reader.getFileHeader();
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String samHeader = pBamLocalHeader.getTextHeader();
        List<String> lst = new ArrayList<String>();
        if (samHeader == null) {
            String headerTxt = "";
            SAMSequenceDictionary dict = pBamLocalHeader.getSequenceDictionary();
            for (final SAMSequenceRecord sequence : dict.getSequences()) {
                // Rebuilt lines use the same tab layout as a text header, so SN:chr1 with LN:1000
                // gives the key "@SQSN:chr1LN:1000".
                headerTxt += "@SQ\t" + "SN:" + sequence.getSequenceName() + "\tLN:" + sequence.getSequenceLength() + "\n";
            }
            samHeader = headerTxt;
        }

        String[] headerArray = samHeader.split("\n");
        for (int index = 0; index < headerArray.length; index++) {
            String headerLine = headerArray[index];
            if (!headerLine.startsWith("@SQ")) {
                continue;
            } else {
                String[] ent = headerLine.split("\t");
                // Tag, name and length are joined without separators, and later fields such as M5
                // are ignored; a line with fewer than three fields throws
                // ArrayIndexOutOfBoundsException.
                lst.add(ent[0] + ent[1] + ent[2]);
            }
        }
        return compareDictWithBamFile(lst,genomeBuild);
    }

    private static boolean compareDictWithBamFile(List<String> bamHeaderList, String genomeBuild) {

        String content = "";
        List<String> dictList = new ArrayList<String>();
        String dictFilePath = GenomeBuildUtil.getDictFilePath(genomeBuild);
        boolean found = true;

        try (BufferedReader br = new BufferedReader(new FileReader(dictFilePath))) {
            while ((content = br.readLine()) != null) {
                if (!content.startsWith("@SQ")) {
                    continue;
                } else {
                    String[] s = content.split("\t");
                    dictList.add(s[0] + s[1] + s[2]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order is ignored; the loop keeps going after a miss, but found stays false.
        for (String s : dictList) {
            if (!bamHeaderList.contains(s)) {
                found = false;
            }
        }
        return found;
    }
}

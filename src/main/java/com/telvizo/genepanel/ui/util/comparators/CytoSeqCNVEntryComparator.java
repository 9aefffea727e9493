package com.telvizo.genepanel.ui.util.comparators;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;

import java.util.Comparator;

/**
 * This class is used to compare the ITableEntry based on the:
 * Chromosome Number
 * Start Position
 * End Position
 */
public class CytoSeqCNVEntryComparator implements Comparator {

    /**
     * When true, entries with the same chromosome, start and end are further ordered by CNV type.
     */
    boolean compareType = false;

    public CytoSeqCNVEntryComparator(boolean isCompareType) {
        this.compareType = isCompareType;
    }

    @Override
    public int compare(Object o1, Object o2) {

        ITableEntry te1 = (ITableEntry) o1;
        ITableEntry te2 = (ITableEntry) o2;

        String chr1 = te1.getChr().toLowerCase();
        String chr2 = te2.getChr().toLowerCase();

        // X, Y and M map to 23, 24 and 25, so they sort after the numbered chromosomes. Any other
        // name must be "chr" plus digits (e.g. "chr7" gives 7), or parseInt throws
        // NumberFormatException.
        int chr1Num;
        if (chr1.equalsIgnoreCase("chrx")) {
            chr1Num = 23;
        } else if (chr1.equalsIgnoreCase("chry")) {
            chr1Num = 24;
        } else if (chr1.equalsIgnoreCase("chrm")) {
            chr1Num = 25;
        } else {
            chr1Num = Integer.parseInt(chr1.replaceFirst("chr", ""));
        }

        int chr2Num;
        if (chr2.equalsIgnoreCase("chrx")) {
            chr2Num = 23;
        } else if (chr2.equalsIgnoreCase("chry")) {
            chr2Num = 24;
        } else if (chr2.equalsIgnoreCase("chrm")) {
            chr2Num = 25;
        } else {
            chr2Num = Integer.parseInt(chr2.replaceFirst("chr", ""));
        }

        // The comparison is numeric, not text: chr2 against chr10 gives 2 - 10 = -8, so chr2 sorts
        // first.
        int compPos = chr1Num - chr2Num;

        if (compPos == 0) {
            // Compare position if chromosome is same
            compPos = te1.getStart() - te2.getStart();
        }

        if (compPos == 0) {
            // Compare end position if start position is same
            compPos = te1.getEnd() - te2.getEnd();
        }

        if (compareType) {
            // Compare CNV type if start-end same
            if (compPos == 0) {
                compPos = te1.getType() - te2.getType();
            }
        }

        return compPos;
    }
}

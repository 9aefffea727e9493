/*
 * Orders table entries by chromosome number, then start, then end. The order field stays 1, so
 * every non-tie result is ascending. Entries equal on all three keys compare as 0.
 */
package com.telvizo.genepanel.ui.util.comparators;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;

import java.util.Comparator;

/**
 * This class is used to compare the ITableEntry based on the:
 * Chromosome Number
 * Start Position
 * End Position
 */
public class ITableEntryComparator implements Comparator<ITableEntry> {

    /**
     * Multiplier applied to each non-tie result; nothing in this class changes it from 1.
     */
    int order = 1; //default is ascending order

    @Override
    public int compare(ITableEntry o1, ITableEntry o2) {
        ITableEntry v1 = null;
        ITableEntry v2 = null;
        if (o1 instanceof ITableEntry && o2 instanceof ITableEntry) {
            v1 = (ITableEntry) o1;
            v2 = (ITableEntry) o2;
        }

        // A null argument fails the instanceof test, so it compares equal to any other entry.
        if (v1 == null || v2 == null) {
            return 0;
        } else {
            double chr1 = v1.getChromosomeNum();
            double chr2 = v2.getChromosomeNum();
            if (chr1 > chr2) {
                return order;
            } else if (chr1 < chr2) {
                return -order;
            } else if (v1.getStart() > v2.getStart()) {
                return order;
            } else if (v1.getStart() < v2.getStart()) {
                return -order;
            } else if (v1.getEnd() > v2.getEnd()) {
                return order;
            } else if (v1.getEnd() < v2.getEnd()) {
                return -order;
            } else {
                return 0;
            }
        }
    }

}

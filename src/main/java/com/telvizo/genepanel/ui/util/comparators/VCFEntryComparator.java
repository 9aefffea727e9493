/*
 * Orders VCF records by chromosome, start, end and then ID, ascending by default or descending
 * when the constructor flag is true. Records whose chromosome number is not positive get a rank
 * from ChromosomeUtil plus one. If either rank is then 0 or -1, the original chromosome names are
 * compared as text instead. Nulls sort first, and so do records that have an ID; neither of these
 * rules follows the descending flag.
 */
package com.telvizo.genepanel.ui.util.comparators;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.utility.ChromosomeUtil;

import java.util.Comparator;

public class VCFEntryComparator implements Comparator<VcfEntry> {

    int order = 1; //default is ascending order

    public VCFEntryComparator() {
    }

    public VCFEntryComparator(boolean isDesc) {
        if (isDesc) {
            order = -1;
        }
    }
    @Override
    public int compare(VcfEntry v1, VcfEntry v2) {
        if ((v1 == null) && (v2 == null)) {
            return 0;
        } else if (v1 == null) {
            return -1;
        } else if (v2 == null) {
            return 1;

            // Check if Chromosome is out of numeric range (e.g. X, Y, M)
        } else {
            double chr1 = v1.getChromosomeNum();
            if(chr1 <= 0){
                // Adding one shifts the lookup result, so a result of 22 gives rank 23, while -1
                // becomes 0 and -2 becomes -1, which the next check sends to name comparison.
                chr1 = ChromosomeUtil.getSequenceNumberForChromosome(v1.getChromosomeName()) + 1;
            }
            double chr2 = v2.getChromosomeNum();
            if(chr2 <= 0){
                chr2 = ChromosomeUtil.getSequenceNumberForChromosome(v2.getChromosomeName()) + 1;
            }
            // If the names are equal too, control falls through to the position keys below.
            if (chr1 == 0 || chr1 == -1 || chr2 == 0 || chr2 == -1) {
                int cmp = v1.getChromosomeNameOri().compareTo(v2.getChromosomeNameOri());
                if (cmp != 0) {
                    return order * cmp;
                }
            } else if (chr1 > chr2) {
                return order;
            } else if (chr1 < chr2) {
                return -order;
            }
        }

        // Reached when ranks or names tie; start, then end, decide in the chosen direction.
        if (v1.getStart() > v2.getStart()) {
            return order;
        } else if (v1.getStart() < v2.getStart()) {
            return -order;
        } else if (v1.getEnd() > v2.getEnd()) {
            return order;
        } else if (v1.getEnd() < v2.getEnd()) {
            return -order;

            // Compare by dbSNP id
        } else if (v1.getId() == null && v2.getId() == null) {
            return 0;
        } else if (v1.getId() != null && v2.getId() == null) {
            return -1;
        } else if (v1.getId() == null && v2.getId() != null) {
            return 1;
        } else {
            return v1.getId().compareTo(v2.getId());
        }
    }

}

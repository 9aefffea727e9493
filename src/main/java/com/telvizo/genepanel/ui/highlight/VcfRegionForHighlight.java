/*
 * Adapts one VCF entry into a highlight region: the chromosome name always carries a "chr" prefix,
 * the start and end are widened by fixed paddings, and the background color comes from the entry's
 * triage fields. The suppress field is read first, through the VCF column that the table model's
 * triage columns map to it. Otherwise the category field picks an entry from the supplied category
 * array.
 */
package com.telvizo.genepanel.ui.highlight;

import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.viewer.RegionForHighlight;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelUtility;

public class VcfRegionForHighlight implements RegionForHighlight {
    public static final String CHROMOSOME_PREFIX = "chr";

    private VcfEntry vcfEntry;
    private String[] categories;

    private int leftPadding, rightPadding;

    private SureCallTableModel sureCallTableModel;

    public VcfRegionForHighlight(SureCallTableModel sureCallTableModel,VcfEntry vcfEntry, String[] categories, int leftPadding, int rightPadding) {
        this.sureCallTableModel = sureCallTableModel;
        this.vcfEntry = vcfEntry;
        // A null category array becomes empty, so the length check in getBackgroundColorIndex
        // needs no null test.
        this.categories = categories == null ? new String[0] : categories;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    public String getBackgroundColorIndex() {
        String suppressAsString = null;

        String cat = null;
        
        // The suppress field is read only when the table model defines a suppress triage column;
        // otherwise it counts as empty and the entry is not suppressed.
        if (sureCallTableModel.getTriageColumns().getNameColumnMap().containsKey(TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName())){
        	Field field = new Field(((TriageColumn) sureCallTableModel.getTriageColumns().getNameColumnMap().get(TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName())).getVcfColName());
            field.setExceptionIfNotFound(false);
            suppressAsString = field.getFieldString(vcfEntry);
        }

        if (suppressAsString == null) {suppressAsString = "";}
        if (suppressAsString.equalsIgnoreCase("true")) {
            return "-1"; // no highlight color for suppressed entries
        } else {
            int category = -1;

            Field field = new Field(TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName());
            field.setExceptionIfNotFound(false);
            cat = field.getFieldString(vcfEntry);

            if (cat == null) {cat = "";}
            // "true" or blank text leaves the index at -1, giving "". With three categories, "2"
            // returns categories[2] and "5" returns "". Text that is not a number reaches the
            // catch and is returned as converted by GenePanelUtility.
            try {
                if (cat.equalsIgnoreCase("true")) {
                    category = -1;
                } else if (!cat.trim().isEmpty()){
                    category = Integer.parseInt(cat);
                }

                cat = "";
                if (category > -1 && category < categories.length) {
                    cat = categories[category];
                }
                return cat;

            } catch (NumberFormatException nfe) {
            	return GenePanelUtility.convertVCFCharsTONormal(cat);
            }
        }
    }

    @Override
    public String getChromosomeName() {
        String chr = vcfEntry.getChromosomeName();

        return chr.startsWith(CHROMOSOME_PREFIX) ? chr : CHROMOSOME_PREFIX + chr;
    }

    @Override
    public int getStart() {
        // Padding widens the region, so a start of 100 with leftPadding 5 gives 95.
        return vcfEntry.getStart() - leftPadding;
    }

    @Override
    public int getEnd() {
        return vcfEntry.getEnd() + rightPadding;
    }

    @Override
    public String getDescription() {
        // The description ignores padding and adds 1 to both ends, so chromosome "1" with start
        // and end 99 gives "chr1:100-100".
        return getChromosomeName() + ":" + (vcfEntry.getStart() + 1) + "-" + (vcfEntry.getEnd() + 1);
    }
}

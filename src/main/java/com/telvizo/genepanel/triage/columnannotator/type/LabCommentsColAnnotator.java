/*
 * Supplies pathology lab comments for triage rows. getValue(VcfEntry) reads the Comments INFO
 * field of a single entry directly. load(String) reads a whole VCF file into a map keyed by column
 * name plus "_chr_start_alts". getValue(columnId, row) later looks up that map with a key built
 * from the selected row. Values are passed through GenePanelUtility.convertVCFCharsTONormal before
 * they are returned.
 */
package com.telvizo.genepanel.triage.columnannotator.type;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabCommentsColAnnotator extends AbstractColumnAnnotator {

    /**
     * Keys look like "Comments_chr7_1000_T" or "TYPE_chr7_1000_T"; values are null when the entry
     * lacks that INFO field.
     */
    HashMap<Object, Object> annotatatedColumns = new HashMap<Object, Object>();

    private boolean isLoaded;

    /**
     * @param vcfEntry entry
     * @return object for column
     */
    @Override
    public Object getValue(VcfEntry vcfEntry) {
        /*
         *  Get value specific to column
         */
        String commentString = null;
        // A null entry or a missing comment returns null, an empty comment is returned unchanged,
        // and only a non-empty comment is converted.
        if(vcfEntry != null) {
            commentString = vcfEntry.getInfo("Comments");
            if((commentString != null) && (!commentString.isEmpty()))
            {
                return GenePanelUtility.convertVCFCharsTONormal(commentString);
            }
        }
        return commentString;
    }

    /**
     * Does nothing, so this overload never sets isLoaded.
     */
    @Override
    public void load(Map<String, String> modifications) {
        /*
         *  No implementation
         */ 
    }

    @Override
    public void load(String fileUri) {
        // The iterator loads every entry of the file into memory before the loop runs.
        VcfFileIterator vcfFileIterator = new VcfFileIterator(fileUri);
        List<VcfEntry> loadedEntries = vcfFileIterator.load();
        for (int entryIndex = 0; entryIndex < loadedEntries.size(); entryIndex++)
        {
            VcfEntry vcfEntry = loadedEntries.get(entryIndex);
            // For chromosome "chr7", start 1000 and alts "T", this gives "_chr7_1000_T".
            String vcfEntryKey = "_" + vcfEntry.getChromosomeNameOri() + "_" + vcfEntry.getStart() + "_"
                    + vcfEntry.getAltsStr();
            String colKey = "Comments";
            String strVal = vcfEntry.getInfo(colKey);
            String strKey = colKey + vcfEntryKey;
            annotatatedColumns.put(strKey, strVal);

            /*
             *  Load pathology type tags from the vcf file
             */ 
            colKey = "TYPE";
            // The map key uses "TYPE", but the value comes from the INFO field named "Type".
            strVal = vcfEntry.getInfo("Type");
            strKey = colKey + vcfEntryKey;
            annotatatedColumns.put(strKey, strVal);
        }
        // Entries from earlier loads are kept; only clear empties the map.
        isLoaded = true;
    }

    @Override
    public void clear() {
        if(annotatatedColumns != null) {
            annotatatedColumns.clear();
        }
        isLoaded = false;
    }

    @Override
    public Object getValue(String columnId, HashMap<Object, Object> rowSelectionData) {

        String value = "";
        if(annotatatedColumns != null) {
            // The key must have the same shape as in load: columnId "Comments" with chromosome
            // "chr7", position 1000 and alt "T" gives "Comments_chr7_1000_T". The row's
            // CURRENT_POS and CURRENT_ALT must therefore print the same way as getStart and
            // getAltsStr did.
            String rawKey = columnId + "_" + rowSelectionData.get("CURRENT_CHR") + "_" +
                    rowSelectionData.get("CURRENT_POS") + "_" + 
                    rowSelectionData.get("CURRENT_ALT");       
         
            Object labCommentVal = annotatatedColumns.get(rawKey);
            if(labCommentVal != null) {
                // Keys stored with a null value fall through to the default "".
                value = (String) labCommentVal;
                value = GenePanelUtility.convertVCFCharsTONormal(value);
            }
        }
        return value;
    }

    @Override
    public String getHeaderString(String vcfEntry) {
        String pathologyLabComment = "<b><u>" + Messages.getMessage(151619)
                + "</u></b>";
        // The label ignores its argument, is the same on each call and is printed to standard
        // output.
        System.out.println("pathologyLabComment " + pathologyLabComment);
        return pathologyLabComment;
    }
    
    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

}

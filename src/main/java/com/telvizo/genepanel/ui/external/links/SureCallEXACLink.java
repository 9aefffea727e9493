package com.telvizo.genepanel.ui.external.links;

import com.telvizo.genepanel.utility.Messages;

import java.util.HashMap;

/**
 * Special external link case for EXAC. It builds the link differently
 * from the other cases.
 *
 */
public class SureCallEXACLink implements IExternalLink {

    // whether this is applied to the CNV table, true or false.
    private boolean isCnvTable = false;

    // url pre query part
    private String preUrlPart;

    // external link url query key vs table column value map
    private HashMap<String, String> columnUrlMap;

    @Override
    public String getLinkString(final HashMap<String, Object> map, String genomeBuild) {
        String location = "";

        // START and STOP must parse as longs. A missing value becomes the text "null" and throws,
        // and nothing here catches it.
        if (isCnvTable) { // cnv table
            long start = Long.valueOf(String.valueOf(map.get("START")));
            long stop = Long.valueOf(String.valueOf(map.get("STOP")));
            // limit the region to 100000 bases
            if ((start + 100000) < stop) {
                stop = (start + 100000);
            }

            location = columnUrlMap.get("CNV") + map.get("CHROM") + "-" + start + "-" + stop;
        } else { // link by ID
            location = columnUrlMap.get(Messages.getMessage("ID")) + map.get(Messages.getMessage("ID"));
        }

        // Plain concatenation, so a null prefix or a null fragment appears as the text "null".
        return preUrlPart + location;
    }

    @Override
    public void setAnnotationVersion(String annotationVersion) {
         // nothing to do here
    }

    /**
     * @return the isCnvTable
     */
    public boolean isCnvTable() {
        return isCnvTable;
    }

    /**
     * @param isCnvTable
     *            the isCnvTable to set
     */
    public void setCnvTable(final boolean isCnvTable) {
        this.isCnvTable = isCnvTable;
    }

    /**
     * @return the preUrlPart
     */
    public String getPreUrlPart() {
        return preUrlPart;
    }

    /**
     * @param preUrlPart
     *            the preUrlPart to set
     */
    public void setPreUrlPart(final String preUrlPart) {
        this.preUrlPart = preUrlPart;
    }

    /**
     * @return the columnUrlMap
     */
    public HashMap<String, String> getColumnUrlMap() {
        return columnUrlMap;
    }

    /**
     * @param columnUrlMap
     *            the columnUrlMap to set
     */
    public void setColumnUrlMap(final HashMap<String, String> columnUrlMap) {
        this.columnUrlMap = columnUrlMap;
    }

}

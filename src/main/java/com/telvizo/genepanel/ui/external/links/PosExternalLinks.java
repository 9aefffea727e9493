package com.telvizo.genepanel.ui.external.links;

import com.telvizo.genepanel.ui.util.SurecallExternalLinkGenomeBuildUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Position URL beans for an external link.
 * This includes url pre/post query part and column url map for
 * constructing url query parts.
 * Determines whether hg19 or 38 is selected. Generates coordinates based on
 * properties file.
 */
public class PosExternalLinks implements IExternalLink {

    // link name
    private String name;

    // url pre query part
    private String preUrlPart;
    // url post query part
    private String postUrlPart;

    // external link url query key vs table column value map
    private HashMap<String, String> columnUrlMap;

    // Properties file to use for coordinates.
    private Properties propertiesFile;
    
    protected String annotationVersion;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
        this.name = name;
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
     * @return the postUrlPart
     */
    public String getPostUrlPart() {
        return postUrlPart;
    }

    /**
     * @param postUrlPart
     *            the postUrlPart to set
     */
    public void setPostUrlPart(final String postUrlPart) {
        this.postUrlPart = postUrlPart;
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

    /**
     * Any exception in the loop returns null instead of a partial URL. This includes a non-numeric
     * position or a missing properties file or column map.
     */
    @Override
    public String getLinkString(final HashMap<String, Object> map, String genomeBuild) {
        StringBuffer buffer = new StringBuffer();

        if (preUrlPart != null && !preUrlPart.trim().isEmpty()) {
            buffer.append(preUrlPart);
        }
        final int queryStart = buffer.length();

        try {
            // add key value pair to query string
            for (Map.Entry<String, String> entry : columnUrlMap
                    .entrySet()) {

                String value = entry.getValue();
                // Row keys are looked up in upper case. A mapping whose value is null throws here
                // and the method returns null.
                if (value.equals("chr")) {
                    // Get chromosome. Append to URL.
                    String chromosome = null;

                    Object dbObject = map.get(entry.getKey().toUpperCase());

                    if (dbObject == null) {
                        continue;
                    } else if (dbObject.toString().isEmpty()) {
                        continue;
                    } else {
                        chromosome = dbObject.toString();
                    }

                    String chrValue = propertiesFile.getProperty(chromosome);
                    // For hg38, the utility lookup replaces the properties value entirely. The
                    // properties file then only serves other builds.
                    if (genomeBuild.equals("hg38")){
                        chrValue = SurecallExternalLinkGenomeBuildUtil.getChrRefSeqNumber(chromosome);
                    }                     

                    // Each part is preceded by "&" unless it is the first query part, so
                    // separators do not depend on HashMap iteration order.
                    appendSeparator(buffer, queryStart);
                    buffer.append("chr=");
                    buffer.append(chrValue);

                } else if (value.equals("pos")) {
                    // Get Position. Create from variable surrounding 40 bp range. to.
                    String snpNum = null;

                    Object dbObject = map.get(entry.getKey().toUpperCase());

                    if (dbObject == null) {
                        continue;
                    } else if (dbObject.toString().isEmpty()) {
                        continue;
                    } else {
                        snpNum = dbObject.toString();
                    }
                    // Must be a plain integer. Text such as "1,000" throws NumberFormatException
                    // and the link becomes null.
                    int snp = Integer.valueOf(snpNum);

                    // A window of 20 bases each side. For example, position 1000 gives
                    // from=980&to=1020.
                    appendSeparator(buffer, queryStart);
                    buffer.append("from=" + (snp - 20));
                    buffer.append("&to=" + (snp + 20));

                } else if (value.equals("assm")) {
                    String assm = propertiesFile.getProperty("ASSEMBLY");
                    if (genomeBuild.equals("hg38")){
                        assm = SurecallExternalLinkGenomeBuildUtil.getChrRefSeqNumber("ASSEMBLY");
                    }
                    if (assm != null && !assm.isEmpty()) {
                        appendSeparator(buffer, queryStart);
                        buffer.append("assm=");
                        buffer.append(assm);
                    }
                } else if (value.equals("taxid")) {
                    String taxId = propertiesFile.getProperty("TAXONOMY_ID");
                    if (genomeBuild.equals("hg38")){
                        taxId = SurecallExternalLinkGenomeBuildUtil.getChrRefSeqNumber("TAXONOMY_ID");
                    }     
                    if (taxId != null && !taxId.isEmpty()) {
                        appendSeparator(buffer, queryStart);
                        buffer.append("taxid=");
                        buffer.append(taxId);
                    }
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    
    
    public Properties getPropertiesFile() {
        return propertiesFile;
    }

    private static void appendSeparator(final StringBuffer buffer, final int queryStart) {
        if (buffer.length() > queryStart) {
            buffer.append("&");
        }
    }

    public void setPropertiesFile(Properties propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    @Override
    public void setAnnotationVersion(String annotationVersion) {
        this.annotationVersion = annotationVersion;
    }
    
    public String getAnnotationVersion() {
        return annotationVersion;
    }
}

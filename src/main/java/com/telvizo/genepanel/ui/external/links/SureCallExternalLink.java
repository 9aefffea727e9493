package com.telvizo.genepanel.ui.external.links;

import com.telvizo.genepanel.ui.util.SurecallExternalLinkGenomeBuildUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds properties for an external link. This
 * includes url pre/post query part and column url map for constructing
 * url query parts.
 */
public class SureCallExternalLink implements IExternalLink {

    // link name
    protected String name;

    // url pre query part
    protected String preUrlPart;
    // url post query part
    protected String postUrlPart;

    // external link url query key vs table column value map
    protected HashMap<String, String> columnUrlMap;
    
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
     * This rewrites the preUrlPart field itself, so later calls see the substituted prefix, not
     * the configured one. For example, under hg38 a prefix containing hg37 becomes
     * <BUILD_VERSION>. Under hg19 that placeholder becomes hg37 below.
     */
    @Override
    public String getLinkString(final HashMap<String, Object> map, String genomeBuild) {
		if (preUrlPart != null && preUrlPart.contains("hg37") && genomeBuild.equals("hg38")){
			preUrlPart = preUrlPart.replaceAll("hg37", "<BUILD_VERSION>");
		}else if (preUrlPart != null && preUrlPart.contains("hg38") && genomeBuild.equals("hg19")){
			preUrlPart = preUrlPart.replaceAll("hg38", "<BUILD_VERSION>");
		}
        StringBuffer buffer = new StringBuffer();
        
        if (preUrlPart != null && !preUrlPart.trim().isEmpty() && preUrlPart.contains("<BUILD_VERSION>") && genomeBuild.equals("hg19")){
        	preUrlPart = preUrlPart.replaceAll("<BUILD_VERSION>", "hg37");
        }
                
        if (preUrlPart != null && !preUrlPart.trim().isEmpty()) {
        	// For hg38 with a name, the utility's link replaces the configured prefix completely.
        	if (name != null && (genomeBuild.equals("hg38"))) {
        		buffer.append(SurecallExternalLinkGenomeBuildUtil.getExternalLink(name));
            }else {
                // Reached for hg38 only when name is null, so the placeholder is filled with hg38
                // here.
                if(preUrlPart.contains("<BUILD_VERSION>") && genomeBuild.equals("hg38")){
                	preUrlPart = preUrlPart.replaceAll("<BUILD_VERSION>", "hg38");
                }
                buffer.append(preUrlPart);
            }
        }
                

        // table has any mapped columns
        if (columnUrlMap != null && !columnUrlMap.isEmpty()) {

             // for each column in the mapped list
            for (Map.Entry<String, String> entry : columnUrlMap.entrySet()) {

                String columnValue = "";

                Object dbObject = (map.get(entry.getKey().toUpperCase()));
                
                // Strips the annotation from gene names. For example, "BRCA1 (UPSTREAM)" becomes
                // "BRCA1".
                if (dbObject != null && dbObject.toString().endsWith("(UPSTREAM)") && entry.getKey().equalsIgnoreCase("GENE")){
                	dbObject = dbObject.toString().replace("(UPSTREAM)", "").trim();
                }
                
                if (dbObject != null && dbObject.toString().endsWith("(DOWNSTREAM)") && entry.getKey().equalsIgnoreCase("GENE")){
                	dbObject = dbObject.toString().replace("(DOWNSTREAM)", "").trim();
                }

                if (dbObject != null) {
                    columnValue = dbObject.toString().trim();
                }

                

                String value = entry.getValue();
               
                // Mapped fragments are added only for the geneCard link. Other links append raw
                // column values alone.
                if (value != null && !value.trim().isEmpty() && name != null && !name.isEmpty() && name.equals("geneCard")) {
                    buffer.append(value);
                }
                

                // append key value pair to query string
                // check value string is empty or not
                if (columnValue != null && !columnValue.trim().isEmpty()) {
                    buffer.append(columnValue);
                }
             }

        }

        // post query part
        if (postUrlPart != null && !postUrlPart.trim().isEmpty()) {
            buffer.append(postUrlPart);
        }

        return buffer.toString();
    }

    @Override
    public void setAnnotationVersion(String annotationVersion) {
        this.annotationVersion = annotationVersion;
    }
    
    public String getAnnotationVersion() {
        return annotationVersion;
    }
}

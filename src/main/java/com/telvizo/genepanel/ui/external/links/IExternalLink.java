package com.telvizo.genepanel.ui.external.links;

import java.util.HashMap;

/**
 * This is the interface to get external links string for a given genome build.
 */
public interface IExternalLink {

    /**
     * Implementations treat the second argument as a genome build such as hg19 or hg38.
     */
    public String getLinkString(final HashMap<String, Object> map, String annotationVersion);
    
    public void setAnnotationVersion(String annotationVersion);
}

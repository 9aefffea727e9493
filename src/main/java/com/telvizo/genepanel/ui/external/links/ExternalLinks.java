package com.telvizo.genepanel.ui.external.links;

import java.util.HashMap;

/**
 * Holds a map of external links.
 */
public class ExternalLinks {
    // hash map of external links
    private HashMap<String, IExternalLink> linkMap = new HashMap<String, IExternalLink>();

    /**
     * @return the linkMap
     */
    public HashMap<String, IExternalLink> getLinkMap() {
        // Returns the live map rather than a copy, so callers that change it change this holder's
        // links.
        return linkMap;
    }

    /**
     * @param linkMap
     *            the linkMap to set
     */
    public void setLinkMap(final HashMap<String, IExternalLink> linkMap) {
        this.linkMap = linkMap;
    }

}

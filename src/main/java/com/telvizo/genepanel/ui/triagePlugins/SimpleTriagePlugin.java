package com.telvizo.genepanel.ui.triagePlugins;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Default caption and command template, used until init replaces them with the values from the
 * description file.
 */
public class SimpleTriagePlugin implements ITriagePlugin {
    private String cmdLineFormat = "echo ${CHROM}:${POS} >> SureCallTriageOutputTest.txt";
    private String menuItemName = "Save Location";
    
    @Override
    public String init(String caption, File baseDir, String cmdLine) {
        // Always succeeds: any caption and command are accepted as given, and the base directory
        // is not used.
        menuItemName=caption;
        cmdLineFormat=cmdLine;
        return null;
    }
    
    @Override
    public String getName() {
        return menuItemName;
    }
    
    @Override
    public String execute(String outputPrefix, Set<Map<String, String>> triagedAlleleRecords) {
        File outVCF = null;
        StringBuilder outSb = new StringBuilder();
        for (Map<String, String> r : triagedAlleleRecords) {
            // Each ${NAME} in the template is resolved from this record's keys; variables missing
            // from the record are left as written.
            StrSubstitutor sub = new StrSubstitutor(r);
            sub.replace(cmdLineFormat);
        }
        
        String err = outSb.toString();
        // An empty buffer maps to null, which the interface treats as success.
        return err.isEmpty() ? null : err;
    }
    
}

package com.telvizo.genepanel.ui.triagePlugins;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Interface for triage window to support adding dynamic menu option and functionality.
 */
public interface ITriagePlugin {
    /**
     * Initializes the plugin with caption, specified path to internal configuration directory within package to work relative to, and command line format string.
     * The command line format string may contain references to variables found in SureCall datasource table columns - and will be replaced with the values of those variables prior to execution.
     * @return Returns either null if success, or an error string describing what went wrong with the init.
     */
    public String init(String caption, File baseDir, String cmdLine);
    
    /**
     * Returns the display-name of the plugin, either for menu option display or the results evaluation grid.
     */
    public String getName();
    
    /**
     * Executes the plugin. Processing/formatting of {@code triagedAlleleRecords} must be performed by the plugin.
     *  Use this pattern to format output:</br>
     *     CHROMO\tPOS\tREFERENCE\tALT</br>
     *  with lines for each row in {@code triagedAlleleRecords}.
     * @param outputPrefix prefix for output files/formatting.
     * @param triagedAlleleRecords set of rows to send (or convert & send) to plugin for processing, if necessary some parts of the plugin may translate these rows prior to execution of a command.
     * @return returns an error string if something goes wrong.
     */
    public String execute(String outputPrefix, Set<Map<String, String>> triagedAlleleRecords);
    
}
//Example line in TriagePlugins.txt file:        
//com.telvizo.genepanel.ui.triagePlugins.SimpleTriagePlugin	Save Location	echo ${CHROM}:${POS} >> SureCallTriageOutputTest.txt

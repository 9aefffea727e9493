package com.telvizo.genepanel.ui.triagePlugins;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Default caption and command template, used until init replaces them with the values from the
 * description file.
 */
public class SimpleTriagePlugin implements ITriagePlugin {
    private String cmdLineFormat = "echo ${CHROM}:${POS} >> SureCallTriageOutputTest.txt";
    private String menuItemName = "Save Location";
    private File baseDir;
    
    @Override
    public String init(String caption, File baseDir, String cmdLine) {
        // Always succeeds: any caption and command are accepted as given. The commands run in the
        // base directory.
        menuItemName=caption;
        cmdLineFormat=cmdLine;
        this.baseDir=baseDir;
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
            // from the record are left as written. The command runs in the system's shell, and the
            // output of a command that fails is reported.
            StrSubstitutor sub = new StrSubstitutor(r);
            String command = sub.replace(cmdLineFormat);
            boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
            try {
                Process process = new ProcessBuilder(windows ? new String[] { "cmd", "/c", command }
                        : new String[] { "sh", "-c", command }).directory(baseDir).redirectErrorStream(true).start();
                String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
                if (process.waitFor() != 0) {
                    outSb.append(command).append(": ").append(output);
                }
            } catch (IOException | InterruptedException e) {
                outSb.append(command).append(": ").append(e.getMessage()).append('\n');
            }
        }
        
        String err = outSb.toString();
        // An empty buffer maps to null, which the interface treats as success.
        return err.isEmpty() ? null : err;
    }
    
}

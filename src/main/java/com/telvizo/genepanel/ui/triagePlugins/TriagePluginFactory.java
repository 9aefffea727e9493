/*
 * Builds triage plugins from a tab-separated description file in a base directory. Each usable
 * line names a class, a caption and a command template. The class is loaded, instantiated and
 * initialized with the caption, the base directory and the template. Plugins whose init returns
 * null are collected. Every failure is shown in an error dialog, and loading moves on to the next
 * line.
 */
package com.telvizo.genepanel.ui.triagePlugins;

import com.telvizo.genepanel.utility.Messages;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class TriagePluginFactory {
    public static final String defaultPluginDescriptionFileName = "TriagePlugins.txt";
    
    /**
     * Returns null, not an empty list, both when the file is missing and when no line yields a
     * plugin; a null file name falls back to the default name.
     */
    public static List<ITriagePlugin> discoverPlugins(File baseDirectory, String pluginFileName) {
        if (null == pluginFileName) {
            pluginFileName = defaultPluginDescriptionFileName;
        }
        List<ITriagePlugin> ret = new ArrayList<>();
        File pluginDescFile = new File(baseDirectory, pluginFileName);
        if (!pluginDescFile.exists()) {
            return null;
        }

        try {
            // Open the file
            FileInputStream fstream = new FileInputStream(pluginDescFile);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            //Read File Line By Line
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            Class prevCls = null;
            while ((strLine = br.readLine()) != null) {
                strLine = strLine.trim();
                // Lines that are blank or start with '#' after trimming are skipped.
                if (strLine.isEmpty() || ('#'==strLine.charAt(0))) {
                	continue;
                }
                Object inst = null;
                String[] strLineSplits = strLine.split("\t");
                // A line with fewer than three tab-separated fields throws an index exception that
                // lands in the catch below, so it is reported like any other failure.
                try {
                    // Consecutive lines naming the same class reuse the loaded class instead of
                    // loading it again; each line still gets its own instance.
                    Class cls = null==prevCls||!prevCls.getCanonicalName().equals(strLineSplits[0]) ? systemClassLoader.loadClass(strLineSplits[0]) : prevCls;  
                    prevCls = cls;
                    inst = cls.newInstance();
                    // A class that does not implement the interface is instantiated and then
                    // dropped without a message.
                    if (inst instanceof ITriagePlugin) {
                        ITriagePlugin tp = ((ITriagePlugin)inst);
                        String err = tp.init(strLineSplits[1], baseDirectory, strLineSplits[2]);
                        if (null == err) {
                            ret.add(tp);                            
                        } else {
                            JOptionPane.showMessageDialog(null, strLineSplits[1] +": " + err + "\n" + Messages.getMessage(150892), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);                                                                                    
                        }
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, (strLineSplits.length > 1 ? strLineSplits[1] : strLineSplits[0]) +": " + e.getMessage() + "\n" + Messages.getMessage(150892), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);                                                        
                }
            }
            //Close the input stream
            in.close();
        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
        return ret.isEmpty() ? null : ret;
    }
    
    
}

/*
 * Hides the progress dialog, then asks the user whether to open the report saved at saveFilePath
 * and, on Yes, opens it through BrowserLauncher as a file URL. When isSignedOffCalled is true no
 * question is asked and nothing opens. It always returns true; a launch failure is only logged.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;

/**
 * Responsible for handling logic to open excel file
 */
public class OpenReportFileWorker extends Work {

    public boolean doJob(Context context) {



        File fileToOpen = (File)context.get("saveFilePath");
        // A missing isSignedOffCalled entry counts as false.
        Boolean isSignedOffCalled = context.get("isSignedOffCalled") == null ? false :
             (Boolean)context.get("isSignedOffCalled");
        
        hideProgressDialog();
        if (!isSignedOffCalled &&
            JOptionPane.showConfirmDialog(null, Messages.getMessage(150403) + " " +
                                          Messages.getMessage(150494),Messages.getMessage(150487),
                                          JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) ==
            JOptionPane.YES_OPTION) {
            try {
                BrowserLauncher.openURL("file://" + fileToOpen.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}

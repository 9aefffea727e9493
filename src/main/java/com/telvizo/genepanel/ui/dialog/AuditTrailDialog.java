/*
 * Shows a job's audit trail in a read-only text area, either as a viewer with an export button or
 * as a check-in confirmation step. loadData reads the job settings from the context, fetches the
 * audit text for the job ID through the triage DAO, and adds one entry per line of jobAudit.txt
 * from the job output folder. It then calls init, which builds the UI from the collected log. The
 * CHECK_IN_RECORD flag decides which buttons getButtonPanel shows. checkIn forwards the whole
 * context plus the checkbox choice to the "checkIn" command and, once that reports success,
 * refreshes the shared change map and checksums.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

public class AuditTrailDialog extends GPRDialog {

    private static final long serialVersionUID = 1675990076523510483L;

    /**
     * Lines shown and exported, in order: the DAO audit text first, then one entry per
     * jobAudit.txt line; filled by loadData before init reads it.
     */
    ArrayList<String>           log                     = new ArrayList<String>();
    /**
     * Null or false means view mode (export and close buttons); true means check-in mode. It is
     * also passed on unchanged in the check-in payload.
     */
    private Boolean             isCheckInRecord;
    /**
     * Entry set of the context given to loadData; checkIn copies every entry into the command
     * payload.
     */
    private Set<Map.Entry<Object, Object>> checkInEntrySet;
    /**
     * Mirrors the check-in checkbox and is sent as IS_UPDATE_RULES; it stays false when the
     * checkbox is not offered.
     */
    private boolean             isUpdateRuleSet         = false;
    private String              jobId;
    /**
     * Shared store taken from CHANGED_MAP; it is only fired and read after a successful check-in.
     */
    private KeyValueStorePropertyChange<String, Object>   changeMap;
    /**
     * Input files of the first ACTUAL_NUMBER_OF_TABS table models; stays null when that count is
     * absent from the context.
     */
    private List<String>        fileList;
    private ActionHelper        helper                  = null;

    /**
     * Analysis type from ANALYSIS_TYPE; together with IsPairTumorNormal it decides whether the
     * rules checkbox is offered.
     */
    String                      methodName              = null;
    boolean                     IsPairTumorNormal;

    AuditTrailDialog() {
        super("TriageFrame");
    }

    AuditTrailDialog(String title) {
        super("TriageFrame");
    }

    /**
     * Must run after loadData, because the text comes from log and getButtonPanel reads the
     * check-in flags set there.
     */
    public void init() {
        this.setTitle(Messages.getMessage((150522)));
        this.setLayout(new java.awt.GridBagLayout());
        JTextArea txtArea = new JTextArea();
        txtArea.setEditable(false);
        String line;
        for (String string : log) {
            line = string;
            // Blank entries are skipped so they add no empty lines; every other entry gets its own
            // trailing newline.
            if (!line.isEmpty())
                txtArea.append(line + "\n");
        }

        GPRPanel buttonPanel = getButtonPanel();

        setResizable(false);
        // Fixed 800x580 window: the 800x500 scroll area sits on top and the remaining height holds
        // the button row.
        this.setSize(800, 580);
        JScrollPane jScrollPane = new JScrollPane(txtArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        jScrollPane.setMinimumSize(new Dimension(800, 500));
        jScrollPane.setPreferredSize(new Dimension(800, 500));
        // Row 0 takes all extra space (weights 1.0/1.0, fill BOTH); the button row in row 1 has
        // weighty 0, so it keeps its own height.
        this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Gets the button panel.
     *
     * @return the button panel
     */
    private GPRPanel getButtonPanel() {
        // Buttons are right-aligned. In check-in mode the order is the optional checkbox,
        // check-in, then the exit button; otherwise export, then exit.
        GPRPanel btnPanel = new GPRPanel(new FlowLayout(FlowLayout.TRAILING, 10, 10));
        ApplicationContext appContext = Application.getInstance().getContext();
        ActionMap actionMap = appContext.getActionMap(this);

        GPRButton button = new GPRButton();
        // The same exitAction button is used in both modes; only its label is set differently
        // below.
        button.setAction(actionMap.get("exitAction"));

        // Null-safe test, so a context without CHECK_IN_RECORD falls into view mode.
        if (this.isCheckInRecord != null && this.isCheckInRecord) {

            JCheckBox checkBox = new JCheckBox(Messages.getMessage(152320));
            checkBox.setSelected(false);
            checkBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (((JCheckBox) e.getSource()).isSelected()) {
                        isUpdateRuleSet = true;
                    } else {
                        isUpdateRuleSet = false;
                    }
                }
            });
            // The checkbox is shown when no analysis type is known, hidden for AIO, hidden for
            // PAIR unless the tumor/normal flag is true, and shown for any other type. For
            // example, "PAIR" with IsPairTumorNormal true shows it.
            if (methodName == null) {
                btnPanel.add(checkBox);
            }
            else if(!(methodName.equals("AIO")))
            {
                if((methodName.equals("PAIR")) && IsPairTumorNormal == false){
                    //Nothing
                }
                else{
                    btnPanel.add(checkBox);
                }
            }
            button.setText(Messages.getMessage(150119));
            
            GPRButton checkIn = new GPRButton();
            checkIn.setAction(actionMap.get("checkIn"));

            checkIn.setText(Messages.getMessage(150071));

            
            btnPanel.add(checkIn);
        }
        else 
        {

            button.setText(Messages.getMessage(150083));
            GPRButton buttonExport = new GPRButton();
            buttonExport.setAction(actionMap.get("exportAction"));
            buttonExport.setText(Messages.getMessage(150323));

            btnPanel.add(buttonExport);
        }

        btnPanel.add(button);
        return btnPanel;
    }

    @Action
    public Task<Object, Object> exportAction() {
        GPRFileChooserDialog exportFolder = new GPRFileChooserDialog(AuditTrailDialog.class.getName(),Messages.getMessage(150522),"txt");
        exportFolder.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Nothing is written unless the user approves the save dialog; cancelling returns null
        // with no side effects.
        if (exportFolder.showCustomSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = exportFolder.getSelectedFile();
            PrintWriter out = null;
            try {
                out = new PrintWriter(file);
                for (Iterator<String> iterator = log.iterator(); iterator.hasNext();) {
                    String string = iterator.next();
                    // Embedded "\n" breaks become the platform line separator and each entry ends
                    // with a space plus a separator. For example, "a\nb" is written as "a<sep>b
                    // <sep>", so multi-line DAO text keeps its breaks.
                    out.write(string.replace("\n", System.getProperty("line.separator")) + " " + System.getProperty("line.separator"));
                }
                out.close();
                out.flush();
                // Shown only after the whole log was written; a yes answer opens the file through
                // BrowserLauncher.
                int option = JOptionPane.showConfirmDialog(this, Messages.getMessage((150989)) + " " + Messages.getMessage((150494)), Messages.getMessage((150493)), JOptionPane.YES_NO_OPTION);

                if (option == JOptionPane.YES_OPTION) {
                    BrowserLauncher.openURL(file.getAbsolutePath());

                }

            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(this, Messages.getMessage((150990)));
                e.printStackTrace();

            } catch (IOException io) {
                JOptionPane.showMessageDialog(this, Messages.getMessage((150990)));
                io.printStackTrace();
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                }

            }

            // Returns null on both paths: the export runs synchronously and no background Task is
            // handed back.
            return null;

        }
        return null;
    }

    @Action
    public Task<Object, Object> exitAction() {
        // Closing discards the dialog without touching the log or the check-in flags.
        this.dispose();
        return null;
    }
    
    @Action
    public Task<Object, Object> checkIn() {
        // The payload starts as a copy of every context entry. IS_UPDATE_RULES and CHECK_IN_RECORD
        // are then written on top, overriding any context entries with the same keys.
        Map<Object, Object> eventPropertiesPayload = new HashMap<Object, Object>();
        checkInEntrySet.stream().forEach(e -> eventPropertiesPayload.put(e.getKey(), e.getValue()));
        CommandManager commandManager = MostUsedBeans.getCommandManager();
        eventPropertiesPayload.put("IS_UPDATE_RULES", isUpdateRuleSet);
        eventPropertiesPayload.put("CHECK_IN_RECORD", isCheckInRecord);
        CommandTask commandTask = commandManager.getCommandTask("checkIn", eventPropertiesPayload);

        CommandContext context = commandTask.getCommandContext();
        // Runs after the command completes. A missing or false CHECK_IN_SUCCESSFUL skips the
        // refresh, and it returns true either way.
        commandTask.setPostCommandAction(new PostCommandAction() {
            @Override
            public boolean execute() {
                Boolean sucess = (Boolean) context.get("CHECK_IN_SUCCESSFUL");
                if (sucess != null && sucess) {
                	// The store is fired twice, with true and then "RELOAD"; LAST_CHECK_IN and
                	// LAST_SIGN_OFF are printed before and after the reload. TriageUtil then
                	// updates the change map and checksums using fileList and jobId.
                	changeMap.firePropertyChange("REQUEST_LAST_CHECK_IN_SIGN_OFF", true);
                	String lastChekIn = String.valueOf(changeMap.get("LAST_CHECK_IN"));
                	String lastSignOff = String.valueOf(changeMap.get("LAST_SIGN_OFF"));
                	System.out.println("lastChekIn "+lastChekIn);
                	System.out.println("lastSignOff "+lastSignOff);
                	changeMap.firePropertyChange("REQUEST_LAST_CHECK_IN_SIGN_OFF", "RELOAD");
                	String currentChekIn = String.valueOf(changeMap.get("LAST_CHECK_IN"));
                	String currentSignOff = String.valueOf(changeMap.get("LAST_SIGN_OFF"));
                	System.out.println("currentChekIn "+currentChekIn);
                	System.out.println("currentSignOff "+currentSignOff);
                	TriageUtil.updateChangeMapAndCheckSum(changeMap, fileList, jobId);
                    
                }
                return true;
            }
        });

        // The dialog is disposed before the task runs; the post action uses only captured fields,
        // not the window.
        this.dispose();
        // The command task is handed back raw-cast to Task so the application framework executes
        // it.
        return (Task) commandTask;
    }


    @Override
    public boolean loadData(Context context) {
    	
        methodName = (String) context.get("ANALYSIS_TYPE");
        IsPairTumorNormal = (Boolean) context.get("TUMOR_NORMAL_SAMPLES_FLAG");
        String jobOutputDir = (String) context.get("jobOutputDir");
        jobId = (String) context.get("JOB_ID");
        isCheckInRecord = (Boolean) context.get("CHECK_IN_RECORD");
        // Kept for checkIn, which copies these entries into the command payload.
        checkInEntrySet = context.entrySet();
        this.changeMap = ( KeyValueStorePropertyChange ) context.get( "CHANGED_MAP" );
        IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TriageDao");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("JOB_ID", jobId);
    	List<SureCallTableModel> models = (List<SureCallTableModel>) context.get("MODELS");
        Integer actualTabs = (Integer) context.get("ACTUAL_NUMBER_OF_TABS");
        String auditLog = null;
        // Only when the tab count is present: models 0..n-1 are mapped to their input files; for
        // example, 3 takes indices 0, 1 and 2. Collecting to a list keeps encounter order even
        // though the stream is parallel.
        if(actualTabs!=null){
        	fileList = models.subList(0, actualTabs).stream().parallel().map(SureCallTableModel::getInputFile).collect(Collectors.toList());
        }
        
       // The query is keyed by JOB_ID; its text becomes the first log entry.
       auditLog = (String) dao.getEntityData(null, "SELECT_AUDIT_FOR_JOB", map);
       log.add(auditLog);
       File auditFile = new File(jobOutputDir, "jobAudit.txt");
        try {
			// If the output folder check fails, loadData returns false before init, so no UI is
			// built; the DAO text is already in log at that point.
			GenePanelUtility.checkForSCFileNotFoundException(new File(jobOutputDir), Messages.getMessage(152234));
		} catch (SCDataNotAccessibleException e1) {
			e1.printStackTrace();
			return false;
		}
        // A missing jobAudit.txt is not an error; only the DAO text is then shown.
        if (auditFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(auditFile));

                String line, entry = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Only text before the first '|' is used, split on commas. Field 0 loses its
                    // last extension and field 2 is the message. For example,
                    // "run1.bam,x,Done|..." gives "run1 : Done", and an empty field 0 gives
                    // "\tDone".
                    String[] entryData = line.split("\\|")[0].split(",");
                    String fileName = entryData[0].substring(0, entryData[0].lastIndexOf(".") != -1 ? entryData[0].lastIndexOf(".") : entryData[0].length());
                    if (!fileName.isEmpty()) {
                        entry = fileName + " : " + entryData[2];
                    } else {
                        entry = fileName + "\t" + entryData[2];
                    }
                    // A trailing backslash is dropped, so "Done\" becomes "Done".
                    if (entry != null) {
                        if (entry.endsWith("\\"))
                            entry = entry.substring(0, entry.length() - "\\".length());
                    }
                    log.add(entry);

                }
                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The UI is built only after log is complete, since init copies it into the text area
        // once.
        this.init();
        return true;
    }

}

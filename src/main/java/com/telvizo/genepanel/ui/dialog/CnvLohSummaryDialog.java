/*
 * Builds and runs a dialog that confirms export of a summary report and lets the user choose its
 * columns. The caller sets a SummaryDialogReportInfo and then calls loadData, which stores a
 * shared Context, adds report keys to it and calls init to build the layout. Export saves the
 * column choice, writes the file name, save path, start flag and user into the same context, and
 * gets a CommandTask from a copy of it. A post action may offer to open the saved file. Cancel and
 * the window's close box both set the start flag to false instead.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

public class CnvLohSummaryDialog extends GPRDialog {

    private static final long serialVersionUID = -2397536548840782886L;

    /**
     * Its text is replaced in init with the report file's base name and the field is disabled, so
     * export normally reads that derived name back.
     */
    JTextField report_name_txtfield = new JTextField(Messages.getMessage(150436));

    /**
     * Shared with the caller and written in place by loadData, init and export. It is not copied.
     */
    private Context
    context;

    /**
     * Created in init, so export depends on init having run first.
     */
    private SelectDeselectReportColumns dlg;

    /**
     * Must be set before loadData, since loadData, init and export all dereference it.
     */
    private SummaryDialogReportInfo summaryDialogReportInfo;

    CnvLohSummaryDialog(String s) {
        super(s);
    }

    /**
     * Requires context to hold "FILE_PATH" as a File whose name contains a dot. For
     * "sample_report.pdf" the field shows "sample_report". With no dot, lastIndexOf returns -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    @SuppressWarnings("serial")
    public void init() {
        addWindowListener(new customWindowListener());
        setTitle(Messages.getMessage(150440));
        this.setLayout(new GridBagLayout());

        JButton exportButton = new JButton(Messages.getMessage(150071));
        JButton cancelButton = new JButton(Messages.getMessage(150119));

        ApplicationContext appContext = Application.getInstance().getContext();
        // The framework's action map exposes the @Action method export under the key "export".
        ActionMap actionMap = (ActionMap) appContext.getActionMap(this);

        exportButton.setAction(actionMap.get("export"));

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                doOnCloseOrCancel();
            }
        });

        // setAction takes the button text from the action, so the localized labels are set again
        // afterwards.
        exportButton.setText(Messages.getMessage(150071));
        cancelButton.setText(Messages.getMessage(150119));
        exportButton.setPreferredSize(new Dimension(70, 30));
        cancelButton.setPreferredSize(new Dimension(70, 30));

        GPRPanel exportCancelButtonPanel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
        exportCancelButtonPanel.add(exportButton);
        exportCancelButtonPanel.add(cancelButton);

        JLabel report_name_label = new JLabel(Messages.getMessage(150438) + ":");
        report_name_txtfield.setPreferredSize(new Dimension(612, 30));

        String report_name = ((File) context.get("FILE_PATH")).getName();
        String report_name_saved = report_name.substring(0, report_name.lastIndexOf("."));
        report_name_txtfield.setText(report_name_saved);
        report_name_txtfield.setEnabled(false);

        // One constraints object is reused for every add. GridBagLayout copies the constraints on
        // each add, so later changes don't move components already placed.
        GridBagConstraints gridBagComponentsConstraints = new GridBagConstraints(0, 0, 1, 1, 0.4, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 2), 0, 0);

        JPanel firstPanel = new JPanel(new GridBagLayout());

        gridBagComponentsConstraints.anchor = GridBagConstraints.EAST;
        firstPanel.add(report_name_label, gridBagComponentsConstraints);
        gridBagComponentsConstraints.gridx = 1;
        gridBagComponentsConstraints.weightx = 0.6;
        gridBagComponentsConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagComponentsConstraints.insets = new Insets(0, 10, 5, 2);
        firstPanel.add(report_name_txtfield, gridBagComponentsConstraints);

        gridBagComponentsConstraints.insets = new Insets(0, 5, 5, 2);
        GPRLabel t1s1_label = new GPRLabel(summaryDialogReportInfo.getReportLabelName() + ":");
        // Rows 1 and 2 hold nothing and get no height, so this label sits directly below the name
        // row.
        gridBagComponentsConstraints.gridy = 3;
        gridBagComponentsConstraints.gridx = 0;
        gridBagComponentsConstraints.weightx = 0.4;
        gridBagComponentsConstraints.anchor = GridBagConstraints.EAST;
        firstPanel.add(t1s1_label, gridBagComponentsConstraints);

        // These are the constraints used at the later add of the column chooser: row 3, column 1.
        gridBagComponentsConstraints.gridx = 1;
        gridBagComponentsConstraints.weightx = 0.6;
        gridBagComponentsConstraints.anchor = GridBagConstraints.NORTHWEST;


        SortableTable columnSettingstable = (SortableTable) this.context.get("table");

        TableModel tablemodel = (TableModel) this.context.get("TABLE_MODEL");

        // If the input context does not contain the default table & table model objects,
        // use the CNV ones instead.
        if (columnSettingstable == null) {
            columnSettingstable = (SortableTable) this.context.get("TABLE_CNV");
            tablemodel = (TableModel) this.context.get("TABLE_MODEL_CNV");
        }
        if (tablemodel != null) {
            // Unwraps any JIDE wrapper models, such as sort or filter layers, to reach the
            // underlying SureCallTableModel that holds the triage column lists.
            SureCallTableModel actualTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tablemodel, SureCallTableModel.class);
            List invisibleTblClmnExt = actualTableModel.getTriageColumns().getInvisibleColumns();
            columnSettingstable.getColumnModel();
            List visibleTblClmnExt = actualTableModel.getTriageColumns().getVisibleColumns();
            // When no table model is found, these keys are not written, and the chooser sees
            // whatever the context already held.
            this.context.put("invisibleAttributes", invisibleTblClmnExt);
            this.context.put("visibleAttributes", visibleTblClmnExt);
        }
        // Must come after the column lists are put, because the chooser reads them from the
        // context. Only its content pane is embedded below.
        dlg = new SelectDeselectReportColumns(context);
        firstPanel.add(dlg.getContentPane(), gridBagComponentsConstraints);
        setResizable(false);

        add(firstPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10,
                5, 0, 5), 0, 0));
        add(exportCancelButtonPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 2), 0, 0));
        pack();
    }

    /**
     * Returns null if the column settings fail to save or the file name is empty. Otherwise it
     * returns the command task for the framework to run.
     */
    @Action
    public Task export() {
        // The settings are stored under the report's name, the same key that loadData flagged as
        // true.
        boolean success = dlg.storeSettings(summaryDialogReportInfo.getReportName());
        if (!success) {
            return null;
        }

        CommandManager commandManager = MostUsedBeans.getCommandManager();

        String filename = report_name_txtfield.getText();
        // The name can be empty when the file name starts with a dot: ".pdf" yields "".
        if (!filename.isEmpty()) {
            CommandTask test;
            this.context.put("filename", filename);
            this.context.put("saveFilePath", context.get("FILE_PATH"));
            // Add report generation started flag
            this.getContext().put("isReportGenerationStarted", true);

            // Append summary generated by information to the context.
            UserInfo usrInfo = MostUsedBeans.getUserInfo();
            // A domain of "LAB" and a user name of "analyst" give "LAB\analyst".
            this.getContext().put("reportGeneratedBy", usrInfo.getDomain() + "\\" + usrInfo.getUserName());
            // The command gets a snapshot of the context as a new HashMap. The post action below
            // reads the dialog's own context instead.
            test = commandManager.getCommandTask(summaryDialogReportInfo.getReportAction(), new HashMap<Object, Object>(context));

            test.setPostCommandAction(new PostCommandAction() {

                @Override
                public boolean execute() {
                    Object isSignedOffCalled = context.get("isSignedOffCalled");
                    // Only a Boolean true triggers the prompt. Any other non-null type makes the
                    // cast throw ClassCastException.
                    if (isSignedOffCalled != null && Boolean.class.cast(isSignedOffCalled)) {
                        int answer = JOptionPane.showConfirmDialog(null, Messages.getMessage(150403) + " "
                                + Messages.getMessage(150494), Messages.getMessage(150487),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (answer == JOptionPane.YES_OPTION) {
                            try {
                                // Opens the saved report's absolute path. A failure is only
                                // printed, and the action still returns true.
                                BrowserLauncher.openURL(((File) context.get("saveFilePath")).getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
            });
            // Uses close rather than doOnCloseOrCancel, so "isReportGenerationStarted" stays true
            // while the task runs.
            close();

            return (Task) test;
        } else {
            // Shown when the name is empty. The dialog stays open and no task is returned.
            JOptionPane.showMessageDialog(this, Messages.getMessage(150442),
                    Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    @Override
    public boolean loadData(Context context) {
        this.setContext(context);
        this.context.put(summaryDialogReportInfo.getReportName(), true);
        this.context.put("propertyFileName", summaryDialogReportInfo.getPropertyFileName());
        init();
        return true;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shared by the cancel button and the window's close box, so both tell the caller that no
     * report generation began.
     */
    void doOnCloseOrCancel() {
        this.getContext().put("isReportGenerationStarted", false);
        close();
    }

    public void setSummaryDialogReportInfo(SummaryDialogReportInfo summaryDialogReportInfo) {
        this.summaryDialogReportInfo = summaryDialogReportInfo;
    }

    /**
     * Sends a title-bar close through the same path as the cancel button.
     */
    class customWindowListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent event) {
            doOnCloseOrCancel();

        }

    }

}

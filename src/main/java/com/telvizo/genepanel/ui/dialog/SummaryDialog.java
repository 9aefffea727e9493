/*
 * Collects a report name, summary and comment from the user and starts a report-generation command
 * with them. loadData must run first: it stores the context, copies the keys the command needs
 * into map, then calls init. init builds the form and the column chooser from context values. Save
 * runs export through the action map. export stores the column choice, wraps the text, merges the
 * context into map, picks a command by report type and row count, and attaches a post-action that
 * may open the result in a browser. Cancel and window closing both go through doOnCloseOrCancel.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.grid.SortableTable;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * This class is the dialog to add summary and comment to a report.
 */
public class SummaryDialog extends GPRDialog {

    private static final long serialVersionUID = -2397536548840782886L;

    /**
     * Text area for the comment
     */
    JTextArea add_comment_area = new JTextArea(5 /* rows */, 30 /* columns */);

    /**
     * Text area for the summary
     */
    JTextArea add_summary_area = new JTextArea();

    /**
     * Parameters passed to the report command
     */
    HashMap<String, Object> map = new HashMap<String, Object>();

    /**
     * Field showing the report name
     */
    JTextField report_name_txtfield = new JTextField(Messages.getMessage(150436));

    /**
     * Tab index read from the context in loadData and passed to the command as selectedTab.
     */
    Integer selectedTab;

    private Context context;
    
    static Properties prop = new Properties();
    /**
     * Read from the context in loadData; when true, the post-command action asks whether to open
     * the finished report.
     */
    private Boolean isSignedOffCalled;
    /**
     * Column chooser built in init; export asks it to store its settings before any command is
     * created.
     */
    private SelectDeselectReportColumns dlg;
    
    /**
     * Read in loadData but not read anywhere else in this class.
     */
    private int selectedRow;
    
    static{
		// Runs once at class load and replaces the empty Properties above with the bean from the
		// Spring context.
		prop = (Properties)MainApp.getSpringAppContext().getBean("reportInfoProp");
	}
    /**
     * Row count of the TABBED_CATEGORIES model; export lowers it by the suppressed-entity count,
     * and the post-action reads that lowered value to choose the .html path.
     */
    private int rowCount; 
    
    /**
     * Shown and preselected only for non-HTML reports; when selected, more than 10000 remaining
     * rows switch the output to the HTML command.
     */
    private JCheckBox summaryCheckBox = new JCheckBox();
    /**
     * Added to the form only for AIO analysis; its state is sent to the command as somaticFlag.
     */
    private JCheckBox somaticCheckBox = new JCheckBox();
    
    /**
     * Package-private constructor; the dialog has no content until loadData calls init.
     */
    SummaryDialog(final String title) {
        super(title);
    }

    /**
     * Initialize all of the components and layout of dialog
     */
    public void init() {
    	// Routes the window close button through the same path as Cancel, so closing also sets
    	// isReportGenerationStarted to false.
    	addWindowListener(new customWindowListener());
    	setTitle(Messages.getMessage(150440));

        setLayout(new GridBagLayout());
        
        JButton save = new JButton(Messages.getMessage(150071));
        JButton cancel = new JButton(Messages.getMessage(150119));

        // The action map is built from this object's @Action methods, so the "export" entry calls
        // export(); a Task it returns is run by the framework.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
        save.setAction(actionMap.get("export"));

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
            	doOnCloseOrCancel();
            }
        });

        // setAction replaces the button text with the action's own properties, so the labels are
        // set again after it.
        save.setText(Messages.getMessage(150071));
        cancel.setText(Messages.getMessage(150119));

        save.setPreferredSize(new Dimension(70, 30));
        cancel.setPreferredSize(new Dimension(70, 30));

        GPRPanel pane = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));

        pane.add(save);
        pane.add(cancel);

        // Panels
        JLabel summary_label = new JLabel(Messages.getMessage(150437) + ":");
        JLabel report_name_label = new JLabel(Messages.getMessage(150438) + ":");
        add_summary_area.setWrapStyleWord(true);
        add_summary_area.setAutoscrolls(true);
        add_summary_area.setLineWrap(true);

        JLabel comment_label = new JLabel(Messages.getMessage(150439) + ":");
        add_comment_area.setWrapStyleWord(true);
        add_comment_area.setAutoscrolls(true);
        add_comment_area.setLineWrap(true);

        JScrollPane summaryScrollPane = new JScrollPane(add_summary_area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        summaryScrollPane.setMinimumSize(new Dimension(500, 100));
        summaryScrollPane.setPreferredSize(new Dimension(500, 100));
        JScrollPane commentScrollPane = new JScrollPane(add_comment_area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        commentScrollPane.setMinimumSize(new Dimension(500, 100));
        commentScrollPane.setPreferredSize(new Dimension(500, 100));


        report_name_txtfield.setMinimumSize(new Dimension(500, 30));
        report_name_txtfield.setPreferredSize(new Dimension(500, 30));
        // Relies on loadData having stored a context holding saveFilePath; the extension after the
        // last dot is stripped, so "run1.pdf" shows "run1".
        String reportName = ((File) context.get("saveFilePath")).getName();
        String fileName = reportName.substring(0, reportName.lastIndexOf("."));
        report_name_txtfield.setText(fileName);
        report_name_txtfield.setEnabled(false);

        // Ready panel
        GridBagConstraints readyPanelGridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0.4, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 2), 0, 0);
        JPanel displayPanel = new JPanel(new GridBagLayout());
        readyPanelGridBagConstraints.anchor = GridBagConstraints.EAST;
        displayPanel.add(report_name_label, readyPanelGridBagConstraints);
        
        readyPanelGridBagConstraints.gridx++;
        readyPanelGridBagConstraints.weightx = 0.6;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        displayPanel.add(report_name_txtfield, readyPanelGridBagConstraints);
        
        readyPanelGridBagConstraints.gridy++;
        readyPanelGridBagConstraints.gridx = 0;
        readyPanelGridBagConstraints.weightx = 0.4;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.EAST;
        displayPanel.add(summary_label, readyPanelGridBagConstraints);
        
        readyPanelGridBagConstraints.gridx++;
        readyPanelGridBagConstraints.weightx = 0.6;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        displayPanel.add(summaryScrollPane, readyPanelGridBagConstraints);
        
        readyPanelGridBagConstraints.gridy++;
        readyPanelGridBagConstraints.gridx = 0;
        readyPanelGridBagConstraints.weightx = 0.4;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.EAST;
        displayPanel.add(comment_label, readyPanelGridBagConstraints);
        
        readyPanelGridBagConstraints.gridx++;
        readyPanelGridBagConstraints.weightx = 0.6;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        displayPanel.add(commentScrollPane, readyPanelGridBagConstraints);
        
        GPRLabel columns_label = new GPRLabel(Messages.getMessage(151242));
        
        
        readyPanelGridBagConstraints.gridy++;
        readyPanelGridBagConstraints.gridx = 0;
        readyPanelGridBagConstraints.weightx = 0.4;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.EAST;
        displayPanel.add(columns_label, readyPanelGridBagConstraints);        


        readyPanelGridBagConstraints.gridx++;
        readyPanelGridBagConstraints.weightx = 0.6;
        readyPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        SortableTable table = (SortableTable) context.get("table");
        // This entry may hold a single model or a list of them; either way it becomes a list here.
        Object tableObjAsList = context.get("TABLE_MODEL_FOR_SUMMARY_DIALOG");
        List<TableModel> modelAsList = null;
        if(tableObjAsList instanceof List){
        	modelAsList = (List<TableModel>) tableObjAsList;
        }else{
        	modelAsList = new ArrayList<TableModel>();
        	modelAsList.add((TableModel)tableObjAsList);
        }
		
		SureCallTableModel model = null;
		// Keeps the last SureCallTableModel in the list; if there is none, the visible and
		// invisible attribute keys are not put into the context.
		for(int i = 0; i < modelAsList.size(); i++){
			if(modelAsList.get(i) instanceof SureCallTableModel){
				model = (SureCallTableModel)modelAsList.get(i);
			}
		}
		if(model != null){
			List invisibleColumns = model.getTriageColumns().getInvisibleColumns();
			table.getColumnModel();
			List visibleColumns = model.getTriageColumns().getVisibleColumns();
			
			context.put("invisibleAttributes", invisibleColumns);
			context.put("visibleAttributes", visibleColumns);
		}
        
        // Created after the attribute keys are placed in the context, since it is built from that
        // context.
        dlg = new SelectDeselectReportColumns(context);
        displayPanel.add(dlg.getContentPane(), readyPanelGridBagConstraints);
        
        // Needs TABBED_CATEGORIES, which loadData copies into map before calling init.
        rowCount = ((SureCallTableModel) map.get("TABBED_CATEGORIES")).getRowCount();
        AnalysisType analysisType = (AnalysisType) context.get("ANALYSIS_TYPE");
        if(analysisType.equals(AnalysisType.AIO)){
            // gridx is still 1 here, so the checkbox sits in the input column on a new row.
            readyPanelGridBagConstraints.gridy ++;
            somaticCheckBox.setText(Messages.getMessage(152680));
            displayPanel.add(somaticCheckBox, readyPanelGridBagConstraints);
        }
        summaryCheckBox.setText(Messages.getMessage(152468));
    	Object strIsHtml = context.get("IS_HTML_REPORT");      
        // IS_HTML_REPORT is compared by its string form, so a missing key or any text other than
        // "true" counts as a non-HTML report.
        if(strIsHtml == null || !Boolean.parseBoolean(strIsHtml.toString())){
	        summaryCheckBox.setSelected(true);
        	readyPanelGridBagConstraints.gridy ++;
        	displayPanel.add(summaryCheckBox, readyPanelGridBagConstraints);
        	readyPanelGridBagConstraints.gridy ++;
        }

        setResizable(false);

        // Add ready panel
        GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0);
        add(displayPanel, gridBagConstraints);

        // Add button panel
        gridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 2), 0, 0);
        add(pane, gridBagConstraints);
        pack();
    }


    /**
     * Function to export the report data and close the dialog
     *
     * @return Task
     */
    @Action
    public Task export() {
        String summary       = add_summary_area.getText().trim();
        String comment       = add_comment_area.getText().trim();
        String summary_info  = formtedData(summary);
        String comment_info  = formtedData(comment);
        
        // If the column choice cannot be stored, returning null leaves the dialog open and creates
        // no command.
        if(!dlg.storeSettings("Mutation_Report")){//storing the settings here before generating repot from command
        	return null;
        }
        
        CommandManager cm_report = MostUsedBeans.getCommandManager();
        String report_filename = report_name_txtfield.getText();
        // An empty name shows an error, resets the field to its default text and returns null,
        // keeping the dialog open.
        if ((report_filename == null) || report_filename.isEmpty()) {
            //Show dialog that a report name is required
            javax.swing.JOptionPane.showMessageDialog(this, Messages.getMessage(150442), Messages.getMessage(150198), javax.swing.JOptionPane.ERROR_MESSAGE);
            report_name_txtfield.setText(Messages.getMessage(150436));
            return null;
        } else {
            map.put("filename", report_filename);
        }

        map.put("summary_info", summary_info);
        map.put("comment_info", comment_info);
        map.put("saveFilePath", context.get("saveFilePath"));
        map.put("selectedTab", selectedTab);

        UserInfo userInfo = MostUsedBeans.getUserInfo();
        CommandTask task = null;
        
        AnalysisType analysisType = (AnalysisType) context.get("ANALYSIS_TYPE");
        if (analysisType.equals(AnalysisType.AIO)) {
            map.put("somaticFlag", somaticCheckBox.isSelected());
        }
        
        this.getContext().put("reportGeneratedBy", userInfo.getDomain() + "\\" + userInfo.getUserName());
        this.getContext().put("isReportGenerationStarted", true);
        // Copied after the explicit puts, so any context key with the same name overrides the
        // value already in map.
        map.putAll(this.getContext());
        if (analysisType != null && analysisType.getAnalysisType() != null && (analysisType.equals("FAMILY") || analysisType.equals("PAIR"))) {
            task = cm_report.getCommandTask("generateReport", map);
        } else {
        	task = cm_report.getCommandTask("generateMutationReportFromHTML", map);
        }
    	Object strIsHtml = context.get("IS_HTML_REPORT");    
    	rowCount = ((SureCallTableModel) map.get("TABBED_CATEGORIES")).getRowCount();
    	// Suppressed entities are subtracted from the count. For example, 12000 rows with 1500
    	// suppressed leave 10500, which is above 10000.
    	int triageDialogCount = TriageUtil.suppressedEntitesCount;
    	rowCount = rowCount - triageDialogCount;
        // HTML reports, and summary reports with more than 10000 rows, are generated as HTML
        if((strIsHtml != null && Boolean.parseBoolean(strIsHtml.toString())) ||
        		(summaryCheckBox.isSelected() && rowCount > 10000)){
        	task = cm_report.getCommandTask("generateMutationHtmlReport", map);	
        }
        // Runs after the command finishes and always returns true; a failure to open the browser
        // is only printed.
        task.setPostCommandAction(new PostCommandAction() {
            @Override
            public boolean execute() {
            	if((Boolean)SummaryDialog.this.isSignedOffCalled){
            		int showOpenReportDialogue = JOptionPane.showConfirmDialog(null,  Messages.getMessage(150403) +" " + Messages.getMessage(150494), Messages.getMessage(150487), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            		if (showOpenReportDialogue == JOptionPane.YES_OPTION) {
            			try {
            				// Uses the same test as the HTML switch above, so the browser opens
            				// the .html file that command writes.
            				if(SummaryDialog.this.summaryCheckBox.isSelected() && SummaryDialog.this.rowCount > 10000){
            					String filePath = ((File)context.get("saveFilePath")).getAbsolutePath().toString();
	            				filePath = filePath.substring(0,filePath.lastIndexOf("."))+".html";
	            				BrowserLauncher.openURL("file://"+filePath);  
            				}else{
            					BrowserLauncher.openURL(((File)context.get("saveFilePath")).getAbsolutePath());
            				}
						} catch (IOException e) {
							e.printStackTrace();
						}           		
            		}
                }
                return true;
            }
        }
        );
        // The dialog closes before the task is handed back to the framework to run.
        close();
        return (Task) task;
    }

    /**
     * Inserts a line break after every 175 characters of the given text.
     *
     * @param enterCommentOrTAtext
     *
     * @return string
     */
    private String formtedData(String enterCommentOrTAtext) {
        // Takes the trimmed text and splits it into lines of at most 175 characters for the
        // command parameters.
        String finalData = null;
        String Patt = "(.{175})";
        // Each run of 175 characters without a line break gets a newline after it. A 400-character
        // line becomes 175, 175 and 50 characters. Because "." does not match an existing newline,
        // the count restarts at each existing break.
        finalData = enterCommentOrTAtext.replaceAll(Patt, "$1\n");

        return finalData;
    }

    /**
     * This method will be called when the dialog is open
     */
    @SuppressWarnings("unchecked")
	@Override
	public boolean loadData(Context ctx) {
        // Must run before init, which reads saveFilePath, the table models and ANALYSIS_TYPE from
        // this context and TABBED_CATEGORIES from map.
        setContext(ctx);
        map.put("MedianBaseQV", ctx.get("MedianBaseQV"));
        map.put("tstv", ctx.get("tstv"));
        map.put("table", ctx.get("table"));
        map.put("sampleName", ctx.get("sampleName"));
        map.put("bamFilePath", ctx.get("bamFilePath"));
        selectedTab = (Integer) ctx.get("selectedTab");
        isSignedOffCalled = (Boolean) ctx.get("isSignedOffCalled");
        map.put("isCheckedOut",ctx.get("isCheckedOut"));
        map.put("TABLE_MODEL", ctx.get("TABLE_MODEL"));
        map.put("JOB_ID", ctx.get("JOB_ID"));
        map.put("SAMPLE_ID", ctx.get("SAMPLE_ID"));
        map.put("isSignedOffCalled", isSignedOffCalled);
        map.put("categories", ctx.get("categories"));
        map.put("reportGeneratedBy",ctx.get("reportGeneratedBy"));
        map.put("PARENT", ctx.get("PARENT"));
        map.put("jobOutputDir", ctx.get("jobOutputDir"));
        map.put("TAB_PANE", ctx.get("TAB_PANE"));
        map.put("categorizationUsed", ctx.get("categorizationUsed"));
        map.put("ANALYSIS_METHOD_NAME", ctx.get("ANALYSIS_METHOD_NAME"));
        map.put("ANALYSIS_TYPE", ctx.get("ANALYSIS_TYPE"));
        map.put("SURE_CALL_JOB_ARGUEMENTS", ctx.get("SURE_CALL_JOB_ARGUEMENTS"));
        map.put("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO", ctx.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO"));
        map.put("TABBED_CATEGORIES",  ctx.get("TABBED_CATEGORIES"));
        // The Integer is unboxed into an int, so the context must hold selectedRow.
        selectedRow = (Integer)ctx.get("selectedRow");
        //Below keys added for intialize methods.
        context.put("propertyFileName", "reportInfoProp");
        context.put("CNV_LOH_Report", false);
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
     * Shared by the Cancel button and window closing; clearing the flag marks that no report
     * generation was started.
     */
    void doOnCloseOrCancel(){
    	getContext().put("isReportGenerationStarted", false);
    	close();
    }
     class customWindowListener extends WindowAdapter {	      
       @Override
	public void windowClosing(WindowEvent evt) {
    	   doOnCloseOrCancel();
       }    
     }
 }

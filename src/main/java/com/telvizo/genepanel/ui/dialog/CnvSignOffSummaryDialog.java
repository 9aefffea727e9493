/*
 * Builds a sign-off dialog that exports a mutation report, a CNV/LOH report, or both, into a
 * directory the user picks. loadData stores the shared Context and calls init, which reads the
 * tables and models from that context, builds one column-selection sub-dialog per report, lays out
 * the header, report sections and footer, and records the window size. Three radio buttons swap
 * which report section is visible. The export action turns the choice into command tasks from the
 * CommandManager, each given a copy of the context, and attaches post-command actions that open
 * the result; in both mode the mutation task's action builds and runs the CNV task.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class CnvSignOffSummaryDialog extends GPRDialog {

	private static final long serialVersionUID = -2397536548840782886L;

	/**
	 * Its trimmed text is stored in the context as comment_info by exportForMutation; it sits in
	 * the second text row of the mutation section, beside the mutation comment label.
	 */
	JTextArea addCommentArea = new JTextArea();

	/**
	 * Its trimmed text is stored as summary_info; it sits in the first text row of the mutation
	 * section.
	 */
	JTextArea addSummaryArea = new JTextArea();

	/**
	 * The three radio buttons share reportGroup, so exactly one is selected; selectBoth starts
	 * selected, and export falls back to both mode when neither of the other two is selected.
	 */
	JRadioButton selectBoth = new JRadioButton(Messages.getMessage(151999));

	JRadioButton selectMutation = new JRadioButton(Messages.getMessage(150436));
	
	JRadioButton selectCnv = new JRadioButton(Messages.getMessage(151801));
	
	ButtonGroup reportGroup = new ButtonGroup();

	GPRButton browseButton = new GPRButton(Messages.getMessage(150098));

	GPRFileChooserDialog chooser = new GPRFileChooserDialog(CnvSignOffSummaryDialog.class.getName());

	/**
	 * Holds the destination directory; init disables it, so it changes only through the browse
	 * chooser, and export rejects it when empty.
	 */
	JTextField reportName = new JTextField();
	

	/**
	 * Shared with the caller and written in place: init, the settings helpers and the exports put
	 * keys into it, and the post-command actions read filename and FILE_PATH back from it.
	 */
	private Context context;
	static Properties prop = new Properties();
	private SelectDeselectReportColumns cnvDlg;
	private SelectDeselectReportColumns mutaionDlg;
	
	private int selectedRow; 

	private JCheckBox summaryCheckBox = new JCheckBox();

	JPanel summaryPanel = new JPanel(new GridBagLayout());

	JPanel summaryPanelForMutation = new JPanel(new GridBagLayout());

	JPanel summaryPanelForCnv = new JPanel(new GridBagLayout());
	
	JPanel summaryPanelForButon = new JPanel(new GridBagLayout());
	
	GPRLabel cnvTableLbl = new GPRLabel (Messages.getMessage(151998) + ":");

	GPRLabel mutationTableLbl = new GPRLabel (Messages.getMessage(151242));

	GPRLabel filePathLabel = new GPRLabel(
			 (Messages.getMessage(152003)) + ":");
	
	/**
	 * Window size recorded at the end of init; the show methods restore it for both mode and
	 * request half its height for a single report.
	 */
	Dimension size;

	CnvSignOffSummaryDialog(String string) {
		super(string);

	}
	
	/**
	 * Item listeners fire on deselection too, so each show method acts only when visible is true,
	 * leaving the work to the newly selected button; both mode restores the recorded size without
	 * calling pack.
	 */
	private void showBothInfo(boolean visible){
		if (visible){
		summaryPanelForCnv.setVisible(visible);
		summaryPanelForMutation.setVisible(visible);
		this.setSize(size.width, size.height);
		
		}
		
	}
	
	/**
	 * Hides the CNV section and requests half the recorded height; pack then resizes the window to
	 * the preferred size of its layout.
	 */
	private void showMutationInfo(boolean visible){
		if (visible){
		
		summaryPanelForCnv.setVisible(!visible);
		summaryPanelForMutation.setVisible(visible);
		this.setSize(size.width, size.height/2);
		this.pack();
		}
		
	}

	/**
	 * Same as showMutationInfo with the two sections swapped.
	 */
	private void showCnvInfo(boolean visible){
		if (visible){
		
		summaryPanelForCnv.setVisible(visible);
		summaryPanelForMutation.setVisible(!visible);
		this.setSize(size.width, size.height/2);
		this.pack();
		}
		
	}

	
	/**
	 * Needs context set first, since it reads table, TABLE_CNV, TABLE_MODEL_CNV and TABLE_MODEL
	 * from it; loadData keeps that order.
	 */
	public void init() {

		this.addWindowListener(new customWindowListener());
		this.setTitle(Messages.getMessage(150440));
		setLayout(new GridBagLayout());
		JButton requestButton = new JButton(Messages.getMessage(150071));
		JButton closeButton = new JButton(Messages.getMessage(150119));

		// Binds the button to the @Action-annotated export method through the application
		// framework's action map; the texts are set again below because setAction replaces a
		// button's text with the action's.
		requestButton.setAction(((ActionMap) Application.getInstance().getContext().getActionMap(this)).get("export"));

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOnCloseOrCancel();
			}

		});

		requestButton.setText(Messages.getMessage(150071));
		closeButton.setText(Messages.getMessage(150119));

		requestButton.setPreferredSize(new Dimension(70, 30));
		closeButton.setPreferredSize(new Dimension(70, 30));

		GPRPanel buttonPanel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(requestButton);
		buttonPanel.add(closeButton);
		
		reportGroup.add(selectBoth);
		reportGroup.add(selectMutation);
		reportGroup.add(selectCnv);
		// Selecting before setListeners adds the listeners means no show method runs during
		// construction, while size is still null.
		selectBoth.setSelected(true);
		
		setListeners();

		// the chooser picks the destination directory
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Pre-fills the destination with the chooser's starting directory, so export can proceed
		// without browsing.
		reportName.setText(chooser.getCurrentDirectory().getAbsolutePath());

		// labels
		JLabel addCommentLbl = new JLabel(Messages.getMessage(150437) + ":");
		JLabel addSummaryLbl = new JLabel(Messages.getMessage(152000) + ":");
		addSummaryArea.setWrapStyleWord(true);
		addSummaryArea.setAutoscrolls(true);
		addSummaryArea.setLineWrap(true);

		JLabel addMutationCommentLbl = new JLabel(Messages.getMessage(150439) + ":");
		addCommentArea.setWrapStyleWord(true);
		addCommentArea.setAutoscrolls(true);
		addCommentArea.setLineWrap(true);

		JScrollPane scrollerSummary = new JScrollPane(addSummaryArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollerSummary.setPreferredSize(new Dimension(610, 50));

		JScrollPane scrollerComments = new JScrollPane(addCommentArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollerComments.setPreferredSize(new Dimension(610, 50));
		
		reportName.setPreferredSize(new Dimension(380, 25));
		reportName.setEnabled(false);

		SortableTable mutationtable = (SortableTable) context.get("table");
		
		SortableTable cnvTable = (SortableTable) context.get("TABLE_CNV");

		TableModel cnvTableModel = (TableModel) context.get("TABLE_MODEL_CNV");

		// TABLE_MODEL may hold one model or a list of them; a single model is wrapped in a list so
		// one loop handles both.
		Object modelObj =context.get("TABLE_MODEL");
		List<TableModel> modelList = null;
		if(modelObj instanceof List<?>) {
			modelList = (List)modelObj;
		} else {
			modelList = new ArrayList<TableModel>();
			modelList.add((TableModel)modelObj);
		}
		
		SureCallTableModel cnvModel = null;
		// Keeps the last SureCallTableModel in the list and skips other model types; if none
		// matches, mutaionDlg stays null, and getSummaryMutationPanel reads it, so the context is
		// expected to supply one.
		for(int i = 0; i < modelList.size(); i ++) {
			if(modelList.get(i) instanceof SureCallTableModel)
			   cnvModel = (SureCallTableModel) modelList.get(i);
		}
		if(cnvModel != null) {
			List invisibleList = cnvModel.getTriageColumns().getInvisibleColumns();
			TableColumnModel columnModel = mutationtable.getColumnModel();

			// add visible attributes
			List visibleList = cnvModel.getTriageColumns().getVisibleColumns();
			// The sub-dialog constructor receives the context right after these keys are set; the
			// CNV block below puts the same keys again, so each sub-dialog is built before the
			// next block overwrites them.
			context.put("invisibleAttributes",invisibleList);
			context.put("visibleAttributes",visibleList);
			setMutationReportSetting();
			mutaionDlg = new SelectDeselectReportColumns(context);
		}

		if (cnvTableModel != null) {
			
			// The CNV model may be wrapped by JIDE sorting or filtering models; this unwraps it to
			// the underlying SureCallTableModel to reach its triage columns.
			SureCallTableModel tableModelActual = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(cnvTableModel,SureCallTableModel.class);
			List invisibleList = tableModelActual.getTriageColumns().getInvisibleColumns();
			TableColumnModel columnModel = cnvTable.getColumnModel();

			// add visible attributes
			List visibleList = tableModelActual.getTriageColumns().getVisibleColumns();
			context.put("invisibleAttributes",invisibleList);
			context.put("visibleAttributes",visibleList);
			setCnvReportSetting();
			cnvDlg = new SelectDeselectReportColumns(context);
		}
		
		summaryCheckBox.setText(Messages.getMessage(152468));
		summaryCheckBox.setSelected(true);
		// The panel builders read cnvDlg and mutaionDlg, so they run only after both sub-dialogs
		// exist.
		getSummaryHeaderPanel(addSummaryLbl);

		getSummaryMutationPanel(addCommentLbl, addMutationCommentLbl, scrollerSummary, scrollerComments);

		getSummaryCnvPanel();
		
		getSummaryFooterPanel(buttonPanel);
		
		summaryPanelForMutation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray),Messages.getMessage(152001)));

		summaryPanelForCnv.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray),Messages.getMessage(152002)));
		this.setResizable(false);
			
			// Both report sections stack in one column inside a scroll pane, so hiding one lets
			// the other move up.
			JPanel cnvMutationPanel = new JPanel(new GridBagLayout());
			
			cnvMutationPanel.add(summaryPanelForMutation, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			cnvMutationPanel.add(summaryPanelForCnv, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			GPRScrollPane cnvMutationBothSelectionScrollPanel = new GPRScrollPane(cnvMutationPanel);
			cnvMutationBothSelectionScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			cnvMutationBothSelectionScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			this.add(summaryPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
			// Only the scroll pane gets weight 1, so it absorbs any extra window height.
			this.add(cnvMutationBothSelectionScrollPanel, new GridBagConstraints(0, 1, 1, 2, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			this.add(summaryPanelForButon, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
			// Centres horizontally using the width at this moment and pins the window to the top
			// of the screen.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getWidth())/2, 0);
			this.setMaximumSize(new Dimension (Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height - 50));
			this.setMinimumSize(new Dimension (800,0));
			// Tall screens get 800 by 800 followed by pack; otherwise the height is the screen
			// height minus 50, e.g. a 768-pixel screen gives 800 by 718.
			if(Toolkit.getDefaultToolkit().getScreenSize().height > 850){
				this.setSize(new Dimension (800,800));
				this.pack();
			}else {
				this.setSize(new Dimension (800, Toolkit.getDefaultToolkit().getScreenSize().height - 50));
			}
			 size = this.getSize();
	}


	private void setListeners() {
		selectBoth.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
					showBothInfo(selectBoth.isSelected());
				}
			
		});
		
		selectMutation.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				showMutationInfo(selectMutation.isSelected());
				}
			
		});

		selectCnv.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				showCnvInfo(selectCnv.isSelected());
				}
			
		});
		browseButton.addActionListener(new ActionListener() {
			// open the chooser to select the destination
			public void actionPerformed(ActionEvent e) {
				// The chooser is in directory-only mode, so an approved selection is a folder
				// whose absolute path replaces the destination; cancelling leaves it unchanged.
				final int saveDialog = chooser.showSaveDialog(CnvSignOffSummaryDialog.this);
				if (saveDialog == JFileChooser.APPROVE_OPTION) {
					reportName.setText(chooser.getSelectedFile().getAbsolutePath());

				}

			}
		});
	}
	

	/**
	 * Footer row: path label, destination field, browse button and the export and close buttons,
	 * all in grid row 5.
	 */
	private void getSummaryFooterPanel(GPRPanel buttonPanel) {

		summaryPanelForButon.add(filePathLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 2), 0, 0));
		summaryPanelForButon.add(reportName, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 8), 0, 0));
		summaryPanelForButon.add(browseButton, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 2), 0, 0));
		summaryPanelForButon.add(buttonPanel, new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 15, 5, 8), 0, 0));
	}

	private void getSummaryCnvPanel() {
		
		
		summaryPanelForCnv.add(cnvTableLbl, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 35, 0, 2), 0, 0));
		// Embeds the content pane of the CNV column-selection sub-dialog rather than showing that
		// dialog on its own.
		summaryPanelForCnv.add(cnvDlg.getContentPane(), new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
	}

	private void getSummaryMutationPanel(JLabel addCommentLbl, JLabel addMutationCommentLbl, JScrollPane scrollerSummary, JScrollPane scrollerComments) {

		summaryPanelForMutation.add(addCommentLbl, new GridBagConstraints(0, 1, 1, 1,  0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
		summaryPanelForMutation.add(scrollerSummary, new GridBagConstraints(1, 1, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 8), 0, 0));

		summaryPanelForMutation.add(addMutationCommentLbl, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
		summaryPanelForMutation.add(scrollerComments, new GridBagConstraints(1, 2, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 8), 0, 0));
		
		summaryPanelForMutation.add(mutationTableLbl, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
		summaryPanelForMutation.add(mutaionDlg.getContentPane(), new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
		
		// The checkbox, checked by default, allows the HTML mutation report for large category
		// tables; see exportForMutation.
		summaryPanelForMutation.add(summaryCheckBox, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
	}

	private void getSummaryHeaderPanel(JLabel addSummaryLbl) {

		summaryPanel.add(addSummaryLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 2), 0, 0));
		summaryPanel.add(selectBoth, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 0, 2), 0, 0));
		
		summaryPanel.add(selectCnv, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 0, 2), 0, 0));
		summaryPanel.add(selectMutation, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 2), 0, 0));
		
	}

	/**
	 * Run by the request button through the application framework, which executes the returned
	 * Task; returning null runs nothing, as when the destination is empty or a sub-dialog refuses
	 * its settings, and in those cases the dialog stays open.
	 */
	@Action
	public Task export() {
		CommandManager cmdMgr = (CommandManager) MostUsedBeans.getCommandManager();
		String saveAsName = reportName.getText();
		Task commTask = null;
		if (saveAsName == null || saveAsName.isEmpty()) {
			JOptionPane.showMessageDialog(this, Messages.getMessage(152004),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		} else {
			if (selectMutation.isSelected()){
				commTask =  exportForMutation(false);
				if (commTask == null) {
					return null;
				}
					((CommandTask)commTask).setPostCommandAction(new PostCommandAction()
					 {
					     public boolean execute()
					     {
					    	 try {
									BrowserLauncher.openURL("file://" +
											context.get("filename") );
							} catch (IOException e) {
								e.printStackTrace();
							}
					    	 return true;
					     }
				 });
				
			}
			else if (selectCnv.isSelected()){
				
				// CNV only: the PDF path stored under FILE_PATH is opened after generation.
				commTask =  exportForCnv(false);
				if (commTask == null) {
					return null;
				}
				((CommandTask)commTask).setPostCommandAction(new PostCommandAction()
				 {
				     public boolean execute()
				     {
				    	 try {
								BrowserLauncher.openURL(((File)context.get("FILE_PATH")).getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
				         return true;
				     }
				 });
				
			}
			else {
				 // Both mode: exportForMutation(true) stores both column settings and creates the
				 // mutation task; its post-command action then creates the CNV task and runs it
				 // directly, so the two reports are produced in order.
				 commTask =  exportForMutation(true);
				 if (commTask == null) {
					 return null;
				 }
					 ((CommandTask)commTask).setPostCommandAction(new PostCommandAction()
					 {
					     public boolean execute()
					     {
					    	 Task commTask = null;
					    	// fromBoth true skips storing the CNV settings again, since
					    	// exportForMutation already did.
					    	commTask = exportForCnv(true);
					    	((CommandTask)commTask).setPostCommandAction(new PostCommandAction()
							 {
							     public boolean execute()
							     {
							    	 String currentFileName = (String) context.get("filename");

							    	 
										try {
											// Cuts the path at the last backslash to get the
											// folder, e.g. C:\out\S1_Mutation_Report.pdf gives
											// C:\out, which the desktop then opens.
											currentFileName = currentFileName.substring(0,currentFileName.lastIndexOf("\\"));
								    		 Desktop.getDesktop().open(new File(currentFileName));
											
										} catch (IOException e) {
											
											e.printStackTrace();
										}
							        
							         return true;
							     }
							 });
					    	// Runs the CNV task in place instead of returning it, since this
					    	// action already executes after the mutation task.
					    	commTask.execute();
					         return true;
					     }
					 });
			}
			return commTask;
		}
	}
	
	@Action
	public Task exportForMutation(Boolean fromBoth) {	
		// A false result stops the export before any context key changes, and close is not
		// reached, so the dialog stays open.
		if (mutaionDlg.storeSettings("Mutation_Report") == false){
			return null;
		}
		
		if (fromBoth){
			if(cnvDlg.storeSettings("CNV_LOH_Report") == false){
			return null;
			}
		}
		
		CommandManager cmdMgr = (CommandManager) MostUsedBeans.getCommandManager();
		String summaryInfo = addSummaryArea.getText().trim();
		String commentInfo = addCommentArea.getText().trim();

		Task commTask;
		context.put("summary_info", summaryInfo);
		context.put("comment_info", commentInfo);
		// Tells the caller that generation began; doOnCloseOrCancel sets it false instead.
		context.put("isReportGenerationStarted", true);
		
		UserInfo userInfo = MostUsedBeans.getUserInfo();
		// Records the user as domain and user name joined by a backslash.
		context.put("reportGeneratedBy", userInfo.getDomain()+"\\"+userInfo.getUserName());
		int catTablesize; 
		// TABBED_CATEGORIES must hold a SureCallTableModel; its row count selects the format.
		catTablesize = ((SureCallTableModel)context.get("TABBED_CATEGORIES")).getRowCount();
		// Example: with the box checked, 10001 rows produce an HTML report, while 10000 rows, or
		// any count with the box cleared, produce a PDF.
		if (summaryCheckBox.isSelected() && catTablesize > 10000 ){
		// The name is destination, platform separator, sample name or nothing when absent, then a
		// suffix, e.g. /out/S1_Mutation_Report.html.
		context.put("filename", reportName.getText() + File.separator+((context.get("sampleName") == null) ? "" : context.get("sampleName")) + "_Mutation_Report.html");
		context.put("saveFilePath", new File(context.get("filename").toString()));
		
		// The task receives a HashMap snapshot of the context, so later writes to the context do
		// not reach it, while the post-command actions read the live context.
		commTask = (CommandTask) cmdMgr.getCommandTask("generateMutationHtmlReport", new HashMap<String, Object>(context));
		}else {
			context.put("filename", reportName.getText() + File.separator+((context.get("sampleName") == null) ? "" : context.get("sampleName")) + "_Mutation_Report.pdf");
			context.put("saveFilePath", new File(context.get("filename").toString()));
			commTask = (CommandTask) cmdMgr.getCommandTask("generateMutationReportFromHTML", new HashMap<String, Object>(context));
		}
		// The dialog closes as soon as the task is built; the task itself runs after export
		// returns it.
		close();
		
		return commTask;
	}

	@Action
	public Task exportForCnv(Boolean fromBoth) {
		// Called with false only in CNV-only mode; both mode stored these settings earlier.
		if(fromBoth == false){
		if (cnvDlg.storeSettings("CNV_LOH_Report") == false){
			return null;
		}
		}
		CommandManager cmdMgr = (CommandManager) MostUsedBeans.getCommandManager();
		Task commTask;
		// Example: destination /out and sample S1 give /out/S1_CNV_LOH_Report.pdf; the CNV-only
		// post-command action opens this key.
		context.put("FILE_PATH", new File(
				reportName.getText() + File.separator+((context.get("sampleName") == null) ? "" : context.get("sampleName")) + "_CNV_LOH_Report.pdf"));
		context.put("isReportGenerationStarted", true);
		
		UserInfo userInfo = MostUsedBeans.getUserInfo();
		context.put("reportGeneratedBy", userInfo.getDomain()+"\\"+userInfo.getUserName());

		commTask = (CommandTask) cmdMgr.getCommandTask("generateCnvLohReport", new HashMap<String, Object>(context));
		close();
		
		return commTask;
	}

	/**
	 * Entry point: stores the context before init, which reads it, and always reports success.
	 */
	@Override
	public boolean loadData(Context context) {
		setContext(context);
		init();
		return true;
	}
	
	/**
	 * Sets the keys present in the context when the mutation sub-dialog is constructed;
	 * setCnvReportSetting sets the CNV variants.
	 */
	private void setMutationReportSetting(){
		context.put("CNV_LOH_Report",false);
		context.put("propertyFileName", "reportInfoProp");
		context.put("NoteDisplay",false);
		
	}
	private void setCnvReportSetting(){
		context.put("CNV_LOH_Report",true);
		context.put("propertyFileName", "cnvLohreportInfoProp");
		context.put("NoteDisplay",true);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Clears the generation flag so the caller sees that no report was started, then closes;
	 * shared by the close button and the window's close control.
	 */
	void doOnCloseOrCancel() {
		context.put("isReportGenerationStarted", false);
		context.put("isReportGenerationStarted", false);
		close();
	}

	/**
	 * Routes the window's close control through doOnCloseOrCancel, so the flag is reset the same
	 * way as with the close button.
	 */
	class customWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			doOnCloseOrCancel();

		}
	}
}

/*
 * Lets the user pick a suppression track and, for CYTOSEQ analysis, an overlap percentage, then
 * hands them with the triage table to the "applySupressionTrack" command. The constructor creates
 * the components and binds their actions through init. loadData then reads the table, analysis
 * type and job arguments from the context, checks the job status, fills the track combo and lays
 * out the dialog with createUI. The overlap slider starts disabled at 100 and is enabled only
 * while the allow-overlap checkbox is ticked.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.grid.JideTable;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;

/**
 * Creates the UI to select and perform AutoSuppression
 *
 *
 */
public class AutoSuppressDialog extends GPRDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Base size 400x150; the CYTOSEQ layout grows the dialog by 100x75, to 500x225.
	 */
	private final int D_WIDTH = 400;

	private final int D_HEIGHT = 150;

	/**
	 * Filled from Track.getTrackList by addTracks; the selected item is sent as selectedTrack.
	 */
	private JComboBox<Track> suppressionTracks;

	private GPRButton applyBtn;

	private GPRButton cancelBtn;
	
	/**
	 * Overlap percentage from 0 to 100, sent as overlapPercentage on every apply. While disabled
	 * it reads 100, because it starts there and enableSlider resets it when unchecked.
	 */
	private JSlider overlapSlider;
	
	private JCheckBox allowOverlap;
	

	private SureCallTableModel tableModel;
	private AnalysisType analysisType;
	private JideTable table;
	private JobArguments jobArguments;

	/**
	 * Only components and actions are created here; the layout waits for loadData because it
	 * depends on the analysis type.
	 */
	public AutoSuppressDialog() {
		super("TriageFrame");
		setTitle(Messages.getMessage(151227));
		setSize(D_WIDTH, D_HEIGHT);
		setModal(true);
		setResizable(true);

		init();
	}

	@Override
	public boolean loadData(Context context) {

		tableModel = (SureCallTableModel) context.get("tableModel");
		analysisType = (AnalysisType) context.get("AnalysisType");
		table = (JideTable) context.get("table");
		jobArguments = (JobArguments) context.get("JOB_ARGUMENT");
		SureCallTriageFrame triageFrame = null;
		// A missing frame, or one of another type, leaves triageFrame null, and null is then
		// passed to the status validation.
		Object frameObj = context.get("sureCallTriageFrame");
		if (frameObj != null) {
			if (frameObj instanceof SureCallTriageFrame)
				triageFrame = (SureCallTriageFrame) frameObj;
		}

		// check for jobStatus, else the operation will not proceed any further
		if (!TriageUtil.triageStatusValidation(triageFrame, jobArguments.getJobID())) {
			return false;
		}

		// Tracks are added before createUI. createUI runs even when no tracks were found, and the
		// false result reports that case.
		boolean retVal = addTracks();
		createUI();
		return retVal;
	}

	/**
	 * Initializes the dialog
	 */
	public void init() {
		// Components must exist before initListeners binds actions to them, so these setters run
		// first.
		setSuppressionTracks(new JComboBox<Track>());
		
		setAllowOverlap(new JCheckBox(Messages.getMessage(152153)));
		getAllowOverlap().setVisible(true);
		// Range 0 to 100 starting at 100: ticks every 5, labels at 0, 25, 50, 75 and 100. It stays
		// disabled until the checkbox enables it.
		setOverlapSlider(new JSlider(JSlider.HORIZONTAL, 0, 100, 100));
		getOverlapSlider().setMajorTickSpacing(25);
		getOverlapSlider().setMinorTickSpacing(5);
		getOverlapSlider().setPaintTicks(true);
		getOverlapSlider().setPaintLabels(true);
		getOverlapSlider().setVisible(true);
		getOverlapSlider().setEnabled(false);

		setApplyBtn(new GPRButton());
		getApplyBtn().setEnabled(false);
		setCancelBtn(new GPRButton());

		initListeners();
	}

	/**
	 * Registers listeners for the UI components
	 */
	private void initListeners() {

		ApplicationContext appContext = Application.getInstance().getContext();
		ActionMap actionMap = appContext.getActionMap(this);

		// setAction replaces the button text with the action's name, so each label is set again
		// right after.
		getApplyBtn().setAction(actionMap.get("applySuppressionTrack"));
		getApplyBtn().setText(Messages.getMessage(150078));

		getCancelBtn().setAction(actionMap.get("cancelSupression"));
		getCancelBtn().setText(Messages.getMessage(150119));
		
		// Binding the checkbox to enableSlider makes every toggle run that action.
		getAllowOverlap().setAction(actionMap.get("enableSlider"));
		getAllowOverlap().setText(Messages.getMessage(152153));
	}

	/**
	 * Creates the UI
	 */
	public void createUI() {

		Container container = getContentPane();
		container.setLayout(new GridBagLayout());

		// The selection panel in row 0 takes the vertical weight; the button row stays at its own
		// height.
		container.add(createSupressionPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 0, 5), 0, 0));

		container.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Creates the suppression panel which contains suppression track values
	 * 
	 * @return
	 */
	private GPRPanel createSupressionPanel() {
		GPRPanel panel = new GPRPanel(new GridBagLayout());

		panel.add(new GPRLabel(Messages.getMessage(152154)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(10, 5, 10, 5), 0, 0));

		panel.add(getSuppressionTracks(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		
		// Overlap controls are added only for CYTOSEQ; other types see just the label and the
		// combo. analysisType must have been set by loadData before this runs.
		if(analysisType.equals(AnalysisType.CYTOSEQ)){
			panel.add(getAllowOverlap(), new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			
			panel.add(new JLabel(Messages.getMessage(151812)+" : "), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
			
			panel.add(getOverlapSlider(), new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
			this.setSize(D_WIDTH+100, D_HEIGHT+75);
		}
		
		return panel;
	}

	/**
	 * Gets all the suppression track instances and adds to the combo box
	 * 
	 * @return
	 */
	private boolean addTracks() {

		List<Track> supressionTracks = Track.getTrackList();
		// A null or empty list shows an information message and returns false, leaving the combo
		// empty.
		if (supressionTracks == null || supressionTracks.isEmpty()) {
			JOptionPane.showMessageDialog(MainApp.triageFrame,
					Messages.getMessage(152155),
					Messages.getMessage(152152), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		supressionTracks
				.forEach(x -> getSuppressionTracks().addItem(x));

		return true;

	}

	/**
	 * Gets the Apply and Cancel buttons for AutoSuppression
	 * 
	 * @return
	 */
	public GPRPanel getButtonPanel() {
		GPRPanel btnPanel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(getApplyBtn());
		btnPanel.add(getCancelBtn());
		return btnPanel;
	}

	@Action
	public Task<?, ?> enableSlider() {
		// Unchecking also resets the slider to 100, so a disabled slider always reports 100.
		if(getAllowOverlap().isSelected()){
			getOverlapSlider().setEnabled(true);
		}
		else{
			getOverlapSlider().setEnabled(false);
			getOverlapSlider().setValue(100);
		}
		return null;
	}
	
	/**
	 * Apply button action listener used to get selected track and starts
	 * AutoSuppression execution
	 */
	@Action
	public Task<?, ?> applySuppressionTrack() {
		CommandManager commandManager = MostUsedBeans.getCommandManager();
		Map<Object, Object> commandPayload = new HashMap<Object, Object>();
		// Null when the combo has no items.
		Track selectedTrack = (Track) getSuppressionTracks().getSelectedItem();
		
		commandPayload.put("tableModel", this.tableModel);
		commandPayload.put("table", this.table);
		// The owner is the TriageFrame, not this dialog, which is disposed just after the task is
		// created.
		commandPayload.put("PARENT", SureCallViewUtils.getDialogOwnerFrame("TriageFrame"));
		commandPayload.put("selectedTrack", selectedTrack);
		commandPayload.put("overlapPercentage", getOverlapSlider().getValue());
		commandPayload.put("JobArguments", jobArguments);
      
		// The task is created here but not run; returning it lets the application framework
		// execute it after the dialog closes.
		CommandTask autoSupressTask = commandManager.getCommandTask("applySupressionTrack", commandPayload);
		this.dispose();
		return (Task) autoSupressTask;
	}

	/**
	 * Cancel button action listener used to dispose the dialog
	 */
	@Action
	public void cancelSupression() {
		this.dispose();
	}

	public JComboBox<Track> getSuppressionTracks() {
		return suppressionTracks;
	}

	public void setSuppressionTracks(JComboBox<Track> suppressionTracks) {
		this.suppressionTracks = suppressionTracks;
	}

	public GPRButton getApplyBtn() {
		return applyBtn;
	}

	public void setApplyBtn(GPRButton applyBtn) {
		this.applyBtn = applyBtn;
	}

	public GPRButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(GPRButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public JSlider getOverlapSlider() {
		return overlapSlider;
	}

	public void setOverlapSlider(JSlider overlapSlider) {
		this.overlapSlider = overlapSlider;
	}

	public JCheckBox getAllowOverlap() {
		return allowOverlap;
	}

	public void setAllowOverlap(JCheckBox allowOverlap) {
		this.allowOverlap = allowOverlap;
	}

}

/*
 * Shows a modal dialog where the user picks one stored rule set and hands that choice, with the
 * triage state it was given, to a command. The constructor builds the combo box and buttons and
 * binds them to the two action methods. loadData must then be called with a context holding the
 * table models, output folder, table and parent frame; it fills the combo and lays out the panels.
 * Applying copies that context, the selection and job details into a map, gets the
 * applyRuleSetToRecord task from the command manager, closes the dialog and returns the task for
 * the framework to run, while cancelling only closes it.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class SelectRuleSetDialog extends GPRDialog {
	private static final long serialVersionUID = 6081294928786483739L;
	/**
	 * Starting size in pixels; the dialog stays resizable, so these are not limits.
	 */
	private final int D_WIDTH = 400;
	private final int D_HEIGHT = 150;
	
	private JComboBox<RuleSet> ruleSetCombo;
	private GPRButton applyBtn, cancelBtn;
	/**
	 * applyRuleSet reads the job arguments from the first model, so this list must hold at least
	 * one model.
	 */
	private List<SureCallTableModel> tableModels;
	private TriageTable table;
	private String jobOutputFolder;
	/**
	 * applyRuleSet casts this to SureCallTriageFrame to read the applied rule sets, so the PARENT
	 * entry must be of that type.
	 */
	private JFrame triageFrame;
	

	public SelectRuleSetDialog() {
		super("TriageFrame");
		setSize(D_WIDTH, D_HEIGHT);
		this.setTitle(Messages.getMessage(152271));
		this.setModal(true);
		this.setResizable(true);
		init();
	}
	
	/**
	 * Components are created before listeners are bound, because initListeners attaches actions to
	 * the buttons returned by the getters.
	 */
	public void init() {
		setRuleSetCombo(new JComboBox<>());
		setApplyBtn(new GPRButton());
		setCancelBtn(new GPRButton());
		initListeners();
	}

	private void initListeners() {
		// The action map is built from this object's @Action methods, looked up by method name, so
		// the keys below must match applyRuleSet and cancelRuleset exactly.
		ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
		//set actions
		getApplyBtn().setAction(actionMap.get("applyRuleSet"));
		// Text is set after the action because setAction replaces the button's text with the
		// action's name.
		getApplyBtn().setText(Messages.getMessage(150078));
		getCancelBtn().setAction(actionMap.get("cancelRuleset"));
		getCancelBtn().setText(Messages.getMessage(150119));
		
	}

	/**
	 * Reads the context entries, then fills the combo before laying out the UI, and always reports
	 * success.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean loadData(Context updateContext) {
		tableModels = (List<SureCallTableModel>) updateContext.get("TABLE_MODELS");
		jobOutputFolder = (String) updateContext.get("jobOutputDir");
		table = (TriageTable) updateContext.get("table");
		triageFrame = (JFrame) updateContext.get("PARENT");
		addRuleSets();
		createUI();
		return true;
	}

	private void createUI() {
		Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Row 0 takes all the vertical weight, so extra height goes to the rule set panel while
        // the button row keeps its preferred height.
        contentPane.add(createRuleSetPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    		 GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        contentPane.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0,  0.0, 
	    		 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	private GPRPanel createRuleSetPanel(){
		GPRPanel ruleSetPanel = new GPRPanel(new GridBagLayout());
		ruleSetPanel .add(new GPRLabel(Messages.getMessage(152154)), new GridBagConstraints(0, 0, 1, 1, 
				0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(10, 5, 10, 5), 0, 0));
		
		ruleSetPanel.add(getRuleSetCombo(), new GridBagConstraints(1, 0, 1, 1, 
				0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		return ruleSetPanel;
	}
	
	public GPRPanel getButtonPanel() {
		GPRPanel panel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(getApplyBtn());
		panel.add(getCancelBtn());
		return panel;
	}
	
	/**
	 * Returning null gives the framework no background task to run.
	 */
	@Action
	public Task<?, ?> cancelRuleset() {
		dispose();
		return null;
	}
	
	@Action
	@SuppressWarnings({ "unchecked", "rawtypes" })
    public Task<?, ?>  applyRuleSet() {
		CommandManager commandManager = MostUsedBeans.getCommandManager();
		HashMap map = new HashMap();
		// The first combo entry is null, so leaving the blank choice puts null under
		// SELECTED_RULE_SET.
		map.put("SELECTED_RULE_SET", (RuleSet)getRuleSetCombo().getSelectedItem());
		map.put("TABLE_MODELS", tableModels);
		map.put("jobOutputDir", jobOutputFolder);
		map.put("table", table);
		map.put("PARENT", triageFrame);
		// The review dialog also reads the job and the rule sets applied so far, as the rule set
		// sub menu's applyRuleSet passes them.
		map.put("JOB_ARGUMENT", tableModels.get(0).getSureCallJobArgs());
		map.put("JOB_ID", tableModels.get(0).getSureCallJobArgs().getJobArguements().getJobID());
		map.put("APPLIED_RULESET", ((SureCallTriageFrame) triageFrame).getAppliedRuleSets());
		CommandTask commandTask = commandManager.getCommandTask("applyRuleSetToRecord", map);
		// The dialog is closed first; the framework runs the returned task after this method
		// returns.
		dispose();
		return (Task) commandTask;
	}

	@SuppressWarnings("unchecked")
	private void addRuleSets() {
		// The leading null item makes the combo start on a blank choice rather than the first rule
		// set.
		getRuleSetCombo().addItem(null);
		List<RuleSet> allrs  = (List<RuleSet>) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("RuleSetDao").getAllEntities();
		// Rule sets are added in the order the DAO returns them.
		allrs.stream().forEach(rs -> getRuleSetCombo().addItem(rs));
	}

	public JComboBox<RuleSet> getRuleSetCombo() {
		return ruleSetCombo;
	}

	/**
	 * Setters only swap the reference; a component replaced after initListeners has no bound
	 * action, and one replaced after createUI is not the one on screen.
	 */
	public void setRuleSetCombo(JComboBox<RuleSet> ruleSetCombo) {
		this.ruleSetCombo = ruleSetCombo;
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
}

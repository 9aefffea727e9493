/*
 * Builds one Swing sub-menu pane per stored rule set, and a click on a pane applies that rule set
 * to the current job's records. The listener stores the clicked name under "SELECTED_RULE_SET" in
 * the helper's change map, then fires applyRuleSet through a temporary button. applyRuleSet reads
 * that name back, resolves it for the job's genome build and packs tables, job arguments and
 * applied rule sets into a context map for the "applyRuleSetToRecord" command task. init must run
 * before getRuleSetSubMenuPanes returns a non-null list.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.util.RuleSetUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JMenuItem;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class RuleSetSubMenuPanesActions extends AbstractAction {
	private List<SubMenuPane> ruleSetSubMenuPanes;
	private Map<String, RuleSet> ruleSetMap;
	private ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);

	public RuleSetSubMenuPanesActions() {
	}

	public void init() {
		createRuleSetSubMenuPanes();
	}

	/**
	 * Each call replaces both collections, so panes handed out earlier are not rebuilt.
	 */
	public void createRuleSetSubMenuPanes() {
		ruleSetSubMenuPanes = new ArrayList<SubMenuPane>();
		ruleSetMap = new HashMap<String, RuleSet>();
		List<RuleSet> ruleSets = RuleSetUtil.getAllRuleSets();
		for (RuleSet ruleSet : ruleSets) {

			SubMenuPane ruleSetPane = new SubMenuPane(ruleSet.getRuleSetName(), null, null, null);
			ruleSetPane.init();
			// Keyed by name, so two rule sets sharing a name give two panes but only the last one
			// stays in the map.
			ruleSetMap.put(ruleSet.getRuleSetName(), ruleSet);

			ruleSetPane.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					GPRButton applyRuleSetOnSelecetdRecords = new GPRButton();
					// The action method takes no arguments, so the chosen name travels through the
					// change map instead.
					getHelper().getChangeMap().firePropertyChange("SELECTED_RULE_SET", ((JMenuItem) e.getSource()).getText());
					applyRuleSetOnSelecetdRecords.setAction(actionMap.get("applyRuleSet"));
					// The click runs the action through the framework, which starts the returned
					// Task.
					applyRuleSetOnSelecetdRecords.doClick();
				}
			});
			ruleSetSubMenuPanes.add(ruleSetPane);
		}
	}

	public List<SubMenuPane> getRuleSetSubMenuPanes() {
		return ruleSetSubMenuPanes;
	}

	@Action
	public Task<?, ?> applyRuleSet() {
		// Returning null here and below means no task is started.
		if (!TriageUtil.triageStatusValidation(getSureCallTriageFrame(), getJobArguments().getJobID())) {
			return null;
		}
		CommandManager commandManager = MostUsedBeans.getCommandManager();
		CommandTask commandTask;
		Map<String, Object> contextMap = new HashMap<String, Object>();
		getHelper().getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		RuleSet ruleSet = RuleSetUtil.getRuleSetByName((String) helper.getChangeMap().get("SELECTED_RULE_SET"),
				getJobArguments().getGenomeBuild());
		if (ruleSet == null) {
			getHelper().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			RuleSetUtil.showRuleSetErrorMessageIfRequired();
			return null;
		}
		contextMap.put("SELECTED_RULE_SET", ruleSet);
		List<SureCallTableModel> tableModels = helper.getTableModels();
		contextMap.put("TABLE_MODELS", tableModels);
		contextMap.put("table", helper.getCurrentTabHolder().getTable());
		// Job arguments come from the first table model, so an empty list throws
		// IndexOutOfBoundsException.
		contextMap.put("JOB_ARGUMENT", tableModels.get(0).getSureCallJobArgs());
		contextMap.put("PARENT", helper.getParent());
		JobArguments args = tableModels.get(0).getSureCallJobArgs().getJobArguements();
		contextMap.put("jobOutputDir", args.getJobFolder());
		contextMap.put("APPLIED_RULESET", getHelper().getAppliedRuleSets());
		contextMap.put("JOB_ID", args.getJobID());

		commandTask = (CommandTask) (commandManager.getCommandTask("applyRuleSetToRecord", contextMap));

		commandTask.setPostCommandAction(new PostCommandAction() {

			@Override
			public boolean execute() {
				// Restores the cursor when the command finishes, in addition to the reset right
				// after building.
				getHelper().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return true;
			}
		});

		getHelper().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return (Task<?, ?>) commandTask;

	}
}

/*
 * Builds a modal dialog with one row per rule collected from two action maps in the context, lets
 * the user untick rules and name the set, and saves the ticked rules through the RuleSetDao. The
 * order of calls matters: the constructor creates the buttons, loadData merges the maps and builds
 * the table model, createUI then lays out the parts, and only after that can the dialog be shown.
 * The maps are merged into a TreeMap ordered by RuleSetComparator, so rows appear in comparator
 * order and entries it treats as equal share one row.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractTriageAction;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Creates a rule set from the triage actions taken on the job: each variant or call that was
 * suppressed or re-categorized (now, or in earlier sessions as read from the audit) is one rule
 * with its actions. The user names the rule set and chooses the rules to keep; the rule set is
 * saved for the job's genome build.
 */
public class RuleSetEntryDialog extends GPRDialog {
	private static final long serialVersionUID = -2635419857026364702L;
	/**
	 * A fixed size set in the constructor, so GPRDialog.setVisible neither packs nor recentres
	 * this dialog.
	 */
	private final int D_WIDTH = 700;
	private final int D_HEIGHT = 400;

	private JTextField nameField;
	private RuleEntryTableModel ruleEntryTableModel;
	private GPRButton createBtn, cancelBtn;
	/**
	 * Set by loadData; used both to check that the name is unused and as the saved set's genome
	 * build.
	 */
	private String genomeBuild;

	public RuleSetEntryDialog() {
		super("TriageFrame");
		setSize(D_WIDTH, D_HEIGHT);
		this.setTitle(Messages.getMessage("CREATE_RULE_SET"));
		// Modal, so showing the dialog blocks the caller until the set is saved or the dialog is
		// cancelled.
		this.setModal(true);
		this.setResizable(true);
		init();
	}

	public void init() {
		nameField = new JTextField(30);
		createBtn = new GPRButton();
		cancelBtn = new GPRButton();
		// The action map resolves the @Action methods below by their names, so renaming
		// createRuleSet or cancelRuleSet breaks these lookups.
		ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
		// Text is set after setAction, which replaces the button text with the action's own.
		createBtn.setAction(actionMap.get("createRuleSet"));
		createBtn.setText(Messages.getMessage(150071));
		cancelBtn.setAction(actionMap.get("cancelRuleSet"));
		cancelBtn.setText(Messages.getMessage(150119));
	}

	/**
	 * Reads GENOME_BUILD and the action maps TRIAGE_TABLE_OLD_ACTION_MAP_KEY (from the audit) and
	 * TRIAGE_TABLE_ACTION_MAP_KEY (this session); the actions of a rule found in both are joined,
	 * older first. Every rule starts selected.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean loadData(Context context) {
		genomeBuild = (String) context.get("GENOME_BUILD");
		Map<RuleEntry, List<IAction>> rules = new TreeMap<RuleEntry, List<IAction>>(new RuleSetComparator());
		// Old actions are added before this session's, so within a merged rule the older ones come
		// first; a missing map is skipped.
		addRules(rules, (Map<RuleEntry, List<IAction>>) context.get("TRIAGE_TABLE_OLD_ACTION_MAP_KEY"));
		addRules(rules, (Map<RuleEntry, List<IAction>>) context.get("TRIAGE_TABLE_ACTION_MAP_KEY"));
		ruleEntryTableModel = new RuleEntryTableModel(rules);
		// createUI needs the table model, so it can only run here, after the model exists.
		createUI();
		return true;
	}

	private void addRules(Map<RuleEntry, List<IAction>> rules, Map<RuleEntry, List<IAction>> actionMap) {
		if (actionMap != null) {
			for (Map.Entry<RuleEntry, List<IAction>> rule : actionMap.entrySet()) {
				// Each list in the merged map is a new one owned by that map, so adding never
				// changes the lists inside the context's maps.
				rules.computeIfAbsent(rule.getKey(), entry -> new ArrayList<IAction>()).addAll(rule.getValue());
			}
		}
	}

	private void createUI() {
		GPRPanel namePanel = new GPRPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new GPRLabel(Messages.getMessage("RULE_SET_NAME")));
		namePanel.add(nameField);

		JTable table = new JTable(ruleEntryTableModel);
		// Column reordering is off, so the tick box stays in the first column.
		table.getTableHeader().setReorderingAllowed(false);

		GPRPanel buttonPanel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(createBtn);
		buttonPanel.add(cancelBtn);

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		contentPane.add(namePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// Only the table row has a vertical weight, so it takes all extra height when the dialog
		// is resized.
		contentPane.add(new GPRScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		contentPane.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Saves the selected rules as a new rule set under the given name. The name must be given
	 * and not yet used for this genome build, and at least one rule must be selected.
	 */
	@Action
	public Task<?, ?> createRuleSet() {
		// Trimmed, so a name of only spaces counts as empty.
		String name = nameField.getText().trim();
		Map<RuleEntry, List<IAction>> selectedRules = ruleEntryTableModel.getSelectedRules();
		String error = null;
		if (name.isEmpty()) {
			error = Messages.getMessage("RULE_SET_NAME_REQUIRED");
		} else if (RuleSetUtil.getRuleSetByName(name, genomeBuild) != null) {
			error = Messages.getMessage("RULE_SET_NAME_EXISTS");
		} else if (selectedRules.isEmpty()) {
			error = Messages.getMessage("RULE_SET_NO_RULES");
		} else {
			RuleSet ruleSet = new RuleSet();
			ruleSet.setRuleSetName(name);
			ruleSet.setGenomeBuild(genomeBuild);
			ruleSet.setRuleEntries(selectedRules);
			// Only a successful save closes the dialog; a failed save falls through to the error
			// message below.
			if (MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("RuleSetDao").saveEntity(ruleSet)) {
				dispose();
				return null;
			}
			error = Messages.getMessage("RULE_SET_NOT_SAVED");
		}
		// Every failed check ends here; its message is shown while the dialog stays open for the
		// user to correct the input.
		JOptionPane.showMessageDialog(this, error, Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
		return null;
	}

	@Action
	public Task<?, ?> cancelRuleSet() {
		// Closes without saving; nothing in the context was changed.
		dispose();
		return null;
	}

	/**
	 * One row per rule: whether it is kept, its location and alleles, and its actions.
	 */
	private static class RuleEntryTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private static final String[] COLUMNS = { "SELECT", "CHR", "START", "STOP", "REF_ALLELE", "ALT", "TYPE", "ACTION" };

		/**
		 * A snapshot of the keys in comparator order: row i shows entries[i], and selected[i] is
		 * its tick, so the two lists keep the same length.
		 */
		private final List<RuleEntry> entries;
		private final Map<RuleEntry, List<IAction>> rules;
		private final List<Boolean> selected = new ArrayList<Boolean>();

		RuleEntryTableModel(Map<RuleEntry, List<IAction>> rules) {
			this.rules = rules;
			this.entries = new ArrayList<RuleEntry>(rules.keySet());
			for (int row = 0; row < entries.size(); row++) {
				selected.add(Boolean.TRUE);
			}
		}

		Map<RuleEntry, List<IAction>> getSelectedRules() {
			// The same comparator as the source map, so the saved entries keep the row order.
			Map<RuleEntry, List<IAction>> selectedRules = new TreeMap<RuleEntry, List<IAction>>(new RuleSetComparator());
			for (int row = 0; row < entries.size(); row++) {
				if (selected.get(row)) {
					// The action lists are shared with the model's map, not copied.
					selectedRules.put(entries.get(row), rules.get(entries.get(row)));
				}
			}
			return selectedRules;
		}

		@Override
		public int getRowCount() {
			return entries.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return Messages.getMessage(COLUMNS[column]);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// The Boolean class makes JTable draw and edit column 0 as a check box.
			return column == 0 ? Boolean.class : Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only column 0 is editable, so the value here is always the Boolean from the check
			// box editor.
			selected.set(row, (Boolean) value);
			fireTableCellUpdated(row, column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			RuleEntry entry = entries.get(row);
			switch (column) {
			case 0:
				return selected.get(row);
			case 1:
				return entry.getChr();
			case 2:
				return entry.getStart();
			case 3:
				return entry.getStop();
			case 4:
				return entry.getRef();
			case 5:
				return entry.getAllele();
			case 6:
				return entry.getType();
			default:
				// The ACTION column joins the rule's action names with ", ", so two actions named
				// A and B show as "A, B".
				List<String> actionNames = new ArrayList<String>();
				for (IAction action : rules.get(entry)) {
					// Every action is cast to AbstractTriageAction; any other IAction would throw
					// ClassCastException here.
					actionNames.add(((AbstractTriageAction) action).getActionName().getActionName());
				}
				return String.join(", ", actionNames);
			}
		}
	}
}

/*
 * Mutable state bag shared by every action and by ActionFactory. It carries the triage tables and
 * models, the dialog parent, the selected tab, user info, the rule-to-action map, applied rule
 * sets, sample notes and the search maps. The constructor sets only the tables and models; every
 * other field stays null until its setter runs. Actions read the current tab's model, table,
 * genome display and change map through currentTabHolder, so that field decides what an action
 * works on.
 */
package com.telvizo.genepanel.action;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class ActionHelper {

	/**
	 * The tables and models below are the helper's own lists as passed in; the getters return
	 * those same lists.
	 */
	private List<TriageTable> tables;
	/**
	 * AddEditCallActions reads job arguments and the job folder from element 0, so its actions
	 * need this list to be non-empty.
	 */
	private List<SureCallTableModel> tableModels;
	/**
	 * Used as the owner of the report dialog in AbstractAction, and cast to SureCallTriageFrame
	 * when it is one.
	 */
	private Component parent;
	/**
	 * Source of the model, table and genome display for every action on the selected tab; a null
	 * here makes getChangeMap return null.
	 */
	private TabDataHolder currentTabHolder;
	private UserInfo userInfo;
	/**
	 * Maps each rule to the actions recorded against it; createRuleSetAction passes it on under
	 * "TRIAGE_TABLE_ACTION_MAP_KEY".
	 */
	private Map<RuleEntry, List<IAction>> triageTableActionMap;
	private List<String> appliedRuleSets;
	private List<SampleNoteEntity> sampleNotes;
	/**
	 * Keyed by sample id, each mapping to a list of strings. These two maps are package-private,
	 * so code in this package can use them without the accessors.
	 */
	Map<String, List<String>> searchVarientListForSampleId; 
	Map<String, List<String>> searchCNVVarientListForSampleId;
	private JLabel footerLabel;

	public Map<String, List<String>> getSearchCNVVarientListForSampleId() {
		return searchCNVVarientListForSampleId;
	}

	public void setSearchCNVVarientListForSampleId(Map<String, List<String>> searchCNVVarientListForSampleId) {
		this.searchCNVVarientListForSampleId = searchCNVVarientListForSampleId;
	}

	public Map<String, List<String>> getSearchVarientListForSampleId() {
		return searchVarientListForSampleId;
	}

	public void setSearchVarientListForSampleId(Map<String, List<String>> searchVarientListForSampleId) {
		this.searchVarientListForSampleId = searchVarientListForSampleId;
	}

	/**
	 * Only the table list and the model list are set here; parent, current tab and the rest must
	 * be set separately before actions that use them run.
	 */
	public ActionHelper(List<TriageTable> tables,List<SureCallTableModel> tableModels) {
		super();
		this.tables = tables;
		this.tableModels = tableModels;
	}

	public List<TriageTable> getTables() {
		return tables;
	}

	public void setTables(List<TriageTable> tables) {
		this.tables = tables;
	}

	public List<SureCallTableModel> getTableModels() {
		return tableModels;
	}

	public void setTableModels(List<SureCallTableModel> tableModels) {
		this.tableModels = tableModels;
	}

	public Component getParent() {
		return parent;
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	public TabDataHolder getCurrentTabHolder() {
		return currentTabHolder;
	}

	public void setCurrentTabHolder(TabDataHolder currentTabHolder) {
		this.currentTabHolder = currentTabHolder;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Delegates to the current tab so that change notifications go to the selected tab's store,
	 * and gives null when no tab is set.
	 */
	public KeyValueStorePropertyChange<String, Object> getChangeMap() {
		return currentTabHolder != null ? currentTabHolder.getChangeMap() : null; 
	}

	public Map<RuleEntry, List<IAction>> getTriageTableActionMap() {
		return triageTableActionMap;
	}

	public void setTriageTableActionMap(Map<RuleEntry, List<IAction>> triageTableActionMap) {
		this.triageTableActionMap = triageTableActionMap;
	}

	public List<String> getAppliedRuleSets() {
		return appliedRuleSets;
	}

	public void setAppliedRuleSets(List<String> appliedRuleSets) {
		this.appliedRuleSets = appliedRuleSets;
	}

	public void setFooterLabel(JLabel footerLabel) {
		this.footerLabel = footerLabel;
	}

	public JLabel getFooterLabel() {
		return footerLabel;
	}

	public List<SampleNoteEntity> getSampleNotes() {
		return sampleNotes;
	}

	public void setSampleNotes(List<SampleNoteEntity> sampleNotes) {
		this.sampleNotes = sampleNotes;
	}

}

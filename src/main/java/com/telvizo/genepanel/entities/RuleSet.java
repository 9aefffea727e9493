/*
 * Holds a rule set's name, genome build, description, author and creation date, plus an ordered
 * map from each RuleEntry to its actions. Lookups in that map go by RuleEntry equality, which
 * ignores an entry's comments. getDisplayName, which toString reuses, renders the name for menus.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of triage rules for one genome build: for each record (rule entry) the actions to
 * apply to it.
 */
public class RuleSet {

	private String ruleSetName;
	private String genomeBuild;
	private String description;
	private String createdBy;
	private Date creationDate;

	/** The actions per record, in the order the records were added. */
	private Map<RuleEntry, List<IAction>> ruleEntries = new LinkedHashMap<RuleEntry, List<IAction>>();

	public RuleSet() {
	}

	/**
	 * @param ruleSetName
	 *            name of the rule set
	 * @param genomeBuild
	 *            genome build the rules apply to
	 */
	public RuleSet(String ruleSetName, String genomeBuild) {
		this.ruleSetName = ruleSetName;
		this.genomeBuild = genomeBuild;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Returns the live map; changes made through it alter this rule set.
	 */
	public Map<RuleEntry, List<IAction>> getRuleEntries() {
		return ruleEntries;
	}

	/**
	 * Keeps the given map itself, so the order is whatever that map gives.
	 */
	public void setRuleEntries(Map<RuleEntry, List<IAction>> ruleEntries) {
		this.ruleEntries = ruleEntries;
	}

	/**
	 * The name shown in menus and lists: the rule set name followed by its genome build in
	 * parentheses, e.g. "MyRules (hg19)"; the bare name when no build is set.
	 */
	public String getDisplayName() {
		// A build of only spaces counts as missing; e.g. "  " gives the bare name.
		if ((genomeBuild == null) || genomeBuild.trim().isEmpty()) {
			return ruleSetName;
		}
		// The build is shown as stored, untrimmed; a null name prints as "null".
		return ruleSetName + " (" + genomeBuild + ")";
	}

	/**
	 * Lists show a rule set by its display name.
	 */
	@Override
	public String toString() {
		return getDisplayName();
	}
}

/*
 * Static lookups over every rule set that the RuleSetDao entity DAO returns, fetched anew on each
 * call. getRuleSetByName records its last miss in a static field, and
 * showRuleSetErrorMessageIfRequired reads and clears that field. The dialog therefore reflects
 * whichever lookup ran most recently before it.
 */
package com.telvizo.genepanel.util;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.utility.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Looks up the saved rule sets (RuleSetDao). A rule set is known by its name and the genome build
 * it was created for.
 */
public class RuleSetUtil {

	/** The name and genome build of the last lookup that found nothing, or null. */
	private static String lastMissingRuleSet;

	@SuppressWarnings("unchecked")
	public static List<RuleSet> getAllRuleSets() {
		return (List<RuleSet>) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("RuleSetDao").getAllEntities();
	}

	/**
	 * Returns the distinct names of the rule sets that hold at least one rule, in stored order.
	 */
	public static List<String> getAllRuleSetNamesWithoutEmptyRuleSets() {
		List<String> names = new ArrayList<String>();
		for (RuleSet ruleSet : getAllRuleSets()) {
			// Rule sets for different genome builds can share a name, so names are deduplicated,
			// and the first occurrence fixes each name's position.
			if (!ruleSet.getRuleEntries().isEmpty() && !names.contains(ruleSet.getRuleSetName())) {
				names.add(ruleSet.getRuleSetName());
			}
		}
		return names;
	}

	/**
	 * Returns the rule set of that name made for that genome build (compared ignoring case), or
	 * null; a miss is remembered for showRuleSetErrorMessageIfRequired.
	 */
	public static RuleSet getRuleSetByName(String ruleSetName, String genomeBuild) {
		for (RuleSet ruleSet : getAllRuleSets()) {
			// The name must match exactly, while the build is compared ignoring case: "hg19"
			// matches "HG19", and two null builds also match.
			if (ruleSet.getRuleSetName().equals(ruleSetName) && StringUtils.equalsIgnoreCase(ruleSet.getGenomeBuild(), genomeBuild)) {
				// A hit clears any earlier miss, so no stale dialog follows.
				lastMissingRuleSet = null;
				return ruleSet;
			}
		}
		// Example: the name "Default" with build "hg38" is remembered as "Default (hg38)".
		lastMissingRuleSet = ruleSetName + " (" + genomeBuild + ")";
		return null;
	}

	/**
	 * Tells the user which rule set the last lookup could not find, if it found none, once.
	 */
	public static void showRuleSetErrorMessageIfRequired() {
		if (lastMissingRuleSet != null) {
			JOptionPane.showMessageDialog(null, Messages.getMessage("RULE_SET_NOT_FOUND") + " " + lastMissingRuleSet,
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			// Cleared after showing, so repeated calls show the dialog only once per miss.
			lastMissingRuleSet = null;
		}
	}
}

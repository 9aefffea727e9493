/*
 * Works out, without touching any table, which records a chosen rule set would change and how. For
 * each table model it finds the suppress, category and HGVS coding columns by display name. For
 * each variant or copy number record it then looks up the rule value of each action kind and
 * compares it with the record's shown cell, collecting only the differences. The four maps are put
 * into the context for the next step, even when they are empty. A missing rule set sets an error
 * and ends the chain.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;
import com.telvizo.genepanel.utility.Messages;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.chain.Context;

/**
 * Applies the rule set SELECTED_RULE_SET to the records of the tables TABLE_MODELS: a record whose
 * rule entry is one of the rule set's records gets the value of the rule's last action of each
 * kind, when that differs from the value the record has. Nothing is changed here; the changes are
 * handed to the review dialog (ChangedEntriesUsingRulesDialog) as SUPRESSED_CNV_ENTRIES_MAP (call
 * to suppress flag), SUPRESSED_SNP_ENTRIES_MAP (variant to suppress flag),
 * RE_CATEGORIZED_ENTRIES_MAP (variant to category) and CHANGED_TRANSCRIPT_ENTRIES_MAP (variant to
 * the index of its primary transcript).
 */
public class ApplyRuleSetWorker extends Work {

	@Override
	@SuppressWarnings("unchecked")
	public boolean doJob(Context context) {
		RuleSet ruleSet = (RuleSet) context.get("SELECTED_RULE_SET");
		if (ruleSet == null) {
			// Ends the chain, so the review step never runs; the task shows this text once the
			// chain stops.
			setErrorMsg(Messages.getMessage("RULE_SET_NOT_SELECTED"));
			return false;
		}
		// LinkedHashMaps keep the table order for the review; a record met twice keeps its first
		// position but the last value.
		Map<StreamBed, String> suppressedCnvEntries = new LinkedHashMap<StreamBed, String>();
		Map<VcfEntry, String> suppressedSnpEntries = new LinkedHashMap<VcfEntry, String>();
		Map<VcfEntry, String> reCategorizedEntries = new LinkedHashMap<VcfEntry, String>();
		Map<VcfEntry, Integer> changedTranscriptEntries = new LinkedHashMap<VcfEntry, Integer>();

		// TABLE_MODELS must hold a list of models; the cast fails on anything else.
		for (SureCallTableModel model : (List<SureCallTableModel>) context.get("TABLE_MODELS")) {
			// A column the model lacks gives -1, and the changes that need that column are skipped
			// for this model.
			int suppressColumn = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnNames.SUPPRESS.getDisplayName());
			int categoryColumn = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnNames.CATEGORY.getDisplayName());
			int hgvsColumn = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnNames.HGVS_CODING.getDisplayName());
			List<ITableEntry> entries = model.getAllEntries();
			for (int row = 0; row < entries.size(); row++) {
				ITableEntry entry = entries.get(row);
				boolean isVariant = entry instanceof VCFTableEntry;
				// Rows that are neither variants nor copy number calls have no rule actions to
				// apply.
				if (!isVariant && !(entry instanceof StreamBed)) {
					continue;
				}
				String suppress = getRuleValue(ruleSet, entry, ActionName.SUPPRESS);
				// Compared without case against the cell's text: a rule value "true" and a cell
				// holding Boolean.TRUE match, so no change is recorded, while a null cell reads as
				// "null".
				if (suppress != null && suppressColumn != -1
						&& !suppress.equalsIgnoreCase(String.valueOf(model.getValueAt(row, suppressColumn)))) {
					if (isVariant) {
						suppressedSnpEntries.put(((VCFTableEntry) entry).getVcfEntry(), suppress);
					} else {
						suppressedCnvEntries.put((StreamBed) entry, suppress);
					}
				}
				// Copy number calls only take the suppress action; the other actions apply to
				// variants.
				if (!isVariant) {
					continue;
				}
				VcfEntry vcfEntry = ((VCFTableEntry) entry).getVcfEntry();
				String category = getRuleValue(ruleSet, entry, ActionName.RECATEGORIZATON);
				if (category != null && categoryColumn != -1
						&& !category.equals(String.valueOf(model.getValueAt(row, categoryColumn)).trim())) {
					reCategorizedEntries.put(vcfEntry, category);
				}
				String hgvsCoding = getRuleValue(ruleSet, entry, ActionName.HGVS_CODING);
				if (hgvsCoding != null && hgvsColumn != -1 && vcfEntry.getHGVSCodings() != null
						&& !hgvsCoding.equals(String.valueOf(model.getValueAt(row, hgvsColumn)).trim())) {
					// The new coding must be one of the variant's own codings, and its index is
					// stored (2 when it is the third); a coding the variant does not have is
					// dropped.
					int transcript = Arrays.asList(vcfEntry.getHGVSCodings()).indexOf(hgvsCoding);
					if (transcript != -1) {
						changedTranscriptEntries.put(vcfEntry, Integer.valueOf(transcript));
					}
				}
			}
		}
		context.put("SUPRESSED_CNV_ENTRIES_MAP", suppressedCnvEntries);
		context.put("SUPRESSED_SNP_ENTRIES_MAP", suppressedSnpEntries);
		context.put("RE_CATEGORIZED_ENTRIES_MAP", reCategorizedEntries);
		context.put("CHANGED_TRANSCRIPT_ENTRIES_MAP", changedTranscriptEntries);
		return true;
	}

	/**
	 * @return the new value of the rule set's last action of that kind for the record, or null
	 *         when the rule set has none
	 */
	private static String getRuleValue(RuleSet ruleSet, ITableEntry entry, ActionName actionName) {
		RuleEntry ruleEntry;
		// A record that cannot give a rule entry for this kind is treated as having no rule.
		try {
			ruleEntry = entry.getRuleEntry(actionName);
		} catch (RuntimeException e) {
			return null;
		}
		List<IAction> actions = ruleSet.getRuleEntries().get(ruleEntry);
		String value = null;
		if (actions != null) {
			for (IAction action : actions) {
				// Later matching actions overwrite earlier ones, so with SUPPRESS actions "true"
				// then "false" the result is "false".
				if (actionName.equals(action.getActionName())) {
					value = action.getNewValue();
				}
			}
		}
		return value;
	}
}

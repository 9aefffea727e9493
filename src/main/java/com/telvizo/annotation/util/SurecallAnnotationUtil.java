/*
 * Assigns each variant a category number from the impact of its primary effect. It uses rules
 * taken from the job's analysis method. createCategorizationRules must run first: it publishes an
 * immutable CategorizationRules object through a volatile field. assignCategory reads that object
 * once and takes the impact from getPrimaryImpact, which uses splitEffects. It turns the impact
 * into a number with getCategoryIndex, then writes or removes the "Category" INFO field. Rules
 * built for one job stay in force for every later call until they are built again.
 */
package com.telvizo.annotation.util;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Categorization of variants by mutation impact.
 * <p>
 * The rules come from the job's analysis method: categorization is on when MUTATION_IMPACT_FLAG
 * is "true"; SELECTED_CATEGORIES lists the category names in order (comma-separated). A variant gets the category of the impact of its
 * primary effect (the effect SEL_PRIMARY_EFF selects in EFF, the first one by default): the
 * category named like the impact (HIGH, MODERATE, LOW, MODIFIER, ignoring case) or else the
 * category at the impact's rank (HIGH first). The category is stored as its number in the INFO
 * field "Category"; a variant without an effect, or whose impact has no category, gets none.
 */
public class SurecallAnnotationUtil {

	/** The impacts of an effect, most severe first. */
	private static final String[] IMPACTS = { "HIGH", "MODERATE", "LOW", "MODIFIER" };

	/**
	 * Starts disabled, so assignCategory called before any rules are built leaves variants alone.
	 * The field is only ever replaced by a whole new object, never changed in place, so a reader
	 * sees either the old rules or the new ones, never a mix.
	 */
	private static volatile CategorizationRules rules = new CategorizationRules(false, new String[0]);

	private SurecallAnnotationUtil() {
	}

	/**
	 * Builds the categorization rules from the job's analysis method; they replace the ones built
	 * before.
	 *
	 * @param sureCallJobArguements
	 *            the job
	 */
	public static void createCategorizationRules(SureCallJobArguements sureCallJobArguements) {
		Map<String, String> params = null;
		if (sureCallJobArguements != null) {
			JobArguments jobArguments = sureCallJobArguements.getJobArguements();
			if (jobArguments != null && jobArguments.getSureCallDataFile() != null) {
				AnalysisMethod method = jobArguments.getSureCallDataFile().getAnalysisMethod();
				if (method != null) {
					params = method.getParamHashMap();
				}
			}
		}
		// Without an analysis method the rules are reset to disabled rather than kept, so one job
		// never inherits the previous job's categories.
		if (params == null) {
			rules = new CategorizationRules(false, new String[0]);
			return;
		}
		// A missing flag becomes the text "null", which parseBoolean reads as false; case is
		// ignored, so " TRUE " turns categorization on once trimmed.
		boolean enabled = Boolean.parseBoolean(String.valueOf(params.get("MUTATION_IMPACT_FLAG")).trim());
		List<String> categories = new ArrayList<String>();
		String selected = params.get("SELECTED_CATEGORIES");
		if (selected != null) {
			// Example: "HIGH, Moderate,,LOW" gives HIGH, Moderate, an empty name and LOW. The
			// empty middle entry keeps its slot, so LOW stays at index 3. String.split drops
			// trailing empty entries.
			for (String category : selected.split(",")) {
				categories.add(category.trim());
			}
		}
		rules = new CategorizationRules(enabled, categories.toArray(new String[0]));
	}

	/**
	 * Sets the category of a variant by the rules built last; without rules (categorization off
	 * or no categories) the variant is left as it is.
	 *
	 * @param vcfEntry
	 *            the variant
	 * @param count
	 *            the number of rows before the variant's row that hold no variant; the category
	 *            does not depend on it
	 */
	public static void assignCategory(VcfEntry vcfEntry, int count) {
		// The volatile field is read once, so the enabled check and the category list come from
		// the same rules even if another thread replaces them meanwhile.
		CategorizationRules current = rules;
		if (vcfEntry == null || !current.enabled || current.categories.length == 0) {
			return;
		}
		int category = getCategoryIndex(current.categories, getPrimaryImpact(vcfEntry));
		// Removing the field means a variant categorized before keeps no stale number when its
		// impact now has no category.
		if (category < 0) {
			vcfEntry.removeInfo("Category");
		} else {
			vcfEntry.addInfo("Category", String.valueOf(category));
		}
	}

	/**
	 * The impact of the primary effect, e.g. "MODERATE" for
	 * "NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|...)"; null without effects.
	 */
	private static String getPrimaryImpact(VcfEntry vcfEntry) {
		String effects = vcfEntry.getInfo("EFF");
		// A value of one visible character, such as ".", counts as having no effects.
		if (effects == null || effects.trim().length() <= 1) {
			return null;
		}
		List<String> list = splitEffects(effects);
		if (list.isEmpty()) {
			return null;
		}
		int index = 0;
		String selected = vcfEntry.getInfo("SEL_PRIMARY_EFF");
		if (selected != null) {
			try {
				// Parsed through Double, so "1.0" selects index 1 and "2.7" is cut to 2. Text that
				// is not a number, or an index outside the list, falls back to the first effect.
				index = Double.valueOf(selected.trim()).intValue();
			} catch (NumberFormatException e) {
				index = 0;
			}
		}
		if (index < 0 || index >= list.size()) {
			index = 0;
		}
		String effect = list.get(index);
		// The impact is the text between '(' and the first '|' after it, or the closing ')' when
		// there is no '|', or the end. "X(MODERATE|MISSENSE)" gives "MODERATE"; "X(LOW)" gives
		// "LOW"; an effect without '(' has no impact.
		int open = effect.indexOf('(');
		if (open < 0) {
			return null;
		}
		int end = effect.indexOf('|', open);
		if (end < 0) {
			end = effect.indexOf(')', open);
		}
		if (end < 0) {
			end = effect.length();
		}
		return effect.substring(open + 1, end).trim();
	}

	/**
	 * Splits the EFF value at the commas between effects (not those inside an effect's
	 * parentheses).
	 *
	 * @return the effects, trimmed, without empty ones
	 */
	public static List<String> splitEffects(String effects) {
		List<String> list = new ArrayList<String>();
		// depth counts open parentheses, so only top-level commas split. "A(x,y),B(z)" gives
		// "A(x,y)" and "B(z)". Math.max keeps a stray ')' from driving depth below zero, which
		// would stop later top-level commas from splitting.
		int depth = 0;
		int from = 0;
		for (int i = 0; i < effects.length(); i++) {
			char c = effects.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth = Math.max(0, depth - 1);
			} else if (c == ',' && depth == 0) {
				list.add(effects.substring(from, i));
				from = i + 1;
			}
		}
		// Adds the text after the last top-level comma. For an empty input this is one empty
		// piece, which the filter below drops, giving an empty list.
		list.add(effects.substring(from));
		List<String> result = new ArrayList<String>();
		for (String effect : list) {
			if (!effect.trim().isEmpty()) {
				result.add(effect.trim());
			}
		}
		return result;
	}

	/**
	 * A category named like the impact wins over rank. With categories "Tier1","LOW": impact LOW
	 * gives 1; HIGH gives rank 0; MODIFIER has rank 3, past the two categories, so it gives -1, as
	 * does any unknown or missing impact.
	 */
	private static int getCategoryIndex(String[] categories, String impact) {
		if (impact == null || impact.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < categories.length; i++) {
			if (categories[i].equalsIgnoreCase(impact)) {
				return i;
			}
		}
		for (int rank = 0; rank < IMPACTS.length; rank++) {
			if (IMPACTS[rank].equalsIgnoreCase(impact)) {
				return rank < categories.length ? rank : -1;
			}
		}
		return -1;
	}

	/**
	 * The rules of one job.
	 */
	private static final class CategorizationRules {
		private final boolean enabled;
		private final String[] categories;

		CategorizationRules(boolean enabled, String[] categories) {
			this.enabled = enabled;
			this.categories = categories;
		}
	}
}

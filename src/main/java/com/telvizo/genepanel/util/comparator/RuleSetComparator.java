/*
 * Orders rule entries field by field, so the first field that differs decides and later fields are
 * read only on a tie. Text fields go through compareText, which places null first, and positions
 * go through Integer.compare.
 */
package com.telvizo.genepanel.util.comparator;

import com.telvizo.genepanel.entities.RuleEntry;

import java.util.Comparator;

/**
 * Orders rule entries by action, chromosome, start, stop, reference, allele and type, and so
 * decides which entries are the same rule; it agrees with RuleEntry.equals.
 */
public class RuleSetComparator implements Comparator<RuleEntry> {

	@Override
	public int compare(RuleEntry first, RuleEntry second) {
		// Example: with equal action and chromosome, starts of 100 and 200 give a negative result
		// at the start step, whatever the stops are.
		int result = compareText(first.getActionName(), second.getActionName());
		if (result == 0) {
			result = compareText(first.getChr(), second.getChr());
		}
		if (result == 0) {
			result = Integer.compare(first.getStart(), second.getStart());
		}
		if (result == 0) {
			result = Integer.compare(first.getStop(), second.getStop());
		}
		if (result == 0) {
			result = compareText(first.getRef(), second.getRef());
		}
		if (result == 0) {
			result = compareText(first.getAllele(), second.getAllele());
		}
		if (result == 0) {
			result = compareText(first.getType(), second.getType());
		}
		return result;
	}

	/** Null sorts before any text. */
	private static int compareText(String first, String second) {
		if (first == null || second == null) {
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		return first.compareTo(second);
	}
}

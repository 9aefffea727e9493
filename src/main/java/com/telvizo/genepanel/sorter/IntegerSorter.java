/*
 * Strips a leading "chr", in any case, from each value and then compares what is left as
 * DoubleSorter does.
 */
package com.telvizo.genepanel.sorter;

/**
 * Sorts table values holding whole numbers, such as counts and chromosome numbers, by their
 * value; they compare as any number does (see {@link DoubleSorter}). A chromosome written with
 * its "chr" prefix compares by its number, so "chr9" comes before "chr22".
 */
public class IntegerSorter extends DoubleSorter {

	@Override
	public int compare(Object o1, Object o2) {
		return super.compare(withoutChrPrefix(o1), withoutChrPrefix(o2));
	}

	private static Object withoutChrPrefix(Object value) {
		// Case-insensitive, so "CHR9" also becomes "9"; "chrX" becomes "X", which does not parse
		// and so sorts before all numbered chromosomes.
		if (value != null && value.toString().regionMatches(true, 0, "chr", 0, 3)) {
			return value.toString().substring(3);
		}
		return value;
	}
}

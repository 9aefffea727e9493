package com.telvizo.genepanel.sorter;

/**
 * Sorts table values holding whole numbers, such as counts and chromosome numbers, by their
 * value; they compare as any number does (see {@link DoubleSorter}).
 */
public class IntegerSorter extends DoubleSorter {
}

/*
 * Keeps one static set of analyzable target intervals, grouped by chromosome number and loaded
 * from a BED file. setFilePath replaces the whole set, and overlapsTarget answers region queries
 * against it. All three methods lock on the class, so a query never sees a half-read file.
 */
package com.telvizo.genepanel.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The analyzable target regions of the current design, read from its BED file.
 */
public class LoadAnalyzableTarget {

	private static final Logger objLogger = Logger.getLogger(LoadAnalyzableTarget.class.getName());

	/** Target intervals by chromosome number (see ChromosomeUtil), as 1-based {start, end}. */
	private static Map<Integer, List<int[]>> targets;

	private LoadAnalyzableTarget() {
	}

	/**
	 * Reads the targets from a BED file; a path that cannot be read leaves no targets loaded.
	 */
	public static synchronized void setFilePath(String bedFilePath) {
		// The intervals are collected in a fresh map and published only once the whole file is
		// read, so a failure never leaves a partial set.
		Map<Integer, List<int[]>> loaded = new HashMap<Integer, List<int[]>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(bedFilePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Empty lines, comments and the BED header lines "track" and "browser" carry no
				// interval.
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] fields = line.split("\t");
				// A data line needs at least chromosome, start and end; shorter lines are ignored.
				if (fields.length < 3) {
					continue;
				}
				Integer chromosome = ChromosomeUtil.getSequenceNumberForChromosome(fields[0]);
				List<int[]> intervals = loaded.get(chromosome);
				if (intervals == null) {
					intervals = new ArrayList<int[]>();
					loaded.put(chromosome, intervals);
				}
				// BED starts are 0-based and ends exclusive, so adding 1 to the start gives a
				// 1-based closed interval; for example "chr1 99 200" is stored as {100, 200}.
				intervals.add(new int[] { Integer.parseInt(fields[1].trim()) + 1, Integer.parseInt(fields[2].trim()) });
			}
			targets = loaded;
		} catch (IOException | NumberFormatException e) {
			objLogger.error("Analyzable targets cannot be read from " + bedFilePath, e);
			targets = null;
		}
	}

	/**
	 * @return whether targets are loaded
	 */
	static synchronized boolean isLoaded() {
		return targets != null;
	}

	/**
	 * @return whether the 1-based region overlaps a target
	 */
	static synchronized boolean overlapsTarget(String chromosome, int start, int stop) {
		// Requires targets to be loaded (see isLoaded); the chromosome is mapped the same way as
		// when the file was read.
		List<int[]> intervals = targets.get(ChromosomeUtil.getSequenceNumberForChromosome(chromosome));
		if (intervals != null) {
			for (int[] interval : intervals) {
				// Closed intervals overlap when each starts no later than the other ends; for
				// target {100, 200}, region 200–250 overlaps but 201–250 does not.
				if (interval[0] <= stop && start <= interval[1]) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Answers region queries against a track stored as a folder of BED-like files. The first query
 * builds an interval forest from every file in the folder, in file name order, and later queries
 * reuse it. Setting a new folder drops the forest so the next query rebuilds it. The name and the
 * intersect mode should be set before querying: the name is stamped into every marker when the
 * forest is built, while the mode is read on each query.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.interval.Chromosome;
import ca.mcgill.mcb.pcingola.interval.Interval;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.interval.tree.IntervalForest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Annotation from a track saved as files: the regions of every file in the track's folder (tab
 * separated "chromosome, start, end, ..." lines, as the track files and the suppression lists are
 * written) are read once into an interval forest, and a region is answered with the track regions
 * that intersect it, or, when intersecting is not enough, that cover it whole. Empty lines and
 * lines starting with '#', "track" or "browser" are skipped, as are lines without a numeric start
 * and end.
 */
public class FileBasedTrackAnnotator {

	private static final Logger objLogger = Logger.getLogger(FileBasedTrackAnnotator.class.getName());

	private String trackName;
	/**
	 * False by default, which means only track regions that cover the whole query region are
	 * returned.
	 */
	private boolean isIntersect;
	private String selectedTrackFolderPath;
	/**
	 * Built lazily by getIntervalForest; null means not yet built for the current folder.
	 */
	private IntervalForest intervalForest;

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setIsIntersect(boolean isIntersect) {
		this.isIntersect = isIntersect;
	}

	public void setSelectedTrackFolderPath(String selectedTrackFolderPath) {
		this.selectedTrackFolderPath = selectedTrackFolderPath;
		// Dropping the built forest forces the next query to read the new folder.
		this.intervalForest = null;
	}

	/**
	 * The track regions for a region of the genome.
	 *
	 * @param chromosome
	 *            the chromosome, with or without "chr"
	 * @param start
	 *            the first position of the region
	 * @param end
	 *            the last position of the region
	 * @return the track regions that intersect the region (or, when the annotator does not
	 *         intersect, that contain it); empty when there are none
	 */
	public Markers getTrackRegions(String chromosome, int start, int end) {
		// Finds every track region overlapping start to end; in non-intersect mode the results are
		// then narrowed below.
		Markers found = getIntervalForest().getTree(chromosome).query(new Interval(null, start, end, 1, null));
		if (isIntersect) {
			return found;
		}
		Markers covering = new Markers();
		for (Marker marker : found) {
			// Keeps only regions that cover the query whole: with a track region 100 to 300, a
			// query 150 to 200 is kept and a query 250 to 350 is dropped.
			if (marker.getStart() <= start && marker.getEnd() >= end) {
				covering.add(marker);
			}
		}
		return covering;
	}

	/**
	 * Synchronized so concurrent first queries build the forest once rather than each adding the
	 * same regions.
	 */
	private synchronized IntervalForest getIntervalForest() {
		if (intervalForest == null) {
			intervalForest = new IntervalForest();
			// A missing folder, a path that is no directory, or no folder set all leave files
			// null, which gives an empty forest and empty answers.
			File[] files = selectedTrackFolderPath == null ? null : new File(selectedTrackFolderPath).listFiles();
			if (files != null) {
				// Sorting makes the order in which files are added independent of the file
				// system's listing order.
				Arrays.sort(files);
				for (File file : files) {
					// Subfolders are skipped; only plain files in the folder itself are read.
					if (file.isFile()) {
						readRegions(file);
					}
				}
			}
			// The forest must be built after all regions are added and before any query.
			intervalForest.build();
		}
		return intervalForest;
	}

	private void readRegions(File file) {
		// Each file is closed on return, and a read error is logged so the remaining files are
		// still read.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] fields = line.split("\t");
				// A line with fewer than three tab-separated fields cannot give a region and is
				// skipped.
				if (fields.length < 3) {
					continue;
				}
				try {
					int start = Integer.parseInt(fields[1].trim());
					int end = Integer.parseInt(fields[2].trim());
					String chromosome = fields[0].trim();
					// Start and end are stored as written, with no exclusive-end adjustment,
					// unlike Hg19GeneEntry; every marker takes the track name as its id.
					intervalForest.add(new Marker(new Chromosome(null, 0, Integer.MAX_VALUE, 1, chromosome), start, end, 1,
							trackName));
				} catch (NumberFormatException e) {
					// a header line without the '#' mark
				}
			}
		} catch (IOException e) {
			objLogger.error("The track file " + file + " cannot be read", e);
		}
	}
}

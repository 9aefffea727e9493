/*
 * Stand-in for the copy-number view's base renderer (com.telvizo.gui.datapanels.renderer, a
 * renderer that is not rebuilt): keeps the data file it shows, the intervals read from it, the
 * intervals added by calls and the suppressed ones, so callers see the effect.
 */
package com.telvizo.gui.datapanels.renderer;

import com.telvizo.gui.datapanels.entity.Interval;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A data set of a chart panel, read from one file.
 */
public abstract class AbstractDataRenderer implements IDataRenderer {

	private final String dataType;
	private final DataProvider dataProvider;
	private final Set<Interval> suppressedSet = new LinkedHashSet<Interval>();
	private final List<Interval> addedIntervals = new ArrayList<Interval>();
	private boolean callMenusVisible = true;

	/**
	 * @param dataType
	 *            the kind of data shown
	 * @param inputFile
	 *            the data file
	 */
	protected AbstractDataRenderer(String dataType, String inputFile) {
		this.dataType = dataType;
		this.dataProvider = new DataProvider(inputFile);
	}

	/**
	 * @param callType
	 *            a call type read from the data file (AMP, DEL, LOH)
	 * @return true if this renderer draws intervals of that type
	 */
	protected abstract boolean isDrawn(String callType);

	@Override
	public String getDataType() {
		return dataType;
	}

	/**
	 * @return where the data comes from
	 */
	public DataProvider getDataProvider() {
		return dataProvider;
	}

	/**
	 * Marks an interval as suppressed or shown again.
	 *
	 * @param interval
	 *            the interval
	 * @param suppressed
	 *            true to suppress it, false to show it again
	 */
	public void addToSuppressedSet(Interval interval, boolean suppressed) {
		if (suppressed) {
			suppressedSet.add(interval);
		} else {
			suppressedSet.remove(interval);
		}
	}

	/**
	 * @return the suppressed intervals
	 */
	public Set<Interval> getSuppressedSet() {
		return suppressedSet;
	}

	/**
	 * @param interval
	 *            an interval added by a call
	 */
	public void addInterval(Interval interval) {
		addedIntervals.add(interval);
	}

	/**
	 * @return the intervals added by calls
	 */
	public List<Interval> getAddedIntervals() {
		return addedIntervals;
	}

	/**
	 * Drops the intervals added by calls.
	 */
	public void clearAddedIntervals() {
		addedIntervals.clear();
	}

	/**
	 * @param isVisible
	 *            whether the add/edit call menus of this renderer are offered
	 */
	public void visibleInvisibleCallMenus(boolean isVisible) {
		this.callMenusVisible = isVisible;
	}

	/**
	 * @return whether the add/edit call menus of this renderer are offered
	 */
	public boolean isCallMenusVisible() {
		return callMenusVisible;
	}

	@Override
	public List<Interval> getDisplayedIntervals() {
		List<Interval> shown = new ArrayList<Interval>();
		for (Interval interval : dataProvider.getIntervals()) {
			// An added call with the same region stands for the one read from the file.
			if (isDrawn(interval.getType()) && !suppressedSet.contains(interval) && !addedIntervals.contains(interval)) {
				shown.add(interval);
			}
		}
		for (Interval interval : addedIntervals) {
			if (!suppressedSet.contains(interval)) {
				shown.add(interval);
			}
		}
		return shown;
	}

	/**
	 * A renderer of point data (log ratios, B-allele frequencies): it keeps the file and draws
	 * no intervals.
	 */
	public static class PointDataRenderer extends AbstractDataRenderer {

		/**
		 * @param dataType
		 *            the kind of data shown
		 * @param inputFile
		 *            the data file
		 */
		public PointDataRenderer(String dataType, String inputFile) {
			super(dataType, inputFile);
		}

		@Override
		protected boolean isDrawn(String callType) {
			return false;
		}

		@Override
		public List<Interval> getDisplayedIntervals() {
			return new ArrayList<Interval>();
		}
	}

	/**
	 * The file behind a renderer. Segment files are read on first use: tab-separated lines of
	 * chromosome, start, stop, log ratio ("NA" for none), then further columns among which the
	 * call type (AMP, DEL or LOH) with the copy number just before it. Lines that do not parse
	 * (headers, comments) are skipped.
	 */
	public static class DataProvider {

		private final String inputFile;
		private List<Interval> intervals;

		/**
		 * @param inputFile
		 *            the data file
		 */
		public DataProvider(String inputFile) {
			this.inputFile = inputFile;
		}

		public String getInputFile() {
			return inputFile;
		}

		/**
		 * @return the intervals of the file; empty when it is missing or unreadable
		 */
		public synchronized List<Interval> getIntervals() {
			if (intervals == null) {
				intervals = readSegments();
			}
			return intervals;
		}

		/**
		 * Makes the next {@link #getIntervals()} read the file again.
		 */
		public synchronized void reload() {
			intervals = null;
		}

		private List<Interval> readSegments() {
			List<Interval> result = new ArrayList<Interval>();
			if (inputFile == null || !new File(inputFile).isFile()) {
				return result;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {
				String line;
				while ((line = reader.readLine()) != null) {
					Interval interval = parseSegment(line);
					if (interval != null) {
						result.add(interval);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		private static Interval parseSegment(String line) {
			String[] cols = line.split("\t");
			if (cols.length < 5 || line.startsWith("#")) {
				return null;
			}
			try {
				double start = Double.parseDouble(cols[1].trim());
				double stop = Double.parseDouble(cols[2].trim());
				double logRatio = "NA".equalsIgnoreCase(cols[3].trim()) ? Double.NaN : Double.parseDouble(cols[3].trim());
				for (int i = 4; i < cols.length; i++) {
					String type = cols[i].trim().toUpperCase();
					if (type.equals("AMP") || type.equals("DEL") || type.equals("LOH")) {
						double copyNumber = Double.NaN;
						try {
							copyNumber = Double.parseDouble(cols[i - 1].trim());
						} catch (NumberFormatException e) {
							// no copy number before the type
						}
						return new Interval(cols[0].trim(), start, stop, logRatio, copyNumber, type);
					}
				}
			} catch (NumberFormatException e) {
				// header or malformed line
			}
			return null;
		}
	}
}

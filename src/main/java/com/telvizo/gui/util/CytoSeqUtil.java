/*
 * Static helpers that the copy-number view and its tables share. Gene cells are split into trimmed
 * gene names and joined as plain or HTML text. Probes for a call region are read from the job
 * folder, sorted and cut into the region and its flanks, and a call's mean log ratio is taken from
 * them. Added or edited calls go to the view's renderers, and the aberrations shown are summed up
 * per type for reports. A single add/edit call popup is held on the view panel: while that panel
 * holds it, a call counts as pending, so the popup must be cleared once the call is added or
 * cancelled.
 */
package com.telvizo.gui.util;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.ChartPanel;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.AbstractDataRenderer;
import com.telvizo.gui.datapanels.renderer.IDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Helpers of the copy-number (CytoSeq) view: gene texts of the call tables, the probes of a call
 * region, the mean log ratio of a call, the aberration summary of the reports, and the add/edit
 * call popup shown on the view.
 */
public class CytoSeqUtil {

	/** Number of probes shown before and after a call region. */
	public static final int FLANKING_PROBES = 5;

	/** Log ratios of the probes, in the job folder of a single-panel job. */
	public static final String LOG_RATIO_FILE = "logratios.txt";

	/** B-allele frequencies of the SNP probes, in the job folder of a single-panel job. */
	public static final String SNP_OUTPUT_FILE = "SNPOutPut.txt";

	/** Properties naming the data files of a multi-clone job. */
	public static final String CLONE_PROPERTIES_FILE = "clone.properties";

	/** Colour of the gene names that carry OMIM information. */
	private static final String OMIM_GENE_COLOR = "#0000cc";

	private CytoSeqUtil() {
	}

	/**
	 * Plain text of a gene cell: the comma-separated genes, trimmed, separated by ", ". A gene may
	 * carry its OMIM information after a colon ("GENE:info"), which is kept.
	 *
	 * @param value
	 *            the cell value
	 * @return the text, or null for a null value
	 */
	public static String getGeneColumnDisplayText(Object value) {
		if (value == null) {
			return null;
		}
		// Example: " BRCA1, ., TP53:info" gives "BRCA1, TP53:info".
		return String.join(", ", splitGenes(value.toString()));
	}

	/**
	 * HTML text of a gene cell: the gene names separated by ", ", those carrying OMIM information
	 * ("GENE:info") in colour.
	 *
	 * @param value
	 *            the cell value
	 * @return the HTML text; empty for a null value
	 */
	public static String getGeneColorDisplayText(Object value) {
		if (value == null) {
			// Unlike the plain text method, null gives an empty text here.
			return "";
		}
		StringBuilder html = new StringBuilder("<html>");
		boolean first = true;
		for (String gene : splitGenes(value.toString())) {
			if (!first) {
				html.append(", ");
			}
			first = false;
			int colon = gene.indexOf(':');
			// Only the part before the colon is shown; a leading colon, at index 0, leaves the
			// gene shown whole and uncoloured.
			if (colon > 0) {
				html.append("<font color=\"").append(OMIM_GENE_COLOR).append("\">")
						.append(escapeHtml(gene.substring(0, colon))).append("</font>");
			} else {
				html.append(escapeHtml(gene));
			}
		}
		return html.append("</html>").toString();
	}

	private static List<String> splitGenes(String text) {
		List<String> genes = new ArrayList<String>();
		for (String gene : text.split(",")) {
			String trimmed = gene.trim();
			// Blank entries and "." are dropped, so a cell of only "." gives no genes.
			if (!trimmed.isEmpty() && !trimmed.equals(".")) {
				genes.add(trimmed);
			}
		}
		return genes;
	}

	private static String escapeHtml(String text) {
		// "&" is replaced first, so the entities added after it are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Mean log ratio of probes; probes without a value (NaN) are left out.
	 *
	 * @param intervals
	 *            the probes
	 * @return the mean, or NaN when no probe has a value
	 */
	public static double calculateMeanLogRatio(List<Interval> intervals) {
		double sum = 0;
		int count = 0;
		if (intervals != null) {
			for (Interval interval : intervals) {
				double value = interval.getLogratio();
				// Infinite values are left out as well as NaN. Example: 0.2, NaN and 0.4 give 0.3.
				if (!Double.isNaN(value) && !Double.isInfinite(value)) {
					sum += value;
					count++;
				}
			}
		}
		// A null or empty list gives NaN, not 0.
		return count == 0 ? Double.NaN : sum / count;
	}

	/**
	 * Reads the probes of a call region from the job folder. An LOH call (query type LOH) reads
	 * the B-allele frequencies of the SNP probes, any other call the log ratios. The files are
	 * those of panel 1 in clone.properties ("1_SNP_OUTPUT", "1_LOG_RATIO") when that file exists,
	 * otherwise SNPOutPut.txt and logratios.txt. Each line is tab-separated: chromosome, start,
	 * stop, value; or chromosome, position, value. Lines that do not parse are skipped.
	 * <p>
	 * The result holds "interval" (the probes inside the region), "startIntervals" and
	 * "endIntervals" (up to {@link #FLANKING_PROBES} probes on each side). It is empty, and the
	 * add button is disabled, when the file is missing or no probe lies inside the region.
	 *
	 * @param jobFolderPath
	 *            the job folder
	 * @param query
	 *            the region, with the call type as its type
	 * @param addBtn
	 *            the button adding the call, or null
	 * @return the probes by part
	 */
	public static Map<String, List<Interval>> getProbesFromFile(String jobFolderPath, Interval query, GPRButton addBtn) {
		Map<String, List<Interval>> result = new HashMap<String, List<Interval>>();
		// The call type decides which file is read: LOH calls read SNP probes, all others read log
		// ratios.
		File probeFile = getProbeFile(jobFolderPath, isLohType(query.getType()));
		List<Interval> probes = new ArrayList<Interval>();
		// A missing file leaves the probe list empty, and the method then returns an empty map.
		if (probeFile != null && probeFile.isFile()) {
			// Names are compared without a "chr" prefix and in upper case, so "chr1" in the file
			// matches a region on "1".
			String chr = normalizeChromosome(query.getChr());
			try (BufferedReader reader = new BufferedReader(new FileReader(probeFile))) {
				String line;
				while ((line = reader.readLine()) != null) {
					Interval probe = parseProbe(line);
					if (probe != null && normalizeChromosome(probe.getChr()).equals(chr)) {
						probes.add(probe);
					}
				}
			} catch (IOException e) {
				// A read error keeps the probes read before it.
				e.printStackTrace();
			}
		}
		// Sorting by start places the nearest flanking probes at the end of the before list and
		// the start of the after list.
		Collections.sort(probes, new Comparator<Interval>() {
			@Override
			public int compare(Interval a, Interval b) {
				return Double.compare(a.getStart(), b.getStart());
			}
		});
		List<Interval> before = new ArrayList<Interval>();
		List<Interval> inside = new ArrayList<Interval>();
		List<Interval> after = new ArrayList<Interval>();
		// The region may come with start and stop in either order.
		double start = Math.min(query.getStart(), query.getStop());
		double stop = Math.max(query.getStart(), query.getStop());
		for (Interval probe : probes) {
			// A probe counts as inside when it overlaps the region at all: for region 1000-2000, a
			// probe at 900-1100 is inside because its stop, 1100, is not below 1000.
			if (probe.getStop() < start) {
				before.add(probe);
			} else if (probe.getStart() > stop) {
				// Only the first five probes after the region are kept, the nearest ones since the
				// list is sorted.
				if (after.size() < FLANKING_PROBES) {
					after.add(probe);
				}
			} else {
				inside.add(probe);
			}
		}
		// The map then has none of the three keys, so callers must check for a missing key rather
		// than an empty list. This method only disables the button, never enables it.
		if (inside.isEmpty()) {
			if (addBtn != null) {
				addBtn.setEnabled(false);
			}
			return result;
		}
		// The before list holds every probe before the region, and only its last FLANKING_PROBES
		// are kept: with eight, probes 3 to 7 remain.
		result.put("startIntervals", new ArrayList<Interval>(before.subList(Math.max(0, before.size() - FLANKING_PROBES), before.size())));
		result.put("interval", inside);
		result.put("endIntervals", after);
		return result;
	}

	private static File getProbeFile(String jobFolderPath, boolean snpProbes) {
		if (jobFolderPath == null) {
			return null;
		}
		File cloneProperties = new File(jobFolderPath, CLONE_PROPERTIES_FILE);
		// Panel 1's file name in clone.properties takes precedence; when the file lacks the key or
		// cannot be read, the default name is used.
		if (cloneProperties.isFile()) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(cloneProperties)) {
				properties.load(in);
				String name = properties.getProperty(snpProbes ? "1_SNP_OUTPUT" : "1_LOG_RATIO");
				if (name != null) {
					// The name is resolved against the job folder.
					return new File(jobFolderPath, name);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File(jobFolderPath, snpProbes ? SNP_OUTPUT_FILE : LOG_RATIO_FILE);
	}

	private static Interval parseProbe(String line) {
		// Lines starting with "#" are skipped as comments.
		if (line.startsWith("#")) {
			return null;
		}
		String[] cols = line.split("\t");
		if (cols.length < 3) {
			return null;
		}
		try {
			double start = Double.parseDouble(cols[1].trim());
			// Four or more columns read as chromosome, start, stop, value; three read as
			// chromosome, position, value, with stop equal to start. Example:
			// "chr1\t100\t200\t-0.35" gives 100-200 with -0.35, and "chr2\t500\t0.43" gives
			// 500-500 with 0.43.
			double stop = cols.length >= 4 ? Double.parseDouble(cols[2].trim()) : start;
			String valueText = cols[cols.length >= 4 ? 3 : 2].trim();
			// "NA" in any case gives NaN, which calculateMeanLogRatio leaves out.
			double value = "NA".equalsIgnoreCase(valueText) ? Double.NaN : Double.parseDouble(valueText);
			return new Interval(cols[0].trim(), start, stop, value, Double.NaN, null);
		} catch (NumberFormatException e) {
			// Header lines and other lines with non-numeric fields are skipped this way.
			return null;
		}
	}

	private static String normalizeChromosome(String chr) {
		if (chr == null) {
			return "";
		}
		String name = chr.trim();
		// The prefix is matched ignoring case: "Chrx" gives "X".
		if (name.regionMatches(true, 0, "chr", 0, 3)) {
			name = name.substring(3);
		}
		return name.toUpperCase();
	}

	/**
	 * @param callType
	 *            a call type: AMP, DEL, LOH, or its text as the tables show it
	 * @return true for an LOH call
	 */
	private static boolean isLohType(String callType) {
		// Either the code "LOH", in any case, or the exact text of message 152075.
		return "LOH".equalsIgnoreCase(callType) || Messages.getMessage(152075).equals(callType);
	}

	/**
	 * @param callType
	 *            a call type: AMP, DEL, LOH, or its text as the tables show it
	 * @return "AMP", "DEL" or "LOH"; null for anything else
	 */
	private static String normalizeCallType(String callType) {
		if (callType == null) {
			return null;
		}
		if (isLohType(callType)) {
			return "LOH";
		}
		// "Gain" and "Loss" are accepted next to the codes and the message texts, ignoring case.
		if ("AMP".equalsIgnoreCase(callType) || "Gain".equalsIgnoreCase(callType)
				|| Messages.getMessage(152073).equals(callType)) {
			return "AMP";
		}
		if ("DEL".equalsIgnoreCase(callType) || "Loss".equalsIgnoreCase(callType)
				|| Messages.getMessage(152074).equals(callType)) {
			return "DEL";
		}
		// Unknown types, and null, are left out of the summary.
		return null;
	}

	/**
	 * Shows an added or edited call in the view: the call goes to the renderers of its kind (LOH
	 * or aberration) of the genomic view, and the call it replaces, if any, is taken out. The
	 * view then shows the call's region.
	 *
	 * @param cytoSeqPanel
	 *            the view, or null
	 * @param interval
	 *            the call
	 * @param intervals
	 *            the probes of the call (already counted in the call)
	 * @param callType
	 *            the type of the call
	 * @param supressedInterval
	 *            the call replaced by an edit, or null
	 */
	public static void refreshGeneView(CytoSeqMainPanel cytoSeqPanel, Interval interval, List<Interval> intervals,
			String callType, Interval supressedInterval) {
		if (cytoSeqPanel == null || interval == null) {
			return;
		}
		// Both the aberration and LOH renderer lists are searched for the replaced call, since an
		// edit may change a call's kind.
		List<AbstractDataRenderer> all = new ArrayList<AbstractDataRenderer>();
		all.addAll(cytoSeqPanel.getAberrationRenderer());
		all.addAll(cytoSeqPanel.getLOHRenderer());
		if (supressedInterval != null) {
			for (AbstractDataRenderer renderer : all) {
				// Removal matches by region only, because of how Interval defines equality.
				renderer.getAddedIntervals().remove(supressedInterval);
				// An edit that keeps the region replaces the old call through the added one.
				if (!supressedInterval.equals(interval)) {
					renderer.addToSuppressedSet(supressedInterval, true);
				}
			}
		}
		// Only the genomic view's chart gets the new call, and only its renderers of the call's
		// kind.
		boolean loh = isLohType(callType);
		for (IDataRenderer renderer : cytoSeqPanel.getGenomicViewChartPanel().getRenderer().values()) {
			if ((loh && renderer instanceof LOHRenderer) || (!loh && renderer instanceof AberrationDataRenderer)) {
				AbstractDataRenderer dataRenderer = (AbstractDataRenderer) renderer;
				// Removing by region first drops an older call or a suppression at the same
				// region, so the call is not shown twice or hidden.
				dataRenderer.getAddedIntervals().remove(interval);
				dataRenderer.getSuppressedSet().remove(interval);
				dataRenderer.addInterval(interval);
			}
		}
		cytoSeqPanel.setHighlightedRegion(interval);
		// Positions are cast to int, dropping any fraction, and moving there fires LOCATION to the
		// listeners.
		GenomicLocationController.getInstance().setCurrentLocation(interval.getChr(), (int) interval.getStart(),
				(int) interval.getStop());
	}

	/**
	 * Summary of the aberrations the copy-number view shows (without the suppressed ones, with
	 * the added calls), for the reports: per type (Gain, Loss, LOH) the number of aberrations and
	 * their regions in genome order, e.g. "Gain (1): chr1:1000-2000; Loss (2): chr3:10-50,
	 * chrX:5-9".
	 *
	 * @return the summary; empty when no view or no aberration is shown
	 */
	public static String getAberrationSummary() {
		CytoSeqMainPanel panel = GenomicLocationController.getInstance().getCytoSeqMainPanel();
		if (panel == null) {
			return "";
		}
		// Insertion-ordered sets count a region once per type even when several charts or
		// renderers show it.
		Set<Interval> gains = new LinkedHashSet<Interval>();
		Set<Interval> losses = new LinkedHashSet<Interval>();
		Set<Interval> lohs = new LinkedHashSet<Interval>();
		for (ChartPanel chartPanel : panel.getAllChartPanels()) {
			for (IDataRenderer renderer : chartPanel.getRenderer().values()) {
				for (Interval interval : renderer.getDisplayedIntervals()) {
					// The types shown are mapped to AMP, DEL or LOH; intervals of any other type
					// are not counted.
					String type = normalizeCallType(interval.getType());
					if ("AMP".equals(type)) {
						gains.add(interval);
					} else if ("DEL".equals(type)) {
						losses.add(interval);
					} else if ("LOH".equals(type)) {
						lohs.add(interval);
					}
				}
			}
		}
		StringBuilder summary = new StringBuilder();
		// Groups come in the order Gain, Loss, LOH, and empty ones are left out.
		appendSummary(summary, "Gain", gains);
		appendSummary(summary, "Loss", losses);
		appendSummary(summary, "LOH", lohs);
		return summary.toString();
	}

	private static void appendSummary(StringBuilder summary, String label, Set<Interval> intervals) {
		if (intervals.isEmpty()) {
			return;
		}
		List<Interval> sorted = new ArrayList<Interval>(intervals);
		Collections.sort(sorted, new Comparator<Interval>() {
			@Override
			public int compare(Interval a, Interval b) {
				// Chromosomes sort by their number from ChromosomeUtil; names without one share
				// the last place and then sort by their normalized name, and ties sort by start.
				int res = Integer.compare(chromosomeOrder(a.getChr()), chromosomeOrder(b.getChr()));
				if (res == 0) {
					res = normalizeChromosome(a.getChr()).compareTo(normalizeChromosome(b.getChr()));
				}
				return res != 0 ? res : Double.compare(a.getStart(), b.getStart());
			}
		});
		// "; " goes only between groups, never before the first one.
		if (summary.length() > 0) {
			summary.append("; ");
		}
		summary.append(label).append(" (").append(sorted.size()).append("): ");
		for (int i = 0; i < sorted.size(); i++) {
			if (i > 0) {
				summary.append(", ");
			}
			// Each region prints through Interval.toString, with positions as whole numbers.
			summary.append(sorted.get(i));
		}
	}

	/**
	 * chr1..chr22 by number, then X, Y, M, then anything else.
	 */
	private static int chromosomeOrder(String chr) {
		int index = ChromosomeUtil.getSequenceNumberForChromosome(normalizeChromosome(chr));
		// A negative index from ChromosomeUtil puts the chromosome after all others.
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * A colour from a colour setting: a Color as it is, a text such as "#ff0000" or "255,0,0",
	 * or an RGB number.
	 *
	 * @param value
	 *            the setting
	 * @return the colour; black for anything else
	 */
	public static Color safeCastToColor(Object value) {
		if (value instanceof Color) {
			return (Color) value;
		}
		if (value instanceof Number) {
			// The number's low 24 bits are the RGB value and the colour is opaque: 0xff0000 gives
			// red.
			return new Color(((Number) value).intValue());
		}
		if (value != null) {
			String text = value.toString().trim();
			try {
				// Exactly three parts are read as red, green and blue: "255,0,0" gives red. Parts
				// outside 0-255, or not numbers, end in black.
				String[] rgb = text.split(",");
				if (rgb.length == 3) {
					return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
							Integer.parseInt(rgb[2].trim()));
				}
				// Color.decode reads "#ff0000", "0xff0000" and plain decimal numbers.
				return Color.decode(text);
			} catch (IllegalArgumentException e) {
				// not a colour
			}
		}
		return Color.BLACK;
	}

	/**
	 * Shows the add/edit call popup on the view: the selected region, an item that adds the call
	 * and one that cancels it. Until one is picked the call is pending (see
	 * {@link #checkForAddEditCall()}).
	 *
	 * @param cytoSeqMainPanel
	 *            the view
	 * @param region
	 *            the region selected for the call
	 * @param addAction
	 *            run when the call is to be added
	 */
	public static void showAddEditCallPopup(final CytoSeqMainPanel cytoSeqMainPanel, Interval region,
			final Runnable addAction) {
		// Without a view nothing is shown and no call becomes pending.
		if (cytoSeqMainPanel == null) {
			return;
		}
		// Hides any earlier popup; that popup is then replaced below, so only one call is pending
		// at a time.
		hideAddEditCallPopup(cytoSeqMainPanel);
		JPopupMenu popup = new JPopupMenu();
		JMenuItem regionItem = new JMenuItem(String.valueOf(region));
		// The region item is disabled, so it shows the region but cannot be picked.
		regionItem.setEnabled(false);
		popup.add(regionItem);
		JMenuItem addItem = new JMenuItem(Messages.getMessage(152069));
		addItem.addActionListener(e -> {
			// The popup is cleared before the add action runs, so the call is no longer pending
			// when that action runs; the selected region stays set.
			cytoSeqMainPanel.setAddEditCallPopup(null);
			addAction.run();
		});
		popup.add(addItem);
		JMenuItem cancelItem = new JMenuItem(Messages.getMessage(152071));
		// Cancel hides and clears the popup and clears the region, ending the pending call.
		cancelItem.addActionListener(e -> clearSelectedRegionIfAny(cytoSeqMainPanel, true));
		popup.add(cancelItem);
		cytoSeqMainPanel.setSelectedRegion(region);
		// From here on the call counts as pending, whether or not the popup can be shown now.
		cytoSeqMainPanel.setAddEditCallPopup(popup);
		showPopup(cytoSeqMainPanel);
	}

	private static void showPopup(CytoSeqMainPanel cytoSeqMainPanel) {
		JPopupMenu popup = cytoSeqMainPanel.getAddEditCallPopup();
		// A panel not on the screen gets no popup now; checkForAddEditCall shows it later.
		if (popup != null && cytoSeqMainPanel.isShowing()) {
			// The popup opens at the centre of the panel.
			popup.show(cytoSeqMainPanel, cytoSeqMainPanel.getWidth() / 2, cytoSeqMainPanel.getHeight() / 2);
		}
	}

	/**
	 * Hides the add/edit call popup, e.g. when the frame moves; the call stays pending.
	 *
	 * @param cytoSeqMainPanel
	 *            the view, or null
	 */
	public static void hideAddEditCallPopup(CytoSeqMainPanel cytoSeqMainPanel) {
		if (cytoSeqMainPanel != null && cytoSeqMainPanel.getAddEditCallPopup() != null) {
			// Only hidden: the panel keeps the popup, so the call is still pending.
			cytoSeqMainPanel.getAddEditCallPopup().setVisible(false);
		}
	}

	/**
	 * Tells whether an add/edit call is pending on the view shown; if so its popup is shown
	 * again, so that the user answers it first.
	 *
	 * @return true while an add/edit call is pending
	 */
	public static boolean checkForAddEditCall() {
		CytoSeqMainPanel panel = GenomicLocationController.getInstance().getCytoSeqMainPanel();
		if (panel == null || panel.getAddEditCallPopup() == null) {
			return false;
		}
		// A popup hidden, for example by hideAddEditCallPopup, is shown again.
		if (!panel.getAddEditCallPopup().isVisible()) {
			showPopup(panel);
		}
		return true;
	}

	/**
	 * Drops the region selected for a call.
	 *
	 * @param cytoSeqMainPanel
	 *            the view, or null
	 * @param closePopup
	 *            true to also close the add/edit call popup, ending a pending call
	 */
	public static void clearSelectedRegionIfAny(CytoSeqMainPanel cytoSeqMainPanel, boolean closePopup) {
		if (cytoSeqMainPanel == null) {
			return;
		}
		// With closePopup false a pending call and its popup stay on the panel; only the region is
		// cleared.
		if (closePopup) {
			hideAddEditCallPopup(cytoSeqMainPanel);
			cytoSeqMainPanel.setAddEditCallPopup(null);
		}
		if (cytoSeqMainPanel.getSelectedRegion() != null) {
			cytoSeqMainPanel.setSelectedRegion(null);
		}
	}
}

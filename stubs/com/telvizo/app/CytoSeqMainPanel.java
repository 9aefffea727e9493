/*
 * Stand-in for the copy-number view's main panel (com.telvizo.app.CytoSeqMainPanel, a renderer
 * that is not rebuilt): keeps the chart panels and renderers of the loaded data files, the shown
 * tracks, the highlighted and the selected region, and lists them plainly.
 */
package com.telvizo.app;

import com.telvizo.gui.datapanels.ChartPanel;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.AbstractDataRenderer;
import com.telvizo.gui.datapanels.renderer.IDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The main panel of the copy-number view. Panel 0 of the data (the sample, or the first clone)
 * is the genomic view chart panel; the further clones get custom data chart panels.
 */
public class CytoSeqMainPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The data kinds of a panel that hold intervals or points, in drawing order. */
	private static final String[] DATA_TYPES = { "SCATTER_PLOT", "ABERRATION_DATA", "LOH", "B-ALLELE" };

	private final CytobandPanel cytobandPanel = new CytobandPanel();
	private final TrackDockFrames trackDockFrames = new TrackDockFrames();
	private final JPanel chartsPanel = new JPanel(new GridLayout(0, 1));
	private final JLabel tracksLabel = new JLabel(" ");
	private ChartPanel genomicViewChartPanel;
	private final List<ChartPanel> customDataChartPanelList = new ArrayList<ChartPanel>();
	private Interval highlightedRegion;
	private Interval selectedRegion;
	private JPopupMenu addEditCallPopup;
	private Consumer<Interval> selectionListener;

	/**
	 * Creates an empty panel.
	 */
	public CytoSeqMainPanel() {
		super(new BorderLayout());
		add(cytobandPanel, BorderLayout.NORTH);
		add(chartsPanel, BorderLayout.CENTER);
		add(tracksLabel, BorderLayout.SOUTH);
		clearData();
	}

	/**
	 * Drops all data and starts with an empty genomic view.
	 */
	public void clearData() {
		chartsPanel.removeAll();
		customDataChartPanelList.clear();
		genomicViewChartPanel = createChartPanel("0");
		chartsPanel.add(genomicViewChartPanel);
		trackDockFrames.getTrackDisplayList().getListOfDisplayedTracks().clear();
		highlightedRegion = null;
		selectedRegion = null;
		cytobandPanel.getLegendPanel().resetLoadCount();
		refreshView();
	}

	/**
	 * Loads data files: keys are the data kinds of panel 0 ("SCATTER_PLOT", "ABERRATION_DATA",
	 * "LOH", "B-ALLELE") and "n_" plus a kind for panel n; "no_of_clones" is not a file.
	 *
	 * @param fileMap
	 *            data kind to file path
	 */
	public void loadDataFiles(Map<String, String> fileMap) {
		int panels = 1;
		for (String key : fileMap.keySet()) {
			int separator = key.indexOf('_');
			if (separator > 0) {
				try {
					panels = Math.max(panels, Integer.parseInt(key.substring(0, separator)) + 1);
				} catch (NumberFormatException e) {
					// a plain key of panel 0
				}
			}
		}
		for (int panel = 0; panel < panels; panel++) {
			ChartPanel chartPanel = panel == 0 ? genomicViewChartPanel : getOrCreateCustomPanel(panel);
			for (String dataType : DATA_TYPES) {
				String file = fileMap.get(panel == 0 ? dataType : panel + "_" + dataType);
				if (file != null) {
					chartPanel.addRenderer(dataType, createRenderer(dataType, file));
					cytobandPanel.getLegendPanel().incrementLoadCount();
				}
			}
		}
		refreshView();
	}

	private ChartPanel getOrCreateCustomPanel(int panel) {
		while (customDataChartPanelList.size() < panel) {
			ChartPanel chartPanel = createChartPanel(String.valueOf(customDataChartPanelList.size() + 1));
			customDataChartPanelList.add(chartPanel);
			chartsPanel.add(chartPanel);
		}
		return customDataChartPanelList.get(panel - 1);
	}

	private ChartPanel createChartPanel(String title) {
		ChartPanel chartPanel = new ChartPanel(title);
		chartPanel.setSelectionListener(interval -> {
			if (selectionListener != null) {
				selectionListener.accept(interval);
			}
		});
		return chartPanel;
	}

	private static IDataRenderer createRenderer(String dataType, String file) {
		if ("ABERRATION_DATA".equals(dataType)) {
			return new AberrationDataRenderer(dataType, file);
		}
		if ("LOH".equals(dataType)) {
			return new LOHRenderer(dataType, file);
		}
		return new AbstractDataRenderer.PointDataRenderer(dataType, file);
	}

	/**
	 * Lists everything again. Called off the event dispatch thread, it runs later on that thread.
	 */
	public void refreshView() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::refreshView);
			return;
		}
		genomicViewChartPanel.refreshView();
		for (ChartPanel chartPanel : customDataChartPanelList) {
			chartPanel.refreshView();
		}
		StringBuilder location = new StringBuilder(" ");
		if (highlightedRegion != null) {
			location.append(highlightedRegion);
		}
		if (selectedRegion != null) {
			location.append("   [").append(selectedRegion).append(']');
		}
		cytobandPanel.setText(location.toString());
		StringBuilder tracks = new StringBuilder(" ");
		for (String track : trackDockFrames.getTrackDisplayList().getListOfDisplayedTracks()) {
			tracks.append(new File(track).getName()).append("  ");
		}
		tracksLabel.setText(tracks.toString());
		revalidate();
		repaint();
	}

	/**
	 * @return the chart panel of panel 0
	 */
	public ChartPanel getGenomicViewChartPanel() {
		return genomicViewChartPanel;
	}

	/**
	 * @return the chart panels of the further clones
	 */
	public List<ChartPanel> getCustomDataChartPanelList() {
		return customDataChartPanelList;
	}

	/**
	 * @return every chart panel, panel 0 first
	 */
	public List<ChartPanel> getAllChartPanels() {
		List<ChartPanel> all = new ArrayList<ChartPanel>();
		all.add(genomicViewChartPanel);
		all.addAll(customDataChartPanelList);
		return all;
	}

	/**
	 * @return the aberration renderers of all chart panels
	 */
	public List<AberrationDataRenderer> getAberrationRenderer() {
		List<AberrationDataRenderer> result = new ArrayList<AberrationDataRenderer>();
		for (ChartPanel chartPanel : getAllChartPanels()) {
			for (IDataRenderer renderer : chartPanel.getRenderer().values()) {
				if (renderer instanceof AberrationDataRenderer) {
					result.add((AberrationDataRenderer) renderer);
				}
			}
		}
		return result;
	}

	/**
	 * @return the LOH renderers of all chart panels
	 */
	public List<LOHRenderer> getLOHRenderer() {
		List<LOHRenderer> result = new ArrayList<LOHRenderer>();
		for (ChartPanel chartPanel : getAllChartPanels()) {
			for (IDataRenderer renderer : chartPanel.getRenderer().values()) {
				if (renderer instanceof LOHRenderer) {
					result.add((LOHRenderer) renderer);
				}
			}
		}
		return result;
	}

	public CytobandPanel getCytobandPanel() {
		return cytobandPanel;
	}

	public TrackDockFrames getTrackDockFrames() {
		return trackDockFrames;
	}

	public Interval getHighlightedRegion() {
		return highlightedRegion;
	}

	/**
	 * @param highlightedRegion
	 *            the region shown and marked, or null
	 */
	public void setHighlightedRegion(Interval highlightedRegion) {
		this.highlightedRegion = highlightedRegion;
		refreshView();
	}

	public Interval getSelectedRegion() {
		return selectedRegion;
	}

	/**
	 * @param selectedRegion
	 *            the region selected for a call, or null
	 */
	public void setSelectedRegion(Interval selectedRegion) {
		this.selectedRegion = selectedRegion;
		refreshView();
	}

	public JPopupMenu getAddEditCallPopup() {
		return addEditCallPopup;
	}

	/**
	 * @param addEditCallPopup
	 *            the add/edit call popup shown on this panel, or null
	 */
	public void setAddEditCallPopup(JPopupMenu addEditCallPopup) {
		this.addEditCallPopup = addEditCallPopup;
	}

	/**
	 * @param selectionListener
	 *            told of the interval the user double-clicks
	 */
	public void setSelectionListener(Consumer<Interval> selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * The band above the charts: the location shown and the legend.
	 */
	public static class CytobandPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JLabel locationLabel = new JLabel(" ");
		private final LegendPanel legendPanel = new LegendPanel();

		/**
		 * Creates the band.
		 */
		public CytobandPanel() {
			super(new BorderLayout());
			add(locationLabel, BorderLayout.CENTER);
			add(legendPanel, BorderLayout.EAST);
		}

		public LegendPanel getLegendPanel() {
			return legendPanel;
		}

		/**
		 * @param text
		 *            the location text
		 */
		public void setText(String text) {
			locationLabel.setText(text);
		}
	}

	/**
	 * The legend: the colours of the call types and how many data sets are loaded.
	 */
	public static class LegendPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private int loadCount;
		private final JLabel countLabel = new JLabel("0");

		/**
		 * Creates the legend.
		 */
		public LegendPanel() {
			JLabel amp = new JLabel("AMP");
			amp.setForeground(AberrationDataRenderer.AMPLIFICATION);
			JLabel del = new JLabel("DEL");
			del.setForeground(AberrationDataRenderer.DELETION);
			JLabel loh = new JLabel("LOH");
			loh.setForeground(LOHRenderer.LOH);
			add(amp);
			add(del);
			add(loh);
			add(countLabel);
		}

		public int getLoadCount() {
			return loadCount;
		}

		/**
		 * Counts one more loaded data set.
		 */
		public void incrementLoadCount() {
			loadCount++;
			countLabel.setText(String.valueOf(loadCount));
		}

		/**
		 * Counts the loaded data sets from zero again.
		 */
		public void resetLoadCount() {
			loadCount = 0;
			countLabel.setText("0");
		}
	}

	/**
	 * The docked track frames of the view.
	 */
	public static class TrackDockFrames {

		private final TrackDisplayList trackDisplayList = new TrackDisplayList();

		public TrackDisplayList getTrackDisplayList() {
			return trackDisplayList;
		}
	}

	/**
	 * The tracks shown in the view, by file path.
	 */
	public static class TrackDisplayList {

		private final ArrayList<String> displayedTracks = new ArrayList<String>();

		/**
		 * @return the paths of the tracks shown
		 */
		public ArrayList<String> getListOfDisplayedTracks() {
			return displayedTracks;
		}
	}
}

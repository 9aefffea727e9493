/*
 * Stand-in for the copy-number genome browser (com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser,
 * a renderer that is not rebuilt): a plain panel that keeps the data files, tracks, highlighted
 * regions and location it is handed, shows them through its CytoSeqMainPanel and hands the
 * location the user picks to the triage view.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.renderer.AbstractDataRenderer;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The copy-number genome browser: navigation controls above its main panel.
 */
public class SureCallGenomeBrowser extends JPanel implements PlainGenomeView, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private final CytoSeqMainPanel cytoSeqMainPanel = new CytoSeqMainPanel();
	private final Parts viewParts = new Parts(this, "Genome Browser");
	private final Map<String, FileType> loadedFiles = new LinkedHashMap<String, FileType>();
	private final HashMap<Object, Object> userSettings = new HashMap<Object, Object>();
	private String tabKey;

	/**
	 * Creates the browser and makes it the view that the genomic location controller serves.
	 */
	public SureCallGenomeBrowser() {
		super(new BorderLayout());
		JMenuItem resetItem = new JMenuItem("Reset view");
		resetItem.addActionListener(e -> executeCommand("RESET_GENOMIC_VIEW"));
		getViewerMenu().add(resetItem);
		cytoSeqMainPanel.setSelectionListener(interval -> {
			moveTo(interval.getChr(), (int) interval.getStart(), (int) interval.getStop());
			if (getSelectionAction() != null) {
				getSelectionAction().act(interval.toString());
			}
		});
		add(getNavigationPanel(), BorderLayout.NORTH);
		add(cytoSeqMainPanel, BorderLayout.CENTER);
		add(getFooterLabel(), BorderLayout.SOUTH);
		GenomicLocationController.getInstance().addPropertyChangeListener(this);
		claimController();
	}

	@Override
	public Parts getViewParts() {
		return viewParts;
	}

	private void claimController() {
		GenomicLocationController.getInstance().setCytoSeqMainPanel(cytoSeqMainPanel);
	}

	private boolean isControlled() {
		return GenomicLocationController.getInstance().getCytoSeqMainPanel() == cytoSeqMainPanel;
	}

	private void moveTo(String chr, int start, int end) {
		viewParts.showLocation(chr + ":" + Math.min(start, end) + "-" + Math.max(start, end));
		claimController();
		GenomicLocationController.getInstance().setCurrentLocation(chr, start, end);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!isControlled()) {
			return;
		}
		viewParts.showLocation(GenomicLocationController.getInstance().getCurrentLocus());
		cytoSeqMainPanel.refreshView();
	}

	/**
	 * @return the main panel of the view
	 */
	public CytoSeqMainPanel getCytoSeqMainPanel() {
		return cytoSeqMainPanel;
	}

	/**
	 * Drops the calls added to the view since the data was loaded.
	 */
	public void clearAddedIntervals() {
		for (AbstractDataRenderer renderer : cytoSeqMainPanel.getAberrationRenderer()) {
			renderer.clearAddedIntervals();
		}
		for (AbstractDataRenderer renderer : cytoSeqMainPanel.getLOHRenderer()) {
			renderer.clearAddedIntervals();
		}
		cytoSeqMainPanel.refreshView();
	}

	/**
	 * @return a picture of the view of all chromosomes
	 */
	public BufferedImage getImageListForListOfChromosomes() {
		return PlainGenomeView.paint(cytoSeqMainPanel);
	}

	@Override
	public void loadFile(String fileName, FileType fileType) throws GPRException {
		PlainGenomeView.requireFile(fileName);
		if (fileType == FileType.Track) {
			List<String> tracks = cytoSeqMainPanel.getTrackDockFrames().getTrackDisplayList().getListOfDisplayedTracks();
			if (!tracks.contains(fileName)) {
				tracks.add(fileName);
			}
		} else {
			loadedFiles.put(fileName, fileType);
		}
		refresh();
	}

	@Override
	public void loadFile(HashMap<String, String> fileMap) {
		if (fileMap != null) {
			claimController();
			cytoSeqMainPanel.loadDataFiles(fileMap);
		}
	}

	@Override
	public void replaceFile(String newFileName, String oldFileName, FileType fileType) throws GPRException {
		if (!isAlreadyLoaded(oldFileName)) {
			throw PlainGenomeView.notFound(oldFileName);
		}
		loadedFiles.remove(oldFileName);
		cytoSeqMainPanel.getTrackDockFrames().getTrackDisplayList().getListOfDisplayedTracks().remove(oldFileName);
		loadFile(newFileName, fileType);
	}

	@Override
	public void removeFiles(boolean b, boolean removeAll) throws GPRException {
		for (String path : PlainGenomeView.filesToRemove(loadedFiles.keySet(), loadedFiles, b, removeAll)) {
			loadedFiles.remove(path);
		}
		refresh();
	}

	@Override
	public boolean isAlreadyLoaded(String fileNameWithPath) {
		return fileNameWithPath != null && (loadedFiles.containsKey(fileNameWithPath)
				|| cytoSeqMainPanel.getTrackDockFrames().getTrackDisplayList().getListOfDisplayedTracks().contains(fileNameWithPath));
	}

	@Override
	public void refresh() {
		StringBuilder footer = new StringBuilder(" ");
		if (viewParts.getGenomeFile() != null) {
			footer.append(new File(viewParts.getGenomeFile()).getName()).append("  ");
		}
		for (String file : loadedFiles.keySet()) {
			footer.append(new File(file).getName()).append("  ");
		}
		getFooterLabel().setText(footer.toString());
		cytoSeqMainPanel.refreshView();
	}

	@Override
	public void zoomToLocus(String current_gene_namechrom) {
		if (current_gene_namechrom == null) {
			return;
		}
		String locus = current_gene_namechrom.trim().replace(",", "");
		int colon = locus.indexOf(':');
		int dash = locus.indexOf('-', colon + 1);
		if (colon > 0 && dash > colon) {
			try {
				moveTo(locus.substring(0, colon), Integer.parseInt(locus.substring(colon + 1, dash).trim()),
						Integer.parseInt(locus.substring(dash + 1).trim()));
				return;
			} catch (NumberFormatException e) {
				// not a locus: a name
			}
		}
		viewParts.showLocation(locus);
	}

	@Override
	public void zoomToLocus(String gene, int startPos, int endPos) {
		moveTo(gene, startPos, endPos);
	}

	public AbstractTableModel getCurrentTableModel() {
		return viewParts.currentTableModel;
	}

	public JTable getCurrentTable() {
		return viewParts.currentTable;
	}

	public JobArguments getJobArguments() {
		return viewParts.jobArguments;
	}

	/**
	 * Sets the key of the tab shown; the tab's view becomes the one the genomic location
	 * controller serves.
	 */
	@Override
	public void setTabKey(String key) {
		this.tabKey = key;
		claimController();
	}

	@Override
	public void highlight(String regionName, int beginCords, int endCords, String colorCode, int rowNumber) {
		Interval region = new Interval(regionName, Math.min(beginCords, endCords), Math.max(beginCords, endCords));
		region.setType(colorCode);
		cytoSeqMainPanel.setHighlightedRegion(region);
		moveTo(regionName, beginCords, endCords);
	}

	@Override
	public void clearHighlights() {
		viewParts.getHighlightRegions().clear();
		cytoSeqMainPanel.setHighlightedRegion(null);
	}

	@Override
	public void addRegionForHighlight(RegionForHighlight region) {
		viewParts.getHighlightRegions().add(region);
	}

	@Override
	public void saveSnapshot(File file) {
		PlainGenomeView.writePng(getImageListForListOfChromosomes(), file);
	}

	@Override
	public JPanel getContentPane() {
		return this;
	}

	/**
	 * @return the location shown ("LOCATION") and the tracks shown ("DISPLAYED_TRACKS")
	 */
	@Override
	public HashMap<Object, Object> getUserSettingsMap() {
		userSettings.put("LOCATION", getCurrentLocation());
		userSettings.put("DISPLAYED_TRACKS",
				new ArrayList<String>(cytoSeqMainPanel.getTrackDockFrames().getTrackDisplayList().getListOfDisplayedTracks()));
		return userSettings;
	}

	@Override
	public void flushResources() {
		GenomicLocationController controller = GenomicLocationController.getInstance();
		controller.removePropertyChangeListener(this);
		if (isControlled()) {
			controller.setCytoSeqMainPanel(null);
		}
		loadedFiles.clear();
		cytoSeqMainPanel.clearData();
		viewParts.clear();
	}

	/**
	 * "CALL_INIT" empties the view for new data; "RESET_GENOMIC_VIEW" goes back to the whole
	 * genome. Other commands are ignored.
	 */
	@Override
	public void executeCommand(Object object) {
		if ("CALL_INIT".equals(object)) {
			loadedFiles.clear();
			viewParts.getHighlightRegions().clear();
			cytoSeqMainPanel.clearData();
			claimController();
		} else if ("RESET_GENOMIC_VIEW".equals(object)) {
			cytoSeqMainPanel.setHighlightedRegion(null);
			viewParts.showLocation(null);
			if (isControlled()) {
				GenomicLocationController.getInstance().clearCurrentLocation();
			}
		}
	}
}

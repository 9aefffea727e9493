/*
 * Stand-in for the embedded IGV genome browser (com.telvizo.embedigv.MyIGV, a renderer that is
 * not rebuilt): keeps the files and tracks loaded, the highlighted regions, the locus and the
 * preferences it is handed, lists them plainly on an IGVContentPane and hands the region the user
 * picks to the triage view. VCF indexes are built with htsjdk.
 */
package com.telvizo.embedigv;

import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.PlainGenomeView;
import com.telvizo.genepanel.ui.viewer.RegionForHighlight;
import com.telvizo.genepanel.utility.GPRException;

import htsjdk.samtools.util.FileExtensions;
import htsjdk.tribble.index.Index;
import htsjdk.tribble.index.IndexFactory;
import htsjdk.tribble.index.tabix.TabixFormat;
import htsjdk.tribble.index.tabix.TabixIndex;
import htsjdk.variant.vcf.VCFCodec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.broad.igv.track.Track;
import org.broad.igv.ui.IGVContentPane;
import org.broad.igv.util.ResourceLocator;

/**
 * The embedded genome viewer of the variant tabs. The last one created is the one
 * {@link #getInstance()} returns, until its resources are flushed.
 */
public class MyIGV implements PlainGenomeView {

	private static MyIGV instance;

	private final IGVContentPane contentPane = new IGVContentPane();
	private final Parts viewParts = new Parts(this, "IGV");
	private final DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	private final JList<Object> itemList = new JList<Object>(listModel);
	private final Map<String, Track> tracks = new LinkedHashMap<String, Track>();
	private final Map<String, FileType> trackTypes = new HashMap<String, FileType>();
	private final HashMap<Object, Object> preferences = new HashMap<Object, Object>();
	private String tabKey = "";
	private String highlightedLocus;

	/**
	 * Creates the viewer; it becomes the one {@link #getInstance()} returns.
	 */
	public MyIGV() {
		JMenuItem refreshItem = new JMenuItem("Refresh");
		refreshItem.addActionListener(e -> refresh());
		getViewerMenu().add(refreshItem);
		itemList.setCellRenderer(new ItemRenderer());
		itemList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object item = itemList.getSelectedValue();
				if (e.getClickCount() == 2 && item instanceof RegionForHighlight) {
					RegionForHighlight region = (RegionForHighlight) item;
					String locus = region.getChromosomeName() + ":" + region.getStart() + "-" + region.getEnd();
					zoomToLocus(locus);
					if (getSelectionAction() != null) {
						getSelectionAction().act(locus);
					}
				}
			}
		});
		contentPane.add(getNavigationPanel(), BorderLayout.NORTH);
		contentPane.add(new JScrollPane(itemList), BorderLayout.CENTER);
		contentPane.add(getFooterLabel(), BorderLayout.SOUTH);
		instance = this;
	}

	@Override
	public Parts getViewParts() {
		return viewParts;
	}

	/**
	 * @return the viewer, or null when none is open
	 */
	public static MyIGV getInstance() {
		return instance;
	}

	/**
	 * Builds the index of a VCF file next to it: a tabix index (".tbi") for a block-compressed
	 * ".gz" file, otherwise a tribble index (".idx").
	 *
	 * @param vcfFile
	 *            the VCF file
	 * @throws IOException
	 *             if the index cannot be written
	 * @throws RuntimeException
	 *             if the file is not a valid VCF
	 */
	public static void makeIndexForVCF(File vcfFile) throws IOException {
		if (vcfFile.getName().toLowerCase().endsWith(".gz")) {
			TabixIndex index = IndexFactory.createTabixIndex(vcfFile, new VCFCodec(), TabixFormat.VCF, null);
			index.write(new File(vcfFile.getPath() + FileExtensions.TABIX_INDEX));
		} else {
			Index index = IndexFactory.createDynamicIndex(vcfFile, new VCFCodec());
			index.writeBasedOnFeatureFile(vcfFile);
		}
	}

	@Override
	public void loadFile(String fileName, FileType fileType) throws GPRException {
		PlainGenomeView.requireFile(fileName);
		if (!tracks.containsKey(fileName)) {
			tracks.put(fileName, new Track(new ResourceLocator(fileName)));
			trackTypes.put(fileName, fileType == null ? FileType.Track : fileType);
		}
		refresh();
	}

	/**
	 * Loads every existing file of the map as a track.
	 */
	@Override
	public void loadFile(HashMap<String, String> fileMap) {
		if (fileMap == null) {
			return;
		}
		for (String path : fileMap.values()) {
			if (path != null && new File(path).isFile()) {
				try {
					loadFile(path, FileType.Track);
				} catch (GPRException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads a file again, e.g. after its content changed; a file not loaded yet is loaded. The
	 * listing is redrawn later on the event dispatch thread, not waited for: the check-in on exit
	 * reloads the job's files while the closing frame holds that thread.
	 *
	 * @param fileName
	 *            the file
	 * @param fileType
	 *            its kind
	 * @throws GPRException
	 *             if the file cannot be loaded
	 */
	public void reloadFile(String fileName, FileType fileType) throws GPRException {
		PlainGenomeView.requireFile(fileName);
		tracks.put(fileName, new Track(new ResourceLocator(fileName)));
		trackTypes.put(fileName, fileType == null ? FileType.Track : fileType);
		SwingUtilities.invokeLater(this::refresh);
	}

	@Override
	public void replaceFile(String newFileName, String oldFileName, FileType fileType) throws GPRException {
		if (oldFileName == null || !tracks.containsKey(oldFileName)) {
			throw PlainGenomeView.notFound(oldFileName);
		}
		if (oldFileName.equals(newFileName)) {
			return;
		}
		tracks.remove(oldFileName);
		trackTypes.remove(oldFileName);
		loadFile(newFileName, fileType);
	}

	@Override
	public void removeFiles(boolean b, boolean removeAll) throws GPRException {
		for (String path : PlainGenomeView.filesToRemove(tracks.keySet(), trackTypes, b, removeAll)) {
			tracks.remove(path);
			trackTypes.remove(path);
		}
		refresh();
	}

	@Override
	public boolean isAlreadyLoaded(String fileNameWithPath) {
		return fileNameWithPath != null && tracks.containsKey(fileNameWithPath);
	}

	/**
	 * @param includeDataTracks
	 *            true for every track, false for the annotation tracks only (not the VCF, SEG
	 *            and BAM data)
	 * @return the tracks in loading order
	 */
	public List<Track> getAllTracks(boolean includeDataTracks) {
		List<Track> result = new ArrayList<Track>();
		for (Map.Entry<String, Track> entry : tracks.entrySet()) {
			if (includeDataTracks || trackTypes.get(entry.getKey()) == FileType.Track) {
				result.add(entry.getValue());
			}
		}
		return result;
	}

	/**
	 * @param tracksToRemove
	 *            tracks to take out of the viewer
	 */
	public void removeTracks(List<Track> tracksToRemove) {
		if (tracksToRemove == null) {
			return;
		}
		for (Track track : tracksToRemove) {
			for (Map.Entry<String, Track> entry : new ArrayList<Map.Entry<String, Track>>(tracks.entrySet())) {
				if (entry.getValue() == track || entry.getValue().getId().equals(track.getId())) {
					tracks.remove(entry.getKey());
					trackTypes.remove(entry.getKey());
				}
			}
		}
		refresh();
	}

	/**
	 * Lists the tracks and regions again. Called off the event dispatch thread, it runs on that
	 * thread and is waited for, as any change of the view.
	 */
	@Override
	public void refresh() {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(this::refresh);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
			return;
		}
		listModel.clear();
		for (Map.Entry<String, Track> entry : tracks.entrySet()) {
			listModel.addElement(entry.getValue());
		}
		for (RegionForHighlight region : viewParts.getHighlightRegions()) {
			listModel.addElement(region);
		}
		StringBuilder footer = new StringBuilder(" ");
		if (viewParts.getGenomeFile() != null) {
			footer.append(new File(viewParts.getGenomeFile()).getName()).append("  ");
		}
		if (highlightedLocus != null) {
			footer.append(highlightedLocus);
		}
		getFooterLabel().setText(footer.toString());
		contentPane.revalidate();
		contentPane.repaint();
	}

	@Override
	public void zoomToLocus(String current_gene_namechrom) {
		if (current_gene_namechrom == null) {
			return;
		}
		viewParts.showLocation(current_gene_namechrom.trim());
	}

	@Override
	public void zoomToLocus(String gene, int startPos, int endPos) {
		zoomToLocus(gene + ":" + Math.min(startPos, endPos) + "-" + Math.max(startPos, endPos));
	}

	@Override
	public void setTabKey(String key) {
		this.tabKey = key;
	}

	/**
	 * @return the key of the current triage tab; empty before one is set
	 */
	public String getTabKey() {
		return tabKey;
	}

	@Override
	public void highlight(String regionName, int beginCords, int endCords, String colorCode, int rowNumber) {
		highlightedLocus = regionName + ":" + Math.min(beginCords, endCords) + "-" + Math.max(beginCords, endCords);
		zoomToLocus(highlightedLocus);
		refresh();
	}

	@Override
	public void clearHighlights() {
		viewParts.getHighlightRegions().clear();
		highlightedLocus = null;
		refresh();
	}

	@Override
	public void addRegionForHighlight(RegionForHighlight region) {
		viewParts.getHighlightRegions().add(region);
		refresh();
	}

	@Override
	public void saveSnapshot(File file) {
		PlainGenomeView.writePng(PlainGenomeView.paint(contentPane), file);
	}

	@Override
	public JPanel getContentPane() {
		return contentPane;
	}

	/**
	 * Closes the popups the viewer has open.
	 */
	public void closeActiveToolTipFrames() {
		viewParts.closePopup();
	}

	/**
	 * @param key
	 *            a viewer preference, e.g. "SAM.SHOW_SOFT_CLIPPED"
	 * @param value
	 *            its value
	 */
	public void applyPreference(String key, String value) {
		preferences.put(key, value);
	}

	/**
	 * @param hide
	 *            true to hide the previous/next feature controls
	 */
	public void isHidePrevNextOption(boolean hide) {
		viewParts.hidePrevNext(hide);
	}

	/**
	 * @return the viewer preferences applied
	 */
	@Override
	public HashMap<Object, Object> getUserSettingsMap() {
		return preferences;
	}

	/**
	 * Drops everything loaded; afterwards {@link #getInstance()} no longer returns this viewer.
	 */
	@Override
	public void flushResources() {
		tracks.clear();
		trackTypes.clear();
		viewParts.clear();
		highlightedLocus = null;
		closeActiveToolTipFrames();
		refresh();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * A command naming a locus ("goto chr1:100-200" or "chr1:100-200") moves there; other
	 * commands are ignored.
	 */
	@Override
	public void executeCommand(Object object) {
		if (object instanceof String) {
			String command = ((String) object).trim();
			if (command.toLowerCase().startsWith("goto ")) {
				zoomToLocus(command.substring(5));
			} else if (command.indexOf(':') > 0) {
				zoomToLocus(command);
			}
		}
	}

	/**
	 * Shows a track by its name and kind, a region by its locus and category.
	 */
	private class ItemRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Object shown = value;
			if (value instanceof Track) {
				Track track = (Track) value;
				shown = track.getName() + "  [" + trackTypes.get(track.getId()) + "]";
			} else if (value instanceof RegionForHighlight) {
				RegionForHighlight region = (RegionForHighlight) value;
				String colour = region.getBackgroundColorIndex();
				shown = "   " + region.getDescription() + ("-1".equals(colour) || colour == null || colour.isEmpty() ? ""
						: "  " + colour);
			}
			return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		}
	}
}

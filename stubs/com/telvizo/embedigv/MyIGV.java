/*
 * Stand-in for the embedded IGV genome browser (com.telvizo.embedigv.MyIGV, a renderer that is
 * not rebuilt): keeps the files and tracks loaded, the highlighted regions, the locus and the
 * preferences it is handed, lists them plainly on an IGVContentPane and hands the region the user
 * picks to the triage view. VCF indexes are built with htsjdk.
 */
package com.telvizo.embedigv;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.RegionForHighlight;
import com.telvizo.genepanel.utility.GPRException;

import htsjdk.samtools.util.FileExtensions;
import htsjdk.tribble.index.Index;
import htsjdk.tribble.index.IndexFactory;
import htsjdk.tribble.index.tabix.TabixFormat;
import htsjdk.tribble.index.tabix.TabixIndex;
import htsjdk.variant.vcf.VCFCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.broad.igv.track.Track;
import org.broad.igv.ui.IGVContentPane;
import org.broad.igv.util.ResourceLocator;

/**
 * The embedded genome viewer of the variant tabs. The last one created is the one
 * {@link #getInstance()} returns, until its resources are flushed.
 */
public class MyIGV implements IGenomeDisplay {

	private static MyIGV instance;

	private final IGVContentPane contentPane = new IGVContentPane();
	private final JTextField locTxtField = new JTextField(22);
	private final JButton previousButton = new JButton("<");
	private final JButton nextButton = new JButton(">");
	private final JButton popupButton = new JButton("...");
	private final JPopupMenu triagePopup = new JPopupMenu();
	private final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JLabel footerLabel = new JLabel(" ");
	private final JMenu viewerMenu = new JMenu("IGV");
	private final DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	private final JList<Object> itemList = new JList<Object>(listModel);
	private final Map<String, Track> tracks = new LinkedHashMap<String, Track>();
	private final Map<String, FileType> trackTypes = new HashMap<String, FileType>();
	private final List<RegionForHighlight> highlightRegions = new ArrayList<RegionForHighlight>();
	private final HashMap<Object, Object> preferences = new HashMap<Object, Object>();
	private SelectionAction selectionAction;
	private AbstractTableModel currentTableModel;
	private JTable currentTable;
	private JobArguments jobArguments;
	private String tabKey = "";
	private HashMap<String, List<JMenuItem>> triageMenuMap;
	private String genomeFile;
	private JButton bookmarkButton;
	private String currentLocation;
	private String highlightedLocus;

	/**
	 * Creates the viewer; it becomes the one {@link #getInstance()} returns.
	 */
	public MyIGV() {
		previousButton.addActionListener(e -> actOnLocation("P->"));
		nextButton.addActionListener(e -> actOnLocation("N->"));
		locTxtField.addActionListener(e -> {
			zoomToLocus(locTxtField.getText());
			actOnLocation("Z->");
		});
		popupButton.addActionListener(e -> {
			fillTriagePopup();
			triagePopup.show(popupButton, 0, popupButton.getHeight());
		});
		navigationPanel.add(previousButton);
		navigationPanel.add(nextButton);
		navigationPanel.add(locTxtField);
		navigationPanel.add(popupButton);
		JMenuItem refreshItem = new JMenuItem("Refresh");
		refreshItem.addActionListener(e -> refresh());
		viewerMenu.add(refreshItem);
		itemList.setCellRenderer(new ItemRenderer());
		itemList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object item = itemList.getSelectedValue();
				if (e.getClickCount() == 2 && item instanceof RegionForHighlight) {
					RegionForHighlight region = (RegionForHighlight) item;
					String locus = region.getChromosomeName() + ":" + region.getStart() + "-" + region.getEnd();
					zoomToLocus(locus);
					if (selectionAction != null) {
						selectionAction.act(locus);
					}
				}
			}
		});
		contentPane.add(navigationPanel, BorderLayout.NORTH);
		contentPane.add(new JScrollPane(itemList), BorderLayout.CENTER);
		contentPane.add(footerLabel, BorderLayout.SOUTH);
		instance = this;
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

	private void actOnLocation(String prefix) {
		if (selectionAction != null && currentLocation != null) {
			selectionAction.act(prefix + currentLocation);
		}
	}

	@Override
	public void loadFile(String fileName, FileType fileType) throws GPRException {
		if (fileName == null || !new File(fileName).exists()) {
			throw new GPRException(new FileNotFoundException(String.valueOf(fileName)));
		}
		if (!tracks.containsKey(fileName)) {
			tracks.put(fileName, new Track(new ResourceLocator(fileName)));
			trackTypes.put(fileName, fileType == null ? FileType.Track : fileType);
		}
		refresh();
	}

	@Override
	public void loadFile(ArrayList<String> filePathList, ArrayList<FileType> fileTypeList) {
		if (filePathList == null) {
			return;
		}
		for (int i = 0; i < filePathList.size(); i++) {
			FileType type = fileTypeList != null && i < fileTypeList.size() ? fileTypeList.get(i) : FileType.Track;
			try {
				loadFile(filePathList.get(i), type);
			} catch (GPRException e) {
				e.printStackTrace();
			}
		}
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
		if (fileName == null || !new File(fileName).exists()) {
			throw new GPRException(new FileNotFoundException(String.valueOf(fileName)));
		}
		tracks.put(fileName, new Track(new ResourceLocator(fileName)));
		trackTypes.put(fileName, fileType == null ? FileType.Track : fileType);
		SwingUtilities.invokeLater(this::refresh);
	}

	@Override
	public void replaceFile(String newFileName, String oldFileName, FileType fileType) throws GPRException {
		if (oldFileName == null || !tracks.containsKey(oldFileName)) {
			throw new GPRException(new FileNotFoundException(String.valueOf(oldFileName)));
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
		String last = null;
		for (String path : new ArrayList<String>(tracks.keySet())) {
			FileType type = trackTypes.get(path);
			boolean variantFile = type == FileType.VCF || type == FileType.GZ || type == FileType.SEG;
			boolean readFile = type == FileType.BAM;
			if ((b && variantFile) || (!b && readFile)) {
				if (removeAll) {
					tracks.remove(path);
					trackTypes.remove(path);
				} else {
					last = path;
				}
			}
		}
		if (last != null) {
			tracks.remove(last);
			trackTypes.remove(last);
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
		for (RegionForHighlight region : highlightRegions) {
			listModel.addElement(region);
		}
		StringBuilder footer = new StringBuilder(" ");
		if (genomeFile != null) {
			footer.append(new File(genomeFile).getName()).append("  ");
		}
		if (highlightedLocus != null) {
			footer.append(highlightedLocus);
		}
		footerLabel.setText(footer.toString());
		contentPane.revalidate();
		contentPane.repaint();
	}

	/**
	 * Nothing to do: the triage view places the content pane, and the stand-in keeps no files of
	 * its own.
	 */
	@Override
	public void setViewComponent(JFrame sureCallTriageFrame, File viewerFile) {
	}

	@Override
	public void zoomToLocus(String current_gene_namechrom) {
		if (current_gene_namechrom == null) {
			return;
		}
		currentLocation = current_gene_namechrom.trim();
		locTxtField.setText(currentLocation);
	}

	@Override
	public void zoomToLocus(String gene, int startPos, int endPos) {
		zoomToLocus(gene + ":" + Math.min(startPos, endPos) + "-" + Math.max(startPos, endPos));
	}

	@Override
	public void registerSelectionAction(SelectionAction selectionAction) {
		this.selectionAction = selectionAction;
	}

	@Override
	public SelectionAction getSelectionAction() {
		return selectionAction;
	}

	@Override
	public String getCurrentLocation() {
		return currentLocation;
	}

	@Override
	public void setCurrentTableModel(AbstractTableModel currentTableModel) {
		this.currentTableModel = currentTableModel;
	}

	@Override
	public void setCurrentTable(JTable currentTable) {
		this.currentTable = currentTable;
	}

	@Override
	public void setJobArguments(JobArguments jobArguments) {
		this.jobArguments = jobArguments;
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
	public void setGenomeFile(String genomeFile, String genomeFileType) {
		this.genomeFile = genomeFile;
		refresh();
	}

	@Override
	public void clearHighlights() {
		highlightRegions.clear();
		highlightedLocus = null;
		refresh();
	}

	@Override
	public void addRegionForHighlight(RegionForHighlight region) {
		highlightRegions.add(region);
		refresh();
	}

	@Override
	public void saveSnapshot(File file) {
		Component view = contentPane;
		if (!view.isShowing() || view.getWidth() <= 0 || view.getHeight() <= 0) {
			Dimension size = view.getPreferredSize();
			view.setSize(Math.max(size.width, 800), Math.max(size.height, 600));
			layoutTree(view);
		}
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		view.printAll(graphics);
		graphics.dispose();
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void layoutTree(Component component) {
		if (component instanceof Container) {
			Container container = (Container) component;
			container.doLayout();
			for (Component child : container.getComponents()) {
				layoutTree(child);
			}
		}
	}

	@Override
	public JPanel getContentPane() {
		return contentPane;
	}

	@Override
	public JTextField getLocTxtField() {
		return locTxtField;
	}

	@Override
	public JMenu getViewerMenu() {
		return viewerMenu;
	}

	/**
	 * Closes the popup of triage menus when it is open, otherwise opens it with the current menus.
	 */
	@Override
	public void togglePopupButton() {
		if (triagePopup.isVisible()) {
			triagePopup.setVisible(false);
		} else if (popupButton.isShowing()) {
			fillTriagePopup();
			triagePopup.show(popupButton, 0, popupButton.getHeight());
		}
	}

	private void fillTriagePopup() {
		triagePopup.removeAll();
		if (triageMenuMap == null) {
			return;
		}
		for (Map.Entry<String, List<JMenuItem>> entry : triageMenuMap.entrySet()) {
			JMenu menu = new JMenu(entry.getKey());
			for (final JMenuItem item : entry.getValue()) {
				JMenuItem copy = new JMenuItem(item.getText());
				copy.setEnabled(item.isEnabled());
				copy.addActionListener(e -> item.doClick());
				menu.add(copy);
			}
			triagePopup.add(menu);
		}
	}

	/**
	 * Closes the popups the viewer has open.
	 */
	public void closeActiveToolTipFrames() {
		triagePopup.setVisible(false);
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
		previousButton.setVisible(!hide);
		nextButton.setVisible(!hide);
	}

	@Override
	public JComponent getNavigationPanel() {
		return navigationPanel;
	}

	@Override
	public JButton getPopupButton() {
		return popupButton;
	}

	@Override
	public JLabel getFooterLabel() {
		return footerLabel;
	}

	@Override
	public void enableDisablePreviousFeatureButton(boolean status) {
		previousButton.setEnabled(status);
	}

	@Override
	public void enableDisableNextFeatureButton(boolean status) {
		nextButton.setEnabled(status);
	}

	/**
	 * Nothing to do: the highlighted regions name their category themselves.
	 */
	@Override
	public void setCategories(String[] categories) {
	}

	@Override
	public void setTriageMenuMap(HashMap<String, List<JMenuItem>> triageMenuMap) {
		this.triageMenuMap = triageMenuMap;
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
		highlightRegions.clear();
		highlightedLocus = null;
		selectionAction = null;
		currentTableModel = null;
		currentTable = null;
		triageMenuMap = null;
		closeActiveToolTipFrames();
		refresh();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void setBookmarkMenu(JButton bookmarkButton) {
		if (this.bookmarkButton != null) {
			navigationPanel.remove(this.bookmarkButton);
		}
		this.bookmarkButton = bookmarkButton;
		if (bookmarkButton != null) {
			navigationPanel.add(bookmarkButton);
		}
		navigationPanel.revalidate();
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

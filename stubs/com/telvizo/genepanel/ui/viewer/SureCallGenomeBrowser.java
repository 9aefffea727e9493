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
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * The copy-number genome browser: navigation controls above its main panel.
 */
public class SureCallGenomeBrowser extends JPanel implements IGenomeDisplay, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private final CytoSeqMainPanel cytoSeqMainPanel = new CytoSeqMainPanel();
	private final JTextField locTxtField = new JTextField(22);
	private final JButton previousButton = new JButton("<");
	private final JButton nextButton = new JButton(">");
	private final JButton popupButton = new JButton("...");
	private final JPopupMenu triagePopup = new JPopupMenu();
	private final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JLabel footerLabel = new JLabel(" ");
	private final JMenu viewerMenu = new JMenu("Genome Browser");
	private final Map<String, FileType> loadedFiles = new LinkedHashMap<String, FileType>();
	private final List<RegionForHighlight> highlightRegions = new ArrayList<RegionForHighlight>();
	private final HashMap<Object, Object> userSettings = new HashMap<Object, Object>();
	private SelectionAction selectionAction;
	private AbstractTableModel currentTableModel;
	private JTable currentTable;
	private JobArguments jobArguments;
	private String tabKey;
	private HashMap<String, List<JMenuItem>> triageMenuMap;
	private String genomeFile;
	private JButton bookmarkButton;
	private String currentLocation;

	/**
	 * Creates the browser and makes it the view that the genomic location controller serves.
	 */
	public SureCallGenomeBrowser() {
		super(new BorderLayout());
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
		JMenuItem resetItem = new JMenuItem("Reset view");
		resetItem.addActionListener(e -> executeCommand("RESET_GENOMIC_VIEW"));
		viewerMenu.add(resetItem);
		cytoSeqMainPanel.setSelectionListener(interval -> {
			moveTo(interval.getChr(), (int) interval.getStart(), (int) interval.getStop());
			if (selectionAction != null) {
				selectionAction.act(interval.toString());
			}
		});
		add(navigationPanel, BorderLayout.NORTH);
		add(cytoSeqMainPanel, BorderLayout.CENTER);
		add(footerLabel, BorderLayout.SOUTH);
		GenomicLocationController.getInstance().addPropertyChangeListener(this);
		claimController();
	}

	private void claimController() {
		GenomicLocationController.getInstance().setCytoSeqMainPanel(cytoSeqMainPanel);
	}

	private boolean isControlled() {
		return GenomicLocationController.getInstance().getCytoSeqMainPanel() == cytoSeqMainPanel;
	}

	private void actOnLocation(String prefix) {
		if (selectionAction != null && currentLocation != null) {
			selectionAction.act(prefix + currentLocation);
		}
	}

	private void moveTo(String chr, int start, int end) {
		currentLocation = chr + ":" + Math.min(start, end) + "-" + Math.max(start, end);
		locTxtField.setText(currentLocation);
		claimController();
		GenomicLocationController.getInstance().setCurrentLocation(chr, start, end);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!isControlled()) {
			return;
		}
		String locus = GenomicLocationController.getInstance().getCurrentLocus();
		currentLocation = locus;
		locTxtField.setText(locus == null ? "" : locus);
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
		Component view = cytoSeqMainPanel;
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
		return image;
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
	public void loadFile(String fileName, FileType fileType) throws GPRException {
		if (fileName == null || !new File(fileName).exists()) {
			throw new GPRException(new FileNotFoundException(String.valueOf(fileName)));
		}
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
			throw new GPRException(new FileNotFoundException(String.valueOf(oldFileName)));
		}
		loadedFiles.remove(oldFileName);
		cytoSeqMainPanel.getTrackDockFrames().getTrackDisplayList().getListOfDisplayedTracks().remove(oldFileName);
		loadFile(newFileName, fileType);
	}

	@Override
	public void removeFiles(boolean b, boolean removeAll) throws GPRException {
		String last = null;
		for (Map.Entry<String, FileType> entry : new ArrayList<Map.Entry<String, FileType>>(loadedFiles.entrySet())) {
			boolean variantFile = entry.getValue() == FileType.VCF || entry.getValue() == FileType.GZ
					|| entry.getValue() == FileType.SEG;
			boolean readFile = entry.getValue() == FileType.BAM;
			if ((b && variantFile) || (!b && readFile)) {
				if (removeAll) {
					loadedFiles.remove(entry.getKey());
				} else {
					last = entry.getKey();
				}
			}
		}
		if (last != null) {
			loadedFiles.remove(last);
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
		if (genomeFile != null) {
			footer.append(new File(genomeFile).getName()).append("  ");
		}
		for (String file : loadedFiles.keySet()) {
			footer.append(new File(file).getName()).append("  ");
		}
		footerLabel.setText(footer.toString());
		cytoSeqMainPanel.refreshView();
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
		currentLocation = locus;
		locTxtField.setText(locus);
	}

	@Override
	public void zoomToLocus(String gene, int startPos, int endPos) {
		moveTo(gene, startPos, endPos);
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

	public AbstractTableModel getCurrentTableModel() {
		return currentTableModel;
	}

	@Override
	public void setCurrentTable(JTable currentTable) {
		this.currentTable = currentTable;
	}

	public JTable getCurrentTable() {
		return currentTable;
	}

	@Override
	public void setJobArguments(JobArguments jobArguments) {
		this.jobArguments = jobArguments;
	}

	public JobArguments getJobArguments() {
		return jobArguments;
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
	public void setGenomeFile(String genomeFile, String genomeFileType) {
		this.genomeFile = genomeFile;
		refresh();
	}

	@Override
	public void clearHighlights() {
		highlightRegions.clear();
		cytoSeqMainPanel.setHighlightedRegion(null);
	}

	@Override
	public void addRegionForHighlight(RegionForHighlight region) {
		highlightRegions.add(region);
	}

	@Override
	public void saveSnapshot(File file) {
		try {
			ImageIO.write(getImageListForListOfChromosomes(), "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public JPanel getContentPane() {
		return this;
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
	 * @return the location shown ("LOCATION") and the tracks shown ("DISPLAYED_TRACKS")
	 */
	@Override
	public HashMap<Object, Object> getUserSettingsMap() {
		userSettings.put("LOCATION", currentLocation);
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
		highlightRegions.clear();
		cytoSeqMainPanel.clearData();
		selectionAction = null;
		currentTableModel = null;
		currentTable = null;
		triageMenuMap = null;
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
	 * "CALL_INIT" empties the view for new data; "RESET_GENOMIC_VIEW" goes back to the whole
	 * genome. Other commands are ignored.
	 */
	@Override
	public void executeCommand(Object object) {
		if ("CALL_INIT".equals(object)) {
			loadedFiles.clear();
			highlightRegions.clear();
			cytoSeqMainPanel.clearData();
			claimController();
		} else if ("RESET_GENOMIC_VIEW".equals(object)) {
			cytoSeqMainPanel.setHighlightedRegion(null);
			currentLocation = null;
			locTxtField.setText("");
			if (isControlled()) {
				GenomicLocationController.getInstance().clearCurrentLocation();
			}
		}
	}
}

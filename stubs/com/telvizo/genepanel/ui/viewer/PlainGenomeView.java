/*
 * Stand-in support shared by the two genome-view stand-ins, com.telvizo.embedigv.MyIGV (the embedded
 * IGV genome browser) and SureCallGenomeBrowser (the copy-number genome browser), renderers that
 * are not rebuilt: the navigation bar (previous/next, locus field, popup of the triage menus,
 * bookmark button), the viewer menu, the footer and what the triage view hands both alike (selection
 * action, location, table, job, genome file, highlighted regions). Each stand-in keeps what differs.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GPRException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
 * A genome view stand-in that keeps its navigation controls and the state the triage view hands it
 * in {@link Parts}; the members the stand-ins implement alike are the defaults here.
 */
public interface PlainGenomeView extends IGenomeDisplay {

	/**
	 * @return the navigation controls and the state the view keeps
	 */
	Parts getViewParts();

	@Override
	default void loadFile(ArrayList<String> filePathList, ArrayList<FileType> fileTypeList) {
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
	 * Nothing to do: the triage view places the content pane, and the stand-in keeps no files of
	 * its own.
	 */
	@Override
	default void setViewComponent(JFrame sureCallTriageFrame, File viewerFile) {
	}

	@Override
	default void registerSelectionAction(SelectionAction selectionAction) {
		getViewParts().selectionAction = selectionAction;
	}

	@Override
	default SelectionAction getSelectionAction() {
		return getViewParts().selectionAction;
	}

	@Override
	default String getCurrentLocation() {
		return getViewParts().currentLocation;
	}

	@Override
	default void setCurrentTableModel(AbstractTableModel currentTableModel) {
		getViewParts().currentTableModel = currentTableModel;
	}

	@Override
	default void setCurrentTable(JTable currentTable) {
		getViewParts().currentTable = currentTable;
	}

	@Override
	default void setJobArguments(JobArguments jobArguments) {
		getViewParts().jobArguments = jobArguments;
	}

	@Override
	default void setGenomeFile(String genomeFile, String genomeFileType) {
		getViewParts().genomeFile = genomeFile;
		refresh();
	}

	@Override
	default JTextField getLocTxtField() {
		return getViewParts().locTxtField;
	}

	@Override
	default JMenu getViewerMenu() {
		return getViewParts().viewerMenu;
	}

	/**
	 * Closes the popup of triage menus when it is open, otherwise opens it with the current menus.
	 */
	@Override
	default void togglePopupButton() {
		Parts parts = getViewParts();
		if (parts.triagePopup.isVisible()) {
			parts.triagePopup.setVisible(false);
		} else if (parts.popupButton.isShowing()) {
			parts.showTriagePopup();
		}
	}

	@Override
	default JComponent getNavigationPanel() {
		return getViewParts().navigationPanel;
	}

	@Override
	default JButton getPopupButton() {
		return getViewParts().popupButton;
	}

	@Override
	default JLabel getFooterLabel() {
		return getViewParts().footerLabel;
	}

	@Override
	default void enableDisablePreviousFeatureButton(boolean status) {
		getViewParts().previousButton.setEnabled(status);
	}

	@Override
	default void enableDisableNextFeatureButton(boolean status) {
		getViewParts().nextButton.setEnabled(status);
	}

	/**
	 * Nothing to do: the highlighted regions name their category themselves.
	 */
	@Override
	default void setCategories(String[] categories) {
	}

	@Override
	default void setTriageMenuMap(HashMap<String, List<JMenuItem>> triageMenuMap) {
		getViewParts().triageMenuMap = triageMenuMap;
	}

	@Override
	default void setBookmarkMenu(JButton bookmarkButton) {
		Parts parts = getViewParts();
		if (parts.bookmarkButton != null) {
			parts.navigationPanel.remove(parts.bookmarkButton);
		}
		parts.bookmarkButton = bookmarkButton;
		if (bookmarkButton != null) {
			parts.navigationPanel.add(bookmarkButton);
		}
		parts.navigationPanel.revalidate();
	}

	/**
	 * @param fileName
	 *            a file to load
	 * @throws GPRException
	 *             if it is null or does not exist
	 */
	static void requireFile(String fileName) throws GPRException {
		if (fileName == null || !new File(fileName).exists()) {
			throw notFound(fileName);
		}
	}

	/**
	 * @param fileName
	 *            a file the view cannot find
	 * @return the error that names it
	 */
	static GPRException notFound(String fileName) {
		return new GPRException(new FileNotFoundException(String.valueOf(fileName)));
	}

	/**
	 * @param paths
	 *            the files loaded, in loading order
	 * @param fileTypes
	 *            their kinds
	 * @param b
	 *            true for the variant files (VCF, GZ, SEG), false for the read files (BAM)
	 * @param removeAll
	 *            true for every such file, false for the last one loaded
	 * @return the files to take out
	 */
	static List<String> filesToRemove(Collection<String> paths, Map<String, FileType> fileTypes, boolean b,
			boolean removeAll) {
		List<String> result = new ArrayList<String>();
		for (String path : paths) {
			FileType type = fileTypes.get(path);
			boolean variantFile = type == FileType.VCF || type == FileType.GZ || type == FileType.SEG;
			boolean readFile = type == FileType.BAM;
			if ((b && variantFile) || (!b && readFile)) {
				if (!removeAll) {
					result.clear();
				}
				result.add(path);
			}
		}
		return result;
	}

	/**
	 * @param view
	 *            a component, laid out at 800 x 600 at least when it is not showing
	 * @return a picture of it on white
	 */
	static BufferedImage paint(Component view) {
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

	/**
	 * @param image
	 *            a picture
	 * @param file
	 *            the PNG file to write it to
	 */
	static void writePng(BufferedImage image, File file) {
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

	/**
	 * The navigation controls of a view and the state the triage view hands it.
	 */
	final class Parts {

		final JTextField locTxtField = new JTextField(22);
		final JButton previousButton = new JButton("<");
		final JButton nextButton = new JButton(">");
		final JButton popupButton = new JButton("...");
		final JPopupMenu triagePopup = new JPopupMenu();
		final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel footerLabel = new JLabel(" ");
		final JMenu viewerMenu;
		final List<RegionForHighlight> highlightRegions = new ArrayList<RegionForHighlight>();
		SelectionAction selectionAction;
		AbstractTableModel currentTableModel;
		JTable currentTable;
		JobArguments jobArguments;
		HashMap<String, List<JMenuItem>> triageMenuMap;
		String genomeFile;
		JButton bookmarkButton;
		String currentLocation;

		/**
		 * Lays out the navigation bar: previous and next hand the current location to the selection
		 * action ("P->", "N->"), the locus field moves the view there ("Z->"), the last button opens
		 * the triage menus.
		 *
		 * @param view
		 *            the view the controls belong to
		 * @param menuName
		 *            the name of its viewer menu
		 */
		public Parts(final IGenomeDisplay view, String menuName) {
			viewerMenu = new JMenu(menuName);
			previousButton.addActionListener(e -> actOnLocation("P->"));
			nextButton.addActionListener(e -> actOnLocation("N->"));
			locTxtField.addActionListener(e -> {
				view.zoomToLocus(locTxtField.getText());
				actOnLocation("Z->");
			});
			popupButton.addActionListener(e -> showTriagePopup());
			navigationPanel.add(previousButton);
			navigationPanel.add(nextButton);
			navigationPanel.add(locTxtField);
			navigationPanel.add(popupButton);
		}

		private void actOnLocation(String prefix) {
			if (selectionAction != null && currentLocation != null) {
				selectionAction.act(prefix + currentLocation);
			}
		}

		private void showTriagePopup() {
			triagePopup.removeAll();
			if (triageMenuMap != null) {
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
			triagePopup.show(popupButton, 0, popupButton.getHeight());
		}

		/**
		 * @param location
		 *            the location shown, or null for none; the locus field shows it
		 */
		public void showLocation(String location) {
			currentLocation = location;
			locTxtField.setText(location == null ? "" : location);
		}

		/**
		 * @return the genome file set, or null
		 */
		public String getGenomeFile() {
			return genomeFile;
		}

		/**
		 * @return the regions added for highlighting, in order
		 */
		public List<RegionForHighlight> getHighlightRegions() {
			return highlightRegions;
		}

		/**
		 * @param hide
		 *            true to hide the previous/next feature controls
		 */
		public void hidePrevNext(boolean hide) {
			previousButton.setVisible(!hide);
			nextButton.setVisible(!hide);
		}

		/**
		 * Closes the popup of triage menus.
		 */
		public void closePopup() {
			triagePopup.setVisible(false);
		}

		/**
		 * Forgets the highlighted regions, the selection action, the table and the triage menus.
		 */
		public void clear() {
			highlightRegions.clear();
			selectionAction = null;
			currentTableModel = null;
			currentTable = null;
			triageMenuMap = null;
		}
	}
}

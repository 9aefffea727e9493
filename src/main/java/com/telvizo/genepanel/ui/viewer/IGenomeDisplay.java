/*
 * Contract for an embedded genome viewer that the triage view drives and that reports back to it.
 * The host places the viewer with setViewComponent and supplies genome, job, tab and table
 * context. It then loads files by FileType and steers the viewer with zoomToLocus and highlight;
 * per the method docs, flushResources ends its use. User navigation flows back through the
 * registered SelectionAction. Its act(String) location may carry a three-character prefix, which
 * actionLocusPrefixLength lets callers strip: "N->chr1:100-200".substring(3) gives "chr1:100-200".
 * Interface fields are implicitly public static final, so every implementation shares this
 * constant.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GPRException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * A genome view shown beside the triage tables. It loads the job's files (variant calls, reads,
 * segments, tracks), follows the selected records, highlights regions and tells the triage view
 * through a {@link SelectionAction} where the user went.
 */
public interface IGenomeDisplay {

	/**
	 * Length of the prefix ("P-&gt;", "N-&gt;", "Z-&gt;", "S-&gt;") that a display puts before the
	 * locus it hands to {@link SelectionAction#act(String)}.
	 */
	int actionLocusPrefixLength = 3;

	/**
	 * The selection action of a genome display.
	 */
	interface SelectionAction extends com.telvizo.genepanel.ui.viewer.SelectionAction {
	}

	/**
	 * Loads one file.
	 *
	 * @param fileName
	 *            path of the file
	 * @param fileType
	 *            kind of the file
	 * @throws GPRException
	 *             if the file cannot be loaded
	 */
	void loadFile(String fileName, FileType fileType) throws GPRException;

	/**
	 * Loads several files; a file that cannot be loaded is left out.
	 *
	 * @param filePathList
	 *            the paths
	 * @param fileTypeList
	 *            the kind of each path, in the same order
	 */
	void loadFile(ArrayList<String> filePathList, ArrayList<FileType> fileTypeList);

	/**
	 * Loads the data files of a copy-number view, keyed by what they hold (e.g. "SCATTER_PLOT",
	 * "ABERRATION_DATA", "LOH", "B-ALLELE", with "n_" before the key of panel n).
	 *
	 * @param fileMap
	 *            data kind to file path
	 */
	void loadFile(HashMap<String, String> fileMap);

	/**
	 * Replaces a loaded file by another one of the same kind.
	 *
	 * @param newFileName
	 *            the file to load
	 * @param oldFileName
	 *            the loaded file it replaces
	 * @param fileType
	 *            kind of both files
	 * @throws GPRException
	 *             if the file to replace is not loaded or the new one cannot be loaded
	 */
	void replaceFile(String newFileName, String oldFileName, FileType fileType) throws GPRException;

	/**
	 * Removes loaded files.
	 *
	 * @param b
	 *            true for the variant files (VCF, SEG), false for the read files (BAM)
	 * @param removeAll
	 *            true for all such files, false for the last one loaded
	 * @throws GPRException
	 *             if removing fails
	 */
	void removeFiles(boolean b, boolean removeAll) throws GPRException;

	/**
	 * @param fileNameWithPath
	 *            path of a file
	 * @return true if that file is loaded
	 */
	boolean isAlreadyLoaded(String fileNameWithPath);

	/**
	 * Draws the display again.
	 */
	void refresh();

	/**
	 * Puts the display into the given frame.
	 *
	 * @param sureCallTriageFrame
	 *            the frame
	 * @param viewerFile
	 *            the user's folder for the display's own files
	 */
	void setViewComponent(JFrame sureCallTriageFrame, File viewerFile);

	/**
	 * Shows a locus or a gene.
	 *
	 * @param current_gene_namechrom
	 *            e.g. "chr1:100-200" or a gene name
	 */
	void zoomToLocus(String current_gene_namechrom);

	/**
	 * Shows a region.
	 *
	 * @param gene
	 *            the chromosome
	 * @param startPos
	 *            first position
	 * @param endPos
	 *            last position
	 */
	void zoomToLocus(String gene, int startPos, int endPos);

	/**
	 * Registers what to do when the user picks a location in the display.
	 *
	 * @param selectionAction
	 *            the action
	 */
	void registerSelectionAction(SelectionAction selectionAction);

	/**
	 * @return the registered selection action, or null
	 */
	SelectionAction getSelectionAction();

	/**
	 * @return the locus shown, e.g. "chr1:100-200", or null
	 */
	String getCurrentLocation();

	/**
	 * @param currentTableModel
	 *            model of the current triage table
	 */
	void setCurrentTableModel(AbstractTableModel currentTableModel);

	/**
	 * @param currentTable
	 *            the current triage table
	 */
	void setCurrentTable(JTable currentTable);

	/**
	 * @param jobArguments
	 *            arguments of the job shown
	 */
	void setJobArguments(JobArguments jobArguments);

	/**
	 * @param key
	 *            key of the current triage tab
	 */
	void setTabKey(String key);

	/**
	 * Shows and marks a region.
	 *
	 * @param regionName
	 *            the chromosome
	 * @param beginCords
	 *            first position
	 * @param endCords
	 *            last position
	 * @param colorCode
	 *            colour key of the mark
	 * @param rowNumber
	 *            table row of the record
	 */
	void highlight(String regionName, int beginCords, int endCords, String colorCode, int rowNumber);

	/**
	 * @param genomeFile
	 *            the genome definition file
	 * @param genomeFileType
	 *            the reference sequence path
	 */
	void setGenomeFile(String genomeFile, String genomeFileType);

	/**
	 * Drops all highlighted regions.
	 */
	void clearHighlights();

	/**
	 * @param region
	 *            a region to highlight
	 */
	void addRegionForHighlight(RegionForHighlight region);

	/**
	 * Writes a picture of the display as PNG.
	 *
	 * @param file
	 *            the target file
	 */
	void saveSnapshot(File file);

	/**
	 * @return the panel that shows the display
	 */
	JPanel getContentPane();

	/**
	 * @return the field holding the locus shown
	 */
	JTextField getLocTxtField();

	/**
	 * @return the display's own menu
	 */
	JMenu getViewerMenu();

	/**
	 * Opens or closes the display's popup of triage menus.
	 */
	void togglePopupButton();

	/**
	 * @return the panel with the navigation controls
	 */
	JComponent getNavigationPanel();

	/**
	 * @return the button opening the display's popup of triage menus
	 */
	JButton getPopupButton();

	/**
	 * @return the label at the foot of the display
	 */
	JLabel getFooterLabel();

	/**
	 * @param status
	 *            whether the "previous feature" control is enabled
	 */
	void enableDisablePreviousFeatureButton(boolean status);

	/**
	 * @param status
	 *            whether the "next feature" control is enabled
	 */
	void enableDisableNextFeatureButton(boolean status);

	/**
	 * @param categories
	 *            the category names of the records, indexed by category number
	 */
	void setCategories(String[] categories);

	/**
	 * @param triageMenuMap
	 *            menu text to the items of that menu
	 */
	void setTriageMenuMap(HashMap<String, List<JMenuItem>> triageMenuMap);

	/**
	 * Takes any map of triage menus.
	 *
	 * @param triageMenuMap
	 *            menu text to the items of that menu
	 */
	default void setTriageMenuMap(Map<String, List<JMenuItem>> triageMenuMap) {
		// Overload resolution picks this default only when the argument's static type is not
		// HashMap. It copies the entries into a new HashMap before delegating, so later changes to
		// the caller's map are not seen by the display, though the List values themselves are
		// shared. A null map is passed on as null rather than copied.
		setTriageMenuMap(triageMenuMap == null ? null : new HashMap<String, List<JMenuItem>>(triageMenuMap));
	}

	/**
	 * @return the display's settings to keep between sessions
	 */
	HashMap<Object, Object> getUserSettingsMap();

	/**
	 * Drops everything loaded; the display is not used afterwards.
	 */
	void flushResources();

	/**
	 * @param bookmarkButton
	 *            the bookmark button to show with the navigation controls
	 */
	void setBookmarkMenu(JButton bookmarkButton);

	/**
	 * Runs a display command, e.g. "CALL_INIT" or "RESET_GENOMIC_VIEW".
	 *
	 * @param object
	 *            the command
	 */
	void executeCommand(Object object);
}

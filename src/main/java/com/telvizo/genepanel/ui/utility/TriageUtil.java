/*
 * Static helpers behind the variant triage screens: they find triage columns by display name, map
 * view rows to rows of the underlying SureCallTableModel, select rows near a locus, build the
 * per-type count text for a table footer, and keep genome-browser suppression marks in step with
 * the table. VCF entries become rule entries and triage actions, and getTriageActionFromAudit
 * rebuilds those actions from audit JSON. Actions are kept in the static
 * SureCallTriageFrame.triageTableActionMap keyed by RuleEntry, and getActionJson attaches the
 * entry to an action only while it is serialized. getAIOIntervals first exports a merged VCF
 * through FormatConverter and only then reads it back, grouping CNV, translocation and SNP/indel
 * records under the design genes they touch. Database reads go through IGPREntityDao beans looked
 * up by name from MostUsedBeans.
 */
package com.telvizo.genepanel.ui.utility;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.constants.IJobStatusConstants;
import com.telvizo.genepanel.entities.AbstractTriageAction;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.entities.ReCategorizationAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.entities.SuppressAction;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.design.AioDesignGene;
import com.telvizo.genepanel.entities.design.GPRDesign;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.ui.highlight.VcfRegionForHighlight;
import com.telvizo.genepanel.ui.menu.TriageMenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.KnownVarTriageTable;
import com.telvizo.genepanel.ui.tables.TranslocationTriageTable;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.view.listener.TriageTableListener;
import com.telvizo.genepanel.ui.view.listener.TriageTableListenerForDataTransfer;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SCTriageTablePanel;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.ui.viewer.adapter.ColumnHeaderToolTips;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractAdapter;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFileAdapter;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.ChartPanel;
import com.telvizo.gui.datapanels.entity.Interval;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.AbstractDataRenderer;
import com.telvizo.gui.datapanels.renderer.IDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.CheckBoxHeaderRenderer;
import com.telvizo.utils.ExtendedTreeMap;
import com.telvizo.utils.GenomeTriageUtil;
import com.telvizo.variantrepository.VariantRepository;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.FileUtils;
import org.flings.vcf.FormatConverter;

public class TriageUtil {

	/**
	 * Public and static, so one map is shared by every caller in the process; ConcurrentHashMap
	 * lets threads update it without outside locking.
	 */
	public static ConcurrentHashMap<String, Integer> usedCategoriesMap  = new ConcurrentHashMap<>();
	public static int suppressedEntitesCount = 0;

	/**
	 * Input that is not a Double gives an empty string. Whole values print with Double.toString,
	 * so 3.0 gives "3.0". Any fractional value goes to two-decimal scientific notation, so
	 * 0.000123 gives "1.23E-04" and 12.5 gives "1.25E01".
	 */
	public static String formatDouble(Object obj) {
		String res = "";
		if (obj instanceof Double) {
			Double result = (Double) obj;
			if (result != Math.floor(result)) {
				DecimalFormat df = new DecimalFormat("0.00E00");
				res = df.format(result);
			} else {
				res = result.toString();
			}
		}
		return res;
	}

	/**
	 * This method returns the corresponding record status of that job ID
	 *
	 * @param jobId
	 * @return int
	 **/
	public static int getRecordStatus(String jobId) {
		String status = null;
		Map<String, String> map = new HashMap<String, String>();
		IGPREntityDao gprEntityDao  = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		map.put("RECORD_STATUS", "RECORD_STATUS");
		// The CHECK_JOB_STATUS query of the JobDao bean returns the status as text, which is cast
		// to String.
		status = (String) gprEntityDao.getEntityData(jobId, "CHECK_JOB_STATUS", map);
		if(status != null){
			// Numeric text is returned as its number; any other text is mapped to a code by
			// IJobStatusConstants.getStatus. A null status gives 0.
			try{
			 return Integer.parseInt(status);
			}
			catch (Exception e) {
				return IJobStatusConstants.getStatus(status);
			}
		}
		return 0;
	}

	/**
	 * Returns the user who has checked out the record
	 **/
	public static String getUserWhoCheckedOutRecord(String userId) {
		return GenomeTriageUtil.getUserWhoCheckedOutRecord(userId);
	}

	/**
	 * Asks the user whether to add to the track
	 *
	 * @return boolean
	 */
	public static boolean isAddToTrack() {
		// Only the Yes button returns true; No or closing the dialog returns false. The dialog is
		// parented on the shared MainApp.triageFrame.
		int result = JOptionPane.showConfirmDialog(MainApp.triageFrame, Messages.getMessage(152171), Messages.getMessage(152152),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * This method is use to get user Name using userID
	 *
	 * @param String:
	 *            userID
	 * @return String: userName
	 **/
	public static String getUserName(String userID) {
		return GenomeTriageUtil.getUserName(userID);
	}

	/**
	 * Column indexes in these getters are model indexes found by display name, and -1 means the
	 * column is absent. Tables other than known-variant tables prefer POS and fall back to START,
	 * so a table with only START still gets a position.
	 */
	public static int getPositionColIndex(JTable table) {
		int posColIdx = -1;
		if(table instanceof KnownVarTriageTable){
			posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.KV_START.getDisplayName());
		}
		else {
			posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.POS.getDisplayName());
			if (posColIdx == -1) {
				posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.START.getDisplayName());
			}
		}
		return posColIdx;
	}

	/**
	 * The end comes from END and falls back to POS, so a table with only POS yields the same
	 * column for start and end and a location such as chr1:100-100. Known-variant tables use
	 * KV_START here as well.
	 */
	public static int getEndPositionColIndex(JTable table) {
		int posColIdx = -1;
		if(table instanceof KnownVarTriageTable){
			posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.KV_START.getDisplayName());
		}
		else {
			posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.END.getDisplayName());
			if (posColIdx == -1) {
				posColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.POS.getDisplayName());
			}
		}
		return posColIdx;
	}

	/**
	 * Known-variant tables keep the chromosome in KV_CHROM; every other table uses CHROM.
	 */
	public static int getChrColIndex(JTable table) {
		int chrColIdx = -1;
		if(table instanceof KnownVarTriageTable){
			chrColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.KV_CHROM.getDisplayName());
		}
		else{
			chrColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName());
		}
		return chrColIdx;
	}

	public static int getCategoryColIndex(JTable table) {
		int  categoryColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName());
		return categoryColIdx;
	}

	public static int getSuppressColIndex(JTable table) {
		// A null table gives -1, the same value a missing column gives, so callers need only one
		// check.
		if(table == null){
			return -1;
		}
		int  suppressColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		return suppressColIdx;
	}

	/**
	 * This method returns the corresponding matchedPos Column Index
	 *
	 * @param Table
	 * @return int
	 **/
	public static int getMatchedPosColIndex(JTable table) {
		if(table == null){
			return -1;
		}
		int matchedPosColIndex  = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.TRANS_MATCHPOS_COLUMN.getDisplayName());
		return matchedPosColIndex;
	}

	/**
	 * The row indexes the table's own model, because every value is read through table.getModel()
	 * with model column indexes; getSelectedLocations passes the rows returned by getSelectedRows.
	 */
	public static String getLocationsForRow(String currentLocation, int row, JideTable table){
		String location = currentLocation;
		if (row != -1) {
			String chr = (String) table.getModel().getValueAt(row, TriageUtil.getChrColIndex(table));
			String position = "" + table.getModel().getValueAt(row, TriageUtil.getPositionColIndex(table));
			String endPosition = "" + table.getModel().getValueAt(row, TriageUtil.getEndPositionColIndex(table));
			// The location reads "chr:start-end", e.g. "chr1:100-200". Translocation tables append
			// the matched position of the same row. Row -1 returns currentLocation
			// unchanged.
			location =  chr + ":" + position + "-".trim() + endPosition ;
			if (table instanceof TranslocationTriageTable ) {
			  Object matchedPos = table.getModel().getValueAt(row,
				      TriageUtil.getMatchedPosColIndex(table));
			   location = location + " " + matchedPos;
			}
	    }
		return location;
	}

	/**
	 * Scans the visible columns for the one whose model index equals index and returns its view
	 * position, or -1 when that column is not shown. A null table returns index unchanged, which
	 * treats view and model order as equal.
	 */
	private static int toView(JTable jtable, int index) {
		if(jtable == null){
			return index;
		}
		int total = jtable.getColumnCount();
		for (int row = 0; row >= 0 && row < total; row++) {
			if (jtable.getColumnModel().getColumn(row).getModelIndex() == index) {
				return row;
			}
		}
		return -1;
	}

	public static int getCommentsColIndex(JTable table) {
		if(table == null){
			return -1;
		}
		int  commentsColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.KV_COMMENTS.getDisplayName());
		return commentsColIdx;
	}

	public static int getKnownVarColIndex(JTable table) {
		if(table == null){
			return -1;
		}
		int knownVarColIndex  = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.IS_KNOWN_VARIANT.getDisplayName());
		return knownVarColIndex;
	}

	public static int getObsDetailsColIndex(JTable table) {
		if(table == null){
			return -1;
		}
		int obsDeatilsColIndex = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.OBSERVED_DETAILS.getDisplayName());
		return obsDeatilsColIndex;
	}

	public static int getNotesColIndex(JTable table) {
		int  notesColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName());
		return notesColIdx;
	}

	public static int getRefColIndex(JTable table) {
		int  refNotesColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.REF.getDisplayName());
		return refNotesColIdx;
	}

	/**
	 * This method returns the corresponding interpretation Column Index
	 *
	 * @param Table
	 * @return int
	 **/
	public static int getInterpretationColIndex(JTable table) {
		int  interpretationColIdx = SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.INTERPRETATION.getDisplayName());
		return interpretationColIdx;
	}

	// Get file type from the file extension
	public static FileType getSelctedFileType(File f) {
		// Only the text from the last dot counts, compared ignoring case: "a.VCF" gives VCF,
		// "a.vcf.gz" gives GZ and "a.txt" gives null. The name must contain a dot, since
		// lastIndexOf returns -1 otherwise and substring(-1) throws.
		String fileName = f.getName();
		String fileType = fileName.substring(fileName.lastIndexOf("."));
		if (fileType.equalsIgnoreCase(".vcf"))
			return FileType.VCF;
		else if (fileType.equalsIgnoreCase(".gz"))
			return FileType.GZ;
		return null;
	}

	/**
	 *This method is used to update the check sum value in job properties table
	 *whenever user performs check in operation
	 *@param filePathList
	 *@param jobID
	 */
	public static void updateFileCheckSum(List<String> filePathList , String jobID) {
		// Null and empty paths are skipped. Each file's CRC32 over its whole contents is written
		// as a decimal string, together with the file's name (not its path) and the job ID,
		// through UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE. A file that cannot be read prints
		// its stack trace, and the loop goes on with the next path.
		IGPREntityDao gprEntityDao  = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		for (String filePath : filePathList) {
			if(filePath != null && !filePath.isEmpty()){
				long binaryCheckSum;
				File f1 = new File(filePath);
				try {
					binaryCheckSum = FileUtils.checksumCRC32(f1);
					gprEntityDao
					.updateEntityData(
							null,
							"UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
							new Object[] {
									binaryCheckSum + "", f1.getName(),
									jobID }, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 *Its check the role of the current user
	 *Basic popup validation if user is having the technician role
	 * @param compo
	 * @return
	 */
	public static boolean checkForRole(Component compo) {
		// Returns true, after showing an error dialog over compo, when the current user's role is
		// Technician ignoring case; any other role returns false without a dialog.
		boolean res = false;
		String role = MostUsedBeans.getUserInfo().getRole();
		if (role.equalsIgnoreCase("Technician")) {
			JOptionPane.showMessageDialog(compo, Messages.getMessage(150678),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			res = true;
		}
		return res;
	}

	/**
	 * TO set the JideTable filterable
	 *
	 * @param table
	 */
	public static void setFilterableTable(JideTable table) {
		// Row height and column widths are fixed before the header is replaced. The new
		// AutoFilterTableHeader lets each column filter on several values at once and shows a
		// filter icon.
		table.getTableHeader().setResizingAllowed(true);
		table.setRowAutoResizes(false);
		table.setRowHeight(25);
		SureCallViewUtils.resizeColumn(table, null);
		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setAllowMultipleValues(true);
		header.setShowFilterIcon(true);
		header.setAutoFilterEnabled(true);
		header.setUseNativeHeaderRenderer(true);
		header.setShowFilterNameAsToolTip(false);
		table.setTableHeader(header);
	}

	/**
	 * Set Header render and column width for a particular
	 * Table
	 * @param table
	 */
	public static void setHeaderRendererForTriageTable(TriageTable table,boolean bool) {
		if (table == null) {
			return;
		}
		TableColumnModel tcm = table.getColumnModel();
		// Columns start at 112 pixels, and when they would not fill the screen width the slack is
		// shared evenly. With a 1920-pixel screen and 10 columns, 1120 < 1920, so each minimum
		// becomes 112 + 800 / 10 = 192; with 20 columns, 2240 is not below 1920 and 112 stays.
		// Zero columns skip the division.
		int newColumnWidth = 112;
		int totalColumns = table.getColumnCount();
		int tableWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		if (totalColumns > 0 && newColumnWidth * totalColumns < tableWidth) {
			newColumnWidth = newColumnWidth + (tableWidth - (newColumnWidth * totalColumns)) / totalColumns;
		}
		for (int i = 0; i < totalColumns; i++) {
			TableColumn tc = tcm.getColumn(i);
			tc.setResizable(true);
			// Columns already drawn with a CheckBoxHeaderRenderer keep it; all others get a
			// CGHHeaderRenderer built with bool.
			if (!(tc.getHeaderRenderer() instanceof CheckBoxHeaderRenderer)) {
				tc.setHeaderRenderer(new CGHHeaderRenderer(bool));
			}
			tc.setMinWidth(newColumnWidth);
		}
		// bool also decides whether header tooltips follow the mouse over the column headers.
		if(bool){
			table.getTableHeader().addMouseMotionListener(new ColumnHeaderToolTips());
		}
	}

	/**
	 * This method is use to get the number of actual row index in the vcf table
	 *
	 * @param Table
	 * @param row
	 * @return int: actual row index in table with model
	 **/
	public static int getRowIndexInVcfTableModel(JideTable table, int row) {
		int actualRowIndex = 0;
		// Two steps: the view row becomes a row of the table's outer model, then
		// TableModelWrapperUtils walks the wrapper chain down to the SureCallTableModel. The
		// result indexes that model's entries even when filtering or sorting reorders the view.
		int modelRow = table.convertRowIndexToModel(row);
		SureCallTableModel vcfmodel = (SureCallTableModel) TableModelWrapperUtils
				.getActualTableModel(table.getModel(), SureCallTableModel.class);
		actualRowIndex = TableModelWrapperUtils.getActualRowAt(table.getModel(), modelRow, vcfmodel);
		return actualRowIndex;
	}

	/**
	 * This Method Creates the VCF compare Repositoy
	 *
	 * @param parentPath
	 *            path of the parent directory
	 */
	public static void createVCFRepository(String parentPath) {
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostName = "UNKNOWN_HOST";
		}

		// The repository file is named after this host; host lab01 with parent /data gives
		// /data/lab01_SureCall.vkb. When the host name cannot be resolved, UNKNOWN_HOST takes its
		// place.
		String vcfRepositoryPath = parentPath + File.separator + hostName + "_SureCall.vkb";

		// Create the Repository
		if (!(new File(vcfRepositoryPath)).exists()) {
			VariantRepository.createVariantRepository(vcfRepositoryPath, new File(parentPath), null);
		} else {
			try {
				VariantRepository.loadRepositoryFile(vcfRepositoryPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Discover other repositories
		try {
			// Discovery runs in both cases, after this host's repository has been created or
			// loaded.
			VariantRepository.discoverOtherRepositoryFiles(parentPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is use to get the number of actual column index in the vcf table
	 * model
	 *
	 * @param Table
	 * @param column
	 * @return int: actual column index in table with model
	 **/
	public static int getColumnIndexInVcfTableModel(JTable table, int column) {
		int actualColIndex = 0;
		// Same two-step mapping as getRowIndexInVcfTableModel, for columns: view column, then
		// model column, then the column of the underlying SureCallTableModel.
		int modelCol = table.convertColumnIndexToModel(column);
		SureCallTableModel vcfmodel = (SureCallTableModel) TableModelWrapperUtils
				.getActualTableModel(table.getModel(), SureCallTableModel.class);
		actualColIndex = TableModelWrapperUtils.getActualColumnAt(table.getModel(), modelCol, vcfmodel);
		return actualColIndex;
	}

	public static int round(double d) {
		// Rounds half away from zero by working on the absolute value and restoring the sign: 2.4
		// gives 2, 2.5 gives 3, and -2.5 gives 3 and then -3.
		double dAbs = Math.abs(d);
		int i = (int) dAbs;
		double result = dAbs - i;
		if (result < 0.5) {
			return d < 0 ? -i : i;
		} else {
			return d < 0 ? -(i + 1) : i + 1;
		}
	}

	/**
	 * Gives the Job Output Folder path from the job ID and the ID of the
	 * first sample
	 *
	 * @param sureCallJobArguments
	 * @return
	 */
	public static String getJobFolder(SureCallJobArguements sureCallJobArguments) {
		JobArguments jobArguements = sureCallJobArguments.getJobArguements();
		// The folder is derived from the job ID and the first sample's ID, so the sample list must
		// not be empty.
		return PipelineUtil.getJobOutPutFolderPathFor(jobArguements.getJobID(),
				((SampleInfo) jobArguements.getSampleInfoList().get(0)).getSampleID());
	}


	public static int selectNearestRowForLocus(JideTable varTable, String locus, boolean searchBackwardforGene,
			boolean searchForwardforGene, boolean considerCurrentRowFlag) {
		// Shortcut for a nearest-row search: no exact-match type, and postionColumnFlag true so no
		// extra step is applied.
		return selectNearestRowForLocus(varTable, locus, searchBackwardforGene, searchForwardforGene,
				considerCurrentRowFlag, null, true);
	}

	/**
	 * Given a locus, selects the row which is closest to the given locus in
	 * which the locus to be searched is in the form chrNo:position.
	 *
	 * @param varTable
	 *            report table
	 * @param locus
	 *            of the form (chrNo:startLocus-endLocus) or (chrNo:position)
	 * @param searchBackwardforGene
	 *            search backward
	 * @param searchForwardforGene
	 *            search forward
	 * @param considerCurrentRowFlag
	 *            consider current row
	 */
	public static int selectNearestRowForLocus(JideTable varTable, String locus, boolean searchBackwardforGene,
			boolean searchForwardforGene, boolean considerCurrentRowFlag, String type, boolean postionColumnFlag) {
		// rowToSelect starts as a row of the SureCallTableModel and is turned into a view row
		// further down. posIn stays 1 only while a nearest-search result still needs the one-row
		// step back before selection.
		int rowToSelect = -1;
		boolean isClearPreviousSelection = false;
		SureCallTableModel varTableModel = (SureCallTableModel) TableModelWrapperUtils
				.getActualTableModel(varTable.getModel(), SureCallTableModel.class);
		int existingSelectedRow = varTable.getSelectedRow();
		int posIn = 1;
		// Stepping mode starts from the selected view row and moves one row back or forward
		// without leaving the range, so row 0 stays 0 when going back. The result is used
		// directly, so the model-to-view mapping below is skipped and no step back applies.
		if (considerCurrentRowFlag) {
			if (searchBackwardforGene) {
				if (existingSelectedRow > 0) {
					existingSelectedRow--;
				}
			}

			if (searchForwardforGene) {
				if (varTableModel.getRowCount() - 1 > existingSelectedRow) {
					existingSelectedRow++;
				}
			}
			rowToSelect = existingSelectedRow;
			posIn = 0;
		} else {
			List<ITableEntry> entriesUnavailable = varTableModel.getAllEntries();
			// A non-null type asks for an exact match. When none is found (-1), the selection is
			// cleared again after the scroll below.
			if(type != null){
				rowToSelect = varTableModel.searchExactRow(locus, type, entriesUnavailable);
				System.out.println("index searchExactRow "+rowToSelect + " locus " +locus);
				if(rowToSelect == -1){
					isClearPreviousSelection = true;
				}
				posIn = 0;
			}
			else {
			 // Without a type the model searches for the nearest row in the given direction, and
			 // posIn stays 1 so the result is stepped back one row before it is selected.
			 rowToSelect = varTableModel.searchNearestRow(locus, searchBackwardforGene, searchForwardforGene, entriesUnavailable);
			}
			// A result past the last entry is clamped to the last one, so 12 with 10 entries
			// becomes 9, and it is then selected without the step back.
			if (entriesUnavailable.size() - 1 < rowToSelect) {
				rowToSelect = entriesUnavailable.size() - 1;
				posIn =0;
			}
		}

		FilterableTableModel model = (FilterableTableModel) TableModelWrapperUtils
				.getActualTableModel(varTable.getModel(), FilterableTableModel.class);
		// getRowAt maps the model row to the row the filtered and sorted view shows, or to -1 when
		// a filter hides it.
		int rowUnavailable = TableModelWrapperUtils.getRowAt(varTable.getModel(), varTableModel, rowToSelect);

		if (!considerCurrentRowFlag) {
			// A hidden row is replaced by the nearest visible row in the search direction:
			// backward walks towards index 0, and any other search walks towards the last model
			// row. If every row on that side is hidden, nothing is selected and -1 is returned.
			if (-1 == rowUnavailable) {
				if (searchBackwardforGene) {
					while (0 < rowToSelect && -1 == rowUnavailable) {
						rowToSelect--;
						rowUnavailable = TableModelWrapperUtils.getRowAt(model, rowToSelect);
					}
					if (-1 == rowUnavailable) {
						return -1;
					}
				} else {
					while (varTableModel.getRowCount() - 1 > rowToSelect && -1 == rowUnavailable) {
						rowToSelect++;
						rowUnavailable = TableModelWrapperUtils.getRowAt(model, rowToSelect);
					}
					if (-1 == rowUnavailable) {
						return -1;
					}
				}
				rowToSelect = rowUnavailable;
			} else {
				rowToSelect = rowUnavailable;
			}
		}

		if (rowToSelect != -1) {
			try {
				int rowSelNo = rowToSelect;
				// Example: the nearest search gives view row 5, so row 4 is selected. With
				// postionColumnFlag false the step is undone and row 5 is selected; row 0 is never
				// moved this way.
				if (posIn != 0) {
					rowSelNo--;
				}
				if(!postionColumnFlag && rowSelNo != 0){
					rowSelNo ++;
				}
				// A selection failure, such as an index past the view's rows, is ignored by the
				// catch below.
				varTable.setRowSelectionInterval(rowSelNo, rowSelNo);
				varTable.scrollRectToVisible(varTable.getCellRect(rowSelNo, 0, true));
				if(isClearPreviousSelection){
					varTable.getSelectionModel().clearSelection();
				}
			} catch (Exception e) {
				// nothing to do here
			}
		} else {
			varTable.getSelectionModel().clearSelection();
		}
		// The return value is rowToSelect before the posIn and postionColumnFlag adjustments, so
		// it can differ by one from the row actually selected.
		return rowToSelect;
	}

	/**
	 * This method returns the corresponding genes Column Index
	 *
	 * @param Table
	 * @return int
	 **/
	public static int getGenesColIndex(JTable table) {
		if(table == null){
			return -1;
		}
		int index = SureCallViewUtils.getTableIndexForColumnName(table,TriageColumnsManager.TriageColumnNames.GENES_COLUMN.getDisplayName());
		return index;
	}

	/**
	 *Used to get the Locations selected in Selected rows.
	 */
	public static Set<String> getSelectedLocations(JideTable table , String currentlocation){
		// Equal locations from different rows collapse into one set entry, and row order is not
		// kept. With no selection the set is empty.
		Set<String> locsSet = new HashSet<String>();
		int[] selectedRows = table.getSelectedRows();
		for (int selectedRow : selectedRows) {
			String location = getLocationsForRow(currentlocation, selectedRow, table);
			locsSet.add(location);
		}
		return locsSet;
	}

	/**
	 * Translate the aio calltype convention to vcf calltype convention
	 * @param calltype
	 */
	public static String getCallType(String calltype) {
		String res = "LOH";
		// Gain maps to AMP and Loss maps to DEL. Every other value, including unknown ones, maps
		// to LOH, and a null value throws. The call combo boxes offer the texts of 152073/152074.
		if (calltype.equals(Messages.getMessage(152073))) {
			calltype = "Gain";
		} else if (calltype.equals(Messages.getMessage(152074))) {
			calltype = "Loss";
		}
		switch (calltype) {
		case "Gain":
			res = "AMP";
			break;
		case "Loss":
			res = "DEL";
			break;
		case "LOH":
			res = "LOH";
			break;
		}
		return res;
	}
	/**
	 * Validation Criteria for triage Status.
	 * 1.Validation if any Preceed.
	 * 2.Popup If Everything is allright
	 * @param triageFrame
	 * @param status
	 * @return
	 */
	public static boolean triageStatusValidation(SureCallTriageFrame triageFrame,String status){
		if (triageFrame != null) {
			// With a frame and its menu panel, the confirmation check runs with the two submenus
			// named by messages 150359 and 150708; otherwise only the message check on status
			// runs.
			TriageMenuPane triageMenuPanel = triageFrame.getTriageMenuPanel();
			if (triageMenuPanel != null) {
				return GenomeTriageUtil.triageStatusValidationConfirmation(triageMenuPanel.getSubMenu(Messages.getMessage(150359)), triageMenuPanel.getSubMenu(Messages.getMessage(150708)),status);
			}
		}
		return GenomeTriageUtil.triageStatusValidationMessageIfAny(status);
	}

	/**
	 * Asks the user for auto Checkout and performs it if confirmed
	 * @return
	 */
	public static boolean askForAutoCheckOut(SureCallTriageFrame triageFrame){
		int result = JOptionPane.showConfirmDialog(triageFrame, Messages.getMessage(152163), Messages.getMessage(152162), JOptionPane.YES_NO_OPTION);
		// 0 is JOptionPane.YES_OPTION. On yes, the submenu item named by message 150359 is clicked
		// in code so that its own action runs. Without a menu panel nothing happens and false is
		// returned.
		if (result == 0) {
			TriageMenuPane triageMenuPanel = triageFrame.getTriageMenuPanel();
			if (triageMenuPanel != null) {
				triageMenuPanel.getSubMenu(Messages.getMessage(150359)).doClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * Add Mouse Listener to Table
	 * @param table
	 * @param actionFactory
	 */
	public static void addMouseListenerToTable(SortableTable table,
			ActionFactory actionFactory) {
		// Both listeners are new on each call, so calling this twice on one table registers each
		// kind twice. A null table gets neither.
		TriageTableListenerForDataTransfer dataTransforListener = new TriageTableListenerForDataTransfer();
		dataTransforListener.setFilterPanel(null);
		if (table != null && table instanceof SortableTable) {
			( table).addMouseListener(dataTransforListener);
		}
		if (table != null) {
			TriageTableListener triageTablelistener = new TriageTableListener();
			triageTablelistener.setActionFactory(actionFactory);
			table.addMouseListener(triageTablelistener);
		}
	}

	public static boolean isShowStatsForTab(String tableType){
		// A null key returns false.
		if(tableType == null){
		return false;
        }
		// SHOW_STATS_FOR_TABLES is a comma-separated list compared ignoring case but without
		// trimming, so with "CNV, SNP" the key SNP does not match " SNP".
		String tabStr = PipelineUtil.getProperty("SHOW_STATS_FOR_TABLES");
		String[] statsTabArray = tabStr.split(",");
		boolean found = false;
		for (String tabf : statsTabArray) {
			if (tableType.equalsIgnoreCase(tabf)){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * This Method returns the respective Type count String based on tableKey
	 * @param sureCallModel
	 * @param filterableModel
	 * @return
	 */
	public static String getTypeCountString(SureCallTableModel sureCallModel,FilterableTableModel filterableModel) {
		// The table type key picks the counting scheme: the three CNV keys count gain, loss and
		// LOH, PAIRCNV counts gain and DELETION, and every other key counts SNP, INSERTION and
		// DELETION.
		String tableType = sureCallModel.getTableTypeKey();
		boolean isCnvTab = false;
		boolean isPairTumorTab = (tableType != null) ? tableType.equalsIgnoreCase("PAIRTumor") : false;
		boolean isPairNormalTab = (tableType != null) ? tableType.equalsIgnoreCase("PAIRNormal") : false;
		boolean isNPairCnvTab = (  tableType != null) ? tableType.equalsIgnoreCase("PAIRCNV") : false;
		if (tableType != null){
			if (tableType.equalsIgnoreCase("CNVCYTO_CNV") || tableType.equalsIgnoreCase("CNVSearchSpawnedCNVTab") || tableType.equalsIgnoreCase("AIOCYTO_CNV")){
				isCnvTab = true;
			}
		}

		int suppressIdx = SureCallViewUtils.getColumnIndexForModel(sureCallModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		// Both indexes come from the same lookup of the Type column, so either guard below returns
		// an empty string when the model has no Type column.
		int sureCallViewUtil = SureCallViewUtils.getColumnIndexForModel(sureCallModel, Messages.getMessage("Type"));
		int typeIdx2 = SureCallViewUtils.getColumnIndexForModel(sureCallModel, Messages.getMessage("Type"));

		if(typeIdx2 < 0 && isNPairCnvTab){
			return "";
		}
		if(sureCallViewUtil < 0 && !isNPairCnvTab) {
			return "";
		}
		Integer totalCount = 0;
		Integer suppressCount = 0;
		Integer snpCount = 0;
		Integer insertionCount = 0;
		Integer deletionCount = 0;
		Integer lossCount = 0;
		Integer gainCount = 0;
		Integer lohCount = 0;

		// The filterable model is refreshed first so the count follows the current filters, and
		// only the rows it then exposes are counted.
		filterableModel.refresh();

		int filterModelCount = filterableModel.getRowCount();

		for (int row = 0; row < filterModelCount; row++) {
			Boolean isSuppressed = false;
			String type  = null;

			Object object = null;
			if (suppressIdx >= 0) {
				object = filterableModel.getValueAt(row, suppressIdx);
			}

			if (object != null) {
				isSuppressed = Boolean.valueOf(String.valueOf(object));
			}

			// A suppressed row is counted only as suppressed, whatever its type, and still adds to
			// the total. The SUPPRESS cell counts when its text is "true" ignoring case, and a
			// missing SUPPRESS column means no row is suppressed.
			if (isSuppressed) {
				suppressCount = suppressCount + 1;
				totalCount++;
			} else {
				Object typeObj = null;
				if (isNPairCnvTab){
					typeObj = filterableModel.getValueAt(row, typeIdx2);
				}else{
					typeObj = filterableModel.getValueAt(row, sureCallViewUtil);
				}

				if(typeObj != null && !typeObj.toString().isEmpty()) {
					type = String.valueOf(typeObj);
				}else {
					System.err.println("No type value found at "+row);
					type = null;
				}
				// Types outside the chosen scheme, and rows without a type, add to neither a type
				// count nor the total.
				if (type != null){
					if (isCnvTab) {
						if(type.equalsIgnoreCase("loss")) {
							lossCount++;
							totalCount++;
						}else if(type.equalsIgnoreCase("gain")) {
							gainCount++;
							totalCount++;
						}else if(type.equalsIgnoreCase("loh")) {
							lohCount++;
							totalCount++;
						}
					}else if (isNPairCnvTab){
						if(type.equalsIgnoreCase("DELETION")) {
							deletionCount++;
							totalCount++;
						}else if(type.equalsIgnoreCase("gain")) {
							gainCount++;
							totalCount++;
						}
					}else {
						if(type.equalsIgnoreCase("SNP")) {
							snpCount++;
							totalCount++;
						}else if(type.equalsIgnoreCase("INSERTION")) {
							insertionCount++;
							totalCount++;
						}else if(type.equalsIgnoreCase("DELETION")) {
							deletionCount++;
							totalCount++;
						}
					}
				}
			}
		}

		String stat = "=";
		String sep = ", ";
		String sep1 = " / ";

		// Every figure is shown over the same total. For a CNVCYTO_CNV tab with 3 gains, 2 losses,
		// 1 LOH and 1 suppressed row, messages 152073, 152074, 152075 and 152112 are followed by
		// =3 / 7, =2 / 7, =1 / 7 and =1 / 7, joined by commas.
		String suffix = sep1+totalCount;

		// AIOCYTO_CNV leaves out the LOH part, though LOH rows still add to the total.
		if(isCnvTab == true && tableType.equalsIgnoreCase("AIOCYTO_CNV")){
			return Messages.getMessage(152073)+stat+gainCount+suffix+sep+Messages.getMessage(152074)+stat+lossCount+suffix+sep+Messages.getMessage(152112)+stat+suppressCount+suffix ;
		}else	if (isCnvTab) {
			return Messages.getMessage(152073)+stat+gainCount+suffix+sep+Messages.getMessage(152074)+stat+lossCount+suffix+sep+Messages.getMessage(152075)+stat+lohCount+suffix+sep+Messages.getMessage(152112)+stat+suppressCount+suffix ;
		}

		if (isNPairCnvTab) {
			return Messages.getMessage(152073)+stat+gainCount+suffix+sep+Messages.getMessage(152115)+stat+deletionCount+suffix+sep+Messages.getMessage(152112)+stat+suppressCount+suffix ;
		}

		// PAIRTumor and PAIRNormal tabs leave out the suppressed part, though suppressed rows
		// still add to the total.
		if( !isPairTumorTab && !isPairNormalTab ){
		return Messages.getMessage(152113)+stat+snpCount+suffix+sep+Messages.getMessage(152114)+stat+insertionCount+suffix+sep+
										 Messages.getMessage(152115)+stat+deletionCount+suffix+sep+ Messages.getMessage(152112)+stat+suppressCount+suffix ;
		}else {
			return Messages.getMessage(152113)+stat+snpCount+suffix+sep+Messages.getMessage(152114)+stat+insertionCount+suffix+sep+
			 Messages.getMessage(152115)+stat+deletionCount+suffix;

		}

	}

	public static void displayTypeCountOnLabel(SureCallTableModel sureCallModel , JLabel typeCountLabel){
		if(sureCallModel == null){
			return;
		}
		// When stats are enabled for the tab, the filter panel's own count label is emptied and
		// the text goes to typeCountLabel; otherwise typeCountLabel is only cleared. A null model
		// changes nothing.
		boolean showStats = isShowStatsForTab(sureCallModel.getTableTypeKey());
		if (showStats) {
			TriageTableFilterPanel triageTableFilterPanel = sureCallModel.getTriageTableFilterPanel();
			String typeCountString = getTypeCountString(sureCallModel,triageTableFilterPanel.getFilterableTableModel());
			GPRLabel typeCountLabel2 = triageTableFilterPanel.getTypeCountLabel();
			if (typeCountLabel == null) {
				typeCountLabel2.setText("");
			} else if (typeCountLabel2 != null) {
				typeCountLabel2.setText("");
			}
			displayTypeCount(typeCountLabel, typeCountString);
		} else {
			displayTypeCount(typeCountLabel, "");
		}
	}

	public static void displayTypeCount(JLabel typeCountLabel,String countText){
		// A null label only logs to standard error.
		if (typeCountLabel != null) {
			typeCountLabel.setText(countText);
		} else {
			System.err.println("null typeCountLabel found");
		}
	}

	/**
	 * @param sureCallModel
	 * checks the table Statistics and displays Statistics on Label accordingly.
	 */
	public static void displayTypeCount(SureCallTableModel sureCallModel) {
		try {
			// The text goes to the footer label of the model's action-factory helper. Without a
			// factory or helper nothing is shown, and any exception is printed rather than thrown.
			if(sureCallModel.getActionFactory()!=null && sureCallModel.getActionFactory().getHelper()!=null)
			displayTypeCountOnLabel(sureCallModel,sureCallModel.getActionFactory().getHelper().getFooterLabel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 *Builds a ReCategorization object from the category and the requested
 *attributes of a VCF entry.
 * @param sureCallModel
 * @param entry
 * @param filterStr
 * @return
 */
	public static ReCategorization getReCategorizationFromVcfEntry(SureCallTableModel sureCallModel , VcfEntry entry , String[] filterStr){
		int category = 0;
		// INFO Category is an index into the model's category names, defaulting to 0, or the
		// category's text (as the category editor and the rule sets write it). An index past the
		// array throws.
		String categoryText = null;
		if (entry.getInfo().containsKey("Category")) {
			try {
				category = Integer.parseInt(entry.getInfo().get("Category"));
			} catch (NumberFormatException e) {
				categoryText = GenePanelUtility.convertVCFCharsTONormal(entry.getInfo().get("Category"));
			}
		}
		String[] categoryNames = sureCallModel.getCategoryNames();
		ReCategorization reCategorization = new ReCategorization(
				categoryText != null ? categoryText : categoryNames[category]);
		Map<String, String> attributeValues = reCategorization.getAttributes();
		// Each requested name is split on dots, and its first part picks the VCF field; the value
		// is stored under the full name. POS adds 1 to getStart(), so a start of 99 is stored as
		// "100". INFO.DP stores the INFO value DP, while a bare INFO has no second part and
		// throws. Unrecognised prefixes are skipped.
		for (String attributeName : filterStr) {
			String[] sFileds = attributeName.split("\\.");
			switch (sFileds[0]) {
			case "CHROM":
				attributeValues.put(attributeName, entry.getChromosomeName());
				break;
			case "POS":
				attributeValues.put(attributeName,
						String.valueOf(entry.getStart() + 1));
				break;
			case "REF":
				attributeValues.put(attributeName, entry.getRef());
				break;
			case "ALT":
				attributeValues.put(attributeName, entry.getAltsStr());
				break;
			case "TYPE":
				attributeValues.put(attributeName, entry.getMutationType());
				break;
			case "ID":
				attributeValues.put(attributeName, entry.getId());
				break;
			case "QUAL":
				attributeValues.put(attributeName,
						String.valueOf(entry.getQuality()));
				break;
			case "FILTER":
				attributeValues.put(attributeName, entry.getFilterPass());
				break;
			case "INFO":
				attributeValues.put(attributeName, entry.getInfo().get(sFileds[1]));
				break;
			case "ORIGIN":
				// The categorization in use, as ReCategorizationWorker records it.
				attributeValues.put(attributeName, sureCallModel.getCategorizationUsed());
				break;
			default:
				break;
			}
		}
		return reCategorization;
	}

	public static HashMap<Object, Object> getSearchVariantsContextMap(boolean isSignedOffJob  ,String intervalStart  ,String intervalEnd  , Object chr,
			SCTriageTablePanel tabPanel , JSplitPane splitePane , ActionFactory actionFactory , SCTriageTabbedPane tabbedPane) {

		// The interval is stored twice, as IntervalStart, IntervalEnd and CHROM and as start, stop
		// and chr. The signed-off flag is stored both as SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD and
		// as isSignedOff.
		final HashMap<Object, Object> searchMap = new HashMap<>();
		searchMap.put("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD", isSignedOffJob);
		searchMap.put("IntervalStart", intervalStart);
		searchMap.put("IntervalEnd", intervalEnd);
		searchMap.put("CHROM", chr);

		// Every variant kind and suppressed variants are switched on with an overlap of "0",
		// allCategory is null and excludeCategoryCriteria is true.
		searchMap.put("noCategory", Boolean.TRUE);
		searchMap.put("snp", Boolean.TRUE);
		searchMap.put("indel", Boolean.TRUE);
		searchMap.put("cnv", Boolean.TRUE);
		searchMap.put("loh", Boolean.TRUE);
		searchMap.put("suppressed", Boolean.TRUE);

		searchMap.put("allCategory", null);

		searchMap.put("indelOverlap", "0");
		searchMap.put("cnvOverlap", "0");
		searchMap.put("lohOverlap", "0");

		searchMap.put("selectedCategorization", "");

		searchMap.put("excludeCategoryCriteria", true);
		searchMap.put("isSimpleSearch", true);
		searchMap.put("chr", chr);
		searchMap.put("start", intervalStart);
		searchMap.put("stop", intervalEnd);
		searchMap.put("isSignedOff", isSignedOffJob);
		searchMap.put("tabPanel", tabPanel);
		searchMap.put("splitPane", splitePane);
		searchMap.put("actionFactory", actionFactory);
		// actionFactory must have a helper with a current tab holder, since the parent component
		// and the job arguments are read through them.
		ActionHelper helper = actionFactory.getHelper();
		searchMap.put("helper", helper);
		searchMap.put("PARENT", helper.getParent());
		searchMap.put("sureCallJobArgs", helper.getCurrentTabHolder().getModel().getSureCallJobArgs());
		return searchMap;
	}

    /**
     *Gives the selected Entry for which the call type has to be saved.
     * @param sureCallModel
     * @param chr
     * @param start
     * @param end
     * @return
     */
	public static CytoSeqCNVEntry getSelectedEntryForEditCall(SureCallTableModel sureCallModel ,String chr , int start,int end ){
		// Only CytoSeqCNVEntry rows take part, and start and end must match exactly. The first
		// pass builds "chr" plus getChromosomeNum() and compares ignoring case, so a chromosome
		// number of 7 matches "chr7" or "CHR7"; findFirst keeps list order even on a parallel
		// stream. If that finds nothing, a second pass compares getChr() directly and skips null
		// entries. No match returns null.
		Predicate<ITableEntry> filter = entry -> ("chr"+entry.getChromosomeNum()).equalsIgnoreCase(chr)&& entry.getStart()  == start && entry.getEnd()  == end ;
		Optional<ITableEntry> findFirst = sureCallModel.getAllEntries().parallelStream().filter(t -> t instanceof CytoSeqCNVEntry).filter(filter).findFirst();
		if(findFirst.isPresent()){
			return (CytoSeqCNVEntry) findFirst.get();
		} else {
			for (ITableEntry entry : sureCallModel.getAllEntries()) {
				if (entry == null) {
					continue;
				}
				if (entry instanceof CytoSeqCNVEntry) {
					CytoSeqCNVEntry tempEntry = (CytoSeqCNVEntry) entry;
					boolean chrMatched = tempEntry.getChr().equalsIgnoreCase(chr);
					boolean startMatched = entry.getStart() == start;
					boolean endMatched = entry.getEnd() == end;
					if (chrMatched && startMatched && endMatched ) {
						return tempEntry;
					}
				}
			}
		}
		return null;
	}

	public static CytoSeqCNVEntry getSelectedEntry(JTable varGeneTable , SureCallTableModel sureCallModel){
		int selectedRow = varGeneTable.getSelectedRow();
		// The selected view row is mapped to a row of the innermost model and used as an index
		// into getAllEntries, so that list must line up with the model's rows. The cast throws for
		// any entry that is not a CytoSeqCNVEntry.
		int actualRowForUpdate =  TableModelWrapperUtils.getActualRowAt(varGeneTable.getModel(), selectedRow);

		CytoSeqCNVEntry selectedEntry = (CytoSeqCNVEntry) sureCallModel.getAllEntries().get(actualRowForUpdate);
		return selectedEntry;
	}

	public static IAction addEntryInTriageActionMap(RuleEntry ruleEntry, ActionName actionName, String attribute,
			String value) {
		// The static map on SureCallTriageFrame gets one list per RuleEntry, created on first use,
		// and later actions for an equal entry append to it. SUPPRESS builds a SuppressAction, and
		// every other name builds a ReCategorizationAction that keeps the name.
		if ((!SureCallTriageFrame.triageTableActionMap.containsKey(ruleEntry))
				|| SureCallTriageFrame.triageTableActionMap.isEmpty()) {
			SureCallTriageFrame.triageTableActionMap.put(ruleEntry, new ArrayList<IAction>());
		}
		List<IAction> list = SureCallTriageFrame.triageTableActionMap.get(ruleEntry);
		IAction action = null;
		if (actionName.equals(ActionName.SUPPRESS)) {
			action = new SuppressAction(attribute, value);
			list.add(action);
		} else {
			action = new ReCategorizationAction(attribute, value, actionName);
			list.add(action);
		}
		return action;
	}

	public static RuleEntry createRuleEntryFromVCFEntry(ActionName actionName, VcfEntry entry) {
		RuleEntry ruleEntry = new RuleEntry(actionName.getActionName(), null);
		// The two-argument entry is kept only for action names outside the three cases, which use
		// the one-argument constructor.
		switch (actionName) {
		case SUPPRESS:
			ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
			break;
		case HGVS_CODING:
			ruleEntry = new RuleEntry(actionName.getActionName());
			break;
		case RECATEGORIZATON:
			ruleEntry = new RuleEntry(actionName.getActionName());
			break;
		}
		// Coordinates and alleles are copied from the VCF entry; start is taken from getStart()
		// without the +1 that getReCategorizationFromVcfEntry applies to POS.
		ruleEntry.setChr(entry.getChromosomeNameOri());
		ruleEntry.setStart(entry.getStart());
		ruleEntry.setStop(entry.getEnd());
		ruleEntry.setRef(entry.getRef());
		ruleEntry.setAllele(entry.getAltsStr());
		ruleEntry.setType(entry.getMutationType());

		// The transcript from EFF.TRID is added to the entry's comments under Transcript. A
		// failure here is printed, and the entry is still returned.
		try {
			String trID = entry.getInfo("EFF.TRID");
			ruleEntry.addUpdateValueInComments("Transcript", trID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ruleEntry;

	}

	public static String getActionJson(IAction action, RuleEntry ruleEntry) {
		// The action must be an AbstractTriageAction. Its entry is set only for the serialization
		// so the JSON carries the rule entry, then reset to null so the action does not keep it.
		AbstractTriageAction actionImpl = (AbstractTriageAction) action;
		actionImpl.setEntry(ruleEntry);
		String actionJsonStr = PipelineUtil.createJSONStringwithoutExpose(action);
		// Line breaks become the literal NEW_LINE so the JSON fits on one line; "a\nb" becomes
		// "aNEW_LINEb".
		actionJsonStr = actionJsonStr.replace("\n", "NEW_LINE");
		actionImpl.setEntry(null);
		return actionJsonStr;
	}

	public static Map<RuleEntry, List<IAction>> getTriageActionFromAudit(String jobId) {
		// A TreeMap ordered by RuleSetComparator, so rule entries that compare as equal share one
		// action list.
		Map<RuleEntry, List<IAction>> triageActionMap = new TreeMap<RuleEntry, List<IAction>>(new RuleSetComparator());
		try {
			IGPREntityDao jdbcTriageDao = MostUsedBeans.getIgprFactoryInstance()
					.getGPREntityDao("TriageDao");
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("JOB_ID", jobId);
			Map<Class, AbstractAdapter> adapterMap  = new HashMap<Class, AbstractAdapter>();
			// AbstractSureCallDataFileAdapter is registered for AbstractTriageAction values while
			// the JSON strings are parsed.
			adapterMap.put(AbstractTriageAction.class, new AbstractSureCallDataFileAdapter());
			@SuppressWarnings("unchecked")
			Map<String, List<String>> triageActionMapFromDB = (Map<String, List<String>>) jdbcTriageDao
					.getEntityData(null, "GET_TRIAGE_ACTION_FROM_AUDIT", paramMap);
			if (triageActionMapFromDB != null && (!triageActionMapFromDB.isEmpty())) {
				// The DAO returns each action name with its list of JSON strings. SUPPRESS strings
				// become SuppressAction objects, and HGVS_CODING and RECATEGORIZATON strings
				// become ReCategorizationAction objects.
				List<List<?>> actionLists = triageActionMapFromDB.entrySet().stream().map(entry -> {
					ActionName actionName = ActionName.getAction(entry.getKey());
					List<?> actionList = null;
					List<String> actionStrList = entry.getValue();
					switch (actionName) {
					case SUPPRESS:
						actionList = getAction(adapterMap, actionStrList, SuppressAction.class);
						break;
					case HGVS_CODING:
						actionList = getAction(adapterMap, actionStrList, ReCategorizationAction.class);
						break;
					case RECATEGORIZATON:
						actionList = getAction(adapterMap, actionStrList, ReCategorizationAction.class);
						break;
					}
					return actionList;
				}).collect(Collectors.toList());

				actionLists.stream().forEach(list -> {
					List<AbstractTriageAction> actionFromList = list.stream().map(action -> {
						return (AbstractTriageAction) action;
					}).collect(Collectors.toList());
					// Each action is filed under the entry it was saved with, then its entry is
					// cleared, which leaves it in the same state getActionJson leaves actions in.
					actionFromList.stream().forEach(action -> {
						if (triageActionMap.get(action.getEntry()) == null) {
							triageActionMap.put(action.getEntry(), new ArrayList<>());
						}
						triageActionMap.get(action.getEntry()).add(action);
						action.setEntry(null);
					});
				});

			}
		} catch (Exception e) {
			// Any exception is printed, and the map built up to that point is returned.
			e.printStackTrace();
		}
		return triageActionMap;
	}

	private static List<Object> getAction(Map<Class, AbstractAdapter> adapterMap, List<String> actionStrList,
			Class _class) {
		List<Object> actionList;
		// Null and blank strings are skipped; every other string is parsed into an instance of
		// _class.
		actionList = actionStrList.stream().filter(actionStr -> (actionStr != null && (!actionStr.trim().isEmpty())))
				.map(action -> {
					return PipelineUtil.createObjectFromJSON(action.toString(), adapterMap, _class);
				}).collect(Collectors.toList());
		return actionList;
	}

	public static ArrayList<VcfRegionForHighlight> createRegionOfInterests(SureCallTableModel sureCallModel) {
		// Each entry gets a highlight padded by up to 40 on each side. The right pad shrinks to
		// half the gap to the next entry on the same chromosome, and that entry's left pad reuses
		// it, so an entry ending at 1000 followed by one starting at 1030 gives both a pad of 15.
		// The first entry's left pad is 40.
		int rightOffset = 40;
		int leftOffset = rightOffset;

		List<ITableEntry> allEntries = sureCallModel.getAllEntries();
		ArrayList<VcfRegionForHighlight> highlightsList = new ArrayList<VcfRegionForHighlight>();
		try {
			Iterator<ITableEntry> listIterator = allEntries.stream().iterator();
			// An empty model returns an empty list.
			if (!listIterator.hasNext()) {
				return highlightsList;
			}
			ITableEntry firstvcfEntry = (ITableEntry) listIterator.next();
			// secondvcfEntry is the entry being added, and firstvcfEntry already holds the one
			// after it. The loop ends once there is no next entry and the last one has been added.
			while (null != firstvcfEntry) {
				ITableEntry secondvcfEntry = firstvcfEntry;

				leftOffset = rightOffset;
				rightOffset = 40;

				if (listIterator.hasNext()) {
					firstvcfEntry = listIterator.next();
					if (firstvcfEntry instanceof VCFTableEntry) {
						// Shrink the offset to half the gap between neighbouring entries on the same chromosome
						if (((VCFTableEntry) firstvcfEntry).getVcfEntry().getChromosomeName()
								.equals(((VCFTableEntry) secondvcfEntry).getVcfEntry().getChromosomeName())) {
							// Overlapping neighbours give a negative gap and so a negative pad, so
							// a gap of -10 gives -5; integer division rounds towards zero, so a
							// gap of 31 gives 15.
							int geneDistance = firstvcfEntry.getStart() - secondvcfEntry.getEnd();
							if (rightOffset > geneDistance / 2) {
								rightOffset = geneDistance / 2;
							}
						}
					}
				}
				else {
					firstvcfEntry = null;
				}

                // Each entry is cast to VCFTableEntry; any exception, such as another entry kind,
                // ends the loop, and the highlights built so far are returned. Null category names
                // are passed as an empty array.
                if(sureCallModel.getCategoryNames() != null)
                    highlightsList.add(new VcfRegionForHighlight(sureCallModel, ((VCFTableEntry) secondvcfEntry).getVcfEntry(), sureCallModel.getCategoryNames(), leftOffset, rightOffset));
                else highlightsList.add(new VcfRegionForHighlight(sureCallModel, ((VCFTableEntry) secondvcfEntry).getVcfEntry(), new String[0], leftOffset, rightOffset));
			}

		} catch (Exception e) {
		}

		return highlightsList;

	}

	public static void updateChangeMapAndCheckSum(final KeyValueStorePropertyChange<String,Object> changeMap ,List<String> filePathList,String jobId){
		// Checksums are stored first, then listeners hear the Checked In status and
		// SET_COLUMN_EDITOR false, and the genome display's added intervals are cleared last.
		updateFileCheckSum(filePathList, jobId);
		changeMap.firePropertyChange("status", "Checked In");
		changeMap.firePropertyChange("SET_COLUMN_EDITOR", false);
		clearAddedIntervalsIfAny(changeMap);
	}

	/**
	 * Requests the genome display and clears the intervals added to it.
	 */
	private static void clearAddedIntervalsIfAny(final KeyValueStorePropertyChange<String,Object> changeMap) {
		try {
			// The request event is fired before GENOME_DISPLAY is read from the store, and a null
			// value means nothing is cleared. The stored object is cast to SureCallGenomeBrowser,
			// and any failure only logs to standard error.
			changeMap.firePropertyChange("REQUEST_CYSTOSEQ_GENOME_DISPLAY", true);
			Object genomeDisplay = changeMap.get("GENOME_DISPLAY");
			if (genomeDisplay != null) {
				((SureCallGenomeBrowser) genomeDisplay).clearAddedIntervals();
			}
		} catch (Exception e) {
			System.err.println("Can not clear Added Intervals if user close triage \n It will get cleared by default");
		}
	}

	public static void updateSuppressColor(JideTable table, int selectedRow, int vcfTableModelRow , SureCallGenomeBrowser sureCallGenomeBrowser) {
	    // The suppress flag, chromosome, start and end are read through model column lookups, so
	    // SUPPRESS, CHROM, START and END must exist and hold Boolean, String and Integer values.
	    boolean suppressed = (boolean)table.getModel().getValueAt(selectedRow, SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName()));
	    String chr = (String)table.getModel().getValueAt(selectedRow, SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName()));
	    double start = ((Integer)table.getModel().getValueAt(selectedRow, SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.START.getDisplayName()))).doubleValue();
	    double end   = ((Integer)table.getModel().getValueAt(selectedRow, SureCallViewUtils.getColumnIndexForModel(table.getModel(), TriageColumnsManager.TriageColumnNames.END.getDisplayName()))).doubleValue();

	    // A missing or non-integer clone cell prints its trace and leaves clone at -1.
	    int clone	 = -1;
	    try {
	    	clone = ((Integer)table.getModel().getValueAt(selectedRow,SureCallViewUtils.getColumnIndexForModel(table.getModel(),TriageColumnsManager.TriageColumnNames.AIO_CLONE.getDisplayName()))).intValue();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    int selectedColumn = table.getSelectedColumn();
		  // When the selected cell is in the Clone column, the genomic view is told to reload a
		  // single chromosome.
		  if (table.convertColumnIndexToModel(selectedColumn) == SureCallViewUtils.getColumnIndexForModel(table.getModel(),"Clone"))
	    {

	      sureCallGenomeBrowser
	        .getCytoSeqMainPanel().getGenomicViewChartPanel().setReloadSingleChromosome(true);
	    }
	    // Every renderer of the genomic view gets the interval marked as suppressed or not; only
	    // the custom panels below filter by clone.
	    for (IDataRenderer r : sureCallGenomeBrowser.getCytoSeqMainPanel().getGenomicViewChartPanel().getRenderer().values())
	    {
	      AbstractDataRenderer renderer = (AbstractDataRenderer)r;
	      if (suppressed) {
	        renderer.addToSuppressedSet(new Interval(chr, start, end), true);
	      } else {
	        renderer.addToSuppressedSet(new Interval(chr, start, end), false);
	      }
	    }

	    for (ChartPanel chp : sureCallGenomeBrowser.getCytoSeqMainPanel().getCustomDataChartPanelList()) {
	      for (IDataRenderer r : chp.getRenderer().values()) {
	        // Of the custom panels, only LOH and aberration renderers are updated.
	        if (((r instanceof LOHRenderer)) || ((r instanceof AberrationDataRenderer))) {
	          AbstractDataRenderer renderer = (AbstractDataRenderer)r;
	          boolean apply = true;
	          // A custom renderer is tied to a clone by the number that starts its input file
	          // name, counted from 0: "2_seg.txt" belongs to clone 3 and "ltempSeg4.txt" to clone
	          // 5. Only the matching clone's renderers change, while names of neither form, or
	          // with a non-numeric number, are always changed.
	          String fileName = new File(renderer.getDataProvider().getInputFile()).getName();
	          if (fileName.contains("_")) {
	            String[] split = fileName.split("_");
	            String index = split[0];
	            try {
	              int ind = Integer.valueOf(index).intValue() + 1;
	              if (ind != clone)
	              {
	                apply = false;
	              }
	            } catch (NumberFormatException e) {
	              e.printStackTrace();
	            }
	          } else if (fileName.startsWith("ltempSeg")) {
	            fileName = fileName.replace("ltempSeg", "");
	            String index = fileName.substring(0, fileName.indexOf("."));
	            try {
	              int ind = Integer.valueOf(index).intValue() + 1;
	              if (ind != clone)
	              {
	                apply = false;
	              }
	            } catch (NumberFormatException e) {
	              e.printStackTrace();
	            }
	          }
	          if (apply) {
	            if (suppressed) {
	              renderer.addToSuppressedSet(new Interval(chr, start, end), true);
	            } else {
	              renderer.addToSuppressedSet(new Interval(chr, start, end), false);
	            }
	          }
	        }
	      }
	    }
	    // The location controller updates last, after all renderers hold the new suppression
	    // state.
	    GenomicLocationController.getInstance().callUpdateLocation();
	}

	public static boolean reloadModels(List<SureCallTableModel> modelList,  JideTable table ,IGenomeDisplay genoemDaply) {
	      // A null list returns false before anything is cleared.
	      if (modelList == null) {
	        return false;
	      }
	      if ((genoemDaply != null) && ((genoemDaply instanceof SureCallGenomeBrowser))) {
	        ((SureCallGenomeBrowser)genoemDaply).clearAddedIntervals();
	      }
	      // The table's tab key comes from its underlying SureCallTableModel, so table must not be
	      // null at this point.
	      String tabKey = ((SureCallTableModel)TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class)).getTriageTabData().getTabKey();
	      for (SureCallTableModel tableModel : modelList) {
	        if (tableModel != null) {
	          String tabkey = tableModel.getTriageTabData().getTabKey();
	          // Only models whose tab key is CNV, CYTO_CNV, CYTO_SNP or Result are reloaded, and
	          // only the one whose key matches the table's tab, ignoring case, gets its count
	          // label refreshed.
	          if ((tabkey.equals("CNV")) || (tabkey.equals("CYTO_CNV")) || (tabkey.equals("CYTO_SNP")) || (tabkey.equals("Result"))) {

	            tableModel.reload();

	            if (tabKey.equalsIgnoreCase(tabkey)) {
	              displayTypeCount(tableModel);
	            }
	          }
	        }
	      }
	      // After reloading, the first row is selected, the browser's loaded flags and legend load
	      // count are reset, and row 0's suppression is applied again. true is returned only when
	      // a row was selected and a SureCallGenomeBrowser was given.
	      if ((table != null) && (table.getRowCount() > 0)) {
	        table.setRowSelectionInterval(0, 0);
	        if ((genoemDaply != null) && ((genoemDaply instanceof SureCallGenomeBrowser))) {

	          SureCallGenomeBrowser browser = (SureCallGenomeBrowser) genoemDaply;
	          browser.getCytoSeqMainPanel().getGenomicViewChartPanel().setAllHorizontalDataLoaded(false);
	          browser.getCytoSeqMainPanel().getGenomicViewChartPanel().setAllVerticalDataLoaded(false);
	          browser.getCytoSeqMainPanel().getCytobandPanel().getLegendPanel().resetLoadCount();
	          updateSuppressColor(table, 0, 0, browser);

	          return true;
	        }
	      }
	      return false;
	}

	public static String getAnnotationVersion(SureCallTableModel sureCallModel){
		// Defaults to V1; otherwise the last path element of SELECTED_VERSION_OF_ANNOTATIONS is
		// used, so /data/annotations/v3 gives v3. When job arguments exist, the chain through data
		// file and analysis method must be non-null.
		String annotVersion = "V1";
		Object versionObject = null;
		if(sureCallModel.getSureCallJobArgs() != null){
		 versionObject = sureCallModel.getSureCallJobArgs()
				.getJobArguements().getSureCallDataFile()
				.getAnalysisMethod().getParamMap().get("SELECTED_VERSION_OF_ANNOTATIONS");
		}
		if(versionObject != null){
			annotVersion = new File(String.valueOf(versionObject)).getName();
		}
		return annotVersion;
	}
	/**
	 *Get Color from property File.
	 * @param key
	 * @return
	 */
	public static Color getColorFromConfig(final String key) {
		Color color = null;
		// The property holds r,g,b or r,g,b,a with optional spaces: "255, 0, 0" gives opaque red
		// and "0,0,255,128" a half-transparent blue. A missing key, fewer than three or more than
		// four parts, or a non-numeric part gives null, the last after printing a trace. Values
		// outside 0 to 255 make the Color constructor throw IllegalArgumentException, which is not
		// caught.
		String sysColor = PipelineUtil.getProperty(key);
		if (sysColor !=null) {
			try {
				String[] colorArray = sysColor.split(",");
				if (colorArray == null || colorArray.length < 3)
					return null;
				int r = Integer.valueOf(colorArray[0].trim());
				int g = Integer.valueOf(colorArray[1].trim());
				int b = Integer.valueOf(colorArray[2].trim());
				if (colorArray.length == 3) {
					color = new Color(r, g, b);
				}else if (colorArray.length == 4) {
					int alpha = Integer.valueOf(colorArray[3].trim());
					color = new Color(r, g, b,alpha);
				}else {
					return null;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return color;
	}

	/**
	 * Re-Set the title for Triage Frame as Appended and activated ruleSets 
	 * 
	 * @param checkedRuleSets
	 * @param currentJobid
	 * @param userName
	 */
	public static void reSetTriageTitleWithAppliedRuleSets(List<String> checkedRuleSets,String currentJobid,String userName) {
		// The title is set on the shared MainApp.triageFrame.
		String appliedRuleSets = getAppliedRuleSetDisplayName(checkedRuleSets,currentJobid,userName);
		GenePanelUtility.setTriageTitleWithRuleSets(MainApp.triageFrame, appliedRuleSets);
	}

	/**
	 * Get All the Applied rule Set DisplayName for 
	 * a user
	 * 
	 * @param checkedRuleSets
	 * @param currentJobid
	 * @param userName
	 * @return
	 */
	public static String getAppliedRuleSetDisplayName(List<String> checkedRuleSets,String currentJobid,String userName) {
		// Saved rule sets come first, then the checked ones, each as its display name followed by
		// "->", and the final "->" is removed: saved A and checked B give A->B. Names are not
		// de-duplicated, and with no rule sets the result is empty. Each name must resolve to a
		// rule set for userName.
		StringBuilder appliedRuleSetBuilder = new StringBuilder();
		//Append Saved ruleSets
         GenePanelUtility.getSavedAppliedRuleSets(currentJobid).forEach(ruleset -> {
			appliedRuleSetBuilder.append(RuleSetUtil.getRuleSetByName(ruleset,userName).getDisplayName() + "->");
		});
         //Append Newly activated ruleSets
         checkedRuleSets.forEach(ruleset -> {
      	  appliedRuleSetBuilder.append(RuleSetUtil.getRuleSetByName(ruleset, userName).getDisplayName() + "->");
         });
		String appliedRuleSet = appliedRuleSetBuilder.toString();
		final String ruleSetDemilitated = "->";
		int ruleSetDemilitatedLen = ruleSetDemilitated.length();
		if (appliedRuleSet.endsWith(ruleSetDemilitated) && appliedRuleSet.length() > ruleSetDemilitatedLen) {
			appliedRuleSet = appliedRuleSet.substring(0, appliedRuleSet.length() - ruleSetDemilitatedLen);
		}
		return appliedRuleSet;
	}
	
	/**
	 * Gives the Selected Genome build for the job.
	 * 
	 * @param sureCallModel
	 * @return
	 */
	public static String getGenomeBuild(SureCallTableModel sureCallModel) {
		// Without job arguments, the default build for entities is returned.
		if(sureCallModel.getSureCallJobArgs() != null){
			return sureCallModel.getSureCallJobArgs().getJobArguements().getGenomeBuild();
		}
		return GenomeBuildUtil.getDefaultGenomeBuildForEntity();
	}
	
	public static boolean getJobTriageStatus(String jobID){
		int totalCount=0;
		boolean result = false;
		IGPREntityDao gprEntityDao  = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		// IS_JOB_TRIAGE_OPEN returns a count that is unboxed to int, so it must be a non-null
		// Integer; zero or less gives false.
		totalCount= (int)gprEntityDao.getEntityData(jobID, "IS_JOB_TRIAGE_OPEN", null);
		if(totalCount>0) return true;//job is open in triage
	   return result; 
	}
	public static List<SampleNoteEntity> getSampleNotes(String jobId){
		 // The JDBCSampleNoteDao bean returns the notes for the job by its ID.
		 IGPREntityDao gprDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JDBCSampleNoteDao");
		 return (List<SampleNoteEntity>)gprDao.getEntityByID(jobId);
	}
	
	public static int getDataFileSizeForAIO(ISureCallDataFile dataFile,int dataFileSize){
	   // Only an AIOSureCallDataFile whose IS_MATCHED_NORMAL property is present, non-blank and
	   // not "true" ignoring case lowers the size by one: 3 with "false" gives 2, and so does
	   // "no", while "TRUE" or no property keeps 3. Any other data file returns dataFileSize
	   // unchanged.
	   int size = dataFileSize;	
	   if(	dataFile != null
			    && 	(dataFile instanceof AIOSureCallDataFile)
			    ){
			    	AIOSureCallDataFile aioDataFile = (AIOSureCallDataFile)dataFile;
			    	ExtendedTreeMap sampleProperties = aioDataFile.getSampleProperties();
			    	if(sampleProperties != null){
			    		Object object = sampleProperties.get("IS_MATCHED_NORMAL");
			    		System.out.println("IS_MATCHED_NORMAL"+":"+object);
			    		if(object != null && !(object.toString().trim().isEmpty())){
			    			boolean isMatchedNormal = Boolean.valueOf((object.toString().trim()));
			    			if(!isMatchedNormal){
			    				size = dataFileSize -1;			    				
			    			}
			    		}
			    	}
			    }
		
		return size;
		
	   }

	public static void main(String[] args) {
		SureCallJobArguements sureCallJobArgs = null;
		// Prints the rows returned by getAIOIntervals gene by gene, each row as its values joined
		// by tabs.
		Map<String , ArrayList<LinkedHashMap<String,String>>> result = getAIOIntervals(sureCallJobArgs);
		Iterator<String> iterator = result.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			ArrayList<LinkedHashMap<String,String>> list = result.get(key);
			for(LinkedHashMap<String,String> row : list){
				StringBuffer buffer = new StringBuffer();
				for(Iterator<String> itr  = row.keySet().iterator() ; itr.hasNext();){
					final String colName = itr.next();
					buffer.append(row.get(colName) + "\t");
				}
				System.out.println(buffer.toString());
			}
		}
	}
	
	/**
	 * Returns the intervals of the design genes found in the merged vcf of the job.
	 * 
	 * Returning a map Key = GeneCode , Value = List of linked hash map Consists
	 * (Gene,Type,Position,Ref,Alt,Details,Primary Effect,HGVS,Notes).
	 * 
	 * @param sureCallJobArgs
	 * @return
	 */
	public static Map<String, ArrayList<LinkedHashMap<String, String>>> getAIOIntervals(
			SureCallJobArguements sureCallJobArgs) {
		// The merged VCF is written first and then loaded whole into memory. Results are keyed by
		// design gene, with one row per record per gene, appended in file order.
		String fullPathToMergedVCF = exportMergedVCF(sureCallJobArgs);
		Map<String, ArrayList<LinkedHashMap<String, String>>> regionsOfInterest = new HashMap<>();

		final ArrayList<String> geneListFromDesign = getGeneListFromDesign(sureCallJobArgs);
		final VcfFileIterator vcfItr = new VcfFileIterator(fullPathToMergedVCF);

		final List<VcfEntry> vcfEntries = vcfItr.load();

		for (VcfEntry vcfEntry : vcfEntries) {
			// A symbolic ALT such as <DEL> marks a CNV. Its GENEINFO is a comma list whose items
			// may carry a suffix after a colon, so GENE1:11,GENE2:22 yields GENE1 and GENE2, and a
			// missing or "." value skips the record.
			if (vcfEntry.getAltsStr().contains("<")) { // CNV record
				HashMap<String, String> info = vcfEntry.getInfo();
				if (info != null) {
					Set<String> keySet = info.keySet();
					if (keySet != null && keySet.contains("GENEINFO")) {
						String infoValue = info.get("GENEINFO");
						if (infoValue == null || infoValue.equals(".")) {
							continue;
						}
						final String[] infoValueArray = infoValue.split(",");
						// The set keeps a gene that appears twice in one record from producing two
						// rows.
						final HashSet<String> geneSet = new HashSet<>();
						for (String item2 : infoValueArray) {
							if (item2.contains(":")) {
								final String[] split2 = item2.split(":");
								item2 = split2[0];
							}
							if (geneListFromDesign.contains((item2))) {
								geneSet.add((item2));
							}
						}
						for (String gene : geneSet) {
							updateMapForCNVVariant(regionsOfInterest, gene, vcfEntry);
						}
					}
				}

			} else { // SV or SNP record
				// An ALT containing a colon is a translocation. Its GENE value before the first |
				// is split on commas, and a value of "." or "|" alone skips the record.
				if (vcfEntry.getAltsStr().contains(":")){
					// SV record
					String geneInfo = vcfEntry.getInfo("GENE");
					if (geneInfo == null || geneInfo.equals(".") || geneInfo.equals("|"))
						continue;
					String[] geneListSV = geneInfo.split("\\|");
					try {
						geneListSV = geneListSV[0].split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}
					HashSet<String> geneSetSV = new HashSet<String>();
					for (String gene : geneListSV) {
						if (geneListFromDesign.contains(gene)) {
							geneSetSV.add(gene);
						}
					}
					for (String gene : geneSetSV) {
						updateMapForSVVariant(regionsOfInterest, gene, vcfEntry);
					}
				} else {
					// SNP entry
					if (vcfEntry.isSnp() || vcfEntry.isInDel()) {
						// Only SNPs and indels are used here; other records without a colon or <
						// in ALT add nothing. Each comma-separated EFF effect is asked for its
						// gene, and design genes are collected once per record.
						final String info = vcfEntry.getInfo("EFF");
						if (info == null || info.equals(".")){
							continue;
						}
						String[] splitStr = info.split(",");
						HashSet<String> geneSet = new HashSet<String>();
						for (int k = 0; k < splitStr.length; k++) {
							String[] eff_Gene = vcfEntry.getPrimaryEffectTranscript(info, k, "EFF.GENE");
							if (eff_Gene.length > 1 && eff_Gene[1] != null) {
								String gene = eff_Gene[1];
								if (geneListFromDesign.contains(gene)) {
									geneSet.add(gene);
								}
							}
						}

						for (String gene : geneSet) {
							updateMapForSNPVariant(regionsOfInterest, gene, vcfEntry);
						}
					}
				}

			}
		}

		try {
			// The iterator is closed after all entries are loaded; a failure to close only prints
			// its trace.
			vcfItr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regionsOfInterest;
	}

	private static void updateMapForCNVVariant(
			Map<String, ArrayList<LinkedHashMap<String, String>>> regionsOfInterest, String geneCode,
			VcfEntry vcfEntry) {
		// A missing list is created and put back after the row is appended, so the rows for a gene
		// keep record order.
		ArrayList<LinkedHashMap<String, String>> arrayList = regionsOfInterest.get((geneCode));
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		final LinkedHashMap<String, String> lhMap = new LinkedHashMap<>();
		lhMap.put("GENE", (geneCode));
		lhMap.put("Variant_Type", "CNV");
		// POSITION runs from the 1-based start to the INFO END value, so start 999 with END 5000
		// on chr2 gives chr2:1000-5000.
		lhMap.put("POSITION",
				vcfEntry.getChromosomeNameOri() + ":" + (vcfEntry.getStart() + 1) + "-" + vcfEntry.getInfo().get("END"));
		lhMap.put("REF", "NA");
		lhMap.put("ALT", "NA");
		// DETAILS is Loss when ALT contains <DEL> and Gain otherwise, followed by the CN value in
		// brackets, such as Loss[1].
		String category = vcfEntry.getAltsStr().contains("<DEL>") ? "Loss" : "Gain";
		String details = category + "[" + vcfEntry.getInfo("CN") + "]";
		lhMap.put("DETAILS", details);
		lhMap.put("Primary_Effect", "NA");
		lhMap.put("HGVS", "NA");
		String info = vcfEntry.getInfo("Notes");
		// Notes are converted from their VCF escaping by GenePanelUtility, and a lone "." becomes
		// empty; the SV and SNP rows do the same.
		info = GenePanelUtility.convertVCFCharsTONormal(info);
		if (info.equals(".")) {
			info = "";
		}
		lhMap.put("Notes",info);

		arrayList.add(lhMap);
		regionsOfInterest.put(geneCode, arrayList);
	}

	private static void updateMapForSVVariant(
			Map<String, ArrayList<LinkedHashMap<String, String>>> regionsOfInterest, String geneCode,
			VcfEntry vcfEntry) {
		ArrayList<LinkedHashMap<String, String>> arrayList;
		arrayList = regionsOfInterest.get((geneCode));
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		final LinkedHashMap<String, String> lhMap = new LinkedHashMap<>();
		lhMap.put("GENE", (geneCode));
		lhMap.put("Variant_Type", "Translocation");
		String matePos = "";
		// MATEPOS commas become |, so start 1000 on chr1 with MATEPOS chr9:500,chr9:600 gives
		// chr1:1001|chr9:500|chr9:600; without MATEPOS the position ends in |. DETAILS holds the
		// raw GENE value.
		if (vcfEntry.getInfo("MATEPOS") != null)
			matePos = vcfEntry.getInfo("MATEPOS").replaceAll(",", "|");
		String feature = vcfEntry.getChromosomeNameOri() + ":" + (vcfEntry.getStart() + 1) + "|" + matePos;
		lhMap.put("POSITION", feature);
		lhMap.put("REF", vcfEntry.getRef());
		lhMap.put("ALT", vcfEntry.getAltsStr());
		String gene = vcfEntry.getInfo("GENE");
		lhMap.put("DETAILS", ((gene != null && !gene.isEmpty()) ? gene : ""));
		lhMap.put("Primary_Effect", "NA");
		lhMap.put("HGVS", "NA");
		String info = vcfEntry.getInfo("Notes");
		info = GenePanelUtility.convertVCFCharsTONormal(info);
		if (info.equals(".")) {
			info = "";
		}
		lhMap.put("Notes", info);

		arrayList.add(lhMap);
		regionsOfInterest.put(geneCode, arrayList);
	}

	private static void updateMapForSNPVariant(
			Map<String, ArrayList<LinkedHashMap<String, String>>> regionsOfInterest, String geneCode,
			VcfEntry vcfEntry) {
		ArrayList<LinkedHashMap<String, String>> arrayList;
		arrayList = regionsOfInterest.get((geneCode));
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		final LinkedHashMap<String, String> lhMap = new LinkedHashMap<>();
		lhMap.put("GENE", (geneCode));
		// Anything that is neither a SNP nor an insertion is labelled Deletion. POSITION is the
		// chromosome and the 1-based start, so start 12345 on chr3 gives chr3:12346, and DETAILS
		// holds the VCF ID.
		if (vcfEntry.isSnp())
			lhMap.put("Variant_Type", "SNP");
		else if (vcfEntry.isIns()) {
			lhMap.put("Variant_Type", "Insertion");
		} else {
			lhMap.put("Variant_Type", "Deletion");
		}
		lhMap.put("POSITION", vcfEntry.getChromosomeNameOri() + ":" + (vcfEntry.getStart() + 1));
		lhMap.put("REF", vcfEntry.getRef());
		lhMap.put("ALT", vcfEntry.getAltsStr());
		String details = vcfEntry.getId();
		lhMap.put("DETAILS", details);
		lhMap.put("Primary_Effect", "");
		lhMap.put("HGVS", "");

		String effectsStr = vcfEntry.getInfo("EFF");
		// EFF strings of one character or less leave Primary_Effect and HGVS empty.
		// SEL_PRIMARY_EFF picks which effect is primary, and a missing or non-numeric value leaves
		// index 0.
		if (effectsStr != null && effectsStr.length() > 1) {
			int sel_pri_eff_index = 0;
			try {
				sel_pri_eff_index = Integer.parseInt(vcfEntry.getInfo("SEL_PRIMARY_EFF"));
			} catch (Exception e) {
				// falls back to the first effect
			}
			String[] eff = vcfEntry.getPrimaryEffectTranscript(effectsStr, sel_pri_eff_index, "EFF.EFFECT");
			if (eff.length > 1 && eff[1] != null) {
				lhMap.put("Primary_Effect", eff[1]);
			}
			String hgvs = vcfEntry.getInfo("HGVS");
			try {
				// HGVS is split on ")," and ")", and the chosen piece keeps only the text after
				// its last comma: with (T1,c.1A>G),(T2,c.5del) and index 1 the pieces are
				// (T1,c.1A>G and (T2,c.5del, giving c.5del. An index past the pieces leaves HGVS
				// empty, and a missing HGVS value prints a trace and leaves it empty as well.
				String[] hgvsArray = hgvs.split("\\),|\\)");
				if (sel_pri_eff_index < hgvsArray.length) {
					String v = hgvsArray[sel_pri_eff_index];
					lhMap.put("HGVS", v.substring(v.lastIndexOf(",") + 1, v.length()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String info = vcfEntry.getInfo("Notes");
		info = GenePanelUtility.convertVCFCharsTONormal(info);
		if (info.equals(".")) {
			info = "";
		}
		lhMap.put("Notes", info);
		arrayList.add(lhMap);
		regionsOfInterest.put(geneCode, arrayList);
	}

	private static ArrayList<String> getGeneListFromDesign(SureCallJobArguements sureCallJobArgs) {
		// Only the first data file's design info is read, and its AIO_DESIGN_GENE_TRACK value is
		// the path of the design gene file. Genes keep file order and duplicates, and lookups
		// against the list are linear contains calls.
		HashMap designInfo_Sample1 = (HashMap) ((AbstractSureCallDataFile)sureCallJobArgs.getJobArguements().getSureCallDataFile().getDataList().get(0)).getDesignInfo();
		final Object aio_design_gene = designInfo_Sample1.get("AIO_DESIGN_GENE_TRACK");
		File genelistFile = new File(aio_design_gene.toString());

		ArrayList<String> geneListFromDesign = new ArrayList<>();
		GPRDesign.getGeneListFromDesignGeneFile(genelistFile).forEach(aioDesignGene -> {
			geneListFromDesign.add(((AioDesignGene) aioDesignGene).getGene());
		});
		return geneListFromDesign;
	}

	private static String exportMergedVCF(SureCallJobArguements sureCallJobArgs) {


		// Get all the flags to be passed to the exporter
		boolean isAIOPayor = PipelineUtil.isAIO(sureCallJobArgs);
		boolean isWithCNV = false;
		String format;
		String cnvFile = null;
		String genoomeRef = null;
		List<String> outputCNVList = sureCallJobArgs.getOutputCNVList();
		JobArguments jobArguements = sureCallJobArgs.getJobArguements();
		boolean isAddHeader = true;
		// The header flag uses the raw analysis type: TUMOR and TRIO turn it off, and a null type
		// keeps it on.
		if (jobArguements.getAnalysisType() == AnalysisType.TUMOR
				|| jobArguements.getAnalysisType() == AnalysisType.TRIO) {
			isAddHeader = false;
		}
		// Only the first CNV output is used, and the genome reference is read only when a CNV
		// output exists.
		if (outputCNVList != null && outputCNVList.size() > 0) {
			isWithCNV = true;
			cnvFile = outputCNVList.get(0);
			genoomeRef = jobArguements.getGenomeReference();
		}
		boolean withTranslocation = PipelineUtil.runtransLocation(sureCallJobArgs);
		// The translocation VCF is expected in the job folder as SAMPLE_ID plus
		// _translocation.vcf, so sample S1 gives S1_translocation.vcf.
		File translocationFile = new File(jobArguements.getJobFolder() + File.separator
				+ jobArguements.getJobProperties().get("SAMPLE_ID") + "_translocation.vcf");
		AnalysisType analysisType = jobArguements.getAnalysisType();
		if(analysisType == null){
			analysisType = AnalysisType.SINGLE_SAMPLE;
		}
		boolean isPairCNVFormatAnalysis = analysisType.equals(AnalysisType.TUMOR) && isWithCNV;
		// Format choice, later rules winning: SINGLE_SAMPLE, TRIO and TUMOR without CNV give SNP,
		// CYTOSEQ gives CNV, TUMOR with CNV gives PairCNV, and any other type gives AIO.
		// Translocation then forces SV, and PipelineUtil.isAIO forces AIO over everything; a null
		// type counts as SINGLE_SAMPLE.
		if(analysisType.equals(AnalysisType.SINGLE_SAMPLE) || analysisType.equals(AnalysisType.TRIO)
				|| (analysisType.equals(AnalysisType.TUMOR) && (!isWithCNV))) {
			format = "SNP";
		} else if(analysisType.equals(AnalysisType.CYTOSEQ)){
			format = "CNV";
		} else {
			format = (isPairCNVFormatAnalysis) ? "PairCNV" :"AIO";
		}

		if(withTranslocation)
			format = "SV";
		if(isAIOPayor)
			format = "AIO";
		String fullPathToMergedVCF = "";

		File vcfFile = new File(sureCallJobArgs.getOutputVCFList().get(0));

		// Merge the VCF or read in case of No CNV
		ArrayList<String> argumentList = new ArrayList<String>();
		// Arguments run: format, the VCF_EXPORT_FORMAT property, the first output VCF, the extra
		// inputs, the output path and, with CNV, the genome reference. TUMOR with CNV and no
		// translocation gives PairCNV, property, VCF, CNV file, output, reference.
		argumentList.add(format);
		argumentList.add(PipelineUtil.getProperty("VCF_EXPORT_FORMAT"));
		argumentList.add(vcfFile.getAbsolutePath());


		// Outside AIO the translocation file replaces the CNV file; in AIO the CNV file stays and
		// the translocation file follows it.
		if (withTranslocation && (!isAIOPayor)) {
			argumentList.add(translocationFile.getAbsolutePath());
		} else if (isWithCNV) {
			argumentList.add(new File(cnvFile).getAbsolutePath());
		}
		if (withTranslocation && isAIOPayor) {
			argumentList.add(translocationFile.getAbsolutePath());
		}

		File applicationTempdir = new File(
				PipelineUtil.getProperty("APPLICATION_TEMP_DIR"));
		// The file name carries the current time in milliseconds, so each call names a new file
		// under APPLICATION_TEMP_DIR. The path is returned so getAIOIntervals can load it.
		fullPathToMergedVCF = applicationTempdir.getAbsolutePath() + File.separator + "TEMP_MERGED"+System.currentTimeMillis() + ".vcf";


		System.out.println(
				"Generated temp merged VCF @ location " + fullPathToMergedVCF);
		argumentList.add(fullPathToMergedVCF);


		if (isWithCNV) {
			argumentList.add(new File(genoomeRef).getAbsolutePath());
		}

		String args[] = new String[argumentList.size()];
		args = argumentList.toArray(args);

		FormatConverter.convertVCF(args,true,isAddHeader);
		return fullPathToMergedVCF;
		
	}

}

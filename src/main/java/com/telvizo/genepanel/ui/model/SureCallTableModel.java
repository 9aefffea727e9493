/*
 * Serves triage rows to a Swing table: rows are read lazily from the tab's input file by a loader
 * that the entries loader factory picks for that file, and each cell is resolved by handing a
 * TriageColumn plus a context map to the row entry. Edits go through setInfo, which optionally
 * audits them before the entry changes. Column order and visibility are read from and written back
 * to the local user settings, under a key built from analysis type and tab key. The table type
 * object supplies per-type rules for display fields, editability and saving. Several report
 * helpers turn unsuppressed rows into lists or maps of strings. Setup must happen first:
 * triageColumns is set and afterPropertiesSet runs, and the input file and table type are set
 * before the first load.
 */
package com.telvizo.genepanel.ui.model;

import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.triage.columnannotator.IColumnAnnotator;
import com.telvizo.genepanel.ui.genome.viewer.SCGenomeDisplay;
import com.telvizo.genepanel.ui.model.entry.ISearchNearestRow;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.TranslocationEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.model.loader.ITableModelFileLoader;
import com.telvizo.genepanel.ui.model.loader.TranslocationFileLoader;
import com.telvizo.genepanel.ui.model.loader.factory.EntriesLoaderFactory;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.ui.tables.CytoSeqTableType;
import com.telvizo.genepanel.ui.tables.ITableType;
import com.telvizo.genepanel.ui.tables.KVTableType;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.telvizo.genepanel.ui.tables.VCFTableType;
import com.telvizo.genepanel.ui.utility.ColorMapUtil;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.ISCTriageComponent;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;
import com.telvizo.genepanel.ui.viewer.TriageTableFilterPanel;
import com.telvizo.genepanel.util.ICommitFileChanges;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.ExtendedProperties;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.File;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.springframework.beans.factory.InitializingBean;

/**
 * Adds itself as its own TableModelListener in the constructor, so an UPDATE event fired while
 * still uninitialized makes the model load its rows from the input file.
 */
public class SureCallTableModel extends AbstractTableModel implements ISCTriageComponent, InitializingBean, javax.swing.event.TableModelListener, IAuditData, ICommitFileChanges, ISearchNearestRow,IClinicalReportHelper {

	private static final long serialVersionUID = 3452863902552873270L;
	private SureCallJobArguements sureCallJobArgs;
	private TriageColumns triageColumns;

	/**
	 * Null until the first successful read, and again after clean; getRowCount reports 0 while it
	 * is null.
	 */
	private java.util.List<ITableEntry> allEntries;
	/**
	 * Chooses the per-type behaviour; getValueAt builds a different context map for VCFTableType
	 * and KVTableType, and the custom track and KV column lists exist only for VCFTableType.
	 */
	private ITableType tableType;
	private ITableModelFileLoader entriesLoader;
	private TriageTabData triageTabData;
	private EntriesLoaderFactory loaderFactory;
	private String[] categoryNames;
	private String categorizationUsed;
	private java.util.ArrayList<String> bamFiles = new java.util.ArrayList<>();
	/**
	 * Gates lazy loading: set true after the file is read, and set false when reading throws or
	 * clean discards the rows, so the next getAllEntries or UPDATE event reads again.
	 */
	private boolean initialized = false;
	/**
	 * Shared with the row entries through the "changedBitSet" key that setInfo puts in each edit
	 * map; reload clears it.
	 */
	private BitSet changedRowEntries;
	private java.util.ArrayList<String> appliedFiltersName = new java.util.ArrayList<>();
	private java.util.HashMap<String, com.jidesoft.filter.Filter> appliedFilters = new java.util.HashMap<>();
	/**
	 * Passed to the loader on every read, so the loader can use the same BitSet instance that
	 * callers get from getSearchResultBitSet.
	 */
	private BitSet searchResultBitSet = new BitSet();
	/**
	 * load uses this object both as a synchronized monitor and as a ReentrantLock around the file
	 * read.
	 */
	ReentrantLock lock = new ReentrantLock();
	/**
	 * Combined with triageColumns.isColumnsEditable in isCellEditable; both must be true for the
	 * data source to count as editable.
	 */
	private boolean columEditable;
	private boolean isTrackBasedAnnotationFlag;
	private String selectedTrackName;
	private Condition lockCondition;
	/**
	 * Read from the classpath resource /config/BackboneConfig.properties after each file read, set
	 * to null when that read fails, and passed to VCF entries under
	 * "annotationNamesFromProperties".
	 */
	private java.util.Properties annotationNamesFromProperties;
	private boolean audit = true;
	private TriageTableFilterPanel triageTableFilterPanel;
	private com.telvizo.genepanel.action.factory.ActionFactory actionFactory;
	/**
	 * Set by reload and not cleared here, so every later read skips restoring column visibility
	 * from user settings.
	 */
	private boolean reloadFlage = false; 
	private java.util.ArrayList<String> designList = new java.util.ArrayList<String>();
	/**
	 * Filled only when the loader is a TranslocationFileLoader; for other files it keeps its
	 * previous value.
	 */
	private int highestLevel=0;
	

	public java.util.ArrayList<String> getDesignList() {
		return designList;
	}

	/**
	 * Fills designList once: a non-empty list returns at once. The TRIAGE_TRACK_FILE_NAMES
	 * property is split on commas, and the display adds the design tracks it finds for those names
	 * into designList; an absent or blank property leaves the list empty, so the next call tries
	 * again.
	 */
	public void populateDesignTracks(SCGenomeDisplay display) {
		if(designList.size()!=0) return;
		String trackFileNames = PipelineUtil.getProperty("TRIAGE_TRACK_FILE_NAMES");
		if(trackFileNames!=null && trackFileNames.trim().length()>0){			
			String[] trackFileNameArray = trackFileNames.split("[,]");
			if(trackFileNameArray!=null && trackFileNameArray.length>0){
				java.util.ArrayList<String> trackFileList = new java.util.ArrayList<String>();
				display.getDesignTracks(designList, new java.util.ArrayList<>(), trackFileNameArray, this, trackFileList);
			}
		}
		
	}

	public void setDesignList(java.util.ArrayList<String> designList) {
		this.designList = designList;
	}

	public boolean isAudit() {
		return audit;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	/**
	 * Triggers the lazy load, so the first caller pays for reading the file; if that read fails
	 * this can still return null.
	 */
	public java.util.List<ITableEntry> getAllEntries() {
		if (!initialized) {
			load();
		}
		return allEntries;
	}

	public void setAllEntries(java.util.List<ITableEntry> allEntries) {
		this.allEntries = allEntries;
	}

	public BitSet getChangedRowEntries() {
		return changedRowEntries;
	}

	public void setChangedRowEntries(BitSet changedRowEntries) {
		this.changedRowEntries = changedRowEntries;
	}

	/**
	 * triageTabData and changedRowEntries are created here so setters and setInfo have objects to
	 * use before any injection.
	 */
	public SureCallTableModel() {
		triageTabData = new TriageTabData();
		changedRowEntries = new BitSet();
		// Self-registration is what lets tableChanged start a load when an UPDATE event arrives
		// before initialization.
		addTableModelListener(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {

		return allEntries != null ? allEntries.size() : 0;
		}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		// The context map depends on the table type: VCF rows also get sample types and the
		// annotation properties, KV rows get their row index under "ROW", and any other type gets
		// an empty map.
		try {
			java.util.HashMap<Object, Object> valueMap = new java.util.HashMap<>();

			if (tableType instanceof VCFTableType) {
				valueMap.put("vcf_FileName", triageTabData.getInputFile());
				valueMap.put("categories", getCategoryNames());
				valueMap.put("splittable", triageColumns.isColumnsSplittable());
				valueMap.put("sampleType", triageColumns.getSampleTypes());
				valueMap.put("annotationNamesFromProperties", annotationNamesFromProperties);

			} else if (tableType instanceof KVTableType) {
				valueMap.put("vcf_FileName", triageTabData.getInputFile());
				valueMap.put("categories", getCategoryNames());
				valueMap.put("splittable", triageColumns.isColumnsSplittable());
				valueMap.put("ROW",rowIndex);
			}

			try {
				// The row is fetched before the column is checked, so a bad row index throws here,
				// is caught by the inner handler, and yields an empty string.
				final ITableEntry entry = allEntries.get(rowIndex);

				// A non-negative index is a display column, not a position in the full column
				// list; an index past the display columns throws and also ends in the empty-string
				// fallback.
				if ((columnIndex >= 0) && (allEntries.size() > 0)) {
					return entry.getValueAt(getTriageColumns().getTriageDisplayColumns().get(columnIndex), valueMap);
				} else if (columnIndex == -2) {
					TriageColumn triageColumn = null;
					valueMap.put("SINGLE_CONSENSUS", true);
					return entry.getValueAt(triageColumn, valueMap);

				} else if (columnIndex == -3) {
					TriageColumn triageColumn = null;
					valueMap.put("DUPLEX_CONSENSUS", true);
					return entry.getValueAt(triageColumn, valueMap);

				} else {
					// Any other negative index, such as -1 from a failed column lookup, is only
					// reported, and the method then returns an empty string.
					System.err.println("incorrect column index " + columnIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reached after a reported bad index or an exception in the inner block; only an exception
		// while building the map returns null.
		return new String();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		// The suppress column is found by its display name in this model, so -1 means it is not
		// shown and the translocation branch cannot be taken.
		try {
			ITableEntry entry = allEntries.get(rowIndex);
			int suppressColumn = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this,
					TriageColumnNames.SUPPRESS.getDisplayName());

			// Only a Boolean written into the suppress column of a translocation row spreads to
			// other rows; every other edit changes just the edited entry.
			if ((entry instanceof TranslocationEntry) && (aValue instanceof Boolean) && (suppressColumn != -1 && suppressColumn == columnIndex)) {
				java.util.List<ITableEntry> somePossibleCombo = new java.util.ArrayList<>();
				TranslocationEntry transEntry = (TranslocationEntry) entry;
				// The edited entry goes first, then each entry whose match id is listed in its
				// matching IDs gets the same value, with the original row and column passed along
				// for each.
				somePossibleCombo.add(transEntry);
				// find some possible combination
				for (ITableEntry entry2 : allEntries) {
					TranslocationEntry btEntry = (TranslocationEntry) entry2;
					if ((transEntry.getMachingIDs() != null) && transEntry.getMachingIDs().contains(btEntry.getMatchId())) {

						somePossibleCombo.add(entry2);
				}
				}

				for (ITableEntry transEntry2 : somePossibleCombo) {
					setInfo(aValue, rowIndex, columnIndex, transEntry2);
				}

			} else {
				setInfo(aValue, rowIndex, columnIndex, entry);
			}

			// After any suppress edit the shared type counts are recomputed from this model
			// through TriageUtil.
			if (suppressColumn == columnIndex) {
				TriageUtil.displayTypeCount(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The column comes from the display columns, so columnIndex is a view-order index; an index
	 * outside them throws before anything is audited or changed.
	 */
	public void setInfo(Object aValue, int rowIndex, int columnIndex, ITableEntry entry) {
		TriageColumn triColumn = getTriageColumns().getTriageDisplayColumns().get(columnIndex);

		java.util.HashMap<Object, Object> map = new java.util.HashMap<>();
		map.put("row", rowIndex);
		map.put("col", columnIndex);
		map.put("changedBitSet", changedRowEntries);
		map.put("tableModel", this);
		map.put("categories", getCategoryNames());
		map.put("splittable", triageColumns.isColumnsSplittable());
		map.put("vcf_FileName", this.triageTabData.getInputFile());
		map.put("isAudit", isAudit());
		map.put("entry", entry);
		// The "suppress" key carries the name of whichever column is being edited, not only the
		// suppress column.
		map.put("suppress", triColumn.getTriageColName());

		// Auditing runs before the entry's setValueAt, so anything it reads from the "entry" key
		// still holds the value from before this edit.
		if (isAudit()) {
			audit(aValue, sureCallJobArgs, map);
		}
		entry.setValueAt(aValue, triColumn, map);

	}
	
	/**
	 * Same context map as getValueAt, but the column is looked up by name among all columns, so
	 * hidden columns can be read too; an unknown name gives an empty string.
	 */
	public Object getValueAtForAllTriageColumns(int rowIndex, String columnName) {
		try {
			java.util.HashMap<Object, Object> valueMap = new java.util.HashMap<>();

			if (tableType instanceof VCFTableType) {
				valueMap.put("vcf_FileName", triageTabData.getInputFile());
				valueMap.put("categories", getCategoryNames());
				valueMap.put("splittable", triageColumns.isColumnsSplittable());
				valueMap.put("sampleType", triageColumns.getSampleTypes());
				valueMap.put("annotationNamesFromProperties", annotationNamesFromProperties);

			} else if (tableType instanceof KVTableType) {
				valueMap.put("vcf_FileName", triageTabData.getInputFile());
				valueMap.put("categories", getCategoryNames());
				valueMap.put("splittable", triageColumns.isColumnsSplittable());
				valueMap.put("ROW",rowIndex);
			}

			try {
				final ITableEntry entry = allEntries.get(rowIndex);
				TriageColumn col = getTriageColumnForAllColumns(columnName);
				if (col == null) {
					return new String();
				} else {
					return entry.getValueAt(col, valueMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new String();
	}
	
	private TriageColumn getTriageColumnForAllColumns(String columnName) {
		// Matches names ignoring case and takes the first match in list order; null when no column
		// has that name.
		Optional<TriageColumn> any = getTriageColumns().getTriageAllColumns().stream()
				.filter(col -> col.getTriageColName().equalsIgnoreCase(columnName)).findFirst();
		if (any.isPresent()) {
			return any.get();					
		}
		return null;
	}

	/**
	 * The flags are read as text, so a missing key becomes "null" and parses as false. A tab keyed
	 * "Tumor" counts only when the tumor-normal flag is false and the CNV caller flag is true, a
	 * "CNV" tab always counts, and with no job arguments or on any exception the answer is false.
	 */
	private boolean isPairCNVSampleTab(HashMap<String, Object> parametersMap) {
		try {
			if (sureCallJobArgs == null) {
				return false;
			}
			ExtendedProperties prop = sureCallJobArgs.getJobArguements().getSureCallDataFile().getAnalysisMethod()
					.getParamMap();
			Boolean tuMFlag = Boolean.valueOf(String.valueOf(prop.get("TUMOR_NORMAL_SAMPLES_FLAG")));
			Boolean cnvFlag = Boolean.valueOf(String.valueOf(prop.get("CNV_CALLER_FLAG")));

			if ((triageTabData.getTabKey() != null) && triageTabData.getTabKey().equalsIgnoreCase("Tumor")
					&& !tuMFlag.booleanValue() && cnvFlag.booleanValue()) {
				return true;
			} else if ((triageTabData.getTabKey() != null) && triageTabData.getTabKey().equalsIgnoreCase("CNV")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// Gathers the tab key, the paired-CNV result, the column's name and editability and the
		// data-source editability, then lets the table type decide; any failure, such as a column
		// index past the display columns, makes the cell read-only.
		try {
			java.util.HashMap<String, Object> isEditableMap = new java.util.HashMap<>();
			isEditableMap.put("tabKey", triageTabData.getTabKey());
			isEditableMap.put("pairCNVSampleTab", isPairCNVSampleTab(isEditableMap));

			isEditableMap.put("colName", getTriageColumns().getTriageDisplayColumns().get(columnIndex).getTriageColName());
			isEditableMap.put("isTriageColumEditable",
					getTriageColumns().getTriageDisplayColumns().get(columnIndex).isColumnEditable());
			isEditableMap.put("isTriageColunDataSourceEditable", triageColumns.isColumnsEditable() && isColumEditable());

			return getTableType().isCellEditable(rowIndex, columnIndex, isEditableMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public SureCallJobArguements getSureCallJobArgs() {
		return sureCallJobArgs;
	}

	public void setSureCallJobArgs(SureCallJobArguements sureCallJobArgs) {
		this.sureCallJobArgs = sureCallJobArgs;
	}

	/**
	 * initialized is checked inside the monitor, so concurrent callers wait and only the first
	 * reads the file; if that read fails, the next caller tries again.
	 */
	public void load() {
		synchronized (lock) {
		if (!initialized) {
				lock.lock();
			readDataFromFile();
				lock.unlock();
			}
		}
	}

	/**
	 * Expects rows to have been loaded, since it clears the existing list; the re-read keeps the
	 * current column layout because reloadFlage stops the user settings from being applied again.
	 */
	public void reload() {
		
		reloadFlage = true;
		allEntries.clear();
		getChangedRowEntries().clear();
		readDataFromFile();
		
		// One data-changed event after the whole re-read lets views refresh against the new rows.
		fireTableDataChanged();
	}
	
	private void readDataFromFile() {
		try {

			final String s = triageTabData.getInputFile();
			if (s != null) {
				// The factory chooses the loader from the input file; if it returns null,
				// allEntries keeps whatever it held before, yet the model is still marked
				// initialized below.
				entriesLoader = loaderFactory.getEntriesLoader(new File(s));

				if (entriesLoader != null) {
					allEntries = getEntriesLoader().loadFile(getInputFile(), getTriageColumns().getTriageAllColumns(),getSearchResultBitSet(),isAIO());
				}
				if (getEntriesLoader() instanceof TranslocationFileLoader) {
					setHighestLevel(getEntriesLoader().getHighestLevel());
				}
				// Set before the column setup so that a failure in the later steps sends control
				// to the catch block, which sets it back to false.
				initialized = true;
				// The table type prepares the display fields first; the user's visibility settings
				// are then applied to those columns, except during a reload.
				initFieldsToDisplay();
				if(!reloadFlage){
					initVisibleInvisibleColumnsFromUserSettings();
				}			
				// If the resource is missing the stream is null, Properties.load throws a
				// NullPointerException, and the annotation names fall back to null.
				java.io.InputStream backboneConfigurationFile = SureCallTableModel.class
						.getResourceAsStream("/config/BackboneConfig.properties");
				try {
					annotationNamesFromProperties = new java.util.Properties();
					annotationNamesFromProperties.load(backboneConfigurationFile);
				} catch (Exception e) {
					annotationNamesFromProperties = null;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Leaving initialized false means the next getAllEntries call or UPDATE event retries
			// the read.
			initialized = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when job arguments exist and their analysis type is AnalysisType.AIO; the loader
	 * receives this flag.
	 */
	private boolean isAIO() {
	if (sureCallJobArgs != null
	&& AnalysisType.AIO.equals(sureCallJobArgs.getJobArguements().getAnalysisType()))
	{ return true; }
	return false;
	}
	
	/**
	 * Builds the name-to-column map used by setColumnOrder, getTriageColumnForName and
	 * getTriageColumn(String); when two columns share a name, the later one wins. The context
	 * argument is not read.
	 */
	public void init(Context ctx) {

		for (TriageColumn column : getTriageColumns().getTriageAllColumns()) {
			getTriageColumns().getNameColumnMap().put(column.getTriageColName(), column);
		}
	}

	/**
	 * Does nothing when no rows are held; otherwise the rows are dropped and the next access loads
	 * the file again.
	 */
	public void clean() {

		if (allEntries != null) {
			allEntries.clear();
			allEntries = null;
			initialized = false;
		}
	}

	public JComponent getMainPanel() {

		// This component supplies no panel of its own.
		return null;
	}

	public TriageColumns getTriageColumns() {
		return triageColumns;
	}

	public void setTriageColumns(TriageColumns triageColumns) {
		this.triageColumns = triageColumns;
	}

	public ITableModelFileLoader getEntriesLoader() {
		return this.entriesLoader;
	}

	public void setEntriesLoader(ITableModelFileLoader loader) {
		this.entriesLoader = loader;
	}

	public String getInputFile() {
		return this.triageTabData.getInputFile();
	}

	public void setInputFile(String inputFile) {
		this.triageTabData.setInputFile(inputFile);
	}

	public EntriesLoaderFactory getLoaderFactory() {
		return this.loaderFactory;
	}

	public void setLoaderFactory(EntriesLoaderFactory loaderFactory) {
		this.loaderFactory = loaderFactory;
	}

	public TriageColumn getTriageColumnForName(String colName) {
		return triageColumns.getNameColumnMap().get(colName);
	}

	/**
	 * Runs after property injection, so triageColumns must already be set or init fails; the
	 * factory is fetched here, which replaces any factory injected through the setter.
	 */
	public void afterPropertiesSet() throws Exception {
		init(null);
		this.loaderFactory = EntriesLoaderFactory.getInstance();
	}

	public TriageTabData getTriageTabData() {
		return triageTabData;
	}

	public void setTriageTabData(TriageTabData triageTabData) {
		this.triageTabData = triageTabData;
	}

	public java.util.ArrayList<String> getBamFiles() {
		return bamFiles;
	}

	public void setBamFiles(java.util.ArrayList<String> bamFiles) {
		this.bamFiles = bamFiles;
	}

	public String[] getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(String[] categoryNames) {
		this.categoryNames = categoryNames;
	}

	public ITableEntry getEntryAtRow(int row) {
		return this.allEntries.get(row);
	}

	/**
	 * fireTableDataChanged sends an UPDATE event, so firing it on a model that has not loaded yet
	 * makes the model read its file here.
	 */
	public void tableChanged(TableModelEvent e) {
		if ((e.getType() == TableModelEvent.UPDATE) && !initialized) {
			load();
		}
	}

	public java.util.ArrayList<String> getAppliedFiltersName() {
		return appliedFiltersName;
	}

	public void setAppliedFiltersName(java.util.ArrayList<String> appliedFiltersName) {
		this.appliedFiltersName = appliedFiltersName;
	}

	public java.util.HashMap<String, com.jidesoft.filter.Filter> getAppliedFilters() {
		return appliedFilters;
	}

	public void setAppliedFilters(java.util.HashMap<String, com.jidesoft.filter.Filter> appliedFilters) {
		this.appliedFilters = appliedFilters;
	}

	/**
	 * Each of all the columns is read from the row's VCF entry by its VCF column name through a
	 * snpSift Field set not to throw, so a missing field gives an empty string. Non-VCF rows
	 * produce an empty map, and columns sharing a VCF name leave one entry.
	 */
	public java.util.Map<String, String> getAllFields(int row) {
		final java.util.HashMap<String, String> resultMap = new java.util.HashMap<>();

		// The columns are processed in parallel, so the order in which entries reach the map
		// varies from run to run.
		getTriageColumns().getTriageAllColumns().stream().parallel().forEach(col -> {
			String vcfColName = col.getVcfColName();

			final Field field = new Field(vcfColName);
			field.setExceptionIfNotFound(false);

			ITableEntry tableEntry = (ITableEntry) getEntryAtRow(row);
			if (tableEntry instanceof VCFTableEntry) {
				String s = field.getFieldString(((VCFTableEntry) tableEntry).getVcfEntry());
				if (s == null) {
					s = "";
				}
				// columns are processed in parallel, so writes to the shared map are serialized
				synchronized (resultMap) {
					resultMap.put(vcfColName, s);
				}

			}
		});

		return resultMap;
	}

	
	public String getCategorizationUsed() {
		return categorizationUsed;
	}

	public void setCategorizationUsed(String categorizationUsed) {
		this.categorizationUsed = categorizationUsed;
	}
	
	/**
	 * Given all columns A, B and C and the order [C, A], the display columns become C then A and
	 * the invisible list becomes [B]; names missing from the name map are skipped in the display
	 * list but stay in the visible list.
	 */
	public void setColumnOrder(java.util.List<String> columnOrder) {
		// set visible order
		this.triageColumns.setVisibleColumns(columnOrder);

		// update invisible
		this.triageColumns.setInvisibleColumns(new java.util.ArrayList<>());
		for (TriageColumn triageColumn : this.triageColumns.getTriageAllColumns()) {
			if (!columnOrder.contains(triageColumn.getTriageColName())) {
				this.triageColumns.getInvisibleColumns().add(triageColumn.getTriageColName());
			}
		}

		this.triageColumns.setTriageDisplayColumns(new java.util.ArrayList<TriageColumn>());
		for (String name : this.triageColumns.getVisibleColumns()) {
			TriageColumn triageColumn = this.triageColumns.getNameColumnMap().get(name);
			if (triageColumn != null) {
				this.triageColumns.getTriageDisplayColumns().add(triageColumn);
			}
		}
		// Clearing the cached names makes getColumnNames rebuild them from the new display order.
		this.triageColumns.setColumnNames(null);
		// The structure event comes first so views rebuild their columns before the data refresh.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Will initialize the visible/invisible columns if the corresponding user settings are found. If the settings are not found, it will initialize both with
	 * the default values.
	 */
	protected void initVisibleInvisibleColumnsFromUserSettings() {
		HashMap<String, String> localUserSetting = MainApp.getLocalUserSetting();
		String columnList = null, columnListForSaving = null;
		String visibleListKey = getTableTypeKey() + "VISIBLE_COL_IN_TRIAGE";
		String invisibleListKey = getTableTypeKey() + "INVISIBLE_COL_IN_TRIAGE";
		String visibleCols = localUserSetting.get(visibleListKey);
		String invisibleCols = localUserSetting.get(invisibleListKey);
		// If either stored list has a value, the defaults are ignored and the missing list is
		// treated as empty.
		if (((visibleCols == null) || visibleCols.isEmpty()) && ((invisibleCols == null) || invisibleCols.isEmpty())) {
			// in this case we will use the default settings
			invisibleCols = (String) MainApp.getDefaultSettings().get(invisibleListKey);
		}
		triageColumns.setVisibleColumns(new java.util.ArrayList<String>());
		triageColumns.setInvisibleColumns(new java.util.ArrayList<String>());
		if (visibleCols != null && !visibleCols.isEmpty()) {
			columnList = visibleCols;
			String[] visibleNames = columnList.split(",");
			for (String visibleName : visibleNames) {
				triageColumns.getVisibleColumns().add(visibleName.trim());
			}

		} else {
			// in this case we will use the default settings
			for (TriageColumn col : triageColumns.getTriageAllColumns()) {
				triageColumns.getVisibleColumns().add(col.getTriageColName());
			}
		}

		if (invisibleCols != null && invisibleCols.length() > 0) {
			columnList = invisibleCols;
			String[] inVisibleNames = columnList.split(",");
			for (String inVisibleName : inVisibleNames) {
				triageColumns.getInvisibleColumns().add(inVisibleName);
			}
			java.util.List<String> names = new java.util.ArrayList<String>();
			java.util.Collections.addAll(names, inVisibleNames);
			triageColumns.getVisibleColumns().removeAll(names);
		}

		// Only VCF and KV table types get the known-variant flag, the track flag and the columns;
		// other types receive an empty map.
		java.util.HashMap<String, Object> isEditableMap = new java.util.HashMap<String, Object>();
		if ((tableType instanceof VCFTableType) || (tableType instanceof KVTableType)) {

			isEditableMap.put("IsKnownVariant", triageTabData.isKnwonVariantSiteSelected());
			isEditableMap.put("isTrackBasedAnnotationFlag", isTrackBasedAnnotationFlag);
			isEditableMap.put("TriageColumns", triageColumns);
		}

		tableType.initVisibleInvisibleColumnsFromUserSettings(isEditableMap);


		// Applying the order rebuilds the display columns and fires the structure and data events.
		setColumnOrder(triageColumns.getVisibleColumns());
	}

	/**
	 * This method is to get table type key. This key will be used as pre fix in the property save.
	 *
	 * @return
	 */
	public String getTableTypeKey() {
		// With analysis type "AIO" and tab key "CYTO_SNP" the key is "AIOCYTO_SNP"; a blank or
		// missing analysis type leaves just the tab key, and a null tab key adds the text "null".
		String key = "";
		if (triageTabData.getAnalysisType() != null) {
			if (triageTabData.getAnalysisType().getAnalysisType() != null && !triageTabData.getAnalysisType().getAnalysisType().isEmpty()) {
				key = key + triageTabData.getAnalysisType().getAnalysisType();
			}
		}
		return key + triageTabData.getTabKey();
	}

	public ITableType getTableType() {
		return tableType;
	}

	public void setTableType(ITableType tableType) {
		this.tableType = tableType;
	}

	/**
	 * Without job arguments the track flag and selected track keep their earlier values and the
	 * genome build falls back to the entity default. With them, the track flag parameter must be
	 * present, because its value is converted to a string before parsing.
	 */
	public void initFieldsToDisplay() {
		if(sureCallJobArgs != null) {
			JobArguments jobArgs = sureCallJobArgs.getJobArguements();
			ExtendedProperties prop = jobArgs.getSureCallDataFile().getAnalysisMethod().getParamMap();
			isTrackBasedAnnotationFlag = Boolean
					.parseBoolean(prop.get(IParameters.TRACK_BASED_ANNOTATIONS_FLAG).toString());
			// A missing site-selection property counts as false.
			Object obj = jobArgs.getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS");
			if (obj == null)
				obj = Boolean.valueOf(false);
			triageTabData.setIsKnownVariantSiteSelected(Boolean.parseBoolean(obj.toString()));

			// The selected track property is resolved for the job's genome build only when
			// track-based annotation is on.
			if (isTrackBasedAnnotationFlag)
				setSelectedTrackName(GenomeBuildUtil.getValueForGenomeBuild(
						prop.getProperty("SELECTED_TRACK_FOR_ANNOTATIONS"), jobArgs.getGenomeBuild()));
		}
		java.util.HashMap<String, Object> paramMap = new java.util.HashMap<String, Object>();
		paramMap.put("TriageColumns", triageColumns);
		paramMap.put("selectedTrackName", getSelectedTrackName());
		paramMap.put("isTrackBasedAnnotationFlag", isTrackBasedAnnotationFlag);
		paramMap.put("GENOME_BUILD", ((sureCallJobArgs != null ) && (sureCallJobArgs.getJobArguements() != null)) ? sureCallJobArgs.getJobArguements().getGenomeBuild() : GenomeBuildUtil.getDefaultGenomeBuildForEntity());
		tableType.initFieldsToDisplay(triageTabData,paramMap);
	}

	/**
	 * This method is to store the visible/invisible columns in the local user settings.
	 *
	 * @param enumeration
	 */
	public void saveVisibleInvisibleColumnsInUserSettings(Enumeration<TableColumn> enumeration) {

		HashMap<String, String> localUserSetting = MainApp.getLocalUserSetting();
		String visibleListKey = getTableTypeKey() + "VISIBLE_COL_IN_TRIAGE";
		String invisibleListKey = getTableTypeKey() + "INVISIBLE_COL_IN_TRIAGE";
		String columnList = "";
		int colCount = getColumnCount();
		String headerId = "";

		// Prepare comma separated column list
		while (enumeration.hasMoreElements()) {
			TableColumn column = enumeration.nextElement();
			headerId = column.getHeaderValue().toString();

			if ( ( (getCustomTrackColumnNames() != null) && (getCustomTrackColumnNames().contains(headerId)))
					|| (((getCustomKVColumnNames() != null) && (getCustomKVColumnNames().contains(headerId))))) {
				continue;
			} else {
				columnList = columnList + headerId + ",";
			}

		}
		// Every name is appended with a trailing comma, so removing the last comma turns "A,B,"
		// into "A,B".
		if (columnList.lastIndexOf(",") > -1) { // if ends with ',', remove it
			columnList = columnList.substring(0, columnList.lastIndexOf(","));
		}
		// An empty visible list is not written, so the previous visible setting stays in place;
		// job arguments must be set to reach the check below.
		if (!columnList.trim().isEmpty()) { // Don't store anything if all the columns are invisible..
			// For the "AIOCYTO_SNP" key in an AIO job, without the IS_MATCHED_WORKFLOW system
			// property, "Observation" is forced into the visible list and taken off the invisible
			// list.
			if ((sureCallJobArgs.getJobArguements().getAnalysisType().getAnalysisType() != null)
					&& sureCallJobArgs.getJobArguements().getAnalysisType().getAnalysisType().equals("AIO")
					&& (System.getProperty("IS_MATCHED_WORKFLOW") == null) && !columnList.contains("Observation")
					&& visibleListKey.equals("AIOCYTO_SNPVISIBLE_COL_IN_TRIAGE")) {
				columnList = columnList + ",Observation";
				triageColumns.getInvisibleColumns().remove("Observation");
			}
			localUserSetting.put(visibleListKey, columnList);
        }

		if (triageColumns.getInvisibleColumns() != null) {
			java.util.List<String> invisibleCols = triageColumns.getInvisibleColumns();
			// removeAll changes the invisible list held by triageColumns itself, not a copy, so
			// custom columns also leave the live list.
			if (getCustomTrackColumnNames() != null) {
				invisibleCols.removeAll(getCustomTrackColumnNames());
			}
			if (getCustomKVColumnNames() != null) {
				invisibleCols.removeAll(getCustomKVColumnNames());
			}
			columnList = "";
			for (String invisibleColumn : invisibleCols) {
				columnList = columnList + invisibleColumn + ",";
			}

			if (columnList.lastIndexOf(",") > -1) { // if ends with ',', remove it
				columnList = columnList.substring(0, columnList.lastIndexOf(","));
			}
			localUserSetting.put(invisibleListKey, columnList);
		}

		java.util.HashMap<String, Object> parameterMap = new java.util.HashMap<String, Object>();
		parameterMap.put("TriageColumns", triageColumns);
		// columnList here holds the invisible string when an invisible list exists, and the
		// visible string otherwise.
		parameterMap.put("COLUMN_LIST", columnList);
		parameterMap.put("LOCAL_USER_SETTINGS", localUserSetting);
		parameterMap.put("INVISIBLE_KEY", invisibleListKey);
		parameterMap.put("VISIBLE_KEY", visibleListKey);

		tableType.saveVisibleInvisibleColumnsInUserSettings(parameterMap);

	}

	@Override
	public Class<?> getColumnClass(int colIndex) {

		// Display columns only; an index outside them throws.
		return triageColumns.getTriageDisplayColumns().get(colIndex).getColumnClass();
	}

	@Override
	public int getColumnCount() {
		// Before display columns exist, the count falls back to all columns, and to 0 when neither
		// list is set.
		if(triageColumns.getTriageDisplayColumns() == null) {
			return (triageColumns.getTriageAllColumns() != null)?triageColumns.getTriageAllColumns().size():0;
		}
		return triageColumns.getTriageDisplayColumns().size();
	}

	@Override
	public String getColumnName(int colIndex) {

		// Uses the same fallback as getColumnCount, so names and count agree before display
		// columns are built; a null list gives a null name.
		try {
			if(triageColumns.getTriageDisplayColumns() == null){
				return triageColumns.getTriageAllColumns().get(colIndex).getTriageColName();
			}else{
				return triageColumns.getTriageDisplayColumns().get(colIndex).getTriageColName();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Exact, case-sensitive match over display columns; -1 when the name is absent or hidden.
	 */
	public int getTriageDisplayColumnIndex(String colName) {

		for (int i = 0; i < triageColumns.getTriageDisplayColumns().size(); i++) {
			if (triageColumns.getTriageDisplayColumns().get(i).getTriageColName().equals(colName)) {
				return i;
			}
		}
		return -1;
	}

	public String getColumnNameForTriageAllColumns(int colIndex) {
		return triageColumns.getTriageAllColumns().get(colIndex).getTriageColName();
	}

	/**
	 * Exact match over all columns, hidden ones included; -1 when absent. The report helpers use
	 * this -1 to decide to write an empty value.
	 */
	public int getColumnIndexForTriageAllColumns(String colName) {
		for (int i = 0; i < triageColumns.getTriageAllColumns().size(); i++) {
			if (getColumnNameForTriageAllColumns(i).equals(colName)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isColumEditable() {
		return columEditable;
	}

	public void setColumEditable(boolean columEditable) {
		this.columEditable = columEditable;
	}

	public String[] getColumnNames() {
		// The names are computed once and kept on triageColumns. Later calls return the stored
		// array until the column order changes.
		if (triageColumns.getColumnNames() == null) {
			triageColumns.setColumnNames(new String[getColumnCount()]);
			for (int i = 0; i < triageColumns.getColumnNames().length; i++) {
				triageColumns.getColumnNames()[i] = getColumnName(i);
			}
		}
		return triageColumns.getColumnNames();
	}

	public TriageColumn getTriageColumn(int col) {
		return (TriageColumn) triageColumns.getTriageDisplayColumns().get(col);
	}

	public TriageColumn getTriageColumn(String colName) {
		return (TriageColumn) triageColumns.getNameColumnMap().get(colName);
	}

	/**
	 * Nothing is saved when no input file is set; the table type writes all rows, not only changed
	 * ones.
	 */
	public void saveChangesInTempFile() {

		if (getInputFile() != null) {
			tableType.saveChangesInTempFile(getInputFile(), allEntries);
		}

	}

	public String getSelectedTrackName() {
		return selectedTrackName;
	}

	public void setSelectedTrackName(String selectedTrackName) {
		this.selectedTrackName = selectedTrackName;
	}

	public java.util.List<String> getCustomTrackColumnNames() {
        // Only VCF table types carry custom track and KV columns, so callers must treat null as
        // none.
        if (tableType instanceof VCFTableType) {
			return ((VCFTableType) tableType).getCustomTrackColumnNames();
        }
        return null;
	}

	public java.util.List<String> getCustomKVColumnNames() {
        if (tableType instanceof VCFTableType) {
			return ((VCFTableType) tableType).getCustomKVSColumnNames();
        }
        return null;
	}

	public BitSet getSearchResultBitSet() {
		return searchResultBitSet;
	}

	public void setSearchResultBitSet(BitSet searchResultBitSet) {
		this.searchResultBitSet = searchResultBitSet;
	}

	public java.util.List<java.util.Map<String, String>> getVariantEntries(java.util.List<String> columnNames) {
		return getFilteredVariantEntries(columnNames,false);
	}

	/**
	 * Exports every unsuppressed row as a map from requested column name to text. Only names that
	 * are display columns, or the START-STOP message text, are written, and a row is kept only if
	 * at least one written value marked it as having data.
	 */
	public java.util.List<java.util.Map<String, String>> getFilteredVariantEntries(java.util.List<String> columnNames,boolean filterEntry) {
		java.util.List<java.util.Map<String, String>> allVariantEntries = null;
		allVariantEntries = new java.util.ArrayList<java.util.Map<String, String>>();

		java.util.List<TriageColumn> allAvailableColumns = getTriageColumns().getTriageAllColumns();

		int[] allowedDesignTypes = null;
		// For CNV analysis, ALLOWED_ONESEQ_DESIGN_TYPE such as "1,3" becomes [1, 3]; numbers that
		// do not parse are reported and skipped, and a missing property or no valid number leaves
		// null, which allows every row.
		boolean isCnvCaller = "CNV".equals(triageTabData.getAnalysisType().getAnalysisType());
		if (isCnvCaller) {
			allowedDesignTypes = null;
			String allowedTypes = PipelineUtil.getProperty("ALLOWED_ONESEQ_DESIGN_TYPE");
			if (allowedTypes != null && !allowedTypes.isEmpty()) {
				String[] types = allowedTypes.split(",");
				java.util.ArrayList<Integer> typesInt = new java.util.ArrayList<Integer>();
				for (int i = 0; i < types.length; i++) {
					try {
						Integer theInt = Integer.parseInt(types[i]);
						typesInt.add(theInt);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
				if (typesInt.size() > 0) {
					allowedDesignTypes = typesInt.stream().mapToInt(Integer::intValue).toArray();
				}
			}
		}

		// index stays 9 for the whole method and picks the column at that position in the full
		// column list for the colon-split branch; colIndexForCategory is reset for each requested
		// column.
		int index = 9, colIndexForCategory = -1;

		String category = null;
		
		for (int row = 0; row < getRowCount(); row++) {

			String[] allSelectedTriageColNames = getColumnNames();
			java.util.List<String> allSelectedTriageColNamesList = new java.util.ArrayList<>();
			java.util.Collections.addAll(allSelectedTriageColNamesList, allSelectedTriageColNames);
			// If the suppress column is not displayed, the lookup gives -1, getValueAt returns an
			// empty string, and Boolean.valueOf("") is false, so the row counts as unsuppressed.
			Boolean entryIsSuppressed = Boolean.valueOf(getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this,
							TriageColumnNames.SUPPRESS.getDisplayName()))
									.toString());

			// To identify only the Somatic entries (VCF entries)
			boolean isValidEntry = true;
			// With filterEntry set, only VCF rows whose INFO Observation equals SOMATIC, ignoring
			// case, survive; other entry types are always dropped.
			if (filterEntry) {
				isValidEntry=false;
				ITableEntry entry = getAllEntries().get(row);
				if (entry instanceof VCFTableEntry) {
					
					VcfEntry vcfEntry = ((VCFTableEntry) entry).getVcfEntry();	
					if(vcfEntry != null) {
						// This is to check whether entry is Somatic or Germline which is the call variant report requirement.
						isValidEntry = (vcfEntry.getInfo("Observation") != null) && vcfEntry.getInfo("Observation").equalsIgnoreCase("SOMATIC");	
					}
				}
			}

			if ((entryIsSuppressed.equals(true) || (isCnvCaller && !isAllowedOneSeqDesignType(row, allowedDesignTypes))) || !isValidEntry) {
				continue;
            }

			java.util.Map<String, String> colNameValueMap = new java.util.HashMap<String, String>();
			boolean isRowDataExists = false;
			int columnStartStopFound = 0;
			for (int selectedColIndex = 0; selectedColIndex < columnNames.size(); selectedColIndex++) {
				String columnAtIndex = columnNames.get(selectedColIndex);

				if (allSelectedTriageColNamesList.contains(columnAtIndex) || columnAtIndex.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {

					columnStartStopFound++;
					colIndexForCategory = getColumnIndexForTriageAllColumns(columnNames.get(selectedColIndex));

					TriageColumnType datatype = TriageColumnType.STRING;

					Object valueAt = getValueAtForAllTriageColumns(row, columnAtIndex);
					TriageColumnType datatype1 = getTriageColumnForAllColumns(columnAtIndex)!=null?getTriageColumnForAllColumns(columnAtIndex).getDatatype():TriageColumnType.STRING;

					// The "chr" prefix is added unless the value already contains "chr" in any
					// case: "7" becomes "chr7", and "chrX" stays as it is.
					if (columnAtIndex.equals("Chrom")) {
						if (valueAt != null && !valueAt.toString().isEmpty()) {
							isRowDataExists = true;
						}
						Object chromValue = valueAt;

						if (chromValue.toString().toLowerCase().contains("chr")) {
							colNameValueMap.put(columnAtIndex, chromValue.toString());
						} else {
							colNameValueMap.put(columnAtIndex, "chr" + chromValue);
						}
					} else if (columnAtIndex.equalsIgnoreCase(TriageColumnNames.NOTES.getDisplayName())) {
						String value = (String) valueAt;
						if (value!=null && !value.toString().isEmpty()) {
							isRowDataExists = true;
						}
						value = GenePanelUtility.replaceXMLSpcialCharacters(value);
						colNameValueMap.put(columnAtIndex, value);

					} else if (columnAtIndex.equalsIgnoreCase(allAvailableColumns.get(index).getTriageColName())) {

						String[] fusionGeneNames = valueAt.toString().split(":");
						String fusionNames = "";
						for (int i = 0; i < fusionGeneNames.length; i++) {
							fusionNames = fusionNames + fusionGeneNames[i] + ": ";
						}

						if (!fusionNames.equals("")) {
							isRowDataExists = true;
						}
						fusionNames = fusionNames.trim().substring(0, fusionNames.lastIndexOf(":"));
						colNameValueMap.put(columnAtIndex, fusionNames);

					} else if (columnAtIndex.equalsIgnoreCase("stop")) {
						String stopPosVal = "";
						// Column positions come from this model's display columns, and getValueAt
						// reads them by that same display index.
						int columnStopIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "Alt Allele");
						if (columnStopIndex != -1) {

							stopPosVal = valueAt.toString();
							int altLength = 0;
							altLength = getValueAt(row, columnStopIndex).toString().trim().length();
							int posValue = 0;
							int columnPosInd = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "POS");
							if (columnPosInd != -1) {

								try {
									posValue = Integer.parseInt(getValueAt(row, columnPosInd).toString());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

							if (!stopPosVal.equals("")) {
								isRowDataExists = true;
							}
							// Stop is POS plus the trimmed length of the Alt Allele text, so POS 100
							// with alt "AT" gives "102". POS stays 0 when it does not parse. This
							// only happens when an "Alt Allele" column exists; otherwise the cell
							// text is used trimmed.
							stopPosVal = String.valueOf(posValue + altLength);

						}
						stopPosVal = stopPosVal.trim();
						colNameValueMap.put(columnAtIndex, stopPosVal);

					} else if (columnAtIndex.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {
						String startStop = "";
						int startPosVal = 0;
						if (!(getTableType() instanceof CytoSeqTableType)) {

							int columnStartIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage("START"));
							if (columnStartIndex != -1) {

								Object valueStart = getValueAtForAllTriageColumns(row,
										allSelectedTriageColNamesList.get(columnStartIndex));
								String startPosVal1 = valueStart.toString();

								int altLength = startPosVal1.trim().length();
								int columnPosInd = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "Pos");
								if (columnPosInd != -1) {

									try {
										startPosVal = Integer.parseInt(getValueAt(row, columnPosInd).toString());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}

								if (!startPosVal1.equals("")) {
									isRowDataExists = true;
								}
								startStop = String.valueOf(startPosVal + altLength);

							}
						} else {

							int columnStartIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage("START"));
							int columnStopIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage(152063));

							if ((columnStartIndex != -1) && (columnStopIndex != -1)) {

								// If Start fails to parse, the stop text is never read, so the
								// result is "0-".
								try {
									startPosVal = Integer.parseInt(getValueAt(row, columnStartIndex).toString());
									startStop = getValueAt(row, columnStopIndex).toString();
								} catch (NumberFormatException e) {

									e.printStackTrace();
								}
							}
						}

						// When the needed columns are missing, startPosVal stays 0 and startStop
						// stays empty, giving "0-".
						startStop = startPosVal + "-" + startStop.trim();
						colNameValueMap.put(columnAtIndex, startStop);

						} else if (columnAtIndex.equalsIgnoreCase("Category")) {

						Object categoryObj;
						if (colIndexForCategory == -1) {
							categoryObj = "";
						} else {
							categoryObj = valueAt;
							String[] splitCategory = String.valueOf(categoryObj).split("-");

							if ((splitCategory.length == 2) && splitCategory[1].equals(getCategorizationUsed())) {
								categoryObj = splitCategory[0];

							}

						}
						if (!categoryObj.equals("")) {
							isRowDataExists = true;
						}
						colNameValueMap.put(columnAtIndex, categoryObj.toString());

					} else {
						// A name absent from all columns is written as ""; a null cell becomes a
						// single space. Neither counts as data.
						Object value = null;
						if (colIndexForCategory == -1) {
							value = "";
						} else {
							value = valueAt;
						}
						if (value == null) {
							value = " ";
						} else {

							// Double values in FORMATTED_DECIMAL columns go through
							// TriageUtil.formatDouble; STRING values are escaped for XML; other
							// types keep their text.
							if ((datatype1 == TriageColumnType.FORMATTED_DECIMAL) && (value instanceof Double)) {
								value = TriageUtil.formatDouble(value);
							} else if (datatype1 == TriageColumnType.STRING) {
								value = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
							}

							if (!value.equals(" ") && !value.toString().isEmpty()) {
								isRowDataExists = true;
							}
						}

						colNameValueMap.put(columnAtIndex, value.toString());
					}
				}
			}
			if (isRowDataExists) {
				allVariantEntries.add(colNameValueMap);
			}

		}
		return allVariantEntries;
	}

	/**
	 * Method is just to give a default description of the variant.
	 *
	 * @param sortRequired
	 * @return
	 */
	public java.util.Map<String, String> getVariantDescription(boolean sortRequired) {
		java.util.Map<String, String> category_ColorMap = (java.util.Map<String, String>) ColorMapUtil
				.getColorMapForColumn(this, "Category").get(getTriageTabData().getTabKey());

		Properties variantReportDesciptionColumns = MostUsedBeans.getConfigurationProperties("callVariantReportInfoProp");
		String descriptionColumns = (String) variantReportDesciptionColumns.get("CALL_VARIANT_DESCRIPTION_COLUMNS");
		String category = null;
		String[] colNames = null;
		colNames = descriptionColumns.split(",");
		TableModel tblModel = null;
		if (sortRequired) {
			// Rows are read through this wrapper, so the map's order follows the wrapper's row
			// order; the comparators come from the KVReportcolumnSorter bean when it exists.
			tblModel = new TableModelWithSorter(this);
			HashMap colSorterMap = (HashMap) MainApp.getSpringAppContext()
					.getBean("KVReportcolumnSorter");
			if (colSorterMap != null) {
				((TableModelWithSorter) tblModel).setColumnComparatorMap(colSorterMap);
			}
		} else {
			tblModel = TableModelWrapperUtils.getActualTableModel(this, SureCallTableModel.class);
		}
		java.util.Map<String, String> variantDescription1 = new java.util.LinkedHashMap<String, String>(
				tblModel.getRowCount());

		// Job arguments must be set here, and a missing site-selection property means no lab
		// comment header is added.
		Object obj = sureCallJobArgs.getJobArguements().getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS");

		boolean isSiteSelected = false;
		if (obj != null) {
			isSiteSelected = Boolean.valueOf(obj.toString());
		}

		for (int row = 0; row < tblModel.getRowCount(); row++) {
			category = null;
			String categoryForColor = null, vafValue = "";
			Boolean suppressValue = Boolean.valueOf(
					tblModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this,
							TriageColumnNames.SUPPRESS.getDisplayName()))
							.toString());
			String vaf = new String();
			String value = new String();
			String vafColor = new String();

			if (!suppressValue) {

				for (int col = 0; col < colNames.length; col++) {
					int columnIndexForModel = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, colNames[col]);
					String colName = colNames[col];
					// Escaped HGVS text is used when present. Otherwise Chrom 7, Pos 100, Ref A
					// and Alt T give "7:100A>T", and a missing allele column or any failure gives
					// "7:100"; Chrom is used as displayed, with no prefix added.
					if (colName.equalsIgnoreCase("HGVS(Genomic)")) {
						String hgvsValue = tblModel
								.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, colNames[col]))
								.toString();
						if ((hgvsValue != null) && !hgvsValue.trim().isEmpty()) {
							vaf = GenePanelUtility.replaceXMLSpcialCharacters(hgvsValue);
						} else {
							String chrName = tblModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, TriageColumnNames.CHROM.getDisplayName())).toString();
							String chrPos = tblModel.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, TriageColumnNames.POS.getDisplayName())).toString();
							String stopPos = "";
							String chrDet = "";


							try {
								int altAlleleColumnIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "Alt Allele");
								int refAlleleColumnIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "Ref Allele");

								if (altAlleleColumnIndex != -1 && refAlleleColumnIndex != -1) {
									Object altAllele = tblModel.getValueAt(row, altAlleleColumnIndex);
									altAllele = altAllele.toString();
									Object refAllele = tblModel.getValueAt(row, refAlleleColumnIndex);
									vaf = chrName + ":" + chrPos + refAllele.toString() + ">" + altAllele;
								} else {
									vaf = chrName + ":" + chrPos;
								}
							} catch (Exception e) {
								vaf = chrName + ":" + chrPos;
							}

						}
					} else if (colName.equalsIgnoreCase("Category")) {
						String categoryValue = tblModel
								.getValueAt(row, SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, colNames[col]))
								.toString();

						if (categoryValue != null) {
							categoryForColor = String.valueOf(categoryValue);
							String[] splitCategory = String.valueOf(categoryValue).split("-");
							if ((splitCategory.length == 2) && splitCategory[1].equals(getCategorizationUsed())) {
								categoryValue = splitCategory[0];

							}
							// The category drops the categorization suffix for the text, while the
							// colour lookup uses the text as shown. An empty category uses "No
							// Category", only the part before the first ";" is used, and "255:0:0"
							// becomes "rgb(255,0,0)".
							category = GenePanelUtility.convertVCFCharsTONormal(categoryValue);
							// the color is looked up by the category text as shown in the table
							String colorKey = categoryForColor;
							if (colorKey.isEmpty()) {
								colorKey = "No Category";
							}
							if (colorKey.contains(";")) {
								colorKey = colorKey.split(";")[0];
							}
							if (category_ColorMap.containsKey(colorKey.trim())) {
								vafColor = "rgb(" + category_ColorMap.get(colorKey.trim()).replace(":", ",") + ")";
							}
						} else {
							category = "";
						}
					} else if (colName.equalsIgnoreCase("Comments")) {
						String strComment ="";
						// The row index is mapped back through the wrapper to a model row, because
						// sorted and model rows can differ; the entry must be a VCF row.
						VcfEntry vcfEntry = ((VCFTableEntry) getEntryAtRow(TableModelWrapperUtils.getActualRowAt(tblModel, row))).getVcfEntry();
						if (isSiteSelected) {
							String tmpComment = vcfEntry.getInfo("Comments");
							String headerLabComment = IColumnAnnotator.getHeaderStringLabComment("");
							if ((headerLabComment == null) || headerLabComment.trim().isEmpty()) {
								headerLabComment = "<b><u>" + Messages.getMessage(151619) + "</u></b>";
								System.out.println("pathologyLabComment " + headerLabComment);
							}
							if (tmpComment != null) {
								// Escaping also turns stored line breaks into "&lt;Br/&gt;", so
								// these are turned back into real <br/> tags.
								tmpComment = GenePanelUtility.replaceXMLSpcialCharacters(tmpComment.toString()).toString()
										.replaceAll("&lt;Br/&gt;", "<br/>");
								if (!tmpComment.toString().isEmpty()) {
									value = value + headerLabComment;
									value = value + tmpComment.toString() + "<Br/>";
								} else {
									value = value + headerLabComment + "<Br/>";
								}
							}
						}
						String geneStr = "";
						String mutationStr = "";
						String drugStr = "";
						java.util.Map<String, String> annotationMap = new HashMap<>();
						String annName = "";
						String gene = "";
						String annValue = "";
						// The annotator is queried with the row's chromosome, start, end and
						// alternate alleles, and the result is read under the _GENE, _MUTATION and
						// _DRUG keys.
						AbstractColumnAnnotator annotator = ColumnAnnotationFactory.getInstance()
								.getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);
						if (annotator != null) {
							HashMap annParams = new HashMap<String, Object>();
							annParams.put("CURRENT_CHR", vcfEntry.getChromosomeName());
							annParams.put("CURRENT_POS", vcfEntry.getStart());
							annParams.put("CURRENT_STOP", vcfEntry.getEnd());
							annParams.put("CURRENT_ALT", vcfEntry.getAltsStr());

							annotationMap = (java.util.Map<String, String>) annotator.getValue("Comments", annParams);
							geneStr = IColumnAnnotator.getHeaderStringAdditionComment("_GENE");
							mutationStr = IColumnAnnotator
									.getHeaderStringAdditionComment("_MUTATION");
							drugStr = IColumnAnnotator.getHeaderStringAdditionComment("_DRUG");

						}

						if (annotationMap != null && !annotationMap.isEmpty()) {
							annName = (String) annotationMap.get("_GENE");
							gene = (String) annotationMap.get("_MUTATION");
							annValue = (String) annotationMap.get("_DRUG");

							// Headers that are not configured fall back to message text. The text
							// "null" counts as absent: a present gene or drug value is added in
							// place of its header, while the mutation header is always added
							// before its value.
							if ((geneStr == null) || geneStr.isEmpty()) {
								geneStr = "<b><u>" + Messages.getMessage(151683) + "</u></b>";
							}
							if (annName != null && !annName.equalsIgnoreCase("null")) {
								annName = GenePanelUtility.convertVCFCharsTONormal(annName);
								annName = GenePanelUtility.replaceXMLSpcialCharacters(annName);
								value = value + annName;
							} else {
								value = value + geneStr;
							}

							if ((mutationStr == null) || mutationStr.isEmpty()) {
								mutationStr = "<b><u>" + Messages.getMessage(151684) + "</u></b>";
							}
							if (gene != null && !gene.equalsIgnoreCase("null")) {
								gene = GenePanelUtility.convertVCFCharsTONormal(gene);
								gene = GenePanelUtility.replaceXMLSpcialCharacters(gene);
								value = value + "<Br/>" + mutationStr;
								value = value + gene;
							} else {
								value = value + "<Br/>" + mutationStr;
							}
							if ((drugStr == null) || drugStr.isEmpty()) {
								drugStr = "<b><u>" + Messages.getMessage(151685) + "</u></b>";
							}
							if (annValue != null && !annValue.equalsIgnoreCase("null")) {
								annValue = GenePanelUtility.convertVCFCharsTONormal(annValue);
								annValue = GenePanelUtility.replaceXMLSpcialCharacters(annValue);
								value = value + annValue.trim();
							} else {
								value = value + drugStr;
							}
						}

					}
				}

				// A description column that is not listed leaves category null, which appears as
				// "null" in the key.
				variantDescription1.put(vaf + " " + category + "|" + vafColor, value);
			}
		}

		// Both comment annotators are cleared once the descriptions are built, so their held state
		// does not carry over to the next call.
		ColumnAnnotationFactory.getInstance().getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR)
				.clear();
		ColumnAnnotationFactory.getInstance().getColAnnotator(ColumnAnnotatorType.LAB_COMMENTS_COL_ANNOTATOR).clear();
		System.gc();
		return variantDescription1;
	}

	/**
	 * Like the variant export, but without design-type or SOMATIC filtering and without computed
	 * positions: the START-STOP name passes the check yet is written through the generic branch,
	 * as "" when it is not one of all the columns.
	 */
	public java.util.List<java.util.Map<String, String>> getTranslocationEntries(java.util.List<String> columnNames) {
		Object colIndexValue = null;
		int colIndexForCategory = 0;
		java.util.List<java.util.Map<String, String>> allVariantEntries = new java.util.ArrayList<java.util.Map<String, String>>();
		for (int row = 0; row < getRowCount(); row++) {
			String[] allSelectedTriageColNames = getColumnNames();
			java.util.List<String> allSelectedTriageColNamesList = new java.util.ArrayList<>();
			java.util.Collections.addAll(allSelectedTriageColNamesList, allSelectedTriageColNames);
			Boolean entryIsSuppressed = Boolean.valueOf(getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this,
							TriageColumnNames.SUPPRESS.getDisplayName()))
									.toString());

			if (!entryIsSuppressed.equals(true)) {
				java.util.Map<String, String> colNameValueMap = new java.util.HashMap<String, String>();
				boolean isRowDataExists = false;
				for (int selectedColIndex = 0; selectedColIndex < columnNames.size(); selectedColIndex++) {
					TriageColumnType datatype = TriageColumnType.STRING;
					// The datatype and the all-columns index are looked up for every requested
					// name, even names that are then skipped because they are not displayed.
					TriageColumnType datatype1 = getTriageColumnForAllColumns(columnNames.get(selectedColIndex))!=null?getTriageColumnForAllColumns(columnNames.get(selectedColIndex)).getDatatype():TriageColumnType.STRING;
					colIndexForCategory = getColumnIndexForTriageAllColumns(columnNames.get(selectedColIndex));
					if (allSelectedTriageColNamesList.contains(columnNames.get(selectedColIndex)) || columnNames.get(selectedColIndex).equalsIgnoreCase(Messages.getMessage("START-STOP"))) {
						Object valueAt =getValueAtForAllTriageColumns(row, columnNames.get(selectedColIndex));

						if (columnNames.get(selectedColIndex).equals("Chrom")) {
							if (valueAt != null && !valueAt.toString().isEmpty()) {
								isRowDataExists = true;
							}
							Object chromValue = valueAt;

							if (chromValue.toString().toLowerCase().contains("chr")) {
								colNameValueMap.put(columnNames.get(selectedColIndex), chromValue.toString());
							} else {
								colNameValueMap.put(columnNames.get(selectedColIndex), "chr" + chromValue);
							}
						} else {

							if (colIndexForCategory == -1) {
								colIndexValue = "";
							} else {

								colIndexValue = valueAt;

							}

							if (colIndexValue == null) {
								colIndexValue = " ";
							} else {
								if ((datatype1 == TriageColumnType.FORMATTED_DECIMAL) && (colIndexValue instanceof Double)) {
									colIndexValue = TriageUtil.formatDouble(colIndexValue);
								} else if (datatype1 == TriageColumnType.STRING) {
									colIndexValue = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(colIndexValue));
								}
								if (!colIndexValue.equals(" ") && !colIndexValue.toString().isEmpty()) {
									isRowDataExists = true;
								}
							}

							colNameValueMap.put(columnNames.get(selectedColIndex), colIndexValue.toString());
						}

					}
				}
				if (isRowDataExists) {
					allVariantEntries.add(colNameValueMap);
				}
			}
		}
		return allVariantEntries;
	}

	/**
	 * Renames the ratio column in the caller's list in place, so that list must be mutable. For
	 * CNV analysis ["Chrom", "Mean log ratio"] becomes ["Chrom", "Mean log ratio/LOH score"] in
	 * the same position; other analyses rename it the other way.
	 */
	public java.util.List<java.util.Map<String, String>> getCNVEntries(java.util.List<String> columnNames) {
		java.util.List<java.util.Map<String, String>> allVariantEntries = new java.util.ArrayList<java.util.Map<String, String>>();
		java.util.List<TriageColumn> allAvailableColumns = getTriageColumns().getTriageAllColumns();

		int[] allowedDesignTypes = null;
		boolean isCnvCaller = "CNV".equals(triageTabData.getAnalysisType().getAnalysisType());
		if (isCnvCaller) {
			// call to replace -"Mean log ratio" to "Mean log ratio/LOH score"
			if (columnNames.contains("Mean log ratio")) {
				int index = columnNames.indexOf("Mean log ratio");
				columnNames.remove("Mean log ratio");
				columnNames.add(index, "Mean log ratio/LOH score");
			}
			allowedDesignTypes = null;
			String allowedTypes = PipelineUtil.getProperty("ALLOWED_ONESEQ_DESIGN_TYPE");
			if (allowedTypes != null && !allowedTypes.isEmpty()) {
				String[] types = allowedTypes.split(",");
				java.util.ArrayList<Integer> typesInt = new java.util.ArrayList<Integer>();
				for (int i = 0; i < types.length; i++) {
					try {
						Integer theInt = Integer.parseInt(types[i]);
						typesInt.add(theInt);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
				if (typesInt.size() > 0) {
					allowedDesignTypes = typesInt.stream().mapToInt(Integer::intValue).toArray();
				}
			}

		} else {
			// call to replace -"Mean log ratio/LOH score" to "Mean log ratio"

			if (columnNames.contains("Mean log ratio/LOH score")) {
				int index = columnNames.indexOf("Mean log ratio/LOH score");
				columnNames.remove("Mean log ratio/LOH score");
				columnNames.add(index, "Mean log ratio");
            }
		}

		int index = 9, colIndexForCategory = -1, columnStartStopFound = 0;

		for (int row = 0; row < getRowCount(); row++) {
			String[] allSelectedTriageColNames = getColumnNames();
			java.util.List<String> allSelectedTriageColNamesList = new java.util.ArrayList<>();
			java.util.Collections.addAll(allSelectedTriageColNamesList, allSelectedTriageColNames);
			Boolean entryIsSuppressed = Boolean.valueOf(getValueAt(row,
					SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this,
							TriageColumnNames.SUPPRESS.getDisplayName()))
							.toString());

			// Suppressed rows, and CNV rows whose design type is not allowed, are skipped before
			// any column is read.
			if (entryIsSuppressed || (isCnvCaller && !isAllowedOneSeqDesignType(row, allowedDesignTypes))) {
				continue;
            }
			java.util.Map<String, String> colNameValueMap = new java.util.HashMap<String, String>();
			boolean isRowDataExists = false;
			for (int selectedColIndex = 0; selectedColIndex < columnNames.size(); selectedColIndex++) {

				String columnAtIndex = columnNames.get(selectedColIndex);

				if (allSelectedTriageColNamesList.contains(columnAtIndex) || columnAtIndex.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {

					columnStartStopFound++;
					colIndexForCategory = getColumnIndexForTriageAllColumns(columnNames.get(selectedColIndex));

					TriageColumnType datatype = TriageColumnType.STRING;
					Object valueAt = getValueAtForAllTriageColumns(row, columnAtIndex);
					TriageColumnType datatype1 = getTriageColumnForAllColumns(columnAtIndex)!=null?getTriageColumnForAllColumns(columnAtIndex).getDatatype():TriageColumnType.STRING;
						if (columnAtIndex.equals("Chrom")) {
							if (valueAt != null && !valueAt.toString().isEmpty()) {
								isRowDataExists = true;
							}

							Object chromValue = valueAt;

							if (chromValue.toString().toLowerCase().contains("chr")) {
								colNameValueMap.put(columnAtIndex, chromValue.toString());
						} else {
								colNameValueMap.put(columnAtIndex, "chr" + chromValue);
						}
					} else if (columnAtIndex.equalsIgnoreCase("stop")) {
							String stopPosVal = "";
							stopPosVal = valueAt.toString();
							if (!stopPosVal.equals("")) {
									isRowDataExists = true;
								}
							stopPosVal = stopPosVal.trim();
						colNameValueMap.put(columnAtIndex, stopPosVal);

					} else if (columnAtIndex.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {
							String startStop = "";
							int startPosVal = 0;
							if (!(getTableType() instanceof CytoSeqTableType)) {

								int columnStartIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage("START"));

								if (columnStartIndex != -1) {
									Object valueStart = getValueAtForAllTriageColumns(row,
											allSelectedTriageColNamesList.get(columnStartIndex));
									String startPosVal1 = valueStart.toString();

									int altLength = startPosVal1.trim().length();
									int columnPosInd = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, "Pos");
									if (columnPosInd != -1) {

											try {
												startPosVal = Integer
												        .parseInt(getValueAt(row, columnPosInd).toString());
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}

									if (!startPosVal1.equals("")) {
										isRowDataExists = true;
										}
									startStop = String.valueOf(startPosVal + altLength);

								}
							} else {

								int columnStartIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage("START"));
								int columnStopIndex = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage(152063));
								if (columnStartIndex != -1 && columnStopIndex != -1) {
									try {
										startPosVal = Integer
												.parseInt(getValueAt(row, columnStartIndex).toString());
														startStop = getValueAt(row, columnStopIndex).toString();
									} catch (NumberFormatException e) {
											e.printStackTrace();
									}
									}
								}
							startStop = startPosVal + "-" + startStop.trim();

									colNameValueMap.put(columnAtIndex, startStop);


						} else {

							Object value = null;
								if (colIndexForCategory == -1) {
									value = "";
								} else {

									value = valueAt;

								}

							if (value == null) {
									value = " ";
								} else {

									if ((datatype1 == TriageColumnType.FORMATTED_DECIMAL) && (value instanceof Double)) {
									value = TriageUtil.formatDouble(value);
									} else if (datatype1 == TriageColumnType.STRING) {
									value = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
									}

									if (!value.equals(" ") && !value.toString().isEmpty()) {
										isRowDataExists = true;
									}
								}
							colNameValueMap.put(columnAtIndex, value.toString());

							}

					}
			}
			if (isRowDataExists) {
					allVariantEntries.add(colNameValueMap);
				}
		}

		return allVariantEntries;
	}

	/**
	 * A null array allows every row; otherwise the row's design type must be listed, and a row
	 * without a readable type gives -1, which passes only if -1 is listed.
	 */
	private boolean isAllowedOneSeqDesignType(int row, int[] allowedDesignTypes) {
		if (allowedDesignTypes == null) {
			return true;
        }
		int designType = getOneSeqDesignTypeForRow(row);
		return java.util.Arrays.stream(allowedDesignTypes).anyMatch(d -> d == designType);
	}

	/**
	 * Return integer values for OneSeq Design Type columns available against the input row.
	 * @param row
	 * @return Returns -1 if no value is found/defined in the table model.
	 */
	private int getOneSeqDesignTypeForRow(int row) {
		// The design type column is found among display columns and read with an empty context
		// map; a hidden column, a null value or a value that does not parse all give -1.
		ITableEntry entry = allEntries.get(row);
		int idx = SureCallViewUtils.getColumnIndexForModel(SureCallTableModel.this, Messages.getMessage("ONESEQDESIGNTYPE"));
		Object value = null;
		if (idx != -1) {
			value = entry.getValueAt(getTriageColumns().getTriageDisplayColumns().get(idx), new java.util.HashMap<Object, Object>());
		}
		try {
			if (value == null) {
				return -1;
			}
			return Integer.parseInt(value.toString());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	public TriageTableFilterPanel getTriageTableFilterPanel() {
		return triageTableFilterPanel;
	}

	public void setTriageTableFilterPanel(TriageTableFilterPanel triageTableFilterPanel) {
		this.triageTableFilterPanel = triageTableFilterPanel;
	}

	@Override
	public void setActionFactory(com.telvizo.genepanel.action.factory.ActionFactory actionFactory) {
		this.actionFactory = actionFactory;
	}

	@Override
	public com.telvizo.genepanel.action.factory.ActionFactory getActionFactory() {
		return actionFactory;
	}

	public int getHighestLevel() {
		return highestLevel;
	}

	public void setHighestLevel(int highestLevel) {
		this.highestLevel = highestLevel;
	}

	/**
	 * Gives the simple class name of the table type, for example "VCFTableType"; the table type
	 * must be set.
	 */
	public String getTriageTableType() {
		return this.tableType.getClass().getSimpleName();
	}

}

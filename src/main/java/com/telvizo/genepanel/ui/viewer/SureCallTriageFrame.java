/*
 * Builds and runs the triage window for one job: a vertical split with a tabbed variant table
 * panel on top and a genome viewer below, under a menu pane. The frame, the menu pane, the tab
 * data holders and the table listener all share one KeyValueStorePropertyChange map. They send
 * named requests through that map, and this frame answers them in propertyChange by putting
 * replies under agreed keys. The table panel, genome viewer, menu pane, action factory and user
 * info must be set before loadData runs. loadData reads the job arguments, records the open state
 * and the host lock file, builds the layout, and queues menu wiring, saved-filter replay and
 * sorting on the Swing event thread. close() handles the check-in prompt for the user who checked
 * the job out, saves size, filters and column visibility, releases the lock and the frame counter,
 * and disposes the window.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.component.IRefreshComponent;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.progressbar.GPRProgressDialog;
import com.telvizo.framework.thread.TriageCloseUpdateThread;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.constants.AnnotationSourceType;
import com.telvizo.genepanel.data.SureCallTabData;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.store.KeyValueStorePropertyChange;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.triage.columnannotator.IColumnAnnotator;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.ui.dialog.RuleSetEntryDialog;
import com.telvizo.genepanel.ui.genome.viewer.SCGenomeDisplay;
import com.telvizo.genepanel.ui.menu.MenuPane;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.menu.TriageMenuPane;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.loader.factory.EntriesLoaderFactory;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.ui.tables.TranslocationTriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.view.listener.TriageTableListenerForDataTransfer;
import com.telvizo.genepanel.util.RuleSetUtil;
import com.telvizo.genepanel.util.comparator.RuleSetComparator;
import com.telvizo.genepanel.utility.AbstractSingleSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.ReferenceUtil;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.genepanel.utility.SCFileLock;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.util.CytoSeqUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;
import com.telvizo.utils.ExtendedHashMap;
import com.telvizo.utils.ExtendedProperties;
import com.telvizo.utils.GenomeTriageUtil;
import com.telvizo.variantrepository.VariantRepository;
import com.jidesoft.filter.Filter;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.MultipleValuesFilter;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Registered on changeMap in initializeMain, so every event fired there under a name handled in
 * propertyChange comes back to this frame. A counter in MainApp allows only one such frame to be
 * open at a time.
 */
public class SureCallTriageFrame extends GPRFrame implements
		IRefreshComponent, PropertyChangeListener {

	private static final long serialVersionUID = 2335109433433789789L;

	private static Logger logger = Logger.getLogger(SureCallTriageFrame.class
			.getName());

	private JSplitPane splitPane;

	private SCTriageTablePanel tablePanel;

	private SCTriageGenomeViewer genomeViewer;

	private SureCallJobArguements sureCallJobArguements;

	private TriageMenuPane triageMenuPanel;
	private ActionFactory actionFactory;
	private UserInfo userInfo;
	/**
	 * Shared request and reply channel. Tab data holders, the menu pane and this frame all hold
	 * it, and replies such as FILTER_PANEL or TRIAGE_STATUS are put here under a reply key for the
	 * requester to read.
	 */
	KeyValueStorePropertyChange<String, Object> changeMap = new KeyValueStorePropertyChange<String, Object>();
	private TriageTableListenerForDataTransfer tableListener;

	private String status;
	private Object annotationSource;
	private String triageTitle;
	/**
	 * Holds the last value received through a DIVIDER_LOCATION event and stays at -1 until one
	 * arrives. It is handed back in the hide-viewer and hide-table replies. volatile so that a
	 * write on one thread is seen by readers on another.
	 */
	volatile double previousDividerLocation = -1;
	/**
	 * Static, so it is shared by every frame. When set, saveTriageUserSettings leaves the stored
	 * APPLIED_FILTERS_MAP out of the merge and rewrites triage.settings even if no filters remain;
	 * it is then reset to false.
	 */
	public static boolean isClearFilterClicked = false;
	private BufferedImage backgroundImage;
	/**
	 * Holds the text of the clinical template menu item last clicked. It is returned when a
	 * clinical_template_name request arrives.
	 */
	protected String selectedClinicalTemplateID;
	/**
	 * Comma-joined list of displayed genome browser tracks, rebuilt on every save with a trailing
	 * comma, e.g. tracks a and b give "a,b,".
	 */
	private String trackDisplayList;
	private GPRProgressDialog progressDialog;
	private int backgroundWidth;

	/**
	 * Static and shared by all frames. The constructor sets it to a TreeMap ordered by
	 * RuleSetComparator, so two rule entries the comparator ranks equal share one key. close()
	 * sets it to null.
	 */
	public static Map<RuleEntry, List<IAction>> triageTableActionMap;
	private List<String> appliedRuleSets;

	private List<SampleNoteEntity> sampleNotes;
	private String lastCheckedIn;
	private String lastSignOff;
	/**
	 * True when no job-specific triage.settings could be read. applyTriageSettings then replays
	 * the user-wide filterMap instead of sampleSpecificFilterMap.
	 */
	private boolean applyLastFilters = false;
	/**
	 * User-wide saved filters, keyed "analysisType###!!tableTypeKey" with an inner map from column
	 * name to filter. It is loaded from the triage user setting, or empty when none is stored.
	 */
	private HashMap<String, HashMap<String, Filter>> filterMap;
	/**
	 * Filters read from the job's triage_settings/triage.settings file. It stays null when that
	 * file is absent or unreadable.
	 */
	private HashMap<String, HashMap<String, Filter>> sampleSpecificFilterMap;
	/**
	 * Display text formed by Messages.applyPattern around the job's genome build, not the raw
	 * build value. It is appended to titles only when more than one build is supported.
	 */
	private String genomeBuild;
	/**
	 * Both flags are derived from the table panel's analysis type once it has been initialised.
	 * They select the IGV tab index, the rule-set submenu and the AIO-only dialog behaviour.
	 */
	private boolean isAIO;
	private boolean isPairCNV;
	/**
	 * Static release version of the job last loaded. It stays null until loadData runs.
	 */
	public static String jobversion;
	/**
	 * Upper bound compared against MainApp.nTriageFrames by incStaticCounter.
	 */
	private final static int nMaxTriageFrames = 1;

	/**
	 * Default Constructor
	 */
	public SureCallTriageFrame() {
		super();
		// Clears the configured user-setting keys before anything reads triage settings.
		resetTriageSettings();
		// Publishes this frame as MainApp.triageFrame; close() resets it to null.
		setCurrentTriageFrame(this);
		// Closing is handled by close()
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setName("TriageFrame");

		// A fresh ordered map replaces whatever map an earlier frame left in the static field.
		setTriageTableActionMap(new TreeMap<RuleEntry, List<IAction>>(
				new RuleSetComparator()));

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}

			public void windowStateChanged(WindowEvent e) {
				super.windowStateChanged(e);
				CytoSeqUtil.hideAddEditCallPopup(GenomicLocationController
						.getInstance().getCytoSeqMainPanel());
			}
		});

		// Keeps the window at least its minimum size. For example, dragging it to 1000x700 with a
		// minimum of 1150x650 resets it to 1150x700. Every resize or move also hides the CytoSeq
		// add/edit call popup.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				Dimension size = getSize();
				Dimension minSize = getMinimumSize();

				if (size.getWidth() < minSize.getWidth()) {
					size.width = minSize.width;
				}
				if (size.getHeight() < minSize.getHeight()) {
					size.height = minSize.height;
				}

				setSize(size);
				CytoSeqUtil.hideAddEditCallPopup(GenomicLocationController
						.getInstance().getCytoSeqMainPanel());
			}

			public void componentMoved(ComponentEvent e) {
				super.componentMoved(e);
				CytoSeqUtil.hideAddEditCallPopup(GenomicLocationController
						.getInstance().getCytoSeqMainPanel());
			}
		});

		// Binds Escape anywhere in the focused window to the same close() path as the window close
		// button, so the check-in prompt and cleanup also run for Escape.
		getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = -8895937567233148519L;

			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});

	}

	/**
	 * Reads a comma-separated key list from the pipeline property and removes each key from the
	 * triage user settings. For example, "A,B" removes A and B. It then stores a single space,
	 * which trims to empty, so the next frame removes nothing until the property is set again.
	 */
	private void resetTriageSettings() {
		String keys = PipelineUtil
				.getProperty("RESET_TRIAGE_SETTINGS_FOR_KEYS");
		if (keys != null) {
			keys = keys.trim();
		}
		if (keys != null && !keys.isEmpty()) {
			ArrayList<String> list = (ArrayList<String>) PipelineUtil
					.convertStringToList(keys, ",");

			for (String key : list) {
				MainApp.getTriageUserSetting().remove(key);
			}
		}
		PipelineUtil.setProperty("RESET_TRIAGE_SETTINGS_FOR_KEYS", " ", true);
	}

	/**
	 * @return the tablePanel
	 */
	public SCTriageTablePanel getTablePanel() {
		return tablePanel;
	}

	/**
	 * @param tablePanel
	 *            the tablePanel to set
	 */
	public void setTablePanel(SCTriageTablePanel tablePanel) {
		this.tablePanel = tablePanel;
	}

	/**
	 * @return the genomeViewer
	 */
	public SCTriageGenomeViewer getGenomeViewer() {
		return genomeViewer;
	}

	/**
	 * @param genomeViewer
	 *            the genomeViewer to set
	 */
	public void setGenomeViewer(SCTriageGenomeViewer genomeViewer) {
		this.genomeViewer = genomeViewer;
	}

	/**
	 * @param tablePanel
	 * @param genomeViewer
	 */
	public SureCallTriageFrame(SCTriageTablePanel tablePanel,
			SCTriageGenomeViewer genomeViewer) {
		this.tablePanel = tablePanel;
		this.genomeViewer = genomeViewer;
	}

	public static void main(String[] args) {

	}

	/**
	 * Returns false and builds nothing when another triage frame is already open; the pre-check
	 * has already disposed this frame in that case. Otherwise the job arguments come from the
	 * SURE_CALL_JOB_ARGUEMENTS context key, and the menu wiring is queued with invokeLater. That
	 * queued block calls splitPane.setDividerLocation, so it relies on the split pane created
	 * further down in this method.
	 */
	public boolean loadData(Context context) {

		if (!initializationPreCheck()) {
			return false;
		}

		sureCallJobArguements = (SureCallJobArguements) context
				.get("SURE_CALL_JOB_ARGUEMENTS");

		// To track which release created the job for triage migration of good
		// reviewed files.
		SureCallTriageFrame.jobversion = sureCallJobArguements
				.getJobArguements().getReleasedVersion();

		// Global JVM property that stays set while the frame is open. The finally block of close()
		// clears it.
		System.setProperty("GENOME_BUILD", sureCallJobArguements
				.getJobArguements().getGenomeBuild());

		// Falls back to an empty map so that applyTriageSettings and updateTraigeFiltermap never
		// see null here.
		filterMap = (HashMap) TriageColumnsManager
				.getTriageUserSetting("APPLIED_FILTERS_MAP") != null ? (HashMap) TriageColumnsManager
				.getTriageUserSetting("APPLIED_FILTERS_MAP") : new HashMap();

		// Must run before the queued block, because applyTriageSettings reads both
		// applyLastFilters and sampleSpecificFilterMap.
		applyLastFilters = useLastAppliedFilter(sureCallJobArguements
				.getJobArguements().getJobFolder());

		// Runs synchronously on the calling thread. It sets the wait cursor, loads the job status,
		// creates the lock file and builds the first title.
		initialiaze(context);
		SwingUtilities.invokeLater(() -> {
			// Initialize main interface for triage
			initializeMain(context);
			// Apply triage settings if present
			applyTriageSettings();
			// Sorting runs after the filters are replayed. The status event then goes through
			// propertyChange to changeButtonStatus, which sets the menu state, the title and table
			// editability.
			applySortOnTranslocationTabForMatchIDCol();
			changeMap.firePropertyChange("status", getStatus());
		});

		// The table panel takes the top of the split and the scrollable genome viewer the bottom.
		// initializeMain later puts the divider at 30% of the height.
		JScrollPane scrollPane = new JScrollPane(genomeViewer);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		setSplitPane(new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				tablePanel, scrollPane));

		getSplitPane().getRightComponent().getBounds();

		getSplitPane().validate();
		getSplitPane().setOpaque(false);

		// Loads the header image before ImagePanel first paints, so paint can right-align it using
		// backgroundWidth.
		initBackgroundImagePanel();
		ImagePanel mainContainer = new ImagePanel(new BorderLayout());
		mainContainer.add(getTriageMenuPanel(), BorderLayout.NORTH);

		mainContainer.add(getSplitPane(), BorderLayout.CENTER);
		mainContainer.setPreferredSize(new Dimension(1090, 650));

		GPRScrollPane gprScrollPane = new GPRScrollPane(mainContainer);
		gprScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Only horizontal scrolling is allowed on the outer pane. The container's preferred width
		// of 1090 can exceed a narrow window, but its height always follows the frame.
		gprScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		this.add(gprScrollPane);
		HashMap map = sureCallJobArguements.getJobArguements()
				.getJobProperties();
		Object obj = map.get("ANNOTATION_SOURCE_TYPE");
		if (obj == null) {
			if (map != null) {
				obj = map.get("ANNOTATION_SOURCE_TYPE");
			}
		}
		// annotationSource is shown in titles through string concatenation, so its toString text
		// is what appears.
		annotationSource = AnnotationSourceType.getAnnotationType(obj, false);
		genomeBuild = Messages.applyPattern(152531, new String[] { sureCallJobArguements
				.getJobArguements().getGenomeBuild() });

		setLastCheckeInSignOff();

		// The title prefix is the first sample's name plus a space. It is also published under
		// TRIAGE_TITLE for other listeners on the map.
		triageTitle = ((SampleInfo) sureCallJobArguements.getJobArguements()
				.getSampleInfoList().get(0)).getSampleName()
				+ " ";
		changeMap.put("TRIAGE_TITLE", triageTitle);
		// Restores the size saved by the last close. Without a saved Dimension the window opens
		// maximised. The wait cursor set in initialiaze is cleared below.
		Object dim = MainApp.getTriageUserSetting().get("TRIAGE_SIZE");
		if (dim != null && dim instanceof Dimension) {
			setSize((Dimension) dim);

		} else {
			this.setExtendedState(MAXIMIZED_BOTH);
		}
		setMinimumSize(new Dimension(1150, 650));
		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		return true;

	}

	/**
	 * Returns false only when triage_settings/triage.settings exists and deserialises to a
	 * HashMap, which is kept as sampleSpecificFilterMap. A missing folder or file, a read or class
	 * error, or any other stored type returns true, meaning the user-wide filters are used
	 * instead.
	 */
	private boolean useLastAppliedFilter(String jobFolder) {

		File triageSettingsDir = new File(jobFolder, "triage_settings");
		if (triageSettingsDir.exists() && triageSettingsDir.isDirectory()) {
			File settings = new File(triageSettingsDir, "triage.settings");
			if (settings.exists()) {
				// Read the filters saved for this sample
				try (ObjectInputStream reader = new ObjectInputStream(
						new FileInputStream(settings))) {

					Object obj = reader.readObject();
					if (obj instanceof HashMap) {
						sampleSpecificFilterMap = (HashMap<String, HashMap<String, Filter>>) obj;
						return false;
					}

				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}

				return true;
			} else
				return true;
		} else
			return true;

	}

	/**
	 * Builds the remove-duplicate tag shown in the triage title bar.
	 * 
	 * @return the tag when duplicates were removed for the job, an empty
	 *         string otherwise
	 */
	private String isRemoveDuplicateString() {

		// The Halo branch and the other branch use different messages. Both are padded with a
		// space on each side so they can sit between other title parts.
		if (isHS_RemoveDuplicate()) {
			if (isHaloDesign())
				return " " + Messages.getMessage(152077) + " ";
			return " " + Messages.getMessage(152536) + " ";
		} else
			return "";
	}

	/**
	 * True only when the design info has ASSAY equal to ASSAY_HALO. An absent ASSAY entry throws
	 * inside the try, and the method then returns false, as it also does when design info is null.
	 */
	private boolean isHaloDesign() {
		Boolean isHalo = false;
		try {
			ExtendedHashMap<String, Object> designInfo = sureCallJobArguements
					.getSureCallInputFile().getDesignInfo();
			if (designInfo != null) {
				Boolean isHaloDesign = designInfo.get("ASSAY")
						.equals("ASSAY_HALO");
				System.out.println("REMOVE_DUPLICATES_FLAG " + isHaloDesign);
				if (isHaloDesign != null)
					return Boolean.valueOf(String.valueOf(isHaloDesign));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHalo;
	}

	/**
	 * @return true if duplicates were removed for a Haloplex HS or SureSelect
	 *         job
	 */
	private Boolean isHS_RemoveDuplicate() {
		Boolean removeDuplicate = false;
		try {
			AbstractSureCallDataFile sureCallInputFile = sureCallJobArguements
					.getSureCallInputFile();
			ExtendedHashMap<String, Object> designInfo = sureCallInputFile
					.getDesignInfo();

			// Only single-sample data files carry the analysis-method parameters read below, so
			// paired or other file types always yield false.
			if (designInfo != null
					&& sureCallInputFile instanceof AbstractSingleSureCallDataFile) {

				AbstractSingleSureCallDataFile singleSureCallDataFile = (AbstractSingleSureCallDataFile) sureCallInputFile;
				ExtendedProperties map = singleSureCallDataFile.getAnalysisMethod().getParamMap();
				Object REMOVE_DUPLICATES_FLAG = map.get(IParameters.USE_BARCODE_REMOVE_DUPLICATES);
				System.out.println("USE_BARCODE_REMOVE_DUPLICATES " + REMOVE_DUPLICATES_FLAG);

				Object isHaloplexHsDesign = designInfo.get("IS_MOLECULARBARCODE_DESIGN");
				System.out.println("isHaloplexHsDesign " + isHaloplexHsDesign);

				Object removeDupNFFlag = map.get(IParameters.REMOVE_DUPLICATES_FLAG);
				System.out.println("REMOVE_DUPLICATES_FLAG " + removeDupNFFlag);

				Object assay=designInfo.get("ASSAY");
				// Halo jobs need three things: the molecular-barcode design flag set to true, the
				// remove-duplicates parameter set to true, and a positive duplicate metric in the
				// QC file. Boolean.valueOf(String.valueOf(x)) turns null or any text other than
				// "true" (in any case) into false.
				if ((assay.equals("ASSAY_HALO"))
						&& isHaloplexHsDesign != null
						&& removeDupNFFlag != null
						&& Boolean.valueOf(String.valueOf(isHaloplexHsDesign))
						&& Boolean.valueOf(String.valueOf(removeDupNFFlag))
						&& isDuplicateRemoved()) {
					removeDuplicate = true;
				}
				// SureSelect jobs count only when PipelineUtil.runLoacteItForSureSelect accepts
				// the data file and the same remove-duplicates flag and QC check hold.
				if(assay.equals("ASSAY_SURESELECT")){
					if(PipelineUtil.runLoacteItForSureSelect(singleSureCallDataFile)){
						if(Boolean.valueOf(String.valueOf(removeDupNFFlag)) &&isDuplicateRemoved())
							removeDuplicate=true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return removeDuplicate;
	}

	/**
	 * Looks up one metric row in the job's QC metric properties and returns true only when its
	 * METRICS_VALUE parses to a number above zero. For example, "12.5" gives true and "0" gives
	 * false. A missing value gives false, and text that does not parse throws and also ends in
	 * false.
	 */
	private boolean isDuplicateRemoved() {

		String metricsName = Messages.getMessage(151827);
		String metricsColName = Messages.getMessage(151828);
		Boolean isQcPropFromTextFile = true;
		try {
			HashMap<String, String> qcMetricValueAndPercentage = ReferenceUtil
					.getMetricsValueFromProp(ReferenceUtil
							.getQCMetricPropertiesFilePath(TriageUtil
									.getJobFolder(sureCallJobArguements)),
							metricsName, metricsColName, isQcPropFromTextFile);
			 String metricsValue = qcMetricValueAndPercentage.get("METRICS_VALUE");
	         String metricsPercentage = qcMetricValueAndPercentage.get("METRICS_PERCENTAGE");
			 System.out.println("@isDuplicateRemoved :: metricsValue : "+metricsValue+" , metricsPercentage : "+metricsPercentage);
			 if(metricsValue != null && Double.valueOf(metricsValue) > 0)
				 return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The steps depend on one another in order. The table panel must be initialised before the
	 * helper can take its tables and models. The factory needs the helper before initActionMap.
	 * The menu panel loads its menus before assignActions can bind the action map to them. The
	 * rule-set submenu is added only for non-AIO jobs, and for tumor-pair jobs only when the
	 * current table's type key is PAIRResult.
	 */
	private void initializeMain(Context context) {
		// Initialize table panel and genome viewer
		initialiageTablePanelAndGenomeViewer(context);

		// Initialize action helper
		ActionHelper actionHelper = initialiazeHelper();
		tablePanel.getTabDataHolder().setChangeMap(changeMap);
		changeMap.addPropertyChangeListener(triageMenuPanel);
		changeMap.addPropertyChangeListener(this);

		actionFactory.setHelper(actionHelper);
		actionFactory.initActionMap();
		// Hands the factory to the genome viewer and the table panel; null entries are skipped.
		setActionFactoryToISCTriageComponents();
		triageMenuPanel.loadMenus(tablePanel.getTabDataHolder(),
				sureCallJobArguements, null,
				(SCTriageTabbedPane) tablePanel.getTabs().get(0),
				genomeViewer.getIGVGenomeDisplay());

		triageMenuPanel.assignActions(actionFactory.getActionMap());
		tablePanel.addTabChangeObserver(triageMenuPanel);
		addClinicalReportSubMenu();
		if (!isAIO
				&& (!isPairCNV || tablePanel.getTabDataHolder().getModel()
						.getTableTypeKey().equals("PAIRResult"))) {
			addApplyRuleSetSubMenu();
		}

		// Action listener to transfer data among the components
		tableListener = new TriageTableListenerForDataTransfer();
		tableListener.setFilterPanel(tablePanel.getFilterPanel());
		tableListener.setStatus(getStatus());

		// The table listener is given the filter panel and the current status before its mouse
		// listeners are attached. setFrame comes last, after the divider has been placed.
		tablePanel.addTriageTableMouseListeners(tableListener);

		splitPane.setDividerLocation(0.3);
		tableListener.setFrame(this);
	}

	private void setActionFactoryToISCTriageComponents() {
		for (ISCTriageComponent triageComponent : getISCTriageComponent()) {
			if (triageComponent != null) {
				triageComponent.setActionFactory(getActionFactory());
			}
		}
	}

	private ArrayList<ISCTriageComponent> getISCTriageComponent() {
		ArrayList<ISCTriageComponent> triageComponets = new ArrayList<ISCTriageComponent>();
		triageComponets.add(getGenomeViewer());
		triageComponets.add(getTablePanel());
		return triageComponets;

	}

	/**
	 * The helper works on the same table and model lists as the tab data. It shares the static
	 * rule action map and this frame's applied rule-set list, and it takes sample notes looked up
	 * by the SAMPLE_ID job property.
	 */
	private ActionHelper initialiazeHelper() {
		// Intialize helper
		ActionHelper actionHelper = new ActionHelper(tablePanel.getTabData()
				.getTables(), tablePanel.getTabData().getTableModels());

		actionHelper.setParent(this);
		actionHelper.setCurrentTabHolder(tablePanel.getTabDataHolder());
		actionHelper.setUserInfo(userInfo);
		actionHelper.setTriageTableActionMap(triageTableActionMap);
		actionHelper.setAppliedRuleSets(getAppliedRuleSets());
		actionHelper.setSampleNotes(TriageUtil.getSampleNotes((String)sureCallJobArguements
				.getJobArguements().getJobProperties().get("SAMPLE_ID")));
		return actionHelper;
	}

	/**
	 * Requires triageMenuPanel to be set already, because the genome viewer receives the
	 * hide-viewer submenu through the HIDE_VIEWER_MENU context key. The table panel must finish
	 * init before observers are added and before its holder is put under TAB_DATA_HOLDER.
	 */
	private void initialiageTablePanelAndGenomeViewer(Context context) {
		// Load data for tables
		getTablePanel().setSureCallJobArguements(sureCallJobArguements);
		tablePanel.init(context);
		tablePanel.addTabChangeObserver(genomeViewer);
		tablePanel.addRowChangeObserver(genomeViewer);
		context.put("TAB_DATA_HOLDER", tablePanel.getTabDataHolder());

		// Initialize genome
		genomeViewer.setSureCallJobArguements(sureCallJobArguements);
		context.put("HIDE_VIEWER_MENU",
				getTriageMenuPanel().getSubMenu(
						Messages.getMessage(150538)));
		genomeViewer.init(context);
		MainApp.setOneSeqTriageFrames(false);
		isAIO = tablePanel.getAnalysisType().equals(AnalysisType.AIO);
		isPairCNV = tablePanel.getAnalysisType().equals(AnalysisType.TUMOR);
		// For CytoSeq and AIO jobs the IGV display is loaded from a background thread. The table
		// at index 1 is used, or index 2 for AIO. The OneSeq flag is set to true right after the
		// thread starts, without waiting for it to finish.
		if (tablePanel.getAnalysisType().equals(AnalysisType.CYTOSEQ)
				|| isAIO) {
			// Load the IGV display in a background thread
			Thread t = new Thread(new Runnable() {
				public void run() {
					int index = 1;
					if (isAIO == true) {
						index = 2;
					}
					TabDataHolder tempDataHolder = new TabDataHolder();
					tempDataHolder.setChangeMap(changeMap);
					tempDataHolder.setTable((JideTable) tablePanel.getTabData().getTables()
							.get(index));
					tempDataHolder.setModel((SureCallTableModel) tablePanel.getTabData()
							.getTableModels().get(index));
					ISCGenomeView genomeView = genomeViewer
							.getISCIGVGenomeDisplay();
					genomeView.load(tempDataHolder);
					// The temporary holder is remembered as the viewer's old holder only when the
					// loaded view is a MyIGV instance.
					if (((SCGenomeDisplay) genomeView).getGenomeView() instanceof MyIGV) {
						genomeViewer.setOldTabDataHolder(tempDataHolder);
					}

				}
			});
			t.start();
			MainApp.setOneSeqTriageFrames(true);
		}
	}

	/**
	 * Sets the wait cursor, which loadData resets at its end. It also reads the job status from
	 * the database and builds the title prefix. For a CNV job on a single data file with a String
	 * SELECTED_REFERENCE, case "S1" and reference "R" give "S1/R  ". Without a reference the
	 * result is "S1  ".
	 */
	private void initialiaze(final Context context) {

		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		context.put("mainFrame", this);

		sureCallJobArguements = (SureCallJobArguements) context
				.get("SURE_CALL_JOB_ARGUEMENTS");

		status = GenomeTriageUtil.getJobStatusFromDB(sureCallJobArguements
				.getJobArguements().getJobID());

		String caseName = ((SampleInfo) sureCallJobArguements.getJobArguements()
				.getSampleInfoList().get(0)).getSampleName();

		if (sureCallJobArguements.getJobArguements().getJobProperties()!=null
				&& sureCallJobArguements.getJobArguements().getJobProperties().get("ANALYSIS_TYPE")!=null

				&& sureCallJobArguements.getJobArguements().getJobProperties()
						.get("ANALYSIS_TYPE").toString()
						.equalsIgnoreCase("CNV")) {
			String reference = " ";
			ISureCallDataFile sureCallInputFile = sureCallJobArguements
					.getJobArguements().getSureCallDataFile();
			if (sureCallInputFile != null
					&& sureCallInputFile instanceof AbstractSingleSureCallDataFile) { // SINGLE
																						// JOB
				AbstractSingleSureCallDataFile file = (AbstractSingleSureCallDataFile) sureCallInputFile;
				Object refName = file.getSampleProperties().get(
						"SELECTED_REFERENCE");
				if (refName != null && refName instanceof String) {
					reference = "/" + refName + " ";
				}

			}
			triageTitle = caseName + reference + " ";
		} else {
			triageTitle = caseName + " ";
		}

		// lock file named after the host that opened the triage
		File folder = new File(TriageUtil
				.getJobFolder(sureCallJobArguements));
		// The lock file name carries the local host name, so each host gets its own file. The open
		// status is written to the database only when this host's file is not already locked,
		// which avoids a second UPDATE_TRIAGE_OPEN.
		File lockFile = new File(folder, "TriageOpenedBy"
				+ PipelineUtil.getLocalHostName() + ".lock");
		if (!SCFileLock.isFileLocked(lockFile)) {
			updateJobTriageOpenStatus(sureCallJobArguements.getJobArguements()
					.getJobID(), "UPDATE_TRIAGE_OPEN");
			SCFileLock.lockFile(lockFile, true);
		}

	}

	/**
	 * Takes a slot in the shared frame counter. When none is free it shows an error message and
	 * disposes this frame, and loadData then stops.
	 */
	private boolean initializationPreCheck() {

		if (!incStaticCounter()) {
			JOptionPane.showMessageDialog(MainApp.mainFrame, Messages
					.getMessage(150495), Messages
					.getMessage(150198),
					JOptionPane.ERROR_MESSAGE);
			dispose();
			return false;
		}

		return true;
	}

	/**
	 * Only a Checked Out job with a non-empty jobAudit.txt, viewed by the user who checked it out,
	 * gets the prompt. Yes runs the checkInOnExit action and polls CHECK_IN_COMPLETED once a
	 * second until it reads true. No deletes every tab's "<input>_CheckedOut.vcf", the audit file
	 * and the recategorisation audit file. Cancel, or closing the dialog, returns with
	 * disposeFrame false, so the finally block skips all cleanup and the window stays open.
	 */
	private void close() {
		boolean disposeFrame = true;

		try {

			if (getStatus().equalsIgnoreCase("Checked Out")) {

				if (tablePanel.getTabDataHolder() != null) {

					// Stops any cell edit still in progress, so that a pending edit is committed
					// before the audit is shown and the check-in runs.
					if (tablePanel.getTabDataHolder().getTable()
							.getCellEditor() != null) {
						tablePanel.getTabDataHolder().getTable()
								.getCellEditor().stopCellEditing();
					}
				}

				File auditFile = new File(TriageUtil
						.getJobFolder(sureCallJobArguements), "jobAudit.txt");

				if (auditFile.exists() && auditFile.length() > 0) {

					String jobCheckedoutUser = TriageUtil
							.getUserWhoCheckedOutRecord(sureCallJobArguements
									.getJobArguements().getJobID());

					// Proceed only if triage user is same as check out user.
					if (getUserInfo().getId().equals(jobCheckedoutUser)) {

						Boolean flag = false;
						boolean requestForRuleSet = false;

						flag = Boolean.valueOf(String.valueOf(PipelineUtil
								.getProperty("USR_PREF_TO_CREATE_RULE")));

						JCheckBox ruleCreationRequestCheckBox = new JCheckBox(
								Messages.getMessage(152320),
								flag);
						int result = JOptionPane.showConfirmDialog(this,
								getConfirmationPanel(
										ruleCreationRequestCheckBox,
										auditFile), Messages
										.getMessage(150487),
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						// For non-AIO jobs the checkbox state is saved as USR_PREF_TO_CREATE_RULE
						// and becomes the default tick next time. For AIO jobs requestForRuleSet
						// stays false.
						if (ruleCreationRequestCheckBox != null && !isAIO) {
							requestForRuleSet = ruleCreationRequestCheckBox
									.isSelected();
							PipelineUtil
									.setProperty(
											"USR_PREF_TO_CREATE_RULE",
											String.valueOf(requestForRuleSet),
											true);
						}

						switch (result) {
						// JOptionPane.OK_OPTION and YES_OPTION have the same value, so this case
						// handles the Yes button of the YES_NO_CANCEL dialog.
						case JOptionPane.OK_OPTION:

							if (requestForRuleSet) {

								showCreateRuleSetDialog();
							}
							JButton checkInButton = new JButton();

							checkInButton
									.setAction((Action) getActionFactory()
											.getActionMap().get("checkInOnExit"));
							checkInButton.doClick();

							try {

								Boolean flg = Boolean.valueOf(String
										.valueOf(((getActionFactory()
												.getHelper().getChangeMap())
												.get("CHECK_IN_COMPLETED"))));
								while (!flg) {
									Thread.sleep(1000);
									flg = Boolean.valueOf(String
											.valueOf((getActionFactory()
													.getHelper().getChangeMap())
													.get("CHECK_IN_COMPLETED")));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						case JOptionPane.NO_OPTION:

							if (requestForRuleSet) {
								showCreateRuleSetDialog();
							}

							List<String> filePaths = tablePanel.getTabs()
									.parallelStream()
									.map((tb) -> tb.getModel().getInputFile())
									.collect(Collectors.toList());

							for (String string : filePaths) {
								File baseInputFile = new File(string
										+ "_CheckedOut.vcf");
								// A file that cannot be deleted now is scheduled for deletion when
								// the JVM exits.
								if (baseInputFile.exists()
										&& !baseInputFile.delete()) {
									baseInputFile.deleteOnExit();
								}
							}

							if (auditFile.exists()) {
								auditFile.delete(); // delete the existing audit
													// file
							}
							
							// Delete the recategorization audit file
							File recategorizationDirectory = new File(
									PipelineUtil
											.getProperty("COMMON_STORAGE_DIR"),
									PipelineUtil
											.getProperty("RECATEGORIZATION_DIR_NAME"));
							if (recategorizationDirectory.exists()) {
								File recategorizationFile = new File(
										recategorizationDirectory,
										PipelineUtil
												.getProperty("RECATEGORIZATION_AUDIT_FILE_NAME"));
								if (recategorizationFile.exists()) {
									recategorizationFile.delete();
								}
							}
							break;

						default:
							// Cancelled: keep the frame open
							disposeFrame = false;
							return;
						}

					}

				}
			}

			// Runs for every closing path that is not cancelled, including jobs that are not
			// checked out. Any exception here is printed, and the finally block still releases the
			// frame.
			saveTriageUserSettings();
			VariantRepository.saveVariantRepository(PipelineUtil
					.getProperty("COMMON_STORAGE_DIR"));
			TriageUtil.usedCategoriesMap = new ConcurrentHashMap<>();
			clearColumnAnnotator();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (disposeFrame) {
				// Clean up the system properties
				System.clearProperty("GENOME_BUILD");
				System.clearProperty("IS_OLD_VERSION_JOB");
				// Cleanup order matters: the components are cleaned before the host lock is
				// released and the counter decremented. Clearing MainApp.triageFrame and the
				// static action map last allows a new frame to open.
				tablePanel.clean();
				genomeViewer.clean();
				EntriesLoaderFactory.close();
				File folder = new File(TriageUtil
						.getJobFolder(sureCallJobArguements));
				File lockFile = new File(folder, "TriageOpenedBy"
						+ PipelineUtil.getLocalHostName() + ".lock");

				if (SCFileLock.isFileLocked(lockFile)) {
					updateJobTriageOpenStatus(sureCallJobArguements
							.getJobArguements().getJobID(),
							"UPDATE_TRIAGE_CLOSE");
					SCFileLock.unlockFile(lockFile, true);

				}
				// triages left open on this host by a viewer that ended without closing them
				new TriageCloseUpdateThread(MostUsedBeans.getIgprFactoryInstance()).run();
				decStaticCounter(); // has to be done.
				triageTableActionMap = null;
				setCurrentTriageFrame(null);
				this.dispose();
				System.gc();
			}
		}
	}

	/**
	 * Puts a message label above a read-only audit text area of 700x400. The rule-creation
	 * checkbox is added only for non-AIO jobs; close() still reads its state, but saves it only
	 * for non-AIO jobs.
	 */
	private JPanel getConfirmationPanel(JCheckBox ruleCreationRequestCheckBox,
			File auditFile) {
		JPanel panel = new JPanel(new GridBagLayout());
		ArrayList<String> lines = getAuditLogs(auditFile, sureCallJobArguements
				.getJobArguements().getJobID());
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);

		for (String line : lines) {
			textArea.append(line + "\n");

		}

		JScrollPane pane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setPreferredSize(new Dimension(700, 400));

		panel.add(new GPRLabel(Messages.getMessage(150488)),
				new GridBagConstraints(0, 0, 2, 2, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 0, 0), 0, 0));

		if (!isAIO) {
			panel.add(ruleCreationRequestCheckBox, new GridBagConstraints(1, 2,
					1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		panel.add(pane, new GridBagConstraints(1, 3, 2, 2, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * The first entry is the audit text stored in the database for the job, which may be null.
	 * Each file line is then cut at the first '|' and split on commas. Field 0, with its last
	 * extension removed, becomes the label and field 2 the message; for example "calls.vcf,x,Set
	 * category|m" gives "calls : Set category". Every line therefore needs at least three comma
	 * fields before the '|'.
	 */
	private ArrayList<String> getAuditLogs(File auditFile, String jobId) {

		ArrayList<String> auditLines = new ArrayList<>();
		IGPREntityDao genomeTriageDao = MostUsedBeans
				.getIgprFactoryInstance().getGPREntityDao("TriageDao");
		HashMap<String, Object> props = new HashMap<String, Object>();
		props.put("JOB_ID", jobId);
		String audit = (String) genomeTriageDao.getEntityData(null,
				"SELECT_AUDIT_FOR_JOB", props);
		auditLines.add(audit);

		try {
			GenePanelUtility.checkForSCFileNotFoundException(auditFile,
					Messages.getMessage(152234));
		} catch (SCDataNotAccessibleException e) {
			e.printStackTrace();
		}

		if (auditFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(
						new FileReader(auditFile));
				String strLine;

				while ((strLine = br.readLine()) != null) {

					String[] logLines = strLine.split("\\" + "|")[0]
							.split(",");
					String fileName = logLines[0];
					fileName = fileName.substring(
							0,
							fileName.lastIndexOf(".") != -1 ? fileName
									.lastIndexOf(".") : fileName.length());

					String auditLog = null;

					// An empty file name gets a tab separator instead of " : ". A trailing
					// backslash is removed from the joined line.
					if (!fileName.isEmpty()) {
						auditLog = fileName + " : " + logLines[2];
					} else {
						auditLog = fileName + "\t" + logLines[2];
					}
					if (auditLog != null && auditLog.endsWith("\\")) {
						auditLog = auditLog.substring(0, auditLog.length()
								- ("\\".length()));

					}
					auditLines.add(auditLog);
				}

				// Close the input stream
				br.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return auditLines;

	}

	/**
	 * Passes the genome build and update and check-in flags to the dialog. It also passes both the
	 * current rule action map and the actions recovered from the job audit, so the dialog sees old
	 * and new actions together.
	 */
	public void showCreateRuleSetDialog() {
		RuleSetEntryDialog ruleCreationDialog = new RuleSetEntryDialog();
		ruleCreationDialog.setLocationRelativeTo(GenePanelUtility
				.getDialogOwnerFrame("mainFrame"));
		CommandContext context = new CommandContext();
		context.put("GENOME_BUILD", sureCallJobArguements.getJobArguements()
				.getGenomeBuild());
		context.put("IS_UPDATE_RULES", true);
		context.put("CHECK_IN_RECORD", true);

		// if new rules is being applied after triage review, then final action
		// map should contain the old action applied to the variant and new
		// action applied
		context.put("TRIAGE_TABLE_ACTION_MAP_KEY", getActionFactory()
				.getHelper().getTriageTableActionMap());

		context.put("TRIAGE_TABLE_OLD_ACTION_MAP_KEY", TriageUtil
				.getTriageActionFromAudit(getSureCallJobArguements()
						.getJobArguements().getJobID()));

		ruleCreationDialog.loadData(context);
		ruleCreationDialog.setVisible(true);

	}

	/**
	 * Clears the lab-comments and additional-comments annotators and then drops the factory's
	 * annotator map. Any failure is printed and logged, and close() carries on.
	 */
	private void clearColumnAnnotator() {
		try {

			ColumnAnnotationFactory bean = (ColumnAnnotationFactory) MainApp
					.getSpringAppContext().getBean("colAnnotatorFactory");
			IColumnAnnotator annotator = bean
					.getColAnnotator(ColumnAnnotatorType.LAB_COMMENTS_COL_ANNOTATOR);
			if (annotator != null)
				annotator.clear();

			IColumnAnnotator additionalCommAnnotator = bean
					.getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);
			if (additionalCommAnnotator != null)
				additionalCommAnnotator.clear();

			bean.setColannotatorMap(null);

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.getMessage());
			System.out.println(ex.getMessage());
		}

	}

	/**
	 * @return the splitPane
	 */
	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * @param splitPane
	 *            the splitPane to set
	 */
	public void setSplitPane(JSplitPane splitPane) {
		this.splitPane = splitPane;
	}

	/**
	 * @return the sureCallJobArguements
	 */
	public SureCallJobArguements getSureCallJobArguements() {
		return sureCallJobArguements;
	}

	/**
	 * @param sureCallJobArguements
	 *            the sureCallJobArguements to set
	 */
	public void setSureCallJobArguements(
			SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	/**
	 * @return the triageMenuPanel
	 */
	public TriageMenuPane getTriageMenuPanel() {
		return triageMenuPanel;
	}

	/**
	 * @param triageMenuPanel
	 *            the triageMenuPanel to set
	 */
	public void setTriageMenuPanel(TriageMenuPane triageMenuPanel) {
		this.triageMenuPanel = triageMenuPanel;
	}

	/**
	 * @return the actionFactory
	 */
	public ActionFactory getActionFactory() {
		return actionFactory;
	}

	/**
	 * @param actionFactory
	 *            the actionFactory to set
	 */
	public void setActionFactory(ActionFactory actionFactory) {
		this.actionFactory = actionFactory;
	}

	/**
	 * @return the userInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @param userInfo
	 *            the userInfo to set
	 */
	public void setUserInfo(UserInfo userInfo) {

		// A null user, or a user without an id, is replaced by the application's current user. The
		// check-out comparisons in close() and changeButtonStatus then always have a user to test.
		if (userInfo != null && userInfo.getId() != null) {
			this.userInfo = userInfo;
		} else {
			this.userInfo = MostUsedBeans.getUserInfo();
		}
	}

	@Override
	public void refresh(Context context) {
		System.out.println("Status");

	}

	/**
	 * Statuses are matched by substring in a fixed order: Reviewed, then Checked In, then Checked
	 * Out, then anything else except text containing Unlock. The title is built as prefix, status,
	 * annotation source, duplicate tag, and the build text only when more than one genome build is
	 * supported. Text containing Unlock changes only the menu buttons.
	 */
	public void changeButtonStatus(String statusValue) {
		getTriageMenuPanel().changeButtonStatus(statusValue);
		if (statusValue.contains("Reviewed")) {

			setStatus("Reviewed");
			tableListener.setStatus("Reviewed");
			if (GenomeBuildUtil.getSupportedGenomeBuilds().length > 1) {
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString() + " " + genomeBuild);
			} else {
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString());
			}
			updateWithAppliedRuleSetNames();

		} else if (statusValue.contains("Checked In")) {

			setStatus("Checked In");
			tableListener.setStatus("Checked In");
			if (GenomeBuildUtil.getSupportedGenomeBuilds().length > 1) {
				setTitle(triageTitle + " " + statusValue + " "
						+annotationSource+isRemoveDuplicateString() + " " + genomeBuild);
			} else {
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString());
			}
			updateWithAppliedRuleSetNames();

		} else if (statusValue.contains("Checked Out")) {
			setStatus("Checked Out");
			tableListener.setStatus("Checked Out");
			if (GenomeBuildUtil.getSupportedGenomeBuilds().length > 1) {
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString() + " " + genomeBuild);
			} else {
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString());
			}
			updateWithAppliedRuleSetNames();

			// Set table editable to false for other users
			String jobCheckedoutUser = TriageUtil
					.getUserWhoCheckedOutRecord(sureCallJobArguements
							.getJobArguements().getJobID());
			// The table columns become editable only for the user who holds the check-out;
			// everyone else gets a read-only table.
			String triageUserId = this.getUserInfo().getId();
			// Check whether the checkout user is the user viewing the triage
			if (triageUserId != null && triageUserId.equals(jobCheckedoutUser))
			{
				tablePanel.setColumnEditor(true);
			} else {
				tablePanel.setColumnEditor(false);
			}

		} else if (!statusValue.contains("Unlock")) {
			if (GenomeBuildUtil.getSupportedGenomeBuilds().length > 1)
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString() + " " + genomeBuild);
			else
				setTitle(triageTitle + " " + statusValue + " "
						+ annotationSource+isRemoveDuplicateString());
			updateWithAppliedRuleSetNames();
		}
	}

	public void updateWithAppliedRuleSetNames() {
		TriageUtil
				.reSetTriageTitleWithAppliedRuleSets(
						getAppliedRuleSets(),
						sureCallJobArguements.getJobArguements().getJobID(),
						sureCallJobArguements.getJobArguements()
								.getGenomeBuild());
	}

	/**
	 * Dispatches on the property name. The check-in/sign-off and status names are matched ignoring
	 * case; all others must match exactly. Most branches answer a request by putting values into
	 * changeMap under reply keys, which the requesting component reads after firing.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName()
				.equalsIgnoreCase("REQUEST_LAST_CHECK_IN_SIGN_OFF")) {
			setLastCheckeInSignOff();
			changeMap.put("LAST_CHECK_IN", lastCheckedIn);
			changeMap.put("LAST_SIGN_OFF", lastSignOff);
			// RELOAD repeats the database read and the same two puts that have just run.
			if (event.getNewValue().equals("RELOAD")) {
				System.out.println("Reload from database");
				setLastCheckeInSignOff();
				changeMap.put("LAST_CHECK_IN", lastCheckedIn);
				changeMap.put("LAST_SIGN_OFF", lastSignOff);
			}
		}

		else if (event.getPropertyName().equalsIgnoreCase("status")) {
			changeButtonStatus(event.getNewValue().toString());
		}

		else if (event.getPropertyName().equals("REQUEST_DATA_FOR_HIDE_VIEWER")) {

			// The hide-viewer and hide-table replies carry the same keys. They differ only in
			// which submenu is returned as minMaxViewer, and the table reply also includes the
			// table panel.
			changeMap.put("previousDividerLocation",
					Double.valueOf(previousDividerLocation));
			changeMap.put("minMaxViewer", getTriageMenuPanel().getSubMenu(
					Messages.getMessage(150538)));
			changeMap.put("splitPane", splitPane);
			changeMap.put("genomeViewerOriginalMenu", getTriageMenuPanel()
					.getGenomeViewerMenu());
			changeMap.put("showHideMenu", ((MenuPane) getTriageMenuPanel()
					.getMenus().get(0)).getSubMenus());

		} else if (event.getPropertyName()
				.equals("REQUEST_DATA_FOR_HIDE_TABLE")) {

			changeMap.put("previousDividerLocation",
					Double.valueOf(previousDividerLocation));
			changeMap.put("minMaxViewer", getTriageMenuPanel().getSubMenu(
					Messages.getMessage(151741)));
			changeMap.put("splitPane", splitPane);
			changeMap.put("genomeViewerOriginalMenu", getTriageMenuPanel()
					.getGenomeViewerMenu());
			changeMap.put("showHideMenu", ((MenuPane) getTriageMenuPanel()
					.getMenus().get(0)).getSubMenus());
			changeMap.put("panel", tablePanel);

		} else if (event.getPropertyName().equals("DIVIDER_LOCATION")) {

			// The divider value is read from changeMap rather than from the event, so the sender
			// must put DIVIDER_LOCATION as a Double before firing.
			previousDividerLocation = ((Double) changeMap
					.get("DIVIDER_LOCATION")).doubleValue();

		} else if (event.getPropertyName().equals(
				"REQUEST_DATA_FOR_VARIANT_SEARCH")) {

			changeMap.put("tablePanel", tablePanel);
			changeMap.put("splitPane", splitPane);
			changeMap.put("actionFactory", actionFactory);

		} else if (event.getPropertyName().equals("clinical_template_name")) {

			changeMap.put("clinical_template_name",
					selectedClinicalTemplateID);

		} else if (event.getPropertyName().equals("Failed")) {

			close();
			this.dispose();

		} else if (event.getPropertyName().equals("REQUEST_SUB_MENU")) {

			changeMap.put("MenuItem", triageMenuPanel.getSubMenu(event
					.getNewValue().toString()));

		} else if (event.getPropertyName().equals("SET_COLUMN_EDITOR")) {

			tablePanel.setColumnEditor(Boolean.parseBoolean(event.getNewValue()
					.toString()));

		} else if (event.getPropertyName().equals(
				"REQUEST_CYSTOSEQ_GENOME_DISPLAY")) {

			changeMap.put("GENOME_DISPLAY",
					genomeViewer.getCytoSeqGenomeDisplay());

		} else if (event.getPropertyName().equals("REQUEST_FILTER_PANEL")) {

			changeMap.put("FILTER_PANEL", tablePanel.getFilterPanel());
		} else if (event.getPropertyName().equals(
				"REQUEST_DATA_FOR_OPEN_SEARCH_RESULT")) {

			changeMap.put("tablePanel", tablePanel);
			changeMap.put("splitPane", splitPane);

			changeMap.put("filterPanel",
					((SureCallTableModel) getTablePanel().getTabData()
							.getTableModels().get(0))
							.getTriageTableFilterPanel());
			// The search tab is located by its display title in the tabbed pane. Its searchModel
			// and searchResultTable are taken from that tab's own map.
			changeMap.put(
					"searchModel",
					((SCTriageTabbedPane) tablePanel.getTabData().getTabs()
							.get(tablePanel.getAllTabbedPane().indexOfTab(
									Messages.getMessage(151369))))
							.getMap().get("searchModel"));
			changeMap.put(
					"searchResultTable",
					((SCTriageTabbedPane) tablePanel.getTabData().getTabs()
							.get(tablePanel.getAllTabbedPane().indexOfTab(
									Messages.getMessage(151369))))
							.getMap().get("searchResultTable"));
		} else if (event.getPropertyName().equals("REQUEST_TRIAGE_STATUS")) {

			changeMap.put("TRIAGE_STATUS", getStatus());

		}
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param sampleNotes
	 *            the sampleNotes to set
	 */
	public void setSampleNotes(List<SampleNoteEntity> sampleNotes) {
		this.sampleNotes = sampleNotes;
	}

	/**
	 * Recomputed on every call. The status user comes from the database, or from the current user
	 * when the database has none. For triageTitle "S1 ", status "Checked Out", user "u1" and a
	 * source printing "X", the result is "S1 [Checked Out: u1] X". Other statuses drop the
	 * bracketed part.
	 */
	@Override
	public String getTitle() {

		String title = null;

		String status = getStatus();
		String statusUser = null;
		if (sureCallJobArguements != null) {
			statusUser = TriageUtil.getUserName(sureCallJobArguements
					.getJobArguements().getJobID());
		}

		if (statusUser == null) {
			statusUser = MostUsedBeans.getUserInfo().getUserName();
		}

		String statusUI = "[" + status + ": " + statusUser + "]";

		if (status != null) {
			if (status.equalsIgnoreCase("Checked Out")) {
				status = triageTitle + statusUI;
			} else if (status.equalsIgnoreCase("Checked In")) {
				status = triageTitle + statusUI;
			} else if (status.equalsIgnoreCase("Reviewed")) {
				status = triageTitle + statusUI;
			} else
				status = triageTitle;
		}
		title = status + " " +  annotationSource+isRemoveDuplicateString();

		// AIO jobs get the build text and the clone fraction only when clone.properties exists in
		// the job folder. Otherwise nothing is appended. Non-AIO jobs append the build only when
		// several builds are supported.
		if (sureCallJobArguements != null
				&& sureCallJobArguements.getJobArguements().getAnalysisType()
						.equals(AnalysisType.AIO)) {
			String cloneFileName = "clone.properties";
			File jobPropertiesFile = new File(
					sureCallJobArguements.getJobArguements().getJobFolder(),
					cloneFileName);
			if (jobPropertiesFile.exists()) {
				Properties jprops = new Properties();
				try {
					jprops.load(new FileInputStream(new File(
							sureCallJobArguements.getJobArguements()
									.getJobFolder(), cloneFileName)));
					String cloneFraction = jprops.getProperty("CLONE_FRACTION");
					title = title + " " + genomeBuild + " [Clone Fraction: "
							+ cloneFraction + "]";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (GenomeBuildUtil.getSupportedGenomeBuilds().length > 1) {
				title = title + " " + genomeBuild;
			}

		}

		return title;
	}

	/**
	 * Synchronised on the class, so two frames cannot both pass the check at once. With a limit of
	 * 1, the count goes from 0 to 1 and returns true; the next call sees 1 and returns false until
	 * decStaticCounter runs in close().
	 */
	synchronized static boolean incStaticCounter(){
		if(nMaxTriageFrames == MainApp.nTriageFrames)
			return false;
		MainApp.nTriageFrames++;
		return true;
	}
	
	synchronized static void decStaticCounter(){
		MainApp.nTriageFrames--;
	}

	public void initBackgroundImagePanel() {
		try {
			backgroundImage = ImageIO.read(GPRIcon.class.getResource("jideIcons/top-header.png"));
			backgroundWidth = backgroundImage.getWidth(null);
			backgroundImage.getHeight(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-opaque panel that draws the header image at its right edge and then paints its children
	 * over it. For example, a 1200-pixel-wide panel and a 400-pixel image place the image at x =
	 * 800.
	 */
	public class ImagePanel extends GPRPanel {

		private static final long serialVersionUID = -1115949408924271613L;

		public ImagePanel(BorderLayout layout) {
			super(layout);
			setOpaque(false);
		}

		public void paint(Graphics g) {
			try {

				if (null != backgroundImage) {
					g.drawImage(backgroundImage,
							this.getSize().width - backgroundWidth, 0, null);
				}
				super.paint(g);
			} catch (NullPointerException npe) {
				System.out.println("null pointer exception:: " + npe);
			} catch (ArrayIndexOutOfBoundsException aie) {
				System.out.println("array index exception:: " + aie);
			}
		}
	}

	/**
	 * Replaces the clinical-report submenu pane with a plain JMenu whose items are rebuilt when
	 * the menu is opened. The work happens only while the old pane is present and visible. Hiding
	 * that pane means a second call does nothing.
	 */
	public void addClinicalReportSubMenu() {
		final MenuPane auditTrailPane = getTriageMenuPanel()
				.getMenu(Messages.getMessage(150544));
		final SubMenuPane clinicalReportPane = getTriageMenuPanel()
				.getSubMenu(Messages.getMessage(151928));
		if (clinicalReportPane != null && clinicalReportPane.isVisible()) {

			clinicalReportPane.setVisible(false);
			auditTrailPane.removeMenu(clinicalReportPane);

			final JMenu clinicalReportSubMenu = new JMenu(
					Messages.getMessage(151928));
			clinicalReportSubMenu.addMenuListener(new MenuListener() {

				@Override
				public void menuSelected(MenuEvent e) {
					addClinicalTemplateMenus();
				}

				public void addClinicalTemplateMenus() {
					List<?> templateList = ClinicalReportTemplateUtil
							.getTemplatesList();

					// Items are rebuilt only when their count differs from the template count, so
					// changes that keep the count the same are not picked up.
					if (clinicalReportSubMenu.getMenuComponentCount() == templateList
							.size()) {
						return;
					}

					clinicalReportSubMenu.removeAll();
					for (CustomNGSTemplate template : (List<CustomNGSTemplate>) templateList) {
						JMenuItem clinicalTemplate = new JMenuItem();
						clinicalTemplate.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								GPRButton button = new GPRButton();
								// The template name is stored before the generateClinicalReport
								// action is run through a throwaway button.
								selectedClinicalTemplateID = ((JMenuItem) e
										.getSource()).getText();
								button.setAction((Action) actionFactory
										.getActionMap().get(
												"generateClinicalReport"));
								button.doClick();

							}
						});
						clinicalTemplate.setText(template.getName());
						clinicalReportSubMenu.add(clinicalTemplate);
					}
				}

				@Override
				public void menuDeselected(MenuEvent e) {
				}

				@Override
				public void menuCanceled(MenuEvent e) {
				}
			});

			auditTrailPane.add(clinicalReportSubMenu);
		}
	}

	/**
	 * Swaps the apply-rule-set pane for a JMenu that lists rule sets when it is opened. It only
	 * does so while that pane is visible. The multi-rule submenu is removed and added again
	 * afterwards, so it stays below the new menu.
	 */
	public void addApplyRuleSetSubMenu() {
		final MenuPane auditTrailPane = getTriageMenuPanel().getMenu(
				Messages.getMessage(150542));
		final SubMenuPane applyRuleSetPane = getTriageMenuPanel().getSubMenu(
				Messages.getMessage(152133));
		if (applyRuleSetPane != null && applyRuleSetPane.isVisible()) {

			applyRuleSetPane.setVisible(false);
			auditTrailPane.removeMenu(applyRuleSetPane);

			final JMenu applyRuleSetSubMenu = new JMenu(
					Messages.getMessage(152133));
			applyRuleSetSubMenu.setIcon(new ImageIcon(GPRIcon.class
					.getResource("viewer/edit.png")));
			applyRuleSetSubMenu.addMenuListener(new MenuListener() {

				@Override
				public void menuSelected(MenuEvent e) {
					addRuleSetMenus();
				}

				public void addRuleSetMenus() {
					List<?> ruleSetNames = RuleSetUtil
							.getAllRuleSetNamesWithoutEmptyRuleSets();

					// Names without a rule set for the job's genome build are not added. When that
					// happens the item count never matches the name count, so the menu is rebuilt
					// every time it opens.
					if (applyRuleSetSubMenu.getMenuComponentCount() == ruleSetNames
							.size()) {
						return;
					}

					applyRuleSetSubMenu.removeAll();
					for (String ruleSetName : (List<String>) ruleSetNames) {
						JMenuItem ruleSetMenuItem = new JMenuItem();
						ruleSetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								GPRButton button = new GPRButton();
								String selectedRuleSetFromMenu = ((JMenuItem) e
										.getSource()).getText();
								// The display name is converted back to the rule-set name, and
								// SELECTED_RULE_SET is fired before applyRuleSet runs, so the
								// selection is in place when the action executes.
								String ruleSetName = GenomeBuildUtil
										.removeDisplayNameFromEntity(selectedRuleSetFromMenu);
								changeMap.firePropertyChange(
										"SELECTED_RULE_SET", ruleSetName);
								button.setAction((Action) actionFactory
										.getActionMap().get("applyRuleSet"));
								button.doClick();

							}
						});
						RuleSet ruleSet = RuleSetUtil.getRuleSetByName(
								ruleSetName, sureCallJobArguements
										.getJobArguements().getGenomeBuild());

						if (ruleSet != null) {
							ruleSetMenuItem.setText(ruleSet.getDisplayName());
							applyRuleSetSubMenu.add(ruleSetMenuItem);
						}

					}
				}

				@Override
				public void menuDeselected(MenuEvent e) {
				}

				@Override
				public void menuCanceled(MenuEvent e) {
				}
			});

			final SubMenuPane multiRulePane = getTriageMenuPanel().getSubMenu(
					Messages.getMessage(152152));
			auditTrailPane.remove(multiRulePane);
			auditTrailPane.add(applyRuleSetSubMenu);
			auditTrailPane.add(multiRulePane);
		}
	}

	/**
	 * Stores the window size. It then collects each tab that has at least one applied filter under
	 * "analysisType###!!tableTypeKey" and merges these with the stored user-wide filters. Each
	 * table's global filter text is recorded, and excluded keys are removed. Two tabs with the
	 * same table type key make Collectors.toMap throw, which ends in close()'s catch.
	 */
	private void saveTriageUserSettings() {
		HashMap<String, Object> userSettings = MainApp.getTriageUserSetting();
		userSettings.put("TRIAGE_SIZE", getSize());

		List<String> keysToExclude = PipelineUtil
				.getKeysToExcludeWhileSavingSettings();

		// Collect the applied filters of each tab
		Stream<SCTriageTabbedPane> stream = tablePanel.getTabs().stream();
		HashMap<String, HashMap<String, Filter>> map = updateTraigeFiltermap((HashMap) stream
				.filter((tb) -> tb.getModel().getAppliedFilters().size() >= 1)
				.collect(Collectors.toMap(
						(t) -> sureCallJobArguements.getAnalysisType()
								+ "###!!" + t.getModel().getTableTypeKey(),
						(tb) -> tb.getModel().getAppliedFilters())));

		HashMap<String, String> globalFilterField = new HashMap<String, String>();
		tablePanel.getTabs()
				.stream()
				.forEach(
						(t) -> globalFilterField.put(t.getModel()
								.getTableTypeKey(),
								t.getModel().getTriageTabData()
										.getAppliedGlobalFilter()));
		for (String key : keysToExclude) {
			map.remove(key);
			globalFilterField.remove(key);
		}
		String jobFolderPath = sureCallJobArguements.getJobArguements()
				.getJobFolder();
		// The job file is written when it existed at load time, when any filter is now applied, or
		// after a clear. A job that never had settings and has no filters gets no file.
		if ((sampleSpecificFilterMap != null)
				|| (sampleSpecificFilterMap == null && map.size() > 0)
				|| isClearFilterClicked) {
			saveAppliedFiltersInJobFolder(jobFolderPath, map);
			isClearFilterClicked = false;
		}
		// Runs after the job-folder write, so only the user-wide copy loses the search-tab
		// filters.
		removeFiltersForSearchSpawnedTab(map);
		userSettings.put("APPLIED_FILTERS_MAP", map);
		userSettings.put("GLOBAL_FILTER_FIELD", globalFilterField);
		if (genomeViewer.getCytoSeqGenomeDisplay() != null) {
			userSettings.put(
					"GENOME_BROWSER_USER_SETTINGS",
					genomeViewer.getCytoSeqGenomeDisplay()
							.getUserSettingsMap());
			SureCallGenomeBrowser cytoSeqBr = (SureCallGenomeBrowser) ((SCGenomeDisplay) genomeViewer
					.getISCCytoSeqGenomeDisplay()).getGenomeView();
			ArrayList<String> hashos = cytoSeqBr.getCytoSeqMainPanel()
					.getTrackDockFrames().getTrackDisplayList()
					.getListOfDisplayedTracks();
			trackDisplayList = "";
			hashos.forEach(hd -> trackDisplayList = trackDisplayList + hd + ",");
			userSettings.put("TRACK_DISPLAY_LIST", trackDisplayList);
		}
		// Column visibility is saved for each tab in parallel; AIOSUMMARY tables are skipped.
		tablePanel
				.getTabs()
				.stream()
				.parallel()
				.forEach(
						(s) -> {

							if (!s.getModel().getTableTypeKey()
									.contains("AIOSUMMARY")) {
								s.getModel()
										.saveVisibleInvisibleColumnsInUserSettings(
												s.getTable().getColumnModel()
														.getColumns());
							}
						});
	}

	/**
	 * Starts from the stored user-wide filters, unless a clear was clicked, and then overlays the
	 * current ones, which win on equal keys. For example, stored {A:f1, B:f2} and current {B:f3}
	 * give {A:f1, B:f3}.
	 */
	private HashMap<String, HashMap<String, Filter>> updateTraigeFiltermap(
			HashMap<String, HashMap<String, Filter>> map) {
		final HashMap<String, HashMap<String, Filter>> true_map = new HashMap<String, HashMap<String, Filter>>();
		if (!isClearFilterClicked) {
			filterMap.forEach(new BiConsumer<String, HashMap<String, Filter>>() {
				@Override
				public void accept(String t, HashMap<String, Filter> u) {
					true_map.put(t, u);
				}
			});
			isClearFilterClicked = false;

		}

		map.forEach(new BiConsumer<String, HashMap<String, Filter>>() {

			@Override
			public void accept(String t, HashMap<String, Filter> u) {
				true_map.put(t, u);

			}
		});
		return true_map;
	}

	/**
	 * Writes the whole map with Java serialisation, creating triage_settings once when needed. A
	 * filter that cannot be serialised raises an IOException, which is printed, and the file may
	 * be left incomplete.
	 */
	private void saveAppliedFiltersInJobFolder(String folder,
			HashMap<String, HashMap<String, Filter>> map) {
		File jobFolder = new File(folder);
		if (jobFolder.isDirectory() && map != null) {
			File dir = new File(jobFolder, "triage_settings");
			if (!dir.exists()) {
				dir.mkdir();
			}

			File settings = new File(dir, "triage.settings");

			try {
				ObjectOutputStream writer = new ObjectOutputStream(
						new FileOutputStream(settings));
				writer.writeObject(map);
				writer.flush();
				writer.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Clears the applied-filter names of search-spawned tabs and the Search tab. It also removes
	 * their entries from the map, by display name or by the Search key respectively.
	 */
	public void removeFiltersForSearchSpawnedTab(
			final HashMap<String, HashMap<String, Filter>> map) {
		try {
			for (int i = 0; i < tablePanel.getTabs().size(); i++) {
	
				// filters are not kept for search spawned tabs
				String tableType = tablePanel.getTabs().get(i).getModel()
						.getTriageTabData().getTabKey();
				if (tableType != null
						&& (tableType.equalsIgnoreCase("SearchSpawnedTab") || tableType
								.equalsIgnoreCase("SearchSpawnedCNVTab"))) {
	
					map.remove(tablePanel.getTabs().get(i).getModel()
							.getTriageTabData().getTabDisplayName());
					tablePanel.getTabs().get(i).getModel()
							.getAppliedFiltersName().clear();
	
				}
				// filters are not kept for the Search tab either
				if (tableType != null && tableType.equalsIgnoreCase("Search")) {
	
					map.remove(tableType);
					tablePanel.getTabs().get(i).getModel().getAppliedFiltersName()
							.clear();
	
				}
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records the open or close operation for the job through the JobDao, with the job id as the
	 * only argument.
	 */
	private void updateJobTriageOpenStatus(String jOB_ID, String TRIAGE_OPEN_OPERAION) {
		MostUsedBeans.getIgprFactoryInstance()
				.getGPREntityDao("JobDao")
				.updateEntityData(null, TRIAGE_OPEN_OPERAION, new Object[] { jOB_ID },
						null);

	}

	/**
	 * Replays saved filters onto the tabs. The user-wide map is used when no job settings were
	 * read; otherwise the job's own map is used. An empty CNVCYTO_SNP entry from the user-wide map
	 * is given the default design-type filter. Finally the row nearest the last selected locus is
	 * selected. A NullPointerException anywhere is logged, and the remaining steps are skipped.
	 */
	private void applyTriageSettings() {
		try {

			final HashMap<String, HashMap<String, Filter>> filterMap;
			if (applyLastFilters) {
				filterMap = this.filterMap;
			} else {
				filterMap = sampleSpecificFilterMap;
			}

			if (filterMap != null) {
				filterMap.keySet()
						.stream()
						.forEach(
								(k) -> {
									String key = k;
									String[] str = k.split("###!!");
									// Keys carry an analysis-type prefix. For example,
									// "X###!!Translocation" applies to the table key
									// "Translocation", and a key without the separator is used
									// whole.
									if (str.length > 1) {
										key = str[1];
									}
									// Default design type filter for the CNVCYTO_SNP tab
									if(key.equals("CNVCYTO_SNP") && (filterMap.get(k)==null || filterMap.get(k).size()==0) &&  applyLastFilters){
										
										MultipleValuesFilter mvf = new MultipleValuesFilter(new String[]{Messages.getMessage("CUSTOM_DESIGN_TYPE"),Messages.getMessage("OVERLAP_DESIGN_TYPE")});
										HashMap<String,Filter> filter =new  HashMap<String,Filter>();
										filter.put(Messages.getMessage("ONESEQDESIGNTYPE"), mvf);
										filterMap.put(k, filter);
										this.filterMap.put(k, filter);
										
									}
									tablePanel.getTabData().applyFilterMap(key,(HashMap<String, Filter>) filterMap.get(k));
								});
				// For AIO jobs with a translocation table at index 3, only the model's highest
				// level is shown by default. That level filter is merged into any saved filters
				// for the key and kept in both maps, so the next save persists it.
				if (tablePanel.getAnalysisType().equals(AnalysisType.AIO)) {
					SureCallTabData tabData = getTablePanel().getTabData();
					//By default filter low level translocations in AIO job
					if(tabData.getTables().size()>3 && tabData.getTables().get(3) instanceof TranslocationTriageTable){
						int highestLevel=((SureCallTableModel)tabData.getTableModels().get(3)).getHighestLevel();
						String key=sureCallJobArguements.getAnalysisType()+"###!!"+"AIOTranslocation";
						MultipleValuesFilter filter =new MultipleValuesFilter(new Integer[] {highestLevel});
						HashMap<String,Filter> map =new  HashMap<String,Filter>();
						if(filterMap.get(key)!=null)
							map=filterMap.get(key);
						map.put(Messages.getMessage("TRANS_LEVEL"), filter);
						filterMap.put(key, map);
						this.filterMap.put(key, map);
						tablePanel.getTabData().applyFilterMap(key,(HashMap<String, Filter>) filterMap.get(key));
					}
				}

			}

			TriageUtil.selectNearestRowForLocus(
					tablePanel.getTabDataHolder().getTable(), tablePanel
							.getTabDataHolder().getLastSelectedLocus(), false,
					false, false);

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			logger.warn("Error retreiving triage settings information "
					+ npe.getCause());
		}

	}

	/**
	 * Sorts every Translocation tab by its match-ID column. An existing sorter found in the
	 * model's wrapper chain is reused; otherwise the model is wrapped in a new
	 * TableModelWithSorter. In both cases the sorter becomes the table's model.
	 */
	private void applySortOnTranslocationTabForMatchIDCol() {
		tablePanel
				.getTabData()
				.getTabs()
				.stream()
				.filter((t) -> {
					String key = t.getModel().getTableTypeKey();
					if (key.equals("Translocation"))
						return true;
					else
						return false;
				}).forEach((t) -> {
					TableModelWithSorter smodel = (TableModelWithSorter) TableModelWrapperUtils
							.getActualTableModel(t.getModel(),
									TableModelWithSorter.class);

					if (smodel != null) {
						int columnIdForMatchIDCol = t
								.getModel()
								.findColumn(
										TriageColumnsManager.TriageColumnNames.TRANS_MATCH_ID
												.getDisplayName());
						smodel.sortColumn(columnIdForMatchIDCol);
						t.getTable().setModel(smodel);
					} else {
						int columnIdForMatchIDCol = t
								.getModel()
								.findColumn(
										TriageColumnsManager.TriageColumnNames.TRANS_MATCH_ID
												.getDisplayName());
						TableModelWithSorter sorter = new TableModelWithSorter(t.getModel());
						sorter.sortColumn(columnIdForMatchIDCol);
						t.getTable().setModel(sorter);
					}

				});

	}

	/**
	 * Static pointer in MainApp, set on construction and cleared at the end of close().
	 */
	private void setCurrentTriageFrame(SureCallTriageFrame frame) {
		MainApp.triageFrame = frame;
	}

	/**
	 * @return the triageTableActionMap
	 */
	public Map<RuleEntry, List<IAction>> getTriageTableActionMap() {
		return triageTableActionMap;
	}

	/**
	 * @param triageTableActionMap
	 *            the triageTableActionMap to set
	 */
	public void setTriageTableActionMap(
			Map<RuleEntry, List<IAction>> triageTableActionMap) {
		// Writes the static field, so the setter replaces the map seen by every frame and by the
		// helper's later reads.
		SureCallTriageFrame.triageTableActionMap = triageTableActionMap;
	}

	/**
	 * @return the appliedRuleSets
	 */
	public List<String> getAppliedRuleSets() {
		// Created lazily, so callers such as initialiazeHelper always receive a list they can add
		// to.
		if (appliedRuleSets == null) {
			appliedRuleSets = new ArrayList<String>();

		}
		return appliedRuleSets;
	}

	/**
	 * @param appliedRuleSets
	 *            the appliedRuleSets to set
	 */
	public void setAppliedRuleSets(List<String> appliedRuleSets) {
		this.appliedRuleSets = appliedRuleSets;
	}

	/**
	 * Keeps the previous values when the lookup returns fewer than two entries or throws.
	 */
	private void setLastCheckeInSignOff() {
		try {
			String[] lastCheckInAndSignOff = GenomeTriageUtil
					.getLastCheckInSignOff(sureCallJobArguements
							.getJobArguements().getJobID());

			if (lastCheckInAndSignOff != null
					&& lastCheckInAndSignOff.length >= 2) {
				lastCheckedIn = lastCheckInAndSignOff[0];
				lastSignOff = lastCheckInAndSignOff[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one line per tab with filters, for example "CNV : Size,Type", and asks the user to
	 * confirm only when such a line exists. A key whose numeric prefix differs from tabId stops
	 * the scan and clears the found flag, so the method returns true without a dialog. A prefix
	 * that is not a number throws NumberFormatException.
	 */
	public static boolean confirmApplyFilter(
			HashMap<String, HashMap<String, Filter>> currentVisibleFilterMap,
			int tabId) {

		StringBuilder filterMessage=new StringBuilder();
		boolean isFilterFound=false;
		if(currentVisibleFilterMap!=null && currentVisibleFilterMap.size()>0){
			for(String tabName: currentVisibleFilterMap.keySet()){
				String filterTabName=tabName;
				String[] str = tabName.split("###!!");
				if (str.length > 1) {
					int id=Integer.valueOf(str[0]);
					if(tabId!=id){
						isFilterFound=false;
						break;
					}
						
					filterTabName = str[1];
				}
				HashMap<String, Filter> innerMap=currentVisibleFilterMap.get(tabName);
				if(innerMap.size()>0){
					filterMessage.append(filterTabName+" : ");
					isFilterFound=true;
					for(Map.Entry<String, Filter>e : innerMap.entrySet()){
						filterMessage.append(e.getKey()+",");
					}
					
					// Removes only the trailing comma of the line just added; earlier lines
					// already end with a newline.
					if(String.valueOf(filterMessage).endsWith(",")){
						CharSequence cs =filterMessage.subSequence(0, filterMessage.length()-1);
						filterMessage=new StringBuilder(cs);
					}
					filterMessage.append("\n");	
				}
			}
		}
		if(isFilterFound){
			String message= String.valueOf(filterMessage);
			
			int option = showFilterConfirmationDialog(Messages.getMessage(152415),message, Messages.getMessage(152416),Messages.getMessage(151501));
			if(option==JOptionPane.OK_OPTION){
				return true;
			}else{
				return false;
			}
	}
		return true;
	}
	
	/**
	 * Returns the raw JOptionPane answer. Closing the dialog gives CLOSED_OPTION, which
	 * confirmApplyFilter treats like No.
	 */
	public static int showFilterConfirmationDialog(String header, String filterMesg,String footer,String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(header), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        JTextArea area  =new JTextArea();
        area.setBackground(Color.WHITE);
        area.setEditable(false);
        area.setText(filterMesg);
        area.setColumns(40);
        JScrollPane scrollPane =new JScrollPane(area);
        panel.add(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JLabel(footer), new GridBagConstraints(0, 4, 1, 1, 1.0, 0.2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        int response = JOptionPane.showConfirmDialog(MainApp.mainFrame, panel, title, JOptionPane.YES_NO_OPTION);
        return response;
    }
	
	/**
	 * Returns the version recorded by the last loadData, or null if no frame has loaded yet.
	 */
	public static String surecalljobVersion(){
		return jobversion;
	}
	
}

/*
 * Builds a tabbed panel of triage result tables for one analysis job and keeps the selected tab,
 * table, model and locus in one shared TabDataHolder. Spring calls afterPropertiesSet first, which
 * creates the tabbed pane and filter panel; tabData must already be set by then, because its
 * models are wired to that filter panel. init(Context) then reads the ANALYSIS_TYPE system
 * property and sets up each pre-created tab by position: tab key, display name, sample ID, input
 * file and alignment file path. It adds listeners and the tabs, starts a background load, and
 * clears the property for most types. Selection and tab changes write to the holder and notify row
 * and tab observers on the Swing event thread. Dragging a column re-syncs the model's column order
 * and re-applies its filters.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.component.IRefreshComponent;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.data.SureCallTabData;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.adapter.TriageTableMouseAdapter;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.loader.factory.EntriesLoaderFactory;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.KnownVarTriageTable;
import com.telvizo.genepanel.ui.tables.SummaryTriageTable;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.utils.AgilentSwingUtil;
import com.telvizo.genepanel.ui.view.listener.TriageTableListener;
import com.telvizo.genepanel.ui.view.listener.TriageTableListenerForDataTransfer;
import com.telvizo.genepanel.utility.AbstractSingleSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.CheckBoxHeaderRenderer;
import com.jidesoft.filter.Filter;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;
import org.springframework.beans.factory.InitializingBean;

import savant.selection.PopupPanel;
import savant.settings.PersistentSettings;

/**
 * Simple JPanel to hold a JideTabbedPane which holds multiple SCTriageTabbedPanes
 */
public class SCTriageTablePanel extends GPRPanel implements ISCTriageComponent, InitializingBean, IRefreshComponent {

    private static final long serialVersionUID = -501285701513176090L;

    /**
     * The arguments passed to SureCall
     */
    private SureCallJobArguements sureCallJobArguements;

    /**
     * The row change observers
     */
    private List<ISCTriageRowChangeObserver> rowChangeObserver;

    /**
     * The tab change observers
     */
    private List<ISCTriageTabChangeObserver> tabChangeObserver;

    /**
     * The filter panel
     */
    private TriageTableFilterPanel filterPanel;

    /**
     * The data model
     */
    private SureCallTabData tabData;

    /**
     * The type of analysis
     */
    private AnalysisType analysisType;

    /**
     * The jide tabbed pane
     */
    private JideTabbedPane allTabbedPane;

    /**
     * An object that will be used to generate the data tables
     */
    private EntriesLoaderFactory loaderFactory;

    /*
     * The bam files that will be used
     */
    private ArrayList<String> bamFiles = new ArrayList<String>();

    /**
     * The names of the categories
     */
    private String[] categoriesNames;

    /**
     * The total number of tabs
     */
    private int actualNumberOfTabs;

    /**
     * The tab data holder
     */
    private TabDataHolder tabDataHolder = new TabDataHolder();

    /**
     * Pushed into every tab pane, table model and the triage listener by setActionFactory.
     */
    private ActionFactory actionFactory;
    /**
     * Created in init and shared by every table that addMouseListenerToTable wires, and registered
     * with PopupPanel for the types that add the OMIM listener.
     */
    private TriageTableListener triageTableListener;

    /**
     * Returns the desired number of tabs
     * @return the desired number of tabs
     */
    public int getActualNumberOfTabs() {
        return actualNumberOfTabs;
    }

    /**
     * Sets the desired number of tabs
     * @param actualNumberOfTabs the desired number of tabs
     */
    public void setActualNumberOfTabs(int actualNumberOfTabs) {
        // init overwrites this with the number of table models once all tabs are set up, so a
        // value set earlier does not survive init.
        this.actualNumberOfTabs = actualNumberOfTabs;
    }

    /**
     * Gets the list of tab change observers
     * @return the list of tab change observers
     */
    public List<ISCTriageTabChangeObserver> getTabChangeObserver() {
        return tabChangeObserver;
    }

    /**
     * Sets the list of tab change observers
     * @param tabChangeObserver the list of tab change observers
     */
    public void setTabChangeObserver(List<ISCTriageTabChangeObserver> tabChangeObserver) {
        // Replaces the whole list, including the filter panel that afterPropertiesSet registered
        // through addTabChangeObserver.
        this.tabChangeObserver = tabChangeObserver;
    }

    /**
     * Gets the SureCall job arguments
     * @return the SureCall job arguments
     */
    public SureCallJobArguements getSureCallJobArguements() {
        return sureCallJobArguements;
    }

    /**
     * Sets the SureCall job arguments
     * @param sureCallJobArguements the SureCall job arguments
     */
    public void setSureCallJobArguements(SureCallJobArguements sureCallJobArguements) {
        this.sureCallJobArguements = sureCallJobArguements;
    }

    /**
     * Loads every tab on a new background thread so the caller, normally init on the UI thread, is
     * not blocked. The panes load in parallel on the common fork-join pool, and the method returns
     * before any load has finished.
     */
    @Override
    public void load() {
        new Thread(() -> {
            getTabs().stream().parallel().forEach(pane -> pane.load());
        }).start();
    }

    /**
     * Adds the necessary listeners to the table
     * @param pane the pane to add the listeners to
     */
    public void addListnerToPane(SCTriageTabbedPane pane) {
        // Each completed selection change on the table recomputes the locus for the current tab
        // and notifies the row observers; intermediate events fired while a drag is still
        // adjusting are skipped.
        pane.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                updateLocation();
            }
        });
        // Summary tables keep their column order fixed and get no click listener; every other
        // table also reacts to single left clicks.
        if (pane.getTable() instanceof SummaryTriageTable) {
            pane.getTable().getTableHeader().setReorderingAllowed(false);
        }
        else {
            pane.getTable().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Right clicks and multi-clicks are left to other listeners, such as the
                    // triage listener.
                    if (AgilentSwingUtil.isMouseRightClickButton(e) || e.getClickCount() > 1) {
                        return;
                    }

                    // Clicking the only row when it is already selected changes no selection, so
                    // the selection listener stays silent; this call republishes the locus in that
                    // case. The table used is the one at the holder's current index, not
                    // necessarily the clicked one.
                    if (getTabs().get(tabDataHolder.getIndex()).getTable().getRowCount() == 1) {
                        updateLocation();
                    }

                    super.mouseClicked(e);
                }

            });
        }

    }

    /**
     * Must run after afterPropertiesSet and after the job arguments, tabData and loader factory
     * are set, and while the ANALYSIS_TYPE system property is still set, because getTabKeys and
     * getTabNames read it. Every list built here is parallel by position: entry i of keys, names,
     * sample IDs and input files all go to tab i.
     */
    @Override
    public void init(Context context) {
        // A new listener per init; setActionFactory relies on it being present.
        setTriageTableListener(new TriageTableListener());
        // Publishes the shared holder in the chain context so other components see the same
        // selected tab, table and locus.
        context.put("TAB_DATA_HOLDER", tabDataHolder);
        String categorizationUsed = (String) context.get("categorizationUsed");

        // The field takes its type from the job properties, falling back to SINGLE_SAMPLE when the
        // key is missing. The branches further down switch on the system property instead.
        Object analysis_type = sureCallJobArguements.getJobArguements().getJobProperties().get("ANALYSIS_TYPE");

        if(analysis_type != null){
            analysisType = AnalysisType.getAnalysisType(analysis_type.toString());
        }else{
            analysisType = AnalysisType.SINGLE_SAMPLE;
        }

        // The loader factory needs the job arguments before it can list the input files below.
        loaderFactory.setSureCallJobArguements(sureCallJobArguements);
        List<String> keys = getTabKeys();
        List<String> tabNames = getTabNames();
        // Fills bamFiles and categoriesNames, which the loop below hands to each tab model.
        getCategories();

        // This list is padded so that each tab index maps to a sample. For example, one sample S1
        // in an AIO job becomes [S1, S1] below, then [S1, S1, S1] after insertion at 2, and [S1,
        // S1, S1, S1] when there are four input files.
        ArrayList<String> sampleIDs = ((AbstractSureCallDataFile) sureCallJobArguements.getJobArguements().getSureCallDataFile()).getSampleIDs();

        // Repeat the first sample ID at the front of the list
        if (analysisType.getAnalysisType() != null) {
            sampleIDs.add(0, sampleIDs.get(0));
        }

        //TODO we need to have a list of all the inputfiles in order of the tabs
        final List<String> allInputFiles = loaderFactory.getAllInputFiles(System.getProperty("ANALYSIS_TYPE"));

        //  For paired samples.
        if (allInputFiles.size() == 4 && analysisType.getAnalysisType().equals("PAIR")) {
            // With four input files in a PAIR job, the first sample ID is also placed at index 2,
            // shifting the later IDs one place right.
            sampleIDs.add(2, sampleIDs.get(0));
        }

        if (analysisType.getAnalysisType() != null && analysisType.getAnalysisType().equals(AnalysisType.AIO.getAnalysisType())) {
            sampleIDs.add(2, sampleIDs.get(0));
            if (allInputFiles.size() == 4) {
                sampleIDs.add(3, sampleIDs.get(0));
            }
        }

        // Input files are matched to tabs by position. A file that fails the existence check is
        // logged and skipped, so its tab is neither configured nor added; the lambda's return
        // moves on to the next file.
        allInputFiles.stream().forEach(inputFile -> {
            try {
                GenePanelUtility.checkForSCFileNotFoundException(new File(inputFile), Messages.getMessage(152223));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // indexOf returns the first position of an equal path, so two identical paths would
            // both resolve to the earlier tab.
            int indexOf = allInputFiles.indexOf(inputFile);
            System.out.println("indexOf " + indexOf);

            // Input files beyond the number of pre-created tabs are ignored.
            if (getTabs().size() <= indexOf) {
                return;
            }

            SCTriageTabbedPane pane = getTabs().get(indexOf);
            pane.getModel().getTriageTabData().setTabDisplayName(tabNames.get(indexOf));
            pane.getModel().getTriageTabData().setTabKey(keys.get(indexOf));
            pane.getModel().getTriageTabData().setAnalysisType(analysisType);

            // When the padded sample list is shorter than the tab index, the
            // IndexOutOfBoundsException falls back to the first sample ID.
            String sampleID = null;
            try {
                sampleID = sampleIDs.get(indexOf);
            }
            catch (Exception e) {
                sampleID = sampleIDs.get(0);
            }

            pane.getModel().getTriageTabData().setSampleId(sampleID);
            pane.getModel().getTriageTabData().setJobFolderPath(sureCallJobArguements.getJobArguements().getJobFolder());
            // Every tab model receives the same bamFiles list and category array instance, not a
            // per-tab copy.
            pane.getModel().setInputFile(inputFile);
            pane.getModel().setSureCallJobArgs(sureCallJobArguements);
            pane.getModel().setCategoryNames(categoriesNames);
            pane.getModel().setBamFiles(bamFiles);
            pane.getModel().setCategorizationUsed(categorizationUsed);

            // Only tables that accept job arguments get them.
            if (pane.getTable() instanceof ISureCallJobArgumentsSetter) {
                ((ISureCallJobArgumentsSetter) pane.getTable()).setSureCallJobArguments(getSureCallJobArguements());
            }

            // The table is made filterable before listeners are attached and before it becomes
            // visible as a tab.
            TriageUtil.setFilterableTable(pane.getTable());
            addListnerToPane(pane);
            // The tab title is the display name set just above, so titles follow the getTabNames
            // order.
            getAllTabbedPane().addTab(pane.getModel().getTriageTabData().getTabDisplayName(), pane);
        });

        // Known-variant single sample: tab 0 holds results and tab 1 must be a
        // KnownVarTriageTable, or the cast fails. The adapter ties the known-variant table's
        // clicks to both models, and both tabs show the first alignment file.
        if (System.getProperty("ANALYSIS_TYPE").equals("KNOWN_VARIANT_SINGLE_SAMPLE")) {
            addMouseListenerToTable(0);
            addMouseListenerToTable(1);

            KnownVarTriageTable knownVarTriageTable = (KnownVarTriageTable) getTabs().get(1).getTable();
            SureCallTableModel sCTableModel = getTabs().get(1).getModel();
            SureCallTableModel varTableModel = getTabs().get(0).getModel();
            TriageTableMouseAdapter triageTableMouseAdapter = new TriageTableMouseAdapter(sCTableModel, varTableModel, knownVarTriageTable);
            knownVarTriageTable.addMouseListener(triageTableMouseAdapter);

            // bamFiles index 0 is the first entry that getCategories added.
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
        }

        // Compared against the string form of the type that getAnalysisType returns for a null
        // key. Only one tab exists here, and it shows the first alignment file.
        if (System.getProperty("ANALYSIS_TYPE").equals(AnalysisType.getAnalysisType(null).toString())) {

            addMouseListenerToTable(0);
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
        }

        else if (System.getProperty("ANALYSIS_TYPE").equals(AnalysisType.AIO.getAnalysisType())) {

            // AIO: tab 0 is the summary and gets no triage listener; tab 1 (CNV) has no alignment
            // file, and tab 2 (SNP) uses the first one. The two OMIM popup switches are copied
            // from the pipeline properties into persistent settings, defaulting to true.
            addMouseListenerToTable(1);
            addMouseListenerToTable(2);
            PopupPanel.addOmimDbListener(getTriageTableListener());
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_RIGHT_CLICK", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_RIGHT_CLICK", true));
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_MOUSE_HOVER", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_MOUSE_HOVER", true));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(null);
            tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
        }

        else if (System.getProperty("ANALYSIS_TYPE").equals("TRANSLOCATION_AIO")) {

            // Same as AIO plus a fourth translocation tab whose alignment path is built from the
            // job folder and sample ID.
            addMouseListenerToTable(1);
            addMouseListenerToTable(2);
            addMouseListenerToTable(3);
            PopupPanel.addOmimDbListener(getTriageTableListener());
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_RIGHT_CLICK", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_RIGHT_CLICK", true));
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_MOUSE_HOVER", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_MOUSE_HOVER", true));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(null);
            tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));

            // The path is jobFolder + separator + SAMPLE_ID + "_translocation_sorted.bam". For
            // example, folder jobs/J1 and sample S1 give jobs/J1/S1_translocation_sorted.bam on a
            // system whose separator is "/".
            String translocationBamPath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator + (String) sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation_sorted.bam";
            tabData.getTableModels().get(3).getTriageTabData().igvData.setBamFilePath(translocationBamPath);
        }
        else if (System.getProperty("ANALYSIS_TYPE").equals(AnalysisType.CYTOSEQ.getAnalysisType())) {

            // CYTOSEQ has no summary tab, so the CNV tab is at 0 without an alignment file and the
            // SNP tab is at 1.
            addMouseListenerToTable(0);
            addMouseListenerToTable(1);
            PopupPanel.addOmimDbListener(getTriageTableListener());
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_RIGHT_CLICK", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_RIGHT_CLICK", true));
            PersistentSettings.getInstance().setBoolean("OMIM_POPUP_ON_MOUSE_HOVER", PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_MOUSE_HOVER", true));
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(null);
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
        }

        else if (System.getProperty("ANALYSIS_TYPE").equals(AnalysisType.TUMOR.getAnalysisType())) {


            // Tab 0 (result) always gets the listener and the first alignment file.
            addMouseListenerToTable(0);

            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            int curSureCallVersion = PipelineUtil.versionComparator(sureCallJobArguements.getJobArguements().getReleasedVersion(), "4.1.0.3");
            if (curSureCallVersion < 0) {
                addMouseListenerToTable(1);
                addMouseListenerToTable(2);
                tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(1));
                tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(2));
            }
        }

        else if (System.getProperty("ANALYSIS_TYPE").equals("TUMOR_CNV")) {

            // Tabs 0 and 1 share the first alignment file. The tumor and normal tabs exist only
            // when there are more than two models; tab 2 takes bamFiles entry 1 and tab 3 takes
            // entry 2.
            addMouseListenerToTable(0);
            addMouseListenerToTable(1);
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            if (getTabData().getTableModels().size() > 2) {
                addMouseListenerToTable(2);
                addMouseListenerToTable(3);
                tabData.getTableModels().get(3).getTriageTabData().igvData.setBamFilePath(bamFiles.get(2));
                tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(1));
            }
        }

        else if (System.getProperty("ANALYSIS_TYPE").equals("TUMOR_CNV_WITHOUT_TUMOR")) {

            // Three tabs, each taking the alignment file at its own index.
            addMouseListenerToTable(0);
            addMouseListenerToTable(1);
            addMouseListenerToTable(2);
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(1));
            tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(2));
        }

        //trio
        else if (System.getProperty("ANALYSIS_TYPE").equals(AnalysisType.TRIO.getAnalysisType())) {

            // Like TUMOR: the child, mother and father tabs 1 to 3 are wired only when the version
            // comparison is negative, and they use bamFiles entries 1 to 3.
            addMouseListenerToTable(0);
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            int curSureCallVersion = PipelineUtil.versionComparator(sureCallJobArguements.getJobArguements().getReleasedVersion(), "4.1.0.3");
            if (curSureCallVersion < 0) {
                addMouseListenerToTable(1);
                addMouseListenerToTable(2);
                addMouseListenerToTable(3);
                tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(1));
                tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(bamFiles.get(2));
                tabData.getTableModels().get(3).getTriageTabData().igvData.setBamFilePath(bamFiles.get(3));
            }
        }
        else if (System.getProperty("ANALYSIS_TYPE").equals("TRANSLOCATION_SINGLE_SAMPLE")) {

            // Tab 1 gets the translocation alignment path built the same way as in
            // TRANSLOCATION_AIO.
            addMouseListenerToTable(0);
            addMouseListenerToTable(1);
            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            String translocationBamPath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator + (String) sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation_sorted.bam";
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(translocationBamPath);
        }
        else if (System.getProperty("ANALYSIS_TYPE").equals("TRANSLOCATION_AND_KNOWN_VARIANT_SINGLE_SAMPLE")) {

            // Combines the known-variant pairing of tabs 0 and 1 with a translocation tab at index
            // 2; tab 1 gets only the known-variant adapter, not the shared triage listener.
            addMouseListenerToTable(0);
            addMouseListenerToTable(2);

            KnownVarTriageTable knownVarTriageTable = (KnownVarTriageTable) getTabs().get(1).getTable();
            SureCallTableModel sCTableModel = getTabs().get(1).getModel();
            SureCallTableModel varTableModel = getTabs().get(0).getModel();
            TriageTableMouseAdapter triageTableMouseAdapter = new TriageTableMouseAdapter(sCTableModel, varTableModel, knownVarTriageTable);
            knownVarTriageTable.addMouseListener(triageTableMouseAdapter);

            tabData.getTableModels().get(0).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            tabData.getTableModels().get(1).getTriageTabData().igvData.setBamFilePath(bamFiles.get(0));
            String translocationBamPath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator + (String) sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation_sorted.bam";
            tabData.getTableModels().get(2).getTriageTabData().igvData.setBamFilePath(translocationBamPath);
        }
        //clear value after loading the results
        String analysisType = System.getProperty("ANALYSIS_TYPE");
        // The property is kept afterwards only for AIO (any case) and the CYTOSEQ value;
        // TRANSLOCATION_AIO and every other type are cleared, so a later init would need it set
        // again.
        if(analysisType != null && (!"AIO".equalsIgnoreCase(analysisType)) && (!AnalysisType.CYTOSEQ.getAnalysisType().equalsIgnoreCase(analysisType))|| analysisType.equals("TRANSLOCATION_AIO"))
            System.clearProperty("ANALYSIS_TYPE");

        // Loading starts on a background thread before the layout below is built.
        load();
        setLayout(new GridBagLayout());
        // The filter panel is placed at the trailing end of the tab strip.
        allTabbedPane.setTabTrailingComponent(getFilterPanel());
        setOpaque(false);

        // Counts table models, which can differ from the number of tabs actually added when an
        // input file was skipped above.
        actualNumberOfTabs = getTabData().getTableModels().size();

        // Add the tabbed pane to this panel.
        add(allTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Adds the triage table listener to one of the tables.
     *
     * @param index the desired tab that contains the table.
     */
    private void addMouseListenerToTable(int index) {
        // The index must exist in the tab list, or get throws; only null entries and null tables
        // are tolerated.
        SCTriageTabbedPane szHomVarTabbedPane = getTabs().get(index);
        if (szHomVarTabbedPane != null) {
            TriageTable knownVar = szHomVarTabbedPane.getTable();
            if (knownVar != null)
                knownVar.addMouseListener(getTriageTableListener());
        }
    }

    /**
     * Returns the list of tab keys for the different tables.
     * @return the list of tab keys for the differnt tables.
     */
    private List<String> getTabKeys() {
        // Needs ANALYSIS_TYPE to be set. The order of keys here must match getTabNames and the
        // input file order, since init pairs them by index.
        String analysisType = System.getProperty("ANALYSIS_TYPE");
        List<String> list = new ArrayList<>();

        if (analysisType.equals(AnalysisType.AIO.getAnalysisType())) {
            list.add("SUMMARY");
            list.add("CYTO_CNV");
            list.add("CYTO_SNP");
        }
        else if (analysisType.equals("TRANSLOCATION_AIO")) {
            list.add("SUMMARY");
            list.add("CYTO_CNV");
            list.add("CYTO_SNP");
            list.add("Translocation");
        }
        else if (analysisType.equals(AnalysisType.CYTOSEQ.getAnalysisType())) {
            list.add("CYTO_CNV");
            list.add("CYTO_SNP");
        }
        else if (analysisType.equals(AnalysisType.TUMOR.getAnalysisType())) {
            list.add("Result");
            list.add("Tumor");
            list.add("Normal");
        }
        else if (analysisType.equals(AnalysisType.TRIO.getAnalysisType())) {
            list.add("Result");
            list.add("Child");
            list.add("Mother");
            list.add("Father");
        }

        else if (analysisType.equals("TUMOR_CNV")) {
            list.add("Result");
            list.add("CNV");
            list.add("Tumor");
            list.add("Normal");
        }

        else if (analysisType.equals("TUMOR_CNV_WITHOUT_TUMOR")) {
            list.add("CNV");
            list.add("Tumor");
            list.add("Normal");
        }

        else if (analysisType.equals("KNOWN_VARIANT_WITH_CNV")) {
            list.add("CYTO_CNV");
            list.add("CYTO_SNP");
            list.add("KnownVariants");
        }
        else if (analysisType.equals("KNOWN_VARIANT_SINGLE_SAMPLE")) {
           list.add("Result");
            list.add("KnownVariants");
        }
        else if (analysisType.equals("TRANSLOCATION_AND_KNOWN_VARIANT_SINGLE_SAMPLE")) {
            list.add("Result");
            list.add("KnownVariants");
            list.add("Translocation");
        }
        else if (analysisType.equals("TRANSLOCATION_SINGLE_SAMPLE")) {
            list.add("Result");
            list.add("Translocation");
        }
        else {
            // Any unlisted type, including the default single sample, gets just one result tab.
            list.add("Result");
        }

        return list;
    }

    /**
     * Returns the names of the tabs that correspond to each analysis type
     * @return the names of the tabs that correspond to each analysis type
     */
    private List<String> getTabNames() {
        List<String> list = new ArrayList<>();
        // Mirrors getTabKeys branch for branch, with localized titles from Messages; the summary
        // title is a fixed literal.
        String analysisType = System.getProperty("ANALYSIS_TYPE");
        if (analysisType.equals("TRANSLOCATION_AIO")) {
            list.add("Summary");
            list.add(Messages.getMessage("CYTO_CNV"));
            list.add(Messages.getMessage("CYTO_SNP"));
            list.add(Messages.getMessage(152602));
        }
        else if (analysisType.equals(AnalysisType.AIO.getAnalysisType())) {
            list.add("Summary");
            list.add(Messages.getMessage("CYTO_CNV"));
            list.add(Messages.getMessage("CYTO_SNP"));
        }
        else if (analysisType.equals(AnalysisType.CYTOSEQ.getAnalysisType())) {
            list.add(Messages.getMessage("CYTO_CNV"));
            list.add(Messages.getMessage("CYTO_SNP"));
        }
        else if (analysisType.equals(AnalysisType.TUMOR.getAnalysisType())) {
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(151167));
            list.add(Messages.getMessage(151168));
        }
        else if (analysisType.equals(AnalysisType.TRIO.getAnalysisType())) {
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(151166));
            list.add(Messages.getMessage(151165));
            list.add(Messages.getMessage(151164));
        }

        else if (analysisType.equals("TUMOR_CNV")) {
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(151439));
            list.add(Messages.getMessage(151167));
            list.add(Messages.getMessage(151168));
        }

        else if (analysisType.equals("TUMOR_CNV_WITHOUT_TUMOR")) {
            list.add(Messages.getMessage(151439));
            list.add(Messages.getMessage(151167));
            list.add(Messages.getMessage(151168));
        }

        else if (analysisType.equals("KNOWN_VARIANT_WITH_CNV")) {
            list.add(Messages.getMessage("CYTO_CNV"));
            list.add(Messages.getMessage("CYTO_SNP"));
            list.add(Messages.getMessage(151600));
        }

        else if (analysisType.equals("KNOWN_VARIANT_SINGLE_SAMPLE")) {
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(151600));
        }
        else if (analysisType.equals("TRANSLOCATION_AND_KNOWN_VARIANT_SINGLE_SAMPLE")){
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(151600));
            list.add(Messages.getMessage(152602));
        }else if(analysisType.equals("TRANSLOCATION_SINGLE_SAMPLE")){
            list.add(Messages.getMessage(151257));
            list.add(Messages.getMessage(152602));
        }
        else {
            // One title for the fallback single-tab case, matching the single key in getTabKeys.
            list.add(Messages.getMessage(151257));
        }

        return list;
    }

    /**
     * Releases each tab, closes any open tooltip frames when the genome display is a MyIGV, and
     * drops the loader factory, so init cannot run again afterward without a new one.
     */
    @Override
    public void clean() {
        for (SCTriageTabbedPane tab : this.getTabs()) {
            tab.clean();
        }

        if (this.getTabDataHolder().getGenomeDisplay() instanceof MyIGV) {
            ((MyIGV) this.getTabDataHolder().getGenomeDisplay()).closeActiveToolTipFrames();
        }

        this.loaderFactory = null;
    }

    /**
     * not used;
     */
    @Override
    public JComponent getMainPanel() {
        return null;
    }

    /**
     * Gets the loader factory
     * @return the loader factory
     */
    public EntriesLoaderFactory getLoaderFactory() {
        return loaderFactory;
    }

    /**
     * Sets the loader factory
     * @param loaderFactory the loader factory
     */
    public void setLoaderFactory(EntriesLoaderFactory loaderFactory) {
        this.loaderFactory = loaderFactory;
    }

    /**
     * Gets the type of analysis
     * @return the type of analysis
     */
    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    /**
     * Sets the type of analysis
     * @param analysisType the tpe of analysis
     */
    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    /**
     * Spring calls this once its properties are set, so tabData must be injected before it runs.
     * The custom tabbed pane keeps the holder in step with tab selection.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        allTabbedPane = new SureCallJideTabbedPane();
        allTabbedPane.setShowCloseButtonOnTab(true);
        setFilterPanel(new TriageTableFilterPanel());
        getFilterPanel().setOpaque(false);
        // Every model shares the single filter panel, which is also registered as a tab observer
        // so it tracks the active tab.
        for (SureCallTableModel tableModel : getTabData().getTableModels()) {
            tableModel.setTriageTableFilterPanel(getFilterPanel());
        }
        this.addTabChangeObserver(getFilterPanel());
        // Replaces any factory injected earlier with the shared instance.
        loaderFactory = EntriesLoaderFactory.getInstance();
    };

    /**
     * Gets the jide tabbed pane
     * @return the jide tabbed pane
     */
    public JideTabbedPane getAllTabbedPane() {
        return allTabbedPane;
    }

    /**
     * Sets the jide tabbed pane
     * @param allTabbedPane the jide tabbed pane
     */
    public void setAllTabbedPane(JideTabbedPane allTabbedPane) {
        // A pane set here replaces the one built in afterPropertiesSet; close buttons are still
        // enabled, but isTabClosableAt decides which tabs show them.
        this.allTabbedPane = allTabbedPane;
        this.allTabbedPane.setShowCloseButtonOnTab(true);
    }

    /**
     * With more than one data file, the first file's path is added before the loop adds all files
     * again, so files A and B give bamFiles [A, A, B]. Later index-based lookups (entry 1 for
     * tumor, entry 2 for normal) rely on this layout.
     */
    private void getCategories() {
        ISureCallDataFile sureCallDataFile = this.sureCallJobArguements.getJobArguements().getSureCallDataFile();
        ArrayList<AbstractSureCallDataFile> tumorNormalData = sureCallDataFile.getDataList();
        Properties analysisParameters = sureCallDataFile.getAnalysisMethod().getParamMap();

        if (tumorNormalData.size() > 1) {
            AbstractSingleSureCallDataFile mainData = (AbstractSingleSureCallDataFile)tumorNormalData.get(0);
            bamFiles.add(((AbstractSingleSureCallDataFile)mainData).getFilePaths());

            // The category array is only built when the attribute map parameter is present and
            // non-empty; otherwise categoriesNames stays as it was, possibly null.
            String tableAttributes = (String) analysisParameters.get(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING);
            if (tableAttributes != null && !tableAttributes.isEmpty()) {
                categoriesNames = createCategoriesNamesArray(tableAttributes);
            }

        }

        // Every data file is cast to AbstractSingleSureCallDataFile, so each one must be of that
        // type.
        for (AbstractSureCallDataFile data : tumorNormalData) {
            bamFiles.add(((AbstractSingleSureCallDataFile)data).getFilePaths());

            // Rebuilt on every iteration from the same parameters, so the last build wins with the
            // same result.
            String tableAttributes = (String) analysisParameters.get(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING);
            if (tableAttributes != null && !tableAttributes.isEmpty()) {
                categoriesNames = createCategoriesNamesArray(tableAttributes);
            }

        }

    }

    /**
     * Builds "category-template" names from the SELECTED_CATEGORIES list and TEMPLATE_NAME. For
     * example, "A,B" with template T gives [A-T, B-T]. Items are not trimmed, and an empty list
     * gives one entry, "-T".
     */
    private String[] createCategoriesNamesArray(String tableAttributes) {

        String templateName = (String) sureCallJobArguements.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamMap().get("TEMPLATE_NAME");
        String[] cats = ((String) sureCallJobArguements.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamMap().get("SELECTED_CATEGORIES")).split(",");

        String [] catNames = new String[cats.length];
        for (int i = 0; i < cats.length; i++) {
            catNames[i] = cats[i] + "-" + templateName;
        }
        return catNames;
    }

    /**
     * Returns the tabs contained in the panel
     * @return the tabs contained in the panel
     */
    public List<SCTriageTabbedPane> getTabs() {
        // Returns the tab list held by tabData itself, so removing a tab through the tabbed pane
        // changes this list too.
        return this.getTabData().getTabs();
    }

    /**
     * Gets the list of row change observers
     * @return the list of row change observers
     */
    public List<ISCTriageRowChangeObserver> getRowChangeObserver() {
        return this.rowChangeObserver;
    }

    /**
     * Sets the list of row change observers
     * @param rowChangeObserver the list of row change observers
     */
    public void setRowChangeObserver(List<ISCTriageRowChangeObserver> rowChangeObserver) {
        this.rowChangeObserver = rowChangeObserver;
    }

    /**
     * Adds a new row change observer
     * @param obs the new row change observer
     */
    public void addRowChangeObserver(ISCTriageRowChangeObserver obs) {
        // Creates the list on first use, so observers can be added before any list is injected.
        if (this.rowChangeObserver == null) {
            this.rowChangeObserver = new ArrayList<>();
        }
        this.rowChangeObserver.add(obs);
    }

    /**
     * Adds a new tab change observer
     * @param obs the tab change observer
     */
    public void addTabChangeObserver(ISCTriageTabChangeObserver obs) {
        if (this.tabChangeObserver == null) {
            this.tabChangeObserver = new ArrayList<>();
        }
        this.tabChangeObserver.add(obs);
    }

    /**
     * Notify all observers that the selected row has changed
     */
    public void notifyRowChangeObservers() {

        // Deferred to the event thread; observers read the shared holder when they run, not when
        // this was called.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (rowChangeObserver != null) {
                    rowChangeObserver.stream().forEach(obs -> obs.rowSelectionChanged(getTabDataHolder()));
                }

            }
        });

    }
    /**
     * Notify all the observers the the active tab has changed.
     */
    public void notifyTabChangeObservers() {
        // Also deferred. For each observer, every tab's header is refreshed, so the per-tab work
        // below repeats once per observer, while the column-move listener is still added only once
        // per header.
        SwingUtilities.invokeLater(new Runnable() {

            @SuppressWarnings("restriction")// NOPMD
            @Override
            public void run() {

                if (tabChangeObserver != null) {

                    tabChangeObserver.stream().forEach(obs -> {
                        obs.tabChanged(getTabDataHolder());
                        getTabs().forEach(tab->{
                            TriageUtil.setHeaderRendererForTriageTable(tab.getTable(), true);
                            // Unwraps the sorting and filtering wrappers to reach the base table
                            // model.
                            SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tab.getTable().getModel(),
                                    SureCallTableModel.class);
                            /*
                             * Get the job id from the job arguments
                             */
                            String jobId = null;
                            if(model.getSureCallJobArgs() != null){
                                jobId = model.getSureCallJobArgs().getJobArguements().getJobID();
                            }

                            // The checkbox header is only installed when the suppress column sits
                            // at model index 0, the table is not a search or spawned CNV search
                            // tab, and the column does not already have the renderer.
                            int modelIndex = SureCallViewUtils.getColumnIndexForModel(model,
                                    TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());

                            if(modelIndex==0)
                            {
                                if(!model.getTableTypeKey().contains("Search") && !model.getTableTypeKey().equalsIgnoreCase("CNVSearchSpawnedTab") && !model.getTableTypeKey().equalsIgnoreCase("CNVSearchSpawnedCNVTab"))
                                {

                                    if(!(tab.getTable().getColumnModel().getColumn(modelIndex).getHeaderRenderer() instanceof CheckBoxHeaderRenderer))
                                    {
                                        // The job ID is set on the renderer class, not on this
                                        // instance, and only when the model has job arguments.
                                        CheckBoxHeaderRenderer chx = new CheckBoxHeaderRenderer(tab.getTable(),Messages.getMessage(150321),Messages.getMessage(152573));
                                        if(jobId!=null){
                                            CheckBoxHeaderRenderer.setJobId(jobId);
                                        }
                                        tab.getTable().getColumnModel().getColumn(modelIndex).setHeaderRenderer(chx);
                                        // Rebuilds the table's UI so the new header renderer shows
                                        // at once.
                                        tab.getTable().updateUI();
                                    }

                                }

                            }


                            /* If user drags and drop columns, triage vis metadata should be updated
                     * also resize table column width if it exceeds the triage metadata
                             */

                            if (tab.getTable().getTableHeader().getClientProperty("triageColumnMoveListener") != null) {
                                // The client property marks headers that already have the
                                // listener; this return only skips the current tab.
                                return;
                            }
                            tab.getTable().getTableHeader().putClientProperty("triageColumnMoveListener", Boolean.TRUE);
                            tab.getTable().getTableHeader().addMouseListener(new MouseAdapter() {
                                @Override
                                public void mouseReleased(MouseEvent arg0) {
                                    // Acts only on releases that end a column drag, and only when
                                    // the table has both its visible columns and display columns.
                                    if(arg0.getSource() instanceof AutoFilterTableHeader && ((AutoFilterTableHeader) arg0.getSource()).getTable() instanceof TriageTable)
                                    {
                                        TriageTable tbl = (TriageTable) ((AutoFilterTableHeader) arg0.getSource()).getTable();
                                        if(tbl.isColumnMoved())
                                        {
                                            if(tbl.getVisibleColumns()!=null && tbl.getTriageDispCols()!=null)
                                            {
                                                // Deferred so the drag has finished updating the
                                                // column model before it is read.
                                                SwingUtilities.invokeLater(new Runnable(){

                                                    @Override
                                                    public void run(){
                                                        try
                                                        {

                                                            TableModel tbmodel = tbl.getModel();
                                                            SureCallTableModel mm =(SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tbmodel, SureCallTableModel.class);
                                                            TableModelWithSorter sorter =(TableModelWithSorter) TableModelWrapperUtils.getActualTableModel(tbmodel, TableModelWithSorter.class);
                                                            FilterableTableModel filter = (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(tbmodel, FilterableTableModel.class);

                                                            // Copies the new display columns and order into the
                                                            // base model, then resizes, redraws the header and
                                                            // points the sorter's checkbox location at the
                                                            // suppress column's new index.
                                                            mm.getTriageColumns().setTriageDisplayColumns(tbl.getTriageDispCols());
                                                            mm.setColumnOrder(tbl.getVisibleColumns());
                                                            SureCallViewUtils.resizeColumn(tbl, null);
                                                            TriageUtil.setHeaderRendererForTriageTable(tbl, true);
                                                            sorter.setCheckBoxLoc(SureCallViewUtils.getColumnIndexForModel(mm,
                                                                    TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName()));

                                                            // Filters are keyed by column position, so after a
                                                            // move they must be re-added at their columns' new
                                                            // indexes.
                                                            reApplyFilter(mm,filter);
                                                            // Reset so the next release without a drag does
                                                            // nothing.
                                                            tbl.setColumnMoved(false);
                                                        } catch(Exception e){
                                                            // Any failure is printed and the moved flag stays
                                                            // set, so the next release tries again.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                    }
                                }
                            });



                        });

                    });

                }

            }

        });
    }

    /**
     * the method re applies the filter based on column order in the UI.
     * @param model the SureCall table model holding the applied filters
     * @param actualModel the filterable table model to apply the filters to
     */
    private void reApplyFilter(SureCallTableModel model, FilterableTableModel actualModel){
        // Filters are stored by column name; each is placed at that column's current display index
        // after the wrapper's filters are cleared.
        HashMap<String, Filter> appliedFilters = model.getAppliedFilters();
        String globalFilterString = model.getTriageTabData().getAppliedGlobalFilter();

        //Clearing all filters from the filterable table model
        actualModel.clearFilters();

        for(String colName : appliedFilters.keySet()){
            Filter filter = appliedFilters.get(colName);
            actualModel.addFilter(model.getTriageDisplayColumnIndex(colName), filter);
        }
        // The global text filter is re-run from the filter panel's field only when the stored
        // global filter is not blank.
        if(null != getFilterPanel() && !globalFilterString.trim().isEmpty()){
            getFilterPanel().getFilterField().applyFilter();
        }
    }

    /**
     * Gets the SureCall tab data
     * @return the SureCall tab data
     */
    public SureCallTabData getTabData() {
        return tabData;
    }

    /**
     * Sets the SureCall tab data
     * @param tabData the sureCall tab data
     */
    public void setTabData(SureCallTabData tabData) {
        this.tabData = tabData;
    }

    /**
     * Gets the tab data holder
     * @return the tab data holder
     */
    public TabDataHolder getTabDataHolder() {
        return tabDataHolder;
    }

    /**
     * Sets the tab data holder
     * @param tabDataHolder the tab data holder
     */
    public void setTabDataHolder(TabDataHolder tabDataHolder) {
        this.tabDataHolder = tabDataHolder;
    }

    @Override
    public void refresh(Context context) {
        // Prints a status line and changes nothing.
        System.out.println("Status");
    }

    public void addTriageTableMouseListeners(TriageTableListenerForDataTransfer triageTableListenerForDataTransfer) {
        // Adds the listener to every table in tabData, including tables with no added tab.
        this.tabData.getTables().stream().forEach(table->{
            table.addMouseListener(triageTableListenerForDataTransfer);
        });
    }

    public void setColumnEditor(boolean setEditor) {
        // Only models whose triage columns allow editing are switched, in parallel.
        tabData.getTableModels().stream().parallel().filter(mm->mm.getTriageColumns().isColumnsEditable())
        .forEach(table->{
            table.setColumEditable(setEditor);
        });
    }

    /**
     * Gets the filter panel
     * @return the filter panel
     */
    public TriageTableFilterPanel getFilterPanel() {
        return filterPanel;
    }

    /**
     * Sets the fiter panel
     * @param filterPanel the filter panel
     */
    public void setFilterPanel(TriageTableFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }

    /**
     * Stores the locus of the selected row of the current tab and notifies the row change observers
     */
    private void updateLocation() {
        // Works from the holder's current index, set by the tabbed pane, and passes the previous
        // locus along with the selected row.
        getTabDataHolder().setLastSelectedLocus(TriageUtil.getLocationsForRow(getTabDataHolder().getLastSelectedLocus(),
                getTabs().get(tabDataHolder.getIndex()).getTable().getSelectedRow(),
                getTabs().get(tabDataHolder.getIndex()).getTable()));
        notifyRowChangeObservers();
    }

    /**
     * Tabbed pane that keeps the shared holder and the three parallel lists in tabData in step
     * with the visible tabs.
     */
    private class SureCallJideTabbedPane extends JideTabbedPane {

        private static final long serialVersionUID = 1L;

        @Override
        public void setSelectedIndex(int index) {
            // The holder is updated before super switches tabs. Tab observers are queued on the
            // event thread, so they run after the switch with the new state.
            getTabDataHolder().setIndex(index);
            getTabDataHolder().setModel(getTabs().get(index).getModel());
            getTabDataHolder().setTable(getTabs().get(index).getTable());

            // The locus is recomputed from the target tab's selected row except on the tab titled
            // by message 151369.
            if (getAllTabbedPane().indexOfTab(Messages.getMessage(151369)) != index) {
                getTabDataHolder().setLastSelectedLocus(TriageUtil.getLocationsForRow(getTabDataHolder().getLastSelectedLocus(),
                        getTabs().get(index).getTable().getSelectedRow(), getTabs().get(index).getTable()));
            }

            notifyTabChangeObservers();
            super.setSelectedIndex(index);
        }

        @Override
        public boolean isTabClosableAt(int index) {
            // Only search tabs, and tabs spawned from a search, can be closed; indexes past the
            // tab list are not closable.
            if (index < getTabs().size()) {
                String tabKey = getTabs().get(index).getModel().getTriageTabData().getTabKey();
                if (tabKey.equals("Search") ||
                    tabKey.equals("SearchSpawnedCNVTab") ||
                    tabKey.equals("SearchSpawnedTab")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void removeTabAt(int index) {
            // The models, tables and tabs lists are removed at the same index so they stay
            // aligned.
            getTabData().getTableModels().remove(index);
            getTabData().getTables().remove(index);
            getTabData().getTabs().remove(index);

            // Closing the selected tab moves the selection to the tab before it before super
            // removes it; closing the first tab leaves that to super.
            if (getSelectedIndex() == index && index > 0) {
                setSelectedIndex(index-1);
            }
            super.removeTabAt(index);
        }

    };

    public void setTriageTableListener(TriageTableListener triageTableListener) {
        this.triageTableListener = triageTableListener;
    }

    public TriageTableListener getTriageTableListener() {
        return triageTableListener;
    }

    @Override
    public ActionFactory getActionFactory() {
        return actionFactory;
    }

    /**
     * Spreads the factory to every tab pane, table model and the triage listener. The listener is
     * created in init, so this must run after init.
     */
    @Override
    public void setActionFactory(ActionFactory actionFactory) {
        this.actionFactory = actionFactory;
        List<SCTriageTabbedPane> list = getTabs();
        if (list != null) {
            list.stream().forEach(tabbedPane -> {
                tabbedPane.setActionFactory(actionFactory);
            });
        }
        List<SureCallTableModel> models = getTabData().getTableModels();
        if( models != null) {
            models.stream().forEach(model -> {
                model.setActionFactory(actionFactory);
            });
        }
        getTriageTableListener().setActionFactory(getActionFactory());
    }

}

/*
 * Shows, in a tabbed dialog, the pending changes from applying a rule set: suppressed VCF entries,
 * suppressed CNV regions, recategorized variants and variants whose primary transcript changed.
 * Construction builds the tab pane and binds the two buttons to the @Action methods through the
 * application's ActionMap. loadData then reads the four change maps and the triage state from the
 * chain Context, and builds one tab per non-empty map. Confirming writes each map's values into
 * the entries' INFO fields, updates the shared suppressed count, writes an audit, records the rule
 * set name and refreshes the triage table; cancelling only closes.
 */
package com.telvizo.genepanel.ui.dialog;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.annotation.util.SurecallAnnotationUtil;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRScrollPane;
import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.ChangedTranscriptsTableModel;
import com.telvizo.genepanel.ui.model.IAuditData;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.ruleSet.VariantRecategorizor;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * The Class ChangedEntriesUsingRulesDialog.
 */
public class ChangedEntriesUsingRulesDialog extends GPRDialog {

    /** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

    /** The supressed cnv entries map. */
    private Map<StreamBed, String> supressedCnvEntriesMap;

    /** The supressed snp entries map. */
    private Map<VcfEntry, String> supressedSnpEntriesMap;

    /** The recategorized entries map. */
    private Map<VcfEntry, String> recategorizedEntriesMap;

    /** The changed transcript entries map. */
    private Map<VcfEntry, Integer> changedTranscriptEntriesMap;

    /** The ok btn. */
    private GPRButton okBtn;

    /** The cancel btn. */
    private GPRButton cancelBtn;

    /** The triage table. */
    private TriageTable triageTable;

    /** The tabbed pane. */
    private JideTabbedPane tabbedPane;

    /** The supress column name. */
    private String supressColumnName;

    /** The job out put folder. */
    private String jobOutPutFolder;

    /** The models. */
    private List<SureCallTableModel> models;

    /** The selected rule set. */
    private RuleSet selectedRuleSet;

    private ArrayList<String> appliedRuleSets = null;
    
    private RuleSet ruleSet;

    private String jobId;
    /** The is re evaluate category. */
    private boolean isReEvaluateCategory = true;

    private SureCallJobArguements surecallJobArguments;

	/**
	 * Only the frame name "TriageFrame" goes to the superclass; init must run here because
	 * createUI, reached later from loadData, adds tabs to the pane that init creates.
	 */
	public ChangedEntriesUsingRulesDialog() {
        super("TriageFrame");
		setTitle(Messages.getMessage(152397));
        init();
    }

    /**
     * Initializes the dialog components.
     */
    public void init() {
        // The pane stays empty until createUI fills it; both buttons must exist before
        // initListeners, which sets actions on them.
        tabbedPane = new JideTabbedPane();
        setOkBtn(new GPRButton());
        setCancelBtn(new GPRButton());
        initListeners();
        setSize(800, 500);
    }

    /**
     * Every value is read by a fixed key; a map missing from the context stays null, and both its
     * tab and its part of the save are skipped.
     */
    @SuppressWarnings("unchecked")
	@Override
    public boolean loadData(Context context) {
        supressedCnvEntriesMap = (Map<StreamBed, String>) context.get("SUPRESSED_CNV_ENTRIES_MAP");
        supressedSnpEntriesMap = (Map<VcfEntry, String>) context.get("SUPRESSED_SNP_ENTRIES_MAP");
        recategorizedEntriesMap = (Map<VcfEntry, String>) context.get("RE_CATEGORIZED_ENTRIES_MAP");
        changedTranscriptEntriesMap = (Map<VcfEntry, Integer>) context.get("CHANGED_TRANSCRIPT_ENTRIES_MAP");
        surecallJobArguments = (SureCallJobArguements) context.get("JOB_ARGUMENT");
        // Categorization rules are built from the job arguments as soon as they are read, before
        // any save can call assignCategory.
        SurecallAnnotationUtil.createCategorizationRules(surecallJobArguments);

        triageTable = (TriageTable) context.get("table");
        models = (List<SureCallTableModel>) context.get("TABLE_MODELS");
        selectedRuleSet = (RuleSet) context.get("SELECTED_RULE_SET");
            // SELECTED_RULE_SET is read into both selectedRuleSet and ruleSet, so both fields hold
            // the same object: the audit uses the first and the applied-rule-set list uses the
            // second.
            jobOutPutFolder = (String) context.get("jobOutputDir");
        jobId = (String) context.get("JOB_ID");
        ruleSet = (RuleSet) context.get("SELECTED_RULE_SET");
        // Only a List value is kept; anything else leaves appliedRuleSets null, and
        // saveRuleSetResults later appends to that field.
        Object appliedRuleSets = context.get("APPLIED_RULESET");
        if ((appliedRuleSets != null) && (appliedRuleSets instanceof List)) {
        	setAppliedRuleSets((ArrayList<String>) appliedRuleSets);
        }
        // The UI is built last because every panel getter reads the maps stored above.
        createUI();
        return true;
    }

    private void setAppliedRuleSets(ArrayList<String> appliedRuleSets2) {
		this.appliedRuleSets = appliedRuleSets2;
		
	}

	/**
	 * The list returned here is the one taken from the context, so the name appended on save is
	 * also visible to whoever put it there.
	 */
	public ArrayList<String> getAppliedRuleSets(){
		return this.appliedRuleSets;
	}
    /**
     * Creates the ui.
     */
    private void createUI() {
        // Tabs are added in a fixed order: suppressed SNP, suppressed CNV, recategorized, changed
        // transcript. Each getter returns null for a null or empty map, so only tabs with content
        // appear.
        if (getSnpSuppressedEntriesTablePanel() != null) {
            tabbedPane.addTab(Messages.getMessage(152279),
                    getSnpSuppressedEntriesTablePanel());
        }

        if (getCnvSuppressedEntriesTablePanel() != null) {
            tabbedPane.addTab(Messages.getMessage(152280),
                    getCnvSuppressedEntriesTablePanel());
        }

        if (getRecategorizedEntriesTablePanel() != null) {
            tabbedPane.addTab(Messages.getMessage(152281),
                    getRecategorizedEntriesTablePanel());
        }

        if (getChangedTranscriptEntriesTablePanel() != null) {
            tabbedPane.addTab(Messages.getMessage(152444),
                    getChangedTranscriptEntriesTablePanel());
        }

        // The tab pane sits in row 0 with weighty 1, so it takes all extra height. The button row
        // has weighty 0 and HORIZONTAL fill, so it keeps its own height.
        this.setLayout(new GridBagLayout());
        this.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        
        // panel for holding both the buttons
        this.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Inits the listeners.
     */
    private void initListeners() {
        // The ActionMap keys must equal the @Action method names below, or get returns null and
        // the button does nothing. setText comes after setAction because setAction replaces the
        // text with the action's own name.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
        okBtn.setAction(actionMap.get("saveRuleSetResults"));
        okBtn.setText(Messages.getMessage(150071));
        cancelBtn.setAction(actionMap.get("cancelApplyingRule"));
        cancelBtn.setText(Messages.getMessage(150119));
    }

    /**
     * Gets the cnv suppressed entries table panel.
     * 
     * @return the cnv suppressed entries table panel
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private GPRScrollPane getCnvSuppressedEntriesTablePanel() {
        // The map's keys become the rows in its key-set iteration order. Passing true selects the
        // four CNV columns. Column reordering is off, so view indexes match model indexes.
        GPRScrollPane scrollPane = null;
        if (supressedCnvEntriesMap != null && !supressedCnvEntriesMap.isEmpty()) {
            ChangedEntriesTableModel model;
            List<StreamBed> entries = supressedCnvEntriesMap.keySet().stream().collect(Collectors.toList());
            model = new ChangedEntriesTableModel(entries, true);
            JTable table = new JTable(model);
            table.getTableHeader().setReorderingAllowed(false);
            scrollPane = new GPRScrollPane(table);
        }
        return scrollPane;
    }

    /**
     * Gets the snp suppressed entries table panel.
     * 
     * @return the snp suppressed entries table panel
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private GPRScrollPane getSnpSuppressedEntriesTablePanel() {
        // Passing false selects the four-column SNP layout. The map's values are not shown here;
        // they are written only on save.
        GPRScrollPane scrollPane = null;
        if (supressedSnpEntriesMap != null && !supressedSnpEntriesMap.isEmpty()) {
            ChangedEntriesTableModel model;
            List<VcfEntry> entries = supressedSnpEntriesMap.keySet().stream().collect(Collectors.toList());
            model = new ChangedEntriesTableModel(entries, false);
            JTable table = new JTable(model);
            table.getTableHeader().setReorderingAllowed(false);
            scrollPane = new GPRScrollPane(table);
        }
        return scrollPane;
    }

    /**
     * Gets the recategorized entries table panel.
     * 
     * @return the recategorized entries table panel
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private GPRScrollPane getRecategorizedEntriesTablePanel() {
        GPRScrollPane scrollPane = null;
        if (recategorizedEntriesMap != null && !recategorizedEntriesMap.isEmpty()) {
            // The template name is read from the first model, or from the second model for CYTOSEQ
            // and AIO analyses, so for those types models needs at least two entries. The
            // TEMPLATE_NAME parameter must be present, since toString is called on it directly.
            List<VcfEntry> entries = recategorizedEntriesMap.keySet().stream().collect(Collectors.toList());
            int modelIndex = 0;
            AnalysisType analysisType = models.get(modelIndex).getTriageTabData().getAnalysisType();
            if( analysisType.equals(AnalysisType.CYTOSEQ) || analysisType.equals(AnalysisType.AIO) || analysisType.equals("CNV") ) {
            	modelIndex = 1;
            }
            String templateName = models.get(modelIndex).getSureCallJobArgs().getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamMap().get("TEMPLATE_NAME").toString();
            ChangedEntriesTableModel model = new ChangedEntriesTableModel(entries, templateName, recategorizedEntriesMap);
            JTable table = new JTable(model);
            table.getTableHeader().setReorderingAllowed(false);
            scrollPane = new GPRScrollPane(table);
        }
        return scrollPane;
    }

    /**
     * Changed transcripts use their own model, which receives the map so it can show each entry's
     * new transcript index next to it.
     */
    private GPRScrollPane getChangedTranscriptEntriesTablePanel() {
        GPRScrollPane scrollPane = null;
        if (changedTranscriptEntriesMap != null && !changedTranscriptEntriesMap.isEmpty()) {
            List<VcfEntry> entries = changedTranscriptEntriesMap.keySet().stream().collect(Collectors.toList());
            ChangedTranscriptsTableModel model = new ChangedTranscriptsTableModel(entries, changedTranscriptEntriesMap);
            JTable table = new JTable(model);
            table.getTableHeader().setReorderingAllowed(false);
            scrollPane = new GPRScrollPane(table);
        }
        return scrollPane;
    }

    /**
     * Save rule set results.
     * 
     * @return the task< object, object>
     */
    @Action
    public Task<Object, Object> saveRuleSetResults() {
        supressColumnName =
        		TriageColumnsManager.getImportantColumns().getSuppressColumn().getVcfColName();
        if (supressedCnvEntriesMap != null && !supressedCnvEntriesMap.isEmpty()) {
            // Entries are updated in parallel in no fixed order. Unlike the VCF blocks below,
            // there is no try here, so an exception from updateInfo leaves this action before any
            // later step runs.
            supressedCnvEntriesMap.entrySet().parallelStream().forEach(entry -> {
                StreamBed bed = entry.getKey();
                String value = entry.getValue();
                bed.updateInfo(supressColumnName, value);
            });
        }

        if (supressedSnpEntriesMap != null && !supressedSnpEntriesMap.isEmpty()) {
            supressedSnpEntriesMap.entrySet().parallelStream().forEach(entry -> {
                VcfEntry entity = entry.getKey();
                String value = entry.getValue();
                // A failure on one entry is printed and skipped; the other entries are still
                // updated and the save continues.
                try {
                    entity.updateInfo(supressColumnName, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // The static count grows by the number of suppressed entries. For example, 3 SNP plus 2
        // CNV entries add 5, counted once per save.
        if (supressedSnpEntriesMap != null && !supressedSnpEntriesMap.isEmpty()) {
            TriageUtil.suppressedEntitesCount = TriageUtil.suppressedEntitesCount + supressedSnpEntriesMap.size();
        }
        if (supressedCnvEntriesMap != null && !supressedCnvEntriesMap.isEmpty()) {
            TriageUtil.suppressedEntitesCount = TriageUtil.suppressedEntitesCount + supressedCnvEntriesMap.size();
        }
        if (changedTranscriptEntriesMap != null && !changedTranscriptEntriesMap.isEmpty()) {
            changedTranscriptEntriesMap.entrySet().parallelStream().forEach(entry -> {
                try {
                    VcfEntry entity = entry.getKey();
                    // The transcript index is stored as text under SEL_PRIMARY_EFF, so 2 becomes
                    // "2".
                    entity.updateInfo("SEL_PRIMARY_EFF", entry.getValue().toString());
                    // assign the categories here also once the primary transcript is changed
                    if (isReEvaluateCategory) {
                        SurecallAnnotationUtil.assignCategory(entity, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        if (recategorizedEntriesMap != null && !recategorizedEntriesMap.isEmpty()) {

            recategorizedEntriesMap.entrySet().parallelStream().forEach(entry -> {
                VcfEntry entity = entry.getKey();
                String value = entry.getValue();
                try {
                    // The value is encoded with ConvertTOVCFSpecialCharacters before storing; the
                    // table model decodes it again with convertVCFCharsTONormal for display.
                    entity.updateInfo("Category", GenePanelUtility.ConvertTOVCFSpecialCharacters(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // The audit is written only when the first model implements IAuditData. All four maps are
        // passed as they are, including null ones.
        if (models.get(0) instanceof IAuditData) {
            models.get(0).writeApplyRuleAuditToFile(jobOutPutFolder,
            		selectedRuleSet.getRuleSetName(), 
                    supressedCnvEntriesMap, supressedSnpEntriesMap,
                    recategorizedEntriesMap, changedTranscriptEntriesMap);
        }

        // The name is appended to the list that loadData took from the context, and that list then
        // feeds the retitled triage window.
        getAppliedRuleSets().add(ruleSet.getRuleSetName());
        
        TriageUtil.reSetTriageTitleWithAppliedRuleSets(getAppliedRuleSets(), jobId,
            this.surecallJobArguments.getJobArguements().getGenomeBuild());
        // The table is refreshed so it shows the INFO values just written.
        triageTable.updateUI();
        triageTable.validate();
        dispose();
        // Counts are shown from the first model after the dialog is gone.
        TriageUtil.displayTypeCount(models.get(0));
        return null;
    }

    /**
     * Cancel applying rule.
     * 
     * @return the task< object, object>
     */
    @Action
    public Task<Object, Object> cancelApplyingRule() {
        // Closing without saving leaves every entry, the suppressed count and the applied-rule-set
        // list unchanged.
        dispose();
        return null;
    }

    /**
     * Gets the button panel.
     * 
     * @return the button panel
     */
    private GPRPanel getButtonPanel() {
        // Right-aligned, with OK before Cancel.
        GPRPanel buttonPanel = new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(getOkBtn());
        buttonPanel.add(getCancelBtn());
        return buttonPanel;
    }

    /**
     * The check box mirrors its state into isReEvaluateCategory, which decides whether saving
     * transcript changes also re-runs assignCategory.
     */
    private JCheckBox getReevaluateVategoryCheckBox() {
        JCheckBox box = new JCheckBox(Messages.getMessage(151787));
        box.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox) e.getSource()).isSelected()) {
                    isReEvaluateCategory = true;
                } else {
                    isReEvaluateCategory = false;
                }
            }
        });
        // setSelected fires no ActionEvent, so the listener does not run here and the field is set
        // to true directly.
        box.setSelected(true);
        isReEvaluateCategory = true;
        // parseBoolean gives false for anything but "true" in any case, including a missing
        // property. In that case the box is hidden and the default true stays in force.
        if (!(Boolean.parseBoolean(PipelineUtil.getProperty("SHOW_RE_EVALUATE_CATEGORY_CHECKBOX")))) {
            box.setVisible(false);
        }
        return box;
    }

    /**
     * Gets the ok btn.
     * 
     * @return the ok btn
     */
    public GPRButton getOkBtn() {
        return okBtn;
    }

    /**
     * Sets the ok btn.
     * 
     * @param okBtn
     *            the new ok btn
     */
    public void setOkBtn(GPRButton okBtn) {
        this.okBtn = okBtn;
    }

    /**
     * Gets the cancel btn.
     * 
     * @return the cancel btn
     */
    public GPRButton getCancelBtn() {
        return cancelBtn;
    }

    /**
     * Sets the cancel btn.
     * 
     * @param cancelBtn
     *            the new cancel btn
     */
    public void setCancelBtn(GPRButton cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    /**
     * The Class ChangedEntriesTableModel.
     * 
     * @param <T>
     *            the generic type
     */
    class ChangedEntriesTableModel<T> extends AbstractTableModel {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /** The changed variants. */
        private List<T> changedVariants;

        /** The recategorized entries map. */
        private Map<VcfEntry, String> recategorizedEntriesMap;

        /** The is cnv entries. */
        private boolean isCnvEntries = false;

        /** The is recategorization. */
        private boolean isRecategorization;

        /** The template name. */
        private String templateName;
        
        /** The loh. */
        private String LOH = Messages.getMessage(152075);

        /** The loss. */
        private String LOSS = Messages.getMessage(152074);

        /** The gain. */
        private String GAIN = Messages.getMessage(152073);

        /** The snp columns. */
        private String[] snpColumns = { Messages.getMessage(150563),
                Messages.getMessage(152109), Messages.getMessage(152080),
                Messages.getMessage(152081) };

        /** The re cat columns. */
        private String[] reCatColumns = { Messages.getMessage(150563),
                Messages.getMessage(152109), Messages.getMessage(152080),
                Messages.getMessage(152081), Messages.getMessage(152274),
                Messages.getMessage(152273) };

        /** The cnv columns. */
        private String[] cnvColumns = { Messages.getMessage(150563),
                Messages.getMessage(150406), Messages.getMessage(150407), Messages.getMessage(151595) };

        /**
         * Instantiates a new changed entries table model.
         * 
         * @param changedVariants
         *            the changed variants
         * @param isCnvEntries
         *            the is cnv entries
         */
        public ChangedEntriesTableModel(List<T> changedVariants, boolean isCnvEntries) {
            // Recategorization is off, so isCnvEntries alone decides between the CNV and SNP
            // layouts and between StreamBed and VcfEntry rows.
            this.changedVariants = changedVariants;
            this.isCnvEntries = isCnvEntries;
            isRecategorization = false;
        }

        /**
         * Instantiates a new changed entries table model.
         * 
         * @param changedVariants
         *            the changed variants
         * @param templateName
         *            the template name
         * @param recategorizedEntriesMap
         *            the recategorized entries map
         */
        public ChangedEntriesTableModel(List<T> changedVariants, String templateName,
                Map<VcfEntry, String> recategorizedEntriesMap) {
            // isCnvEntries keeps its default false, so rows are read as VcfEntry and the
            // six-column recategorization layout is used.
            this.changedVariants = changedVariants;
            this.recategorizedEntriesMap = recategorizedEntriesMap;
            this.templateName = templateName;
            isRecategorization = true;
        }

        /**
         * Gets the column count.
         * 
         * @return the column count
         */
        @Override
        public int getColumnCount() {
            // Layout choice: CNV gives 4 columns, SNP gives 4 and recategorization gives 6.
            // getColumnName and getValueAt follow the same branching.
            if (!isCnvEntries) {
                if (!isRecategorization) {
                    return snpColumns.length;
                } else {
                    return reCatColumns.length;
                }
            } else {
                return cnvColumns.length;
            }
        }

        /**
         * Gets the row count.
         * 
         * @return the row count
         */
        @Override
        public int getRowCount() {
            // A null or empty list shows an empty table rather than failing.
            if (changedVariants == null || changedVariants.isEmpty()) {
                return 0;
            } else {
                return changedVariants.size();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // VCF rows show the chromosome, a one-based position, ref and alts. getStart is
            // zero-based, so a start of 99 is shown as 100.
            VcfEntry vcfEntry = null;
            if (!isCnvEntries) {
                vcfEntry = (VcfEntry) changedVariants.get(rowIndex);
                if (!isRecategorization) {
                    switch (columnIndex) {
                    case 0:
                        return vcfEntry.getChromosomeNameOri();
                    case 1:
                        return vcfEntry.getStart() + 1;
                    case 2:
                        return vcfEntry.getRef();
                    case 3:
                        return vcfEntry.getAltsStr();

                    }
                } else {
                    switch (columnIndex) {
                    case 0:
                        return vcfEntry.getChromosomeNameOri();
                    case 1:
                        return vcfEntry.getStart() + 1;
                    case 2:
                        return vcfEntry.getRef();
                    case 3:
                        return vcfEntry.getAltsStr();
                    case 4:
                        // Column 4 shows the map's value, which saving later writes as Category.
                        // Column 5 shows the entry's current Category decoded and named for the
                        // template: an empty name becomes message 152111 and a null name becomes
                        // "-".
                        return recategorizedEntriesMap.get(vcfEntry).toString() != null ? recategorizedEntriesMap
                                .get(vcfEntry).toString() : "-";
                    case 5:
                        String catName = VariantRecategorizor.getCategoryString(GenePanelUtility.convertVCFCharsTONormal((String) vcfEntry.getInfo().get("Category")), templateName);
                        return catName != null ? !catName.isEmpty() ? catName : Messages.getMessage(152111) : "-";
                    }
                }
            } else {
                // CNV rows show start and stop exactly as stored, with no one-based shift.
                StreamBed bed = (StreamBed) changedVariants.get(rowIndex);
                switch (columnIndex) {
                case 0:
                    return bed.getChr();
                case 1:
                    return bed.getStart();
                case 2:
                    return bed.getStop();
                case 3:
                    // Type codes map to labels: 0 is LOH, -1 is LOSS and 1 is GAIN. Any other code
                    // shows blank.
                    switch (bed.getType()) {
                    case 0:
                        return LOH;
                    case -1:
                        return LOSS;
                    case 1:
                        return GAIN;
                    default:
                        return "";
                    }
                }
            }
            // Reached only for a column index outside the active layout.
            return null;
        }

        /**
         * Gets the column class.
         * 
         * @param column
         *            the column
         * @return the column class
         */
        @Override
        public Class<?> getColumnClass(int column) {
            // Delegating returns Object for every column, so cells render as plain text.
            return super.getColumnClass(column);
        }

        /**
         * Gets the column name.
         * 
         * @param column
         *            the column
         * @return the column name
         */
        @Override
        public String getColumnName(int column) {
            // The column index goes straight into the chosen array; JTable requests only indexes
            // below getColumnCount.
            if (!isCnvEntries) {
                if (!isRecategorization) {
                    return snpColumns[column];
                } else {
                    return reCatColumns[column];
                }
            } else {
                return cnvColumns[column];
            }
        }
    }

}

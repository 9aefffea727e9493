/*
 * Renders and edits a variant triage table whose rows come from a table model wrapped in a sorter.
 * Cells are colored by suppression, row state, known-variant value, search hits, HOM/HET type and
 * per-column configured colors. prepareRenderer and prepareEditor both map the view row to a model
 * row, find columns by display name, and either return the default component or swap in a combo
 * box, text field or panel for the category, HGVS coding, notes, interpretation, proband status
 * and sample type columns. Rows can be expanded to list one value per split sample; the state is
 * kept per model row in expandedMap and is read by the renderer, the editor and search
 * highlighting. Category and HGVS changes feed re-categorization: keepReCategorization queues a
 * command task, and reCalculateCategorization reassigns categories after the job arguments have
 * been set.
 */
package com.telvizo.genepanel.ui.tables;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.annotation.util.SurecallAnnotationUtil;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.utility.NotesColumnUtility;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.view.listener.AutoCompleteNotesListner;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.ruleSet.VariantRecategorizor;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Application;

/**
 * Encapsulation for VCF viewer table -By using this class the cell will be hightlighted in Table given by our specified
 * colors
 */
public class VcfTriageTable extends TriageTable implements ISureCallJobArgumentsSetter {

    private static final Color MORBID_COLOR = new Color(57, 212, 212); 
	private static final Color OMIM_COLOR = new Color(255, 155, 0); 
    /**
     * Foreground colors for the type column. They are static, so a configured value set by
     * initializeHomMetColor in one table's constructor applies to every instance.
     */
    private static Color HOM_COLOR = new Color(0, 245, 255);
    private static Color HET_COLOR = new Color(0, 0, 255);
    /**
     * Background colors for rows whose state column matches the added or edited message. They are
     * public and static and are replaced from configuration in the constructor.
     */
    public static Color ADDED_INTERVAL =  new Color(255,250,205); 
    public static Color EDITED_INTERVAL =  new Color(189,183,107);
    private static final long serialVersionUID = -8303011165275599017L;

    /**
     * The unwrapped model. getModel() returns the sorter wrapper, so every view row must be
     * translated through TableModelWrapperUtils before it indexes this model.
     */
    private SureCallTableModel vcfModel;
    /**
     * Choices for the interpretation editor, filled by loadInterpretationList according to the
     * analysis type. The list stays empty for other types, and prepareEditor then retries the load
     * each time.
     */
    private ArrayList<String> interpretationValues = new ArrayList<>();

    /**
     * Passed to the entries as "SNPCALLER" in the data map used to compute split-sample values.
     */
    private boolean snpCaller;
    /**
     * dontShow and reCalculate hold the answer to the HGVS change dialog across edits. Once
     * dontShow is set, the dialog is skipped and the last reCalculate answer is reused for each
     * later change.
     */
    private boolean dontShow =  false;
    private boolean reCalculate = true;
    private boolean showReCatConfDlg = true;
    private boolean addToReCatList = true;
    /**
     * Background and foreground rules for search hits live in checkIfColorNeedsToBeApplied; this
     * color is applied with black text.
     */
    private Color searchResultColor = new Color(102,179,179);

    /**
     * Expanded state keyed by model row index, so it follows a row through sorting; a missing key
     * counts as collapsed.
     */
    final HashMap<Integer, Boolean> expandedMap = new HashMap<Integer, Boolean>();
	private SureCallJobArguements sureCallJobArguments;

	private NotesColumnUtility notesColumnUtility;

    /**
     * This class creates callers specific table
     * 
     * @param vcfModel
     *            VcfTableModel object.
     */
    public VcfTriageTable(SureCallTableModel vcfModel) {
        // The sorter wraps the model, so from here on getModel() is the wrapper and not vcfModel.
        super(new TableModelWithSorter(vcfModel));
        this.vcfModel = vcfModel;

        // vcfModel must be assigned before this call, because loadInterpretationList reads the tab
        // data from it.
        loadInterpretationList();
        initializeHomMetColor();
    }
    
    /**
     * Overrides the HOM, HET, added and edited interval colors with the configured ones, if present.
     */
    private void initializeHomMetColor(){
        // Each color is replaced only when configuration supplies one; otherwise the built-in
        // default stays.
        Color c = TriageUtil.getColorFromConfig("HOM_COLOR");
        if(c!= null){
            HOM_COLOR = c;
        }
        
        Color c1 = TriageUtil.getColorFromConfig("HET_COLOR");
        if(c1!= null){
            HET_COLOR = c1;
        }        
        
        Color addedColor = TriageUtil.getColorFromConfig("ADDED_INTERVAL_COLOR");
        if(addedColor != null){
            ADDED_INTERVAL = addedColor;
        }
        
        Color editedColor = TriageUtil.getColorFromConfig("EDITED_INTERVAL_COLOR");
        if(editedColor != null){
            EDITED_INTERVAL = editedColor;
        }
        
    }

    /**
     * Override that changes the display of specific cell values as per criteria defined Checks if the data of specific
     * cell (row-column index) should change the color, if criteria matches, then it will change the cell color.
     * 
     * @param renderer
     *            TableCellRenderer
     * @param row
     *            integer cell row
     * @param column
     *            integer cell column
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        /* Convert row index in UI with row index of model */
        int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(), row);
        // Each lookup returns -1 when the model lacks the column. Suppression then stays false,
        // and the state stays at the message for key 152160.
        int columnIndex = SureCallViewUtils
                .getColumnIndexForModel(vcfModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
        int categoryIndex = SureCallViewUtils.getColumnIndexForModel(vcfModel,
                TriageColumnsManager.TriageColumnNames.STATE_COLUMN.getDisplayName());
        Boolean isSupressed = false;
        String categoryValue = Messages.getMessage(152160);
        boolean setRendererColor = true;
        if (columnIndex != -1) {
            // The cell value is turned into a string and parsed, so only text equal to "true" in
            // any case marks the row suppressed; a null value reads as "null" and counts as not
            // suppressed.
            isSupressed = Boolean.valueOf(String.valueOf(this.vcfModel.getValueAt(modelRow, columnIndex)));
        }
        if (categoryIndex != -1) {
            categoryValue = String.valueOf(this.vcfModel.getValueAt(modelRow, categoryIndex));
        }
        // The base renderer runs first, and splitRow may then replace its component with a panel
        // that holds the expand icon and split values. All later coloring acts on that result.
        Component component = super.prepareRenderer(renderer, row, column);
        component = splitRow(expandedMap, row, column, component, isSupressed);

        /*
         * Suppressed variants are shown grey on white. Otherwise added and edited variants get their interval color,
         * and all other variants are colored by their known variant value and the configured cell colors.
         */

        if (isSupressed) {
            // Suppressed rows return here. They skip the known-variant, search, configured, gene
            // and HOM/HET colors, and also the replacement components for the category, HGVS and
            // notes columns.
            component.setBackground(Color.WHITE);
            component.setForeground(lightGray);
            return component;
        } else if (categoryValue.equalsIgnoreCase(Messages.getMessage(152088))) {// added
            component.setBackground(ADDED_INTERVAL);
        } else if (categoryValue.equalsIgnoreCase(Messages.getMessage(152089))) {// edited
            component.setBackground(EDITED_INTERVAL);
        } else {
            int knownVariantColumnIndex = SureCallViewUtils.getColumnIndexForModel(vcfModel,
                    TriageColumnsManager.TriageColumnNames.IS_KNOWN_VARIANT.getDisplayName());

            if (knownVariantColumnIndex != -1) {
                Object knownVariantObj = this.vcfModel.getValueAt(modelRow, knownVariantColumnIndex);
                if (knownVariantObj != null && !String.valueOf(knownVariantObj).isEmpty()) {
                    boolean isSelectedRow = false;
                    // getSelectedRows reports view rows, so the comparison uses the view row and
                    // not modelRow. A selected row gets the selected shade of the color.
                    int[] selectedRows = this.getSelectedRows();
                    if (null != selectedRows) {
                        int selectedRowCount = selectedRows.length;
                        for (int i = 0; i < selectedRowCount; i++) {
                            if (row == selectedRows[i]) {
                                isSelectedRow = true;
                                break;
                            }
                        }
                    }

                    // Only the values 1 (yellow shades) and 2 (green shades) change the cell; any
                    // other value keeps the background set by the base renderer.
                    Integer intKnownVariantVal = Integer.valueOf(String
                            .valueOf(GenePanelUtility.getKnownVariantIntValue(String.valueOf(knownVariantObj))));

                    if (intKnownVariantVal == 1) {
                        if (isSelectedRow) {
                            component.setBackground(selected_yellow);
                        } else {
                            component.setBackground(yellow);
                        }
                        component.setForeground(getForeground());
                    } else if (intKnownVariantVal == 2) {
                        if (isSelectedRow) {
                            component.setBackground(selected_green);
                        } else {
                            component.setBackground(green);
                        }
                        component.setForeground(getForeground());
                    }
                }
            }
            // This runs after the known-variant colors, so a search hit or a configured cell color
            // overrides them.
            if (setRendererColor) {
                checkIfColorNeedsToBeApplied(component, row, column);
            }
        }

        // Outside search-spawned tabs and the Reference, Child, Mother, Father and KnownVariants
        // tabs, the category cell is drawn as an editable combo box showing the current value
        // instead of the plain renderer component.
        if (getColumnName(column)
                .equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName())) {
            final String tabTitle = vcfModel.getTriageTabData().getTabDisplayName();
            final String tabKey = vcfModel.getTriageTabData().getTabKey();
            if (!tabKey.equals("SearchSpawnedTab") && !tabKey.equals("SearchSpawnedCNVTab")
                    && !tabTitle.equalsIgnoreCase("Reference") && !tabTitle.equalsIgnoreCase("Child")
                    && !tabTitle.equalsIgnoreCase("Mother") && !tabTitle.equalsIgnoreCase("Father")
                    && !tabTitle.equalsIgnoreCase("KnownVariants")) {
                JComboBox<Object> comboBox = null;

                if(vcfModel.getCategoryNames() != null){
                    comboBox = new JComboBox<Object>(vcfModel.getCategoryNames());
                    // An empty item is appended so that a row without a category can show a blank
                    // choice.
                    comboBox.addItem(""); 
                }
                else{
                    comboBox = new JComboBox<Object>(); 
                }

                comboBox.setEditable(true);
                if (setRendererColor) {
                    // Search and configured colors go to the combo's editor component, because the
                    // combo itself replaces the colored renderer component.
                    checkIfColorNeedsToBeApplied(comboBox.getEditor().getEditorComponent(), row, column);
                } else {
                    comboBox.getEditor().getEditorComponent().setBackground(Color.WHITE);
                }

                final int rowIndex = row;
                final int colIndex = column;

                Object value = getValueAt(row, colIndex);
                if (null != value) {
                    comboBox.setSelectedItem(value);
                    fireEditingStopped(this, rowIndex, colIndex);
                }

                return comboBox;
            }
        }
        // The same tab exclusions apply, plus the Sample tab. A combo box is drawn only when the
        // entry has more than one coding. With one coding or none, the default component returns
        // early, which also skips the gene and HOM/HET coloring for this column.
        if (getColumnName(column).equals(TriageColumnsManager.TriageColumnNames.HGVS_CODING.getDisplayName())) {
            String tabTitle = vcfModel.getTriageTabData().getTabDisplayName();
            String tabKey = vcfModel.getTriageTabData().getTabKey();
            if (!tabKey.equals("SearchSpawnedTab") && !tabKey.equals("SearchSpawnedCNVTab")
                    && !tabTitle.equalsIgnoreCase("Sample") && !tabTitle.equalsIgnoreCase("Reference")
                    && !tabTitle.equalsIgnoreCase("Child") && !tabTitle.equalsIgnoreCase("Mother")
                    && !tabTitle.equalsIgnoreCase("Father") && !tabTitle.equalsIgnoreCase("KnownVariants")) {
                JComboBox<Object> comboBox = null;

                // The view row is translated through the wrapper chain down to the table model
                // class before the entry is fetched.
                VCFTableEntry vcfTableEntry = (VCFTableEntry) this.vcfModel
                        .getEntryAtRow(TableModelWrapperUtils.getActualRowAt(getModel(), row, SureCallTableModel.class));

                if ((vcfTableEntry.getVcfEntry().getHGVSCodings() != null)
                        && (vcfTableEntry.getVcfEntry().getHGVSCodings().length > 0)) {
                    if (vcfTableEntry.getVcfEntry().getHGVSCodings().length > 1) {
                        comboBox = new JComboBox<Object>(vcfTableEntry.getVcfEntry().getHGVSCodings());
                        comboBox.setEditable(true);
                        comboBox.getEditor().getEditorComponent().setBackground(Color.WHITE);

                        final int rowIndex = row;
                        final int colIndex = column;

                        Object value = getValueAt(row, colIndex);
                        // Only a non-empty stored value is selected; otherwise the combo shows its
                        // first coding, which is the JComboBox default.
                        if ((null != value) && (!value.toString().isEmpty())) {
                            comboBox.setSelectedItem(value);
                            fireEditingStopped(this, rowIndex, colIndex);
                        }
                        return comboBox;
                    } else {
                        return component;
                    }
                } else {
                    return component;
                }
            }
        }
        
        // Notes cells are drawn as a fresh text field holding the current value. The field carries
        // none of the row colors set above, and returning here skips the gene and HOM/HET
        // coloring.
        if (getColumnName(column).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
            JTextField textfield = new JTextField();           
            Object value = getValueAt(row, column);
            if (value != null && !value.toString().isEmpty()) {
                textfield.setText((String) value);
                fireEditingStopped(this, row, column);
            } else {
                textfield.setText("");
            }
            fireEditingStopped(this, row, column);
            return textfield;
        }
        
        applyGeneColor(column,component, modelRow,vcfModel);

        // Only the type column's text color changes. It is read from the HOM/HET column of the
        // same model row; values other than HOM or HET, in any case, leave the color as it is.
        if (getColumnName(column)
                .equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.TYPE_COLUMN.getDisplayName())) {
            int homHetColumnIndex = SureCallViewUtils.getColumnIndexForModel(vcfModel,
                    TriageColumnsManager.TriageColumnNames.HOM_HET_COLUMN.getDisplayName());
            if (homHetColumnIndex != -1) {
                Object homHetValueObj = this.vcfModel.getValueAt(modelRow, homHetColumnIndex);
                if (homHetValueObj != null && !String.valueOf(homHetValueObj).isEmpty()) {
                    String homHetVal = String.valueOf(homHetValueObj);
                    if (homHetVal.equalsIgnoreCase("HOM")) {
                        component.setForeground(HOM_COLOR);
                    } else if (homHetVal.equalsIgnoreCase("HET")) {
                        component.setForeground(HET_COLOR);
                    }

                }
            }
        }

        return component;
    }

    /*
     * This method is to add drop down for category column
     */
    @Override
    public Component prepareEditor(final TableCellEditor editor, int row, int column) {
        // Starts from the default editor component and, as in prepareRenderer, replaces it for
        // specific columns.
        Component component = super.prepareEditor(editor, row, column);
        int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(), row);
        int columnIndex = SureCallViewUtils
                .getColumnIndexForModel(vcfModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
        Boolean isSupressed = false;
        if (columnIndex != -1) {
            isSupressed = Boolean.valueOf(String.valueOf(this.vcfModel.getValueAt(modelRow, columnIndex)));
        }

        /*
         * Cells of a suppressed variant, except the suppress cell itself, are shown disabled.
         */
        if (isSupressed && getColumnIndexInVcfTableModel(this, column) != columnIndex) {
            // Model column indices are compared, so the suppress cell itself stays editable and
            // suppression can be toggled back. Every other cell of a suppressed row gets a
            // disabled component.
            component.setBackground(Color.WHITE);
            component.setForeground(lightGray);
            component.setEnabled(false);
            return component;
        }

        if (getColumnName(column)
                .equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName())) {
            JComboBox<Object> comboBox;
            // Unlike the renderer, the editor takes its category choices from PipelineUtil rather
            // than from the model.
            if (PipelineUtil.getCategoryNames() != null) {
                comboBox = new JComboBox<Object>(PipelineUtil.getCategoryNames());
                comboBox.addItem("");
                // An empty category shows the empty item, so picking the first category is a change.
                comboBox.setSelectedItem("");
            } else {
                comboBox = new JComboBox<Object>();
            }
            final int rowIndex = row;
            final int colIndex = column;

            // A non-empty current category is preselected before any listener is attached, so this
            // selection triggers none of them.
            Object catValue = getValueAt(row, SureCallViewUtils.getColumnIndexForModel(vcfModel,
                    TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName()));
            if (null != catValue && !catValue.toString().isEmpty()) {
                comboBox.setSelectedItem(catValue);

                int supressedIndex = SureCallViewUtils.getColumnIndexForModel(vcfModel,
                        TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
                Boolean isSupressedVar = false;
                if (supressedIndex != -1) {
                    int modelRowNew = TableModelWrapperUtils.getActualRowAt(getModel(), row);
                    isSupressedVar = Boolean.valueOf(String.valueOf(this.vcfModel.getValueAt(modelRowNew, supressedIndex)));
                }
                if (isSupressedVar) {
                    comboBox.setEnabled(false);
                }

                fireEditingStopped(this, rowIndex, colIndex);
            }
            // The action listener stores the selected item. The item listener, on a SELECTED
            // change, also passes the old and new category to keepReCategorization, which does
            // nothing when they are equal.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    editor.cancelCellEditing();
                    setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            comboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        // The old value must be read before setValueAt overwrites the cell;
                        // otherwise keepReCategorization would see two equal categories and skip
                        // the task.
                        String oldCategory = String.valueOf(getValueAt(rowIndex, colIndex));
                        setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                        keepReCategorization(rowIndex, oldCategory, String.valueOf(comboBox.getSelectedItem()));
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });

            // Editing is reported as started while the popup is open and as canceled when it
            // closes or is canceled.
            comboBox.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
                    fireEditingStarted(this, rowIndex, colIndex);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
                    fireEditingCanceled(this, rowIndex, colIndex);

                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent arg0) {
                    fireEditingCanceled(this, rowIndex, colIndex);
                }

            });

            return comboBox;
        }
        
        // Standard notes are offered in an editable combo. With more than one note, blank entries
        // are dropped and the rest trimmed, e.g. [" a ", "", "b"] becomes ["a", "b"]; a list with
        // one entry or none is used as it is.
        if (getColumnName(column).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
                        
            List<String> noteList = new ArrayList<>();
            
            if(this.notesColumnUtility.getStandardNotes().size()>1){
                for (String string : this.notesColumnUtility.getStandardNotes()) {
                    if (!string.trim().isEmpty()) {
                        noteList.add(string.trim());
                    }
                }
            }else{
                noteList = this.notesColumnUtility.getStandardNotes();
            }
            
            ListExComboBox comboBox = new ListExComboBox(noteList.toArray());
         
            comboBox.setEditable(true);
            Object value = getValueAt(row, column);
            Object selectedValue;
            if (value != null && !value.toString().isEmpty()) {
                selectedValue = value;
                fireEditingStopped(this, row, column);

            } else
                selectedValue = null;
  
            // The current value is selected only after the auto-complete listener is created with
            // the combo; an empty cell selects null, so no choice is shown.
            new AutoCompleteNotesListner(comboBox, this, editor, row, column,this.notesColumnUtility);
            comboBox.setSelectedItem(selectedValue);
            
            return comboBox;
        }
        

        // The reload covers a list left empty at construction. For analysis types other than
        // tumor, trio and mixed family it stays empty, and the combo has no choices.
        if (getColumnName(column)
                .equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.INTERPRETATION.getDisplayName())) {
            if (interpretationValues.size() <= 0) {
                loadInterpretationList();

            }
            JComboBox<Object> comboBox = new JComboBox<Object>(interpretationValues.toArray(new String[0]));
            final int rowIndex = row;
            final int colIndex = column;

            Object catValue = getValueAt(row, colIndex);
            if (null != catValue && !catValue.toString().isEmpty()) {
                comboBox.setSelectedItem(catValue);
                fireEditingStopped(this, rowIndex, colIndex);
            }

            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    editor.cancelCellEditing();
                    setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            comboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        String val = comboBox.getSelectedItem().toString();
                        // A blank or whitespace-only choice is stored as the literal "Blank"
                        // rather than as an empty string.
                        if (comboBox.getSelectedItem().toString().trim().equals("")) {
                            val = "Blank";
                        }
                        setValueAt(val, rowIndex, colIndex);
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            return comboBox;
        }

        // Proband Status offers two fixed values and stores the choice the same way as the
        // interpretation editor, with blanks stored as "Blank".
        if (getColumnName(column).equalsIgnoreCase("Proband Status")) {
            JComboBox<Object> comboBox = new JComboBox<Object>(new Object[] { "DENOVO", "INHERITED" });
            final int rowIndex = row;
            final int colIndex = column;

            Object catValue = getValueAt(row, colIndex);
            if (null != catValue && !catValue.toString().isEmpty()) {
                comboBox.setSelectedItem(catValue);
                fireEditingStopped(this, rowIndex, colIndex);
            }

            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    editor.cancelCellEditing();
                    setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });

            comboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        String val = comboBox.getSelectedItem().toString();
                        if (comboBox.getSelectedItem().toString().trim().equals("")) {
                            val = "Blank";
                        }
                        setValueAt(val, rowIndex, colIndex);
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            return comboBox;
        }

        TableModelWrapperUtils.getActualTableModel(getModel(), SureCallTableModel.class);
        // With more than one coding, the editor is a combo whose listeners store the selected
        // index, not the coding text. One coding gives a disabled field showing it; a null or
        // empty array gives an empty disabled field.
        if (getColumnName(column).equals(TriageColumnsManager.TriageColumnNames.HGVS_CODING.getDisplayName())) {
            VCFTableEntry vcfTableEntry = (VCFTableEntry) vcfModel
                    .getEntryAtRow(TableModelWrapperUtils.getActualRowAt(getModel(), row, SureCallTableModel.class));

            if ((vcfTableEntry.getVcfEntry().getHGVSCodings() != null)
                    && (vcfTableEntry.getVcfEntry().getHGVSCodings().length > 1)) {
                JComboBox<Object> comboBox = new JComboBox<Object>(vcfTableEntry.getVcfEntry().getHGVSCodings());
                final int rowIndex = row;
                final int colIndex = column;

                Object hgvsValue = getValueAt(row, colIndex);
                if (null != hgvsValue && !hgvsValue.toString().isEmpty()) {
                    comboBox.setSelectedItem(hgvsValue);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
                // The index is captured after the current value is preselected. An action event
                // that keeps this index neither prompts nor recalculates, so picking the same
                // coding again changes nothing.
                final int oldSelectedIndex = comboBox.getSelectedIndex();

                comboBox.addActionListener(new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        if (comboBox.getSelectedIndex() == oldSelectedIndex) {
                            // if selected value not changed return without showing the dialog.
                            return;
                        }
                        // When the property is true, a yes/no dialog with a checkbox asks whether
                        // to recalculate, and ticking the box sets dontShow so later changes reuse
                        // the answer. When the property is false, every change recalculates and no
                        // dialog is shown.
                        if (Boolean.parseBoolean(PipelineUtil.getProperty("SHOW_RE_EVALUATE_CATEGORY_CHECKBOX"))) {
                            if (!dontShow) {
                                JCheckBox checkbox = new JCheckBox(Messages.getMessage(151788));

                                int result = JOptionPane.showConfirmDialog(null, new Object[] {
                                        Messages.getMessage(151787), checkbox }, Messages.getMessage(151786),
                                        JOptionPane.YES_NO_OPTION);

                                reCalculate = (result == JOptionPane.YES_OPTION);
                                dontShow = checkbox.isSelected();
                            }
                        } else {
                            reCalculate = true;
                            dontShow = true;
                        }
                        if (reCalculate) {
                            // The category is read before reCalculateCategorization runs. It is
                            // then passed, with the entry and the job folder taken from the stored
                            // job arguments, to writeCategorizationDetailsToFile.
                            String category = (String) getValueAt(rowIndex, SureCallViewUtils.getColumnIndexForModel(
                                    getModel(), TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName()));

                            // Do the Category calculation again
                            reCalculateCategorization(rowIndex);

                            Map<String, String> changeCat = new HashMap<String, String>();

                            VCFTableEntry vcfTableEntry = (VCFTableEntry) vcfModel.getEntryAtRow(TableModelWrapperUtils
                                    .getActualRowAt(getModel(), rowIndex, SureCallTableModel.class));

                            vcfModel.writeCategorizationDetailsToFile(vcfTableEntry.getVcfEntry(), category, rowIndex,
                                    colIndex, vcfModel, TriageUtil.getJobFolder(sureCallJobArguments));
                        }

                        editor.cancelCellEditing();

                        // The cell stores the chosen index as an Integer, e.g. 2 for the third
                        // coding.
                        setValueAt(comboBox.getSelectedIndex(), rowIndex, colIndex);
                        fireEditingCanceled(this, rowIndex, colIndex);
                        fireEditingStopped(this, rowIndex, colIndex);
                    }
                });

                // On a SELECTED change this listener also stores the index, so the cell holds an
                // index whichever listener acts.
                comboBox.addItemListener(new ItemListener() {
                    
                    public void itemStateChanged(ItemEvent event) {
                        if (event.getStateChange() == ItemEvent.SELECTED) {

                            editor.cancelCellEditing();
                            setValueAt(comboBox.getSelectedIndex(), rowIndex, colIndex);
                        }
                        fireEditingStopped(this, rowIndex, colIndex);
                    }
                });

                return comboBox;
            } else if ((vcfTableEntry.getVcfEntry().getHGVSCodings() != null)
                    && (vcfTableEntry.getVcfEntry().getHGVSCodings().length == 1)) {
                JTextField txtField = new JTextField();
                txtField.setText(vcfTableEntry.getVcfEntry().getHGVSCodings()[0]);
                txtField.setEditable(false);
                txtField.setEnabled(false);
                return txtField;
            } else {
                JTextField txtField = new JTextField();
                txtField.setEditable(false);
                txtField.setEnabled(false);
                return txtField;
            }
        }

        // The sample type editor wraps the default editor in a panel with an expand icon on the
        // left. When expanded with more than one split sample, it adds one label per extra sample,
        // each holding the value the entry computes for that split index.
        if (getColumnName(column).equals(Messages.getMessage("SAMPLE_TYPE"))) {
            int rIndex = getRowIndexInVcfTableModel(this, row);
            boolean isExpanded = (expandedMap.get(rIndex) != null)
                    ? Boolean.valueOf(expandedMap.get(rIndex)).booleanValue() : false;

            JPanel changedPanel = new JPanel(new BorderLayout());
            String key = "Tree.collapsedIcon";
            if (isExpanded) {
                key = "Tree.expandedIcon";
            }

            component = super.prepareEditor(editor, row, column);
            JLabel lblExpand = new JLabel((ImageIcon) UIManager.get(key));
            lblExpand.setFocusable(true);

            JPanel iconPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets.set(5, 5, 5, 5);
            gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
            gridBagConstraints.weighty = 1.0;
            iconPanel.setBackground(component.getBackground());
            iconPanel.add(lblExpand, gridBagConstraints);
            changedPanel.add(iconPanel, BorderLayout.WEST);
            ((JComponent) component).setFocusable(false);
            if (isExpanded) {
                int splitSampleCount = vcfModel.getTriageColumns().getNumberOfSplits();
                if (splitSampleCount > 1) {
                    JPanel myPanel = new JPanel(new GridLayout(0, 1));
                    myPanel.add(component); // editor comp

                    Boolean showGFF = null;
                    for (int i = 1; i < splitSampleCount; i++) {
                        myPanel.add(new JSeparator(JSeparator.HORIZONTAL));

                        VCFTableEntry vcfTableEntry = (VCFTableEntry) vcfModel.getEntryAtRow(rIndex);
                        HashMap<Object, Object> dataMap = new HashMap<Object, Object>();

                        // The data map tells the entry which split sample to report. INDEX runs
                        // from 1 to splits minus 1 because the default component already fills
                        // slot 0; e.g. three splits give the component plus labels for indices 1
                        // and 2, each after a separator.
                        dataMap.put("_SPLIT_SAMPLES", Integer.valueOf(splitSampleCount));
                        dataMap.put("INDEX", Integer.valueOf(i));
                        dataMap.put("sampleType", vcfModel.getTriageColumns().getSampleTypes());
                        dataMap.put("SNPCALLER", Boolean.valueOf(snpCaller));

                        dataMap.put("splittable", Boolean.valueOf(vcfModel.getTriageColumns().isColumnsSplittable()));
                        dataMap.put("vcf_FileName", vcfModel.getTriageTabData().getInputFile());
                        myPanel.add(new JLabel(String.valueOf(vcfTableEntry.getValueAt(
                                (TriageColumn) vcfModel.getTriageColumn(getColumnName(column)), dataMap))));
                    }
                    myPanel.setBackground(component.getBackground());
                    changedPanel.add(myPanel, BorderLayout.CENTER);
                    // The row grows to the panel's preferred height plus the row margin but is
                    // never shrunk here. E.g. a preferred height of 60, a margin of 1 and a
                    // current height of 16 set the row to 61. Collapsing resets the row to the
                    // table default.
                    int neededHeight = new Double(changedPanel.getPreferredSize().getHeight()).intValue()
                            + getRowMargin();
                    if (getRowHeight(row) < neededHeight) {
                        setRowHeight(row, neededHeight);
                    }
                }
            } else {
                changedPanel.add(component, BorderLayout.CENTER);
                setRowHeight(row, getRowHeight());
            }

            // A click flips the stored state for this model row and stops editing, so the next
            // render and edit use the new layout.
            lblExpand.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!isExpanded) {
                        expandedMap.put(rIndex, true);
                    } else {
                        expandedMap.put(rIndex, false);
                    }
                    super.mousePressed(e);
                    editor.stopCellEditing();
                }
            });

            editor.stopCellEditing();

            // row heights are set on the fly depending on needed space
            return changedPanel;
        }

        return component;
    }

    /**
     * This Method is used to display Inteprpretation values based on AnalysisType
     */
    private void loadInterpretationList() {
        // Tumor gives a blank choice plus message 151362; trio and mixed family give a blank
        // choice plus message 151363; a null or other analysis type adds nothing. Values are
        // appended, so prepareEditor calls this only while the list is empty, which keeps them
        // from being duplicated.
        AnalysisType analysisTab = vcfModel.getTriageTabData().getAnalysisType();
        if (null != analysisTab) {
            if (analysisTab.toString().equalsIgnoreCase(AnalysisType.TUMOR.toString())) {

                interpretationValues.add("");
                interpretationValues.add(Messages.getMessage(151362));
            } else if ((analysisTab.toString().equalsIgnoreCase(AnalysisType.TRIO.toString()))
                    || ("MIXEDFAMILY".equalsIgnoreCase(analysisTab.toString()))) {
                interpretationValues.add("");
                interpretationValues.add(Messages.getMessage(151363));
            }
        }
    }

    /**
     * Wraps the cell component of a split row column into a panel that shows the values of all split samples when
     * the row is expanded.
     */
    Component splitRow(final HashMap<Integer, Boolean> expandedMap, int row, int column, Component component,
            boolean isSupressedVal) {

        // The expanded state is looked up by model row, and the triage column by the header text
        // of the view column.
        int rowIndexInVcfModel = getRowIndexInVcfTableModel(this, row);

        TableColumn tableColumn = getColumnModel().getColumn(column);
        column = getColumnIndexInVcfTableModel(this, column);
        String columnName = (String) tableColumn.getHeaderValue();
        TriageColumn triageColumn = this.vcfModel.getTriageColumn(columnName);

        // Suppressed rows keep their component but are reset to the default row height, so a
        // previously expanded row shrinks back. Unsuppressed columns that are not split rows are
        // returned unchanged.
        if (!isSupressedVal) {
            if (triageColumn.isSplitRow()) {
                boolean sampleTypeColumn = false;
                if (triageColumn.getTriageColName().equals(Messages.getMessage("SAMPLE_TYPE"))) {
                    sampleTypeColumn = true;
                }

                boolean isExpanded = (expandedMap.get(rowIndexInVcfModel) != null)
                        && Boolean.valueOf(expandedMap.get(rowIndexInVcfModel)).booleanValue();
                JPanel temp = new JPanel(new BorderLayout());
                temp.setBackground(component.getBackground());
                String key = "Tree.collapsedIcon";
                if (isExpanded) {
                    key = "Tree.expandedIcon";
                }

                JLabel ico = new JLabel((ImageIcon) UIManager.get(key));
                ico.setOpaque(true);
                ico.setBackground(component.getBackground());
                // Only the sample type column gets the expand icon, in a panel on the left; other
                // split columns just stack their values.
                if (sampleTypeColumn) {
                    JPanel pnIcon = new JPanel(new GridBagLayout());
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.insets.set(5, 5, 5, 5);
                    gc.anchor = GridBagConstraints.PAGE_START;
                    gc.weighty = 1.0;
                    pnIcon.setBackground(component.getBackground());
                    pnIcon.add(ico, gc);
                    temp.add(pnIcon, BorderLayout.WEST);
                }
                // This mirrors the sample type editor: the base component first with its border
                // removed, then a separator and a label for each split index from 1. E.g. four
                // splits give the base plus three labels.
                if (isExpanded) {
                    int splitSampleCount = vcfModel.getTriageColumns().getNumberOfSplits();
                    if (splitSampleCount > 1) {
                        JPanel myPanel = new JPanel(new GridLayout(0, 1));
                        myPanel.add(component); // editor comp
                        // in editor comp/renderer only one entry is in the map, so we have to set the others manually
                        ((JComponent) component).setBorder(new EmptyBorder(0, 0, 0, 0));
                        Boolean showGFF = null;
                        for (int i = 1; i < splitSampleCount; i++) {
                            myPanel.add(new JSeparator(JSeparator.HORIZONTAL));
                            VCFTableEntry vcfTableEntry = (VCFTableEntry) vcfModel.getEntryAtRow(rowIndexInVcfModel);

                            HashMap<Object, Object> dataMap = new HashMap<Object, Object>();

                            dataMap.put("_SPLIT_SAMPLES", Integer.valueOf(splitSampleCount));
                            dataMap.put("INDEX", Integer.valueOf(i));
                            dataMap.put("sampleType", vcfModel.getTriageColumns().getSampleTypes());
                            dataMap.put("SNPCALLER", Boolean.valueOf(snpCaller));

                            dataMap.put("splittable",
                                    Boolean.valueOf(vcfModel.getTriageColumns().isColumnsSplittable()));
                            dataMap.put("vcf_FileName", vcfModel.getTriageTabData().getInputFile());
                            myPanel.add(new JLabel(String.valueOf(
                                    vcfTableEntry.getValueAt(vcfModel.getTriageColumn(columnName), dataMap))));
                        }
                        myPanel.setBackground(component.getBackground());
                        temp.add(myPanel, BorderLayout.CENTER);
                        // As in the editor, the row height grows to fit but is never reduced here.
                        int neededHeight = new Double(temp.getPreferredSize().getHeight()).intValue() + getRowMargin();
                        if (getRowHeight(row) < neededHeight) {
                            setRowHeight(row, neededHeight);
                        }
                    }
                } else {
                    temp.add(component, BorderLayout.CENTER);
                    // A collapsed row is reset to the default height each time one of its split
                    // columns is rendered.
                    setRowHeight(row, getRowHeight());
                }

                component = temp;
            }
        } else {
            setRowHeight(row, getRowHeight());
        }
        return component;
    }

    /**
     * Highlights search results and applies the cell colors configured for the column.
     */
    public void checkIfColorNeedsToBeApplied(Component component, int row, int column) {
        // The triage column must exist for search hits outside the category column; the configured
        // color step below accepts a null column.
        String tableColumnName = getColumnName(column);
        TriageColumn triageColumn = this.vcfModel.getTriageColumnForName(tableColumnName);
        
        int categoryIndex = SureCallViewUtils.getColumnIndexForModel(vcfModel, 
                TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName());
        int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(), row);
        VCFTableEntry vcfTableEntry = (VCFTableEntry) vcfModel.getEntryAtRow(modelRow);
        vcfTableEntry.getVcfEntry().getInfo("HighLight");
        
        // Search hits are flagged per model row in the model's bit set and take precedence. Every
        // cell except the category gets searchResultColor with black text, and the configured
        // colors are skipped.
        if( (categoryIndex != getColumnIndexInVcfTableModel(this, column)) && (this.vcfModel.getSearchResultBitSet().get(modelRow)) ){
        
            // For split-row columns the component is the panel from splitRow, so the children are
            // colored as well. Child 0 is the icon panel for sample type and the content for other
            // columns; for sample type child 1 is the content, and for an expanded GQ column the
            // base component is the first child of child 0.
            if (triageColumn.isSplitRow()) {
                JPanel jPanelComponent = (JPanel) component;
                jPanelComponent.getComponent(0).setBackground(searchResultColor);
                int rIndex = getRowIndexInVcfTableModel(this, row);
                boolean isExpanded = (expandedMap.get(rIndex) != null)
                        ? Boolean.valueOf(expandedMap.get(rIndex)).booleanValue() : false;
                if(tableColumnName.equals(Messages.getMessage("SAMPLE_TYPE")))
                    ((JPanel) component).getComponent(1).setBackground(searchResultColor);
                else if(tableColumnName.equals(Messages.getMessage("GQ")) && isExpanded) {
                    JPanel jPanelComponent2 = (JPanel) jPanelComponent.getComponent(0);
                    jPanelComponent2.getComponent(0).setBackground(searchResultColor);
                }   
            }else
                component.setBackground(searchResultColor);
            
            component.setForeground(Color.BLACK);
            return;
        }

        // Colors come from the column's map, keyed by tab key or by "AllTab", which applies to
        // every tab and wins over the tab key. Each tab entry maps cell text to an "r:g:b" string.
        if ((triageColumn != null) && (triageColumn.getCellColorMap() != null)) {
            Map<?, ?> cellNames;
            Map<?, ?> cellToColor;
            cellNames = triageColumn.getCellColorMap();
            String tabName = this.vcfModel.getTriageTabData().getTabKey();
            
            if (cellNames.containsKey("AllTab")) {
                tabName = "AllTab";
            }
            if (cellNames.containsKey("AllTab") || cellNames.containsKey(tabName)) {

                cellToColor = null;
                if (cellNames.containsKey("AllTab")) {
                    cellToColor = (Map<?, ?>) cellNames.get("AllTab");
                } else {
                    cellToColor = (Map<?, ?>) cellNames.get(tabName);
                }

                // The value is trimmed and cut at the first semicolon before lookup, e.g. "
                // PASS;LowQ" becomes "PASS".
                Object cellValue = getValueAt(row, column);
                String value = "";
                if (cellValue != null) {
                    value = value + cellValue;
                }
                if ((value != null) && (!value.isEmpty())) {
                    value = value.trim();
                }
                if (value.contains(";")) {
                    value = value.split(";")[0];
                }

                // A second lookup trims again because the text before a semicolon can end in
                // spaces, e.g. "HET ;x" leaves "HET ".
                if (cellToColor.containsKey(value)) {
                    setCustomCellColor(component, (String) cellToColor.get(value));
                } else if ((! value.trim().isEmpty()) && cellToColor.containsKey(value.trim())) {
                    setCustomCellColor(component, (String) cellToColor.get(value.trim()));
                }
            }
        }
    }

    /**
     * This Method is used to Show comments in different lines when the data is more than 35 character
     * 
     * @param component
     *            - representing the cell
     * @param column
     *            - The current cell's column index
     * @return Component with HTML string
     */
    public Component handleHTMLStringIfCommentsColumn(final Component component, int row, int column) {
        JLabel label = new JLabel();
        String htmlVal = "";
        int length = 0;
        // vcfModel is read directly with the given indices, so the row and column must already be
        // model indices.
        if (vcfModel.getValueAt(row, column) != null) {
            htmlVal = htmlVal + vcfModel.getValueAt(row, column);
        }
        htmlVal = htmlVal.trim();

        if (!htmlVal.isEmpty()) {
            length = 1;
        }
        // Text longer than 35 characters goes inside a paragraph 350 wide so the label wraps. E.g.
        // a 40-character note is wrapped, while a 20-character note is plain HTML.
        if (htmlVal.length() > 35) {
            // length when you have to wrap to a new line
            htmlVal = "<HTML><P width=\"350\">" + htmlVal + "</P></HTML>";
        } else {
            htmlVal = "<HTML>" + htmlVal + "</HTML>";
        }

        label.setText(htmlVal);
        String tooltipVal = htmlVal.trim();
        // The tooltip is set only for non-empty text and carries the same HTML as the label.
        if (length == 1) {
            label.setToolTipText(tooltipVal);
        }
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setOpaque(true);
        label.setBackground(component.getBackground());
        label.setForeground(component.getForeground());

        return label;
    }

    /**
     * Method that sets the specified colors of cell, based on the condition provided in Config. It converts the string
     * into RGB values to set them to the specific cell.
     * 
     * @param component
     *            Component value
     * @param val
     *            colors string
     */
    public void setCustomCellColor(Component component, String val) {
        // Expects "r:g:b" with each part an int from 0 to 255, e.g. "255:0:0" gives red. Fewer
        // than three parts or non-numeric parts throw, and out-of-range parts make Color throw
        // IllegalArgumentException.
        String[] colors = val.split(":");
        component.setBackground(
                new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2])));
        component.setForeground(Color.BLACK);
    }
    
    public boolean isSnpCaller() {
        return snpCaller;
    }

    public void setSnpCaller(boolean snpCaller) {
        this.snpCaller = snpCaller;
    }

    /**
     * Given a view row, only that row's entry is recategorized, after translation through the
     * wrapper to the model. Given null, every model row is processed.
     */
    public void reCalculateCategorization(Integer row) {

        int count = 0;
        if (row != null) {
            VCFTableEntry vcfTableEntry = (VCFTableEntry) this.vcfModel
                    .getEntryAtRow(TableModelWrapperUtils.getActualRowAt(getModel(), row, SureCallTableModel.class));
            if (null != vcfTableEntry) {
                SurecallAnnotationUtil.assignCategory(vcfTableEntry.getVcfEntry(), count);
            }
            return;
        }
        // count tallies entries without a variant and is passed to assignCategory as the number of
        // such rows seen so far.
        int vcfRowCount = this.vcfModel.getRowCount();
        for (int i = 0; i < vcfRowCount; i++) {
            VCFTableEntry vcfTableEntry = (VCFTableEntry) this.vcfModel.getEntryAtRow(i);
            if (vcfTableEntry.getVcfEntry() == null) {
                count++;
            } else {
                SurecallAnnotationUtil.assignCategory(vcfTableEntry.getVcfEntry(), count);
            }
        }
    }
    
    public void setNotesColumnUtility(NotesColumnUtility notesColumnUtility) {
    	// This must be set before any notes cell is edited, since prepareEditor reads the standard
    	// notes from it.
    	this.notesColumnUtility = notesColumnUtility;
    }


    @Override
    public void setSureCallJobArguments(SureCallJobArguements surecallJobArgs) {
        // Besides being stored, the arguments are used to build the categorization rules; the HGVS
        // editor later uses them to find the job folder.
        this.sureCallJobArguments = surecallJobArgs;

        SurecallAnnotationUtil.createCategorizationRules(this.sureCallJobArguments);
    }
       
    /**
     * There are two steps: convertRowIndexToModel undoes the JTable row sorter if any, then
     * TableModelWrapperUtils unwinds the wrapper chain down to vcfModel.
     */
    private int getRowIndexInVcfTableModel(JideTable tab, int row) {
        JideTable comp = (JideTable) tab;
        // get the index of selected row on this runVcfTable
        int selectedRow = tab.convertRowIndexToModel(row);

        selectedRow = TableModelWrapperUtils.getActualRowAt(comp.getModel(), selectedRow, this.vcfModel);
        return selectedRow;
    }

    /**
     * Same two steps as for rows: the view column order first, then the wrapper chain down to
     * vcfModel.
     */
    private int getColumnIndexInVcfTableModel(JTable tab, int column) {
        // get the index of the column in the vcf table model
        int columnIndex = tab.convertColumnIndexToModel(column);

        columnIndex = TableModelWrapperUtils.getActualColumnAt(tab.getModel(), columnIndex, this.vcfModel);
        return columnIndex;
    }

    /**
     * Show Tooltip only if showTooltip is enabled for the column
     */
    @Override
    public String getToolTipText(MouseEvent evt) {
        // Tooltips appear only for columns flagged showTooltip and for non-empty values, with
        // commas shown as spaces, e.g. "a,b" shows as "a b". A point outside any row, an unknown
        // column or a null value raises a runtime exception, and the catch turns it into no
        // tooltip.
        String tip = null;

        Point pt = evt.getPoint();
        int row = rowAtPoint(pt);
        int col = columnAtPoint(pt);
        String colName = getColumnName(col);

        TriageColumn tCol = vcfModel.getTriageColumn(colName);

        try {
            if (tCol.isShowTooltip()) {
                if (!getValueAt(row, col).toString().equals(""))
                    tip = "<HTML><BODY style=\"wrap;\" " + "\"width=150px\">"
                            + getValueAt(row, col).toString().replace(',', ' ') + "</BODY></HTML>";
            }
        } catch (RuntimeException e1) {
            // catch null pointer exception if mouse is over an empty line
        }

        return tip;
    }
	/**
	 * Keeps a category the user gave a variant in the re-categorization list ("reCategorization"
	 * command, ReCategorizationWorker), when it differs from the one the variant had. The list
	 * holds the model's category name (the editor's name under the categorization in use), which
	 * is what ReCategorizationDialog gives back.
	 */
	private void keepReCategorization(int row, String oldCategory, String newCategory) {
		// Nothing is queued when the text is unchanged, including when a combo event reselects the
		// current category.
		if (oldCategory.equals(newCategory)) {
			return;
		}
		// Maps the editor's display string back to a model category name. Each name is converted
		// with the categorization in use and compared; the last match wins, and an unmatched
		// string is kept as given.
		String[] categoryNames = vcfModel.getCategoryNames() == null ? new String[0] : vcfModel.getCategoryNames();
		for (String categoryName : categoryNames) {
			if (VariantRecategorizor.getCategoryString(categoryName, vcfModel.getCategorizationUsed()).equals(newCategory)) {
				newCategory = categoryName;
			}
		}
		// The view row is translated to the model row so the entry matches the edited cell after
		// sorting.
		VcfEntry vcfEntry = ((VCFTableEntry) vcfModel.getEntryAtRow(getRowIndexInVcfTableModel(this, row))).getVcfEntry();
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("ROW", vcfEntry);
		context.put("TYPE", vcfEntry.getMutationType());
		context.put("CATEGORY_CHANGED", newCategory);
		context.put("CATEGORY_OLD", oldCategory);
		context.put("ORIGIN", vcfModel.getCategorizationUsed());
		// The start is written one higher, e.g. start 99 on chromosome "chr1" gives "chr1:100".
		context.put("POSITION", vcfEntry.getChromosomeNameOri() + ":" + (vcfEntry.getStart() + 1));
		// The command runs as a task on the application's task service, so it may finish after
		// this method returns.
		Application.getInstance().getContext().getTaskService()
				.execute(MostUsedBeans.getCommandManager().getCommandTask("reCategorization", context));
	}

	/**
	 * @return the vcfModel
	 */
	public SureCallTableModel getVcfModel() {
		return vcfModel;
	}

	/**
	 * @return the sureCallJobArguments
	 */
	public SureCallJobArguements getSureCallJobArguments() {
		return sureCallJobArguments;
	}

}

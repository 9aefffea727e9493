/*
 * Customises the known-variant triage grid's cell rendering and editing. prepareRenderer first
 * lets splitRow wrap split columns in a panel with extra per-sample lines. It then colours the
 * cell: grey for suppressed rows, otherwise from the column colour map and the gene colour. Last,
 * it swaps comments and observed-details cells for HTML labels. prepareEditor installs combo boxes
 * for the category, interpretation and HGVS coding columns, and an expander panel for the sample
 * type column. That expander toggles expandedMap, which splitRow reads, so a click changes how
 * every split column of that entry renders.
 */
package com.telvizo.genepanel.ui.tables;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PrecisStrings;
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
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Custom table for the Known Variant triage table
 */
public class KnownVarTriageTable extends TriageTable {
    private static final long serialVersionUID = 5126062669246289223L;

    /**
     * The same model handed to the superclass, kept with its concrete type for entry, column and
     * tab-data lookups.
     */
    private SureCallTableModel kvModel;

    /**
     * Interpretation choices. The first is always the empty string so a cell can be cleared, and
     * the constructor adds at most one more.
     */
    private ArrayList<String> interpretationValues = new ArrayList<String>();
    /**
     * Source of the analysis type and of the tab key that selects the per-tab colour map.
     */
    private TriageTabData tabData;

    private AnalysisType analysisType;

    /**
     * Expansion state keyed by TriageUtil.getRowIndexInVcfTableModel, the same key in splitRow and
     * the sample type editor. A missing key counts as collapsed.
     */
    final HashMap<Integer, Boolean> expandedMap = new HashMap<Integer, Boolean>();

    /**
     * Adds one message-based choice when the analysis type is PAIR, and a different one for FAMILY
     * or MIXEDFAMILY (case-insensitive). Any other type, or a null type or type string, leaves
     * only the blank choice.
     */
    public KnownVarTriageTable(SureCallTableModel model) {
        super(model);
        kvModel = model;
        tabData = this.kvModel.getTriageTabData();
        analysisType = tabData.getAnalysisType();
        interpretationValues.add("");
        if ((analysisType != null) && (analysisType.getAnalysisType() != null)) {
            if (analysisType.getAnalysisType().equalsIgnoreCase("PAIR")) {
                interpretationValues.add(Messages.getMessage(151362));
            } else if (analysisType.getAnalysisType().equalsIgnoreCase("FAMILY")
                    || ("MIXEDFAMILY".equalsIgnoreCase(analysisType.getAnalysisType()))) {
                interpretationValues.add(Messages.getMessage(151363));
            }

        }
    }

    /**
     * Order matters here: colours are set after splitRow so they land on the wrapping panel. The
     * label swaps come last and copy the colours already set, but they replace any split panel for
     * those two columns.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int modelRow, int modelColumn) {
        Component c = super.prepareRenderer(renderer, modelRow, modelColumn);
        c = this.splitRow(expandedMap, modelRow, modelColumn, c);
        // Maps the row through the wrapper models to the row of kvModel, because
        // kvModel.getValueAt is indexed in its own rows.
        int viewRow = TableModelWrapperUtils.getActualRowAt(getModel(), modelRow);
        int suppressIndex = TriageUtil.getSuppressColIndex(this);
        Boolean isSuppressed = false;
        if (suppressIndex != -1) {
            // The value is turned into a string and parsed, so only "true" in any case suppresses;
            // null becomes "null" and gives false.
            isSuppressed = Boolean.valueOf(String.valueOf(this.kvModel.getValueAt(viewRow, suppressIndex)));
        }
        // Suppressed rows skip the colour map and gene colour entirely.
        if (isSuppressed) {
            c.setBackground(Color.WHITE);
            c.setForeground(Color.LIGHT_GRAY);
        } else {
            // check whether given key needs custom color in any column ?
            this.checkIfColorNeedsToBeApplied(c, modelRow, modelColumn);
            this.applyGeneColor(modelColumn, c, viewRow, kvModel);
        }
        // Columns are matched by case-insensitive display name, not by index.
        if ((getColumnName(modelColumn).equalsIgnoreCase(TriageColumnsManager.getImportantColumns()
                .getCommentsColumn().getTriageColName()))) {
            // show HTML text formatted
            c = handleHTMLStringIfCommentsColumn(c, modelRow, modelColumn);
        }
        if (getColumnName(modelColumn).equalsIgnoreCase(
                TriageColumnsManager.getImportantColumns().getObservedDetailsColumn().getTriageColName())) {
            // show HTML formatted localized Inspected State value
            c = this.showToolTipOfDescriptionOfKey(c, modelRow, modelColumn);
        }
        return c;
    }

    /**
     * Chooses the editor component by column name. Category and interpretation are compared
     * ignoring case, while HGVS coding and sample type must match exactly; anything else falls
     * through to the superclass editor.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, final int modelRow, final int modelColumn) {
        if (getColumnName(modelColumn).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName())) {

            final JComboBox jComboBox;
            // A null category list gives an empty combo box rather than failing.
            if (PipelineUtil.getCategoryNames() != null) {
                jComboBox = new JComboBox(PipelineUtil.getCategoryNames());
            } else {
                jComboBox = new JComboBox();
            }

            final int rowIndex = modelRow;
            final int colIndex = modelColumn;

            // The stored value is read from the category column's own index from TriageUtil, not
            // from modelColumn, then preselected.
            int categoryColIndex = TriageUtil.getCategoryColIndex(this);
            Object value = this.getModel().getValueAt(modelRow, categoryColIndex);
            if ((value != null) && (!value.toString().isEmpty())) {
                jComboBox.setSelectedItem(value);
                this.fireEditingStopped(this, modelRow, modelColumn);
            }

            // On selection the table editor is cancelled and the choice is written straight
            // through setValueAt, so the value never goes through the editor's normal commit.
            jComboBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editor.cancelCellEditing();
                    setValueAt(jComboBox.getSelectedItem(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            // Only a SELECTED event writes a value. The DESELECTED event fired for the old item
            // still fires editing stopped, without writing.
            jComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        setValueAt(jComboBox.getSelectedItem(), rowIndex, colIndex);
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });

            // The popup opening signals editing started; closing or cancelling it signals editing
            // cancelled.
            jComboBox.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    fireEditingStarted(this, rowIndex, colIndex);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    fireEditingCanceled(this, rowIndex, colIndex);
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    fireEditingCanceled(this, rowIndex, colIndex);
                }
            });
            return jComboBox;
        } else if (getColumnName(modelColumn).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.INTERPRETATION.getDisplayName())) {

            // The array is rebuilt from interpretationValues on each edit, so it always shows the
            // constructor's list.
            final JComboBox comboBox = new JComboBox(interpretationValues.toArray(new String[0]));

            final int rowIndex = modelRow;
            final int colIndex = modelColumn;

            Object value = this.getValueAt(modelRow, modelColumn);
            if ((value != null) && (!value.toString().isEmpty())) {
                comboBox.setSelectedItem(value);
                this.fireEditingStopped(this, modelRow, modelColumn);
            }

            comboBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editor.cancelCellEditing();
                    setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            comboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        setValueAt(comboBox.getSelectedItem(), rowIndex, colIndex);
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            return comboBox;
        } else if (getColumnName(modelColumn).equals(TriageColumnsManager.TriageColumnNames.HGVS_CODING.getDisplayName())) {
            // The entry is found through the actual row in SureCallTableModel, and its own HGVS
            // codings become the choices, so each row offers different options.
            VcfEntry vcfEntry = ((VCFTableEntry) this.kvModel.getEntryAtRow(
                    TableModelWrapperUtils.getActualRowAt(getModel(), modelRow, SureCallTableModel.class))).getVcfEntry();
            final JComboBox box = new JComboBox(vcfEntry.getHGVSCodings());

            final int rowIndex = modelRow;
            final int colIndex = modelColumn;

            Object value = this.getValueAt(modelRow, modelColumn);
            if ((value != null) && (!value.toString().isEmpty())) {
                box.setSelectedItem(value);
                this.fireEditingStopped(this, modelRow, modelColumn);
            }
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editor.cancelCellEditing();
                    // Unlike the other combo boxes this stores the selected index, not the text;
                    // with nothing selected that is -1.
                    setValueAt(box.getSelectedIndex(), rowIndex, colIndex);
                    fireEditingCanceled(this, rowIndex, colIndex);
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            box.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        editor.cancelCellEditing();
                        setValueAt(box.getSelectedIndex(), rowIndex, colIndex);
                    }
                    fireEditingStopped(this, rowIndex, colIndex);
                }
            });
            return box;
        } else if (getColumnName(modelColumn).equals(Messages.getMessage("SAMPLE_TYPE"))) {
            // Uses the same key as splitRow, so the icon drawn while editing matches the one drawn
            // while rendering.
            int modelRowForEntry = TriageUtil.getRowIndexInVcfTableModel(this, modelRow);
            // Captured once when the editor is built; the mouse handler below toggles relative to
            // this snapshot.
            final boolean isExpanded = (expandedMap.get(modelRowForEntry) != null) && (expandedMap
                    .get(modelRowForEntry));

            JPanel panel = new JPanel(new BorderLayout());
            String iconKey = "Tree.collapsedIcon";
            if (isExpanded) {
                iconKey = "Tree.expandedIcon";
            }

            // The superclass editor component becomes the first line of the cell, in the panel's
            // centre or as the first grid row.
            Component renderer = super.prepareEditor(editor, modelRow, modelColumn);
            final JLabel jLabel3 = new JLabel((ImageIcon) UIManager.get(iconKey));
            jLabel3.setFocusable(true);

            JPanel jPanel1 = new JPanel(new GridBagLayout());
            GridBagConstraints c1 = new GridBagConstraints();
            c1.insets.set(5, 5, 5, 5);
            c1.anchor = GridBagConstraints.PAGE_START;
            c1.weighty = 1;
            jPanel1.setBackground(renderer.getBackground());
            jPanel1.add(jLabel3, c1);
            panel.add(jPanel1, BorderLayout.WEST);
            ((JComponent) renderer).setFocusable(false);

            if (isExpanded) {
                int numberOfSplits = kvModel.getTriageColumns()
                        .getNumberOfSplits();

                // Extra lines are built only when there is more than one split.
                if (numberOfSplits > 1) {
                    JPanel panel2 = new JPanel(new GridLayout(0, 1));
                    panel2.add(renderer);
                    SureCallTableModel snvTableModel =
                            (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(getModel(),
                                    SureCallTableModel.class);
                    HashMap<Object, Object> metadata = null;
                    // Starts at 1 because index 0 is the editor component itself. With 3 splits
                    // the one-column grid holds component, separator, label for INDEX 1,
                    // separator, label for INDEX 2, which is five rows.
                    for (int i = 1; i < numberOfSplits; i++) {
                        panel2.add(new JSeparator(SwingConstants.HORIZONTAL));
                        VCFTableEntry entry =
                                (VCFTableEntry) this.kvModel.getEntryAtRow(modelRowForEntry);
                        metadata = new HashMap<Object, Object>();
                        // The entry reads these two keys to return the value for one sample among
                        // the splits.
                        metadata.put("_SPLIT_SAMPLES", numberOfSplits);
                        metadata.put("INDEX", i);

                        JLabel jLabNew = new JLabel(String.valueOf(entry.getValueAt(this.kvModel.getTriageColumns()
                                .getTriageAllColumns().get(TriageUtil.getColumnIndexInVcfTableModel(this, modelColumn)), metadata)));

                        panel2.add(jLabNew);
                    }
                    panel2.setBackground(renderer.getBackground());
                    panel.add(panel2, BorderLayout.CENTER);
                    // The new height is the panel's preferred height plus the row margin. With a
                    // preferred 60 and margin 1 that is 61, so a 16-pixel row grows to 61. It
                    // never shrinks here.
                    Double newHeight = new Double(panel.getPreferredSize().getHeight());
                    int preferHeight = newHeight.intValue() + this.getRowMargin();
                    int currentHeight = this.getRowHeight(modelRow);

                    if (currentHeight < preferHeight) {
                        this.setRowHeight(modelRow, preferHeight);
                    }

                }
            } else {
                panel.add(renderer, BorderLayout.CENTER);
                // Collapsing resets the row to the table's default height, undoing the growth made
                // while expanded.
                this.setRowHeight(modelRow, this.getRowHeight());
            }

            // Flipping the map and then stopping editing ends the edit session, so the next render
            // reads the new state and redraws the icon and lines.
            jLabel3.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent me) {
                    if (isExpanded) {
                        expandedMap.put(modelRowForEntry, false);
                    } else {
                        expandedMap.put(modelRowForEntry, true);
                    }

                    super.mousePressed(me);
                    editor.stopCellEditing();
                }
            });
            // Stops any active edit before the panel is returned.
            editor.stopCellEditing();
            return panel;
        } else {
            return super.prepareEditor(editor, modelRow, modelColumn);
        }
    }

    /**
     * Wraps cells of columns flagged isSplitRow; other columns return c unchanged. Only the sample
     * type column gets the expand icon. Other split columns just show or hide their extra lines
     * from the same expandedMap entry.
     */
    Component splitRow(
            HashMap<Integer, Boolean> expandedMap, int modelRow, int modelColumn,
            Component c) {
        // check if row needs to split ?
        int entryRow = TriageUtil.getRowIndexInVcfTableModel(this, modelRow);
        // Used below to pick the column definition from the full column list, which is indexed in
        // VCF table model columns.
        int entryCol =
                TriageUtil.getColumnIndexInVcfTableModel(this, modelColumn);

        boolean isSplit = this.kvModel.getTriageColumn(modelColumn).isSplitRow();

        if (isSplit) {
            boolean isSampleTypeCol =
                    (getColumnName(modelColumn).equals(Messages.getMessage("SAMPLE_TYPE")));
            boolean isExpanded = (expandedMap.get(entryRow) != null)
                    && (Boolean.valueOf(expandedMap.get(entryRow)).booleanValue() == true);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBackground(c.getBackground());
            String iconKey = "Tree.collapsedIcon";
            if (isExpanded) {
                iconKey = "Tree.expandedIcon";
            }

            final JLabel jLabel3 = new JLabel((ImageIcon) UIManager.get(iconKey));
            jLabel3.setOpaque(true);
            jLabel3.setBackground(c.getBackground());

            if (isSampleTypeCol) {
                JPanel jPanel1 = new JPanel(new GridBagLayout());
                GridBagConstraints c1 = new GridBagConstraints();
                c1.insets.set(5, 5, 5, 5);
                c1.anchor = GridBagConstraints.PAGE_START;
                c1.weighty = 1;
                jPanel1.setBackground(c.getBackground());
                jPanel1.add(jLabel3, c1);
                panel.add(jPanel1, BorderLayout.WEST);
            }
            if (isExpanded) {
                int numberOfSplits = kvModel.getTriageColumns()
                        .getNumberOfSplits();

                if (numberOfSplits > 1) {
                    JPanel panel2 = new JPanel(new GridLayout(0, 1));
                    panel2.add(c);
                    ((JComponent) c).setBorder(new EmptyBorder(0, 0, 0, 0));
                    HashMap<Object, Object> metadata = null;
                    // Same layout as the sample type editor: row 0 is the original renderer
                    // component, and each further split adds a separator and a label built with
                    // _SPLIT_SAMPLES and INDEX metadata.
                    for (int i = 1; i < numberOfSplits; i++) {
                        panel2.add(new JSeparator(SwingConstants.HORIZONTAL));
                        VCFTableEntry entry =
                                (VCFTableEntry) this.kvModel.getEntryAtRow(entryRow);
                        metadata = new HashMap<Object, Object>();
                        metadata.put("_SPLIT_SAMPLES", numberOfSplits);
                        metadata.put("INDEX", i);

                        JLabel jLabNew = new JLabel(String.valueOf(entry.getValueAt(this.kvModel.getTriageColumns()
                                .getTriageAllColumns().get(entryCol), metadata)));
                        panel2.add(jLabNew);
                    }
                    panel2.setBackground(c.getBackground());
                    panel.add(panel2, BorderLayout.CENTER);
                    // Grows the row to the preferred panel height plus margin when that exceeds
                    // the current height. Shrinking happens only in the collapsed branch.
                    Double newHeight = new Double(panel.getPreferredSize().getHeight());
                    int preferHeight = newHeight.intValue() + this.getRowMargin();
                    int currentHeight = this.getRowHeight(modelRow);

                    if (currentHeight < preferHeight) {
                        this.setRowHeight(modelRow, preferHeight);
                    }
                }
            } else {
                panel.add(c, BorderLayout.CENTER);
                // The collapsed state resets to the default row height, so an expanded row returns
                // to normal once collapsed.
                this.setRowHeight(modelRow, this.getRowHeight());
            }
            c = panel;
        }
        return c;
    }
    
    /**
     * Method to check for if cell color map contains given column key value in particular
     * triage tab?
     * */
    public void checkIfColorNeedsToBeApplied(Component c, int modelRow,
            int modelColumn) {

        // The column is looked up by name in the underlying model. Colour maps are nested: tab
        // key, then cell value, then an "r:g:b" string.
        SureCallTableModel kvTableModel =
                (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(getModel(),
                        SureCallTableModel.class);
        // get column
        TriageColumn column = kvTableModel.getTriageColumn(this.getColumnName(modelColumn));
        if ((column != null) && (column.getCellColorMap() != null)) {
            Map<String, Map<String, String>> colorMap = column.getCellColorMap();
            // get current tab key
            String tabKey = tabData.getTabKey();
            // When the map has no entry for the current tab, the component keeps the colours it
            // already had.
            if (colorMap.containsKey(tabKey)) {
                Map<String, String> colorMapForTab = colorMap.get(tabKey);
                Object columnValue = this.getValueAt(modelRow, modelColumn);
                String key = "";

                if (columnValue != null) {
                    key += columnValue;
                }

                if ((key != null) && (!key.isEmpty())) {
                    // The value is trimmed before lookup, so padding does not block a match.
                    key = key.trim();
                }

                // for semicolon sep keys like combined keys eg. pathogenic;mutation
                if (key.contains(";")) {
                    // Only the part before the first semicolon is looked up; "Pathogenic;Mutation"
                    // is coloured as "Pathogenic".
                    key = key.split(";")[0];
                }

                // When no key matches, the existing colours stay.
                if (colorMapForTab.containsKey(key.trim())) {
                    setCustomCellColor(c, colorMapForTab.get(key));
                } else if (!key.trim().isEmpty() && (colorMapForTab.get(key) != null)) {
                    setCustomCellColor(c, colorMapForTab.get(key));
                }

            }
        }
    }

    /**
     * Method to get display description if key is present
     * (localized inspected state of the cell value)
     * */
    public Component showToolTipOfDescriptionOfKey(Component c, int modelRow, int modelColumn) {
        // Builds a fresh label instead of reusing c, copying its colours so row colouring is kept.
        JLabel label = new JLabel();
        String key = "";
        if (this.getValueAt(modelRow, modelColumn) != null) {
            key += this.getValueAt(modelRow, modelColumn);
        }

        key = key.trim();
        boolean showToolTip = true;

        // An empty value still gets label text but no tooltip.
        if (key.isEmpty()) {
            showToolTip = false;
        }

        // The trimmed cell value is mapped to its localized inspected-state text, which is shown
        // both in the cell and, wrapped as HTML, in the tooltip.
        String inspectedState = PrecisStrings.getLocalizedInspectedStateKey(key);
        label.setText(inspectedState);
        if(showToolTip) {
        label.setToolTipText(this.getFormattedHTMLToolTipText(inspectedState));
        }
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setOpaque(true);
        label.setBackground(c.getBackground());
        label.setForeground(c.getForeground());
        return label;
    }

    /**
     * Wraps the text in HTML, limiting the width when the text is longer than 35 characters
     * */
    private String getFormattedHTMLToolTipText(String key) {
        String toolTip;
        // Text over 35 characters is put in a 350-pixel-wide paragraph so the tooltip wraps. A
        // 40-character string wraps, while a 10-character one stays on one line.
        if (key.length() > 35) {
            toolTip = "<HTML>" + "<P width=\"350\">" + key + "</P></HTML>";
         } else {
         toolTip = "<HTML>" + key + "</HTML>";
        }
        return toolTip;
    }

    /**
     * Method to handle HTML text for Comments Column
     * */
    public Component handleHTMLStringIfCommentsColumn(Component c, int modelRow, int modelColumn) {
        // The label text is itself HTML, so markup inside the comment is rendered in the cell, and
        // the same string is used as the tooltip.
        JLabel label = new JLabel();
        String key = "";
        if (this.getValueAt(modelRow, modelColumn) != null) {
            key += this.getValueAt(modelRow, modelColumn);
        }
        key = key.trim();
        boolean showToolTip = true;
        // Emptiness is judged on the trimmed raw value, since the HTML wrapper would never be
        // empty.
        if(key.isEmpty()) {
            showToolTip = false;
        }

        key = this.getFormattedHTMLToolTipText(key);
        label.setText(key);
        key = key.trim();
        if (showToolTip) {
         label.setToolTipText(key);
        }
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setOpaque(true);
        label.setBackground(c.getBackground());
        label.setForeground(c.getForeground());
        return label;
    }

    /**
     * Method to set custom color values for table cell
     * (color code format is "r:g:b")
     * */
    public void setCustomCellColor(Component c, String colorCode) {
        // Takes "r:g:b" as three decimal integers: "255:200:0" gives Color(255, 200, 0). Black
        // text keeps it readable. Non-numeric parts throw NumberFormatException, and values
        // outside 0 to 255 are rejected by Color.
        String[] colorValues = colorCode.split(":");
        c.setBackground(new Color(Integer.parseInt(colorValues[0]),
                Integer.parseInt(colorValues[1]), Integer.parseInt(colorValues[2])));
        c.setForeground(Color.BLACK);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // A null result means Swing shows no tooltip.
        String tip = null;
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);

        String columnName = getColumnName(colIndex);
        TriageColumn column = this.kvModel.getTriageColumn(columnName);
        try {
            // A tooltip appears only for columns flagged showTooltip that have non-empty values.
            // Any RuntimeException, such as a null column or a null cell value, is swallowed and
            // leaves tip null.
            if ((column.isShowTooltip()) && (!getValueAt(rowIndex, colIndex).toString().equals(""))) {
                // Commas become spaces so long comma-separated lists can wrap inside the HTML
                // body.
                tip = "<HTML><BODY style=\"wrap;\" \"width=150px\">"
                                   + getValueAt(rowIndex, colIndex).toString().replace(',', ' ')
                                   + "</BODY></HTML>";
            }
        } catch (RuntimeException ignoreException) {
        }

        return tip;
    }
}

/*
 * Shows every column of one row of a triage table as a read-only property sheet, with a panel
 * below it that describes the selected entry. loadData reads the source table, row and column from
 * a chain Context and unwraps the SureCallTableModel. It builds a PropertyTable of
 * PropertyValueRow entries through createPropertyValueTable, wraps it in PropertyPaneClass and
 * puts that pane in the content pane, replacing any pane from an earlier load. PropertyValueRow
 * keeps its value in its own map. PropertyPaneClass reads the selected property to fill the name,
 * value and description fields under the table.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.TrioSureCallDataFile;
import com.telvizo.genepanel.utility.TumorSureCallDataFile;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import org.apache.commons.chain.Context;

/**
 * Dialog reused across loads: each loadData call rebuilds the property table from scratch, so all
 * row state lives in the fields below.
 */
public class VariantInformationDialog extends GPRDialog {
    private static final long serialVersionUID = -1122325414889709961L;
    
    /**
     * Only the starting size; the dialog stays resizable.
     */
    private static final int DIALOG_HEIGHT = 600;
    private static final int DIALOG_WIDTH = 400;

    /**
     * Table of PropertyValueRow entries for the current row, rebuilt on every loadData.
     */
    private PropertyTable propertyValueTable;
    /**
     * Pane currently added to the content pane; kept so the next load can remove it first.
     */
    private PropertyPane propPane;
    
    private Context context;
    private JTable sourceTable;
    /**
     * Unwrapped model behind sourceTable; all cell values are read from it, not from the view.
     */
    private SureCallTableModel sureCallTableModel;
    /**
     * Row index passed to the model's getValueAt for every property.
     */
    private int currentRow;
    /**
     * Clicked column, used only to pick which property row to select.
     */
    private int currentColumn;
    
    /**
     * Constructor.
     * @throws HeadlessException if the environment doesn't support a keyboard,
     * a mouse, or a display (i.e. <code>GraphicsEnvironment.isHeadless()</code>
     * returns true).
     */
    public VariantInformationDialog() throws HeadlessException {
        // The same key is passed to getDialogOwnerFrame when the dialog is positioned in loadData.
        super("TriageFrame");
        init();
    }
    
    /**
     * initialization.
     */
    public void init() {
        // Size is set here; loadData later only moves the dialog, through setLocationRelativeTo.
        setBounds(10, 10, DIALOG_WIDTH, DIALOG_HEIGHT);
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }


    @Override
    public boolean loadData(Context context) {
        // The context must hold "selectedTable", "selectedRow" and "SELECTED_COLUMN"; a missing
        // entry makes the toString calls below throw NullPointerException.
        setContext(context);
        setSourceTable((JTable) context.get("selectedTable"));
        // The table's model may be wrapped, for example for sorting. This unwraps it to the
        // SureCallTableModel, so currentRow is used as a model index and is never converted from a
        // view index.
        setSureCallTableModel((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(getSourceTable().getModel(), SureCallTableModel.class));
        setTitle(Messages.getMessage(151734));
        // Values are parsed through toString, so either an Integer or a numeric String works;
        // other text throws NumberFormatException.
        setCurrentRow(Integer.valueOf(context.get("selectedRow").toString()));
        setCurrentColumn(Integer.valueOf(context.get("SELECTED_COLUMN").toString()));
        
        // Without this removal, repeated loads would add one more pane to the content pane each
        // time.
        if(getPropertyPane() != null ){
           getContentPane().remove(getPropertyPane());
        }
        // The table must be set before the pane is created, because the pane is built around it.
        setPropertyValueTable(createPropertyValueTable());
        setPropertyPane(new PropertyPaneClass(getPropertyValueTable()));
        //set the current variant clicked on the deatils page. syncing with previous/next.
        int selectedRow = getCurrentColumn() + 1;
        // The clicked column is offset by one, so clicking column 3 selects table row 4. The cell
        // rect passed to scrollRectToVisible uses the same number for its row and its column.
        getPropertyValueTable().setRowSelectionInterval(selectedRow, selectedRow);
        getPropertyValueTable().scrollRectToVisible(getPropertyValueTable().getCellRect(selectedRow, selectedRow, true));
        //add in the frame
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getPropertyPane(), BorderLayout.CENTER);
        // Centers the dialog on the frame found under the key passed to the constructor.
        setLocationRelativeTo(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"));
       
        // Every call that gets this far returns true; the failures above surface as exceptions,
        // not as false.
        return true;
    }
    
    
    /**
     * Builds one PropertyValueRow per model column, in model column order, with the value taken
     * from currentRow. When both pipeline flags are on, two extra rows are inserted in front of
     * the ID column's row.
     */
    private PropertyTable createPropertyValueTable() {
        //get the data.
        List<Property> propertyValueList = new ArrayList();
        Object celValue = null;
        JobArguments args = getSureCallTableModel().getSureCallJobArgs().getJobArguements();
        // Compared case-insensitively below against "TUMOR" and "TRIO"; any other type uses the
        // data file directly.
        String analysisType =  args.getAnalysisType().toString();
        int coloumCount = getSureCallTableModel().getColumnCount();
        for (int colindex = 0; colindex < coloumCount; colindex++) {
            TriageColumn column = getSureCallTableModel().getTriageColumn(colindex);
            column.isColumnEditable();
            String colName = column.getTriageColName();
            String description = column.getDescription();
            celValue = getSureCallTableModel().getValueAt(getCurrentRow(), colindex);
            PropertyValueRow propertyRow;
            AbstractSureCallDataFile sureCallDatFile ;
            
            // Both flags must be true. The sample lookup below runs once per column, but only the
            // ID column uses it.
            if(PipelineUtil.DoXTHS2Triagechanges() && PipelineUtil.DoXTHSV2Codechanges()){
                 // show the ID column with sub fields showing duplex and single consensus read.
                 // get the current sample from results.
                 if (analysisType.equalsIgnoreCase("TUMOR")) {
                      //This is tumor Triage. So get first Tumor sample from Triage tab.
                      sureCallDatFile = (AbstractSureCallDataFile) ((TumorSureCallDataFile) args.getSureCallDataFile()).getTumorSamples().get(0);
                 }else if (analysisType.equalsIgnoreCase("TRIO")) {
                     //This is Trio Triage. So get first Triage sample from Triage tab.
                      sureCallDatFile = (AbstractSureCallDataFile) ((TrioSureCallDataFile) args.getSureCallDataFile()).getTrioSamples().get(0);
                 }else {
                     //we are dealing with Normal sample triage.
                      sureCallDatFile = (AbstractSureCallDataFile) args.getSureCallDataFile();
                 }
                         
                String moleucalrBar = (String) sureCallDatFile.getSampleProperties().get("MOLECULAR_BARCODE");
                // For the ID column, two rows are added before the ID row itself. Their values
                // come from the model at column indexes -2 and -3 of the current row.
                if(colName.equalsIgnoreCase("ID")){
                    propertyRow = new PropertyValueRow("Single strand consensus reads", "NA", String.class);
                    propertyRow.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
                    propertyRow.setCategory(getSureCallTableModel().getTriageTabData().getTabDisplayName().toUpperCase());
                    propertyRow.setEditable(false);
                    //place holder for current value in the values hash map.
                    celValue = getSureCallTableModel().getValueAt(getCurrentRow(), -2);
                    // A null or empty cell shows "NA", the same text used as the row's
                    // description.
                    if (celValue == null ||celValue.equals("")) {
                        propertyRow.setValue("NA");
                    } else {
                        propertyRow.setValue(celValue);
                    }
                    //add each Property in the list.
                    propertyValueList.add(propertyRow);

                     propertyRow = new PropertyValueRow("Duplex consensus read", "NA", String.class);
                     propertyRow.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
                     propertyRow.setCategory(getSureCallTableModel().getTriageTabData().getTabDisplayName().toUpperCase());
                     propertyRow.setEditable(false);
                     //place holder for current value in the values hash map.
                      celValue = getSureCallTableModel().getValueAt(getCurrentRow(), -3);
                      // Same "NA" fallback as the single-strand row above.
                      if (celValue == null || celValue.equals("")) {
                         propertyRow.setValue("NA");
                      } else {
                        propertyRow.setValue(celValue);
                      }
                     //add each Property in the list.
                     propertyValueList.add(propertyRow);
                
                }
            }
            //create PropertyValueRow to hold each row with label,data,description etc.
            if (colName.equalsIgnoreCase(Messages.getMessage("pValue")) || colName.equalsIgnoreCase(Messages.getMessage("PubMed"))) {
                propertyRow = new PropertyValueRow(colName, description, String.class);
            } else {
                propertyRow = new PropertyValueRow(colName, description, column.getColumnClass());

            }
            //Boolean columns use the check box editor.
            if(column.getColumnClass().equals(Boolean.class)){
                 propertyRow.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
            }
            // Every row gets the same uppercased tab name, so the table has a single category;
            // expandFirstLevel opens it below.
            propertyRow.setCategory(getSureCallTableModel().getTriageTabData().getTabDisplayName().toUpperCase());
            propertyRow.setEditable(false);
            //place holder for current value in the values hash map.
            celValue = getSureCallTableModel().getValueAt(getCurrentRow(), colindex);
            //comments and gene values are wrapped in HTML for display.
            if (colName.equalsIgnoreCase(Messages.getMessage("COMMENTS"))){
               // A null comment becomes "<HTML>null</HTML>". The description panel strips the tags
               // with removeHtml before showing the value.
               propertyRow.setValue("<HTML>"+celValue+"</HTML>");
            }else if (colName.equalsIgnoreCase(Messages.getMessage("GENE"))){
                   String geneResult = CytoSeqUtil.getGeneColumnDisplayText(celValue);
                   // The gene text is wrapped as an HTML body so the table cell can lay it out as
                   // HTML.
                   celValue = "<HTML><BODY style=\"wrap;\" >"+geneResult+"</BODY></HTML>";
                    propertyRow.setValue(celValue);
            }else{
                propertyRow.setValue(celValue);
            }

             // Goes through the PropertyValueRow override, so a null description becomes a blank
             // and any HTML is removed.
             propertyRow.setDescription(description);
             //add each Property in the list.
             propertyValueList.add(propertyRow);

        }
        PropertyTableModel model = new PropertyTableModel(propertyValueList);
        // The tooltip override returns a plain JToolTip that carries the current tooltip text.
        PropertyTable propertyTable = new PropertyTable(model) {
                    @Override
                    public JToolTip createToolTip() {
                                String txt = getToolTipText();
                                JToolTip tip = new JToolTip();
                                tip.setTipText(txt);
                                return tip;
                            }
                };
        // Expands the category row so that the property rows are visible at once.
        propertyTable.expandFirstLevel();
        
                
        return propertyTable;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    private void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    public int getCurrentColumn() {
        return currentColumn;
    }

    public void setCurrentColumn(int currentColumn) {
        this.currentColumn = currentColumn;
    }

    public PropertyPane getPropertyPane() {
        return propPane;
    }

    public void setPropertyPane(PropertyPane propPane) {
        this.propPane = propPane;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public JTable getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(JTable sourceTable) {
        this.sourceTable = sourceTable;
    }

    public PropertyTable getPropertyValueTable() {
        return propertyValueTable;
    }

    public void setPropertyValueTable(PropertyTable propertyValueTable) {
        this.propertyValueTable = propertyValueTable;
    }

    public SureCallTableModel getSureCallTableModel() {
        return sureCallTableModel;
    }

    public void setSureCallTableModel(SureCallTableModel sureCallTableModel) {
        this.sureCallTableModel = sureCallTableModel;
    }
    
    private final class PropertyPaneClass extends PropertyPane {

        private static final long serialVersionUID = 6670967632880549135L;
        private MultilineLabel nameLabel;
        private MultilineLabel descriptionArea;
        private JTextArea valueLabel;
        
        /**
         * The table is handed to PropertyPane, which calls createDescriptionPanel and
         * updateDescription as the selection changes.
         */
        PropertyPaneClass(PropertyTable table){
            super(table);
        }          
        /**
         * Builds a three-row GridBag panel: a bold name on top, the description in the middle and
         * a scrollable, word-wrapped, read-only value area at the bottom. Extra height is shared
         * in the ratio 0.2 : 1.0 : 0.5.
         */
        protected JPanel createDescriptionPanel(JComponent contentComponent, JComponent helperComponent) {
                Border lineBorder = BorderFactory.createLoweredBevelBorder();
                int heightOfDescription = 80;
                nameLabel = new MultilineLabel();
                Font f = nameLabel.getFont();
                nameLabel.setFont(new Font(f.getFontName(), Font.BOLD, f.getSize()));
                valueLabel = new JTextArea();
                 valueLabel.setLineWrap(true);
                 valueLabel.setWrapStyleWord(true);
                 valueLabel.setBorder(lineBorder);
                 valueLabel.setEditable(false);
                descriptionArea = new MultilineLabel();
               // getWidth is still 0 on a component that has not been laid out, so only the
               // 80-pixel height really constrains these minimum sizes.
               descriptionArea.setMinimumSize(new Dimension(descriptionArea.getWidth(), heightOfDescription));
                JScrollPane pane = new JScrollPane(valueLabel);
                 pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                 //preferred size of 150 width and 60 height
                 pane.setPreferredSize(new Dimension(150,60));
                // The BorderLayout passed in is replaced at once by the GridBagLayout used for the
                // three rows.
                GPRPanel panel = new GPRPanel(new BorderLayout(0, 0));           
                panel.setLayout(new GridBagLayout());
                 panel.add(nameLabel, new GridBagConstraints(
                                0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                                        0, 0), 0, 0));            
                panel.add(descriptionArea, new GridBagConstraints(
                                0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                                        0, 0), 0, 0));
                panel.add(pane, new GridBagConstraints(
                                0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                                        0, 0), 0, 0));
                                
                                // Same 80-pixel floor as the description area, applied to the
                                // whole panel.
                                panel.setMinimumSize(new Dimension(panel.getWidth(), heightOfDescription));
                return panel;
            }
        @Override
        protected void updateDescription(String newValue, String oldValue) {
            Property prop = getPropertyTable().getSelectedProperty();
            if (prop != null) {
                nameLabel.setText(prop.getName());
                // PropertyValueRow.getValue returns "" in place of null, but any value whose text
                // is "null", in any case, also shows as blank here.
                if (String.valueOf(prop.getValue()).equalsIgnoreCase("null")) {
                    valueLabel.setText("");
                } else {
                    // The value area shows plain text, so the HTML wrappers added for comments and
                    // genes are stripped.
                    valueLabel.setText(GenePanelUtility.removeHtml((String.valueOf(prop.getValue()))));
                }
                // Appending "" turns a null description into the text "null".
                descriptionArea.setText(prop.getDescription()+"");
            }
             super.updateDescription(newValue, oldValue);
            
        }

        
    }
    /**
     * Property whose value lives in its own map, and whose description is always
     * non-null and HTML-free.
     */
    static class PropertyValueRow extends Property{
        private static final long serialVersionUID = -7979498329710081056L;
        /**
         * Maps the row's full name to its value, so each row normally holds one entry.
         */
        private final HashMap<String, Object> map = new HashMap<String, Object>();

        public PropertyValueRow(String name, String description, Class<?> dataType, String category, ConverterContext converterContext, List<Property> subProperties) {
            super(name, description, dataType, category, converterContext, subProperties);
        }

        public PropertyValueRow(String name, String description, Class<?> dataType, String category, ConverterContext converterContext) {
            super(name, description, dataType, category, converterContext);
        }

        public PropertyValueRow(String name, String description, Class<?> dataType, String category) {
            super(name, description, dataType, category);
        }
        public PropertyValueRow(String name, String description, Class<?> dataType) {
            super(name, description, dataType);
        }
        public PropertyValueRow(String name, String description) {
            super(name, description);
        }
        public PropertyValueRow(String name) {
            super(name);
        }
         /**
          * Replaces a null description with a blank and strips HTML from it.
          * @param description
          */
        @Override
        public void setDescription(String description) {
         // Replaces null with a single space before HTML removal.
         if(description == null){
             description = " ";
         }
         super.setDescription(GenePanelUtility.removeHtml(description));
      }
        /**
         * The value is stored in this row's map instead of in the Property, so getValue and
         * hasValue only see what was set through this method.
         */
        public void setValue(Object value) {
            // Keyed by getFullName at the time of the call, so a value stored under an earlier
            // full name is not found by a later getValue.
            map.put(getFullName(), value);
        }
       @Override
        public Object getValue() {
            // A missing value, or one stored as null, is returned as "", so callers never get null
            // from this method.
            Object value = map.get(getFullName());
            if (value == null) {
                value = "";
            }
            return value;
        }

        public boolean hasValue() {
            // Tells an absent or null value apart from a stored empty string, which getValue alone
            // cannot do.
            return map.get(getFullName()) != null;
        }


    }
}

/*
 * Renders triage results in a JIDE SortableTable by passing every cell through
 * renderCellComponent. That method swaps Integer and Double cells for fresh left-aligned labels.
 * Doubles get three decimals or scientific notation, depending on a configured list of column ids.
 * It also shows NaN log-ratio values as NA and paints the selection and status backgrounds. Column
 * ids are looked up through the SureCallTableModel found beneath any wrapping models.
 * applyGeneColor sits outside that render path and tints gene names by the first OMIM entry that a
 * Spring-supplied lookup returns.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.omim.OmimEntity;
import com.telvizo.genepanel.ui.viewer.omim.OmimExternalLink;
import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import scala.actors.threadpool.Arrays;

public class TriageTable extends SortableTable {

    /**
	 * Default Serial ID.
	 */
	private static final long serialVersionUID = -1435507481787858047L;

	protected Color yellow = new Color(255, 255, 0);
    
    protected Color selected_yellow = new Color(240, 230, 140);
    
    protected Color green = new Color(0, 255, 0);
    
    protected Color selected_green = new Color(50, 205, 50);
    
    /**
     * Gene text colour used by applyGeneColor when the first OMIM entry's type differs from
     * message 150894. OMIM_COLOR below is used when the type matches.
     */
    private static final Color MORBID_COLOR = new Color(57, 212, 212);
    
    private static final Color OMIM_COLOR = new Color(255, 155, 0);
    
    protected Color lightGray = new Color(211, 211, 211);
    
    
    protected TableModelWithSorter tableModelWithSorter;
    
    /**
     * Changed only through setColumnMoved. columnMoved never touches it.
     */
    private boolean MoveCol = false;
    
    /**
     * Held for callers. Nothing in this class reads this field or visibleColumns.
     */
    private ArrayList<TriageColumn> triageDispCols;
    
    private List<String> visibleColumns;
    
    /**
     * List of column ids whose double values are shown with plain formatting instead of scientific notation.
     * */
    protected List<String> showColumnsWithNormalValue =
            new ArrayList<String>(Arrays.asList(PipelineUtil.getProperty("SHOW_NORMAL_VALUE_IN_TRIAGE").split(",")));

    /**
     * After the move, any open cell edit is stopped so the editor does not stay on a shifted
     * column. If stopping fails, the trace is printed and the move still stands.
     */
    @Override
    public void columnMoved(TableColumnModelEvent e)
    {
        super.columnMoved(e);
        try {
            if (this.isEditing())
                this.getCellEditor().stopCellEditing();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    
    }

    /**
     * Keeps a reference to the model if it is a {@link TableModelWithSorter}.
     * @param model {@link TableModel}
     * */
    public TriageTable(TableModel model) {
        super(model);
        // Any other model leaves tableModelWithSorter null until setTableModelWithSorter is
        // called.
        if (model instanceof TableModelWithSorter) {
            tableModelWithSorter = (TableModelWithSorter) model;
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // Integer and Double cells throw away the component that super configured in favour of a
        // new JLabel. Colours that super set are therefore lost for those columns, and the
        // backgrounds are reset below in every case.
        return renderCellComponent(this, renderer, row, column, super.prepareRenderer(renderer, row, column));
    }

    
    /** This method prepares the Cell Component for rendering
     * 
     * @param table
     * @param renderer
     * @param row
     * @param column
     * @param component
     * @return component
     */
    private Component renderCellComponent(SortableTable table, TableCellRenderer renderer, int row, int column, Component component) {
        
        // Read with view indexes, so the current sort order is already applied.
        Object columnValue = table.getValueAt(row, column);
        // The Integer value is re-parsed from its string form. A null, empty or unparsable value
        // is swallowed and leaves a single space, so 42 shows as " 42" and an empty cell as two
        // spaces.
        if(table.getColumnClass(column).equals(Integer.class)){
            Integer value = null;
            String stringValue = " ";
            try {
                if (columnValue != null && !columnValue.toString().isEmpty()) {
                    value = Integer.valueOf(columnValue.toString());
                    stringValue = value.toString();
                }
            } catch (Exception e) {

            }
            
            component = new JLabel();
            ((JLabel) component).setText(" " + stringValue);
            ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel) component).setVerticalAlignment(SwingConstants.CENTER);
            ((JLabel) component).setOpaque(true);
        }
        if(table.getColumnClass(column).equals(Double.class)){
            Double value = null;
            String stringValue = " ";
            try {
                if (columnValue != null && !columnValue.toString().isEmpty()) {
                    // If parsing fails, value stays null, so neither format branch runs and the
                    // text stays blank.
                    value = Double.valueOf(columnValue.toString());
                    stringValue = value.toString();
                }
            } catch (Exception e) {
                
            }
            
            component = new JLabel();
            // For columns on the configured list, 0.12345 becomes "0.123" (DecimalFormat rounds
            // half-even) and an integral 5.0 stays "5.0".
            if (isInShowNormalValuesColumnList(table, column)) {
                if (value != null) {
                    if (value.doubleValue() != Math.floor(value)) {
                        stringValue = new DecimalFormat("0.000").format(value);

                    } else
                        stringValue = value.toString();
                }
            }else{
                if (value != null) {

                    // Other columns use scientific notation: 0.000123 becomes "1.23E-04", 12345.6
                    // becomes "1.23E04", and 7.0 stays "7.0".
                    stringValue = formatDouble(value);
                }
            }
            
            // In the column named by message 152699, blank text or a lone "." is cleared, leaving
            // only the leading space.
            if (table.getColumnName(column).equalsIgnoreCase(Messages.getMessage(152699)) && (stringValue.trim().isEmpty() || stringValue.equals("."))) {
                    stringValue = "";
            }
            
            
            
            ((JLabel) component).setText(" " + stringValue);
            ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel) component).setVerticalAlignment(SwingConstants.CENTER);
            ((JLabel) component).setOpaque(true);
        }
        
        
        // A NaN value in the log-ratio or LOH score column is shown as " NA" in a new label. Any
        // other value keeps the component built above.
        if(table.getColumnName(column).equalsIgnoreCase(Messages.getMessage("LOGRATIOORLOHSCORE"))){
            String valToDisp = Double.toString((Double)table.getValueAt(row, column));
            if(valToDisp.equalsIgnoreCase("NaN")){
                component = new JLabel();
                valToDisp = " NA";   
                ((JLabel) component).setText(valToDisp);
                ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
                ((JLabel) component).setVerticalAlignment(SwingConstants.CENTER);
                ((JLabel) component).setOpaque(true);
            }
        }
        
        
        
       
        
        // Selection is checked against this table's view rows. The background is set on every call
        // because the shared renderer component is reused across cells.
        int[] selectedRows = getSelectedRows();
        boolean selected = false;
        if (null != selectedRows) {
            for (int selRowArr = 0; selRowArr < selectedRows.length; selRowArr++) {
                if (row == selectedRows[selRowArr]) {
                    selected = true;
                    break;
                }
            }
        }
        
      
        if (selected) {
            component.setBackground(lightGray);
            component.setForeground(Color.BLACK);
        } else {
            component.setBackground(Color.WHITE);
            component.setForeground(Color.BLACK);
        }
        
       
        // The status column overrides the selection colour, so a matching status stays coloured
        // even in a selected row. Message 152088 gives light red and 152089 gives cyan. A null
        // value becomes the text "null" and matches neither.
        if(table.getColumnName(column).equalsIgnoreCase(Messages.getMessage(152059))){
             String triageTableStatus = String.valueOf(table.getValueAt(row, column));
             if(triageTableStatus != null){
                 if(triageTableStatus.equals(Messages.getMessage(152088)))
                   {
                        Color clr= new Color(255,153,153);
                      component.setBackground(clr);
                    }else if(triageTableStatus.equals(Messages.getMessage(152089)))
                   {
                        component.setBackground(Color.CYAN);
                    }
             }
        }

        // This sets alignment on the shared renderer itself, so it carries over to later cells
        // drawn with it.
        if (renderer instanceof DefaultTableCellRenderer) {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer) renderer;
            dtcr.setHorizontalAlignment(SwingConstants.LEFT);
            dtcr.setVerticalAlignment(SwingConstants.CENTER);
        }
        // This clears the table's own border, not the cell's, on each render.
        setBorder(null);
        
        return component;
    }
    
    
    
    
    /**
     * @param table
     * @param column column index to check
     * @return true if column name is present in the {@link #showColumnsWithNormalValue} list else false
     * */
    
    private boolean isInShowNormalValuesColumnList(SortableTable table, int column) {
        // Unwraps to the SureCallTableModel, maps the column name to its TriageColumn and checks
        // that column's id against the list. Ids must match exactly: a property of "A, B" splits
        // into "A" and " B", so id B never matches. Any exception prints its trace and yields
        // false, which means scientific formatting.
        try {
            SureCallTableModel stm;
            stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);
            TriageColumn triageColumn = stm.getTriageColumn(getColumnName(column));

            return showColumnsWithNormalValue.contains(triageColumn.getColumnId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        

        return false;
        
    }

    /**
     * Formats non-integral doubles in scientific notation.
     * @param value {@link Object} to be formatted
     * @return {@link String} formatted value
     * */
    private String formatDouble(Object value) {

        String formattedValue = "";

        // Non-Double input returns an empty string. The only caller here passes a Double.
        if (value instanceof Double) {

            Double doubleValue = (Double) value;
                
            if (doubleValue.doubleValue() != Math.floor(doubleValue)) {
                formattedValue = new DecimalFormat("0.00E00").format(doubleValue);
            } else
                formattedValue = doubleValue.toString();

        }
        return formattedValue;
    }

    public List<String> getVisibleColumns() {
        return visibleColumns;
    }

    public void setVisibleColumns(List<String> visibleColumns) {
        this.visibleColumns = visibleColumns;
    }

    public ArrayList<TriageColumn> getTriageDispCols() {
        return triageDispCols;
    }

    public void setTriageDispCols(ArrayList<TriageColumn> triageDispCols) {
        this.triageDispCols = triageDispCols;
    }

    public boolean isColumnMoved() {
        return MoveCol;
    }

    public void setColumnMoved(boolean colMoved) {
        MoveCol = colMoved;
    }

    public TableModelWithSorter getTableModelWithSorter() {
        return tableModelWithSorter;
    }

    public void setTableModelWithSorter(TableModelWithSorter tableModelWithSorter) {
        this.tableModelWithSorter = tableModelWithSorter;
    }
    
    /**
     * @param column
     * @param component
     * @param row
     * @param model
     * */
    protected void applyGeneColor(int column, Component component, int row, SureCallTableModel model) {
        //Apply Font Color Only on Gene Column
        //Check if OMIM ID is not empty. If it is empty do not get the color from the Service.
        if(getColumnName(column).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.GENES_COLUMN.getDisplayName()) || getColumnName(column).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.IMPACTED_GENE_COLUMN.getDisplayName())){
            // Only the genes or impacted-gene view column is coloured. If the model has an OMIM ID
            // column, that row needs a non-empty id there. With no such column, the lookup is
            // always tried.
            boolean addColor = false;

            int omimColIndex = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnsManager.TriageColumnNames.OMIM_ID_COLUMN.getDisplayName());
            
            
            if(omimColIndex != -1){
                Object omimId = model.getValueAt(row, omimColIndex);
                if(omimId != null && !String.valueOf(omimId).isEmpty()){
                    addColor = true;
                }
            }else {
                addColor = true;
            }
                
            
            if(addColor){
                // The bean is fetched and queried on each call, with its annotation version taken
                // from the model, so every painted gene cell triggers a lookup.
                OmimExternalLink ncbiRef = (OmimExternalLink)MainApp.getSpringAppContext().getBean("ncbiGeneRef");
                List<OmimInfoForGene> omimGenesFor = null;
                // The gene name comes from the genes column, or from the impacted-gene column when
                // the former is absent. row indexes model directly, so it must be a model row.
                int geneCol = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnsManager.TriageColumnNames.GENES_COLUMN.getDisplayName());
                if(geneCol == -1)
                    geneCol = SureCallViewUtils.getColumnIndexForModel(model, TriageColumnsManager.TriageColumnNames.IMPACTED_GENE_COLUMN.getDisplayName());
                
                String annotationVersion = TriageUtil.getAnnotationVersion(model);
                ncbiRef.setAnnotationVersion(annotationVersion);
                // Nothing is coloured without job arguments, because the genome build comes from
                // them.
                if(model.getSureCallJobArgs() != null){
                    omimGenesFor = ncbiRef.getOmimGenesFor((String) model.getValueAt(row, geneCol), model.getSureCallJobArgs().getJobArguements().getGenomeBuild());
                    if(omimGenesFor != null && !omimGenesFor.isEmpty()){
                        // Only the first gene result's first OMIM entry decides the colour. With
                        // no result, the foreground keeps its earlier value.
                        List<OmimEntity> omims = omimGenesFor.get(0).getOmims();
                        if(omims != null && !omims.isEmpty()){
                            OmimEntity omimEntity = omims.get(0);
                            if(Messages.getMessage(150894).equals(omimEntity.getOmimType()))
                                component.setForeground(OMIM_COLOR);
                            else
                                component.setForeground(MORBID_COLOR);
                        }
                    }
                }
                
                
            }
            
        }
        
    }

        
}

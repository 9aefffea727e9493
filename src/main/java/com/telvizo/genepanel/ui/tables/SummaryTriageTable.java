/*
 * Renders and edits the rows of a triage summary table built over a SureCallTableModel, wrapped in
 * a sorter with sorting turned off. For each cell, prepareRenderer maps the view row to the model
 * row and reads that row's Suppress and State values. Suppressed rows are greyed and returned
 * early. Otherwise the added or edited state picks a background, search highlights are applied,
 * and the gene, aberration, notes and count columns get custom text. prepareEditor applies the
 * same suppression rule to editors and gives the notes column a combo box fed by the notes
 * utility, which setNotesColumnUtility must supply before notes are edited.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.messages.Messages;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.utility.NotesColumnUtility;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.view.listener.AutoCompleteNotesListner;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SummaryTriageTable extends TriageTable {

	/**
	 * The unwrapped model, kept so rows and column indices can be read in model coordinates.
	 */
	SureCallTableModel summaryTableModel;
	private Color searchResultColor = new Color(102, 179, 179);
	private static final long serialVersionUID = 8484431207421476997L;
	private NotesColumnUtility notesColumnUtility;
	/**
	 * These colours are static, so a configured colour loaded by any instance changes them for all
	 * instances.
	 */
	public static Color ADDED_INTERVAL = new Color(255, 250, 205);
	public static Color EDITED_INTERVAL = new Color(189, 183, 107);
	
	
	public SummaryTriageTable(SureCallTableModel sureCallTableModel)
	{
		super(new TableModelWithSorter(sureCallTableModel));
		super.setSortable(false);
		this.summaryTableModel = sureCallTableModel;
		
		initializeAddedEditedColor();
	}
	
	/**
	 * Replaces each default colour only when the config returns a colour; a null result keeps the
	 * current value.
	 */
	private void initializeAddedEditedColor() {
		Color colorFromString = TriageUtil.getColorFromConfig("ADDED_INTERVAL_COLOR");		
		if(colorFromString != null){
			ADDED_INTERVAL = colorFromString;
		}
		colorFromString = TriageUtil.getColorFromConfig("EDITED_INTERVAL_COLOR");		
		if(colorFromString != null){
			EDITED_INTERVAL = colorFromString;
		}
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
    	Component component = super.prepareRenderer(renderer, row, column);
	

    	String state = Messages.getMessage(152160);
    	int actualRow=TableModelWrapperUtils.getActualRowAt(getModel(), row);  
		
    	// Column indices are looked up by display name on every render. A value of -1 means the
    	// column is absent, and the related check is skipped.
    	int suppressColumn=SureCallViewUtils.getColumnIndexForModel(summaryTableModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
    	int stateColumn =SureCallViewUtils.getColumnIndexForModel(summaryTableModel, TriageColumnsManager.TriageColumnNames.STATE_COLUMN.getDisplayName());
    	
    	
    	Boolean suppressValue = false;
    	if (suppressColumn !=-1) {
    		// The cell value is turned into text and parsed as a boolean, so only text equal to
    		// "true" in any case counts as suppressed. A null value becomes "null" and reads as
    		// false.
    		suppressValue=Boolean.valueOf(String.valueOf(summaryTableModel.getValueAt(actualRow, suppressColumn)));
    	}
    	
    	if (stateColumn !=-1) {
    		state = String.valueOf(summaryTableModel.getValueAt(actualRow, stateColumn));
    	}
    	
    	
        //This should be early check - if it is true then skip all processing - the following if else block
        if(suppressValue){ 
    		component.setBackground(Color.white);
			component.setForeground(lightGray);
			return component;
		}

        // The state is matched case-insensitively against localized messages; any other state
        // keeps the superclass background.
        if(state.equalsIgnoreCase(Messages.getMessage(152088))){
    		component.setBackground(ADDED_INTERVAL);
        }else if(state.equalsIgnoreCase(Messages.getMessage(152089))){
    		component.setBackground(EDITED_INTERVAL);
        }
    	
    	// Highlighting runs after the state colours, so the search colour overrides the added or
    	// edited colour.
    	checkIfColorNeedsToBeApplied(component, row, column);
    	String toolTipDiv="<html><body style=\"white-space: nowrap;\">";
    	// The genes cell is rebuilt as HTML. A gene containing the first marker message shows its
    	// part before ':' in cyan, one containing the second shows it in orange, and others are
    	// kept whole. The trailing comma is then cut off. For example, "A:x,B", where "A:x" holds
    	// the first marker, becomes a cyan A followed by ",B".
    	int genesColumn = TriageUtil.getGenesColIndex(this);
		JLabel jComp=(JLabel) component;
		if(genesColumn!=-1 && genesColumn==column ){
			String inputString=(String) getValueAt(row, genesColumn);
			if(inputString!=null) {
			String[] geneArr = inputString.split(",");	
			for (String gene : geneArr) {
				if(gene.contains(Messages.getMessage(150893))){
					toolTipDiv=toolTipDiv + "<font color=\"00FFFF\">"+gene.split(":")[0]+"</font>";					
				}
				else if(gene.contains(Messages.getMessage(150894))){
					toolTipDiv=toolTipDiv +"<font color=\"FFA500\">"+gene.split(":")[0]+"</font>";
				}
				else{
					toolTipDiv=toolTipDiv + gene;
				}					
				toolTipDiv=toolTipDiv +  ",";
			}
			toolTipDiv=toolTipDiv.substring(0,toolTipDiv.length()-1);
			}
			jComp.setText(toolTipDiv+ "</body></html>");
		}
		int ideogramColumn=SureCallViewUtils.getColumnIndexForModel(summaryTableModel, "Aberration");
		// The aberration value is read from the model row and replaced with a localized label only
		// for the exact strings GAIN and DELETION.
		if(ideogramColumn!=-1 && ideogramColumn==column) {
			String idiogramValue = String.valueOf(summaryTableModel.getValueAt(actualRow, ideogramColumn));
			if(idiogramValue.equals("GAIN")) {
				jComp.setText(Messages.getMessage(152073));
			}else if (idiogramValue.equals("DELETION")) {
				jComp.setText(Messages.getMessage(152085));
			}
		}
		
		// Notes cells render as a text field holding the value, or empty text for null or empty
		// values, and return before the count columns are checked.
		if((getColumnName(column)).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName()))
		{
			JTextField textField = new JTextField();
			
			Object value = getValueAt(row, column);
			if(value != null && !value.toString().isEmpty()){
				textField.setText((String) value);
				fireEditingStopped(this, row, column);
			}else{
				textField.setText("");
			}
			fireEditingStopped(this, row, column);
			return textField;
		} 
		
		boolean snpCol = isSNPColumn(column);
		boolean cnvCol = isCNVColumn(column);
		boolean svCol = isSVColumn(column);
		// Count columns show non-zero values as blue underlined links. For CNV, any value other
		// than "0" or "NA" is shown as is. SNP and translocation text is parsed as an integer and
		// linked only when above zero, so it must be numeric or "NA". For example, SNP "5" becomes
		// a link, while "0" keeps the default text.
		if(snpCol || cnvCol ||svCol) 		{
			String tempValue=String.valueOf(getValueAt(row, column));
			if(!tempValue.equalsIgnoreCase("0") && !tempValue.equalsIgnoreCase("NA") && (cnvCol)) {

				if(tempValue!=null) {
					jComp.setText("<html><body style=\"white-space: nowrap;\"><font color=\"blue\"><u>" + tempValue + "</u></font></body></html>");
				}
				jComp.setHorizontalAlignment(SwingConstants.LEFT);
			 }
			else if(!tempValue.equalsIgnoreCase("NA")) {

				int data=  Integer.parseInt(tempValue);
				if(data>0) {
					jComp.setText("<html><body style=\"white-space: nowrap;\"><font color=\"blue\"><u>" + data + "</u></font></body></html>");
				}
				jComp.setHorizontalAlignment(SwingConstants.LEFT);
			}
		}

		return component;
	}
	
	/**
	 * The column kind is decided by header text compared case-insensitively, and the same checks
	 * drive the tooltips.
	 */
	private boolean isSVColumn(int column) {
		return (getColumnName(column).equalsIgnoreCase("Translocation Count"));
	}

	private boolean isCNVColumn(int column) {
		return (getColumnName(column).equalsIgnoreCase("CNV"));
	}

	private boolean isSNPColumn(int column) {
		return (getColumnName(column).equalsIgnoreCase("SNP Count"));
	}
	
	/**
	 * Reads the "HighLight" info only for CytoSeqCNVEntry rows. When it is true, the cell gets the
	 * search-result colour with black text.
	 */
	public void checkIfColorNeedsToBeApplied(Component component, int row, int column)
	{
		int newRow=TableModelWrapperUtils.getActualRowAt(this.getModel(), row);
		if(summaryTableModel!=null){
			ITableEntry tableEntry=summaryTableModel.getEntryAtRow(newRow);
			Boolean highLightValue=false;
			
			// The info must be a Boolean, and it must be non-null for the unboxing check below.
			if(tableEntry instanceof CytoSeqCNVEntry)
				highLightValue=(Boolean) ((CytoSeqCNVEntry) tableEntry).getInfo("HighLight");
			
			if(highLightValue)	{
				component.setBackground(searchResultColor);
				component.setForeground(Color.BLACK);
			}
		}

	}
	
	/**
	 * A column whose triage column allows tooltips and whose value is non-empty shows that value
	 * as HTML. Gene text goes through CytoSeqUtil, and other columns have their commas turned into
	 * spaces. Any other cell gets a navigation hint for SNP, CNV or translocation columns unless
	 * its value is "NA" or "0".
	 */
	@Override
	public String getToolTipText(MouseEvent event) 
	{
        String tip = null;
        Point p = event.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        String colName=getColumnName(colIndex);
        // The triage column is looked up by the view column's header name.
        TriageColumn triageColumn=summaryTableModel.getTriageColumn(colName);
        //use exception handling for null cell value of table
        try {
        if (triageColumn.isShowTooltip() && !getValueAt(rowIndex, colIndex).toString().equals(""))
        {
        	if (colName.equalsIgnoreCase("GENE")) {
        		
            	tip = "<HTML><BODY style=\"wrap;\" \"width=200px\">" + CytoSeqUtil.getGeneColumnDisplayText(getValueAt(rowIndex, colIndex).toString()) + "</BODY></HTML>";
        	} else {
        		tip = "<HTML><BODY style=\"wrap;\" \"width=150px\">" + getValueAt(rowIndex, colIndex).toString().replace(',', ' ') + "</BODY></HTML>";
        	}
        }
        else {
        	if(!getValueAt(rowIndex, colIndex).toString().equalsIgnoreCase("NA") && !getValueAt(rowIndex, colIndex).toString().equalsIgnoreCase("0")) {
	        	String tipTxt="Click to navigate ";
				boolean snpCol = isSNPColumn(colIndex);
				boolean cnvCol = isCNVColumn(colIndex);
				boolean svCol = isSVColumn(colIndex);
				if(snpCol) {
					tip=tipTxt+"SNP tab";
				}
				else if(cnvCol) {
					tip=tipTxt+"CNV tab";
				}
				else if(svCol) {
					tip=tipTxt+"Translocation tab";
				}
        	}
        	else tip = null;
		  }
        }
        catch (java.lang.RuntimeException e) {
        	// no tooltip when the cell value is missing
        }
        return tip;
	}

	
	@Override
	public Component prepareEditor(TableCellEditor editor, int rowIndex, int colIndex)
	{
		
		Component component = super.prepareEditor(editor, rowIndex, colIndex);
		int actualRow=TableModelWrapperUtils.getActualRowAt(getModel(), rowIndex); 
		int suppressColumn=SureCallViewUtils.getColumnIndexForModel(summaryTableModel, TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		
		Boolean suppressValue = false;
		if (suppressColumn !=-1) {
			suppressValue=Boolean.valueOf(String.valueOf(summaryTableModel.getValueAt(actualRow, suppressColumn)));
		}
		
		// A suppressed row disables the editor for every column except Suppress itself, so the row
		// can still be unsuppressed.
		if(suppressValue && colIndex!=suppressColumn)	{
    		component.setBackground(Color.white);
			component.setForeground(lightGray);
			component.setEnabled(false);	
			return component;
		}
		if((getColumnName(colIndex)).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName()))
		{
			// The notes editor is an editable combo box listing the standard notes, so free text
			// is allowed. An AutoCompleteNotesListner is built with the box, the table, the editor
			// and the cell position.
			ListExComboBox comboBox = new ListExComboBox(notesColumnUtility.getStandardNotes().toArray());
			comboBox.setEditable(true);
			Object value = getValueAt(rowIndex, colIndex);
			if(value != null && !value.toString().isEmpty()){
				comboBox.setSelectedItem(value);
				fireEditingStopped(this, rowIndex, colIndex);
			}else{
				comboBox.setSelectedItem(null);
			}
			fireEditingStopped(this, rowIndex, colIndex);
			AutoCompleteNotesListner autoCompletion = new AutoCompleteNotesListner(comboBox, this, editor, rowIndex, colIndex,notesColumnUtility);
			
			return comboBox;		
		}else{	 
			return component;
		}
	}
	
	/**
	 * @param notesColumnUtility the notesColumnUtility to set
	 */
	public void setNotesColumnUtility(NotesColumnUtility notesColumnUtility) {
		this.notesColumnUtility = notesColumnUtility;
	}
	
	/**
	 * Shows blank text for null or empty values, and otherwise the text from
	 * CytoSeqUtil.getGeneColorDisplayText.
	 */
	class GenesCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
				boolean hasFocus, int row, int column) {
			JLabel jComp = (JLabel) super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
			if(value==null || value.equals("")) {
				jComp.setText("");
			}
			else {
				jComp.setText(CytoSeqUtil.getGeneColorDisplayText(value));
			}
			
			return (JLabel) jComp;
		}
    }
	
	public SureCallTableModel getSummaryTableModel() {
		return summaryTableModel;
	}

}

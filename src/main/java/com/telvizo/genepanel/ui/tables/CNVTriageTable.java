/*
 * Shows CNV triage rows in a sortable table, coloring and rewriting cell text at render time and
 * swapping in special components for the notes column. The given SureCallTableModel is wrapped in
 * a TableModelWithSorter, so the renderer and editor convert the view row to a model row before
 * reading suppress, state, aberration or highlight values. Suppressed rows are drawn grey and,
 * apart from the suppress column, cannot be edited. setNotesColumnUtility must be called before a
 * notes cell is edited, since the notes editor reads its standard notes from it. The added and
 * edited colors are static, so each new table may reset them for all tables.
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
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.gui.util.CytoSeqUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CNVTriageTable extends TriageTable implements ISureCallJobArgumentsSetter{

	/**
	 * Unwrapped model; view rows must pass through TableModelWrapperUtils.getActualRowAt before
	 * indexing it.
	 */
	SureCallTableModel cnvTableModel ;
	private Color searchResultColor = new Color(102, 179, 179);

	private static final long serialVersionUID = 8484431207421476997L;

	/**
	 * Utility class for Notes column.
	 */
	private NotesColumnUtility notesColumnUtility;
	
	/** Added cyto intervals should be highlighted with this color. */
	public static Color ADDED_INTERVAL = new Color(255, 250, 205);

	/** Edited cyto intervals should be highlighted with this color. */
	public static Color EDITED_INTERVAL = new Color(189, 183, 107);
	
	/**
	 * CNVTriageTable Constructor
	 * @param cnvTableModel
	 */
	public CNVTriageTable(SureCallTableModel cnvTableModel) {
		super(new TableModelWithSorter(cnvTableModel));
		this.cnvTableModel = cnvTableModel;
		// Every construction may overwrite the static colors, changing them for all tables.
		initializeAddedEditedColor();
	}

	/**
	 * Method to set added and edited cyto interval colors from configuration file
	 * else set default colors.
	 */
	private void initializeAddedEditedColor()
	{
		// A null result keeps the current color.
		Color color = TriageUtil.getColorFromConfig("ADDED_INTERVAL_COLOR");
		
		if (color != null)
		{
			ADDED_INTERVAL = color;
		}
		
		color = TriageUtil.getColorFromConfig("EDITED_INTERVAL_COLOR");
		
		if (color != null)
		{
			EDITED_INTERVAL = color;
		}
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer,
			int rowIndex, int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		// Holds the model row of this view row; the reads of cnvTableModel below use it.
		int modelColIndex = TableModelWrapperUtils.getActualRowAt(getModel(), rowIndex);
		
		// Each lookup gives -1 when the model lacks the column, and the defaults below then stand.
		int suppressIndex = SureCallViewUtils.getColumnIndexForModel(cnvTableModel,
				TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		int stateIndex = SureCallViewUtils.getColumnIndexForModel(cnvTableModel,
				TriageColumnsManager.TriageColumnNames.STATE_COLUMN.getDisplayName());
		
		Boolean isSuppressed = false;
		String stateType = Messages.getMessage(152160);
		
		if(suppressIndex !=-1) {
			// Only a value whose text is "true", in any case, counts as suppressed; a null cell
			// becomes "null" and so false.
			isSuppressed = Boolean.valueOf(String.valueOf(cnvTableModel.getValueAt(modelColIndex, suppressIndex)));
		}
		if(stateIndex !=-1) {
			stateType = String.valueOf(cnvTableModel.getValueAt(modelColIndex, stateIndex));
		}

		// Suppressed rows return early, so state colors, search highlight, aberration text and the
		// notes component are skipped.
		if(isSuppressed){
			c.setBackground(Color.WHITE);
			c.setForeground(lightGray);
			
			String geneString = "";			
			
			int colIndex = TriageUtil.getGenesColIndex(this);
			
			if(colIndex != -1 && colIndex == vColIndex)
			{
				String genesData = (String)getValueAt(rowIndex, colIndex);
				
				if(genesData != null) {
				
					String[] genes = genesData.split(",");
									
					for(String geneStr : genes){
						// Only the part before the first colon is kept, so "G1:x,G2" shows as
						// "G1,G2".
						String gene = geneStr.split(":")[0];					
						geneString += gene + ",";
					}
					// Drops the trailing comma added by the loop.
					geneString = geneString.substring(0,geneString.length()-1);					
				}
				((JLabel)c).setText(geneString);
			}
			return c;
		}		
		// State matching ignores case; any other state keeps the background set by the superclass.
		if(stateType.equalsIgnoreCase(Messages.getMessage(152088)))
		{
			c.setBackground(ADDED_INTERVAL);
		}
		else if(stateType.equalsIgnoreCase(Messages.getMessage(152089))){
			c.setBackground(EDITED_INTERVAL);
		}
		
		// Runs after the state colors so a search highlight overrides them.
		checkIfColorNeedsToBeApplied(c, rowIndex,vColIndex);
		// HTML with nowrap keeps the colored gene list on one line inside the label.
		String genesWithColor ="<html><body style=\"white-space: nowrap;\">";
		int genesColIndex = TriageUtil.getGenesColIndex(this);
		if(genesColIndex != -1 && genesColIndex == vColIndex )
		{			
			String actualGeneData =(String)getValueAt(rowIndex, vColIndex);
			
			if(actualGeneData != null)
			{
				String[] genes = actualGeneData.split(",");
				
				// The first matching message decides the color, and only colored genes lose their
				// text after the colon; plain genes are kept whole.
				for(String geneStr : genes)
				{
					// Color - 00FFFF
					if(geneStr.contains(Messages.getMessage(150893)) )
					{
						genesWithColor += "<font color=\"00FFFF\">" + geneStr.split(":")[0] + "</font>";
					}
					// Color - FFA500
					else  if(geneStr.contains(Messages.getMessage(150894)) )
					{
						genesWithColor += "<font color=\"FFA500\">" + geneStr.split(":")[0] + "</font>";
					}
					// No Color
					else
					{
						genesWithColor+= geneStr;
					}
					
					genesWithColor+= ",";					
				}
				// Removes the comma after the last gene.
				genesWithColor = genesWithColor.substring(0, genesWithColor.length()-1);
			}
			genesWithColor += "</body></html>";
			((JLabel)c).setText(genesWithColor);
		}
		
		int aberrationIndex = SureCallViewUtils.getColumnIndexForModel(cnvTableModel, 
				"Aberration");
		
		// Raw values GAIN and DELETION are shown as their localized messages; other values keep
		// the default text.
		if(aberrationIndex != -1 && aberrationIndex == vColIndex) {
			String aberrationValue = String.valueOf(cnvTableModel.getValueAt(modelColIndex, aberrationIndex));
			
			if(aberrationValue.equals("GAIN")) {
				((JLabel)c).setText(Messages.getMessage(152073));
			}
			else if(aberrationValue.equals("DELETION")) {
				((JLabel)c).setText(Messages.getMessage(152085));
			}
		}
		
		// Notes cells are drawn by a fresh JTextField, so the colors set above do not apply to
		// them.
		if(getColumnName(vColIndex).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())){
			JTextField notesTextFiled = new JTextField();	
			Object notesData = getValueAt(rowIndex, vColIndex); 
			if(notesData!=null && ! notesData.toString().isEmpty()){
				notesTextFiled.setText((String)notesData);
				
				fireEditingStopped(this, rowIndex, vColIndex);

		    }else{
		    	notesTextFiled.setText("");
		    }
			
			fireEditingStopped(this, rowIndex, vColIndex);
			
			return notesTextFiled;
		}
		
		return c;
	}

	/**
	 * Only CytoSeqCNVEntry rows can be highlighted; when their "HighLight" info is true the cell
	 * takes the search color with black text.
	 */
	public void checkIfColorNeedsToBeApplied(Component c, int rowIndex, int colIndex) {
		
		int modelRowIndex = TableModelWrapperUtils.getActualRowAt(this.getModel(),rowIndex);
		if(cnvTableModel != null){
			ITableEntry entry = this.cnvTableModel.getEntryAtRow(modelRowIndex);
			Boolean highLight = false ; 
			if(entry instanceof CytoSeqCNVEntry){
				highLight = (Boolean)((CytoSeqCNVEntry)entry).getInfo("HighLight");
			}	
			if(highLight){
				c.setBackground(this.searchResultColor);
				c.setForeground(Color.BLACK);
				
			}
		}
	}
	
	/**
	 * Shows non-empty values through CytoSeqUtil.getGeneColorDisplayText and blank text for null
	 * or empty values.
	 */
	class GenesCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Method to render the Genes for the table.
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			JLabel label= (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if(value != null && !value.equals(""))
			{
				label.setText(CytoSeqUtil.getGeneColorDisplayText(value));
			}
			else
			{
				label.setText("");
			}
			return label;
		}
	}
	
	/**
	 * Tooltips appear only for columns whose TriageColumn allows them and for non-empty values;
	 * the GENE column uses the gene display text, others show the value with commas turned into
	 * spaces.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		String columnName = getColumnName(colIndex);
		TriageColumn column = cnvTableModel.getTriageColumn(columnName);
		// Any RuntimeException here, such as one from a null cell value, leaves tip null so no
		// tooltip shows.
		try{
			if(column.isShowTooltip() && !(getValueAt(rowIndex, colIndex).toString().equals("")))
			{
				if(columnName.equalsIgnoreCase("GENE")){
					tip = "<HTML><BODY style=\"wrap;\" \"width=200px\">"+ CytoSeqUtil.getGeneColumnDisplayText(getValueAt(rowIndex, colIndex).toString()) +"</BODY></HTML>";
				}else{
					tip = "<HTML><BODY style=\"wrap;\" \"width=150px\">"+ getValueAt(rowIndex, colIndex).toString().replace(',', ' ') +"</BODY></HTML>";
				}
			}
		}catch (RuntimeException e1)
		{
		}
        return tip;
    }
	
	@Override
	public Component prepareEditor(TableCellEditor editor, int rowIndex,
			int vColIndex) {		
		Component c = super.prepareEditor(editor, rowIndex, vColIndex);
		int modelColIndex = TableModelWrapperUtils.getActualRowAt(getModel(), rowIndex);
	
		int suppressIndex = SureCallViewUtils.getColumnIndexForModel(cnvTableModel,
				TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		Boolean isSuppressed = false;
		
		if(suppressIndex !=-1) {
			isSuppressed = Boolean.valueOf(String.valueOf(cnvTableModel.getValueAt(modelColIndex, suppressIndex)));
		}		

		// Every column but suppress is disabled for a suppressed row, so the row can still be
		// unsuppressed.
		if( isSuppressed && vColIndex != suppressIndex){
			c.setBackground(Color.WHITE);					
			c.setForeground(lightGray);		
			c.setEnabled(false);
			return c;
		}
		else if(getColumnName(vColIndex).equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())){
		
			// The editable combo lists the standard notes but also accepts free text;
			// notesColumnUtility must be set by now.
			ListExComboBox cb = new ListExComboBox(notesColumnUtility.getStandardNotes().toArray());		
		    cb.setEditable(true);	
		    
		    Object notesData = getValueAt(rowIndex, vColIndex); 
			// An existing note is preselected; a null or empty one leaves the combo empty.
			if(notesData!=null && ! notesData.toString().isEmpty()){
		    	cb.setSelectedItem(notesData);
			
				fireEditingStopped(this, rowIndex, vColIndex);

		    }else{
		    	cb.setSelectedItem(null);
		    }
			
			fireEditingStopped(this, rowIndex, vColIndex);

			//create AutoComplete notes list.
			new AutoCompleteNotesListner(cb, this, editor, rowIndex, vColIndex, notesColumnUtility);
			// The combo replaces the superclass editor component for notes cells.
			return cb;
			
		}
		
		TableModelWrapperUtils.getActualTableModel(getModel(), SureCallTableModel.class);
		
		return c;
	}

	/**
	 * @param notesColumnUtility the notesColumnUtility to set
	 */
	public void setNotesColumnUtility(NotesColumnUtility notesColumnUtility) {
		// Must be set before any notes cell is edited.
		this.notesColumnUtility = notesColumnUtility;
	}

	/**
	 * Returns the unwrapped model, whose row order is the model's, not the sorted view's.
	 */
	public SureCallTableModel getCnvTableModel() {
		return cnvTableModel;
	}
	@Override
	public void setSureCallJobArguments(SureCallJobArguements arg0) {
		
	}
	
}

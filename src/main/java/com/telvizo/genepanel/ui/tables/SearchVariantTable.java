/*
 * Sets up a sortable, auto-filterable table of search results and controls how its cells are drawn
 * and how group rows are labelled. The constructor wraps the given model in a filterable model and
 * installs an auto-filter header. It then sizes the columns and registers a global converter for
 * group-row text. Before an edit starts, editCellAt maps the view row to the underlying
 * SampleSearchTableModel so that model knows which row's button was used. prepareRenderer uses
 * plain labels for numeric columns and paints each row grey or white by selection.
 */
package com.telvizo.genepanel.ui.tables;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.genepanel.ui.model.SampleSearchTableModel;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultGroupRow;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTableUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SearchVariantTable extends SortableTable
{
	private static final long serialVersionUID = -9155280982782050293L;
	/**
	 * Holds the view index of the last column whose header equals the localized "Open_Triage"
	 * text, and stays 0 when no header matches.
	 */
	private int triageButtonColumnIndex;
	
    public SearchVariantTable(SortableTableModel tableModel)
    {        
        super(tableModel);
		
        this.getTableHeader().setResizingAllowed(true);
        this.setRowAutoResizes(false);
        this.setRowHeight(25);
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      
        AutoFilterTableHeader appHeader = new AutoFilterTableHeader(this);
        appHeader.setAllowMultipleValues(true);
        appHeader.setShowFilterIcon(true);
        appHeader.setAutoFilterEnabled(true);
        appHeader.setUseNativeHeaderRenderer(true);
        appHeader.setShowFilterNameAsToolTip(true);
        this.setTableHeader(appHeader);
        
        for (int c = 0; c < this.getColumnCount(); c++) {
        	if (this.getColumnName(c).equals(Messages.getMessage("Open_Triage"))) {
        		triageButtonColumnIndex = c;
        	}
        	
        }
        // The sortable model is wrapped again so filtering sits on top of it. Every column reports
        // itself auto-filterable, and custom filter expressions are off for all columns.
        FilterableTableModel model = new FilterableTableModel(this.getModel()) {
			private static final long serialVersionUID = -6994990234784952475L;

			@Override
            public boolean isColumnAutoFilterable(int column) {
                return true;
            }
            
            public boolean isAllowCustomFilter(int column) {
                return false;
            }
        };
        // After this call getModel returns the filterable wrapper, so later row lookups go through
        // TableModelWrapperUtils to reach the actual model.
        this.setModel(model);
		
        // resize columns to fix the width of contents
        SureCallViewUtils.resizeColumn(this, new ArrayList<Integer>());
        SureCallViewUtils.setHeaderRendererForTable(this, false);
        // The converter reads getModel each time it formats a group row, so it counts against
        // whatever model the table holds at that moment.
        setUpGroupRowToString();
         
        //Based on column width change JTable preferred scrollable view port size.
        this.setPreferredScrollableViewportSize(this.getPreferredSize());
    }

	@Override
	public boolean editCellAt(int row, int column, EventObject e)
	{
	    String colName=this.getColumnName(column);
		JTable jtable=(JTable) e.getSource();
		// The event source must be a JTable whose wrapped model chain includes a
		// SampleSearchTableModel.
		SampleSearchTableModel tableModel=(SampleSearchTableModel) TableModelWrapperUtils.getActualTableModel(jtable.getModel(),SampleSearchTableModel.class);
		// Maps the view row to the model row so that sorting or filtering does not point the
		// button at the wrong record. For example, if filtering hides model rows 0 to 2, view row
		// 0 may map to model row 3.
		int newRow=TableModelWrapperUtils.getActualRowAt(jtable.getModel(), row);
		// The button row is recorded before the superclass starts editing, so the editor sees the
		// right row.
		tableModel.setButtonRow(newRow);
		boolean ret = super.editCellAt(row, column, e);
		return ret;
	}	
	
	@Override
    public Component prepareRenderer (TableCellRenderer renderer, int row, int column)
    {
		Component component = super.prepareRenderer(renderer, row, column);
    	
		Object value=(Object) getValueAt(row, column);
		// Button columns return the stored JButton itself and skip the selection colouring below.
		if (getColumnClass(column).equals(JButton.class)) {
	    	JButton btn= (JButton) value;
	    	return btn;
	    }
		else if (getColumnClass(column).equals(Integer.class)) {
			// Integer and Double columns render through a new label. The value is parsed from its
			// string form, and a null or unparseable value leaves the text as a single space. For
			// example, "42" shows 42 and "abc" shows " ".
			Integer intObj = null;
			String intStr = " ";
			try {
				if (value != null) {
					intObj = Integer.valueOf(value.toString());
					intStr = intObj.toString();
				}
			} catch (Exception e) {
			}
			JLabel jLabelInt = new JLabel(); // This will create a JLabel for you and then you have to set it background / Foreground / opaque properties
			component=jLabelInt;
			jLabelInt.setText(intStr);
			jLabelInt.setHorizontalAlignment(SwingConstants.LEFT);

			jLabelInt.setVerticalAlignment(SwingConstants.CENTER);
			// Opaque is needed so the background set below is actually painted.
			jLabelInt.setOpaque(true);
		}
		else if (getColumnClass(column).equals(Double.class)) {
			Double doubleObj = null;
			String doubleStr = " ";
			try {
				if (value != null) {
					doubleObj = Double.valueOf(value.toString());
					doubleStr = doubleObj.toString();
				}
			} catch (Exception e) {
			}
			JLabel jLabelDouble = new JLabel();
			jLabelDouble.setText(doubleStr);
			component=jLabelDouble;
			jLabelDouble.setHorizontalAlignment(SwingConstants.LEFT);

			jLabelDouble.setVerticalAlignment(SwingConstants.CENTER);
			jLabelDouble.setOpaque(true);
		}
   	
		//To make sure renderer displays changes properly when cell selection is enabled.
		int[] arr =getSelectedRows(); 
		// Selection is taken from getSelectedRows rather than the renderer's flag, so every cell
		// of a selected row turns light grey.
		boolean isSelected;
		isSelected = false;

		if(null != arr) 
		{
			for(int i = 0; i< arr.length; i++) 
			{
				if(row == arr[i]) 
				{
					isSelected = true;
					break;
				}
			}
		}
		if (isSelected)
		{
			component.setBackground(Color.LIGHT_GRAY);
			component.setForeground(Color.BLACK);
		}
		else
		{
			component.setBackground(Color.WHITE);
			component.setForeground(Color.BLACK);
		}
		if(renderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.LEFT);
			((DefaultTableCellRenderer)renderer).setVerticalAlignment(SwingConstants.CENTER);
		}
		
		return component;
    }
    
    /**
     * Gives every cell a white background, and adds a light-grey selection background only for
     * selected rows.
     */
    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) 
    {
        CellStyle cs = new CellStyle();
        cs.setBackground(Color.white);
        
        if(isRowSelected(rowIndex)) 
        {
        	cs.setSelectionBackground(Color.LIGHT_GRAY);
        }
        return cs;
    }
    
    public void setUpGroupRowToString() {
	    // The registration is global to ObjectConverterManager and is made after resetting the
	    // default converters.
	    ObjectConverterManager.initDefaultConverter();
	    ObjectConverterManager.registerConverter(DefaultGroupRow.class, new ObjectConverter() {

	        public String toString(Object object, ConverterContext context) {
	            if (object instanceof DefaultGroupRow) {
	                DefaultGroupRow groupRow = (DefaultGroupRow) object;
	                // get descendant count.
	                int count = TreeTableUtils.getDescendantCount(SearchVariantTable.this.getModel(), groupRow, true, true);
	                // The label becomes the group's own text, the descendant count and a localized
	                // word in parentheses. For example, a group "chr1" with 12 descendants shows
	                // "chr1 (12 <word>)".
	                StringBuffer string = new StringBuffer(groupRow.toString());
	                string.append(" (").append(count).append(" "+Messages.getMessage(151370)+")");
	                return string.toString();
	            }
	            else {
	                // Non-group objects get null, and conversion from text is not supported.
	                return null;
	            }
	        }

	        public boolean supportToString(Object object, ConverterContext context) {
	            return true;
	        }

	        public Object fromString(String string, ConverterContext context) {
	            return null;
	        }

	        public boolean supportFromString(String string, ConverterContext context) {
	            return false;
	        }
	    });
	}
}

package com.telvizo.genepanel.ui.dialog;

import com.jidesoft.swing.JideScrollPane;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Editor that shows the value in a read-only wrapping text area. The text cannot be changed, so
 * getCellEditorValue returns the value as it was displayed.
 */
class LineWrapCellEditor extends AbstractCellEditor implements TableCellEditor {
  JTextArea textArea;
  
  JideScrollPane _pane;

  public LineWrapCellEditor() {
    textArea = new JTextArea();
    // 20 and 30 are ScrollPaneConstants' vertical and horizontal AS_NEEDED policies.
    _pane = new JideScrollPane(textArea,20,30);
    
    textArea.setEditable(false);
    textArea.setColumns(30);
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    
    textArea.setBackground(Color.white);
    _pane.setBackground(Color.white);
    textArea.setOpaque(true);
    _pane.setOpaque(true);
  }

  // This method is called when a cell value is edited by the user.
  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int rowIndex, int vColIndex) {
	  System.out.println(value);
    // A null value yields no editor component.
    if (value == null) {
      return null;
    }
    textArea.setText(value != null ? value.toString() : "");
    // toolTip
    textArea.setToolTipText(value != null ? value.toString() : "");
    
    // Fresh scrollbars are installed on every call.
    _pane.setHorizontalScrollBar(_pane.createHorizontalScrollBar());
    _pane.setVerticalScrollBar(_pane.createVerticalScrollBar());
    _pane.setBorder(BorderFactory.createEmptyBorder());
    _pane.setToolTipText(value != null ? value.toString() : "");

    return _pane;
  }

  // This method is called when editing is completed.
  // It must return the new value to be stored in the cell.
  public Object getCellEditorValue() {
    return textArea.getText();
  }
}

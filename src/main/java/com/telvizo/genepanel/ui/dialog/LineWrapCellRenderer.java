/*
 * Renders table cells at a fixed 50-pixel row height, showing column 1 as wrapping read-only text
 * in a borderless scroll pane with the value as tooltip, and other columns as plain labels; one
 * text area and pane are reused for every call.
 */
package com.telvizo.genepanel.ui.dialog;

import com.jidesoft.swing.JideScrollPane;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

class LineWrapCellRenderer implements TableCellRenderer {
  JTextArea textArea;
  
  JideScrollPane _pane;

  public LineWrapCellRenderer() {
    textArea = new JTextArea();
    _pane = new JideScrollPane(textArea,20,30);
    
    textArea.setEditable(false);
    textArea.setColumns(30);
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    
    textArea.setOpaque(true);
    _pane.setOpaque(true);
    _pane.setBackground(Color.white);
    textArea.setBackground(Color.white);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
	  // Sets the table's default row height to 50 px only when it differs.
	  if (table.getRowHeight() != 50) {
		  // Setting the height resizes and repaints the table, so the guard keeps each render from
		  // triggering another.
		  table.setRowHeight(50);
	  }
    if (value == null) {
      return null;
    }
    textArea.setText(value != null ? value.toString() : "");
    // toolTip
    textArea.setToolTipText(value != null ? value.toString() : "");
    
    _pane.setHorizontalScrollBar(_pane.createHorizontalScrollBar());
    _pane.setVerticalScrollBar(_pane.createVerticalScrollBar());
    _pane.setBorder(BorderFactory.createEmptyBorder());
    _pane.setToolTipText(value != null ? value.toString() : "");
    // only the second column uses the wrapping text area
    if (vColIndex != 1) {
		// vColIndex is a view index, so moving columns changes which one wraps.
		JLabel label = new JLabel(value.toString());
		return label;
	} else {
    return _pane;
    }
  }
}

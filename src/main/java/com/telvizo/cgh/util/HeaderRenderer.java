/*
 * Draws a header cell as a centred label using the header's colours and font. When there is no
 * table or header it falls back to the look and feel's TableHeader defaults. The cell border
 * always comes from the look and feel.
 */
package com.telvizo.cgh.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Table header renderer: the column name centred, in the colours, font and cell border of the
 * table's header.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 3527193372118652307L;

	public HeaderRenderer() {
		super();
		// Alignment is set once here; nothing else in this class changes it.
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Renderers can be asked for a cell with no table, so a null table falls back to UIManager
		// values.
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		} else {
			setForeground(UIManager.getColor("TableHeader.foreground"));
			setBackground(UIManager.getColor("TableHeader.background"));
			setFont(UIManager.getFont("TableHeader.font"));
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setValue(value);
		// The same component serves every header cell, which is why colours, font, border and
		// value are set again on each call.
		return this;
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.BooleanCheckBoxCellRenderer (commercial, not
// served): shows a Boolean cell as a check box.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a check box that is ticked for Boolean.TRUE (or the text "true").
 */
public class BooleanCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** The context of cells shown with this renderer and edited with the check box editor. */
	public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBox");

	public BooleanCheckBoxCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setSelected(value != null && Boolean.parseBoolean(value.toString()));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.BooleanCheckBoxCellEditor (commercial, not served):
// edits a Boolean cell with a check box.
package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A check box cell editor; its value is Boolean.
 */
public class BooleanCheckBoxCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	/** The context of cells edited with this editor; the same as the renderer's. */
	public static final EditorContext CONTEXT = BooleanCheckBoxCellRenderer.CONTEXT;

	public BooleanCheckBoxCellEditor() {
		super(new JCheckBox());
		((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
	}
}

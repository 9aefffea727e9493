// Stand-in for JIDE's com.jidesoft.combobox.ListExComboBox (JIDE Grids, commercial, not served):
// a combo box whose popup lists the items; here a plain JComboBox over a DefaultComboBoxModel.
package com.jidesoft.combobox;

import javax.swing.JComboBox;

/**
 * A combo box of the given items. Its model is a {@link javax.swing.DefaultComboBoxModel} and, when
 * editable, its editor component is a text field.
 */
public class ListExComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public ListExComboBox(Object[] items) {
		// This stub is a plain Swing JComboBox; JIDE's ListExComboBox is built on JIDE's own combo
		// box base class instead.
		super(items);
	}
}

/*
 * Keeps a table header's tooltip in step with the pointer: on each mouse move it finds the column
 * under the cursor and shows that column's description, looked up by header text in the
 * SureCallTableModel that sits beneath the table's model.
 */
package com.telvizo.genepanel.ui.viewer.adapter;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ColumnHeaderToolTips extends MouseMotionAdapter {

	// -----------------------------------------------------------------------
	// Instantiation
	// -----------------------------------------------------------------------

	public ColumnHeaderToolTips() {}

	/**
	 * The event source must be a JTableHeader, and the header value of the column under the
	 * pointer must be a String that the model can resolve to a triage column.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		JTable table = header.getTable();
		TableColumnModel colModel = table.getColumnModel();
		int actualvc = colModel.getColumnIndexAtX(e.getX());

		String header1 = (String) colModel.getColumn(actualvc).getHeaderValue();
		// The JIDE utility unwraps any sorting or filtering wrappers around the table model, so
		// the name lookup reaches the SureCallTableModel itself.
		SureCallTableModel actalmodel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(
				table.getModel(), SureCallTableModel.class);

		// Because this runs on every move, the tooltip text changes as soon as the pointer crosses
		// into another column.
		header.setToolTipText(actalmodel.getTriageColumnForName(header1).getDescription());
	}

}

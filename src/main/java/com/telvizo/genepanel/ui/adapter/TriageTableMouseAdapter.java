/*
 * Turns a right click on the known variant table into a one-item popup whose action moves the
 * selected known variants into the variant table. mouseClicked settles the selection and builds
 * the menu. The item calls moveSelectedRows, which maps view rows to model rows, hands them to
 * KnownVariantUtility and then refreshes both models. The adapter holds the two models and the
 * table it was given and changes them in place.
 */
package com.telvizo.genepanel.ui.adapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.KnownVarTriageTable;
import com.telvizo.genepanel.ui.utility.KnownVariantUtility;
import com.telvizo.genepanel.ui.utils.AgilentSwingUtil;
import com.telvizo.genepanel.utility.Messages;

/**
 * Mouse handler of the known variant table. A right click offers to move the selected known
 * variants into the variant (result) table; the move is offered while the variant table can be
 * edited.
 */
public class TriageTableMouseAdapter extends MouseAdapter {

	/** Message ID of the popup item that moves the selected known variants. */
	static final String MOVE_TO_VARIANTS_MESSAGE = "MOVE_KNOWN_VARIANT_TO_RESULT";

	private final SureCallTableModel knownVariantsModel;
	private final SureCallTableModel variantsModel;
	private final KnownVarTriageTable knownVariantsTable;

	/**
	 * @param knownVariantsModel
	 *            the model of the known variant table
	 * @param variantsModel
	 *            the model of the variant (result) table the rows are moved into
	 * @param knownVariantsTable
	 *            the known variant table
	 */
	public TriageTableMouseAdapter(SureCallTableModel knownVariantsModel, SureCallTableModel variantsModel,
			KnownVarTriageTable knownVariantsTable) {
		this.knownVariantsModel = knownVariantsModel;
		this.variantsModel = variantsModel;
		this.knownVariantsTable = knownVariantsTable;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Either test opens the menu; all other clicks are ignored.
		if (!AgilentSwingUtil.isMouseRightClickButton(e) && !e.isPopupTrigger()) {
			return;
		}
		// rowAtPoint gives -1 below the last row, where there is nothing to act on.
		int row = knownVariantsTable.rowAtPoint(e.getPoint());
		if (row < 0) {
			return;
		}
		// The row under the pointer joins the selection when it is not part of it.
		if (!knownVariantsTable.isRowSelected(row)) {
			knownVariantsTable.setRowSelectionInterval(row, row);
		}

		JPopupMenu popup = new JPopupMenu();
		JMenuItem moveItem = new JMenuItem(Messages.getMessage(MOVE_TO_VARIANTS_MESSAGE));
		// The enabled state is read when the menu is built, so it reflects whether the variant
		// model is editable at the moment of the click.
		moveItem.setEnabled(variantsModel.isColumEditable());
		moveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				moveSelectedRows();
			}
		});
		popup.add(moveItem);
		popup.show(knownVariantsTable, e.getX(), e.getY());
	}

	/**
	 * Moves the selected known variants into the variant table. The selected view rows are mapped
	 * to rows of the known variant model and handed over in ascending order.
	 */
	void moveSelectedRows() {
		// A pending edit is committed first, so the moved rows carry the value being typed and the
		// editor is not left on a row that moves away.
		if (knownVariantsTable.isEditing()) {
			knownVariantsTable.getCellEditor().stopCellEditing();
		}
		int[] viewRows = knownVariantsTable.getSelectedRows();
		if (viewRows.length == 0) {
			return;
		}
		int[] modelRows = new int[viewRows.length];
		for (int i = 0; i < viewRows.length; i++) {
			// Two mappings: convertRowIndexToModel undoes the JTable's own sorting, and
			// getActualRowAt unwraps the JIDE wrapper models to the row index in the underlying
			// model.
			modelRows[i] = TableModelWrapperUtils.getActualRowAt(knownVariantsTable.getModel(),
					knownVariantsTable.convertRowIndexToModel(viewRows[i]));
		}
		// Ascending order: view rows {5, 2} that map to model rows {7, 3} are passed as {3, 7},
		// whatever order the user selected them in.
		Arrays.sort(modelRows);
		KnownVariantUtility.MoveSelectedRows(modelRows, variantsModel, knownVariantsModel, knownVariantsTable);
		// The variant model's entries were replaced and the known variants were marked as moved,
		// so both views are refreshed.
		variantsModel.fireTableDataChanged();
		knownVariantsModel.fireTableDataChanged();
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.PropertyTable (commercial, not served): a two-column
// table of property names and values with collapsible category rows.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.converter.ObjectConverterManager;

/**
 * Shows the rows of a {@link PropertyTableModel}. Values are shown as text through the
 * ObjectConverterManager with the property's type and converter context; Boolean values of
 * properties with the check box context are shown as check boxes. A click on a category row
 * expands or collapses it. The tooltip is the text of the cell under the mouse.
 */
public class PropertyTable extends JideTable {

	private static final long serialVersionUID = 1L;

	private static final Color CATEGORY_BACKGROUND = new Color(230, 230, 230);

	private final TableCellRenderer checkBoxRenderer = new BooleanCheckBoxCellRenderer();
	private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			PropertyTableModel model = getPropertyTableModel();
			boolean category = model.isCategoryRow(row);
			setFont(category ? getFont().deriveFont(Font.BOLD) : table.getFont());
			if (category) {
				setText(column == 0 ? (model.isExpanded(row) ? "- " : "+ ") + value : "");
				if (!isSelected) {
					setBackground(CATEGORY_BACKGROUND);
				}
			} else {
				setText(cellText(row, column));
				if (!isSelected) {
					setBackground(table.getBackground());
				}
			}
			return this;
		}
	};

	public PropertyTable(PropertyTableModel model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				if (getPropertyTableModel().isCategoryRow(row)) {
					getPropertyTableModel().toggleCategory(row);
					if (row < getRowCount()) {
						setRowSelectionInterval(row, row);
					}
				}
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				setToolTipText(row < 0 || column < 0 ? null : cellText(row, convertColumnIndexToModel(column)));
			}
		});
	}

	/**
	 * @return the text of a cell of the model
	 */
	private String cellText(int row, int column) {
		PropertyTableModel model = getPropertyTableModel();
		Property property = model.getPropertyAt(row);
		if (property == null) {
			Object value = model.getValueAt(row, column);
			return value == null ? "" : value.toString();
		}
		if (column == 0) {
			return property.getName();
		}
		Object value = property.getValue();
		if (value == null) {
			return "";
		}
		String text = null;
		try {
			Class<?> type = property.getType() != null && property.getType().isInstance(value) ? property.getType() : value.getClass();
			text = ObjectConverterManager.toString(value, type, property.getConverterContext());
		} catch (RuntimeException e) {
			text = null;
		}
		return text != null ? text : value.toString();
	}

	public PropertyTableModel getPropertyTableModel() {
		return (PropertyTableModel) getModel();
	}

	/**
	 * @return the property of the selected row, null when none or a category row is selected
	 */
	public Property getSelectedProperty() {
		int row = getSelectedRow();
		return row < 0 ? null : getPropertyTableModel().getPropertyAt(convertRowIndexToModel(row));
	}

	/**
	 * Expands every category row.
	 */
	public void expandFirstLevel() {
		getPropertyTableModel().expandFirstLevel();
	}

	/**
	 * Only the check box and text renderers exist in this stub; JIDE's PropertyTable looks up the
	 * renderer for the property's type and editor context in CellRendererManager.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		int modelRow = convertRowIndexToModel(row);
		Property property = getPropertyTableModel().getPropertyAt(modelRow);
		if (property != null && convertColumnIndexToModel(column) == 1 && property.getValue() instanceof Boolean
				&& BooleanCheckBoxCellRenderer.CONTEXT.equals(property.getEditorContext())) {
			return checkBoxRenderer;
		}
		return textRenderer;
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.QuickTableFilterField (commercial, not served): a
// search field that filters the rows of the table model it is set on by the text typed.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;
import com.jidesoft.swing.JidePopupMenu;

/**
 * A text field bound to a table model: {@link #setTableModel(TableModel)} filters it through a
 * filterable model (see {@link #getDisplayTableModel()}, the model the table should show), and each
 * change of the text keeps only the rows where a searched column's value matches the text (see
 * {@link #compare(Object, String, int, int)}). The arrow button and a right click open the menu of
 * searched columns.
 */
public class QuickTableFilterField extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Light red shown when nothing matches. */
	private static final Color MISMATCH_COLOR = new Color(255, 200, 200);

	/**
	 * The filter the field adds to its display model: a row passes when a searched column's value
	 * matches the text the filter was made with.
	 */
	public class FieldTableFilter extends FilterableTableModel.TableFilter<Object> {
		private static final long serialVersionUID = 1L;
		private final String text;
		private final int[] columns;

		FieldTableFilter(String text, int[] columns) {
			this.text = text;
			this.columns = columns;
			setName(text);
		}

		QuickTableFilterField getField() {
			return QuickTableFilterField.this;
		}

		@Override
		public boolean isValueFiltered(Object value) {
			int column = getColumnIndex();
			if (!isSearched(columns, column)) {
				return true;
			}
			return !compare(value, text, getRowIndex(), column);
		}
	}

	private final HintTextField textField;
	private TableModel tableModel;
	private IFilterableTableModel displayTableModel;
	private JTable table;
	/** Searched columns; null or -1 means all. */
	private int[] searchingColumnIndices;
	private boolean caseSensitive;
	private boolean showMismatchColor;

	public QuickTableFilterField() {
		super(new BorderLayout());
		textField = new HintTextField();
		textField.setColumns(15);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				applyFilter();
			}
		});
		MouseAdapter menuOpener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e);
				}
			}
		};
		textField.addMouseListener(menuOpener);
		BasicArrowButton menuButton = new BasicArrowButton(SwingConstants.SOUTH);
		menuButton.addActionListener(e -> createContextMenu().show(menuButton, 0, menuButton.getHeight()));
		add(menuButton, BorderLayout.WEST);
		add(textField, BorderLayout.CENTER);
	}

	private void showContextMenu(MouseEvent e) {
		createContextMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Sets the model to filter and gets the display model for it from
	 * {@link #createFilterableTableModel(TableModel)}; the current text is applied to it.
	 */
	public void setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
		this.displayTableModel = tableModel == null ? null : createFilterableTableModel(tableModel);
		applyFilterTo(displayTableModel);
	}

	/**
	 * @return the model being filtered
	 */
	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * @return the filterable model around the table model; the table shows this one
	 */
	public TableModel getDisplayTableModel() {
		return displayTableModel;
	}

	/**
	 * @param table the table that shows the display model
	 */
	public void setTable(JTable table) {
		this.table = table;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * @return the model itself when it is filterable (its filters and the field's then act on the
	 *         same rows), otherwise a {@link FilterableTableModel} around it
	 */
	protected IFilterableTableModel createFilterableTableModel(TableModel tableModel) {
		return tableModel instanceof IFilterableTableModel ? (IFilterableTableModel) tableModel : new FilterableTableModel(tableModel);
	}

	public String getSearchingText() {
		return textField.getText();
	}

	/**
	 * Sets the text; null clears it. A changed text is applied at once.
	 */
	public void setSearchingText(String text) {
		textField.setText(text == null ? "" : text);
	}

	/**
	 * Filters the display model by the current text.
	 */
	public void applyFilter() {
		applyFilterTo(displayTableModel);
	}

	private void applyFilterTo(IFilterableTableModel model) {
		if (model == null) {
			return;
		}
		// drop this field's earlier filter
		if (model instanceof FilterableTableModel) {
			for (Filter filter : ((FilterableTableModel) model).getFilters(IFilterableTableModel.ALL_COLUMNS)) {
				if (filter instanceof FieldTableFilter && ((FieldTableFilter) filter).getField() == this) {
					model.removeFilter(IFilterableTableModel.ALL_COLUMNS, filter);
				}
			}
		}
		String text = getSearchingText();
		if (text != null && !text.isEmpty()) {
			model.addFilter(IFilterableTableModel.ALL_COLUMNS, new FieldTableFilter(text,
					searchingColumnIndices == null ? null : searchingColumnIndices.clone()));
		}
		model.refresh();
		boolean mismatch = showMismatchColor && text != null && !text.isEmpty() && model.getRowCount() == 0;
		textField.setBackground(mismatch ? MISMATCH_COLOR : UIManager.getColor("TextField.background"));
	}

	/**
	 * Whether the value matches the text: its text contains the filter text, ignoring case unless
	 * the field is case sensitive. An empty filter text matches everything, null matches nothing
	 * else.
	 *
	 * @param value the cell value
	 * @param filterText the text typed
	 * @param row the row of the filtered model
	 * @param column the column
	 */
	protected boolean compare(Object value, String filterText, int row, int column) {
		if (filterText == null || filterText.isEmpty()) {
			return true;
		}
		if (value == null) {
			return false;
		}
		String text = value.toString();
		if (!isCaseSensitive()) {
			return text.toLowerCase().contains(filterText.toLowerCase());
		}
		return text.contains(filterText);
	}

	/**
	 * Nothing in this stub sets the flag, so matching is always case insensitive; JIDE's quick
	 * filter field has a setter for it.
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @return the searched columns; all columns of the table model when all are searched
	 */
	public int[] getSearchingColumnIndices() {
		if (searchingColumnIndices == null || contains(searchingColumnIndices, -1)) {
			int count = tableModel == null ? 0 : tableModel.getColumnCount();
			int[] all = new int[count];
			for (int i = 0; i < count; i++) {
				all[i] = i;
			}
			return all;
		}
		return searchingColumnIndices.clone();
	}

	/**
	 * @param columns the columns to search; {-1} searches all. The filter is applied again.
	 */
	public void setSearchingColumnIndices(int[] columns) {
		this.searchingColumnIndices = columns == null ? null : columns.clone();
		applyFilter();
	}

	private static boolean isSearched(int[] columns, int column) {
		return columns == null || contains(columns, -1) || contains(columns, column);
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param hintText the text shown while the field is empty and has no focus
	 */
	public void setHintText(String hintText) {
		textField.hintText = hintText;
		textField.repaint();
	}

	public String getHintText() {
		return textField.hintText;
	}

	/**
	 * @param showMismatchColor whether the field turns red when no row matches
	 */
	public void setShowMismatchColor(boolean showMismatchColor) {
		this.showMismatchColor = showMismatchColor;
	}

	public boolean isShowMismatchColor() {
		return showMismatchColor;
	}

	/**
	 * Builds the menu of searched columns: "All" and one item per column of the table model,
	 * named by the column name.
	 */
	protected JidePopupMenu createContextMenu() {
		JidePopupMenu menu = new JidePopupMenu();
		final boolean all = searchingColumnIndices == null || contains(searchingColumnIndices, -1);
		JCheckBoxMenuItem allItem = new JCheckBoxMenuItem("All", all);
		allItem.addActionListener(e -> setSearchingColumnIndices(new int[] { -1 }));
		menu.add(allItem);
		if (tableModel != null) {
			menu.addSeparator();
			for (int i = 0; i < tableModel.getColumnCount(); i++) {
				final int column = i;
				String name = tableModel.getColumnName(i);
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, !all && contains(searchingColumnIndices, i));
				item.setName(name);
				item.addActionListener(e -> toggleSearchedColumn(column));
				menu.add(item);
			}
		}
		return menu;
	}

	/**
	 * Adds the column to the searched ones or takes it away; from "all", only the column is
	 * searched; when none is left, all are.
	 */
	private void toggleSearchedColumn(int column) {
		List<Integer> columns = new ArrayList<Integer>();
		if (searchingColumnIndices != null && !contains(searchingColumnIndices, -1)) {
			for (int c : searchingColumnIndices) {
				columns.add(c);
			}
		}
		if (columns.contains(column)) {
			columns.remove(Integer.valueOf(column));
		} else {
			columns.add(column);
		}
		int[] result = new int[columns.isEmpty() ? 1 : columns.size()];
		if (columns.isEmpty()) {
			result[0] = -1;
		}
		for (int i = 0; i < columns.size(); i++) {
			result[i] = columns.get(i);
		}
		setSearchingColumnIndices(result);
	}

	/**
	 * A text field that shows a hint while it is empty and has no focus.
	 */
	private static final class HintTextField extends JTextField {
		private static final long serialVersionUID = 1L;
		private String hintText;

		HintTextField() {
			addFocusListener(new java.awt.event.FocusAdapter() {
				@Override
				public void focusGained(java.awt.event.FocusEvent e) {
					repaint();
				}

				@Override
				public void focusLost(java.awt.event.FocusEvent e) {
					repaint();
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (hintText != null && getText().isEmpty() && !isFocusOwner()) {
				Insets insets = getInsets();
				g.setColor(Color.GRAY);
				g.setFont(getFont().deriveFont(java.awt.Font.ITALIC));
				g.drawString(hintText, insets.left + 2, (getHeight() + g.getFontMetrics().getAscent()
						- g.getFontMetrics().getDescent()) / 2);
			}
		}
	}
}

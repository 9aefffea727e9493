// Stand-in for JIDE Grids' com.jidesoft.grid.AutoFilterTableHeader (commercial, not served): a
// table header with a filter button in each column that filters the table by the values picked.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

/**
 * A table header whose columns each end in a small filter button. The button opens a list of the
 * column's values; the values picked become a {@link MultipleValuesFilter} on the table's
 * filterable model, and picking none (or all) removes the column's filter. While auto-filtering is
 * turned on, a table model (the one at that time or one set later) that has no filterable model in
 * its chain is wrapped in a {@link FilterableTableModel}.
 */
public class AutoFilterTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	/** Width of the filter button at the right end of each column header. */
	private static final int BUTTON_WIDTH = 14;

	private boolean autoFilterEnabled;
	private boolean allowMultipleValues;
	private boolean showFilterIcon;
	private boolean useNativeHeaderRenderer;
	private boolean showFilterNameAsToolTip;
	/** The filterable model this header put around the table's model, if any. */
	private IFilterableTableModel createdModel;

	public AutoFilterTableHeader(JTable table) {
		super(table.getColumnModel());
		setTable(table);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && isOnFilterButton(e.getPoint())) {
					showFilterPopup(columnAtPoint(e.getPoint()));
				}
			}
		});
		// a model the table is given later is wrapped as well
		table.addPropertyChangeListener("model", e -> {
			if (autoFilterEnabled && getTable() == table && table.getTableHeader() == this) {
				setAutoFilterEnabled(true);
			}
		});
	}

	public boolean isAutoFilterEnabled() {
		return autoFilterEnabled;
	}

	/**
	 * Turning it on wraps the table's model in a {@link FilterableTableModel} when its chain has no
	 * filterable model.
	 */
	public void setAutoFilterEnabled(boolean autoFilterEnabled) {
		this.autoFilterEnabled = autoFilterEnabled;
		JTable table = getTable();
		if (autoFilterEnabled && table != null && table.getModel() != null
				&& TableModelWrapperUtils.getActualTableModel(table.getModel(), IFilterableTableModel.class) == null) {
			FilterableTableModel model = new FilterableTableModel(table.getModel());
			createdModel = model;
			table.setModel(model);
		}
		repaint();
	}

	public boolean isAllowMultipleValues() {
		return allowMultipleValues;
	}

	/**
	 * @param allowMultipleValues whether several values of a column can be picked at once
	 */
	public void setAllowMultipleValues(boolean allowMultipleValues) {
		this.allowMultipleValues = allowMultipleValues;
	}

	public boolean isShowFilterIcon() {
		return showFilterIcon;
	}

	/**
	 * @param showFilterIcon whether the buttons are drawn on columns without a filter too
	 */
	public void setShowFilterIcon(boolean showFilterIcon) {
		this.showFilterIcon = showFilterIcon;
		repaint();
	}

	public boolean isUseNativeHeaderRenderer() {
		return useNativeHeaderRenderer;
	}

	/**
	 * @param useNativeHeaderRenderer kept; the header always paints with the column renderers
	 */
	public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
		this.useNativeHeaderRenderer = useNativeHeaderRenderer;
	}

	public boolean isShowFilterNameAsToolTip() {
		return showFilterNameAsToolTip;
	}

	/**
	 * @param showFilterNameAsToolTip whether a filtered column's tooltip names its filters
	 */
	public void setShowFilterNameAsToolTip(boolean showFilterNameAsToolTip) {
		this.showFilterNameAsToolTip = showFilterNameAsToolTip;
	}

	/**
	 * @return the filterable model the header filters: the one it created while that is still in
	 *         the table's chain, otherwise the outermost filterable model of the chain
	 */
	IFilterableTableModel getFilterableTableModel() {
		JTable table = getTable();
		if (table == null) {
			return null;
		}
		TableModel model = table.getModel();
		if (createdModel != null) {
			for (TableModel m = model; m != null; m = m instanceof TableModelWrapperImpl ? ((TableModelWrapperImpl) m).getActualModel() : null) {
				if (m == createdModel) {
					return createdModel;
				}
			}
		}
		return (IFilterableTableModel) TableModelWrapperUtils.getActualTableModel(model, IFilterableTableModel.class);
	}

	/**
	 * @return the model column under the view column, -1 when there is none
	 */
	private int modelColumn(int viewColumn) {
		JTable table = getTable();
		if (table == null || viewColumn < 0 || viewColumn >= getColumnModel().getColumnCount()) {
			return -1;
		}
		return table.convertColumnIndexToModel(viewColumn);
	}

	/**
	 * @return whether the point is on the filter button of a column that can be filtered
	 */
	boolean isOnFilterButton(Point point) {
		if (!autoFilterEnabled) {
			return false;
		}
		int viewColumn = columnAtPoint(point);
		int column = modelColumn(viewColumn);
		IFilterableTableModel model = getFilterableTableModel();
		if (column < 0 || model == null || !model.isColumnAutoFilterable(column)) {
			return false;
		}
		Rectangle rect = getHeaderRect(viewColumn);
		return point.x >= rect.x + rect.width - BUTTON_WIDTH;
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (showFilterNameAsToolTip) {
			int column = modelColumn(columnAtPoint(event.getPoint()));
			IFilterableTableModel model = getFilterableTableModel();
			if (column >= 0 && model instanceof FilterableTableModel && model.hasFilter(column)) {
				StringBuilder names = new StringBuilder();
				for (Filter filter : ((FilterableTableModel) model).getFilters(column)) {
					if (names.length() > 0) {
						names.append(", ");
					}
					names.append(filter.getName());
				}
				return names.toString();
			}
		}
		return super.getToolTipText(event);
	}

	/**
	 * Paints the headers, then the filter buttons and the sort arrows.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		JTable table = getTable();
		if (table == null) {
			return;
		}
		IFilterableTableModel filterModel = autoFilterEnabled ? getFilterableTableModel() : null;
		SortableTableModel sortModel = (SortableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SortableTableModel.class);
		Color old = g.getColor();
		for (int viewColumn = 0; viewColumn < getColumnModel().getColumnCount(); viewColumn++) {
			int column = modelColumn(viewColumn);
			Rectangle rect = getHeaderRect(viewColumn);
			int right = rect.x + rect.width - 4;
			int middle = rect.y + rect.height / 2;
			if (filterModel != null && column >= 0 && filterModel.isColumnAutoFilterable(column)) {
				boolean filtered = filterModel.hasFilter(column);
				if (filtered || showFilterIcon) {
					g.setColor(filtered ? new Color(0, 90, 200) : Color.GRAY);
					int x = right - 8;
					g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { middle - 2, middle - 2, middle + 3 }, 3);
				}
				right -= BUTTON_WIDTH;
			}
			if (sortModel != null && column >= 0) {
				int order = sortModel.getSortOrder(column);
				if (order != 0) {
					g.setColor(Color.DARK_GRAY);
					int x = right - 8;
					if (order > 0) {
						g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { middle + 3, middle + 3, middle - 2 }, 3);
					} else {
						g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { middle - 2, middle - 2, middle + 3 }, 3);
					}
				}
			}
		}
		g.setColor(old);
	}

	/**
	 * Opens the list of the column's values under its header.
	 */
	private void showFilterPopup(final int viewColumn) {
		final int column = modelColumn(viewColumn);
		final IFilterableTableModel model = getFilterableTableModel();
		if (column < 0 || model == null) {
			return;
		}
		TableModel inner = model instanceof TableModelWrapperImpl ? ((TableModelWrapperImpl) model).getActualModel() : model;
		final List<Object> values = distinctValues(inner, column);
		final Filter[] current = model instanceof FilterableTableModel ? ((FilterableTableModel) model).getFilters(column) : new Filter[0];

		final JList<Object> list = new JList<Object>(values.toArray());
		if (allowMultipleValues) {
			list.setSelectionModel(new DefaultListSelectionModel() {
				private static final long serialVersionUID = 1L;

				// a click adds or takes away one value
				@Override
				public void setSelectionInterval(int index0, int index1) {
					if (index0 == index1 && isSelectedIndex(index0)) {
						super.removeSelectionInterval(index0, index1);
					} else {
						super.addSelectionInterval(index0, index1);
					}
				}
			});
			list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		list.setCellRenderer(new ListCellRenderer<Object>() {
			private final JCheckBox box = new JCheckBox();

			@Override
			public Component getListCellRendererComponent(JList<? extends Object> l, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				box.setText(value == null ? "" : value.toString());
				box.setSelected(isSelected);
				box.setBackground(l.getBackground());
				box.setForeground(l.getForeground());
				return box;
			}
		});
		if (current.length > 0) {
			for (int i = 0; i < values.size(); i++) {
				if (!isFiltered(current, values.get(i))) {
					list.addSelectionInterval(i, i);
				}
			}
		}

		final JPopupMenu popup = new JPopupMenu();
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(Math.max(180, getHeaderRect(viewColumn).width), 240));
		JButton all = new JButton("All");
		JButton ok = new JButton("OK");
		all.addActionListener(e -> {
			popup.setVisible(false);
			applyValues(model, column, new ArrayList<Object>(), values.size());
		});
		ok.addActionListener(e -> {
			popup.setVisible(false);
			applyValues(model, column, list.getSelectedValuesList(), values.size());
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(all);
		buttons.add(ok);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		popup.add(panel);
		Rectangle rect = getHeaderRect(viewColumn);
		popup.show(this, rect.x, rect.y + rect.height);
	}

	@SuppressWarnings("unchecked")
	private static boolean isFiltered(Filter[] filters, Object value) {
		for (Filter filter : filters) {
			if (filter.isValueFiltered(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the column's filters by one keeping the picked values; none or all picked removes
	 * them.
	 */
	private void applyValues(IFilterableTableModel model, int column, List<Object> picked, int valueCount) {
		JTable table = getTable();
		if (table != null && table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		if (model instanceof FilterableTableModel) {
			((FilterableTableModel) model).removeAllFilters(column);
		}
		if (!picked.isEmpty() && picked.size() < valueCount) {
			model.addFilter(column, new MultipleValuesFilter<Object>(picked.toArray()));
		}
		model.setFiltersApplied(true);
		model.refresh();
		repaint();
	}

	/**
	 * @return the column's distinct values by their text, in ascending order
	 */
	private static List<Object> distinctValues(TableModel model, int column) {
		Map<String, Object> byText = new LinkedHashMap<String, Object>();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object value = model.getValueAt(row, column);
			String text = value == null ? "" : value.toString();
			if (!byText.containsKey(text)) {
				byText.put(text, value);
			}
		}
		List<Object> values = new ArrayList<Object>(byText.values());
		// numbers first by value, then the rest by text
		Collections.sort(values, new Comparator<Object>() {
			@Override
			public int compare(Object v1, Object v2) {
				if (v1 == null || v2 == null) {
					return v1 == null ? (v2 == null ? 0 : -1) : 1;
				}
				boolean n1 = v1 instanceof Number;
				boolean n2 = v2 instanceof Number;
				if (n1 && n2) {
					return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
				}
				if (n1 != n2) {
					return n1 ? -1 : 1;
				}
				return v1.toString().compareTo(v2.toString());
			}
		});
		return values;
	}
}

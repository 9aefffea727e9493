// Stand-in for JIDE Grids' com.jidesoft.grid.PropertyTableModel (commercial, not served): the
// rows of a property table, one per property, grouped under collapsible category rows.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Two columns, name and value. Properties without a category come first; the others follow under
 * one row per category, in the order the categories first appear, while that category is
 * expanded. Sub-properties follow their property. Categories start collapsed.
 */
public class PropertyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = { "Name", "Value" };

	private final List<Property> properties;
	private final Set<String> expandedCategories = new HashSet<String>();
	/** Each row: a category name (String) or a Property. */
	private final List<Object> rows = new ArrayList<Object>();

	public PropertyTableModel(List<? extends Property> properties) {
		this.properties = properties == null ? new ArrayList<Property>() : new ArrayList<Property>(properties);
		buildRows();
	}

	private void buildRows() {
		rows.clear();
		Map<String, List<Property>> byCategory = new LinkedHashMap<String, List<Property>>();
		for (Property property : properties) {
			if (property.getCategory() == null) {
				addWithChildren(property);
			} else {
				List<Property> list = byCategory.get(property.getCategory());
				if (list == null) {
					list = new ArrayList<Property>();
					byCategory.put(property.getCategory(), list);
				}
				list.add(property);
			}
		}
		for (Map.Entry<String, List<Property>> entry : byCategory.entrySet()) {
			rows.add(entry.getKey());
			if (expandedCategories.contains(entry.getKey())) {
				for (Property property : entry.getValue()) {
					addWithChildren(property);
				}
			}
		}
	}

	/**
	 * Sub-properties are always listed after their parent here; in JIDE a Property is an
	 * expandable row, and its children show only while it is expanded.
	 */
	private void addWithChildren(Property property) {
		rows.add(property);
		for (Property child : property.getChildren()) {
			addWithChildren(child);
		}
	}

	/**
	 * @return the properties given
	 */
	public List<Property> getProperties() {
		return properties;
	}

	/**
	 * @return the property of the row, null for a category row
	 */
	public Property getPropertyAt(int row) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		Object item = rows.get(row);
		return item instanceof Property ? (Property) item : null;
	}

	/**
	 * @return whether the row is a category row
	 */
	public boolean isCategoryRow(int row) {
		return row >= 0 && row < rows.size() && rows.get(row) instanceof String;
	}

	/**
	 * @return whether the category of the category row is expanded
	 */
	public boolean isExpanded(int row) {
		return isCategoryRow(row) && expandedCategories.contains(rows.get(row));
	}

	/**
	 * Expands a collapsed category row or collapses an expanded one.
	 */
	public void toggleCategory(int row) {
		if (isCategoryRow(row)) {
			String category = (String) rows.get(row);
			if (!expandedCategories.remove(category)) {
				expandedCategories.add(category);
			}
			buildRows();
			fireTableDataChanged();
		}
	}

	/**
	 * Expands every category.
	 */
	public void expandFirstLevel() {
		for (Property property : properties) {
			if (property.getCategory() != null) {
				expandedCategories.add(property.getCategory());
			}
		}
		buildRows();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object item = rows.get(row);
		if (item instanceof Property) {
			return column == 0 ? ((Property) item).getName() : ((Property) item).getValue();
		}
		return column == 0 ? item : null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		Property property = getPropertyAt(row);
		return column == 1 && property != null && property.isEditable();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Property property = getPropertyAt(row);
		if (column == 1 && property != null) {
			property.setValue(value);
			fireTableCellUpdated(row, column);
		}
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.DefaultGroupRow (commercial, not served): a row that
// groups other rows under a label.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of rows with a label; its text is the label.
 */
public class DefaultGroupRow {

	private Object name;
	private final List<Object> children = new ArrayList<Object>();

	public DefaultGroupRow() {
	}

	public DefaultGroupRow(Object name) {
		this.name = name;
	}

	public Object getName() {
		return name;
	}

	public void setName(Object name) {
		this.name = name;
	}

	/**
	 * Adds a row (or a nested group) to the group.
	 */
	public void addChild(Object child) {
		children.add(child);
	}

	/**
	 * @return the rows of the group
	 */
	public List<Object> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return name == null ? "" : name.toString();
	}
}

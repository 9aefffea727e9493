// Stand-in for JIDE Grids' com.jidesoft.grid.Property (commercial, not served): one named,
// described, typed value shown as a row of a property table.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import com.jidesoft.converter.ConverterContext;

/**
 * A property: name, description, value type, category, how it is converted to text and edited,
 * and optional sub-properties. Subclasses keep the value.
 */
public abstract class Property {

	private String name;
	private String description;
	private Class<?> type;
	private String category;
	private ConverterContext converterContext;
	private EditorContext editorContext;
	private boolean editable = true;
	private Property parent;
	private final List<Property> children = new ArrayList<Property>();

	protected Property() {
	}

	protected Property(String name) {
		this(name, null);
	}

	protected Property(String name, String description) {
		this(name, description, String.class);
	}

	protected Property(String name, String description, Class<?> type) {
		this(name, description, type, null);
	}

	protected Property(String name, String description, Class<?> type, String category) {
		this(name, description, type, category, null);
	}

	protected Property(String name, String description, Class<?> type, String category, ConverterContext converterContext) {
		this(name, description, type, category, converterContext, null);
	}

	protected Property(String name, String description, Class<?> type, String category, ConverterContext converterContext,
			List<Property> subProperties) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.category = category;
		this.converterContext = converterContext;
		if (subProperties != null) {
			for (Property child : subProperties) {
				addChild(child);
			}
		}
	}

	/**
	 * @return the value
	 */
	public abstract Object getValue();

	/**
	 * @param value the new value
	 */
	public abstract void setValue(Object value);

	/**
	 * @return whether a value is set
	 */
	public boolean hasValue() {
		return getValue() != null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name prefixed by the full names of the parents, joined by dots
	 */
	public String getFullName() {
		return parent == null ? name : parent.getFullName() + "." + name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public ConverterContext getConverterContext() {
		return converterContext;
	}

	public void setConverterContext(ConverterContext converterContext) {
		this.converterContext = converterContext;
	}

	public EditorContext getEditorContext() {
		return editorContext;
	}

	public void setEditorContext(EditorContext editorContext) {
		this.editorContext = editorContext;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public Property getParent() {
		return parent;
	}

	/**
	 * Adds a sub-property.
	 */
	public void addChild(Property child) {
		child.parent = this;
		children.add(child);
	}

	/**
	 * @return the sub-properties
	 */
	public List<Property> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}

// Stand-in for JIDE Grids' com.jidesoft.grid.MultipleValuesFilter (commercial, not served): keeps
// the rows whose value is one of the given values.
package com.jidesoft.grid;

import java.util.Arrays;

import com.jidesoft.filter.Filter;

/**
 * Filters out every value that is not one of the given values. Values match when they are equal
 * or show the same text; null matches null and the empty text.
 *
 * @param <T> the type of the values
 */
public class MultipleValuesFilter<T> extends Filter<T> {

	private static final long serialVersionUID = 1L;

	/** Name of the factory that makes these filters. */
	public static final String FACTORY_NAME = "values";

	private Object[] values;

	public MultipleValuesFilter(Object[] values) {
		this.values = values == null ? new Object[0] : values.clone();
		setFilterFactoryName(FACTORY_NAME);
	}

	/**
	 * @return the values that are kept
	 */
	public Object[] getValues() {
		return values.clone();
	}

	@Override
	public boolean isValueFiltered(T value) {
		String text = value == null ? "" : value.toString();
		for (Object kept : values) {
			if (kept == null ? text.isEmpty() : (kept.equals(value) || kept.toString().equals(text))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		String name = super.getName();
		return name != null ? name : Arrays.toString(values);
	}

	@Override
	public String toString() {
		return getName();
	}
}

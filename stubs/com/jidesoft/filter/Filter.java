// Stand-in for JIDE's com.jidesoft.filter.Filter (JIDE Grids, commercial, not served): a value
// filter that a filterable table model applies to a column; serializable so applied filters can
// be saved with the user's settings.
package com.jidesoft.filter;

import java.io.Serializable;

/**
 * Decides for one value whether it is filtered out. The factory that made a filter is not saved
 * with it; only its name is, so it can be found again with
 * {@link FilterFactoryManager#findFilterFactoryByName(Class, String)}.
 *
 * @param <T> the type of the values
 */
public abstract class Filter<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String filterFactoryName;
	private transient FilterFactoryManager.FilterFactory filterFactory;

	/**
	 * @param value a cell value
	 * @return true when the value is filtered out (its row hidden)
	 */
	public abstract boolean isValueFiltered(T value);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name of the factory that makes this kind of filter
	 */
	public String getFilterFactoryName() {
		return filterFactoryName;
	}

	protected void setFilterFactoryName(String filterFactoryName) {
		this.filterFactoryName = filterFactoryName;
	}

	public FilterFactoryManager.FilterFactory getFilterFactory() {
		return filterFactory;
	}

	/**
	 * Sets the factory; a non-null factory also gives the filter its factory name.
	 */
	public void setFilterFactory(FilterFactoryManager.FilterFactory filterFactory) {
		this.filterFactory = filterFactory;
		if (filterFactory != null) {
			this.filterFactoryName = filterFactory.getName();
		}
	}
}

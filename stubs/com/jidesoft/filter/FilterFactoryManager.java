// Stand-in for JIDE's com.jidesoft.filter.FilterFactoryManager (JIDE Grids, commercial, not
// served): a registry of filter factories by value type and name.
package com.jidesoft.filter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.jidesoft.grid.MultipleValuesFilter;

/**
 * Holds the filter factories by the value type they are for and by name. The default instance
 * knows the factory of {@link MultipleValuesFilter} for any type.
 */
public class FilterFactoryManager {

	/**
	 * Makes filters of one kind.
	 */
	public interface FilterFactory {
		/**
		 * @return the name filters keep to find their factory again
		 */
		String getName();

		/**
		 * @param objects the filter's parameters
		 * @return a new filter
		 */
		Filter<?> createFilter(Object... objects);
	}

	private static FilterFactoryManager defaultInstance;

	private final Map<Class<?>, Map<String, FilterFactory>> factories = new HashMap<Class<?>, Map<String, FilterFactory>>();

	public FilterFactoryManager() {
	}

	/**
	 * @return the shared manager with the default factories registered
	 */
	public static synchronized FilterFactoryManager getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new FilterFactoryManager();
			defaultInstance.registerDefaultFilterFactories();
		}
		return defaultInstance;
	}

	private void registerDefaultFilterFactories() {
		// Only the MultipleValuesFilter factory, under Object, is registered in this stub; JIDE's
		// registerDefaultFilterFactories also registers its other built-in filter factories for
		// their value types.
		registerFilterFactory(Object.class, new FilterFactory() {
			@Override
			public String getName() {
				return MultipleValuesFilter.FACTORY_NAME;
			}

			@Override
			public Filter<?> createFilter(Object... objects) {
				return new MultipleValuesFilter<Object>(objects);
			}
		});
	}

	/**
	 * Registers a factory for values of the type.
	 */
	private void registerFilterFactory(Class<?> type, FilterFactory factory) {
		Map<String, FilterFactory> byName = factories.get(type);
		if (byName == null) {
			byName = new LinkedHashMap<String, FilterFactory>();
			factories.put(type, byName);
		}
		byName.put(factory.getName(), factory);
	}

	/**
	 * Looks the name up for the type, then for its super types up to Object.
	 *
	 * @return the factory, or null when none has the name
	 */
	public FilterFactory findFilterFactoryByName(Class<?> type, String name) {
		if (name == null) {
			return null;
		}
		for (Class<?> c = type == null ? Object.class : type; c != null; c = c.getSuperclass()) {
			Map<String, FilterFactory> byName = factories.get(c);
			if (byName != null && byName.containsKey(name)) {
				return byName.get(name);
			}
		}
		if (type != null && type.isInterface()) {
			return findFilterFactoryByName(Object.class, name);
		}
		return null;
	}
}

/*
 * A TreeMap subclass with no behaviour of its own; neither constructor passes a comparator, so
 * keys are kept in their natural order and must be mutually comparable.
 */
package com.telvizo.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The sorted map that a sample's data file keeps its sample properties in, so that they are read
 * back from the job's JSON file with this type.
 */
public class ExtendedTreeMap<K, V> extends TreeMap<K, V> {

	private static final long serialVersionUID = -3990418419402361338L;

	public ExtendedTreeMap() {
		super();
	}

	/**
	 * @param map
	 *            the entries to start with
	 */
	public ExtendedTreeMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
}

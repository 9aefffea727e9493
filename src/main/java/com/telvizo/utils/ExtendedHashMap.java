/*
 * A HashMap subclass with no behaviour of its own beyond the two constructors, giving the stored
 * job data a distinct concrete type to be read back as.
 */
package com.telvizo.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The hash map that job arguments keep their design information and job properties in, so
 * that they are read back from the job's JSON file with this type.
 */
public class ExtendedHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1417218734633542561L;

	public ExtendedHashMap() {
		super();
	}

	/**
	 * @param map
	 *            the entries to start with
	 */
	public ExtendedHashMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
}

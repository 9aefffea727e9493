/*
 * Adds no behaviour to LinkedHashMap: both constructors pass straight through, so ordering, null
 * handling and equality are the parent's.
 */
package com.telvizo.genepanel.ui.tables;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Colors of the cells of one column on one tab: cell text to color, where a color is written as
 * "r:g:b" (for example "255:0:0"). The entries keep the order in which they were configured.
 *
 * @param <K>
 *            cell text
 * @param <V>
 *            color
 */
public class TriageCellColorMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -2284563981476027181L;

	public TriageCellColorMap() {
		super();
	}

	/**
	 * @param colors
	 *            the cell colors to copy in
	 */
	public TriageCellColorMap(Map<? extends K, ? extends V> colors) {
		// Copies the entries in the source map's iteration order. A null source throws
		// NullPointerException from the parent constructor.
		super(colors);
	}
}

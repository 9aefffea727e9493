// Stand-in for JIDE Grids' com.jidesoft.grid.EditorContext (commercial, not served): names the
// kind of editor or renderer a cell wants.
package com.jidesoft.grid;

import java.io.Serializable;

/**
 * A named choice of cell editor and renderer; contexts with the same name are equal.
 */
public class EditorContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public EditorContext(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EditorContext && String.valueOf(name).equals(String.valueOf(((EditorContext) obj).name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Stand-in for IGV's org.broad.igv.util.ResourceLocator (the genome browser is a renderer and is
 * not rebuilt): keeps the path of a file loaded into the viewer.
 */
package org.broad.igv.util;

/**
 * Where a loaded track's data comes from.
 */
public class ResourceLocator {

	/**
	 * IGV's ResourceLocator also holds a name, format and index path; this stub keeps only the
	 * path.
	 */
	private final String path;

	/**
	 * Creates a locator.
	 *
	 * @param path
	 *            the file path
	 */
	public ResourceLocator(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}

/*
 * Stand-in for IGV's org.broad.igv.track.Track (the genome browser is a renderer and is not
 * rebuilt): a track loaded into the viewer, keeping its id, name and the file it came from.
 */
package org.broad.igv.track;

import org.broad.igv.util.ResourceLocator;

import java.io.File;

/**
 * A track shown in the genome viewer.
 */
public class Track {

	/**
	 * IGV's Track is an interface that track classes implement; this stub is instead a concrete
	 * class that only stores a locator, id and name.
	 */
	private final ResourceLocator resourceLocator;
	private final String id;
	private final String name;

	/**
	 * Creates a track for a file: its id is the file path and its name the file name, e.g.
	 * "/jobs/S1_RegionsBelowThreshold.bed" gives the name "S1_RegionsBelowThreshold.bed".
	 *
	 * @param resourceLocator
	 *            the file of the track
	 */
	public Track(ResourceLocator resourceLocator) {
		this(resourceLocator, resourceLocator.getPath(), new File(resourceLocator.getPath()).getName());
	}

	/**
	 * Creates a track.
	 *
	 * @param resourceLocator
	 *            the file of the track
	 * @param id
	 *            the id
	 * @param name
	 *            the name shown in the viewer
	 */
	public Track(ResourceLocator resourceLocator, String id, String name) {
		this.resourceLocator = resourceLocator;
		this.id = id;
		this.name = name;
	}

	public ResourceLocator getResourceLocator() {
		return resourceLocator;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.interval.Markers (not served by any registry): a
 * list of markers, as returned by an IntervalForest query.
 */
package ca.mcgill.mcb.pcingola.interval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered collection of markers.
 */
public class Markers implements Iterable<Marker> {

	private final List<Marker> markers = new ArrayList<Marker>();

	/**
	 * Adds a marker.
	 *
	 * @param marker
	 *            the marker
	 */
	public void add(Marker marker) {
		markers.add(marker);
	}

	/**
	 * Gets the markers.
	 *
	 * @return the live list of markers
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public int size() {
		return markers.size();
	}

	@Override
	public Iterator<Marker> iterator() {
		return markers.iterator();
	}
}

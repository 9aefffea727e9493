/*
 * Holds state shared by the whole application, as a lazily created singleton: the genomic location
 * shown in the copy-number view and that view's main panel. setCurrentLocation and
 * clearCurrentLocation change the location and fire LOCATION through a PropertyChangeSupport, with
 * old and new values as chromosome, start and stop arrays. Helpers such as CytoSeqUtil read the
 * stored panel to reach the view from anywhere. Only getInstance is synchronized; the other
 * methods carry no locking of their own.
 */
package com.telvizo.gui;

import com.telvizo.app.CytoSeqMainPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Keeps the genomic location the copy-number view shows, and the main panel of that view, for the
 * whole application. Views listen to it: a change of location fires {@link #LOCATION}, and
 * {@link #callUpdateLocation()} asks them to draw the same location again (e.g. after the
 * suppressed calls changed).
 */
public class GenomicLocationController {

	/** Property fired when the location changes. */
	public static final String LOCATION = "LOCATION";

	/** Property fired when the views must draw the location again. */
	public static final String UPDATE_LOCATION = "UPDATE_LOCATION";

	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static GenomicLocationController instance;

	/**
	 * The controller itself is the source of every event fired.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private String chromosome;
	private Integer start;
	private Integer stop;
	private CytoSeqMainPanel cytoSeqMainPanel;

	/**
	 * Private so that getInstance is the only way to get a controller.
	 */
	private GenomicLocationController() {
	}

	/**
	 * @return the one controller
	 */
	public static synchronized GenomicLocationController getInstance() {
		if (instance == null) {
			instance = new GenomicLocationController();
		}
		return instance;
	}

	/**
	 * Moves to a location and tells the listeners.
	 *
	 * @param chr
	 *            the chromosome
	 * @param start
	 *            first position
	 * @param end
	 *            last position
	 */
	public void setCurrentLocation(String chr, int start, int end) {
		// The old location is taken before the fields change, so listeners get both.
		Object[] old = getCurrentLocation();
		this.chromosome = chr;
		// min and max let callers pass the positions in either order: (chr1, 2000, 1000) is stored
		// as 1000 to 2000.
		this.start = Integer.valueOf(Math.min(start, end));
		this.stop = Integer.valueOf(Math.max(start, end));
		// Each call builds new arrays, and arrays are equal only to themselves, so LOCATION fires
		// even when the same location is set again.
		changeSupport.firePropertyChange(LOCATION, old, getCurrentLocation());
	}

	/**
	 * Drops the location, e.g. when the view goes back to the whole genome, and tells the
	 * listeners.
	 */
	public void clearCurrentLocation() {
		Object[] old = getCurrentLocation();
		this.chromosome = null;
		this.start = null;
		this.stop = null;
		// Fires LOCATION with a new value of three nulls.
		changeSupport.firePropertyChange(LOCATION, old, getCurrentLocation());
	}

	/**
	 * @return chromosome, start and stop of the location; all null before a location is set
	 */
	public Object[] getCurrentLocation() {
		// A new array each call, so changing it does not change the controller.
		return new Object[] { chromosome, start, stop };
	}

	/**
	 * @return the location as "chr:start-stop", or null before a location is set
	 */
	public String getCurrentLocus() {
		// Set and cleared together, so all three are null or none is.
		if (chromosome == null || start == null || stop == null) {
			return null;
		}
		return chromosome + ":" + start + "-" + stop;
	}

	/**
	 * Asks the views to draw the current location again.
	 */
	public void callUpdateLocation() {
		// Old value null, so the event is always delivered.
		changeSupport.firePropertyChange(UPDATE_LOCATION, null, getCurrentLocation());
	}

	/**
	 * @return the main panel of the copy-number view shown, or null
	 */
	public CytoSeqMainPanel getCytoSeqMainPanel() {
		return cytoSeqMainPanel;
	}

	/**
	 * @param cytoSeqMainPanel
	 *            the main panel of the copy-number view shown
	 */
	public void setCytoSeqMainPanel(CytoSeqMainPanel cytoSeqMainPanel) {
		// No event is fired when the panel changes.
		this.cytoSeqMainPanel = cytoSeqMainPanel;
	}

	/**
	 * @param listener
	 *            told of {@link #LOCATION} and {@link #UPDATE_LOCATION}
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * @param listener
	 *            a listener added before
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}

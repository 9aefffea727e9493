/*
 * Stand-in for Savant's savant.selection.PopupPanel (a genome browser renderer, not rebuilt): the
 * record popup of the viewer. It keeps the OMIM listeners it is handed and the popup it shows.
 */
package savant.selection;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Popup;

/**
 * The popup panel of the genome viewer. The OMIM links in a popup notify the registered
 * listeners when clicked.
 */
public class PopupPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final List<MouseListener> OMIM_DB_LISTENERS = new ArrayList<MouseListener>();

	private static Popup popup;

	/**
	 * Registers a listener for clicks on OMIM links in the popup. A listener is kept once.
	 *
	 * @param listener
	 *            the listener
	 */
	public static synchronized void addOmimDbListener(MouseListener listener) {
		if (!OMIM_DB_LISTENERS.contains(listener)) {
			OMIM_DB_LISTENERS.add(listener);
		}
	}

	/**
	 * Gets the registered OMIM link listeners.
	 *
	 * @return a copy of the listeners in registration order
	 */
	public static synchronized List<MouseListener> getOmimDbListeners() {
		return new ArrayList<MouseListener>(OMIM_DB_LISTENERS);
	}

	/**
	 * Shows a popup, hiding the one shown before.
	 *
	 * @param newPopup
	 *            the popup to show
	 */
	public static synchronized void showPopup(Popup newPopup) {
		hidePopup();
		popup = newPopup;
		popup.show();
	}

	/**
	 * Hides the popup shown, if any.
	 */
	public static synchronized void hidePopup() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}
}

// Stand-in for JIDE's com.jidesoft.pane.event.CollapsiblePaneEvent (JIDE Components, commercial,
// not served): a collapsible pane collapsing or expanding.
package com.jidesoft.pane.event;

import java.util.EventObject;

/**
 * Tells which step of collapsing or expanding a pane is at.
 */
public class CollapsiblePaneEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int COLLAPSIBLE_PANE_EXPANDING = 1;
	public static final int COLLAPSIBLE_PANE_EXPANDED = 2;
	public static final int COLLAPSIBLE_PANE_COLLAPSING = 3;
	public static final int COLLAPSIBLE_PANE_COLLAPSED = 4;

	private final int id;

	public CollapsiblePaneEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	/**
	 * @return one of the COLLAPSIBLE_PANE_ constants
	 */
	public int getID() {
		return id;
	}
}

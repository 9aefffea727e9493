/*
 * Non-instantiable static helper that hands right-button detection to SwingUtilities, which checks
 * the event's modifiers.
 */
package com.telvizo.genepanel.ui.utils;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Small Swing helpers.
 */
public final class AgilentSwingUtil {

	private AgilentSwingUtil() {
	}

	/**
	 * @param e
	 *            a mouse event
	 * @return true when the event comes from the right mouse button
	 */
	public static boolean isMouseRightClickButton(MouseEvent e) {
		return SwingUtilities.isRightMouseButton(e);
	}
}

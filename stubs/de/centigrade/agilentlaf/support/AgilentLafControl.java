/*
 * Stand-in for the commercial look-and-feel control de.centigrade.agilentlaf.support.AgilentLafControl
 * (not served by any registry). A look-and-feel only renders, so this plain stand-in keeps the
 * style name a component is given as a client property and otherwise leaves Swing's own
 * look-and-feel in place.
 */
package de.centigrade.agilentlaf.support;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Gives components a named style of the look-and-feel.
 */
public class AgilentLafControl {

	/** Client property under which the style name is kept */
	public static final String STYLE_PROPERTY = "agilentlaf.style";

	private static final AgilentLafControl INSTANCE = new AgilentLafControl();

	private AgilentLafControl() {
	}

	/**
	 * Gets the control.
	 *
	 * @return the single instance
	 */
	public static AgilentLafControl get() {
		return INSTANCE;
	}

	/**
	 * Gives a component a style, e.g. ":agilentlaf:LargeBold". The name is kept on the component
	 * as the client property {@link #STYLE_PROPERTY}; nothing is drawn differently.
	 *
	 * @param component
	 *            the component
	 * @param style
	 *            the style name
	 */
	public void setStyle(Component component, String style) {
		if (component instanceof JComponent) {
			((JComponent) component).putClientProperty(STYLE_PROPERTY, style);
		}
	}
}

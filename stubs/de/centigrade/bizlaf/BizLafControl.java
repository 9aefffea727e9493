/*
 * Stand-in for the commercial look-and-feel control de.centigrade.bizlaf.BizLafControl
 * (not served by any registry). A look-and-feel only renders, so this plain stand-in keeps the
 * style name a component is given as a client property and otherwise leaves Swing's own
 * look-and-feel in place.
 */
package de.centigrade.bizlaf;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Gives components a named style of the look-and-feel.
 */
public class BizLafControl {

	/** Client property under which the style name is kept */
	public static final String STYLE_PROPERTY = "bizlaf.style";

	private static final BizLafControl INSTANCE = new BizLafControl();

	private BizLafControl() {
	}

	/**
	 * Gets the control.
	 *
	 * @return the single instance
	 */
	public static BizLafControl get() {
		return INSTANCE;
	}

	/**
	 * Gives a component a style, e.g. ":bizlaf:FooterBar". The name is kept on the component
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

/*
 * Adds a style switch to JLabel. DESCRIPTION_BOX makes the label opaque with the look and feel's
 * tooltip background, a gray line and an inner padding of 4 by 6 pixels. Every other value
 * restores a transparent, borderless label.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The program's label. Besides a plain label it can be styled as a description box (see
 * {@link #setStyle(int)}).
 */
public class GPRLabel extends JLabel {

	private static final long serialVersionUID = 6184419052876309245L;

	/** Plain label. */
	public static final int PLAIN = 0;

	/** A framed, filled box around a descriptive text. */
	public static final int DESCRIPTION_BOX = 1;

	public GPRLabel() {
		super();
	}

	/**
	 * @param text
	 *            the label text
	 */
	public GPRLabel(String text) {
		super(text);
	}

	/**
	 * Applies one of the label styles.
	 * 
	 * @param style
	 *            {@link #PLAIN} or {@link #DESCRIPTION_BOX}
	 */
	public void setStyle(int style) {
		if (style == DESCRIPTION_BOX) {
			// A look and feel may define no tooltip background; the label then keeps its current
			// background.
			Color background = UIManager.getColor("ToolTip.background");
			// Without opacity the label would not paint its background at all.
			setOpaque(true);
			if (background != null) {
				setBackground(background);
			}
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(4, 6, 4, 6)));
		} else {
			// Any style other than DESCRIPTION_BOX, not only PLAIN, undoes the box.
			setOpaque(false);
			setBackground(UIManager.getColor("Label.background"));
			setBorder(null);
		}
		repaint();
	}
}

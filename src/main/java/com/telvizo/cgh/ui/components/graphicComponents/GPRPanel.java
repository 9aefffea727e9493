/*
 * Adds to JPanel only shared border constants and a copy of GPRLabel's DESCRIPTION_BOX value. Each
 * border is one static instance used by every panel that sets it. The constant lets panel code
 * pass the same number to GPRLabel.setStyle.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The program's panel, with the borders its dialogs and panels share.
 */
public class GPRPanel extends JPanel {

	private static final long serialVersionUID = -2919508771462542102L;

	/** Rounded line around a whole window or panel. */
	public static final Border Panel_Rounded_Border = BorderFactory.createLineBorder(Color.GRAY, 1, true);

	/** A single line along the top edge, separating a panel from what is above it. */
	public static final Border Panel_North_Border = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY);

	/** The description box style of {@link GPRLabel#setStyle(int)}. */
	public static final int DESCRIPTION_BOX = GPRLabel.DESCRIPTION_BOX;

	/**
	 * Panel with a flow layout.
	 */
	public GPRPanel() {
		super();
	}

	/**
	 * @param layout
	 *            the layout manager
	 */
	public GPRPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * @param isDoubleBuffered
	 *            whether the panel paints through an off-screen buffer
	 * @param layout
	 *            the layout manager
	 */
	public GPRPanel(boolean isDoubleBuffered, LayoutManager layout) {
		// JPanel takes the layout first, so the arguments are passed in swapped order.
		super(layout, isDoubleBuffered);
	}
}

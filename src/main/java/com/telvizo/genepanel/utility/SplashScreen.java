/*
 * A frameless window that shows one image, sized to it and centred on the screen.
 */
package com.telvizo.genepanel.utility;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A window without frame that shows the program's splash image.
 */
public class SplashScreen extends JWindow {

	private static final long serialVersionUID = -3169722219553522316L;

	/**
	 * @param owner
	 *            the frame the window belongs to, or null
	 * @param image
	 *            the image to show
	 */
	public SplashScreen(Frame owner, ImageIcon image) {
		super(owner);
		getContentPane().add(new JLabel(image), BorderLayout.CENTER);
		// pack sizes the window to the label, that is, to the image.
		pack();
		// With null the window is centred on the screen.
		setLocationRelativeTo(null);
	}
}

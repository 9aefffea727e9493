/*
 * Plain JButton subclass that adds no behaviour; its constructors pass straight to JButton's.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import javax.swing.JButton;

/**
 * The program's push button.
 */
public class GPRButton extends JButton {

	private static final long serialVersionUID = -3384513357296716052L;

	public GPRButton() {
		super();
	}

	/**
	 * @param text
	 *            the button text
	 */
	public GPRButton(String text) {
		super(text);
	}
}

/*
 * Plain JScrollPane subclass; its constructors only pass on to JScrollPane's.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The program's scroll pane.
 */
public class GPRScrollPane extends JScrollPane {

	private static final long serialVersionUID = 2212736960340870215L;

	public GPRScrollPane() {
		super();
	}

	/**
	 * @param view
	 *            the component shown in the viewport
	 */
	public GPRScrollPane(Component view) {
		super(view);
	}
}

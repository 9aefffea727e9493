/*
 * Shared JFrame subclass that adds no behaviour to JFrame's own.
 */
package com.telvizo.genepanel.ui.dialog;

import javax.swing.JFrame;

/**
 * Base of the program's frames (the triage viewer).
 */
public class GPRFrame extends JFrame {

	private static final long serialVersionUID = 8838916036424935305L;

	public GPRFrame() {
		super();
	}
}

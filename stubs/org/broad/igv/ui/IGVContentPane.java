/*
 * Stand-in for IGV's org.broad.igv.ui.IGVContentPane (the genome browser is a renderer and is not
 * rebuilt): the plain Swing panel that holds the viewer's components.
 */
package org.broad.igv.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The content pane of the genome viewer: an empty panel with a border layout that holds whatever
 * the viewer puts in it.
 */
public class IGVContentPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the pane.
	 */
	public IGVContentPane() {
		super(new BorderLayout());
	}
}

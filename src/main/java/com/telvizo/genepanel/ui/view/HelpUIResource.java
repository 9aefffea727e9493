/*
 * Transparent panel holding one centred "?" label whose click toggles the shared context-help
 * singleton. All wiring happens in the constructor, so the panel needs no further setup before it
 * is added.
 */
package com.telvizo.genepanel.ui.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.telvizo.cgh.ui.components.graphicComponents.help.ContextHelper;

/**
 * The help mark of the menu bar. Clicking its label turns the context help (see
 * {@link ContextHelper}) on and off.
 */
public class HelpUIResource extends JPanel {

	private static final long serialVersionUID = -4601793290622779183L;

	private final JLabel helpLabel;

	/**
	 * @param size
	 *            the size of the help mark
	 */
	public HelpUIResource(Dimension size) {
		super(new BorderLayout());
		// Non-opaque so the parent's background shows around the mark.
		setOpaque(false);
		setPreferredSize(size);

		helpLabel = new JLabel("?", SwingConstants.CENTER);
		// The font scales with the given height: a 24-pixel-high mark gets a 12-point bold "?".
		helpLabel.setFont(helpLabel.getFont().deriveFont(Font.BOLD, size.height / 2f));
		helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		helpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Fires only on a press and release on the label itself, not on the surrounding
				// panel. Each click flips the help state.
				ContextHelper.getInstance().toggleHelp();
			}
		});
		add(helpLabel, BorderLayout.CENTER);
	}

	/**
	 * @return the label that turns the context help on and off
	 */
	public JLabel getHelpLabel() {
		return helpLabel;
	}
}

/*
 * Builds on JIDE's DefaultOverlayable with one label overlaid at the wrapped component's lower
 * left. setOverlayVisible maps a state to an OverlayableIconsFactory icon through getIconName,
 * then sets the label's icon, visibility and tooltip. The constructor registers the label as an
 * overlay before applying the first state, so the first icon is already shown. Later state changes
 * reuse the same label rather than adding overlays.
 */
package com.telvizo.cgh.ui.components;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableIconsFactory;

/**
 * Wraps an input component and shows a small state icon over its lower left corner: a tick when
 * the input is ready, a cross when it is in error. The tooltip given with a state is shown on the
 * icon.
 */
public class GPROverlayable extends DefaultOverlayable {

	private static final long serialVersionUID = 4950221840437412657L;

	/** No icon. */
	public static final int STATE_NONE = 0;
	/** The input is ready (tick). */
	public static final int STATE_READY = 1;
	/** Information (i). */
	public static final int STATE_INFO = 2;
	/** Attention (!). */
	public static final int STATE_ATTENTION = 3;
	/** The input is in error (cross). */
	public static final int STATE_ERROR = 4;

	/** The overlay label that carries the state icon. */
	private final JLabel stateLabel = new JLabel();

	/**
	 * @param actualComponent
	 *            the wrapped input component
	 * @param state
	 *            the first state, one of the STATE_ constants
	 * @param toolTip
	 *            the tooltip of the state icon
	 */
	public GPROverlayable(JComponent actualComponent, int state, String toolTip) {
		super(actualComponent);
		// The label must be registered as an overlay before any state is set, because only
		// registered overlay components are drawn over the wrapped one.
		addOverlayComponent(stateLabel, SwingConstants.SOUTH_WEST);
		setOverlayVisible(state, toolTip);
	}

	/**
	 * Shows the icon of the given state.
	 * 
	 * @param state
	 *            one of the STATE_ constants; STATE_NONE hides the icon
	 * @param toolTip
	 *            the tooltip of the icon; null keeps the current one
	 */
	public void setOverlayVisible(int state, String toolTip) {
		String iconName = getIconName(state);
		if (iconName == null) {
			stateLabel.setIcon(null);
			stateLabel.setVisible(false);
		} else {
			stateLabel.setIcon(OverlayableIconsFactory.getImageIcon(iconName));
			stateLabel.setVisible(true);
		}
		// A null tooltip keeps the current text; an empty one clears it.
		if (toolTip != null) {
			stateLabel.setToolTipText(toolTip.isEmpty() ? null : toolTip);
		}
		// The overlay layer is always switched on, even for STATE_NONE; the hidden label is what
		// makes that state show nothing.
		setOverlayVisible(true);
		repaint();
	}

	/**
	 * Any number that is not a known state, like STATE_NONE, gives null and so hides the icon.
	 */
	private static String getIconName(int state) {
		switch (state) {
		case STATE_READY:
			return OverlayableIconsFactory.CORRECT;
		case STATE_INFO:
			return OverlayableIconsFactory.INFO;
		case STATE_ATTENTION:
			return OverlayableIconsFactory.ATTENTION;
		case STATE_ERROR:
			return OverlayableIconsFactory.ERROR;
		default:
			return null;
		}
	}
}

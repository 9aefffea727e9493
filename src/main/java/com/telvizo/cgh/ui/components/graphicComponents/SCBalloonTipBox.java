/*
 * show builds a JWindow owned by the component's window, holding a label in tooltip colours. It
 * packs the window, places it with getBalloonLocation and, for a positive delay, starts a one-shot
 * Swing timer. Both the timer and a click on the label call close, which stops the timer and
 * disposes the window. The window field doubles as the shown flag: show does nothing while it is
 * set, and close clears it, so one instance can be shown again after closing. Calls are meant for
 * the event dispatch thread, as Swing requires.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A small balloon with a message beside a component. It is shown by {@link #show()} on the side
 * of the component given by its position ({@link SwingConstants#TOP}, {@link SwingConstants#LEFT},
 * {@link SwingConstants#BOTTOM} or {@link SwingConstants#RIGHT}), closes itself after its delay
 * and closes when clicked.
 */
public class SCBalloonTipBox {

	/** How long the balloon naming the applied filters stays, in milliseconds. */
	public static final int DELAY_FOR_FILTER_BALLOON_TIP = 5000;

	/** How long a balloon stays when no delay is given, in milliseconds. */
	public static final int DEFAULT_DELAY = 5000;

	/** Gap between the component and the balloon, in pixels. */
	private static final int GAP = 2;

	private final JComponent owner;
	private final String message;
	private final int position;
	private final int delay;

	/**
	 * Null while the balloon is not shown.
	 */
	private JWindow window;
	private Timer hideTimer;

	/**
	 * A balloon below the component that closes after {@link #DEFAULT_DELAY}.
	 * 
	 * @param owner
	 *            the component the balloon points at
	 * @param message
	 *            the message (plain text or HTML)
	 */
	public SCBalloonTipBox(JComponent owner, String message) {
		this(owner, message, SwingConstants.BOTTOM, DEFAULT_DELAY);
	}

	/**
	 * @param owner
	 *            the component the balloon points at
	 * @param message
	 *            the message (plain text or HTML)
	 * @param position
	 *            the side of the component: SwingConstants TOP, LEFT, BOTTOM or RIGHT
	 * @param delay
	 *            milliseconds until the balloon closes itself; 0 or less keeps it until
	 *            {@link #close()}
	 */
	public SCBalloonTipBox(JComponent owner, String message, int position, int delay) {
		this.owner = owner;
		this.message = message;
		this.position = position;
		this.delay = delay;
	}

	/**
	 * Shows the balloon beside its component. Nothing is shown while the component is not on
	 * screen.
	 */
	public void show() {
		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, so such a component gets no balloon. A second show while one is open is
		// ignored.
		if (owner == null || !owner.isShowing() || window != null) {
			return;
		}
		Window ancestor = SwingUtilities.getWindowAncestor(owner);
		window = new JWindow(ancestor);

		JLabel label = new JLabel(message);
		label.setOpaque(true);
		Color background = UIManager.getColor("ToolTip.background");
		if (background != null) {
			label.setBackground(background);
		}
		Color foreground = UIManager.getColor("ToolTip.foreground");
		if (foreground != null) {
			label.setForeground(foreground);
		}
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(4, 6, 4, 6)));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				close();
			}
		});
		window.getContentPane().add(label);
		// The balloon is packed before it is placed because TOP and LEFT need its size.
		window.pack();
		window.setLocation(getBalloonLocation(window.getSize()));
		window.setVisible(true);

		// With a delay of 0 or less no timer is made and the balloon stays until close.
		if (delay > 0) {
			hideTimer = new Timer(delay, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			// The timer fires once, so close runs a single time.
			hideTimer.setRepeats(false);
			hideTimer.start();
		}
	}

	/**
	 * Closes the balloon if it is shown.
	 */
	public void close() {
		// The timer is stopped first so it cannot fire after a manual close. Both fields are
		// cleared, so calling close again does nothing.
		if (hideTimer != null) {
			hideTimer.stop();
			hideTimer = null;
		}
		if (window != null) {
			window.dispose();
			window = null;
		}
	}

	/**
	 * @return the screen location of the balloon's top left corner for the position
	 */
	private Point getBalloonLocation(Dimension size) {
		// Example: component at (100,200), 80 by 20, balloon 120 by 30. TOP gives (100,168), LEFT
		// (-22,200), RIGHT (182,200), BOTTOM (100,222). Positions are not kept on screen, and any
		// other position value is treated as BOTTOM.
		Point origin = owner.getLocationOnScreen();
		int x;
		int y;
		switch (position) {
		case SwingConstants.TOP:
			x = origin.x;
			y = origin.y - size.height - GAP;
			break;
		case SwingConstants.LEFT:
			x = origin.x - size.width - GAP;
			y = origin.y;
			break;
		case SwingConstants.RIGHT:
			x = origin.x + owner.getWidth() + GAP;
			y = origin.y;
			break;
		default:
			x = origin.x;
			y = origin.y + owner.getHeight() + GAP;
			break;
		}
		return new Point(x, y);
	}
}

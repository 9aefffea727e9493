/*
 * Builds a non-modal dialog that the user cannot close, with a label over a progress bar;
 * CommandTask creates, updates and disposes it on the event thread.
 */
package com.telvizo.framework.progressbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * The small window that shows a running command's progress: a text and a busy bar. It does not
 * block its owner. Use it on the event dispatch thread.
 */
public class GPRProgressDialog extends JDialog {

	private static final long serialVersionUID = -2466314795311637829L;

	/**
	 * Starts as a space, so the label already has its text height when the dialog is first packed.
	 */
	private final JLabel messageLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar();

	/**
	 * @param owner
	 *            the frame the dialog is centred on, or null for the screen
	 * @param title
	 *            the dialog's title
	 */
	public GPRProgressDialog(Frame owner, String title) {
		// Non-modal, so setVisible returns at once and the thread waiting in invokeAndWait can go
		// on with the command.
		super(owner, title, false);
		// The close button does nothing; the dialog goes away only when its owner disposes it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(messageLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		progressBar.setPreferredSize(new Dimension(320, 18));
		getContentPane().add(panel);
		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the given text above the bar.
	 */
	public void setMessage(String message) {
		// Empty or null text becomes a space, which keeps the label's height; pack resizes the
		// dialog to fit longer text.
		messageLabel.setText(message == null || message.isEmpty() ? " " : message);
		pack();
	}

	/**
	 * Starts the busy animation.
	 */
	public void startAnimation() {
		progressBar.setIndeterminate(true);
	}

	/**
	 * Stops the busy animation and leaves the bar full.
	 */
	public void stopAnimation() {
		progressBar.setIndeterminate(false);
		// Setting the value to the maximum shows the bar full once it is no longer indeterminate.
		progressBar.setValue(progressBar.getMaximum());
	}
}

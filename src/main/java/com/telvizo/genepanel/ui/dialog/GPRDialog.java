/*
 * Gives every dialog one life cycle: construct it with an owner frame name, fill it with loadData,
 * show it with setVisible and end it with close. setVisible sizes and centres a dialog only when
 * it has no size yet, so a subclass that sets its own size keeps both its size and its position.
 */
package com.telvizo.genepanel.ui.dialog;

import javax.swing.JDialog;

import org.apache.commons.chain.Context;

import com.telvizo.cgh.ui.util.SureCallViewUtils;

/**
 * Base of the program's dialogs. A dialog is owned by the open frame with the name it is given
 * (for example "TriageFrame"); it is filled from a context by {@link #loadData(Context)} before it
 * is shown, and closed by {@link #close()}.
 */
public class GPRDialog extends JDialog {

	private static final long serialVersionUID = -5567385046322584716L;

	/**
	 * A dialog without an owner frame.
	 */
	public GPRDialog() {
		super();
	}

	/**
	 * @param ownerFrameName
	 *            the component name of the frame that owns the dialog; when no such frame is open
	 *            the dialog has no owner
	 */
	public GPRDialog(String ownerFrameName) {
		// The owner is looked up by name once, at construction, so a frame opened later does not
		// become the owner.
		super(SureCallViewUtils.getDialogOwnerFrame(ownerFrameName));
	}

	/**
	 * Fills the dialog from the context. Subclasses read their values here and return false when
	 * the dialog must not be shown.
	 * 
	 * @param context
	 *            the values the dialog shows
	 * @return true when the dialog is to be shown
	 */
	public boolean loadData(Context context) {
		// The base accepts any context, so a dialog that does not override this is always shown.
		return true;
	}

	/**
	 * Shows or hides the dialog. A dialog shown without a size of its own gets the size its
	 * content asks for, centred on its owner.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Example: a subclass that called setSize(700, 400) is shown at that size and is not
		// recentred; a dialog with no size is packed and centred first.
		if (visible && (getWidth() == 0 || getHeight() == 0)) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}

	/**
	 * Closes the dialog and releases its window.
	 */
	public void close() {
		// Hiding first runs the setVisible path; dispose then frees the native window.
		setVisible(false);
		dispose();
	}
}

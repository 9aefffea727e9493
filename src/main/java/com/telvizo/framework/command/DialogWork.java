/*
 * Shows a fresh dialog bean on the event thread for the command's context, and lets the chain go
 * on only when the dialog accepted the context and was shown.
 */
package com.telvizo.framework.command;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.GPRDialog;

import org.apache.commons.chain.Context;

/**
 * The step of a command that shows a dialog: a new instance of the dialog bean is given the
 * command's context and, when it accepts it, shown on the event thread. The dialog then runs the
 * commands its buttons name.
 */
public class DialogWork extends Work {

	private String dialogBeanName;

	@Override
	public boolean doJob(final Context context) {
		// An array lets the event-thread runnable hand its result back; invokeAndWait makes sure
		// it is set before it is read.
		final boolean[] shown = new boolean[1];
		CommandTask.onEventThread(new Runnable() {
			@Override
			public void run() {
				GPRDialog dialog = MainApp.getSpringAppContext().getBean(dialogBeanName, GPRDialog.class);
				if (dialog.loadData(context)) {
					dialog.setVisible(true);
					shown[0] = true;
				}
			}
		});
		// False when loadData refused the context or the event-thread code failed, and either case
		// ends the chain.
		return shown[0];
	}

	/**
	 * @param dialogBeanName
	 *            the name of a prototype GPRDialog bean
	 */
	public void setDialogBeanName(String dialogBeanName) {
		this.dialogBeanName = dialogBeanName;
	}
}

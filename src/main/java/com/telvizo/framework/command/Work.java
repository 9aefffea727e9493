/*
 * Adapts a doJob step to the commons-chain Command contract, and gives steps a way to reach the
 * progress dialog and error of the task running them.
 */
package com.telvizo.framework.command;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * One step of a command. A command is a chain of Work beans that {@link CommandManager} hands to
 * a {@link CommandTask}; each step reads and writes the shared {@link CommandContext}.
 * <p>
 * Work is a commons-chain {@link Command}: a step whose {@link #doJob(Context)} returns false
 * ends the chain, and the steps after it do not run.
 * <p>
 * While a step runs inside a {@link CommandTask}, its progress methods act on that task's
 * progress dialog. Outside a task they do nothing.
 */
public abstract class Work implements Command {

	/** Whether the task shows a progress dialog while this step's chain runs. */
	private boolean showProgress;

	/**
	 * Does the work of this step.
	 *
	 * @param context
	 *            the command's context, shared by every step of the chain
	 * @return true to go on with the next step, false to end the chain here
	 */
	public abstract boolean doJob(Context context);

	/**
	 * Runs {@link #doJob(Context)} as a chain step.
	 *
	 * @return true, which ends the chain, when doJob returned false
	 */
	@Override
	public boolean execute(Context context) throws Exception {
		// Inverts the result, because commons-chain treats true as "processing complete, stop",
		// while true from doJob means go on.
		return !doJob(context);
	}

	/**
	 * Shows the given text in the progress dialog of the running command.
	 */
	protected void setProgressBarMsg(String message) {
		// The running task is found through a thread-local set on the chain's thread, so these
		// helpers only work when called from that thread. From code run on the event thread, such
		// as the runnable in DialogWork, they do nothing.
		CommandTask task = CommandTask.current();
		if (task != null) {
			task.setProgressMessage(message);
		}
	}

	/**
	 * Stops the busy animation of the progress dialog; the dialog and its text stay.
	 */
	protected void stopProgressAnimation() {
		CommandTask task = CommandTask.current();
		if (task != null) {
			task.stopProgressAnimation();
		}
	}

	/**
	 * Hides the progress dialog of the running command, for instance before a modal question.
	 */
	protected void hideProgressDialog() {
		CommandTask task = CommandTask.current();
		if (task != null) {
			task.hideProgressDialog();
		}
	}

	/**
	 * Sets the error the running command shows to the user once its chain has ended.
	 */
	protected void setErrorMsg(String errorMessage) {
		CommandTask task = CommandTask.current();
		if (task != null) {
			task.setErrorMessage(errorMessage);
		}
	}

	/**
	 * @return whether the task shows a progress dialog while this step's chain runs
	 */
	public boolean isShowProgress() {
		return showProgress;
	}

	/**
	 * @param showProgress
	 *            whether the task shows a progress dialog while this step's chain runs
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}

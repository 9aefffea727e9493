/*
 * Runs one named command on a background thread as a Swing application-framework task. Before the
 * chain starts, it may open a progress dialog on the event thread. While the chain runs, a
 * thread-local points at the task, so Work steps can reach the dialog and the error text.
 * Afterwards, finished closes the dialog on the event thread, reports the error and calls the post
 * action. The chain result is true only when every step returned true from doJob.
 */
package com.telvizo.framework.command;

import com.telvizo.framework.progressbar.GPRProgressDialog;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Runs one command: its chain of Work beans over a {@link CommandContext}, in the background,
 * then its {@link PostCommandAction} on the event dispatch thread. A step that returns false ends
 * the chain. When a step of the chain asks for it, a progress dialog is shown while the chain
 * runs.
 */
public class CommandTask extends Task<Object, Object> {

	private static final Logger objLogger = Logger.getLogger(CommandTask.class.getName());

	/** The task whose chain runs on the current thread, for the progress methods of Work. */
	private static final ThreadLocal<CommandTask> RUNNING = new ThreadLocal<CommandTask>();

	private String cmdName;
	private List<Work> works;
	/** The commands of the manager that made the task, by name; null when made without one. */
	private Map<String, List<Work>> commands;
	/**
	 * Final and shared: the caller fills it before execution, and the post action reads what the
	 * steps left in it.
	 */
	private final CommandContext commandContext;
	private PostCommandAction postCommandAction;
	private GPRProgressDialog progressDialog;
	private String errorMessage;

	/**
	 * @param application
	 *            the application the task belongs to
	 * @param cmdName
	 *            the command's name
	 * @param works
	 *            the command's steps, in order
	 * @param commandContext
	 *            the context the steps run with
	 */
	public CommandTask(Application application, String cmdName, List<Work> works, CommandContext commandContext) {
		super(application);
		this.cmdName = cmdName;
		this.works = works;
		this.commandContext = commandContext;
	}

	/**
	 * @return the task whose chain runs on the calling thread, or null
	 */
	static CommandTask current() {
		return RUNNING.get();
	}

	/**
	 * Runs the chain. Returns whether every step went on to the next, that is whether the chain
	 * reached its end.
	 */
	@Override
	protected Object doInBackground() throws Exception {
		// The dialog is built and shown through invokeAndWait, so it exists before the first step
		// asks to update it; because it is not modal, the wait returns once it is visible.
		if (isProgressShown()) {
			onEventThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = new GPRProgressDialog(GenePanelUtility.getDialogOwnerFrame("TriageFrame"), cmdName);
					progressDialog.startAnimation();
					progressDialog.setVisible(true);
				}
			});
		}
		// Set only for the chain's duration and cleared in finally, so a reused worker thread
		// never sends progress to a finished task.
		RUNNING.set(this);
		try {
			objLogger.debug("Running command " + cmdName);
			// A new ChainBase is built for each run from the current works list, so a setCmdName
			// made before execution is honoured.
			ChainBase chain = new ChainBase(works.toArray(new Command[works.size()]));
			// ChainBase returns true when some step's execute returned true, which Work does when
			// doJob returns false; the value is inverted to mean the chain reached its end.
			boolean stopped = chain.execute(commandContext);
			return Boolean.valueOf(!stopped);
		} finally {
			RUNNING.remove();
		}
	}

	/**
	 * Closes the progress dialog, shows the error a step has set, and runs the post action.
	 */
	@Override
	protected void finished() {
		// Runs on the event thread after the chain ends, whether it completed, stopped or threw,
		// so the dialog is always disposed here.
		if (progressDialog != null) {
			progressDialog.dispose();
			progressDialog = null;
		}
		// Whitespace-only text is ignored, so a step can clear an earlier error by setting a blank
		// one.
		if (errorMessage != null && !errorMessage.trim().isEmpty()) {
			JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame("TriageFrame"), errorMessage,
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
		}
		// Runs even when a step stopped the chain; the action tells the cases apart from the
		// context.
		if (postCommandAction != null) {
			postCommandAction.execute();
		}
	}

	private boolean isProgressShown() {
		for (Work work : works) {
			// One step asking for progress is enough to show the dialog for the whole chain.
			if (work.isShowProgress()) {
				return true;
			}
		}
		return false;
	}

	void setProgressMessage(final String message) {
		// Updates the task's own message property as well as the dialog text.
		setMessage(message);
		onEventThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is null when no step asked for progress, which makes these updates do
				// nothing.
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		});
	}

	void stopProgressAnimation() {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.stopAnimation();
				}
			}
		});
	}

	void hideProgressDialog() {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setVisible(false);
				}
			}
		});
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Runs the given code on the event dispatch thread and waits for it; a failure is logged.
	 */
	static void onEventThread(Runnable runnable) {
		// On the event thread the code runs directly, since invokeAndWait may not be called from
		// that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the runnable may then not have run, and the caller
			// carries on regardless.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// Logged, not rethrown, so a failing UI update does not stop the chain.
			objLogger.error("Work on the event thread failed", e.getCause());
		}
	}

	/**
	 * @return the context the chain runs with; callers may add values before the task runs and
	 *         read the outcome afterwards
	 */
	public CommandContext getCommandContext() {
		return commandContext;
	}

	/**
	 * @param postCommandAction
	 *            what to do once the chain has run; replaces any action set before
	 */
	public void setPostCommandAction(PostCommandAction postCommandAction) {
		this.postCommandAction = postCommandAction;
	}

	/**
	 * @param cmdName
	 *            the name the task runs under, shown as the progress dialog's title; when the
	 *            manager that made the task knows a command of that name, the task runs that
	 *            command's chain instead, over the same context
	 */
	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
		// This changes the steps only before the task executes, because doInBackground reads works
		// once when it starts.
		if (commands != null && commands.containsKey(cmdName)) {
			works = commands.get(cmdName);
		}
	}

	/**
	 * @param commands
	 *            the commands, by name, of the manager that made the task
	 */
	void setCommands(Map<String, List<Work>> commands) {
		this.commands = commands;
	}
}

/*
 * Shared helpers that run the real triage program inside a test and drive its Swing components
 * from the test thread. A test copies the example job, starts the context on a private in-memory
 * database, then logs in and opens the frame, in that order, because the context reads settings
 * that point at the copy and the login takes its bean from that context. Helpers either run work
 * on the event thread with invokeAndWait or poll Window.getWindows every 20 ms for a dialog. Code
 * that shows a modal dialog must therefore be queued with later or invokeLater before waiting for
 * it. None of the waits time out, so a dialog that never shows keeps the test waiting.
 */
package com.telvizo.testsupport;

import com.telvizo.framework.component.IComponent;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Application;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the program's own wiring for a test: the example job folder copied to a temporary
 * folder, the context XML the program loads on an in-memory database, the login dialog driven
 * through its own components.
 */
public final class TriageTestSupport {

	/**
	 * This path is relative to the working directory, and it is also the text that gets replaced
	 * inside the copied files.
	 */
	private static final String EXAMPLE_JOB = "stubs/example-job";
	/**
	 * These files contain the example folder's path; each one must exist in the example job, or
	 * reading it throws and the copy fails.
	 */
	private static final String[] FILES_NAMING_THE_FOLDER = { "SureCallJobArgs.json", "pair/SureCallJobArgs.json",
			"single/Job_Context.properties", "single/jobInput.properties", "hostRecords.sql" };

	private TriageTestSupport() {
	}

	/**
	 * Copies the example job folder into the given folder, pointing its files at the copy.
	 */
	public static File copyExampleJob(File target) throws IOException {
		// what a run of the program wrote into the example folder (see .gitignore) stays behind
		FileUtils.copyDirectory(new File(EXAMPLE_JOB), target, file -> !file.getName().equals("GeneInfo.ser")
				&& !file.getName().startsWith("TriageOpenedBy") && !file.getName().equals("jobAudit.txt")
				&& !file.getName().equals("triage_settings"));
		// Each listed file is rewritten so that the example folder's relative path becomes the
		// copy's absolute path; for example, stubs/example-job/single becomes <copy>/single.
		for (String name : FILES_NAMING_THE_FOLDER) {
			File file = new File(target, name);
			String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
			// This is a plain text replace, so every occurrence changes, including ones inside
			// longer paths.
			FileUtils.writeStringToFile(file, text.replace(EXAMPLE_JOB, target.getAbsolutePath()), StandardCharsets.UTF_8);
		}
		return target;
	}

	/**
	 * Loads the program's context as the start does, on a new in-memory database that holds the
	 * host records of the job copy and with the reference folder of the copy, and runs the
	 * startup component.
	 */
	public static ClassPathXmlApplicationContext startContext(File jobCopy) {
		// getInstance with the class creates the application instance on its first call;
		// waitForTasks later reads that instance's task service.
		Application.getInstance(MainApp.class);
		// System.nanoTime gives every start a new, empty database, and DB_CLOSE_DELAY=-1 keeps it
		// alive after its last connection closes; false keeps these settings out of the user's
		// saved file.
		PipelineUtil.setProperty("DB_URL", "jdbc:h2:mem:triage" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", false);
		PipelineUtil.setProperty("HOST_RECORDS_SCRIPT", new File(jobCopy, "hostRecords.sql").getPath(), false);
		PipelineUtil.setProperty("ANNOTATION_DIR", new File(jobCopy, "reference").getPath(), false);
		// The context is built only after the settings above, so the beans created now see the new
		// database and folders.
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(MainApp.CONTEXT_FILE);
		MainApp.setSpringAppContext(context);
		// a new start: no triage frame is open yet (the program allows one at a time)
		MainApp.nTriageFrames = 0;
		// Startup runs after setSpringAppContext, so code that reaches the context through MainApp
		// during startup finds this one.
		context.getBean("triageViewerStartup", IComponent.class).init();
		return context;
	}

	/**
	 * Shows the login dialog, fills in the job folder and presses OK, as a user does.
	 *
	 * @return the login dialog, closed when it accepted the folder
	 */
	public static JDialog login(File jobFolder) throws Exception {
		// The login bean comes from the context that startContext installed, so startContext must
		// have run first.
		final IComponent loginDialog = MainApp.getSpringAppContext().getBean("loginDialog", IComponent.class);
		// init runs on a thread of its own because it may not return while the dialog shows; the
		// thread is a daemon so that a dialog left open does not keep the JVM alive.
		Thread shown = new Thread(loginDialog::init, "login");
		shown.setDaemon(true);
		shown.start();
		// the login's dialog is the one with its OK button; a dialog an earlier test left open is not
		JDialog[] shownDialog = new JDialog[1];
		// Polls until a showing dialog holds a button with the OK text; the one-element array
		// carries the found dialog out of the lambda.
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && find((JDialog) window, AbstractButton.class)
						.stream().anyMatch(b -> "150071".equals(b.getText()))) {
					shownDialog[0] = (JDialog) window;
					return true;
				}
			}
			return false;
		});
		JDialog dialog = shownDialog[0];
		List<JTextField> fields = find(dialog, JTextField.class);
		// The job folder goes into the last text field in layout order.
		SwingUtilities.invokeAndWait(() -> fields.get(fields.size() - 1).setText(jobFolder.getAbsolutePath()));
		AbstractButton ok = find(dialog, AbstractButton.class).stream().filter(b -> "150071".equals(b.getText()))
				.findFirst().get();
		// The click is queued rather than waited on, because pressing OK may open further dialogs
		// that would block invokeAndWait.
		SwingUtilities.invokeLater(ok::doClick);
		flushEvents();
		return dialog;
	}

	/**
	 * Logs in on the job folder and opens the triage frame on it, as the start does.
	 */
	public static SureCallTriageFrame openJob(File jobFolder) throws Exception {
		login(jobFolder);
		SureCallTriageFrame[] frame = new SureCallTriageFrame[1];
		// The frame is created on the event thread, and the one-element array brings it back to
		// the test thread.
		SwingUtilities.invokeAndWait(() -> frame[0] = MainApp.openTriageFrame());
		flushEvents();
		return frame[0];
	}

	/** Lets the event thread run everything queued so far, twice over. */
	public static void flushEvents() throws Exception {
		// The first empty task waits for everything queued before it; the second also covers
		// events that those tasks queued while running, one level deep.
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Waits until a dialog shows and returns it. */
	public static JDialog waitForDialog() throws InterruptedException {
		// Returns the first showing dialog in Window.getWindows order, which may be a dialog
		// opened earlier and still showing.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a dialog of a type shows and returns it. */
	public static <T extends Window> T waitForDialog(Class<T> type) throws InterruptedException {
		// Polls the same way as the method above, filtered by class; the type need not be a
		// JDialog.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Checks the open job out for the logged-in user, as StatusActions.checkOut does from the
	 * menu, and waits until it is done.
	 */
	public static void checkOut() throws Exception {
		com.telvizo.genepanel.action.impl.StatusActions actions = MainApp.getSpringAppContext().getBean("statusActions",
				com.telvizo.genepanel.action.impl.StatusActions.class);
		org.jdesktop.application.Task<?, ?>[] task = new org.jdesktop.application.Task<?, ?>[1];
		// The action method runs on the event thread, execute runs the task in the background, get
		// blocks until that work is done, and the flush lets what the task queued on the event
		// thread run.
		SwingUtilities.invokeAndWait(() -> task[0] = actions.checkOut());
		task[0].execute();
		task[0].get();
		flushEvents();
	}

	/**
	 * Runs an @Action method on the event thread, as a menu item does, and starts the task it
	 * returns in the background (its dialogs then show while the caller drives them).
	 *
	 * @return the task, or null when the action returned none
	 */
	public static org.jdesktop.application.Task<?, ?> runAction(java.util.concurrent.Callable<org.jdesktop.application.Task<?, ?>> action)
			throws Exception {
		org.jdesktop.application.Task<?, ?> task = taskOf(action);
		if (task != null) {
			// execute hands the task to its worker pool and returns at once; the caller waits for
			// the task if it needs to.
			task.execute();
		}
		return task;
	}

	/**
	 * Runs an @Action method that first asks for a file, as a click does: picks the file in the
	 * chooser the action shows, then starts the task the action returns.
	 */
	public static void runActionWithFile(java.util.concurrent.Callable<org.jdesktop.application.Task<?, ?>> action,
			File file) throws Exception {
		// later queues the action so it can show the chooser without blocking this thread; get
		// returns the task once the action has returned it, after the chooser has closed.
		java.util.concurrent.Future<org.jdesktop.application.Task<?, ?>> task = later(action);
		chooseFile(file);
		task.get().execute();
	}

	/**
	 * Shows a tab of the triage frame, as a click on it does.
	 *
	 * @return the tab's table
	 */
	public static javax.swing.JTable selectTab(SureCallTriageFrame frame, int index) throws Exception {
		// Selecting and then flushing lets the tab build its table before it is returned; index i
		// of the tabbed pane is used as index i of getTabs.
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(index));
		flushEvents();
		return frame.getTablePanel().getTabs().get(index).getTable();
	}

	/** Clicks the header of a view column, as a user does to sort the table by it. */
	public static void clickHeader(javax.swing.JTable table, int viewColumn) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.table.JTableHeader header = table.getTableHeader();
			java.awt.Rectangle rect = header.getHeaderRect(viewColumn);
			// A single left click three pixels in from the header cell's left edge at half its
			// height, dispatched directly with no press or release before it.
			header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, rect.x + 3, rect.y + rect.height / 2, 1, false,
					java.awt.event.MouseEvent.BUTTON1));
		});
		flushEvents();
	}

	/** Types a note into a row of a tab of the triage frame, as the Notes cell editor does. */
	public static void setNote(SureCallTriageFrame frame, int tab, int row, String note) throws Exception {
		com.telvizo.genepanel.ui.model.SureCallTableModel model = frame.getTablePanel().getTabs().get(tab).getModel();
		// The Notes column is found by its display name in the model, so row and column are model
		// indexes, not view positions.
		int notes = com.telvizo.cgh.ui.util.SureCallViewUtils.getColumnIndexForModel(model,
				com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName());
		SwingUtilities.invokeAndWait(() -> model.setValueAt(note, row, notes));
	}

	/**
	 * Waits until the genome view that an AIO or CytoSeq job loads in the background has loaded:
	 * its "Completed" event adds the below-threshold track items to the View menu. A frame is
	 * closed only after that, as a user would.
	 */
	public static void waitForGenomeView(SureCallTriageFrame frame) throws Exception {
		// Polls for the submenu titled with the text of message 151136, with no time limit.
		String showRegions = com.telvizo.genepanel.utility.Messages.getMessage(151136);
		while (frame.getTriageMenuPanel().getSubMenu(showRegions) == null) {
			Thread.sleep(20);
		}
		flushEvents();
	}

	/**
	 * Runs an @Action method on the event thread, as a menu item does, runs the task it returns
	 * on a background thread and waits until the task has finished, post action included. Use
	 * {@link #runInBackground} when the task shows a dialog that the caller drives.
	 *
	 * @return the task, or null when the action returned none
	 */
	public static org.jdesktop.application.Task<?, ?> runAndWait(
			java.util.concurrent.Callable<org.jdesktop.application.Task<?, ?>> action) throws Exception {
		org.jdesktop.application.Task<?, ?> task = taskOf(action);
		if (task != null) {
			// Task is a Runnable, so a plain thread can run it here, and join then gives a
			// definite end to its background work.
			Thread worker = new Thread(task, "task");
			worker.start();
			worker.join();
			// the task's finished() was queued on the event thread before run() returned
			flushEvents();
		}
		return task;
	}

	/**
	 * Runs an @Action method on the event thread, as a menu item does, and starts the task it
	 * returns on a background thread, so that the caller can drive the dialogs it shows. Once the
	 * thread has ended (join), one {@link #flushEvents()} runs the task's post action.
	 *
	 * @return the thread running the task, or null when the action returned none
	 */
	public static Thread runInBackground(java.util.concurrent.Callable<org.jdesktop.application.Task<?, ?>> action)
			throws Exception {
		// Returns the thread without waiting, so the caller can drive the task's dialogs and join
		// the thread later.
		org.jdesktop.application.Task<?, ?> task = taskOf(action);
		if (task == null) {
			return null;
		}
		Thread worker = new Thread(task, "task");
		worker.start();
		return worker;
	}

	private static org.jdesktop.application.Task<?, ?> taskOf(
			java.util.concurrent.Callable<org.jdesktop.application.Task<?, ?>> action) throws Exception {
		org.jdesktop.application.Task<?, ?>[] task = new org.jdesktop.application.Task<?, ?>[1];
		// The action runs on the event thread and the array carries its result out; a checked
		// exception is wrapped, so invokeAndWait throws it to the caller as an
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				task[0] = action.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return task[0];
	}

	/**
	 * Waits until the application runs no task any more (a command a dialog started, for
	 * instance), then lets the event thread catch up.
	 */
	public static void waitForTasks() throws Exception {
		// Flushing first lets actions queued so far submit their tasks, so the task list is not
		// read as empty too early.
		flushEvents();
		while (!Application.getInstance().getContext().getTaskService().getTasks().isEmpty()) {
			Thread.sleep(20);
		}
		// The last flush runs what the finished tasks queued on the event thread.
		flushEvents();
	}

	/**
	 * Makes BrowserLauncher hand the pages and files it opens to a script that writes each into
	 * the given file, one a line, in place of the system's browser.
	 */
	public static void recordOpenedPages(File opened) throws IOException {
		File script = new File(opened.getParentFile(), "browser.sh");
		// The script appends its first argument and a newline to the record file, whose path is
		// put in single quotes; it needs a POSIX shell.
		FileUtils.writeStringToFile(script, "#!/bin/sh\necho \"$1\" >> '" + opened.getAbsolutePath() + "'\n",
				StandardCharsets.UTF_8);
		// Marked executable so that the browser command can run it directly; false keeps the
		// setting out of the user's saved file.
		script.setExecutable(true);
		PipelineUtil.setProperty("BROWSER_COMMAND", script.getAbsolutePath(), false);
	}

	/** Waits until the browser script of {@link #recordOpenedPages} has written a page. */
	public static String waitForOpenedPage(File opened) throws Exception {
		// Waits for any bytes, then rereads until the content ends with a newline, since the
		// script may be caught part way through a write.
		waitUntil(() -> opened.length() > 0);
		String page;
		do {
			page = FileUtils.readFileToString(opened, StandardCharsets.UTF_8);
		} while (!page.endsWith("\n"));
		// The file is deleted so the next call waits for a new page; if two pages were written,
		// both come back together, one per line.
		opened.delete();
		return page.trim();
	}

	/** The button of a text inside a container. */
	public static AbstractButton button(Container container, String text) {
		// Takes the first match, depth first through the component tree; with no match, get throws
		// NoSuchElementException.
		return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Runs code on the event thread without waiting for it, as a click does, so that the caller
	 * can drive the modal dialogs the code shows; the future gives its result.
	 */
	public static <T> java.util.concurrent.Future<T> later(java.util.concurrent.Callable<T> code) {
		// FutureTask is a Runnable, so the event queue runs it; get on the future blocks until it
		// has run and rethrows its exception wrapped in an ExecutionException.
		java.util.concurrent.FutureTask<T> future = new java.util.concurrent.FutureTask<T>(code);
		SwingUtilities.invokeLater(future);
		return future;
	}

	/** Waits until a dialog with a message or question (JOptionPane) shows and returns its pane. */
	public static javax.swing.JOptionPane waitForOptionPane() throws InterruptedException {
		// Returns the first JOptionPane found in any showing dialog; other dialogs are passed
		// over.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					List<javax.swing.JOptionPane> panes = find((JDialog) window, javax.swing.JOptionPane.class);
					if (!panes.isEmpty()) {
						return panes.get(0);
					}
				}
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a file chooser (an open or save dialog) shows and returns it. */
	public static javax.swing.JFileChooser waitForFileChooser() throws InterruptedException {
		// Polls like waitForOptionPane, but for a chooser; unlike chooseFile, it does not skip
		// choosers already answered.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					List<javax.swing.JFileChooser> choosers = find((JDialog) window, javax.swing.JFileChooser.class);
					if (!choosers.isEmpty()) {
						return choosers.get(0);
					}
				}
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Puts a job's record in a state as the status workers leave it: the job status, the user who
	 * holds the record ("" for nobody) and the record status (0 none, 1 checked in, 2 checked
	 * out, 3 signed off).
	 */
	public static void setRecord(String jobId, String jobStatus, String holder, int recordStatus) {
		com.telvizo.genepanel.entities.dao.IGPREntityDao jobDao = com.telvizo.genepanel.bean.utils.MostUsedBeans
				.getIgprFactoryInstance().getGPREntityDao("JobDao");
		jobDao.updateEntityData(jobId, "UPDATE_JOB_STATUS", jobStatus, null);
		// With no USER_ID row for the job, both rows are inserted; otherwise both are updated. The
		// argument order differs: the job ID comes first for an insert and last for an update.
		if ((int) jobDao.getEntityData(jobId, "COUNT_FOR_USER_ID", null) < 1) {
			jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { jobId, "USER_ID", holder }, null);
			jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { jobId, "RECORD_STATUS", recordStatus }, null);
		} else {
			jobDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { holder, "USER_ID", jobId }, null);
			jobDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] { recordStatus, "RECORD_STATUS", jobId }, null);
		}
	}

	/** Waits until the condition holds. */
	public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms with no time limit.
		while (!condition.getAsBoolean()) {
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until a file chooser shows, picks the file (or folder) in it and approves, as a user
	 * does.
	 */
	public static void chooseFile(File file) throws Exception {
		javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
		Window[] shown = new Window[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				// Windows already answered are skipped, so a chooser that has not yet hidden after
				// approval is not answered twice.
				if (window instanceof JDialog && window.isShowing() && !ANSWERED_CHOOSERS.contains(window)) {
					List<javax.swing.JFileChooser> choosers = find((JDialog) window, javax.swing.JFileChooser.class);
					if (!choosers.isEmpty()) {
						chooser[0] = choosers.get(0);
						shown[0] = window;
						return true;
					}
				}
			}
			return false;
		});
		ANSWERED_CHOOSERS.add(shown[0]);
		// The file is selected and approved in one event-thread task, so the chooser has the file
		// before it closes.
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
		// Returns only once the chooser window is hidden.
		waitUntil(() -> !shown[0].isShowing());
	}

	/** The file chooser windows chooseFile has answered already. */
	private static final java.util.Set<Window> ANSWERED_CHOOSERS = java.util.Collections
			.newSetFromMap(new java.util.WeakHashMap<Window, Boolean>());

	/**
	 * Waits until a message or question shows and answers it with the option (JOptionPane's
	 * YES_OPTION, NO_OPTION, OK_OPTION); fails when it is another message.
	 */
	public static void answer(String message, int option) throws Exception {
		javax.swing.JOptionPane pane = waitForOptionPane();
		// The message is compared through String.valueOf, so a message that is not a string is
		// compared by its toString; a different message fails the test and shows both texts.
		org.junit.Assert.assertEquals(message, String.valueOf(pane.getMessage()));
		// Setting the value is what a click on that option does, and the dialog showing the pane
		// then closes.
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
	}

	/**
	 * The texts a PDF written by FOP shows, one per text run, in the order they are drawn (FOP
	 * deflates its page streams and draws each run as "[(text)] TJ").
	 */
	public static List<String> pdfText(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char and back unchanged, so binary stream data survives
		// the round trip through a String.
		String raw = new String(FileUtils.readFileToByteArray(pdf), StandardCharsets.ISO_8859_1);
		List<String> texts = new ArrayList<String>();
		// Matches the keyword stream followed by its line end, but not the stream inside
		// endstream; the data starts right after the match.
		java.util.regex.Matcher stream = java.util.regex.Pattern.compile("(?<!end)stream\r?\n").matcher(raw);
		while (stream.find()) {
			int end = raw.indexOf("endstream", stream.end());
			java.util.zip.Inflater inflater = new java.util.zip.Inflater();
			inflater.setInput(raw.substring(stream.end(), end).getBytes(StandardCharsets.ISO_8859_1));
			java.io.ByteArrayOutputStream page = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try {
				// needsInput ends the loop on a truncated stream instead of letting it loop
				// forever.
				while (!inflater.finished() && !inflater.needsInput()) {
					page.write(buffer, 0, inflater.inflate(buffer));
				}
			} catch (java.util.zip.DataFormatException notDeflated) {
				// A stream that does not inflate, such as a font or an image, raises
				// DataFormatException and is skipped.
				continue;
			}
			// Each TJ array gives one text, with its strings joined and the kerning numbers
			// between them dropped; for example, [(Gen)-20(es)] TJ gives Genes.
			java.util.regex.Matcher run = java.util.regex.Pattern.compile("\\[(.*?)\\] TJ")
					.matcher(page.toString("ISO-8859-1"));
			while (run.find()) {
				StringBuilder text = new StringBuilder();
				// a string runs to its first unescaped ")"; "\(" and "\)" stand for the brackets
				java.util.regex.Matcher part = java.util.regex.Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)")
						.matcher(run.group(1));
				while (part.find()) {
					// Each backslash pair keeps only its second character, so \\ becomes a single
					// backslash.
					text.append(part.group(1).replaceAll("\\\\(.)", "$1"));
				}
				texts.add(text.toString());
			}
		}
		return texts;
	}

	/** The message of a message or question (JOptionPane) that shows, or null when none shows. */
	public static String shownMessage() {
		// Returns without waiting: it stops at the first pane of the first showing dialog that
		// holds one, and returns null when none shows.
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				for (javax.swing.JOptionPane pane : find((JDialog) window, javax.swing.JOptionPane.class)) {
					return String.valueOf(pane.getMessage());
				}
			}
		}
		return null;
	}

	/** The components of a type inside a container, in the order they are laid out. */
	public static <T> List<T> find(Container container, Class<T> type) {
		// Searches depth first in getComponents order, and a match that is itself a container is
		// searched too; windows owned by the container are not among its components and are not
		// searched.
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}

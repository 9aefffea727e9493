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

	private static final String EXAMPLE_JOB = "stubs/example-job";
	private static final String[] FILES_NAMING_THE_FOLDER = { "SureCallJobArgs.json", "pair/SureCallJobArgs.json",
			"single/Job_Context.properties", "single/jobInput.properties", "hostRecords.sql" };

	private TriageTestSupport() {
	}

	/**
	 * Copies the example job folder into the given folder, pointing its files at the copy.
	 */
	public static File copyExampleJob(File target) throws IOException {
		FileUtils.copyDirectory(new File(EXAMPLE_JOB), target);
		for (String name : FILES_NAMING_THE_FOLDER) {
			File file = new File(target, name);
			String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(file, text.replace(EXAMPLE_JOB, target.getAbsolutePath()), StandardCharsets.UTF_8);
		}
		return target;
	}

	/**
	 * Loads the program's context as the start does, on a new in-memory database that holds the
	 * host records of the job copy, and runs the startup component.
	 */
	public static ClassPathXmlApplicationContext startContext(File jobCopy) {
		Application.getInstance(MainApp.class);
		PipelineUtil.setProperty("DB_URL", "jdbc:h2:mem:triage" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", false);
		PipelineUtil.setProperty("HOST_RECORDS_SCRIPT", new File(jobCopy, "hostRecords.sql").getPath(), false);
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(MainApp.CONTEXT_FILE);
		MainApp.setSpringAppContext(context);
		context.getBean("triageViewerStartup", IComponent.class).init();
		return context;
	}

	/**
	 * Shows the login dialog, fills in the job folder and presses OK, as a user does.
	 *
	 * @return the login dialog, closed when it accepted the folder
	 */
	public static JDialog login(File jobFolder) throws Exception {
		final IComponent loginDialog = MainApp.getSpringAppContext().getBean("loginDialog", IComponent.class);
		Thread shown = new Thread(loginDialog::init, "login");
		shown.setDaemon(true);
		shown.start();
		JDialog dialog = waitForDialog();
		List<JTextField> fields = find(dialog, JTextField.class);
		SwingUtilities.invokeAndWait(() -> fields.get(fields.size() - 1).setText(jobFolder.getAbsolutePath()));
		AbstractButton ok = find(dialog, AbstractButton.class).stream().filter(b -> "150071".equals(b.getText()))
				.findFirst().get();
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
		SwingUtilities.invokeAndWait(() -> frame[0] = MainApp.openTriageFrame());
		flushEvents();
		return frame[0];
	}

	/** Lets the event thread run everything queued so far, twice over. */
	public static void flushEvents() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Waits until a dialog shows and returns it. */
	public static JDialog waitForDialog() throws InterruptedException {
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(20);
		}
	}

	/** The components of a type inside a container, in the order they are laid out. */
	public static <T> List<T> find(Container container, Class<T> type) {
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

/*
 * Builds a CommandManager whose "generatePdfReport" command holds two Spring-provided workers,
 * runs it while the target report file is locked through a FileChannel, and then checks the task's
 * result, the dialogs raised and the file's content. While the task runs, the test polls the Swing
 * windows, records each option pane's message and answers NO, so the task is never left waiting on
 * a dialog.
 */
package com.telvizo.framework.command;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/**
 * A command runs its Work steps in order and ends at the first one that returns false: here the
 * program's PDF step refuses a report file another program holds, so the step that offers to
 * open the report (the HTML report commands' last step) never runs.
 */
public class CommandChainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aReportStepRefusingALockedFileEndsTheCommand() throws Exception {
		ApplicationContext context = startContext(copyExampleJob(tmp.newFolder("job")));
		CommandManager manager = new CommandManager();
		// Order matters: the open-report worker is second, so it runs only if the PDF worker
		// returns true.
		manager.setCommands(Collections.singletonMap("generatePdfReport",
				Arrays.asList(context.getBean("generatePDFReportWorker", Work.class),
						context.getBean("openReportFileWorker", Work.class))));
		File report = tmp.newFile("report.pdf");
		// Known content lets the last assertion show that the locked file was not overwritten.
		FileUtils.writeStringToFile(report, "kept", StandardCharsets.UTF_8);
		Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("saveFilePath", report);
		payload.put("xmlFilePath", tmp.newFile("report.xml"));

		List<Object> messages = new ArrayList<Object>();
		CommandTask task = manager.getCommandTask("generatePdfReport", payload);
		// The lock is held on a channel of this test's own for the whole run, and the lock and
		// file are released when the try ends, before the final sweep of dialogs.
		try (RandomAccessFile viewer = new RandomAccessFile(report, "rw"); FileLock held = viewer.getChannel().lock()) {
			task.execute();
			// Polls every 20 ms, closing any dialog shown meanwhile, until the task reports done.
			while (!task.isDone()) {
				answerMessages(messages);
				Thread.sleep(20);
			}
		}
		// A last sweep catches a dialog shown just before isDone turned true.
		answerMessages(messages);

		assertEquals(Boolean.FALSE, task.get());
		// Exactly one dialog must have appeared, and its message is compared as printed.
		assertEquals("[150459]", messages.toString());
		assertEquals("kept", FileUtils.readFileToString(report, StandardCharsets.UTF_8));
	}

	/** Notes the message of each message dialog shown and closes it. */
	private static void answerMessages(final List<Object> messages) throws Exception {
		// Runs on the event dispatch thread because it reads and changes Swing components; setting
		// a value on the pane is what closes its dialog.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					for (JOptionPane pane : find((JDialog) window, JOptionPane.class)) {
						messages.add(pane.getMessage());
						pane.setValue(JOptionPane.NO_OPTION);
					}
				}
			}
		});
	}
}

/*
 * Checks the audit trail of a job that has been checked out and in once. The dialog's text lists
 * exactly those two steps. Export writes the same text to the chosen file. Exporting into a folder
 * that does not exist is reported and leaves no file behind. The context, job and static actions
 * are shared by both tests, so each test must dispose the dialog it opens before the next one
 * waits for a new dialog.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The audit trail (StatusActions.auditTrail, AuditTrailDialog): view and export. */
public class AuditTrailTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static StatusActions actions;

	/** The job opens once (the program allows one triage frame), and is checked out and in. */
	@BeforeClass
	public static void openTheExampleJobAndCheckItOutAndIn() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(job);
		actions = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
		// checkOut is awaited so that checkIn finds the job checked out. checkIn is only started,
		// because it shows an AuditTrailDialog that must be answered first. Its button is pressed
		// on the event thread, and then the remaining tasks are awaited.
		runAndWait(actions::checkOut);
		runAction(actions::checkIn);
		SwingUtilities.invokeAndWait(button(waitForDialog(AuditTrailDialog.class), "150071")::doClick);
		waitForTasks();
	}

	@Test
	public void theAuditTrailShowsTheJobsStepsAndExportsThem() throws Exception {
		AuditTrailDialog dialog = showAuditTrail();
		String shown = find(dialog, JTextArea.class).get(0).getText().trim();
		// the check-out and the check-in, one line each
		String[] steps = shown.split("\n");
		// Besides the line count, the ending of each line shows which step it records.
		assertEquals(2, steps.length);
		assertTrue(steps[0].endsWith(" 150523"));
		assertTrue(steps[1].endsWith(" 150926"));

		File export = new File(tmp.getRoot(), "audit.txt");
		export(dialog, export);
		// Export is followed by a question, which is declined here so the test can go on.
		answer("150989 150494", JOptionPane.NO_OPTION);

		// Both sides are trimmed, so a trailing newline in the file or the text area does not
		// matter.
		assertEquals(shown, FileUtils.readFileToString(export, StandardCharsets.UTF_8).trim());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	public void anExportIntoAMissingFolderIsReported() throws Exception {
		AuditTrailDialog dialog = showAuditTrail();
		// The missing folder is never created, so the write has to fail.
		File export = new File(tmp.getRoot(), "missing/audit.txt");

		export(dialog, export);
		// The failure message is acknowledged with OK; the audit dialog stays open and is disposed
		// below.
		answer("150990", JOptionPane.OK_OPTION);

		assertFalse(export.exists());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private static AuditTrailDialog showAuditTrail() throws Exception {
		// The action is only started, and the dialog is then waited for, so the test thread is not
		// held up while the dialog shows.
		runAction(actions::auditTrail);
		return waitForDialog(AuditTrailDialog.class);
	}

	/** Presses Export and saves to the file. */
	private static void export(AuditTrailDialog dialog, File file) throws Exception {
		// The button is pressed through later rather than invokeAndWait, because the press opens a
		// file chooser that chooseFile then has to answer from this thread.
		later(() -> {
			button(dialog, "150323").doClick();
			return null;
		});
		chooseFile(file);
	}
}

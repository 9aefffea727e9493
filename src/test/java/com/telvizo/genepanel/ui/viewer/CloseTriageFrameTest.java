/*
 * Closes the triage frame by sending WINDOW_CLOSING, as the window's close button does, and checks
 * what closing does to the job folder and to the database's triage-open flag. In the first test a
 * note change on a checked-out job makes closing ask the check-in question. There, Cancel leaves
 * everything as it was, while No discards the change, deletes the audit and this host's lock file,
 * and clears the flag. The second test plants a lock file and an open flag for EXJOB002, as a
 * viewer on this host would leave them, and checks that closing clears both, along with the open
 * job's flag.
 */
package com.telvizo.genepanel.ui.viewer;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Closing the triage frame: the check-in question for a checked-out job with triage
 * changes, and the triages of this host that a viewer left open marked closed.
 */
public class CloseTriageFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void noDiscardsTheChangesAndCancelKeepsTheFrameOpen() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		// Checked out first, so that the note below is a triage change that closing asks about.
		runAndWait(MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class)::checkOut);
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(2).getModel();
		// Set on the model directly, by model column, with no cell editor involved.
		SwingUtilities.invokeAndWait(() -> variants.setValueAt("germline", 0, variants.findColumn("Notes")));
		File audit = new File(job, "jobAudit.txt");

		JOptionPane question = close(frame);
		// The question's message is a JPanel whose first text area lists the changes, with the
		// note in quotes.
		String shown = find((JPanel) question.getMessage(), JTextArea.class).get(0).getText();
		assertTrue(shown, shown.contains("'germline'"));
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.CANCEL_OPTION));
		// Lets the Cancel answer be handled before the frame is checked.
		flushEvents();
		assertTrue(frame.isDisplayable());
		// The audit written for the change is still there after Cancel.
		assertTrue(audit.isFile());

		JOptionPane again = close(frame);
		SwingUtilities.invokeAndWait(() -> again.setValue(JOptionPane.NO_OPTION));
		// Disposal follows the answer on the event thread, so the test waits for it.
		waitUntil(() -> !frame.isDisplayable());
		assertFalse(audit.exists());
		// With No, the note is not written into S1.vcf.
		assertFalse(FileUtils.readFileToString(new File(job, "S1.vcf"), StandardCharsets.UTF_8).contains("germline"));
		assertFalse(new File(job, "TriageOpenedBy" + PipelineUtil.getLocalHostName() + ".lock").exists());
		// 0 is the closed value of the flag, compared as an Integer.
		assertEquals(0, jobDao().getEntityData("EXJOB001", "IS_JOB_TRIAGE_OPEN", null));
	}

	@Test
	public void closingMarksClosedTheTriagesAViewerOfThisHostLeftOpen() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File jobOutput = tmp.newFolder("jobs");
		startContext(job);
		// JOB_OUTPUT_DIR points at the temporary folder, so closing looks for other jobs' locks
		// under it, in the job ID and sample folders.
		PipelineUtil.setProperty("JOB_OUTPUT_DIR", jobOutput.getPath(), false);
		// the normal sample's job was open in a viewer of this host that ended without closing it
		File staleLock = new File(jobOutput, "EXJOB002/S1N/TriageOpenedBy" + PipelineUtil.getLocalHostName() + ".lock");
		FileUtils.touch(staleLock);
		// Marks EXJOB002 open in the database, matching the lock file left behind.
		jobDao().updateEntityData(null, "UPDATE_TRIAGE_OPEN", new Object[] { "EXJOB002" }, null);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		// Opening the frame sets the open job's flag to 1.
		assertEquals(1, jobDao().getEntityData("EXJOB001", "IS_JOB_TRIAGE_OPEN", null));

		// invokeAndWait works here: nothing is checked out or changed, so no question blocks the
		// close and the frame is disposed when the call returns.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

		assertFalse(frame.isDisplayable());
		assertFalse(staleLock.exists());
		assertEquals(0, jobDao().getEntityData("EXJOB002", "IS_JOB_TRIAGE_OPEN", null));
		assertEquals(0, jobDao().getEntityData("EXJOB001", "IS_JOB_TRIAGE_OPEN", null));
	}

	/** Closes the frame as its window's close button does and returns the question it asks. */
	private static JOptionPane close(SureCallTriageFrame frame) throws Exception {
		// invokeLater, because the check-in question is modal and would block an invokeAndWait;
		// waitForOptionPane then returns the pane on the test thread.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		return waitForOptionPane();
	}

	private static IGPREntityDao jobDao() {
		// The DAO named "JobDao", used to read and set the triage-open flag by job ID.
		return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
	}
}

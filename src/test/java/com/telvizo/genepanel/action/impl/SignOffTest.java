/*
 * Exercises sign-off on one example job that is opened once for the class. Each test first
 * rewrites the job's record with setRecord, so it starts from a known status and holder whatever
 * the previous test left. The tests then drive check-out, check-in and sign-off through the
 * StatusActions and ReportPDFActions beans. They read the outcome from the job DAO's status, the
 * record status, the VCF notes, the frame's menus and the audit steps. The signOff helper answers
 * the sign-off question and the report save dialog, and hands back the task unstarted so each test
 * controls when it runs.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.setNote;
import static com.telvizo.testsupport.TriageTestSupport.setRecord;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForFileChooser;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.AuditTrailDialog;
import com.telvizo.genepanel.ui.dialog.SummaryDialog;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sign off (ReportPDFActions.signOff, the sign-off commands, SignOffWorker). */
public class SignOffTest {

	/**
	 * The job id used for every record, status and audit lookup in these tests.
	 */
	private static final String JOB_ID = "EXJOB001";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;

	/** The job opens once: the program allows one triage frame. Each test sets the record it needs. */
	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		waitForGenomeView(frame);
		// the variants, which the tests triage
		selectTab(frame, 2);
	}

	@Test
	public void signingOffWithoutAReportChecksInTheTriageAndSignsTheJobOff() throws Exception {
		// The record is reset to "Completed" with no holder, so the check-out that follows starts
		// from the same state in every test.
		setRecord(JOB_ID, "Completed", "", 0);
		runAndWait(statusActions()::checkOut);
		// Notes are set on rows 0 and 1 of the variant tab; after sign-off they must be written
		// into the job's S1.vcf as "Notes=" values.
		setNote(frame, 2, 0, "pathogenic");
		setNote(frame, 2, 1, "benign");

		// A null report file makes the helper cancel the save dialog, so this sign-off goes on
		// without producing a report.
		Task<?, ?> signOff = signOff(null);
		signOff.execute();
		signOff.get();

		assertEquals("Signed Off", jobStatus());
		// Sign-off is checked in three places: the status string from the job DAO, the numeric
		// record status from TriageUtil, and the VCF on disk.
		assertEquals(3, TriageUtil.getRecordStatus(JOB_ID));
		String vcf = FileUtils.readFileToString(new File(job, "S1.vcf"), StandardCharsets.UTF_8);
		assertTrue(vcf.contains("Notes=pathogenic"));
		assertTrue(vcf.contains("Notes=benign"));
		// The frame's status label is updated after the task ends, so the test polls for it before
		// checking the menus.
		waitUntil(() -> "Reviewed".equals(frame.getStatus()));
		// After sign-off the menu items keyed 150708 and 152512 stay enabled, while those keyed
		// 150464 and 150358 are disabled.
		assertTrue(menu("150708").isEnabled());
		assertTrue(menu("152512").isEnabled());
		assertFalse(menu("150464").isEnabled());
		assertFalse(menu("150358").isEnabled());
	}

	@Test
	public void theStatusGoesFromCheckedOutToCheckedInToSignedOffAndTheReportIsOffered() throws Exception {
		setRecord(JOB_ID, "Completed", "", 0);
		// The audit accumulates over the class's tests, so only the steps added after this count
		// are compared below.
		int earlierSteps = auditSteps().size();
		runAndWait(statusActions()::checkOut);
		assertEquals("Checked Out", jobStatus());
		runAction(statusActions()::checkIn);
		// Check-in shows an audit trail dialog that has to be confirmed before its task can run.
		SwingUtilities.invokeAndWait(button(waitForDialog(AuditTrailDialog.class), "150071")::doClick);
		waitForTasks();
		assertEquals("Checked In", jobStatus());

		Task<?, ?> signOff = signOff(new File(job, "S1_Mutation_Report.pdf"));
		signOff.execute();
		// The report dialog appears while the task is still running, so it is waited for before
		// get(); it is then disposed so it does not stay open for later tests.
		SummaryDialog reportDialog = waitForDialog(SummaryDialog.class);
		signOff.get();
		SwingUtilities.invokeAndWait(reportDialog::dispose);

		assertEquals("Signed Off", jobStatus());
		// checked out (150523), checked in (150926), then the sign-off's check-in and sign-off (150524)
		List<String> steps = auditSteps();
		assertEquals("[150523, 150926, 150926, 150524]", steps.subList(earlierSteps, steps.size()).toString());
	}

	@Test
	public void signOffIsRefusedWhileAnotherUserHoldsTheJob() throws Exception {
		// The record is set as checked out by "LAB\other", so the current user does not hold the
		// job.
		setRecord(JOB_ID, "Checked Out", "LAB\\other", 2);

		Future<Task<?, ?>> signOff = later(reportActions()::signOff);
		// The refusal message names the holder without its domain: "LAB\other" appears as "other".
		answer("151004 other", JOptionPane.OK_OPTION);

		// A null task means the action stopped before doing anything, and the record's status and
		// holder are unchanged.
		assertNull(signOff.get());
		assertEquals("Checked Out", jobStatus());
		assertEquals("LAB\\other", TriageUtil.getUserWhoCheckedOutRecord(JOB_ID));
	}

	/**
	 * Runs the sign-off action and answers its question with Yes, then saves the report to the
	 * given file or, for null, cancels the report.
	 *
	 * @return the sign-off task, not started
	 */
	private static Task<?, ?> signOff(File report) throws Exception {
		// The action is run through later because it blocks on its question and file dialog, which
		// are answered here on the test thread.
		Future<Task<?, ?>> signOff = later(reportActions()::signOff);
		JOptionPane question = waitForOptionPane();
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
		if (report == null) {
			JFileChooser saveDialog = waitForFileChooser();
			SwingUtilities.invokeAndWait(saveDialog::cancelSelection);
		} else {
			chooseFile(report);
		}
		// get returns the task the action built; it has not been executed.
		return signOff.get();
	}

	private static JMenuItem menu(String name) {
		return frame.getTriageMenuPanel().getSubMenu(name);
	}

	private static StatusActions statusActions() {
		return MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
	}

	private static ReportPDFActions reportActions() {
		return MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	private static String jobStatus() {
		// Reads the job's status string through the job DAO's "GET_STATUS_OF_JOB" query.
		return (String) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao").getEntityData(JOB_ID, "GET_STATUS_OF_JOB", null);
	}

	/** The message of each step of the job's audit, in order. */
	private static List<String> auditSteps() {
		String audit = (String) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TriageDao").getEntityData(null,
				"SELECT_AUDIT_FOR_JOB", Collections.singletonMap("JOB_ID", JOB_ID));
		List<String> steps = new ArrayList<String>();
		// The multiline pattern takes the trailing number of each audit line; a line ending in "
		// 150523" gives "150523", and lines not ending in a space and digits are skipped.
		Matcher step = Pattern.compile(" (\\d+)$", Pattern.MULTILINE).matcher(audit);
		while (step.find()) {
			steps.add(step.group(1));
		}
		return steps;
	}
}

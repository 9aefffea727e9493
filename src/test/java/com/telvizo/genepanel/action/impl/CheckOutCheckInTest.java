/*
 * Drives the check-out, check-in and unlock of StatusActions against one example-job copy opened
 * once for the class. Each test first sets the job record directly with setRecord, so no test
 * depends on the state another left behind. Results are read three ways: the job status through
 * JobDao, the record status and holder through TriageUtil, and the frame's status and menu items.
 * Refused actions run through later while the test thread answers the message. The Future then
 * yields null, since no task is returned.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.setNote;
import static com.telvizo.testsupport.TriageTestSupport.setRecord;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.AddEditCallDialog;
import com.telvizo.genepanel.ui.dialog.AuditTrailDialog;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.gui.GenomicLocationController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Check out, check in and unlock (StatusActions); the check-in on exit is CheckInOnExitTest. */
public class CheckOutCheckInTest {

	/**
	 * Key of the example job's record in every DAO and TriageUtil lookup below.
	 */
	private static final String JOB_ID = "EXJOB001";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;
	private static StatusActions actions;
	private static String user;

	/** The job opens once: the program allows one triage frame. Each test sets the record it needs. */
	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		actions = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
		// The signed-in user's id, compared with the record's holder after check-out and unlock.
		user = MostUsedBeans.getUserInfo().getId();
	}

	@Test
	public void checkOutLocksTheJobAndCheckInWritesTheTriagedValuesBack() throws Exception {
		// Resets the record to Completed with no holder and record status 0.
		setRecord(JOB_ID, "Completed", "", 0);

		runAndWait(actions::checkOut);
		assertEquals("Checked Out", jobStatus());
		assertEquals(user, TriageUtil.getUserWhoCheckedOutRecord(JOB_ID));
		// Record status pairs seen here: 0 for Completed, 2 for Checked Out, 1 after check-in, and
		// 3 for Signed Off in the unlock test.
		assertEquals(2, TriageUtil.getRecordStatus(JOB_ID));
		// The frame's status changes after the action returns, so it is polled instead of read
		// once.
		waitUntil(() -> "Checked Out".equals(frame.getStatus()));
		assertFalse(menu("150359").isEnabled());
		assertTrue(menu("150358").isEnabled());

		// a CNV call on the CNV tab, committed before the variant tab that follows it
		selectTab(frame, 1);
		// The call is added over the viewed chr12 region with copy number 3, before the notes are
		// set on tab 2.
		GenomicLocationController.getInstance().setCurrentLocation("chr12", 25350000, 25420000);
		runAction(MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class)::callAddCallDialog);
		AddEditCallDialog call = waitForDialog(AddEditCallDialog.class);
		SwingUtilities.invokeAndWait(() -> find(call, NumericTextField.class).get(2).setText("3"));
		SwingUtilities.invokeAndWait(() -> button(call, "152069").doClick());
		waitForTasks();
		// Notes on rows 0 and 2 of tab 2, which the check-in must then write into S1.vcf.
		setNote(frame, 2, 0, "reviewed");
		setNote(frame, 2, 2, "artefact");
		runAction(actions::checkIn);
		// Check-in shows an AuditTrailDialog that must be confirmed with its "150071" button
		// before the job's status changes.
		SwingUtilities.invokeAndWait(button(waitForDialog(AuditTrailDialog.class), "150071")::doClick);
		waitForTasks();

		assertEquals("Checked In", jobStatus());
		assertEquals(1, TriageUtil.getRecordStatus(JOB_ID));
		String vcf = FileUtils.readFileToString(new File(job, "S1.vcf"), StandardCharsets.UTF_8);
		assertTrue(vcf.contains("Notes=reviewed"));
		assertTrue(vcf.contains("Notes=artefact"));
		// The call added above must reach S1_cnv.txt as tab-separated chromosome, start and end.
		assertTrue(FileUtils.readFileToString(new File(job, "S1_cnv.txt"), StandardCharsets.UTF_8).contains("chr12\t25350000\t25420000\t"));
		// Search parameters for SEARCH_VARIANTS: the chromosome, the interval and the cnv flag.
		Map<String, Object> region = new HashMap<String, Object>();
		region.put("chr", "chr12");
		region.put("IntervalStart", 25350000);
		region.put("IntervalEnd", 25420000);
		region.put("cnv", true);
		assertEquals("[S1,25350000,25420000,152073]", String.valueOf(MostUsedBeans.getIgprFactoryInstance()
				.getGPREntityDao("VcfCnvDao").getEntityData(null, "SEARCH_VARIANTS", region)));
		waitUntil(() -> "Checked In".equals(frame.getStatus()));
		assertTrue(menu("150359").isEnabled());
		assertFalse(menu("150358").isEnabled());
	}

	@Test
	public void aCheckOutIsRefusedWhileAnotherUserHoldsTheJob() throws Exception {
		// Another user holds the job with record status 2.
		setRecord(JOB_ID, "Checked Out", "LAB\\other", 2);

		// later starts the check-out while this thread answers the message that names the holder.
		Future<Task<?, ?>> checkOut = later(actions::checkOut);
		answer("151004 other", JOptionPane.OK_OPTION);

		// A null task means the check-out stopped at the message, and the holder is still the
		// other user.
		assertNull(checkOut.get());
		assertEquals("LAB\\other", TriageUtil.getUserWhoCheckedOutRecord(JOB_ID));
	}

	@Test
	public void checkInIsRefusedWhenTheJobIsNotCheckedOut() throws Exception {
		setRecord(JOB_ID, "Completed", "", 0);

		Future<Task<?, ?>> checkIn = later(actions::checkIn);
		// The expected message text ends with a space after its number.
		answer("150489 ", JOptionPane.OK_OPTION);

		assertNull(checkIn.get());
		assertEquals("Completed", jobStatus());
	}

	@Test
	public void unlockGivesASignedOffJobBackToItsReviewer() throws Exception {
		// A job signed off by the current user, record status 3.
		setRecord(JOB_ID, "Signed Off", user, 3);

		Future<Task<?, ?>> unlock = later(actions::unLock);
		answer("150710", JOptionPane.YES_OPTION);
		// unLock only returns the task; the test executes it itself and waits on get, so every
		// effect is complete before the assertions.
		Task<?, ?> task = unlock.get();
		task.execute();
		task.get();

		assertEquals(2, TriageUtil.getRecordStatus(JOB_ID));
		assertEquals(user, TriageUtil.getUserWhoCheckedOutRecord(JOB_ID));
		waitUntil(() -> "Checked Out".equals(frame.getStatus()));
		assertTrue(menu("150358").isEnabled());
		assertFalse(menu("150708").isEnabled());
		String audit = (String) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TriageDao").getEntityData(null,
				"SELECT_AUDIT_FOR_JOB", Collections.singletonMap("JOB_ID", JOB_ID));
		// The last audit entry written for the job ends with 151014.
		assertTrue(audit.endsWith(" 151014"));
	}

	private static JMenuItem menu(String name) {
		return frame.getTriageMenuPanel().getSubMenu(name);
	}

	private static String jobStatus() {
		return (String) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao").getEntityData(JOB_ID, "GET_STATUS_OF_JOB", null);
	}
}

/*
 * Opens the paired tumor/normal job once and checks what an upload sends by reading the files that
 * UploadServer recorded for SERVER. Only files whose parent is the job folder are kept. Each test
 * notes the count before it starts, because the record is shared and grows across tests. Actions
 * are started with later so that the test can answer their dialogs, and the Task they return is
 * then executed and awaited on this thread.
 */
package com.telvizo.framework.worker;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForFileChooser;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.ReportPDFActions;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.upload.UploadServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Upload of a reviewed job to the interpretation server (StatusActions.upload, the upload
 * box of the sign-off), on the paired tumor/normal CNV job, which warns before it uploads.
 */
public class UploadTest {

	/**
	 * The key under which UploadServer records the files it received.
	 */
	private static final String SERVER = "http://localhost/upload";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;

	/** The job opens once: the program allows one triage frame. */
	@BeforeClass
	public static void openThePairedJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(new File(job, "pair"));
	}

	@Test
	public void uploadSendsTheJobsVcfFilesOnceTheWarningIsAccepted() throws Exception {
		// Counting first lets the test look only at files added by this run.
		int earlier = received().size();

		Future<Task<?, ?>> upload = later(statusActions()::upload);
		// The warning must be answered while upload waits on it; YES lets upload return a task.
		answer("152695", JOptionPane.YES_OPTION);
		Task<?, ?> task = upload.get();
		// The task is executed here and get waits for it to finish, so all files have arrived
		// before they are read.
		task.execute();
		task.get();

		List<String> received = received();
		// The job folder's five VCF files, in the order received.
		assertEquals("[S1.vcf, S1N.vcf, S1_knownVariants.vcf, S1_pair.vcf, S1_translocation.vcf]",
				received.subList(earlier, received.size()).toString());
	}

	@Test
	public void aDeclinedWarningUploadsNothing() throws Exception {
		int earlier = received().size();

		Future<Task<?, ?>> upload = later(statusActions()::upload);
		answer("152695", JOptionPane.NO_OPTION);

		// A declined warning makes upload return null, and no task runs.
		assertNull(upload.get());
		assertEquals(earlier, received().size());
	}

	@Test
	public void signingOffWithTheUploadBoxTickedUploadsTheJob() throws Exception {
		// The sign-off runs on the checked-out job.
		runAndWait(statusActions()::checkOut);
		int earlier = received().size();

		Future<Task<?, ?>> signOff = later(MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class)::signOff);
		JOptionPane question = waitForOptionPane();
		SwingUtilities.invokeAndWait(() -> {
			// The pane's first check box is ticked, and YES lets the sign-off go on.
			find(question, JCheckBox.class).get(0).setSelected(true);
			question.setValue(JOptionPane.YES_OPTION);
		});
		JFileChooser report = waitForFileChooser();
		// Cancelling the report file chooser still yields a sign-off task, and running it sends
		// the five files.
		SwingUtilities.invokeAndWait(report::cancelSelection);
		Task<?, ?> task = signOff.get();
		task.execute();
		task.get();

		assertEquals(earlier + 5, received().size());
	}

	private static StatusActions statusActions() {
		return MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
	}

	/** The names of the files of the job folder that the server received, in order. */
	private static List<String> received() {
		List<String> names = new ArrayList<String>();
		List<File> files = UploadServer.getReceived().get(SERVER);
		if (files != null) {
			for (File file : files) {
				// Files are kept only when their parent folder is the job folder itself.
				if (job.equals(file.getParentFile())) {
					names.add(file.getName());
				}
			}
		}
		return names;
	}
}

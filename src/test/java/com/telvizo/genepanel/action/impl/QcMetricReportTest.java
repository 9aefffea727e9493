/*
 * Runs the QC metric report of the job, rendered from its qc.xml, with the job opened once on tab
 * 2. report starts the action and answers the first question with the exon choice. It then chooses
 * the output file, executes the task and answers the last dialog, following the order in which the
 * action shows them. The third test moves qc.xml away and expects the action to be refused with a
 * null result, then moves the file back in a finally block because the job folder is shared.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.pdfText;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The QC metric report of the example AIO job, rendered from the job's qc.xml. The job is
 * opened once: the program opens one triage frame at a time.
 */
public class QcMetricReportTest {

	/**
	 * Text of the question that gets the exon answer, including the default file name
	 * S1_QCreport.pdf.
	 */
	private static final String QUESTION = "151333 150160 S1_QCreport.pdf\n151799";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so the third test can rename the job's qc.xml.
	 */
	private static File job;

	private static ReportPDFActions actions;

	@BeforeClass
	public static void openTheVariantTab() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		selectTab(openJob(job), 2);
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void theReportListsTheJobsMetrics() throws Exception {
		List<String> text = pdfText(report(JOptionPane.NO_OPTION, "qc.pdf"));

		// The metric name is followed by its value and a percentage piece.
		int metric = text.indexOf("Total reads");
		assertEquals("[Total reads, 1250000, 100.00]", text.subList(metric, metric + 3).toString());
		assertTrue(text.contains("Sample: Sample1 (S1)"));
		// Without the exon choice, no target row such as the PIK3CA one is listed.
		assertFalse(text.contains("PIK3CA"));
	}

	@Test
	public void theExonChoiceAddsTheTargetsBelowTheDepthThreshold() throws Exception {
		List<String> text = pdfText(report(JOptionPane.YES_OPTION, "qc_exons.pdf"));

		int target = text.indexOf("chr3");
		// A target row reads chromosome, start, end, gene and two numbers.
		assertEquals("[chr3, 178936000, 178936180, PIK3CA, 10, 18]", text.subList(target, target + 6).toString());
		assertTrue(text.contains("Ts/Tv ratio"));
	}

	@Test
	public void aJobWithoutItsQcFileIsRefusedWithAMessage() throws Exception {
		File qc = new File(job, "qc.xml");
		File aside = new File(job, "qc.xml.aside");
		// The result of renameTo is asserted, so a failed move fails the test instead of running
		// the action on the full job.
		assertTrue(qc.renameTo(aside));
		try {
			Future<Task<?, ?>> task = later(() -> actions.qcMetric());
			answer("150765 150160", JOptionPane.OK_OPTION);

			// A refused action yields null instead of a Task.
			assertNull(task.get());
		} finally {
			assertTrue(aside.renameTo(qc));
		}
	}

	/** Runs the QC metric report with the answer to its exon question, and saves it under the name. */
	private static File report(int exonAnswer, String name) throws Exception {
		File pdf = new File(tmp.getRoot(), name);
		Future<Task<?, ?>> task = later(() -> actions.qcMetric());
		answer(QUESTION, exonAnswer);
		chooseFile(pdf);
		task.get().execute();
		answer("150403 150494", JOptionPane.NO_OPTION);
		return pdf;
	}
}

/*
 * Checks the three tab-separated reports of the example job from action to file. Before each test
 * the example job is copied into a fresh temporary folder, the application context is started on
 * that copy, and the job is opened. Each test then runs one report action of the reportXLSActions
 * bean through write, which supplies the target file, answers the question that follows with No,
 * waits for background tasks and reads the file back as UTF-8 lines. The assertions find the
 * header line by its first column rather than by a fixed index, so lines above the table may
 * change without breaking them.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tab-separated ("XLS") mutation, CNV and translocation reports of the example job. */
public class XlsReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Looked up again before each test from the context started on that test's own job copy.
	 */
	private ReportXLSActions actions;

	@Before
	public void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(job);
		actions = MainApp.getSpringAppContext().getBean("reportXLSActions", ReportXLSActions.class);
	}

	@Test
	public void theMutationReportListsTheVariantTab() throws Exception {
		List<String> lines = write(() -> actions.generateXlsReport(), "mutations.xls");

		// The header is the first line that starts with a Notes column; get() throws if there is
		// none, which fails the test. The BRAF row is expected two lines below the header, and the
		// empty line at header + 7 marks where the table ends.
		int header = lines.indexOf(lines.stream().filter(l -> l.startsWith("Notes\t")).findFirst().get());
		assertTrue(lines.get(header), lines.get(header).contains("\tCHROM\tPOS\tID\tRef Allele\tAlt Allele\tGene\t"));
		assertTrue(lines.get(header + 2), lines.get(header + 2).contains("\tchr7\t140453136\trs113488022\tA\tT\tBRAF\t"));
		assertEquals("", lines.get(header + 7));
	}

	@Test
	public void theCnvReportListsTheCopyNumberTab() throws Exception {
		List<String> lines = write(() -> actions.generateCnvXlsReport(), "cnv.xls");

		// Here the first data row follows the header directly, and the empty line at header + 5
		// ends the table.
		int header = lines.indexOf(lines.stream().filter(l -> l.startsWith("Notes\t")).findFirst().get());
		assertTrue(lines.get(header), lines.get(header).startsWith("Notes\tCHROM\tSTART\tEND\t"));
		assertTrue(lines.get(header + 1), lines.get(header + 1).startsWith("\tchr7\t55086725\t55275031\t"));
		assertEquals("", lines.get(header + 5));
	}

	@Test
	public void theTranslocationReportListsTheTranslocationTab() throws Exception {
		List<String> lines = write(() -> actions.generateTransLocationXlsReport(), "translocations.xls");

		// This report has no Notes column, so its header is found by the CHROM column.
		int header = lines.indexOf(lines.stream().filter(l -> l.startsWith("CHROM\t")).findFirst().get());
		assertTrue(lines.get(header), lines.get(header).startsWith("CHROM\tPOS\tGene\tMate Position\t"));
		assertTrue(lines.get(header + 1), lines.get(header + 1).startsWith("chr2\t29446394\tALK\tchr2:42522656\t"));
		assertEquals("", lines.get(header + 5));
	}

	/**
	 * Writes the report to a file named name in the temporary root and returns its lines; it must
	 * be called on the test thread, since answer and waitForTasks block until the action reaches
	 * them.
	 */
	private List<String> write(Callable<Task<?, ?>> action, String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		runActionWithFile(action, file);
		// The question only appears once the action has run, so it is answered after
		// runActionWithFile; NO_OPTION declines it.
		answer("150403 150494", JOptionPane.NO_OPTION);
		// Reading before the tasks finish could find the file missing or half written.
		waitForTasks();
		return FileUtils.readLines(file, StandardCharsets.UTF_8);
	}
}

/*
 * Runs check-in, the CNV XLS report, the CNV/LOH PDF and HTML reports, the VCF export and a menu
 * check on the pair folder of the job, which is opened once for the class. The tests share the
 * frame and the job folder, so notes written by the check-in test remain in the job's files. Each
 * report test starts its action with a file and answers the dialog after the write. It then waits
 * for the tasks before reading the output, and the CNV/LOH reports go through
 * CnvLohReportTest.export.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.pdfText;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.setNote;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.AuditTrailDialog;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Adding calls, check-in, the CNV/LOH report, the XLS reports and export on the tumor/normal pair job (pair/): its result tab and the CNV tab after
 * it, beside the copy-number view. The job opens once: the program allows one triage frame.
 */
public class PairJobTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root of the job copy; the pair job's files are read directly under it, while the frame shows
	 * its pair folder.
	 */
	private static File job;
	private static SureCallTriageFrame frame;

	@BeforeClass
	public static void openThePairJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(new File(job, "pair"));
	}

	@Test
	public void checkInWritesTheNotesOfBothTabsBack() throws Exception {
		StatusActions actions = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
		// The job is checked out first; the notes are then set on row 0 of tab 0 and of tab 1.
		runAndWait(actions::checkOut);
		setNote(frame, 0, 0, "somatic");
		setNote(frame, 1, 0, "amplified");

		// Check-in shows an AuditTrailDialog whose button is clicked on the event thread; the
		// tasks are awaited before the status is read.
		runAction(actions::checkIn);
		SwingUtilities.invokeAndWait(button(waitForDialog(AuditTrailDialog.class), "150071")::doClick);
		waitForTasks();

		// The job's status in the JobDao reads Checked In, and each note is in its own file: the
		// variant note in the VCF INFO as Notes=, and the CNV note in the EGFR row of the CNV text
		// file.
		assertEquals("Checked In", MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao").getEntityData("EXJOB002",
				"GET_STATUS_OF_JOB", null));
		assertTrue(FileUtils.readFileToString(new File(job, "S1_pair.vcf"), StandardCharsets.UTF_8).contains(";Notes=somatic"));
		assertTrue(FileUtils.readFileToString(new File(job, "S1_pair_cnv.txt"), StandardCharsets.UTF_8)
				.contains("\tEGFR\t7p\tamplified\t"));
	}

	@Test
	public void theCnvXlsReportListsTheCnvTab() throws Exception {
		File xls = new File(tmp.getRoot(), "S1_CNV_LOH_Report.xls");
		runActionWithFile(MainApp.getSpringAppContext().getBean("reportXLSActions", ReportXLSActions.class)::generateCnvXlsReport, xls);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();

		String report = FileUtils.readFileToString(xls, StandardCharsets.UTF_8);
		// The XLS holds the 9p21.3 deletion but no variant ID, so only the CNV tab is listed.
		assertTrue(report, report.contains("\t9p21.3\tchr9\t21967751\t21995300\tDELETION\t"));
		assertTrue(report, !report.contains("rs113488022"));
	}

	@Test
	public void theCnvLohReportsListThePairsCalls() throws Exception {
		ReportPDFActions actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
		File pdf = new File(tmp.getRoot(), "S1_CNV_LOH_Report.pdf");
		File html = new File(tmp.getRoot(), "S1_CNV_LOH_Report.html");

		// Both reports are written through the export helper of CnvLohReportTest before either one
		// is read.
		CnvLohReportTest.export(actions::CnvLohReport, pdf);
		CnvLohReportTest.export(actions::CnvLohHtmlReport, html);

		String calls = pdfText(pdf).toString();
		assertTrue(calls, calls.contains("chr7, 55086725 - 55275031, GAIN, 188.306, EGFR"));
		assertTrue(calls, calls.contains("chr17, 7565097 - 7590856, LOH, 25.759, TP53"));
		// The HTML VariantTable has five rows.
		assertEquals(5, Jsoup.parse(html, "UTF-8").select("table[value=VariantTable] tr").size());
	}

	@Test
	public void theExportedVcfHoldsTheCnvCalls() throws Exception {
		File folder = tmp.newFolder("export");
		Future<Task<?, ?>> action = later(MainApp.getSpringAppContext().getBean("exportActions", ExportActions.class)::exportJobVCF);
		chooseFile(folder);
		action.get().execute();
		answer("151723 151798", JOptionPane.NO_OPTION);

		String vcf = FileUtils.readFileToString(new File(folder, "S1_pair.vcf"), StandardCharsets.UTF_8);
		// A CNV deletion is written as a symbolic <DEL> allele with SVTYPE, END, LOG_RATIO and
		// GENEINFO in INFO, and a gain becomes <DUP>, while SNPs keep their ID and alleles.
		assertTrue(vcf, vcf.contains("\nchr9\t21967751\t.\tN\t<DEL>\t.\tPASS\tSVTYPE=CNV;END=21995300;LOG_RATIO=-1.45;GENEINFO=CDKN2A,CDKN2B;"));
		assertTrue(vcf, vcf.contains("\nchr12\t25358180\t.\tN\t<DUP>\t"));
		assertTrue(vcf, vcf.contains("\nchr12\t25398284\trs121913529\tC\tT\t"));
	}

	@Test
	public void theCnvCallKnownVariantAndGeneDataItemsAreNotOfferedOnItsTabs() throws Exception {
		// Tab 1 is checked first and then tab 0, so each tab is checked right after being
		// selected.
		for (int tab = 1; tab >= 0; tab--) {
			selectTab(frame, tab);
			assertFalse(frame.getTriageMenuPanel().getSubMenu("callAddCallDialog").isVisible());
			assertFalse(frame.getTriageMenuPanel().getSubMenu("callLOHCallDialog").isVisible());
			assertFalse(frame.getTriageMenuPanel().getSubMenu("knownVariantReportAction").isVisible());
			assertFalse(frame.getTriageMenuPanel().getSubMenu("generateGeneDataHTMLReportAction").isVisible());
			assertFalse(frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(152676)).isVisible());
		}
	}

}

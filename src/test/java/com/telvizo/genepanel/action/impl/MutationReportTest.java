/*
 * Exports the variant report as PDF and HTML from tab 2 of the job, which is opened once, going
 * through the SummaryDialog each time. The report's columns come from the local user setting under
 * SELECTED_COLUMNS, so each test sets or removes that setting first: removed for the default PDF
 * columns, a list for the HTML order, and empty for the refusal. showSummaryDialog starts the
 * action and returns the dialog; export then clicks its button, answers the dialog after the write
 * and waits for the tasks.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.pdfText;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.SummaryDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The variant (mutation) report of the example AIO job, PDF and HTML, from its variant tab
 * through the summary dialog. The job is opened once: the program opens one triage frame at a
 * time.
 */
public class MutationReportTest {

	/**
	 * Key of the local user setting that holds the comma-separated report columns.
	 */
	private static final String SELECTED_COLUMNS = "AIO_REPORT_PROP_FILE_SELECTED_COLUMNS";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ReportPDFActions actions;

	@BeforeClass
	public static void openTheVariantTab() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		selectTab(openJob(job), 2);
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void thePdfListsTheVariantsWithTheirDescriptions() throws Exception {
		File pdf = new File(tmp.getRoot(), "S1_Mutation_Report.pdf");
		// With the setting removed, the PDF uses its default columns, which are the seven header
		// pieces asserted below.
		MainApp.getLocalUserSetting().remove(SELECTED_COLUMNS);

		export(() -> actions.generateReport(), pdf);

		List<String> text = pdfText(pdf);
		int header = text.indexOf("CHROM");
		// The seven header pieces are followed by the first five pieces of the first row, the NRAS
		// variant at 1:115256529.
		assertEquals("[CHROM, POS, Gene, Ref Allele, Alt Allele, HGVS(Coding), Category, 1, 115256529, NRAS, T, C]",
				text.subList(header, header + 12).toString());
		// BRAF is listed before KRAS, and the description text carries the 7:140453136A>T change.
		assertTrue(text.toString(), text.indexOf("BRAF") < text.indexOf("KRAS"));
		assertTrue(text.contains("7:140453136A>T"));
	}

	@Test
	public void theHtmlReportKeepsTheColumnsAndOrderTheUserChose() throws Exception {
		// Three columns in a chosen order; the HTML table must keep Gene first, before CHROM and
		// POS.
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "Gene,CHROM,POS");
		File html = new File(tmp.getRoot(), "S1_Mutation_Report.html");

		export(() -> actions.generateHtmlReport(), html);

		Document report = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8));
		assertEquals("Gene CHROM POS", report.select("table[value=VariantTable] th").text());
		assertEquals("NRAS 1 115256529", report.select("table[value=VariantTable] tr").get(1).text());
		// Seven rows: the header and six variants.
		assertEquals(7, report.select("table[value=VariantTable] tr").size());
	}

	@Test
	public void aReportWithoutColumnsIsRefusedAndTheDialogStaysOpen() throws Exception {
		// An empty list means no column is chosen, so the report is refused.
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "");
		File pdf = new File(tmp.getRoot(), "no_columns.pdf");

		SummaryDialog dialog = showSummaryDialog(() -> actions.generateReport(), pdf);
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		// The refusal message is acknowledged; the dialog must still be showing and no file may
		// exist, and the dialog's second button is clicked at the end.
		answer("151244 1", JOptionPane.OK_OPTION);
		waitForTasks();

		assertTrue(dialog.isShowing());
		assertFalse(pdf.exists());
		SwingUtilities.invokeAndWait(button(dialog, "150119")::doClick);
	}

	private static void export(Callable<Task<?, ?>> action, File file) throws Exception {
		SummaryDialog dialog = showSummaryDialog(action, file);
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();
	}

	/**
	 * Starts the action with the file and returns the SummaryDialog once it appears, leaving the
	 * choice of button to the caller.
	 */
	private static SummaryDialog showSummaryDialog(Callable<Task<?, ?>> action, File file) throws Exception {
		runActionWithFile(action, file);
		return waitForDialog(SummaryDialog.class);
	}
}

/*
 * Exports the known variant report, as PDF and HTML, from tab 1 of the single-sample job, which is
 * opened once for the class. export starts the action with an output file, waits for the
 * CnvLohSummaryDialog and clicks its button, answers the dialog after the write and waits for the
 * tasks. The HTML test also sets the suppress flag of one known-variant row in the tab's table
 * model, exports again and restores the flag in a finally block, because the frame and its model
 * are shared by both tests.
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
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.CnvLohSummaryDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;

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
 * The known variant report of the example single-sample job, PDF (XML and XSL-FO) and
 * HTML. The job is opened once: the program opens one triage frame at a time.
 */
public class KnownVariantReportTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ReportPDFActions actions;
	private static SureCallTriageFrame frame;

	@BeforeClass
	public static void openTheKnownVariantTab() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		// The job's single folder, not the job root, is opened here.
		frame = openJob(new File(job, "single"));
		selectTab(frame, 1);
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void thePdfListsTheKnownVariantSites() throws Exception {
		File pdf = new File(tmp.getRoot(), "S1_known.pdf");

		export(() -> actions.knownVariantReportAction(), pdf);

		List<String> text = pdfText(pdf);
		int header = text.indexOf("CHR");
		// The six header pieces come first, then the five pieces of the chr3 site at
		// 178936091-178936092 for PIK3CA.
		assertEquals("[CHR, START-STOP, REF_ALLELE, Allele, Gene, Category]", text.subList(header, header + 6).toString());
		assertEquals("[chr3, 178936091-178936092, G, A, PIK3CA]", text.subList(header + 6, header + 11).toString());
		assertTrue(text.toString(), text.contains("25398284-25398285") && text.contains("BRAF"));
	}

	@Test
	public void theHtmlReportListsTheKnownVariantSites() throws Exception {
		File html = new File(tmp.getRoot(), "S1_known.html");

		export(() -> actions.knownVariantHtmlReportAction(), html);

		// the worker puts its own table inside the template's VariantTable
		Document report = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8));
		assertEquals("CHR START-STOP REF_ALLELE Allele Gene Category", report.select("tr").get(0).text());
		// Four rows: the header plus three known variant sites.
		assertEquals(4, report.select("tr").size());
		// The HTML row shows only the position 178936092, where the PDF shows the range
		// 178936091-178936092.
		assertEquals("chr3 178936092 G A PIK3CA", report.select("tr").get(1).text());
		// BRAF and KRAS are found at their sites, PIK3CA is not
		assertTrue(report.select("p[value=VARIANT_DESCRIPTION_TABLE]").text().startsWith("chr7:A>T"));
		assertTrue(report.select("p[value=VARIANT_DESCRIPTION_NOT_FOUND_TABLE]").text().startsWith("chr3:G>A"));

		// with the variant the report lists first suppressed the table still has its header
		SureCallTableModel known = frame.getTablePanel().getTabs().get(1).getModel();
		// Columns are found by name, so the test does not depend on column order; row 2 is
		// confirmed to be the chr3 site before it is changed.
		int suppress = known.findColumn(TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName());
		int pik3ca = 2;
		assertEquals("chr3", known.getValueAt(pik3ca, known.findColumn("CHR")));
		// The model is changed on the event thread and always restored, because the other test
		// reads the same shared model.
		SwingUtilities.invokeAndWait(() -> known.setValueAt(true, pik3ca, suppress));
		try {
			export(() -> actions.knownVariantHtmlReportAction(), html);
		} finally {
			SwingUtilities.invokeAndWait(() -> known.setValueAt(false, pik3ca, suppress));
		}
		report = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8));
		assertEquals("CHR START-STOP REF_ALLELE Allele Gene Category", report.select("tr").get(0).text());
		// With that row suppressed, the report keeps its header and has only two data rows, so a
		// suppressed row is left out.
		assertEquals(3, report.select("tr").size());
	}

	/**
	 * The summary dialog's button click is queued with invokeLater, which leaves this thread free
	 * to answer the dialog that follows and then wait for the tasks.
	 */
	private static void export(Callable<Task<?, ?>> action, File file) throws Exception {
		runActionWithFile(action, file);
		CnvLohSummaryDialog dialog = waitForDialog(CnvLohSummaryDialog.class);
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();
	}
}

/*
 * Produces the CNV/LOH report of the example job from its CNV tab, as PDF and as HTML, through
 * ReportPDFActions and the shared export helper. The tab's JTable is kept from the class setup.
 * The PDF test sorts it by Size(kb) and then expects the report to list the calls in that order.
 * Both tests share the frame, so the sort stays in place for the HTML test if it runs later.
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
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTable;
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
 * The CNV/LOH report of the example AIO job, PDF (XML and XSL-FO) and HTML, from its CNV
 * tab. The job is opened once: the program opens one triage frame at a time.
 */
public class CnvLohReportTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ReportPDFActions actions;

	private static JTable cnvTable;

	@BeforeClass
	public static void openTheCnvTab() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		// selectTab makes tab 1 current and returns its JTable, which the PDF test sorts.
		cnvTable = selectTab(openJob(job), 1);
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void thePdfShowsTheCallsInTheOrderTheTableIsSorted() throws Exception {
		// The sortable model is unwrapped from the table's model, and the Size(kb) view index is
		// converted to a model index before sorting.
		SwingUtilities.invokeAndWait(() -> ((SortableTableModel) TableModelWrapperUtils.getActualTableModel(
				cnvTable.getModel(), SortableTableModel.class)).sortColumn(
						cnvTable.convertColumnIndexToModel(cnvTable.getColumnModel().getColumnIndex("Size(kb)")), false));
		File pdf = new File(tmp.getRoot(), "S1_CNV_Report.pdf");

		export(() -> actions.CnvLohReport(), pdf);

		List<String> text = pdfText(pdf);
		int header = text.indexOf("CHROM");
		// Eight tokens: six column names, then the first row's chromosome and range. The chr7 call
		// comes first after the sort.
		assertEquals("[CHROM, START-STOP, Type, COPYNUMBER_REPORT, Size(kb), Genes, chr7, 55086725 - 55275031]",
				text.subList(header, header + 8).toString());
		// The report must list KRAS, then CDKN2A,CDKN2B, then TP53, matching the sorted table.
		assertTrue(text.toString(), text.indexOf("KRAS") < text.indexOf("CDKN2A,CDKN2B"));
		assertTrue(text.toString(), text.indexOf("CDKN2A,CDKN2B") < text.indexOf("TP53"));
		assertTrue(text.contains("ExampleDesign"));
	}

	@Test
	public void theHtmlReportListsTheCallsBesideTheGenomeView() throws Exception {
		File html = new File(tmp.getRoot(), "S1_CNV_Report.html");

		export(() -> actions.CnvLohHtmlReport(), html);

		Document report = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8));
		// Five tr elements in the table whose value attribute is VariantTable.
		assertEquals(5, report.select("table[value=VariantTable] tr").size());
		assertTrue(report.select("table[value=VariantTable]").text(), report.select("table[value=VariantTable]").text()
				.contains("CDKN2A,CDKN2B"));
		// The genome view image's src must name a file that exists on disk.
		assertTrue(new File(report.select("img[name=genomeViewImage]").attr("src")).isFile());
	}

	/**
	 * Runs a report action with the target file, presses the summary dialog's "150071" button from
	 * the event thread, and answers No to the question that follows. It then waits for the
	 * background tasks, so the file is complete when the caller reads it.
	 */
	static void export(Callable<Task<?, ?>> action, File file) throws Exception {
		runActionWithFile(action, file);
		CnvLohSummaryDialog dialog = waitForDialog(CnvLohSummaryDialog.class);
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();
	}
}

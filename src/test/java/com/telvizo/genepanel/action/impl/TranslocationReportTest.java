/*
 * Checks the translocation report actions of ReportPDFActions, for PDF and HTML output. Each test
 * opens a fresh copy of the job and puts the report columns in the local user setting under
 * SELECTED_COLUMNS. It then runs the action with an output file, confirms the column dialog and
 * reads what was written. export and showColumnDialog share that path: the action is run with the
 * file handed in, the CnvLohSummaryDialog is awaited, its button is clicked and the follow-up
 * question is answered with No. The test with no columns stops at the refusal and closes the
 * dialog itself.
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
import com.telvizo.genepanel.ui.dialog.CnvLohSummaryDialog;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The translocation report, PDF and HTML, from the report menu of the opened example job
 * (its summary tab, which has no genome view), through the report column dialog.
 */
public class TranslocationReportTest {

	/**
	 * The user-setting key for the chosen report columns; the HTML test shows the export leaves
	 * its value as the user set it.
	 */
	private static final String SELECTED_COLUMNS = "AIO_REPORT_PROP_FILE_SELECTED_COLUMNS";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReportPDFActions actions;
	private SureCallTriageFrame frame;

	@Before
	public void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void thePdfListsTheTranslocationsInChromosomeOrder() throws Exception {
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "CHROM,POS,Gene,Mate Position,SV Type");
		File pdf = new File(tmp.getRoot(), "translocations.pdf");

		export(() -> actions.generateTranslocationPDFReportAction(), pdf);

		List<String> text = pdfText(pdf);
		// The table starts at its "Chr" header, CHROM's heading; ten items are the five headers
		// followed by the first row's five cells: chr2, 29446394, ALK, chr2:42522656, BND.
		int header = text.indexOf("Chr");
		assertEquals("[Chr, POS, Gene, Mate Position, SV Type, chr2, 29446394, ALK, chr2:42522656, BND]",
				text.subList(header, header + 10).toString());
		// ABL1's entry must come before BCR's in the extracted text.
		assertTrue(text.toString(), text.indexOf("ABL1") < text.indexOf("BCR"));
		// The sample name is matched with the leading space it has in the extracted text.
		assertTrue(text.contains(" Sample1"));
	}

	@Test
	public void thePdfLeavesOutTheSuppressedTranslocations() throws Exception {
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "CHROM,POS,Gene");
		JTable translocations = selectTab(frame, 3);
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < translocations.getRowCount(); row++) {
				// Columns are found by header in the column model, which gives view indexes, the
				// kind JTable's getValueAt and setValueAt take; the regex matches only a whole
				// "ABL1" or "BCR".
				if (translocations.getValueAt(row, translocations.getColumnModel().getColumnIndex("Gene")).toString().matches("ABL1|BCR")) {
					translocations.setValueAt(true, row, translocations.getColumnModel().getColumnIndex("Suppress"));
				}
			}
		});
		File pdf = new File(tmp.getRoot(), "translocations.pdf");

		export(() -> actions.generateTranslocationPDFReportAction(), pdf);

		List<String> text = pdfText(pdf);
		// ALK and EML4 are checked as well, so the report must still list the rows that were not
		// suppressed.
		assertTrue(text.toString(), text.contains("ALK") && text.contains("EML4"));
		assertFalse(text.toString(), text.contains("ABL1") || text.contains("BCR"));
	}

	@Test
	public void theHtmlReportKeepsTheColumnsAndOrderTheUserChose() throws Exception {
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "Gene,CHROM,Match ID");
		File html = new File(tmp.getRoot(), "translocations.html");

		export(() -> actions.generateTranslocationHTMLReportAction(), html);

		Document report = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8));
		// The header order follows the setting, not the table's order, and CHROM is again headed
		// "Chr".
		assertEquals("Gene Chr Match ID", report.select("th").text());
		assertEquals("ALK chr2 bnd_3", report.select("tr").get(1).text());
		// Five tr elements, the header row plus four translocation rows, the first of which is
		// "ALK chr2 bnd_3".
		assertEquals(5, report.select("tr").size());
		assertEquals("Gene,CHROM,Match ID", MainApp.getLocalUserSetting().get(SELECTED_COLUMNS));
	}

	@Test
	public void aReportWithoutColumnsIsRefusedAndTheDialogStaysOpen() throws Exception {
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "");
		File html = new File(tmp.getRoot(), "translocations.html");

		CnvLohSummaryDialog dialog = showColumnDialog(() -> actions.generateTranslocationHTMLReportAction(), html);
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		// The refusal is the message keyed 152613 with "1" after it; acknowledging it leaves the
		// dialog open.
		answer("152613 1", JOptionPane.OK_OPTION);
		waitForTasks();

		// With no columns chosen the dialog is still showing and no file was written; the button
		// keyed 150119 then closes it so it does not outlast the test.
		assertTrue(dialog.isShowing());
		assertFalse(html.exists());
		SwingUtilities.invokeAndWait(button(dialog, "150119")::doClick);
	}

	private static void export(Callable<Task<?, ?>> action, File file) throws Exception {
		CnvLohSummaryDialog dialog = showColumnDialog(action, file);
		// invokeLater because the click leads to a modal question, keyed "150403 150494", that is
		// answered No on the next line.
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();
	}

	private static CnvLohSummaryDialog showColumnDialog(Callable<Task<?, ?>> action, File file) throws Exception {
		runActionWithFile(action, file);
		return waitForDialog(CnvLohSummaryDialog.class);
	}
}

/*
 * Exercises the call variants PDF report of ReportPDFActions on the example job's "single"
 * subfolder, and checks that the all-in-one job never shows the report's menu entry. Each test
 * copies the job into its own temporary folder, since this is a per-test Rule, starts the context
 * on it and opens a frame. The PDF test then changes one category, runs the report with a target
 * file and walks through the summary dialog and the question after it. Finally it reads the PDF's
 * text back.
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
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.CnvLohSummaryDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The call variants report of the example single-sample job, through its XML and XSL-FO; not offered on the all-in-one job. */
public class CallVariantsReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void thePdfListsTheCalledVariantsAndTheirDescriptions() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(new File(job, "single"));
		// the gene data report is for all-in-one jobs
		assertFalse(frame.getTriageMenuPanel().getSubMenu("generateGeneDataHTMLReportAction").isVisible());
		// The second entry is looked up by its message text instead of an action name.
		assertFalse(frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(152676)).isVisible());
		ReportPDFActions actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
		File pdf = new File(tmp.getRoot(), "S1_variants.pdf");
		// a template's category has no colour of its own and is written all the same
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(0).getModel();
		// Row 0's category is replaced on the event thread before the report runs, so the PDF must
		// show it.
		SwingUtilities.invokeAndWait(() -> variants.setValueAt("Pathogenic-ExampleTemplate", 0, variants.findColumn("Category")));

		runActionWithFile(() -> actions.callVariantsReportAction(), pdf);
		CnvLohSummaryDialog dialog = waitForDialog(CnvLohSummaryDialog.class);
		// The method reference calls button() now on the test thread; only doClick runs later on
		// the event thread, leaving this thread free to answer the question.
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();

		List<String> text = pdfText(pdf);
		// Ten tokens from the header: seven column names, then the first row's chromosome, range
		// and gene.
		int header = text.indexOf("CHROM");
		assertEquals("[CHROM, START-STOP, Gene, Ref Allele, Alt Allele, HGVS(Coding), Category, chr1, 115256529-115256530, NRAS]",
				text.subList(header, header + 10).toString());
		// The chr17 variant must come after the chr7 one in the PDF.
		assertTrue(text.toString(), text.indexOf("17:7578406C>T") > text.indexOf("7:140453136A>T"));
		assertTrue(text.toString(), text.contains("Pathogenic-ExampleTemplate"));
		// The XML the PDF is made from is left beside it under the same base name.
		assertTrue(new File(tmp.getRoot(), "S1_variants.xml").isFile());
	}

	@Test
	public void theAllInOneJobIsNotOfferedTheReportOnAnyTab() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		// Waits for the genome view before switching tabs, so each tab change happens on a fully
		// opened frame.
		waitForGenomeView(frame);
		for (int tab = 0; tab < frame.getTablePanel().getActualNumberOfTabs(); tab++) {
			selectTab(frame, tab);
			assertFalse(frame.getTriageMenuPanel().getSubMenu("callVariantsReportAction").isVisible());
		}
	}
}

/*
 * Checks the gene data report in HTML and PDF against a fresh copy of the example job for every
 * test, because the folder is a per-test rule and the setup opens the job each time. The setup
 * also asserts that both gene data menu items are visible before the ReportPDFActions bean is
 * used. write runs either action with an output file, answers the dialog that follows and waits
 * for the tasks, so each test reads a finished file.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.pdfText;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The gene data report, HTML and PDF, of the example job's genes and their variants. */
public class GeneDataReportTest {

	/**
	 * A per-test rule: each test gets its own job copy and output folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReportPDFActions actions;

	@Before
	public void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		// One menu item is looked up by its action name and the other by its message text; both
		// must be visible on the opened job.
		assertTrue(frame.getTriageMenuPanel().getSubMenu("generateGeneDataHTMLReportAction").isVisible());
		assertTrue(frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(152676)).isVisible());
		actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);
	}

	@Test
	public void theHtmlReportCountsEachGenesCallsAndListsItsVariants() throws Exception {
		File html = new File(tmp.getRoot(), "genes.html");

		write(() -> actions.generateGeneDataHTMLReportAction(), html);

		List<Element> tables = Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8))
				.select("table[value=VariantTable]");
		// The first VariantTable has 13 rows, and its TP53 row reads the gene followed by 1, 2 and
		// 0.
		assertEquals(13, tables.get(0).select("tr").size());
		assertTrue(tables.get(0).text(), tables.get(0).text().contains("TP53 1 2 0"));
		// The second table lists variants: a SNP row with position, alleles, ID, effect and coding
		// change, and a CNV row with its range, NA alleles and the gain value.
		assertTrue(tables.get(1).text(),
				tables.get(1).text().contains("BRAF SNP chr7:140453136 A T rs113488022 NON_SYNONYMOUS_CODING c.1799T>A"));
		assertTrue(tables.get(1).text(), tables.get(1).text().contains("EGFR CNV chr7:55086725-55275031 NA NA Gain[4.0]"));
	}

	@Test
	public void thePdfShowsTheSameGenesAndVariants() throws Exception {
		File pdf = new File(tmp.getRoot(), "genes.pdf");

		write(() -> actions.generateGeneDataPDFReportAction(), pdf);

		List<String> text = pdfText(pdf);
		int tp53 = text.indexOf("TP53");
		// pdfText returns the PDF text as a list of pieces, so the four pieces starting at TP53
		// must repeat the gene row of the HTML.
		assertEquals("[TP53, 1, 2, 0]", text.subList(tp53, tp53 + 4).toString());
		assertTrue(text.toString(), text.contains("Gain[4.0]"));
		assertTrue(text.toString(), text.contains("rs113488022"));
	}

	/**
	 * Runs the action with the output file, answers the following dialog with NO_OPTION and waits
	 * for the background tasks before the caller reads the file.
	 */
	private static void write(Callable<Task<?, ?>> action, File file) throws Exception {
		runActionWithFile(action, file);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();
	}
}

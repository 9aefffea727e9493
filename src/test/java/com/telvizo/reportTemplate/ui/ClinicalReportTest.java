/*
 * Tests clinical report generation from a fresh copy of the example job in each test. Before and
 * after each test, the ClinicalReportTemplates folder under the common storage is deleted, so only
 * templates a test copies there are offered. The first test goes through the report menu, the
 * editor and PDF saving. The second edits a pair job's arguments and runs the report action
 * directly to inspect its command context. The third runs that action with no templates and
 * expects it to be refused.
 */
package com.telvizo.reportTemplate.ui;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.pdfText;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.ReportPDFActions;
import com.telvizo.genepanel.ui.menu.MenuPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The clinical report, from the report menu's list of clinical templates to the PDF of the
 * edited report; the variant summary file is written on the way.
 */
public class ClinicalReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File job;
	private File templates;
	private SureCallTriageFrame frame;

	@Before
	public void openTheExampleJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		// The template folder is resolved from the common storage property, not from the job.
		templates = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), "ClinicalReportTemplates");
		FileUtils.deleteDirectory(templates);
	}

	@After
	public void removeTheTemplates() throws Exception {
		// Removing the folder afterwards keeps a copied template from being listed in other tests.
		FileUtils.deleteDirectory(templates);
	}

	@Test
	public void theChosenTemplateIsFilledWithTheJobsRecordsAndSavedAsPdf() throws Exception {
		// Copying the job's template into the storage folder makes it the only entry in the menu.
		FileUtils.copyFileToDirectory(new File(job, "ClinicalReportTemplates/ExampleClinicalReport.html"), templates);

		MenuPane reports = find(frame.getRootPane(), MenuPane.class).stream().filter(m -> "150544".equals(m.getText()))
				.findFirst().get();
		JMenu menu = (JMenu) java.util.Arrays.stream(reports.getMenu().getComponents())
				.filter(m -> m instanceof JMenu && "151928".equals(((JMenu) m).getText())).findFirst().get();
		// Selecting the menu brings up its items; item 0 is the copied template, named after the
		// file without its extension.
		SwingUtilities.invokeAndWait(() -> menu.setSelected(true));
		JMenuItem template = (JMenuItem) menu.getMenuComponent(0);
		assertEquals("ExampleClinicalReport", template.getText());
		// invokeLater because the click opens the editor as a dialog, which waitForDialog then
		// waits for.
		SwingUtilities.invokeLater(template::doClick);
		ClinicalReportTriageEditor editor = waitForDialog(ClinicalReportTriageEditor.class);

		String shown = find(editor, JEditorPane.class).get(0).getText();
		// The shown report is already filled with records from the job: a gene, a gene pair and a
		// locus.
		assertTrue(shown, shown.contains("BRAF") && shown.contains("CDKN2A,CDKN2B") && shown.contains("chr22:23632600"));
		// Opening the report also writes the variant summary file into the job folder.
		assertTrue(FileUtils.readFileToString(new File(job, "summaries.summary"), StandardCharsets.UTF_8)
				.contains("chr7_140453135_140453135_GENE=BRAF (protein_coding)"));

		File pdf = new File(tmp.getRoot(), "clinical.pdf");
		SwingUtilities.invokeLater(button(editor, "150402")::doClick);
		chooseFile(pdf);
		// The save leads to a file chooser and then a question, which is answered with No.
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();

		List<String> text = pdfText(pdf);
		int braf = text.indexOf("BRAF");
		// The five PDF text tokens from two before BRAF to two after it are chromosome, position,
		// gene, reference and alternate.
		assertEquals("[7, 140453136, BRAF, A, T]", text.subList(braf - 2, braf + 3).toString());
		assertTrue(text.toString(), text.contains("EGFR") && text.contains("BCR"));
		assertTrue(text.toString(), text.stream().anyMatch(t -> t.contains("p.V600E")));
	}

	@Test
	public void aPairJobWithoutTumorNormalSamplesOrCnvCallerReportsItsResultTab() throws Exception {
		File pair = new File(job, "pair/SureCallJobArgs.json");
		// Both flags are turned off by text replacement in the pair job's arguments file before
		// the job is opened.
		FileUtils.writeStringToFile(pair, FileUtils.readFileToString(pair, StandardCharsets.UTF_8)
				.replace("\"CNV_CALLER_FLAG\": \"true\"", "\"CNV_CALLER_FLAG\": \"false\"")
				.replace("\"TUMOR_NORMAL_SAMPLES_FLAG\": \"true\"", "\"TUMOR_NORMAL_SAMPLES_FLAG\": \"false\""),
				StandardCharsets.UTF_8);
		// The context is started again after the arguments change.
		startContext(job);
		openJob(new File(job, "pair"));
		FileUtils.copyFileToDirectory(new File(job, "ClinicalReportTemplates/ExampleClinicalReport.html"), templates);
		ReportPDFActions actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);

		CommandContext context = ((CommandTask) later(() -> actions.generateClinicalReport()).get()).getCommandContext();
		// With both flags off, the report's table is just the first of the job's table models.
		assertEquals(((List<?>) context.get("TABLE_MODELS")).subList(0, 1), context.get("table"));
	}

	@Test
	public void withoutTemplatesTheReportIsRefused() throws Exception {
		ReportPDFActions actions = MainApp.getSpringAppContext().getBean("reportPDFActions", ReportPDFActions.class);

		// later runs the action off the calling thread, so answer can dismiss the message it
		// raises.
		java.util.concurrent.Future<org.jdesktop.application.Task> task = later(() -> actions.generateClinicalReport());
		answer("151900", JOptionPane.OK_OPTION);

		// A null task means no report task was started.
		assertNull(task.get());
		// No report editor window may be showing.
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			assertTrue(!(window instanceof ClinicalReportTriageEditor) || !((Component) window).isShowing());
		}
	}
}

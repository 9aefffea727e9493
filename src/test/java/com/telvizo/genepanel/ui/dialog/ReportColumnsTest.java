/*
 * Checks that choosing report columns in the summary dialog updates both the stored column setting
 * and the HTML report. The test seeds the setting with Gene,POS before running the HTML report
 * action. It then edits the two lists on the event thread, confirms, declines the question that
 * follows and waits for the report task. Finally it compares the setting with the header cells of
 * the report's variant table.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.ReportPDFActions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Picking the columns of a report and their order in the report dialog
 * (SelectDeselectReportColumns); the choice is kept in the user settings.
 */
public class ReportColumnsTest {

	/**
	 * User-setting key under which the picked columns are kept as a comma-separated list.
	 */
	private static final String SELECTED_COLUMNS = "AIO_REPORT_PROP_FILE_SELECTED_COLUMNS";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theColumnsPickedAndMovedAreKeptAndReported() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		selectTab(openJob(job), 2);
		// Seeded before the report action runs, so the picked list is expected to start as Gene,
		// then POS.
		MainApp.getLocalUserSetting().put(SELECTED_COLUMNS, "Gene,POS");
		File html = new File(tmp.getRoot(), "report.html");

		runActionWithFile(MainApp.getSpringAppContext().getBean("reportPDFActions",
				ReportPDFActions.class)::generateHtmlReport, html);
		SummaryDialog dialog = waitForDialog(SummaryDialog.class);
		// The first list found holds the columns on offer and the second holds those picked.
		List<JList> lists = find(dialog, JList.class);
		JList<?> offered = lists.get(0);
		JList<?> picked = lists.get(1);
		// All presses run in one event-thread call. If they add ID at the end, move it up one
		// place and remove Gene, the picked list goes from Gene,POS to Gene,POS,ID, then
		// Gene,ID,POS, then ID,POS. That is the result both assertions expect.
		SwingUtilities.invokeAndWait(() -> {
			offered.setSelectedValue("ID", false);
			button(dialog, "150109").doClick();
			picked.setSelectedValue("ID", false);
			button(dialog, "\u02c4").doClick();
			picked.setSelectedValue("Gene", false);
			button(dialog, "150081").doClick();
		});
		// The press is queued with invokeLater, not invokeAndWait, because a question follows it
		// that answer must handle from this thread.
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("150403 150494", JOptionPane.NO_OPTION);
		waitForTasks();

		assertEquals("ID,POS", MainApp.getLocalUserSetting().get(SELECTED_COLUMNS));
		// Jsoup selects the th cells of the table whose value attribute is VariantTable; text()
		// joins them with single spaces, in column order.
		assertEquals("ID POS", Jsoup.parse(FileUtils.readFileToString(html, StandardCharsets.UTF_8))
				.select("table[value=VariantTable] th").text());
	}
}

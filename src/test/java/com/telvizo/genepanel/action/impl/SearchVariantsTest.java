/*
 * Checks the variant-database search started from a row of the variant tab. A second sample is
 * imported from one of the example job's VCF files, a row's position is searched, and the result
 * tab is examined through its component map. A second search on a row with no match replaces the
 * search tab instead of adding one. searchFromVariantRow, searchTab and importSample are static
 * because VcfRepositoryTest calls them too, so their waits and return values serve both classes.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.shownMessage;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.SearchVariantsDialog;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Search the variant database for the position of a row. */
public class SearchVariantsTest {

	/**
	 * A per-test rule; the single test gets a fresh job copy.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theRowsPositionIsSearchedInTheOtherSamplesOfTheDatabase() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		// The imported sample "P2" carries the known variants, so the second row's position has a
		// match in a sample other than the job's own.
		importSample("P2", new File(job, "S1_knownVariants.vcf"));
		JTable results = searchFromVariantRow(frame, 1);
		assertEquals(1, results.getRowCount());
		// The found sample id begins with the imported name followed by an underscore, not the
		// bare name.
		assertTrue(String.valueOf(results.getValueAt(0, 0)).startsWith("P2_"));
		assertEquals("SNP/Indel", results.getValueAt(0, 4));

		// No other sample has a variant at the first row's position; the search tab is replaced.
		JTable table = selectTab(frame, 2);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		VariantDataBaseActions actions = MainApp.getSpringAppContext().getBean("variantDataBaseActions",
				VariantDataBaseActions.class);
		// The action is run through later so that the question it raises, keyed 151956, can be
		// answered from this thread; the task it returns is only started after that, by hand.
		Future<Task<?, ?>> replace = later(() -> actions.gotoSearchVariants());
		answer("151956", JOptionPane.YES_OPTION);
		replace.get().execute();
		SearchVariantsDialog again = waitForDialog(SearchVariantsDialog.class);
		// invokeLater because the search ends in a modal message (151371) that is answered on the
		// next line.
		SwingUtilities.invokeLater(button(again, "151735")::doClick);
		answer("151371", JOptionPane.OK_OPTION);
		waitForTasks();
		// Exactly one tab still holds a search panel, so the second search replaced the first tab
		// rather than opening another.
		assertEquals(1, frame.getTablePanel().getTabData().getTabs().stream()
				.filter(tab -> tab.getMap().containsKey("searchVariantPanel")).count());
		assertNull(searchTab(frame).getMap().get("resultPanel"));
	}

	/**
	 * Searches the position of a row of the variant tab from the search dialog, as the menu item
	 * does, and waits for the results.
	 *
	 * @return the table of the samples found
	 */
	static JTable searchFromVariantRow(SureCallTriageFrame frame, int row) throws Exception {
		// The row index is into the variant tab's table, which selectTab brings to the front and
		// returns.
		JTable table = selectTab(frame, 2);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		VariantDataBaseActions actions = MainApp.getSpringAppContext().getBean("variantDataBaseActions",
				VariantDataBaseActions.class);
		runAction(() -> actions.gotoSearchVariants());
		SearchVariantsDialog dialog = waitForDialog(SearchVariantsDialog.class);
		SwingUtilities.invokeLater(button(dialog, "151735")::doClick);
		// Waits for whichever comes first, a message or a result panel, so a failed search ends
		// the wait instead of hanging; the assertNull then turns any message into a test failure.
		waitUntil(() -> shownMessage() != null
				|| (searchTab(frame) != null && searchTab(frame).getMap().get("resultPanel") != null));
		assertNull(shownMessage());
		// The result table is taken from the search tab's component map under "searchResultTable".
		return (JTable) searchTab(frame).getMap().get("searchResultTable");
	}

	/** The search tab, or null when there is none. */
	static SCTriageTabbedPane searchTab(SureCallTriageFrame frame) {
		// Takes the first tab whose map has a "searchVariantPanel" entry; the null for none lets
		// callers poll until the tab appears.
		return frame.getTablePanel().getTabData().getTabs().stream()
				.filter(tab -> tab.getMap().containsKey("searchVariantPanel")).findFirst().orElse(null);
	}

	/** Adds a sample from a VCF file to the variant database, as AddVCFFilesDialog's import does. */
	static void importSample(String name, File vcf) throws Exception {
		// The import command reads a map from sample name to absolute VCF path under NEW_VCF_MAP
		// and the build under GENOME_BUILD, here one sample on hg19.
		Map<Object, Object> args = new HashMap<Object, Object>();
		args.put("NEW_VCF_MAP", Collections.singletonMap(name, vcf.getAbsolutePath()));
		args.put("GENOME_BUILD", "hg19");
		CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("ImportVcf", args);
		// execute starts the command, get blocks until it ends and rethrows its failure, and
		// waitForTasks lets any tasks it queued finish before the caller searches.
		task.execute();
		task.get();
		waitForTasks();
	}
}

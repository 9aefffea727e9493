/*
 * Imports two more samples from the known variants VCF, searches from a row of the variant tab,
 * and opens a result as a new triage tab. Import and search use helpers of SearchVariantsTest, and
 * the sort model and the open button are taken from the search tab's component map. Counting the
 * frame's table models before and after shows that exactly one tab is added. It also shows that
 * opening the same sample again is refused, and that another sample is refused once
 * MAXIMUM_NON_MANDATORY_TAB_COUNT is lowered to 1.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.genepanel.action.impl.SearchVariantsTest.importSample;
import static com.telvizo.genepanel.action.impl.SearchVariantsTest.searchFromVariantRow;
import static com.telvizo.genepanel.action.impl.SearchVariantsTest.searchTab;
import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.jidesoft.grid.SortableTableModel;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The samples a search finds are listed, and a result row opens the sample's triage in a
 * new tab; a sample already open and a tab over the limit are refused.
 */
public class OpenTriageFromSearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theSampleOfTheClickedRowOpensInANewTabOnce() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		importSample("P2", new File(job, "S1_knownVariants.vcf"));
		importSample("P3", new File(job, "S1_knownVariants.vcf"));
		// Both imported samples, P2 and P3, match the search from variant row 1, which gives two
		// result rows.
		JTable results = searchFromVariantRow(frame, 1);
		assertEquals(2, results.getRowCount());
		// Sorted the other way round, the first row shows the sample added last.
		SwingUtilities.invokeAndWait(() -> ((SortableTableModel) searchTab(frame).getMap().get("searchModel")).sortColumn(0, false));
		String shown = String.valueOf(results.getValueAt(0, 0));
		assertTrue(shown, shown.startsWith("P3_"));
		List<SureCallTableModel> models = frame.getTablePanel().getTabData().getTableModels();
		int before = models.size();

		openRow(frame, results, 0);
		// The tab is added asynchronously, so the test waits for the model count to grow by one
		// and for the tasks to finish before reading the new model.
		waitUntil(() -> models.size() == before + 1);
		waitForTasks();
		SureCallTableModel opened = models.get(before);
		// The new tab is named SR_ plus the result's sample name, holds three rows and becomes the
		// selected tab at index before.
		assertEquals("SR_" + shown, opened.getTriageTabData().getTabDisplayName());
		assertEquals(3, opened.getRowCount());
		assertEquals(before, frame.getTablePanel().getAllTabbedPane().getSelectedIndex());

		// Opening the same row again is refused and acknowledged; with the limit set to 1, the
		// other row is refused as well, so the count stays at before + 1.
		openRow(frame, results, 0);
		answer("152164", JOptionPane.OK_OPTION);
		PipelineUtil.setProperty("MAXIMUM_NON_MANDATORY_TAB_COUNT", "1", false);
		openRow(frame, results, 1);
		answer("151561", JOptionPane.OK_OPTION);
		waitForTasks();
		assertEquals(before + 1, models.size());
	}

	/** Clicks a row of the search results and then the button that opens its triage. */
	private static void openRow(SureCallTriageFrame frame, JTable results, int row) throws Exception {
		AbstractButton open = (AbstractButton) searchTab(frame).getMap().get("btnOpenTriage");
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = results.getCellRect(row, 0, true);
			// Press, release and click are sent in a real mouse's order, two pixels inside the
			// cell, so the table's own mouse handling selects the row; only the click event
			// carries no button-down mask.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				results.dispatchEvent(new MouseEvent(results, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1,
						false, MouseEvent.BUTTON1));
			}
		});
		// The button is clicked later on the event thread, so the refusal dialogs it raises do not
		// block this thread; flushEvents then lets that click run.
		SwingUtilities.invokeLater(open::doClick);
		flushEvents();
	}
}

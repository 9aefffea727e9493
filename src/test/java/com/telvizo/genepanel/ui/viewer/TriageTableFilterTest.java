/*
 * Drives the triage frame's table filters through real Swing components on a fresh copy of the
 * example job, and reads row counts from the tab at index 2. Each test copies the job, starts the
 * program's context on it and opens the frame, and it must do these in that order. Every filter
 * change runs inside invokeAndWait, so the table has been updated before the assertions read it.
 * The first test closes and reopens the same copy and expects its value filter back. The second
 * presses the clear button. The third opens the single-sample subfolder.
 */
package com.telvizo.genepanel.ui.viewer;

import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.grid.MultipleValuesFilter;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Filtering a triage table, and the filters coming back when the job is opened again. */
public class TriageTableFilterTest {

	/**
	 * A new folder for each test, so the job copy and anything the frame writes into it does not
	 * carry over to the next test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valueFiltersComeBackWhenTheJobIsOpenedAgain() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		// The frame is closed later in this test, and a frame is closed only after its background
		// genome view has finished loading.
		waitForGenomeView(frame);
		TriageTableFilterPanel panel = frame.getTablePanel().getFilterPanel();
		// Unfiltered, this tab of the example job holds 6 rows.
		JTable table = selectTab(frame, 2);

		SwingUtilities.invokeAndWait(() -> panel.getFilterField().setSearchingText("tp5"));
		assertEquals(2, table.getRowCount());
		// A null search text removes the search, so all 6 rows come back.
		SwingUtilities.invokeAndWait(() -> panel.getFilterField().setSearchingText(null));
		assertEquals(6, table.getRowCount());

		// what the Gene column's header list does when TP53 and BRAF are picked
		SwingUtilities.invokeAndWait(() -> {
			// The Gene column is found by name in the tab's data model, so the filter does not
			// depend on where that column is shown.
			int gene = frame.getTablePanel().getTabDataHolder().getModel().findColumn("Gene");
			panel.getFilterableTableModel().addFilter(gene, new MultipleValuesFilter<Object>(new Object[] { "TP53", "BRAF" }));
			// refresh recomputes the visible rows from the filters just added.
			panel.getFilterableTableModel().refresh();
		});
		assertEquals(3, table.getRowCount());
		// The panel's label names each filtered column in bold HTML, which here is only Gene.
		assertEquals("<HTML><B>Gene</B></HTML>", panel.filterNames.getText());

		// WINDOW_CLOSING goes through the frame's own close handling, as the title bar's close
		// button does, and the flushes let it finish before the frame is checked for disposal.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		flushEvents();
		assertFalse(frame.isDisplayable());

		// The context has to be started again before reopening, and 3 rows with the same label
		// show that the Gene filter is in force again.
		startContext(job);
		SureCallTriageFrame reopened = openJob(job);
		JTable again = selectTab(reopened, 2);
		assertEquals(3, again.getRowCount());
		assertEquals("<HTML><B>Gene</B></HTML>", reopened.getTablePanel().getFilterPanel().filterNames.getText());
	}

	@Test
	public void clearingTheFiltersShowsEveryRowAndTheSearchNoLongerApplies() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		TriageTableFilterPanel panel = frame.getTablePanel().getFilterPanel();
		JTable table = selectTab(frame, 2);
		// Setting the CHROM filter and the search together gives the clear button two things to
		// undo.
		SwingUtilities.invokeAndWait(() -> {
			int chrom = frame.getTablePanel().getTabDataHolder().getModel().findColumn("CHROM");
			panel.getFilterableTableModel().addFilter(chrom, new MultipleValuesFilter<Object>(new Object[] { "17" }));
			panel.getFilterableTableModel().refresh();
			panel.getFilterField().setSearchingText("7578");
		});
		assertEquals(1, table.getRowCount());

		// The clear button is found by its text, and it is enabled here because filters are in
		// force.
		AbstractButton clear = button(panel, "150127");
		assertTrue(clear.isEnabled());
		SwingUtilities.invokeAndWait(clear::doClick);

		// Clearing removes the value filter and empties the search, so all 6 rows return and the
		// button turns itself off.
		assertEquals(6, table.getRowCount());
		assertEquals("", panel.getFilterField().getSearchingText());
		assertFalse(clear.isEnabled());
	}

	@Test
	public void theTranslocationTabOfASingleSampleJobIsFilteredToo() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		// The single-sample job is a subfolder of the same copy, and its tab at index 2 holds 4
		// translocation rows unfiltered.
		SureCallTriageFrame frame = openJob(new File(job, "single"));
		JTable translocations = selectTab(frame, 2);
		assertEquals(4, translocations.getRowCount());

		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getFilterPanel().getFilterField().setSearchingText("ALK"));
		assertEquals(1, translocations.getRowCount());
	}
}

/*
 * Right-clicks cells of the example job's variants tab as a user would, picks items from the popup
 * menu shown, and checks the page each link opens. recordOpenedPages makes each page opened go
 * into a file, and waitForOpenedPage reads it back. The second test removes KRAS from the job's
 * gene information before the job opens, to reach the no-entry message. It also covers the
 * selector dialog shown for a gene with two entries, including under a filter.
 */
package com.telvizo.genepanel.ui.view.listener;

import static com.telvizo.testsupport.TriageTestSupport.clickHeader;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.recordOpenedPages;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForOpenedPage;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.MultipleValuesFilter;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.omim.SelectorDialog;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The external links a right click on a row's cell offers, opened in the browser (the
 * host's; here a script that notes the page).
 */
public class RowExternalLinksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theLinksOfAVariantsCellsOpenTheirPagesForThatRecord() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File opened = new File(tmp.newFolder("browser"), "opened.txt");
		// Set up before the context and frame start, so every page opened later goes into
		// opened.txt.
		recordOpenedPages(opened);
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		JTable table = selectTab(frame, 2);

		// Both ID links use the rs identifier from row 0's ID cell, as the two expected pages
		// show.
		click(rightClick(table, 0, "ID"), "dbSNP");
		assertEquals("https://www.ncbi.nlm.nih.gov/snp/rs11554290", waitForOpenedPage(opened));
		click(rightClick(table, 0, "ID"), "ExAC");
		assertEquals("http://exac.broadinstitute.org/dbsnp/rs11554290", waitForOpenedPage(opened));
		click(rightClick(table, 1, "Gene"), "GeneCards");
		assertEquals("https://www.genecards.org/cgi-bin/carddisp.pl?gene=BRAF", waitForOpenedPage(opened));
		click(rightClick(table, 1, "POS"), "NCBI Variation Viewer");
		String page = waitForOpenedPage(opened);
		// Only the start is checked: the accession for chromosome 7 comes from BRAF's row, and the
		// rest of the query is not asserted.
		assertTrue(page, page.startsWith("https://www.ncbi.nlm.nih.gov/variation/view/?chr=NC_000007.13&"));

		// sorted by Gene, as a click on its header does, the first row is BRAF's
		clickHeader(table, table.getColumnModel().getColumnIndex("Gene"));
		// clickHeader takes a view column index, which the column model gives.
		click(rightClick(table, 0, "OMIM ID"), "OMIM");
		assertEquals("https://omim.org/entry/164757", waitForOpenedPage(opened));
	}

	@Test
	public void anOmimLinkOpensTheGenesEntryOrListsItsEntriesOrSaysThereIsNone() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File opened = new File(tmp.newFolder("browser"), "opened.txt");
		recordOpenedPages(opened);
		// a gene the gene information lacks
		File geneInfo = new File(job, "reference/hg19/V1/GeneInfo_hg19.txt");
		List<String> genes = FileUtils.readLines(geneInfo, StandardCharsets.UTF_8);
		// Every line mentioning KRAS is dropped.
		genes.removeIf(gene -> gene.contains("KRAS"));
		FileUtils.writeLines(geneInfo, genes);
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		JTable table = selectTab(frame, 2);

		// Row 0's gene has one entry, which opens directly with no dialog.
		click(rightClick(table, 0, "OMIM ID"), "OMIM");
		assertEquals("https://omim.org/entry/164790", waitForOpenedPage(opened));

		// TP53 has two entries: they are listed, and the one picked is opened
		click(rightClick(table, 4, "OMIM ID"), "OMIM");
		// A gene with two entries shows a SelectorDialog listing them instead of opening a page.
		SelectorDialog selector = waitForDialog(SelectorDialog.class);
		JTable entries = find(selector, JTable.class).get(0);
		assertEquals(2, entries.getRowCount());
		// The second row's text ends with the entry number that the page opened below carries.
		assertEquals("150894:191170", entries.getValueAt(1, 0));
		SwingUtilities.invokeAndWait(() -> {
			entries.setRowSelectionInterval(1, 1);
			for (AbstractButton button : find(selector, AbstractButton.class)) {
				// The button is found by its text "152157" and clicked with row 1 selected, on the
				// event thread.
				if ("152157".equals(button.getText())) {
					button.doClick();
				}
			}
		});
		assertEquals("https://omim.org/entry/191170", waitForOpenedPage(opened));
		// Disposed so that the next waitForDialog does not find this one.
		SwingUtilities.invokeAndWait(selector::dispose);

		// KRAS has no entry
		click(rightClick(table, 2, "OMIM ID"), "OMIM");
		JOptionPane none = waitForOptionPane();
		// The message is "150858"; an empty opened.txt after OK means no page was opened for KRAS.
		assertEquals("150858", none.getMessage());
		SwingUtilities.invokeAndWait(() -> none.setValue(JOptionPane.OK_OPTION));
		assertEquals(0, opened.length());

		// with the Gene column filtered to KRAS and TP53, the second row shown is TP53's
		SwingUtilities.invokeAndWait(() -> {
			// The filter is set on the frame's filter panel model; rows it hides do not count, so
			// view row 1 is TP53's.
			FilterableTableModel filtered = frame.getTablePanel().getFilterPanel().getFilterableTableModel();
			filtered.addFilter(filtered.findColumn("Gene"), new MultipleValuesFilter<Object>(new Object[] { "KRAS", "TP53" }));
			filtered.refresh();
		});
		click(rightClick(table, 1, "OMIM ID"), "OMIM");
		SelectorDialog tp53 = waitForDialog(SelectorDialog.class);
		// opened again, it shows one table
		assertEquals(1, find(tp53, JTable.class).size());
		// The dialog opened again holds a single table, still with TP53's two entries.
		assertEquals(2, find(tp53, JTable.class).get(0).getRowCount());
		SwingUtilities.invokeAndWait(tp53::dispose);
	}

	/** Right clicks the cell of a row and column as a user does, and returns the menu shown. */
	private static JPopupMenu rightClick(JTable table, int row, String column) throws Exception {
		// Sends a button-3 MOUSE_CLICKED marked as popup trigger, 2 pixels inside the cell's
		// top-left corner, in view coordinates. Because the menu appears later, it then polls
		// every window for a showing popup; the one-element array carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = table.getCellRect(row, table.getColumnModel().getColumnIndex(column), true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		JPopupMenu[] shown = new JPopupMenu[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				for (JPopupMenu menu : find(window, JPopupMenu.class)) {
					if (menu.isShowing()) {
						shown[0] = menu;
						return true;
					}
				}
			}
			return false;
		});
		return shown[0];
	}

	/** Clicks the item of a text in a menu. */
	private static void click(JPopupMenu menu, String item) throws Exception {
		// Runs the click with invokeLater, not invokeAndWait, so the test thread is not blocked
		// when the item opens a modal dialog or option pane; callers then wait with
		// waitForOpenedPage, waitForDialog or waitForOptionPane. The item texts seen go into the
		// failure message.
		List<String> items = new ArrayList<String>();
		for (Component component : menu.getComponents()) {
			if (component instanceof JMenuItem) {
				items.add(((JMenuItem) component).getText());
				if (item.equals(((JMenuItem) component).getText())) {
					SwingUtilities.invokeLater(() -> {
						menu.setVisible(false);
						((JMenuItem) component).doClick();
					});
					return;
				}
			}
		}
		throw new AssertionError(item + " not in " + items);
	}
}

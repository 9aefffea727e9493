/*
 * Checks, on one shared frame of the example job, that the triage tables keep each view row tied
 * to its record through the filter and sort wrappers around the SureCallTableModel. The frame is
 * opened once for the class, and each test looks up its own tab by table type key, so the tabs'
 * sorts and filters do not disturb one another. Sorting and filtering run on the event thread and
 * flushEvents lets the queued table updates run. Each view row is then mapped back through
 * TriageUtil to the model's entry.
 */
package com.telvizo.genepanel.ui.model;

import static com.telvizo.testsupport.TriageTestSupport.clickHeader;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;

import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.MultipleValuesFilter;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the triage tables rest on, on the example job's tabs: the sorting wrapper's column
 * rules, filtering, and a view row mapped to its record through the whole wrapper chain.
 */
public class TriageTableSortFilterTest {

	/**
	 * A class rule, so the folder lives as long as the frame opened once for all tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** One triage frame at a time: the tests share it, each on its own tab. */
	private static SureCallTriageFrame frame;

	/**
	 * Runs once before every test of the class; all tests read the static frame it sets.
	 */
	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
	}

	@Test
	public void headerClicksSortChromosomesByNumberUpThenDown() throws Exception {
		final SCTriageTabbedPane translocations = tab("AIOTranslocation");
		final TriageTable table = translocations.getTable();
		// findColumn gives the model index; clickHeader and table.getValueAt take view columns,
		// hence the conversion.
		final int chrom = table.convertColumnIndexToView(translocations.getModel().findColumn("CHROM"));

		// The first click sorts up by chromosome number: chr9 comes before chr22, whereas text
		// order would put "chr22" first because '2' sorts before '9'.
		clickHeader(table, chrom);
		assertEquals("[chr2, chr2, chr9, chr22]", column(table, chrom).toString());
		// A second click on the same header reverses the order.
		clickHeader(table, chrom);
		assertEquals("[chr22, chr9, chr2, chr2]", column(table, chrom).toString());
	}

	@Test
	public void aRowOfAFilteredSortedTableMapsToItsRecord() throws Exception {
		final SCTriageTabbedPane snp = tab("AIOCYTO_SNP");
		final TriageTable table = snp.getTable();
		final int gene = snp.getModel().findColumn("Gene");
		final int pos = snp.getModel().findColumn("POS");
		// The filter wrapper is found down the table's model chain and given the model index of
		// Gene, keeping only TP53 rows; refresh applies it before the sort. With false, the sort
		// orders POS from high to low, as the two starts asserted below show.
		SwingUtilities.invokeAndWait(() -> {
			FilterableTableModel filterable = (FilterableTableModel) TableModelWrapperUtils
					.getActualTableModel(table.getModel(), FilterableTableModel.class);
			filterable.addFilter(gene, new MultipleValuesFilter<Object>(new Object[] { "TP53" }));
			filterable.refresh();
			((TableModelWithSorter) TableModelWrapperUtils.getActualTableModel(table.getModel(),
					TableModelWithSorter.class)).sortColumn(pos, false);
		});
		// Lets the table's events from the filter and sort run before the row count is read.
		flushEvents();

		assertEquals(2, table.getRowCount());
		// getRowIndexInVcfTableModel maps a view row through the sorter and filter to the base
		// model row that getEntryAtRow takes. Starts are zero-based: 7578405 is the record at POS
		// 7578406.
		int row = TriageUtil.getRowIndexInVcfTableModel(table, 0);
		assertEquals(7578405, ((VCFTableEntry) snp.getModel().getEntryAtRow(row)).getVcfEntry().getStart());
		row = TriageUtil.getRowIndexInVcfTableModel(table, 1);
		assertEquals(7577119, ((VCFTableEntry) snp.getModel().getEntryAtRow(row)).getVcfEntry().getStart());
	}

	@Test
	public void theSelectedCallOfASortedCnvTableIsItsRecord() throws Exception {
		final SCTriageTabbedPane cnv = tab("AIOCYTO_CNV");
		final TriageTable table = cnv.getTable();
		final int logRatio = cnv.getModel().findColumn("Mean Log Ratio");
		// The CNV rows are sorted by Mean Log Ratio with the flag opposite to the SNP test's, and
		// the top view row is selected.
		SwingUtilities.invokeAndWait(() -> {
			((TableModelWithSorter) TableModelWrapperUtils.getActualTableModel(table.getModel(),
					TableModelWithSorter.class)).sortColumn(logRatio, true);
			table.setRowSelectionInterval(0, 0);
		});

		// getSelectedEntry maps the selected view row back to the model, so the check holds only
		// if the sort is taken into account: the expected entry is the one on top after sorting,
		// chr9 at 21967751.
		CytoSeqCNVEntry entry = TriageUtil.getSelectedEntry(table, cnv.getModel());
		assertEquals("chr9", entry.getChr());
		assertEquals(21967751, (int) entry.getStart());
	}

	/**
	 * Searches the frame's tabs by table type key and fails the test with an AssertionError when
	 * no tab matches.
	 */
	private SCTriageTabbedPane tab(String key) {
		for (SCTriageTabbedPane tab : frame.getTablePanel().getTabs()) {
			if (tab.getModel().getTableTypeKey().equals(key)) {
				return tab;
			}
		}
		throw new AssertionError("no tab " + key);
	}

	/**
	 * Reads cells by view row and view column, so the list is in the order shown after any sort or
	 * filter.
	 */
	private static List<Object> column(TriageTable table, int viewColumn) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(table.getValueAt(row, viewColumn));
		}
		return values;
	}
}

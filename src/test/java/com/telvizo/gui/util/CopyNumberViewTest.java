/*
 * Exercises CytoSeqUtil's copy-number computations on the example job, which is opened once for
 * the whole class. The first test reads the aberration summary, suppresses a loss through the CNV
 * tab's table and adds a gain through a gene view refresh, and checks the summary after each
 * change. The second test asks for the probes of call regions and their mean log ratio. Both tests
 * share one frame and one job copy, so the suppression and the added gain stay in the frame once
 * the first test has run.
 */
package com.telvizo.gui.util;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.gui.GenomicLocationController;
import com.telvizo.gui.datapanels.entity.Interval;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the copy number view computes from the example job: the aberration summary the CNV/LOH
 * report prints, and the probes and mean log ratio of a call region (the add/edit call dialog's
 * probe search).
 */
public class CopyNumberViewTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;

	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
	}

	@Test
	public void theSummaryListsTheShownAndAddedCallsByTypeInGenomeOrderWithoutSuppressedOnes() throws Exception {
		// Calls are grouped by type with a count for each group, and within a group they are
		// listed in genome order, so chr7 comes before chr12.
		assertEquals("Gain (2): chr7:55086725-55275031, chr12:25358180-25403854; Loss (1): chr9:21967751-21995300; "
				+ "LOH (1): chr17:7565097-7590856", CytoSeqUtil.getAberrationSummary());

		// the CNV tab shown, the CDKN2A loss suppressed by a click on its row
		final SCTriageTabbedPane cnv = frame.getTablePanel().getTabs().get(1);
		// Selects the CNV tab at index 1 and flushes, so its table is laid out and its cells have
		// screen rectangles for the click below.
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(1));
		flushEvents();
		SwingUtilities.invokeAndWait(() -> {
			TriageTable table = cnv.getTable();
			// The column is looked up in the model and then mapped to a view index, so the check
			// finds the right cell even if columns are shown in another order.
			assertEquals("CDKN2A,CDKN2B", table.getValueAt(1, table.convertColumnIndexToView(cnv.getModel().findColumn("Genes"))));
			table.setValueAt(Boolean.TRUE, 1, table.convertColumnIndexToView(cnv.getModel().findColumn("Suppress")));
			// Sends one left click two pixels inside the cell at view column 3 of row 1, on the
			// row just marked.
			Rectangle cell = table.getCellRect(1, 3, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		flushEvents();

		// With its only call suppressed, the Loss group drops out of the summary instead of
		// showing a count of 0.
		assertEquals("Gain (2): chr7:55086725-55275031, chr12:25358180-25403854; LOH (1): chr17:7565097-7590856",
				CytoSeqUtil.getAberrationSummary());

		// a gain added on chr1, as the add call step shows it
		final Interval added = new Interval("chr1", 1000, 2000, 0.7, 3, "AMP");
		// The AMP call from 1000 to 2000 on chr1 is passed in as the add call step passes it.
		SwingUtilities.invokeAndWait(() -> CytoSeqUtil.refreshGeneView(GenomicLocationController.getInstance()
				.getCytoSeqMainPanel(), added, null, "AMP", null));
		// The AMP call counts as a gain, and on chr1 it sorts ahead of chr7 and chr12.
		assertEquals("Gain (3): chr1:1000-2000, chr7:55086725-55275031, chr12:25358180-25403854; "
				+ "LOH (1): chr17:7565097-7590856", CytoSeqUtil.getAberrationSummary());
	}

	@Test
	public void aCallRegionsProbesComeWithTheirFlanksAndMeanLogRatio() {
		// The result maps startIntervals, interval and endIntervals to the probes before the
		// region, inside it and after it; here each holds one probe.
		Map<String, List<Interval>> gain = probes("chr7", 55140000, 55160000, "AMP", null);
		assertEquals("[chr7:55090000-55090000]", gain.get("startIntervals").toString());
		assertEquals("[chr7:55150000-55150000]", gain.get("interval").toString());
		assertEquals("[chr7:55250000-55250000]", gain.get("endIntervals").toString());
		// With one probe inside the region, the mean log ratio is that probe's own value, 0.88.
		assertEquals(0.88, CytoSeqUtil.calculateMeanLogRatio(gain.get("interval")), 1e-9);

		// The DEL region over the CDKN2A loss averages -1.455.
		assertEquals(-1.455, CytoSeqUtil.calculateMeanLogRatio(probes("chr9", 21967751, 21995300, "DEL", null).get("interval")), 1e-9);
		// an LOH call is measured on the B-allele frequencies of the SNP probes
		assertEquals(0.5, CytoSeqUtil.calculateMeanLogRatio(probes("chr17", 7565097, 7590856, "LOH", null).get("interval")), 1e-9);

		GPRButton add = new GPRButton();
		// A region with no probes gives an empty map, and the add button passed in is expected to
		// be turned off.
		assertTrue(probes("chr12", 30000000, 30001000, "AMP", add).isEmpty());
		assertFalse(add.isEnabled());
	}

	/**
	 * The region is given its type because the probe search depends on it: the LOH region above is
	 * measured on B-allele frequencies.
	 */
	private static Map<String, List<Interval>> probes(String chr, double start, double stop, String type, GPRButton add) {
		Interval region = new Interval(chr, start, stop);
		region.setType(type);
		return CytoSeqUtil.getProbesFromFile(job.getPath(), region, add);
	}
}

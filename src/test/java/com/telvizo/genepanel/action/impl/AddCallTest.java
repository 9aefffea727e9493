/*
 * Drives the add-call and edit-call dialogs of AddEditCallActions against one copy of the example
 * job, and checks the CNV tab's model and the job's audit file. The copy is opened and checked out
 * once for the whole class. Both tests share the static frame, actions and cnv model, so calls
 * added by one test stay in the model for the other. That is why the refusal test compares entry
 * counts before and after rather than a fixed number. Every UI change runs on the Swing event
 * thread, and waitForTasks is awaited after each button press before anything is read.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.checkOut;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.shownMessage;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.AddEditCallDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CytoSeqCNVEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.gui.GenomicLocationController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Add a CNV call, add an LOH call, edit a call, on the example job's CNV tab. */
public class AddCallTest {

	/**
	 * Created before the BeforeClass method runs and deleted after the last test, so the copied
	 * job lives exactly as long as the shared frame.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;
	private static AddEditCallActions actions;
	private static SureCallTableModel cnv;

	/** The job opens once: the program allows one triage frame. */
	@BeforeClass
	public static void openTheCnvTabCheckedOut() throws Exception {
		// The context is started on the copy before the frame opens, so the audit file read later
		// is the copy's own jobAudit.txt.
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		checkOut();
		// Tab 1 is made current before any action runs; the model of that same tab is kept as cnv.
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(1));
		actions = MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class);
		cnv = frame.getTablePanel().getTabs().get(1).getModel();
	}

	@Test
	public void callsAreAddedOverTheViewedRegionAndEditedWithTheGenesTheyCover() throws Exception {
		// atRegion sets the viewed location first; the assertion below shows the new call takes
		// exactly that chr12 25350000-25410000 span as its region.
		runAction(() -> atRegion("chr12", 25350000, 25410000).callAddCallDialog());
		AddEditCallDialog gain = waitForDialog(AddEditCallDialog.class);
		// Fields are picked by position: index 2 is the copy number, as the final edit shows when
		// "1" typed there reads back as "1.0". Reordering the dialog's fields breaks this lookup.
		SwingUtilities.invokeAndWait(() -> find(gain, NumericTextField.class).get(2).setText("3"));
		SwingUtilities.invokeAndWait(() -> button(gain, "152069").doClick());
		waitForTasks();

		// No copy number is typed for the LOH call, and the dialog still accepts it, unlike the
		// add dialog in the refusal test.
		runAction(() -> atRegion("chr17", 7560000, 7600000).callLOHCallDialog());
		AddEditCallDialog loh = waitForDialog(AddEditCallDialog.class);
		SwingUtilities.invokeAndWait(() -> button(loh, "152069").doClick());
		waitForTasks();

		// Both new calls are in state 152088: the copy number 3 call is typed AMP, and each call
		// lists the gene that lies in its region.
		assertEquals("[chr12:25350000-25410000 AMP KRAS:190070 152088, chr17:7560000-7600000 LOH TP53:191170 152088]",
				calls("152088").toString());

		// The table shows the calls in the order of the model, sorted by position.
		int row = cnv.getAllEntries().indexOf(cnv.getAllEntries().stream().filter(e -> e.getStart() == 21967751).findFirst().get());
		runAction(() -> {
			frame.getTablePanel().getTabs().get(1).getTable().setRowSelectionInterval(row, row);
			return actions.callEditCallDialog();
		});
		AddEditCallDialog edit = waitForDialog(AddEditCallDialog.class);
		// Index 1 is the end: the audit line below records the old end 21995300, and the assertion
		// after it expects 22000000.
		SwingUtilities.invokeAndWait(() -> find(edit, NumericTextField.class).get(1).setText("22000000"));
		SwingUtilities.invokeAndWait(() -> button(edit, "152091").doClick());
		waitForTasks();

		// The edited call moves to state 152089 and its genes field is empty, which yields the two
		// spaces between DEL and the state.
		assertEquals("[chr9:21967751-22000000 DEL  152089]", calls("152089").toString());
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		// In the Java literal, "\\root" is a single backslash followed by root.
		assertTrue(audit, audit.contains("Added Call,\\root 152107 152073 call [CHROM=chr12; START=25350000; END=25410000]"));
		assertTrue(audit, audit.contains("Added Call,\\root 152107 152075 call [CHROM=chr17; START=7560000; END=7600000]"));
		assertTrue(audit, audit.contains("Edited Call,\\root 152108 152074 call [CHROM=chr9; START=21967751; END=21995300"));

		// an edit that keeps the region is not refused as a duplicate of the call itself
		runAction(actions::callEditCallDialog);
		AddEditCallDialog copyNumber = waitForDialog(AddEditCallDialog.class);
		SwingUtilities.invokeAndWait(() -> find(copyNumber, NumericTextField.class).get(2).setText("1"));
		// invokeLater keeps the test thread free in case the press opens a modal message;
		// shownMessage then confirms that none appeared.
		SwingUtilities.invokeLater(() -> button(copyNumber, "152091").doClick());
		waitForTasks();
		assertNull(shownMessage());
		// Column 6 of the entry's tab-separated text holds the copy number, stored as a decimal:
		// "1" typed reads back as "1.0".
		assertEquals("1.0", cnv.getAllEntries().get(row).toString().split("\t", -1)[6]);
	}

	@Test
	public void aCallWithoutCopyNumberIsRefusedAndNothingIsAdded() throws Exception {
		int calls = cnv.getAllEntries().size();
		runAction(() -> atRegion("chr12", 25350000, 25410000).callAddCallDialog());
		AddEditCallDialog dialog = waitForDialog(AddEditCallDialog.class);
		// invokeLater, because the press opens a modal message that would block invokeAndWait
		// until it is answered.
		SwingUtilities.invokeLater(() -> button(dialog, "152069").doClick());

		answer("152087", JOptionPane.OK_OPTION);
		waitForTasks();
		// After the refusal is dismissed the dialog stays open and the model keeps the count taken
		// before it opened.
		assertTrue(dialog.isShowing());
		assertEquals(calls, cnv.getAllEntries().size());
		// Closes the refused dialog so that it does not stay open when the other test's
		// waitForDialog looks up the same dialog class.
		SwingUtilities.invokeAndWait(() -> button(dialog, "152071").doClick());
	}

	/** Shows a region in the genome view, as the user does before adding a call over it. */
	private static AddEditCallActions atRegion(String chr, int start, int stop) {
		GenomicLocationController.getInstance().setCurrentLocation(chr, start, stop);
		return actions;
	}

	/** The calls in a state: region, type, genes and state. */
	private List<String> calls(String state) {
		// Splitting with limit -1 keeps trailing empty fields, so indexes 9 (genes) and 11 (state)
		// exist even when blank. The cast to CytoSeqCNVEntry assumes every entry in cnv is of that
		// type.
		List<String> calls = new ArrayList<String>();
		for (ITableEntry entry : cnv.getAllEntries()) {
			String[] fields = entry.toString().split("\t", -1);
			if (fields[11].equals(state)) {
				calls.add(((CytoSeqCNVEntry) entry).getChr() + ":" + entry.getStart() + "-" + entry.getEnd() + " " + fields[7] + " "
						+ fields[9] + " " + fields[11]);
			}
		}
		return calls;
	}
}

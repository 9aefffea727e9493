/*
 * Checks two dialogs of an open job: the record dialog that a double click on a table row opens,
 * and the variant count dialog of the Status menu. doubleClick first closes any earlier record
 * dialog, then sends a synthetic two-click mouse event to the row's POS cell and waits for the new
 * dialog. fieldsShownFor reads that dialog's property table into a map from field name to value.
 * The count test deletes variantStat.txt between two runs to show the text that replaces the
 * counts.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.grid.PropertyTable;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A record's information (double click on its row: VariantInformationDialog) and the job's
 * variant type counts (Status menu, variantInfo: VariantInfoDialog).
 */
public class VariantInformationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aDoubleClickedRowShowsTheFieldsOfItsRecord() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		JTable table = selectTab(frame, 2);

		// Rows are view rows of the third tab: row 4 is expected to show POS 7577120 and row 1 POS
		// 140453136.
		Map<String, Object> fields = fieldsShownFor(doubleClick(table, 4));
		// POS may come back as a number or as text, so it is compared through String.valueOf.
		assertEquals("7577120", String.valueOf(fields.get("POS")));
		assertEquals("rs28934576", fields.get("ID"));
		assertEquals("R273H", fields.get("HGVS(Protein)"));

		fields = fieldsShownFor(doubleClick(table, 1));
		assertEquals("140453136", String.valueOf(fields.get("POS")));
		assertEquals("V600E", fields.get("HGVS(Protein)"));
	}

	@Test
	public void theJobsVariantCountsAreShownOrTheUserIsToldThatThereAreNone() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(job);
		StatusActions actions = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);

		// runAndWait returns only after the action has finished, so the dialog is waited for
		// afterwards.
		runAndWait(actions::variantInfo);
		VariantInfoDialog counts = waitForDialog(VariantInfoDialog.class);
		String text = find(counts, JTextArea.class).get(0).getText();
		// The text starts with the VCF file name, followed by one tab-indented line per type: 5
		// SNP and 1 INDEL, matching the 6 rows of the SNP tab.
		assertTrue(text, text.startsWith("S1.vcf\n\tSNP: 5\n\tINDEL: 1\n"));
		SwingUtilities.invokeAndWait(counts::dispose);

		// Without the statistics file the dialog shows "152484" on its first line instead of
		// counts.
		new File(job, "variantStat.txt").delete();
		runAndWait(actions::variantInfo);
		counts = waitForDialog(VariantInfoDialog.class);
		assertTrue(find(counts, JTextArea.class).get(0).getText().startsWith("152484\n"));
	}

	/** Double clicks a row as a user does and returns the information dialog that opens. */
	private static VariantInformationDialog doubleClick(JTable table, int row) throws Exception {
		// Any record dialog left from an earlier click is closed first, so waitForDialog cannot
		// return the stale one.
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window instanceof VariantInformationDialog) {
				SwingUtilities.invokeAndWait(window::dispose);
			}
		}
		SwingUtilities.invokeAndWait(() -> {
			// Targets a point 2 pixels inside the POS cell. The MouseEvent carries click count 2
			// and BUTTON1, so the table receives it as a left double click, sent directly through
			// dispatchEvent.
			Rectangle cell = table.getCellRect(row, table.getColumnModel().getColumnIndex("POS"), true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		return waitForDialog(VariantInformationDialog.class);
	}

	/**
	 * Reads the property table on the event thread: column 0 holds the field name and column 1 its
	 * value. A repeated name keeps only the last value.
	 */
	private static Map<String, Object> fieldsShownFor(VariantInformationDialog dialog) throws Exception {
		Map<String, Object> fields = new HashMap<String, Object>();
		SwingUtilities.invokeAndWait(() -> {
			TableModel shown = find(dialog, PropertyTable.class).get(0).getModel();
			for (int row = 0; row < shown.getRowCount(); row++) {
				fields.put(String.valueOf(shown.getValueAt(row, 0)), shown.getValueAt(row, 1));
			}
		});
		return fields;
	}
}

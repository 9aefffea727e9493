/*
 * Edits records of the example job through its real triage table and checks where each edit lands:
 * the table model, the stored standard notes and the job folder's jobAudit.txt. Each test works on
 * a fresh copy of the job, starts the context on it and opens its frame. The first test checks the
 * job out before editing; the second shows that cells open for editing only after check-out. Edits
 * run on the event thread through invokeAndWait, so each one has finished before the assertions
 * read the model.
 */
package com.telvizo.genepanel.ui.model;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.combobox.ListExComboBox;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.genepanel.ui.utility.NotesColumnUtility;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Triaging a record of the checked-out job in its table: a note (kept as a standard note
 * for the notes autocomplete), its category and its suppression, each kept in the record and
 * written to the job's audit.
 */
public class TriageRecordTest {

	/**
	 * A new folder for each test, so each test edits its own job copy and writes its own audit
	 * file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aNoteACategoryAndASuppressionAreKeptAndAudited() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		// The tab is chosen by index 2 here and its model is read from the same index, so the
		// table and the model show the same records.
		JTable table = selectTab(frame, 2);
		SureCallTableModel model = frame.getTablePanel().getTabs().get(2).getModel();
		// These are view column indexes, which editCellAt and setValueAt on the JTable take; the
		// model assertions below use findColumn for model indexes instead.
		int notes = table.getColumnModel().getColumnIndex("Notes");
		int category = table.getColumnModel().getColumnIndex("Category");
		// Check-out runs through the Spring bean and is waited on before any edit, since the
		// second test shows cells stay read-only until then.
		runAndWait(MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class)::checkOut);

		// the note is typed into the cell's editor and kept when the editor loses the focus
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, notes);
			JTextField text = editorText(table);
			text.setText("Confirmed by Sanger");
			// what the focus manager tells the editor's listeners when the user clicks elsewhere
			for (FocusListener listener : text.getFocusListeners()) {
				// The event has the text field as its source, and every listener runs inside this
				// invokeAndWait, so the note is in the model when the block returns.
				listener.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			// The category goes through the cell's combo box editor, while the suppression of row
			// 1 is set with setValueAt and no editor at all.
			table.editCellAt(0, category);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem("Likely Pathogenic");
			table.setValueAt(Boolean.TRUE, 1, table.getColumnModel().getColumnIndex("Suppress"));
		});

		// The model is read by model column, so the check does not depend on how the view orders
		// its columns.
		assertEquals("Confirmed by Sanger", model.getValueAt(0, model.findColumn("Notes")));
		assertEquals("Likely Pathogenic", model.getValueAt(0, model.findColumn("Category")));
		assertEquals(Boolean.TRUE, model.getValueAt(1, model.findColumn("Suppress")));
		assertTrue(new NotesColumnUtility().getStandardNotes().contains("Confirmed by Sanger"));
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		// The whole audit text is the failure message, so a failed check shows what was written.
		assertTrue(audit, audit.contains(",NOTE_ADDED,") && audit.contains("150517 'Confirmed by Sanger'"));
		assertTrue(audit, audit.contains("RECATEGORIZATON"));
		assertTrue(audit, audit.contains(",SUPPRESS,"));
		// Two entries are expected in the frame's triage action map after the edits of rows 0 and
		// 1.
		assertEquals(2, frame.getTriageTableActionMap().size());

		// typing the start of a kept note in another record offers it
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(3, notes);
			JTextField text = editorText(table);
			text.setText("conf");
			// The text already holds "conf"; the released key only makes the editor look up kept
			// notes. The lower-case prefix still finds "Confirmed by Sanger", so the lookup here
			// ignores case.
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F, 'f'));
			ListExComboBox box = (ListExComboBox) table.getEditorComponent();
			assertEquals(1, box.getItemCount());
			assertEquals("Confirmed by Sanger", box.getItemAt(0));
		});
	}

	@Test
	public void aRecordCanBeTriagedOnlyOnceTheJobIsCheckedOut() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		SureCallTableModel model = frame.getTablePanel().getTabs().get(2).getModel();
		int notes = model.findColumn("Notes");

		// Before check-out, the Notes cell of row 0 refuses editing.
		assertFalse(model.isCellEditable(0, notes));
		runAndWait(MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class)::checkOut);
		assertTrue(model.isCellEditable(0, notes));
		// POS stays read-only even on a checked-out job.
		assertFalse(model.isCellEditable(0, model.findColumn("POS")));
	}

	/**
	 * The Notes and Category editors are combo boxes; this returns the text field inside the
	 * combo's editor. It throws ClassCastException if the cell being edited has another kind of
	 * editor.
	 */
	private static JTextField editorText(JTable table) {
		return (JTextField) ((JComboBox<?>) table.getEditorComponent()).getEditor().getEditorComponent();
	}
}

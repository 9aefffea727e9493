/*
 * Checks the sample note dialog. Notes added and deleted while the job is checked out are saved at
 * check-in, and both kinds of change are audited; a blank note is refused. The class shares one
 * open job and one StatusActions bean, so each test disposes its dialog before another waits for a
 * new one. Row counts are taken relative to the rows already shown, so notes left by the other
 * test do not upset the arithmetic.
 */
package com.telvizo.genepanel.ui.dialog;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.SampleNoteEntity;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sample notes (StatusActions.sampleNote, SampleNoteDialog), kept at check-in. */
public class SampleNoteTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static StatusActions actions;

	/** The job opens once: the program allows one triage frame. */
	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(job);
		actions = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
	}

	@Test
	public void notesAddedAndDeletedAreKeptAtCheckInAndAudited() throws Exception {
		runAndWait(actions::checkOut);
		SampleNoteDialog dialog = showSampleNotes();
		JTable notes = dialog.getTable();
		// Rows present before this test. New notes are appended after them, so row shown is the
		// first new note.
		int shown = notes.getRowCount();
		JTextArea text = find(dialog, JTextArea.class).get(0);
		// Both notes are added in one event-thread call, and the text area is refilled before each
		// press.
		SwingUtilities.invokeAndWait(() -> {
			text.setText("Tumour content low");
			button(dialog, "152625").doClick();
			text.setText("Repeat the library");
			button(dialog, "152625").doClick();
		});
		assertEquals(shown + 2, notes.getRowCount());
		// the delete button of the first new note, as the table shows it for editing
		SwingUtilities.invokeAndWait(() -> {
			// Selecting the row and starting an edit in column 2 makes the table install its
			// editor. The delete button is taken from that editor component only after this call
			// has returned.
			notes.setRowSelectionInterval(shown, shown);
			notes.editCellAt(shown, 2);
		});
		SwingUtilities.invokeAndWait(find((Container) notes.getEditorComponent(), JButton.class).get(0)::doClick);
		// Deleting the first new note leaves one new row.
		assertEquals(shown + 1, notes.getRowCount());
		SwingUtilities.invokeAndWait(dialog::dispose);

		// checkIn is only started, because it shows an AuditTrailDialog whose button must be
		// pressed before the tasks can be awaited.
		runAction(actions::checkIn);
		SwingUtilities.invokeAndWait(button(waitForDialog(AuditTrailDialog.class), "150071")::doClick);
		waitForTasks();

		List<String> kept = new ArrayList<String>();
		// The notes stored for S1 after check-in. Entries before shown are older ones, so only the
		// tail is compared: the deleted note is gone and the second one is kept.
		for (Object note : (List<?>) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JDBCSampleNoteDao").getEntityByID("S1")) {
			kept.add(((SampleNoteEntity) note).getNote());
		}
		assertEquals("[Repeat the library]", kept.subList(shown, kept.size()).toString());
		// The audit text of job EXJOB001, read through the named query with JOB_ID as its
		// parameter.
		String audit = (String) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TriageDao").getEntityData(null,
				"SELECT_AUDIT_FOR_JOB", Collections.singletonMap("JOB_ID", "EXJOB001"));
		// two notes added (152634), one deleted (152635)
		assertEquals(2, audit.split("152634 152637", -1).length - 1);
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
		// the matches even at the end of the text; for example "aXbX" split on X gives 3 parts, so
		// 2 matches.
		assertEquals(1, audit.split("152635 152637", -1).length - 1);
	}

	@Test
	public void anEmptyNoteIsRefusedWithAWarning() throws Exception {
		SampleNoteDialog dialog = showSampleNotes();
		int shown = dialog.getTable().getRowCount();
		// Three spaces only, so the note is expected to count as empty.
		SwingUtilities.invokeAndWait(() -> find(dialog, JTextArea.class).get(0).setText("   "));

		// The press is queued through later because it raises a warning that answer must
		// acknowledge from this thread.
		later(() -> {
			button(dialog, "152625").doClick();
			return null;
		});
		answer("152626", JOptionPane.OK_OPTION);

		// No row was added for the refused note.
		assertEquals(shown, dialog.getTable().getRowCount());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private static SampleNoteDialog showSampleNotes() throws Exception {
		runAction(actions::sampleNote);
		return waitForDialog(SampleNoteDialog.class);
	}
}

/*
 * Checks the column chooser behind ViewActions.selectAndHideAttr on the variant tab. Hiding an
 * optional column removes it from the table and records it in a local user setting, which keeps it
 * hidden when the job is opened again. A mandatory column is refused with a message and stays in
 * both the dialog's list and the table. The action runs on its own thread and returns only after
 * its dialog closes, so the test drives the dialog on the event thread, then joins that thread and
 * flushes events before reading the columns.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runInBackground;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.SelectShowAndHideColumnDialog;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Showing and hiding the columns of a triage table (View menu, selectAndHideAttr). */
public class ShowHideColumnsTest {

	/**
	 * A per-test rule, so each test opens its own copy of the job.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aHiddenColumnLeavesTheTableAndStaysHiddenWhenTheJobIsOpenedAgain() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		JTable table = selectTab(frame, 2);
		assertTrue(columns(table).contains("ID"));

		ViewActions actions = MainApp.getSpringAppContext().getBean("viewActions", ViewActions.class);
		Thread task = runInBackground(actions::selectAndHideAttr);
		SelectShowAndHideColumnDialog dialog = waitForDialog(SelectShowAndHideColumnDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Selects "ID" in the list of visible columns and moves it with the button keyed
			// 150081, in one event-thread step so the selection is in place for the click.
			dialog.getVisibleColumnList().setSelectedValue("ID", false);
			button(dialog, "150081").doClick();
		});
		// The button keyed 150113 closes the dialog, which lets the background action return so
		// join does not wait forever.
		SwingUtilities.invokeAndWait(button(dialog, "150113")::doClick);
		task.join();
		// Flushing queued events makes sure any table update posted by the action has run before
		// the columns are read.
		flushEvents();

		assertFalse(columns(table).contains("ID"));
		// POS is checked so the first assertion cannot pass just because the table lost all of its
		// columns.
		assertTrue(columns(table).contains("POS"));

		// The frame is closed through a WINDOW_CLOSING event, as a user would close it; the next
		// line shows this is when the hidden column reaches the local user setting.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertTrue(MainApp.getLocalUserSetting().get("AIOCYTO_SNPINVISIBLE_COL_IN_TRIAGE").contains("ID"));
		// The context and frame are started again from the same job folder, so the second table's
		// columns come from the saved setting alone.
		startContext(job);
		assertFalse(columns(selectTab(openJob(job), 2)).contains("ID"));
	}

	@Test
	public void aMandatoryColumnIsNotHiddenAndTheUserIsToldWhy() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		JTable table = selectTab(frame, 2);

		ViewActions actions = MainApp.getSpringAppContext().getBean("viewActions", ViewActions.class);
		Thread task = runInBackground(actions::selectAndHideAttr);
		SelectShowAndHideColumnDialog dialog = waitForDialog(SelectShowAndHideColumnDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.getVisibleColumnList().setSelectedValue("CHROM", false));
		// invokeLater because moving a mandatory column raises a modal notice that must be read
		// and answered from this thread.
		SwingUtilities.invokeLater(button(dialog, "150081")::doClick);
		JOptionPane notice = waitForOptionPane();
		// The notice text is the message key 150526 followed directly by the column name, here
		// "150526CHROM".
		assertEquals("150526CHROM", notice.getMessage());
		// Setting the value closes the option pane as if OK were pressed.
		SwingUtilities.invokeAndWait(() -> notice.setValue(JOptionPane.OK_OPTION));

		// CHROM is still in the dialog's visible list after the refusal, not only in the table.
		SwingUtilities.invokeAndWait(() -> assertTrue(((List<?>) list(dialog.getVisibleColumnList())).contains("CHROM")));
		SwingUtilities.invokeAndWait(button(dialog, "150113")::doClick);
		task.join();
		flushEvents();
		assertTrue(columns(table).contains("CHROM"));
	}

	/**
	 * Names are read on the event thread because the table is Swing state that the action may
	 * still be changing.
	 */
	private static List<String> columns(JTable table) throws Exception {
		List<String> names = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int c = 0; c < table.getColumnCount(); c++) {
				names.add(table.getColumnName(c));
			}
		});
		return names;
	}

	/**
	 * Copies the list model's elements in order; the caller runs it on the event thread.
	 */
	private static List<Object> list(JList<?> list) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			values.add(list.getModel().getElementAt(i));
		}
		return values;
	}
}

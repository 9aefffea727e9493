/*
 * Checks the start of the program on the example job. Opening the job yields four tabs filled from
 * the job's files. A login on a folder without job files shows a message and returns to the login
 * dialog with the field cleared. Each test starts its own context on a fresh copy of the job.
 */
package com.telvizo.genepanel.triage.main;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.login;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start, the login and the triage frame's tabs. */
public class TriageStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theExampleJobOpensWithItsTabsFilledFromItsFiles() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);

		SureCallTriageFrame frame = openJob(job);

		List<String> tabs = new ArrayList<String>();
		List<Integer> rows = new ArrayList<Integer>();
		// Collects each tab's type key and row count in tab order, so two assertions check order
		// and contents: 12 summary rows, 4 CNV, 6 SNP and 4 translocation.
		for (SCTriageTabbedPane tab : frame.getTablePanel().getTabs()) {
			tabs.add(tab.getModel().getTableTypeKey());
			rows.add(tab.getTable().getRowCount());
		}
		assertEquals("[AIOSUMMARY, AIOCYTO_CNV, AIOCYTO_SNP, AIOTranslocation]", tabs.toString());
		assertEquals("[12, 4, 6, 4]", rows.toString());
	}

	@Test
	public void aFolderWithoutJobFilesIsRefusedAndMustBeChosenAgain() throws Exception {
		startContext(copyExampleJob(tmp.newFolder("job")));

		JDialog loginDialog = login(tmp.newFolder("empty"));

		JOptionPane message = null;
		// The message is taken from whichever other window is showing. If none is found, message
		// stays null and the assertion below fails with a NullPointerException.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window != loginDialog) {
				message = find((JDialog) window, JOptionPane.class).get(0);
			}
		}
		assertEquals("151605", message.getMessage());
		// Gives the option pane the OK value; flushEvents then lets the event queue handle it
		// before the login dialog is checked.
		message.setValue(JOptionPane.OK_OPTION);
		flushEvents();
		assertTrue(loginDialog.isShowing());
		List<JTextField> fields = find(loginDialog, JTextField.class);
		// The last text field of the login dialog is empty after the refusal, so a folder has to
		// be given again.
		assertEquals("", fields.get(fields.size() - 1).getText());
	}
}

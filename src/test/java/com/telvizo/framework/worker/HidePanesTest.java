/*
 * Opens the example job, waits for the genome view, selects the second tab and then toggles the
 * View menu's viewer and tables items through the ViewActions bean. Each action is called twice:
 * the first call hides its pane, relabels its menu item and disables the other item, and the
 * second call restores all three. The steps therefore have to run in this order, since every
 * assertion depends on the state the previous call left.
 */
package com.telvizo.framework.worker;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.ViewActions;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Hiding and showing again the genome viewer and the tables (View menu). */
public class HidePanesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachPaneHidesAndComesBackWhileTheOtherPanesItemIsOff() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		selectTab(frame, 1);
		ViewActions actions = MainApp.getSpringAppContext().getBean("viewActions", ViewActions.class);
		// Both items are looked up once, before any toggle, by the label each has while its pane
		// is shown, and are then reused after they are relabelled.
		SubMenuPane viewerItem = frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(150538));
		SubMenuPane tablesItem = frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(151741));

		runAndWait(actions::hideGenomeViewer);
		assertFalse(frame.getSplitPane().getBottomComponent().isVisible());
		assertEquals("150539", viewerItem.getText());
		// While the viewer is hidden the tables item is disabled, so both panes can never be
		// hidden at once.
		assertFalse(tablesItem.isEnabled());

		// Calling the same action a second time shows the viewer again, which is what makes it a
		// toggle.
		runAndWait(actions::hideGenomeViewer);
		assertTrue(frame.getSplitPane().getBottomComponent().isVisible());
		assertEquals("150538", viewerItem.getText());
		assertTrue(tablesItem.isEnabled());

		runAndWait(actions::hideTables);
		assertFalse(frame.getTablePanel().isVisible());
		assertEquals("151742", tablesItem.getText());
		// The same rule holds the other way round: with the tables hidden, the viewer item is
		// disabled.
		assertFalse(viewerItem.isEnabled());

		runAndWait(actions::hideTables);
		assertTrue(frame.getTablePanel().isVisible());
		assertEquals("151741", tablesItem.getText());
		assertTrue(viewerItem.isEnabled());
	}
}

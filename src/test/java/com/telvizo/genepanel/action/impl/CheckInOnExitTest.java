/*
 * Checks what happens when the frame of a checked-out job is closed. The test checks out through
 * StatusActions and sets notes on rows 0 and 4 of the variant tab. It then sends WINDOW_CLOSING as
 * the window system would and answers the option pane that appears with Yes. Afterwards the job
 * must be Checked In and both notes must be in S1.vcf.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static com.telvizo.testsupport.TriageTestSupport.waitForOptionPane;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The check-in on exit (StatusActions.checkInOnExit from the closing frame). */
public class CheckInOnExitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void closingTheCheckedOutJobChecksItInWhenTheUserSaysYes() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		// The genome view is awaited before the check-out, so the check-out runs on a fully opened
		// frame.
		waitForGenomeView(frame);
		runAndWait(MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class)::checkOut);
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(2).getModel();
		// The notes column is found by its display name, so the lookup does not depend on column
		// order.
		int notes = SureCallViewUtils.getColumnIndexForModel(variants, TriageColumnNames.NOTES.getDisplayName());
		SwingUtilities.invokeAndWait(() -> {
			variants.setValueAt("germline", 0, notes);
			variants.setValueAt("somatic", 4, notes);
		});

		// invokeLater, because closing opens a modal question; invokeAndWait would not return
		// until it was answered.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		JOptionPane question = waitForOptionPane();
		// Setting the value on the pane closes it with Yes, as a click on its button would.
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
		// The frame is first disposed and background tasks then finish, so the status and the file
		// are read only after both.
		waitUntil(() -> !frame.isDisplayable());
		waitForTasks();

		assertEquals("Checked In", MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao").getEntityData("EXJOB001",
				"GET_STATUS_OF_JOB", null));
		String vcf = FileUtils.readFileToString(new File(job, "S1.vcf"), StandardCharsets.UTF_8);
		// Both rows' notes must be written, not just the first.
		assertTrue(vcf.contains("Notes=germline"));
		assertTrue(vcf.contains("Notes=somatic"));
	}
}

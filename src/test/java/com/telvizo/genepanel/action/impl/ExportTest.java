/*
 * Exercises the three export actions of the ExportActions bean against one copy of the example
 * job, opened once for the class. Each test starts an action through later, answers the file
 * chooser with chooseFile, runs the returned Task with execute and then answers the dialog that
 * follows, so the order of those calls matters. The tests share the static frame and switch its
 * selected tab themselves, because the table and viewer exports depend on which tab is shown.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Export the triage table, the viewer image and the job's VCF files. */
public class ExportTest {

	/**
	 * A class rule, so the job copy and every exported file live across all tests of the class and
	 * are removed after the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** The program opens one triage frame at a time: the tests share it. */
	private static SureCallTriageFrame frame;
	private static ExportActions actions;

	/**
	 * Runs once: it copies the example job, starts the context on it and opens it, and only then
	 * fetches the actions bean from the Spring context.
	 */
	@BeforeClass
	public static void openTheExampleJob() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		actions = MainApp.getSpringAppContext().getBean("exportActions", ExportActions.class);
	}

	@Test
	public void theVisibleTableIsWrittenToTheChosenFile() throws Exception {
		// Tab 2 is the tab whose table is exported; the header and rows asserted below belong to
		// it.
		selectTab(frame, 2);
		File file = new File(tmp.getRoot(), "variants.xls");

		Future<Task<?, ?>> action = later(() -> actions.exportTriageTable());
		chooseFile(file);
		action.get().execute();
		answer("150403 150494", JOptionPane.NO_OPTION);

		List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
		assertEquals("152508:hg19", lines.get(1));
		assertTrue(lines.get(2), lines.get(2).startsWith("Sample Name\tNotes\tCategory\tCHROM\tPOS\t"));
		// Three lines come before the data, with the build line at index 1 and the column header
		// at index 2, followed by six variant rows.
		assertEquals(3 + 6, lines.size());
		assertTrue(lines.get(4), lines.get(4).startsWith("Sample1\t\t\t7\t140453136\trs113488022\tA\tT\tBRAF\t"));
	}

	@Test
	public void theViewerImageIsSavedOnlyWhileTheViewerShows() throws Exception {
		// With tab 0 selected the action shows a message instead of a chooser, and its Future
		// yields null rather than a Task.
		selectTab(frame, 0);
		Future<Task<?, ?>> hidden = later(() -> actions.exportTriageViewer());
		answer("150649", JOptionPane.OK_OPTION);
		assertNull(hidden.get());

		selectTab(frame, 2);
		File image = new File(tmp.getRoot(), "viewer.png");
		Future<Task<?, ?>> action = later(() -> actions.exportTriageViewer());
		chooseFile(image);
		action.get().execute();
		answer("151123 150494", JOptionPane.NO_OPTION);

		assertTrue(ImageIO.read(image).getWidth() > 0);
	}

	@Test
	public void theJobsVcfIsExportedAndAnExistingOneIsOnlyReplacedWhenTheUserAgrees() throws Exception {
		File folder = tmp.newFolder("export");
		Future<Task<?, ?>> action = later(() -> actions.exportJobVCF());
		chooseFile(folder);
		action.get().execute();
		answer("151723 151798", JOptionPane.NO_OPTION);

		File exported = new File(folder, "S1.vcf");
		String vcf = FileUtils.readFileToString(exported, StandardCharsets.UTF_8);
		assertTrue(vcf.contains("\nchr7\t140453136\trs113488022\tA\tT\t"));
		assertTrue(vcf.contains("\nchr7\t55086725\t.\tN\t<DUP>\t"));

		// The export is overwritten with a marker; if the second export replaced the file, the
		// last assert would read VCF text instead of "kept".
		FileUtils.writeStringToFile(exported, "kept", StandardCharsets.UTF_8);
		Future<Task<?, ?>> again = later(() -> actions.exportJobVCF());
		chooseFile(folder);
		Task<?, ?> task = again.get();
		task.execute();
		// The first dialog is declined and the second acknowledged; task.get() then waits for the
		// task to end before the file is checked.
		answer("151726", JOptionPane.NO_OPTION);
		answer("151725", JOptionPane.OK_OPTION);
		task.get();
		assertEquals("kept", FileUtils.readFileToString(exported, StandardCharsets.UTF_8));
	}
}

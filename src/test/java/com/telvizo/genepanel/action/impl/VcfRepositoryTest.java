/*
 * Checks the VCF repository actions of VariantDataBaseActions, with COMMON_STORAGE_DIR pointed at
 * a temporary folder. A repository search before any load and loading S1_cnv.txt each end in a
 * message that is acknowledged. Loading a folder of two VCF copies writes a .vkb index and adds
 * their samples to the variant database, which SearchVariantsTest's searchFromVariantRow confirms.
 * A second repository search offers P2.vcf for the selected row and loads it into the genome view.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.genepanel.action.impl.SearchVariantsTest.searchFromVariantRow;
import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.runActionWithFile;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.AddVCFFilesDialog;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VCF files are loaded into the repository index and the variant database, and the
 * index is searched for the selected rows.
 */
public class VcfRepositoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aLoadedFolderIsSearchedForTheSelectedRowAndTheFileFoundLoadsIntoTheView() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		// The storage folder is set after the context starts and before anything is indexed, so
		// the .vkb file lands where the test later lists it.
		PipelineUtil.setProperty("COMMON_STORAGE_DIR", tmp.newFolder("storage").getPath(), false);
		SureCallTriageFrame frame = openJob(job);
		File folder = tmp.newFolder("vcfs");
		File p2 = new File(folder, "P2.vcf");
		// P2 is a copy of the known-variants file, which holds the second row's variant; P3 comes
		// from S1N.vcf.
		FileUtils.copyFile(new File(job, "S1_knownVariants.vcf"), p2);
		FileUtils.copyFile(new File(job, "S1N.vcf"), new File(folder, "P3.vcf"));
		VariantDataBaseActions actions = MainApp.getSpringAppContext().getBean("variantDataBaseActions",
				VariantDataBaseActions.class);
		JTable table = selectTab(frame, 2);
		// Row 1 is the variant at chr7 140453136, the position the index entry and the P2 search
		// are checked against.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		runAction(() -> actions.searchVCFRepository());
		answer("150500", JOptionPane.OK_OPTION);
		runActionWithFile(() -> actions.loadVCFFileIntoIndex(), new File(job, "S1_cnv.txt"));
		answer("152042", JOptionPane.OK_OPTION);
		waitForTasks();

		runActionWithFile(() -> actions.loadVCFFolderIntoIndex(), folder);
		AddVCFFilesDialog dialog = waitForDialog(AddVCFFilesDialog.class);
		// The dialog lists one row per VCF file found in the folder, two here.
		assertEquals(2, dialog.getVCFNamesTable().getRowCount());
		SwingUtilities.invokeLater(button(dialog, "150071")::doClick);
		answer("151435", JOptionPane.OK_OPTION);
		waitForTasks();

		// Only files ending in ".vkb" are taken, and the first of them is read as the repository
		// index.
		File[] repositories = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR")).listFiles((dir, name) -> name.endsWith(".vkb"));
		String repository = FileUtils.readFileToString(repositories[0], StandardCharsets.UTF_8);
		// An entry is ">" plus the file's absolute path on one line, then chromosome, start and
		// end separated by tabs, e.g. "chr7\t140453136\t140453136".
		assertTrue(repository, repository.contains(">" + p2.getAbsolutePath() + "\nchr7\t140453136\t140453136\n"));
		// The files' samples are in the variant database: P2 has the variant of the second row.
		JTable results = searchFromVariantRow(frame, 1);
		assertEquals(1, results.getRowCount());

		selectTab(frame, 2);
		runAction(() -> actions.searchVCFRepository());
		// The question names the matching file, "P2.vcf"; answering Yes loads it.
		answer("P2.vcf\n", JOptionPane.YES_OPTION);
		waitForTasks();
		// Loading into the genome view finishes after the tasks, so the test polls until it
		// reports P2's path as loaded.
		waitUntil(() -> MyIGV.getInstance().isAlreadyLoaded(p2.getAbsolutePath()));
	}
}

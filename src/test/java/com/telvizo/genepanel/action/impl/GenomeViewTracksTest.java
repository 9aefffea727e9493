/*
 * Drives the genome viewer beside the variant tab. The first test toggles the below-threshold
 * regions track from the View menu, loads a VCF and a BAM through the ImportActions bean, and
 * checks that selecting a table row moves the viewer's location. The second test offers a VCF that
 * names another build, once as a VCF and once as a BAM, and expects both loads to be refused with
 * a null result and no new track. Each test copies the job and waits for the genome view before
 * touching it, and trackNames reads the viewer's tracks by name for the asserts.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.chooseFile;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.later;
import static com.telvizo.testsupport.TriageTestSupport.runAndWait;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForGenomeView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.embedigv.MyIGV;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.broad.igv.track.Track;
import org.jdesktop.application.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The genome view beside a variant tab: the below-threshold tracks of the View menu, files
 * loaded into the viewer (Import menu) and the selected record followed by the view.
 */
public class GenomeViewTracksTest {

	/**
	 * A per-test rule: each test opens its own copy of the job.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tracksAndFilesAreLoadedIntoTheViewerThatFollowsTheSelectedRecord() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		JTable table = selectTab(frame, 2);
		MyIGV igv = (MyIGV) frame.getGenomeViewer().getIGVGenomeDisplay();

		SubMenuPane regions = frame.getTriageMenuPanel().getSubMenu(Messages.getMessage(151136));
		// The menu item toggles: the first click adds the track and the second removes it, and
		// both clicks run on the event thread through invokeAndWait.
		SwingUtilities.invokeAndWait(regions::doClick);
		assertTrue(trackNames(igv).contains("S1_RegionsBelowThreshold.bed"));
		SwingUtilities.invokeAndWait(regions::doClick);
		assertFalse(trackNames(igv).contains("S1_RegionsBelowThreshold.bed"));

		ImportActions actions = MainApp.getSpringAppContext().getBean("importActions", ImportActions.class);
		Future<Task<?, ?>> loading = later(actions::loadVCFIntoViewer);
		chooseFile(new File(job, "S1N.vcf"));
		// the file does not name its genome build: the user is told so, and it is loaded all the same
		answer("152543", JOptionPane.OK_OPTION);
		// The VCF load is collected before the BAM chooser is opened, so the two loads never
		// overlap.
		runAndWait(loading::get);
		loading = later(actions::loadBAMIntoViewer);
		chooseFile(new File(job, "S1N.bam"));
		runAndWait(loading::get);
		assertTrue(trackNames(igv).contains("S1N.vcf"));
		assertTrue(trackNames(igv).contains("S1N.bam"));

		// Row 4's record sits at chromosome 17, position 7577120; flushEvents lets the selection
		// be handled before the location is read.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(4, 4));
		flushEvents();
		assertEquals("17:7577120-7577120", igv.getCurrentLocation());
	}

	@Test
	public void aVcfOfAnotherGenomeBuildOrANonBamIsNotLoaded() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File hg38 = new File(tmp.getRoot(), "hg38.vcf");
		// A minimal VCF whose header names GRCh38 as its reference, while the refusal below is
		// matched with hg38 and hg19 as its arguments.
		FileUtils.writeStringToFile(hg38, "##fileformat=VCFv4.2\n##reference=GRCh38\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1\t100\t.\tA\tC\t50\tPASS\t.\n", StandardCharsets.UTF_8);
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		waitForGenomeView(frame);
		selectTab(frame, 2);
		MyIGV igv = (MyIGV) frame.getGenomeViewer().getIGVGenomeDisplay();

		ImportActions actions = MainApp.getSpringAppContext().getBean("importActions", ImportActions.class);
		Future<Task<?, ?>> loading = later(actions::loadVCFIntoViewer);
		chooseFile(hg38);
		answer("152544 hg38 hg19", JOptionPane.OK_OPTION);
		// A refused load yields null from the Future instead of a Task.
		assertNull(loading.get());
		// nor is a file picked as a BAM whose sequences are not those of the job's build
		loading = later(actions::loadBAMIntoViewer);
		chooseFile(hg38);
		answer("152545 hg19", JOptionPane.OK_OPTION);
		assertNull(loading.get());
		assertFalse(trackNames(igv).contains("hg38.vcf"));
	}

	/**
	 * Collects the name of every track that getAllTracks(true) reports, so the asserts can test
	 * membership by file name.
	 */
	private static List<String> trackNames(MyIGV igv) {
		List<String> names = new ArrayList<String>();
		for (Track track : igv.getAllTracks(true)) {
			names.add(track.getName());
		}
		return names;
	}
}

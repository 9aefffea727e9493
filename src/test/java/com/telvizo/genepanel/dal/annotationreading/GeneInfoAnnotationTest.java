/*
 * Checks that gene information is written to a serialized map beside its text source when a
 * startup component runs. It then checks that the reader afterwards serves that map on its own,
 * and that the triage table colours gene cells from it. The order matters: the component is
 * started by hand once the context is up, and the test polls until the serialized file holds all
 * 13 genes. The text file is then deleted, which shows the reader no longer needs it, and only
 * after that is the job opened.
 */
package com.telvizo.genepanel.dal.annotationreading;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.selectTab;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.component.IComponent;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The gene information read at the start in the background and kept serialized beside its
 * text file, then used by the triage tables (the OMIM colour of a gene cell).
 */
public class GeneInfoAnnotationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theStartReadsTheGeneInformationOnceAndTheTablesUseIt() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File annotations = new File(job, "reference");
		startContext(job);

		// the second startup component, started as MainApp starts them
		((IComponent) MainApp.getSpringAppContext().getBean("startupComponents", List.class).get(1)).init();
		File serialized = new File(annotations, "hg19/V1/GeneInfo.ser");
		// Any read failure counts as not ready, because the background writer may still be writing
		// the file; polling ends only when the map is complete with 13 entries.
		waitUntil(() -> {
			try {
				return serialized.isFile() && new GeneInfoMapSerializer().readObject(serialized.getPath()).size() == 13;
			} catch (Exception partlyWritten) {
				return false;
			}
		});
		// delete returns true only if the file existed and was removed, so this also proves the
		// text source was there.
		assertTrue(new File(annotations, "hg19/V1/GeneInfo_hg19.txt").delete());

		// read again from the serialized map alone
		GeneInfoAnnotationReader reader = MainApp.getSpringAppContext().getBean("geneInfoAnnotationReader",
				GeneInfoAnnotationReader.class);
		// With the text file gone, these 13 genes can only come from GeneInfo.ser.
		Map<String, List<OmimInfoForGene>> genes = reader.readFile("V1", "hg19");
		assertEquals(13, genes.size());
		// The OMIM id of the first OMIM entry in BRAF's first gene record.
		assertEquals("164757", genes.get("BRAF").get(0).getOmims().get(0).getOmimId());

		SureCallTriageFrame frame = openJob(job);
		JTable table = selectTab(frame, 2);
		// View rows 1 and 4 of the third tab are expected to get different OMIM colours in their
		// Gene cell.
		assertEquals(new Color(255, 155, 0), geneCellColour(table, 1));
		assertEquals(new Color(57, 212, 212), geneCellColour(table, 4));
	}

	/**
	 * Renders the cell on the event thread, as Swing requires, and returns the foreground colour
	 * the renderer set. The one-element array carries the value out of the lambda. row is a view
	 * row, and the Gene column is looked up by its header.
	 */
	private static Color geneCellColour(JTable table, int row) throws Exception {
		Color[] colour = new Color[1];
		SwingUtilities.invokeAndWait(() -> {
			int gene = table.getColumnModel().getColumnIndex("Gene");
			colour[0] = table.prepareRenderer(table.getCellRenderer(row, gene), row, gene).getForeground();
		});
		return colour[0];
	}
}

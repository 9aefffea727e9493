/*
 * Opens the example job and passes the models of all its tabs, the job arguments and the analysis
 * type to the generateSummaryWorker through a commons-chain ContextBase. It then reads the BRAF
 * variant's summary back through the additional comments column annotator. The worker must run and
 * return true before the annotator is queried, because that order is what the test checks.
 */
package com.telvizo.framework.worker;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.ui.viewer.SCTriageTabbedPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.chain.impl.ContextBase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The variant summaries the mutation reports carry, built from the variant tab of an
 * all-in-one job (its third tab, after the summary and copy number tabs).
 */
public class SummaryFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void theSummariesOfTheVariantTabAreLoadedForTheReport() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		SureCallTriageFrame frame = openJob(job);
		List<SureCallTableModel> models = new ArrayList<SureCallTableModel>();
		for (SCTriageTabbedPane tab : frame.getTablePanel().getTabs()) {
			models.add(tab.getModel());
		}
		ContextBase context = new ContextBase();
		// The keys are the names the worker looks up; the job arguments and the analysis type are
		// both taken from the first model.
		context.put("SURE_CALL_JOB_ARGUEMENTS", models.get(0).getSureCallJobArgs());
		context.put("TABLE_MODELS", models);
		context.put("ANALYSIS_METHOD", models.get(0).getTriageTabData().getAnalysisType());

		assertTrue(MainApp.getSpringAppContext().getBean("generateSummaryWorker", Work.class).doJob(context));

		AbstractColumnAnnotator annotator = ColumnAnnotationFactory.getInstance()
				.getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);
		HashMap<Object, Object> braf = new HashMap<Object, Object>();
		// The position is given as "chr7" with equal start and stop, in the map keys the annotator
		// reads.
		braf.put("CURRENT_CHR", "chr7");
		braf.put("CURRENT_POS", 140453135);
		braf.put("CURRENT_STOP", 140453135);
		Map<String, String> summary = (Map<String, String>) annotator.getValue("Comments", braf);
		// Entries are looked up by the section suffix alone, and the GENE text is the single gene
		// line together with its biotype.
		assertEquals("BRAF (protein_coding)", summary.get("_GENE"));
		// If the check fails, the whole MUTATION text is shown as the failure message.
		assertTrue(summary.get("_MUTATION"), summary.get("_MUTATION").contains("p.V600E"));
	}
}

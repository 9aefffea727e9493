/*
 * Reads the example job folder with WorkflowInfoUtil.getSureCallJobArgumentsAt in both of its
 * forms: the job root as JSON arguments, and the "single" subfolder as properties. Each test
 * checks the job arguments built, then hands them to EntriesLoaderFactory to list and load the tab
 * files. Every test gets a fresh copy and context before it runs. The factory is a static instance
 * that loaded() gives the job's arguments, so it is closed after every test.
 */
package com.telvizo.genepanel.ui.util;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;

import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.model.loader.factory.EntriesLoaderFactory;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.AlignedSingleSureCallDataFile;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A job folder read as the login reads it, in both forms the analysis host writes (the JSON job
 * arguments; the job context properties, whose analysis method is in the database), and the
 * files the loaders then read for the job's tabs.
 */
public class JobFolderReadingTest {

	/**
	 * A new folder for each test, so each test reads an untouched copy of the job.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder;

	@Before
	public void startOnACopyOfTheExampleJob() throws Exception {
		folder = copyExampleJob(tmp.newFolder("job"));
		startContext(folder);
	}

	@After
	public void dropTheLoaders() {
		EntriesLoaderFactory.close();
	}

	@Test
	public void theJsonFormGivesTheAllInOneJobWithBothSamplesAndItsFourTabFiles() {
		SureCallJobArguements args = WorkflowInfoUtil.getSureCallJobArgumentsAt(folder.getPath());

		JobArguments job = args.getJobArguements();
		assertEquals("EXJOB001", job.getJobID());
		assertEquals(AnalysisType.AIO, job.getAnalysisType());
		assertEquals(AIOSureCallDataFile.class, job.getSureCallDataFile().getClass());
		assertEquals("[S1 Sample1 S1.bam, S1N Sample1_Normal S1N.bam]", samples(job));
		// The JSON form keeps the CNV caller flag in the method's parameters as the text "true".
		assertEquals("true", job.getSureCallDataFile().getAnalysisMethod().getParamHashMap().get("CNV_CALLER_FLAG"));
		// The job folder is the temporary copy that was read, not the stub's path.
		assertEquals(folder.getPath(), job.getJobFolder());
		assertEquals(Arrays.asList(new File(folder, "S1.vcf").getPath()), args.getOutputVCFList());
		// Four tab files, each with its record count: the AIO job adds Summary.txt and the CNV
		// file to the variants and translocations.
		assertEquals("[Summary.txt=12, S1_cnv.txt=4, S1.vcf=6, S1_translocation.vcf=4]", loaded(args));
	}

	@Test
	public void thePropertiesFormTakesItsMethodFromTheDatabaseWithTheJobsOwnValues() {
		SureCallJobArguements args = WorkflowInfoUtil.getSureCallJobArgumentsAt(new File(folder, "single").getPath());

		JobArguments job = args.getJobArguements();
		assertEquals("EXJOB003", job.getJobID());
		assertEquals(AnalysisType.SINGLE_SAMPLE, job.getAnalysisType());
		assertEquals(AlignedSingleSureCallDataFile.class, job.getSureCallDataFile().getClass());
		assertEquals("[S1 Sample1 S1.bam]", samples(job));
		// The method comes from the database by name, while the job's own values, such as the CNV
		// caller flag "false", are in the job properties.
		assertEquals("Example single-sample method", job.getSureCallDataFile().getAnalysisMethod().getName());
		assertEquals(AnalysisMethodType.SURESELECT, job.getSureCallDataFile().getAnalysisMethod().getMetohdType());
		Map<String, String> params = job.getSureCallDataFile().getAnalysisMethod().getParamHashMap();
		assertEquals("ExampleSites", params.get("SELECTED_VARIANT_SITE"));
		assertEquals("false", job.getJobProperties().get("CNV_CALLER_FLAG"));
		Map<String, Object> design = ((AbstractSureCallDataFile) job.getSureCallDataFile()).getDesignInfo();
		assertEquals("Illumina", design.get("PLATFORM"));
		// The design's BED path is resolved under the copied job folder.
		assertEquals(new File(folder, "design/ExampleDesign_Covered.bed").getPath(), design.get("BED_FILE_PATH_STRING"));
		assertEquals("[Ts/Tv ratio:\t2.10]", args.getTsTVResult().toString());
		assertEquals(folder.getPath(), job.getJobFolder());
		// Three files: this form has no summary or CNV file, but it has the known-variants file.
		assertEquals("[S1.vcf=6, S1_knownVariants.vcf=3, S1_translocation.vcf=4]", loaded(args));
	}

	private static String samples(JobArguments job) {
		// One "ID name BAM" string per sample, with only the BAM's file name so the text does not
		// depend on the temporary path; each element is cast to SampleInfo.
		List<String> samples = new ArrayList<String>();
		for (Object sample : job.getSampleInfoList()) {
			SampleInfo info = (SampleInfo) sample;
			samples.add(info.getSampleID() + " " + info.getSampleName() + " " + new File(info.getbamFileName()).getName());
		}
		return samples.toString();
	}

	/** The files the job's tabs load (as the start finds them), each with the records read. */
	private static String loaded(SureCallJobArguements args) {
		// The job's ANALYSIS_TYPE property selects the input file list. Each file gets the loader
		// the factory picks for it, which loads it with the job's AIO flag, and the file's name
		// and record count are kept in the factory's file order.
		EntriesLoaderFactory loaders = EntriesLoaderFactory.getInstance();
		loaders.setSureCallJobArguements(args);
		List<String> files = new ArrayList<String>();
		String analysisType = (String) args.getJobArguements().getJobProperties().get("ANALYSIS_TYPE");
		for (String file : loaders.getAllInputFiles(analysisType)) {
			int records = loaders.getEntriesLoader(new File(file))
					.loadFile(file, null, new BitSet(), PipelineUtil.isAIO(args)).size();
			files.add(new File(file).getName() + "=" + records);
		}
		return files.toString();
	}
}

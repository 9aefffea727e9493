/*
 * Carries one job's arguments, filled through the setters or by generateJobArguments. That method
 * reads SureCallJobArgs.json with a Gson that sees only @Expose fields and routes the data file
 * through its adapter. It then copies every field into the caller's instance. The genome build and
 * job folder fall back to job properties when unset, and the job properties are created on first
 * access. The sample lookups walk the data file's list of per-sample files.
 */
package com.telvizo.genepanel.job;

import com.telvizo.genepanel.utility.AbstractSingleSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFileAdapter;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.JobContextProperties;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.ExtendedHashMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * The arguments of one analysis job: its ID and name, the release that ran it, the genome build
 * and reference, the job folder, the analysis type, the job properties and the input data file.
 * <p>
 * Only fields marked with {@link Expose} are read from SureCallJobArgs.json.
 */
@SuppressWarnings("rawtypes")
public class JobArguments {

	/**
	 * The name of the job arguments file in a job folder.
	 */
	public static final String JOB_ARGUMENTS_FILE_NAME = "SureCallJobArgs.json";

	@Expose
	private String jobID;

	@Expose
	private String jobName;

	@Expose
	private String releasedVersion;

	@Expose
	private String genomeBuild;

	@Expose
	private String genomeReference;

	@Expose
	private String jobFolder;

	/**
	 * Gson reads this from the constant's name, such as "TUMOR"; a name matching no constant, such
	 * as "PAIR", reads as null.
	 */
	@Expose
	private AnalysisType analysisType;

	/**
	 * generateJobArguments replaces this map wholesale, so a map obtained from getJobProperties
	 * before reading is no longer the job's map.
	 */
	@Expose
	private ExtendedHashMap<String, Object> jobProperties;

	/**
	 * Declared as AbstractSureCallDataFile, the exact type the adapter in createGson is registered
	 * for, so reading this field goes through that adapter.
	 */
	@Expose
	private AbstractSureCallDataFile sureCallDataFile;

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * @return the release of the analysis software that ran the job, for example "4.1.0.3"
	 */
	public String getReleasedVersion() {
		return releasedVersion;
	}

	public void setReleasedVersion(String releasedVersion) {
		this.releasedVersion = releasedVersion;
	}

	/**
	 * Gives the genome build of the job, for example "hg19"; when the arguments do not hold it,
	 * the GENOME_BUILD job property.
	 *
	 * @return the genome build, or null
	 */
	public String getGenomeBuild() {
		// The field wins when set; the property is used only when the map and its value are both
		// present, and is turned to text with toString.
		if (genomeBuild == null && jobProperties != null && jobProperties.get("GENOME_BUILD") != null) {
			return jobProperties.get("GENOME_BUILD").toString();
		}
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	/**
	 * @return the path of the genome reference the job used
	 */
	public String getGenomeReference() {
		return genomeReference;
	}

	public void setGenomeReference(String genomeReference) {
		this.genomeReference = genomeReference;
	}

	/**
	 * Gives the folder of the job's output; when the arguments do not hold it, the jobOutputDir
	 * job property (which {@link JobContextProperties} sets to the folder it read).
	 *
	 * @return the job folder, or null
	 */
	public String getJobFolder() {
		// Same fallback as getGenomeBuild, but using the jobOutputDir property.
		if (jobFolder == null && jobProperties != null && jobProperties.get(JobContextProperties.JOB_OUTPUT_DIR) != null) {
			return jobProperties.get(JobContextProperties.JOB_OUTPUT_DIR).toString();
		}
		return jobFolder;
	}

	public void setJobFolder(String jobFolder) {
		this.jobFolder = jobFolder;
	}

	/**
	 * @return the analysis type, null when the arguments do not name one
	 */
	public AnalysisType getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}

	/**
	 * Gives the job properties (the job context). The map is returned without type arguments, as
	 * its users read it as a map of objects and of strings.
	 *
	 * @return the job properties, an empty map when the job has none
	 */
	public ExtendedHashMap getJobProperties() {
		// The new map is stored, so values put into the returned map stay with the job.
		if (jobProperties == null) {
			jobProperties = new ExtendedHashMap<String, Object>();
		}
		return jobProperties;
	}

	public void setJobProperties(ExtendedHashMap<String, Object> jobProperties) {
		this.jobProperties = jobProperties;
	}

	/**
	 * @return the input data file of the job
	 */
	public ISureCallDataFile getSureCallDataFile() {
		return sureCallDataFile;
	}

	/**
	 * @param sureCallDataFile the input data file of the job; it must extend
	 *            {@link AbstractSureCallDataFile}
	 */
	public void setSureCallDataFile(ISureCallDataFile sureCallDataFile) {
		// The cast throws ClassCastException for any other implementation; null passes and clears
		// the file.
		this.sureCallDataFile = (AbstractSureCallDataFile) sureCallDataFile;
	}

	/**
	 * Gives the sample information of each sample of the job, in sample order (for a pair the
	 * tumor then the normal, for a trio the child, the mother, the father).
	 *
	 * @return the sample information, empty when the job has no data file
	 */
	public ArrayList<SampleInfo> getSampleInfoList() {
		ArrayList<SampleInfo> sampleInfoList = new ArrayList<SampleInfo>();
		if (sureCallDataFile != null) {
			// A per-sample file without sample information adds a null entry, which
			// getTabSpecificTrackID checks for.
			for (AbstractSureCallDataFile dataFile : sureCallDataFile.getDataList()) {
				sampleInfoList.add(dataFile.getSampleInfo());
			}
		}
		return sampleInfoList;
	}

	/**
	 * Gives the ID that names the tracks of a tab (the QC tracks are named
	 * "&lt;ID&gt;_RegionsBelowThreshold.bed"): the sample ID of the sample whose type is the tab's
	 * name, otherwise the ID of the first sample.
	 *
	 * @param tabName the name of the tab
	 * @return the ID, or null when the job has no sample
	 */
	public String getTabSpecificTrackID(String tabName) {
		if (sureCallDataFile != null) {
			// A tab name matching no sample type, or a matched file without sample information,
			// falls back to the first sample.
			AbstractSingleSureCallDataFile dataFile = sureCallDataFile.getDataFileByType(tabName);
			if (dataFile != null && dataFile.getSampleInfo() != null) {
				return dataFile.getSampleInfo().getSampleID();
			}
		}
		ArrayList<SampleInfo> sampleInfoList = getSampleInfoList();
		if (sampleInfoList.isEmpty() || sampleInfoList.get(0) == null) {
			return null;
		}
		return sampleInfoList.get(0).getSampleID();
	}

	/**
	 * Reads the job arguments file of a job into the given arguments. The file is
	 * SureCallJobArgs.json in the given folder, or the given file itself.
	 *
	 * @param jobFile the job folder or its job arguments file
	 * @param jobArguments the arguments to fill
	 * @throws IOException when the file cannot be read
	 * @throws JsonParseException when the file is not valid job arguments
	 */
	public static void generateJobArguments(File jobFile, JobArguments jobArguments) throws IOException {
		// A folder resolves to its SureCallJobArgs.json; any other path is read as the arguments
		// file itself.
		File argumentsFile = jobFile.isDirectory() ? new File(jobFile, JOB_ARGUMENTS_FILE_NAME) : jobFile;
		SureCallJobArguements sureCallJobArguements;
		// Read as UTF-8 whatever the platform default, and the reader is closed before the result
		// is checked.
		try (Reader reader = new InputStreamReader(new FileInputStream(argumentsFile), "UTF-8")) {
			sureCallJobArguements = createGson().fromJson(reader, SureCallJobArguements.class);
		}
		// A missing wrapper and a wrapper without job arguments both end in JsonParseException,
		// leaving the given arguments untouched.
		if (sureCallJobArguements == null || sureCallJobArguements.getJobArguements() == null) {
			throw new JsonParseException("No job arguments in " + argumentsFile);
		}
		// Fields are copied one by one into the caller's instance, absent ones as null, so a field
		// added to this class must also be added here or it is never read.
		JobArguments read = sureCallJobArguements.getJobArguements();
		jobArguments.jobID = read.jobID;
		jobArguments.jobName = read.jobName;
		jobArguments.releasedVersion = read.releasedVersion;
		jobArguments.genomeBuild = read.genomeBuild;
		jobArguments.genomeReference = read.genomeReference;
		jobArguments.jobFolder = read.jobFolder;
		jobArguments.analysisType = read.analysisType;
		jobArguments.jobProperties = read.jobProperties;
		jobArguments.sureCallDataFile = read.sureCallDataFile;
	}

	/**
	 * The Gson that reads job arguments files: exposed fields only, data files through their
	 * adapter.
	 */
	private static Gson createGson() {
		// A new Gson is built on each call.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(AbstractSureCallDataFile.class, new AbstractSureCallDataFileAdapter());
		// Without this, fields lacking @Expose would be read too; serializeNulls affects only
		// writing.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.serializeNulls();
		return gsonBuilder.create();
	}
}

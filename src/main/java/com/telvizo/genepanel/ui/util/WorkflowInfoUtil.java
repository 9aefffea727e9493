/*
 * Rebuilds a job's arguments from the files in its job folder, and flattens job arguments back
 * into plain properties. getSureCallJobArgumentsAt prefers a saved JSON file. Otherwise it
 * assembles the arguments from the job's property files, the job and analysis-method DAOs and
 * parameter overrides from the folder, calling createJobArgumentsFromJobContext to fill a
 * single-sample data file from fixed property keys. createPropertyFromJobArguments goes the other
 * way, merging job, design, sample and method parameters into one Properties object.
 */
package com.telvizo.genepanel.ui.util;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFileAdapter;
import com.telvizo.genepanel.utility.AlignedSingleSureCallDataFile;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.genepanel.utility.JobContextProperties;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.UnAlignedSingleSureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.ExtendedHashMap;
import com.telvizo.utils.ExtendedTreeMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class WorkflowInfoUtil {

    /**
     * Returns null when reading the JSON file fails with an IO error, or when there is no JSON
     * file and the job property files yield no entries.
     */
    public static SureCallJobArguements getSureCallJobArgumentsAt(String jobDirectory) {
        SureCallJobArguements sureCallJobArguements = null;
        File analysisJobArgs = new File(jobDirectory + File.separator + "SureCallJobArgs.json");
        if (analysisJobArgs.exists()) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The abstract data-file type can only be read back through the registered adapter,
            // and only fields marked with Gson's Expose annotation are filled.
            gsonBuilder.registerTypeAdapter(AbstractSureCallDataFile.class, new AbstractSureCallDataFileAdapter());
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(analysisJobArgs), "UTF-8");) {
                sureCallJobArguements = gson.fromJson(reader, SureCallJobArguements.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            JobContextProperties jobContextProperties = getJobContextProperties(jobDirectory);
            if (!jobContextProperties.isEmpty()) {
                // The method argument is null here, so the data file has no analysis method until
                // one is set from the database below.
                JobArguments jobArguments = createJobArgumentsFromJobContext(jobContextProperties, null);
            	    Properties userAnalysisMethodParams = PipelineUtil.loadJobContextFile(jobDirectory);

            	//get Analysis mehtod from JOB info.
                IGPRFactory igprFactoryInstance=MostUsedBeans.getIgprFactoryInstance();
                
           	    IGPREntityDao igprEntityDao=igprFactoryInstance.getGPREntityDao("JobDao");
                //Take analysis method name from JOB table.
           	    String analysisMethodName = (String) igprEntityDao.getEntityData(jobArguments.getJobID(), "GET_ANALYSIS_METHOD_FOR_JOB", null);
           		IGPREntityDao igprEntityDaoA = igprFactoryInstance.getGPREntityDao("AnalysisMethodDao");
           		Map<String,Object> daoParamMapA = new HashMap<String, Object>(1);
           		daoParamMapA.put("ANALYSIS_METHOD_OF_NAME", analysisMethodName);
           		AnalysisMethod analysisMethod = (AnalysisMethod)igprEntityDaoA.getAllEntitiesColumnData(
           		        "ANALYSIS_METHOD_OF_NAME", 
           		        daoParamMapA);
           		HashMap<String, String> paramHashMap = analysisMethod.getParamHashMap();

           		// When the folder properties are present, each entry overwrites the same key in
           		// the method's stored parameter map, so a folder value wins over the database
           		// value.
           		if (userAnalysisMethodParams != null) {
            		for (Map.Entry<Object, Object> entry : userAnalysisMethodParams.entrySet()) {
						paramHashMap.put((String)entry.getKey(), (String)entry.getValue());
					}
            	}		
                analysisMethod.setParamHashMap(paramHashMap);
                sureCallJobArguements = new SureCallJobArguements();
                ISureCallDataFile sureCallDataFile = jobArguments.getSureCallDataFile();
                // Attaching the merged method to the data file built above makes it reachable
                // through the job arguments set on the next line.
                sureCallDataFile.setAnalysisMethod(analysisMethod);
                sureCallJobArguements.setJobArguements(jobArguments);                
                // The TsTv QC metric and the output VCF list are taken from the job properties as
                // stored; a missing key passes null to these calls.
                sureCallJobArguements.addTsTVResult(jobContextProperties.getProperty("QCMETRIC_TSTV"));
                sureCallJobArguements.setOutputVCFList(PipelineUtil.convertStringToList(jobContextProperties.getProperty("outVCFForEffects")));
            }
        }
        return sureCallJobArguements;
    }

    /**
     * Collects three file locations in the job folder, in a fixed order, into one
     * JobContextProperties; reading them is left to that class, and no existence check is made
     * here.
     */
    public static JobContextProperties getJobContextProperties(String jobFolderPath) {
        File jobContextFile = new File(jobFolderPath, "Job_Context.properties");
        File analysisMethodParamsFile = new File(jobFolderPath, "analysisMethodParams.properties");
        File jobInputFile = new File(jobFolderPath, "jobInput.properties");
        List<File> tempJobFiles = new ArrayList<>();
        tempJobFiles.add(jobContextFile);
        tempJobFiles.add(analysisMethodParamsFile);
        tempJobFiles.add(jobInputFile);
        JobContextProperties jobContextProperties = new JobContextProperties(tempJobFiles);
        return jobContextProperties;
    }

    /**
     * Later groups overwrite earlier ones on shared keys, in this order: job properties, then
     * design info, then sample properties, then the analysis method's parameters. Only the first
     * entry of the data file's data list is read, and it must be an AbstractSureCallDataFile.
     */
    public static Properties createPropertyFromJobArguments(JobArguments arguments) {
        Properties jobProperties = new Properties();
        jobProperties.putAll(arguments.getJobProperties());
        ISureCallDataFile iSureCallDataFile = arguments.getSureCallDataFile();
        AbstractSureCallDataFile isampleSurecallDataFile = (AbstractSureCallDataFile) iSureCallDataFile.getDataList().get(0);
        HashMap<String, Object> designPoperties = isampleSurecallDataFile.getDesignInfo();
        Iterator<String> iterator = designPoperties.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = designPoperties.get(key);
            // Properties is a Hashtable and rejects null values, so null entries from the design
            // and sample maps are skipped.
            if (value != null) {
                jobProperties.put(key, value);
            }
        }
        TreeMap<String, Object> sampleProperties = isampleSurecallDataFile.getSampleProperties();
        iterator = sampleProperties.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = sampleProperties.get(key);
            if (value != null) {
                jobProperties.put(key, value);
            }
        }
        // Requires an analysis method on the data file; getSureCallJobArgumentsAt attaches one
        // after building the arguments.
        AnalysisMethod analysisMethod = iSureCallDataFile.getAnalysisMethod();
        HashMap<String, String> paramMap = analysisMethod.getParamHashMap();
        jobProperties.putAll(paramMap);
        return jobProperties;
    }

    /**
     * Builds single-sample job arguments from flat job properties. A null newSelectedMethod leaves
     * the data file without an analysis method, for the caller to set.
     */
    public static JobArguments createJobArgumentsFromJobContext(Properties jobContextProperties, AnalysisMethod newSelectedMethod) {
        AbstractSureCallDataFile sampleSureCallDataFile = null;
        JobArguments jobArguments = new JobArguments();
        boolean isAligned = true;
        // The presence of the unaligned-path key, with any value, selects the unaligned data file
        // type. For example, a context holding INPUT_UNALIGNED_FILE_PATH gets an
        // UnAlignedSingleSureCallDataFile, with that path in its sample properties.
        if (jobContextProperties.getProperty("INPUT_UNALIGNED_FILE_PATH") != null) {
            isAligned = false;
        }

        if (isAligned) {
            sampleSureCallDataFile = new AlignedSingleSureCallDataFile();
        } else {
            sampleSureCallDataFile = new UnAlignedSingleSureCallDataFile();
        }
        jobArguments.setReleasedVersion(Messages.getMessage(150000));
        jobArguments.setAnalysisType(AnalysisType.SINGLE_SAMPLE);
        HashMap<String, Object> designInfo = getSureCallDataFileDesignInfo(jobContextProperties);
        sampleSureCallDataFile.setDesignInfo(new ExtendedHashMap(designInfo));
        TreeMap<String, Object> sampleTreeMap = getSureCallDataFileSampleProperties(jobContextProperties, isAligned);
        SampleInfo sampleInfo = new SampleInfo();
        sampleInfo.setbamFileName(jobContextProperties.getProperty("inputBAMFilePath"));
        sampleInfo.setSampleID(jobContextProperties.getProperty("SAMPLE_ID"));
        sampleInfo.setSampleName(jobContextProperties.getProperty("sampleName"));
        sampleSureCallDataFile.setSampleInfo(sampleInfo);
        sampleSureCallDataFile.setSampleProperties(new ExtendedTreeMap(sampleTreeMap));
        // The SELECTED_CATEGORIES value is copied into the parameter map under the category-list
        // key before the method is attached; a missing entry yields null there.
        if (newSelectedMethod != null) {
            Map<Object, Object> paramMap = newSelectedMethod.getParamMap();
            paramMap.put(IParameters.CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING, paramMap.get("SELECTED_CATEGORIES"));
            ((ISureCallDataFile) sampleSureCallDataFile).setAnalysisMethod(newSelectedMethod);
        }
        jobArguments.setSureCallDataFile((ISureCallDataFile) sampleSureCallDataFile);
        jobArguments.setGenomeReference(jobContextProperties.getProperty("genomeReferencePath"));
        // Besides building the arguments, this hands the job's COMMON_STORAGE_DIR_LOCAL value to
        // PipelineUtil through a static call.
        PipelineUtil.setLocalCommonStoragePath((String) jobContextProperties.get("COMMON_STORAGE_DIR_LOCAL"));
        // The full property set is kept as the job properties, so keys not copied into the design
        // or sample maps stay available.
        jobArguments.setJobProperties(new ExtendedHashMap(jobContextProperties));
        // MedianBaseQV is the only property this method sets directly on the data file.
        sampleSureCallDataFile.setProperty("MedianBaseQV", jobContextProperties.getProperty("MedianBaseQV"));
        jobArguments.setJobID(jobContextProperties.getProperty("JOB_ID"));
        jobArguments.setJobName(jobContextProperties.getProperty("JOB_NAME"));
        return jobArguments;
    }

    /**
     * Copies a fixed set of keys; absent keys become null values, which TreeMap permits and
     * createPropertyFromJobArguments later skips.
     */
    private static TreeMap<String, Object> getSureCallDataFileSampleProperties(Properties jobContextProperties, boolean isAligned) {
        TreeMap<String, Object> sampleProperties = new TreeMap<String, Object>();
        sampleProperties.put("DESIGN_NAME", jobContextProperties.get("DESIGN_NAME"));
        sampleProperties.put("GENDER", jobContextProperties.get("GENDER"));
        sampleProperties.put("IS_DATA_TYPE_BAM", jobContextProperties.get("IS_DATA_TYPE_BAM"));
        sampleProperties.put("PLATFORM_TYPE", jobContextProperties.get("PLATFORM_TYPE"));
        sampleProperties.put("PLATFORM_UNIT", jobContextProperties.get("PLATFORM_UNIT"));
        // SAMPLE_FILE and inputBAMFilePath both hold the input BAM path.
        sampleProperties.put("SAMPLE_FILE", jobContextProperties.getProperty("inputBAMFilePath"));
        sampleProperties.put("SAMPLE_ID", jobContextProperties.get("SAMPLE_ID"));
        sampleProperties.put("SELECTED_ANALYSIS_METHOD", jobContextProperties.get("SELECTED_ANALYSIS_METHOD"));
        sampleProperties.put("SEQ_PLAT_FORM_STRING", jobContextProperties.get("SEQ_PLAT_FORM_STRING"));
        sampleProperties.put("UI_SAMPLE_ID", jobContextProperties.get("UI_SAMPLE_ID"));
        sampleProperties.put("inputBAMFilePath", jobContextProperties.get("inputBAMFilePath"));
        sampleProperties.put("sampleName", jobContextProperties.get("sampleName"));
        if (!isAligned) {
            sampleProperties.put("INPUT_UNALIGNED_FILE_PATH", jobContextProperties.get("INPUT_UNALIGNED_FILE_PATH"));
        }
        return sampleProperties;
    }

    /**
     * Builds the design map the same way, with nulls for absent keys; the design file path is
     * stored under BED_FILE_PATH_STRING rather than its context key name.
     */
    private static HashMap<String, Object> getSureCallDataFileDesignInfo(Properties jobContextProperties) {
        HashMap<String, Object> designInfo = new HashMap<String, Object>();
        designInfo.put("DESIGN_ID_KEY", jobContextProperties.get("DESIGN_ID_KEY"));
        designInfo.put("DESIGN_DIR_PATH", jobContextProperties.get("DESIGN_DIR_PATH"));
        designInfo.put("DESIGN_NAME", jobContextProperties.get("DESIGN_NAME"));
        designInfo.put("DESIGN_TYPE_KEY", jobContextProperties.get("DESIGN_TYPE_KEY"));
        designInfo.put("ASSAY", jobContextProperties.get("ASSAY"));
        designInfo.put("DESIGN_VCF_FILE_PATH", jobContextProperties.get("DESIGN_VCF_FILE_PATH"));
        designInfo.put("BED_FILE_PATH_STRING", jobContextProperties.get("DESIGN_FILE_PATH"));
        // An existing PLATFORM value is copied as is. Otherwise it is derived from PLATFORM_TYPE:
        // the two recognised codes become display names, and any other value passes through
        // unchanged. With no PLATFORM_TYPE either, the map gets no PLATFORM key at all.
        if (jobContextProperties.get("PLATFORM") == null) {
            String platformType = jobContextProperties.getProperty("PLATFORM_TYPE");
            // jobContextProperties doesn't contain PLATFORM property, extract it from PLATFORM_TYPE property
            if (platformType != null) {
                if (platformType.equals("ILLUMINA_PLATFORM")) {
                    platformType = "Illumina";
                } else if (platformType.equals("ION_PLATFORM")) {
                    platformType = "Ion Torrent";
                }
                designInfo.put("PLATFORM", platformType);
            }
        } else {
            designInfo.put("PLATFORM", jobContextProperties.get("PLATFORM"));
        }

        return designInfo;
    }

}

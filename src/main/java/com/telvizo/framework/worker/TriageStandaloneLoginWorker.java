/*
 * Static helpers for starting triage on its own. validate checks that a job output directory holds
 * job argument files and fills in the shared UserInfo bean. setAnalysisType works out the
 * effective analysis type from the job properties and analysis parameters and publishes it as the
 * ANALYSIS_TYPE system property for later readers.
 */
package com.telvizo.framework.worker;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class TriageStandaloneLoginWorker {
	/**
	 * Returns true only when the path is a directory holding SureCallJobArgs.json or
	 * Job_Context.properties.
	 */
	public static boolean validate(String userName,String domain,String jobOutputDir){
		boolean bResult=true;
		File jobFile=new File(jobOutputDir);
		if(jobFile.isDirectory()){
			File[] zipFiles=jobFile.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name){
					if(name.equals("SureCallJobArgs.json") || name.equals("Job_Context.properties")){
						return true;
					}
					return false;
				}
			});
			// listFiles returns null on an I/O error; that counts as invalid, just like finding no
			// match.
			if(zipFiles==null||zipFiles.length==0){
				bResult=false;
			}
		}else{
			bResult=false;
		}
		// The user is filled in whatever the result, always with the Administrator role.
		UserInfo user_info = MostUsedBeans.getUserInfo();
		user_info.setUserName(userName);
		user_info.setDomain(domain);
		user_info.setRole("Administrator");
		return bResult;
	}
	
	public static void setAnalysisType( SureCallJobArguements jobArgs){
		JobArguments jobargs = jobArgs.getJobArguements();

		String analysisType = (String) jobargs.getJobProperties().get(
				"ANALYSIS_TYPE");
		ISureCallDataFile surecalldataFile = jobargs.getSureCallDataFile();
		HashMap<String, String> analysis_properties = surecalldataFile.getAnalysisMethod().getParamHashMap();
		
		// Boolean.parseBoolean reads a missing parameter as false.
		boolean cnvCallerFlag = Boolean.parseBoolean(analysis_properties.get(IParameters.CNV_CALLER_FLAG));
		boolean isTumorAvailabe = "PAIR".equalsIgnoreCase(analysisType)
				&& !Boolean.parseBoolean(analysis_properties.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG)) 
				&& cnvCallerFlag;//Pair samples availability
		boolean isPairedSamples = Boolean.parseBoolean(analysis_properties.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
		boolean isKnovaSite = false;
		AbstractSureCallDataFile absSureCallDataFile = (AbstractSureCallDataFile) surecalldataFile;
		// The site check ends false when the property is null, "<NA>" or "<<NA>>" in any case, or
		// when reading it throws; any other value makes it true.
		try{
			String selected_variant_site = (String) absSureCallDataFile
				.getProperty("SELECTED_VARIANT_SITE");

			if (selected_variant_site != null) {
				if (selected_variant_site.equalsIgnoreCase("<NA>")
						|| selected_variant_site.equalsIgnoreCase("<<NA>>")) {
					isKnovaSite = false;
				} else {
					isKnovaSite = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			isKnovaSite = false;
		}
		// The tumor type becomes TUMOR_CNV with the CNV caller, or TUMOR_CNV_WITHOUT_TUMOR if the
		// samples are not paired, and stays as it is without the caller. Types other than CytoSeq
		// and "AIO" pass through. CytoSeq with a site becomes KNOWN_VARIANT_WITH_CNV, and "AIO" or
		// null with a site becomes KNOWN_VARIANT_SINGLE_SAMPLE. Otherwise the original type is
		// kept.
		String currentAnalysisType = null;
		if (analysisType != null && analysisType.equals(AnalysisType.TUMOR.getAnalysisType())) {
			if (cnvCallerFlag) {
				currentAnalysisType = "TUMOR_CNV";
				if(!isPairedSamples)
					currentAnalysisType = "TUMOR_CNV_WITHOUT_TUMOR";
			} else {
				currentAnalysisType = analysisType;
			}
		} else if(analysisType != null && (!analysisType.equals(AnalysisType.CYTOSEQ.getAnalysisType())&& !analysisType.equals("AIO"))){
			currentAnalysisType = analysisType;
		} else if (isKnovaSite && analysisType != null && analysisType.equals(AnalysisType.CYTOSEQ.getAnalysisType())) {
			currentAnalysisType = "KNOWN_VARIANT_WITH_CNV";
		} else if (isKnovaSite) {
			currentAnalysisType = "KNOWN_VARIANT_SINGLE_SAMPLE";
		} else if(analysisType != null){
			currentAnalysisType = analysisType;
		}
			
		// The value is null only when no analysis type is set and there is no site; then the
		// single-sample type is used.
		System.setProperty("ANALYSIS_TYPE",(currentAnalysisType == null)? AnalysisType.SINGLE_SAMPLE.toString() : currentAnalysisType);	
	}
}

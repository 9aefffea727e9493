/*
 * Signs off a triage job. It commits each table model's edits to its files and marks the job
 * "Signed Off" through the job DAO. It records the signing user and record status 3 in the job
 * properties and calls saveStateInElasticSearch with the sample ids. Then it updates file
 * checksums and writes the triage audit rows. All inputs arrive as chain context keys, and the
 * DAOs come from gprFactory, which must be injected through the setter before doJob runs.
 */
package com.telvizo.framework.worker;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.CytoSeqTableType;
import com.telvizo.genepanel.ui.tables.TranslocationsTableType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.util.ICommitFileChanges;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;

import org.apache.commons.chain.Context;

public class SignOffWorker extends Work {
	private IGPRFactory gprFactory;

	public boolean doJob(Context context) {
		JTable table;
		String jobID;
		Object analysisTypeObj = context.get("ANALYSIS_TYPE");
		String outputDir = (String) context.get("jobOutputDir");
		jobID = (String) context.get("JOB_ID");
		table = (JTable) context.get("table"); 
		// get analysis method from context
		AnalysisType analysisMethod = (AnalysisType) context.get("ANALYSIS_METHOD");

		String schm = "Signed Off";
		UserInfo user = MostUsedBeans.getUserInfo();
		Date temp_date = new Date();
		Timestamp tempstamp = new Timestamp(temp_date.getTime());
			String sampleOutputDir = (String) context.get("SAMPLE_ID");
			// A copy, because ids are removed from it below; the list held in the context is left
			// as it is.
			ArrayList sampleIDList = new ArrayList<>((ArrayList)context.get("SAMPLE_ID_LIST"));

		Object tableModels = context.get("TABLE_MODELS");
		List<SureCallTableModel> sureCalltableModels = null;
		// TABLE_MODELS may be a single model or a list; a single model is wrapped so the loop
		// handles both.
		if(tableModels instanceof List){
			sureCalltableModels = (List<SureCallTableModel>)tableModels;
		}else{
			sureCalltableModels = new ArrayList<SureCallTableModel>();
			sureCalltableModels.add((SureCallTableModel) tableModels);
		}
		for(int tableModelIndex = 0 ; tableModelIndex<sureCalltableModels.size(); tableModelIndex++){
			SureCallTableModel tableModel = sureCalltableModels.get(tableModelIndex);
			// Translocation tables are neither committed nor saved.
			if((tableModel.getTableType()) instanceof TranslocationsTableType){
				continue;
			}else{
				// CytoSeq models commit the segments file with false, save state with the current
				// list, then drop the first id. For example, [A, B] is saved as given, and a later
				// model sees [B].
				if((tableModel.getTableType()) instanceof CytoSeqTableType){
					((ICommitFileChanges) tableModel).commitChanges((String)context.get("LIST_SEGMENTS_FILE"),false);
					GenePanelUtility.saveStateInElasticSearch(true, sampleIDList, true);
					sampleIDList.remove(0); 

				}else{
					// Other models commit every VCF file listed in the context with the flag true.
					for(String list_vcf_file : ((ArrayList<String>) context.get("LIST_VCF_FILES"))){
						((ICommitFileChanges) tableModel).commitChanges(list_vcf_file,true);
					}

					IGPREntityDao dao = gprFactory.getGPREntityDao("JobDao");

					dao.updateEntityData(jobID, "UPDATE_JOB_STATUS", schm, null);

					/*
					 * If user signs-off record, update user_id and record_status in job_properties table
					 */
					int flag = (int) dao.getEntityData(jobID, "COUNT_FOR_USER_ID", null);

					// A count below 1 means there are no USER_ID or RECORD_STATUS rows for this
					// job yet, so both are inserted; otherwise the existing rows are updated with
					// the same values.
					if(flag < 1){
						Object [] insertVals = {jobID, "USER_ID",user.getId()};
						dao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", insertVals, null);
						insertVals = new Object [] {jobID, "RECORD_STATUS", 3};
						dao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", insertVals, null);
					}else{
						dao.updateEntityData(jobID, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] {user.getId(), "USER_ID",jobID}, null);
						dao.updateEntityData(jobID, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] {3, "RECORD_STATUS", jobID}, null);
					}

					// State is saved with the full list and saved again after this step. For a
					// single-sample method with a non-empty list, the second call leaves out the
					// first id; for other methods it repeats the same list.
					GenePanelUtility.saveStateInElasticSearch(true, sampleIDList, false);

					// only single sample analysis drops the first sample ID before saving again
					if((analysisMethod != null && (AnalysisType.SINGLE_SAMPLE).equals(analysisMethod))
							&& (sampleIDList != null && !sampleIDList.isEmpty())){

						sampleIDList.remove(0);
					}		

					GenePanelUtility.saveStateInElasticSearch(true, sampleIDList, false);

				}
			}
		}

		// Checksums are refreshed for the input files of every model, translocation ones included,
		// under the job id held by the first model's job arguments.
		TriageUtil.updateFileCheckSum(sureCalltableModels.stream().parallel()
	                  .map(model -> model.getInputFile()).collect(Collectors.toList()),
	                  sureCalltableModels.get(0).getSureCallJobArgs().getJobArguements().getJobID());


		IGPREntityDao triaage_dao = gprFactory.getGPREntityDao("TriageDao");
		triaage_dao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT", new Object[] { jobID, schm, user.getId(),
				user.getDomain() + "\\" + user.getUserName() + " "
						+ Messages.getMessage(150524), tempstamp, " ", sampleOutputDir},
						null);
		//write triage audit data to database
		PipelineUtil.saveAuditFromFileToDB(outputDir, jobID, sampleOutputDir, user.getId(), triaage_dao,false);
		// No path returns false; failures in the calls above come out as exceptions.
		setProgressBarMsg(Messages.getMessage(150722));
		return true;
	}

	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * Injected; doJob uses it without a null check.
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}

}

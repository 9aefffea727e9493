/*
 * Finds every sample whose triage is still open, looks up each sample's job id through the job
 * DAO, and has a utility delete the lock files for that job and sample.
 */
package com.telvizo.framework.thread;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.utils.SureCallJobArguementUtil;

import java.util.ArrayList;

public class TriageCloseUpdateThread implements Runnable {

	private IGPRFactory gprFactory;
	
	public TriageCloseUpdateThread(IGPRFactory gprFactory){
		this.gprFactory=gprFactory;
	}
	
	@Override
	public void run() {
		IGPREntityDao jobDao = gprFactory.getGPREntityDao("JobDao");
		@SuppressWarnings("unchecked")
		ArrayList<String> sampleIdList = (ArrayList<String>)jobDao.getEntityData(null, "GET_SAMPLE_IDS_WITH_TRIAGE_OPEN", null);
		String jobId = null;
		// An empty list does nothing, and a null list from the DAO throws NullPointerException
		// here.
		for(String sampleId: sampleIdList){
			jobId = (String)jobDao.getEntityData((Object)sampleId, "GET_JOB_ID_FROM_SAMPLE_ID", null);
			SureCallJobArguementUtil.deleteLockFilesForNotOpenedTriage(jobId, sampleId);
		}
		
	}
	
}

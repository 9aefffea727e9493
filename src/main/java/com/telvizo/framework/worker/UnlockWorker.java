/*
 * Records an unlock of a job: it reads the job and sample ids from the chain context and writes
 * the current user and a record status of 2 into the job's properties through the job DAO. It then
 * appends an audit row through the triage DAO and saves state to Elasticsearch for the listed
 * samples. The factory must be injected through setGprFactory before doJob runs, because doJob
 * uses it straight away.
 */
package com.telvizo.framework.worker;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.chain.Context;

/**
 * <P>
 * UnlockWorker class is responsible for changing record status from Locked to
 * UnLocked
 */
public class UnlockWorker extends Work {

	/**
	 * Source of both DAOs used by doJob; while it is null, doJob throws NullPointerException at
	 * its first DAO lookup.
	 */
	private IGPRFactory gprFactory;

	/**
	 * Sets Record status to UnLock
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean doJob(Context context) {

		String jobId = (String) context.get("JOB_ID");
		UserInfo user = MostUsedBeans.getUserInfo();
		String sampleId = (String) context.get("SAMPLE_ID");
		String action = "Unlock";

		ArrayList sampleArrayList = (ArrayList) context.get("SAMPLE_ID_LIST");

		IGPREntityDao triageEntityDao = gprFactory.getGPREntityDao("TriageDao");
		IGPREntityDao jobEntityDao = gprFactory.getGPREntityDao("JobDao");
		// A count below 1 takes the insert branch and anything else takes the update branch, so
		// the same two properties, USER_ID and RECORD_STATUS 2, are written either way. The DAO
		// must return a non-null Integer here or intValue() fails.
		Integer sampleIdResultSet = (Integer) jobEntityDao.getEntityData(jobId,
				"COUNT_FOR_USER_ID", null);

		if (sampleIdResultSet.intValue() < 1) {
			jobEntityDao.updateEntityData(null,
					"INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
					new Object[] { jobId, "USER_ID",
							user.getId() }, null);
			jobEntityDao
					.updateEntityData(
							null,
							"INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
							new Object[] { jobId, "RECORD_STATUS",
									2 }, null);
		} else {
			// Update parameters are ordered as value, property name, job id, unlike the insert
			// calls, which use job id, property name, value.
			jobEntityDao
					.updateEntityData(
							jobId,
							"UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
							new Object[] { user.getId(),
									"USER_ID", jobId }, null);
			jobEntityDao
					.updateEntityData(
							jobId,
							"UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
							new Object[] { 2, "RECORD_STATUS",
									jobId }, null);

		}

		Date currDate = new Date();
		Timestamp audiTimestamp = new Timestamp(currDate.getTime());
		triageEntityDao.updateEntityData(
				null,
				"INSERT_INTO_TRIAGE_AUDIT",
				new Object[] {
						jobId,
						action,
						user.getId(),
						user.getDomain() + "\\" + user.getUserName() + " "
								+ Messages.getMessage(151014), audiTimestamp,
						" ", sampleId }, null);
		Object object = context.get("CytoSeq");
		// When the CytoSeq entry's text parses as true, an extra save with the last flag set to
		// true runs first; the save with false runs in every case.
		if (object != null && Boolean.valueOf(object.toString())) {
			GenePanelUtility.saveStateInElasticSearch(false, sampleArrayList,
					true);
		}
		GenePanelUtility.saveStateInElasticSearch(false, sampleArrayList, false);
		return true;
	}

	/**
	 * @return the gprFactory
	 */
	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * @param gprFactory
	 *            the gprFactory to set
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}

}

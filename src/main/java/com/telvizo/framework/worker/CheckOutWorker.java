/*
 * Checks a job out to the current user and records the action. doJob sets the job status, then
 * either inserts or updates the user ID and record status rows in the job properties, depending on
 * whether a user row already exists for the job. It then writes a triage audit row, stores who did
 * it under reportGeneratedBy, and recreates an empty recategorization file. gprFactory must be
 * set, and the context must hold JOB_ID and SAMPLE_ID as strings.
 */
package com.telvizo.framework.worker;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.chain.Context;

/**
 * It is responsible for checking out the selected job
 */
public class CheckOutWorker extends Work {

    /** The gpr factory. */
    private IGPRFactory gprFactory;

    @Override
    public boolean doJob(final Context context) {
        final String jobID = (String) context.get("JOB_ID");
        final UserInfo user = MostUsedBeans.getUserInfo();
        final String sampleID = (String) context.get("SAMPLE_ID");
        final String REPORT_STATUS = "Checked Out";

        final IGPREntityDao jobDao = gprFactory.getGPREntityDao("JobDao");
        final IGPREntityDao triageDao = gprFactory.getGPREntityDao("TriageDao");

        // The status is updated first; the same string is written to the audit row below.
        jobDao.updateEntityData(jobID, "UPDATE_JOB_STATUS", REPORT_STATUS, null);
        // The DAO result is cast to int, so this query must return an Integer; a count of zero
        // means the job has no user row yet.
        final int countUserForJobID = (int) jobDao.getEntityData(jobID, "COUNT_FOR_USER_ID", null);
        // Inserts take the values as jobID, key, value, while the updates below take value, key,
        // jobID, so the order matters when editing either branch.
        if (countUserForJobID < 1) {
            jobDao.updateEntityData(null,
                "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
                new Object[] { jobID, "USER_ID", user.getId() },
                null);
            jobDao.updateEntityData(null,
                "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
                new Object[] { jobID, "RECORD_STATUS", 2 },
                null);
        } else {
            jobDao.updateEntityData(jobID,
                "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
                new Object[] { user.getId(), "USER_ID", jobID },
                null);
            jobDao.updateEntityData(jobID,
                "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
                new Object[] { 2, "RECORD_STATUS", jobID },
                null);
        }

        final Date now = new Date();
        final Timestamp timestamp = new Timestamp(now.getTime());
        // Audit values in order: job ID, status, user ID, a description built from domain, user
        // name and a looked-up message, the current time, a single-space field, and the sample ID.
        triageDao.updateEntityData(null,
            "INSERT_INTO_TRIAGE_AUDIT",
            new Object[] { jobID,
                REPORT_STATUS,
                user.getId(),
                user.getDomain() + "\\" + user.getUserName() + " " + Messages.getMessage(150523),
                timestamp,
                " ",
                sampleID },
            null);

        // A forward slash is used here, while the audit description above uses a backslash between
        // domain and user name.
        context.put("reportGeneratedBy", user.getDomain() + "/" + user.getUserName());

        // Recreate an empty recategorization file
        createReCategorizationListFromElasticDB();

        // The result of the file recreation is not used, so doJob returns true either way.
        return true;
    }

    /**
     * Creates the recategorization directory if needed and replaces the recategorization file with an empty one.
     *
     * @return false if the directory or the file could not be created
     */
    public boolean createReCategorizationListFromElasticDB() {
        final String fileLocation = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
        final File dir = new File(fileLocation, PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME"));

        if (!dir.exists()) {
            // mkdir creates only the last directory, so COMMON_STORAGE_DIR must already exist or
            // the method returns false.
            if (!dir.mkdir()) {
                return false;
            }
        }

        final File file = new File(dir, PipelineUtil.getProperty("RECATEGORIZATION_FILE_NAME"));

        // The existing file is deleted first because createNewFile returns false when the file
        // already exists; if the delete fails, the method ends up returning false.
        if (file.exists()) {
            file.delete();
        }

        try {
            if (!file.createNewFile()) {
                return false;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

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
    public void setGprFactory(final IGPRFactory gprFactory) {
        this.gprFactory = gprFactory;
    }

}

/*
 * Clears a stale triage lock left in a job folder by this host and marks the job's triage closed
 * in the database.
 */
package com.telvizo.utils;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SCFileLock;

import java.io.File;

/**
 * Job folder housekeeping.
 */
public class SureCallJobArguementUtil {

	/**
	 * A triage opened on this host leaves "TriageOpenedBy&lt;host&gt;.lock" in the job folder and
	 * marks the job open in the database until it is closed. When the job is marked open but this
	 * host's lock file is no longer locked (the viewer ended without closing the triage), the lock
	 * file is deleted and the job marked closed.
	 */
	public static void deleteLockFilesForNotOpenedTriage(String jobId, String sampleId) {
		File jobFolder = new File(PipelineUtil.getJobOutPutFolderPathFor(jobId, sampleId));
		File lockFile = new File(jobFolder, "TriageOpenedBy" + PipelineUtil.getLocalHostName() + ".lock");
		// The steps short-circuit in order: the database is marked closed only when the lock file
		// exists, is not locked and was actually deleted. A file still held by a running viewer is
		// left untouched.
		if (lockFile.exists() && !SCFileLock.isFileLocked(lockFile) && lockFile.delete()) {
			MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao").updateEntityData(null, "UPDATE_TRIAGE_CLOSE",
					new Object[] { jobId }, null);
		}
	}
}

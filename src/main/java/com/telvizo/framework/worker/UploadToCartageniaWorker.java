/*
 * Decides whether anything should be sent and which folders to send, then passes the folder list
 * and the settings to the upload utility in one call. doJob always returns true, so the chain
 * continues whether or not an upload took place.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.util.CartageniaUtil;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.chain.Context;

/**
 * Uploads reviewed jobs to the interpretation server: the VCF files of each job folder go to the
 * server that the upload settings (PROPERTIES) name. The job folders are SELECTED_JOB_FOLDERS or,
 * in a sign-off chain, the signed-off job's folder (jobOutputDir), which is sent only when the
 * user asked for the upload (IS_UPLOAD).
 */
public class UploadToCartageniaWorker extends Work {

	@SuppressWarnings("unchecked")
	@Override
	public boolean doJob(Context context) {
		Object isUpload = context.get("IS_UPLOAD");
		// A sign-off carries the user's choice; an upload from the menu carries none.
		if (isUpload != null && !Boolean.parseBoolean(isUpload.toString())) {
			return true;
		}
		List<String> jobFolders = (List<String>) context.get("SELECTED_JOB_FOLDERS");
		if (jobFolders == null) {
			// The single folder is wrapped in an immutable list. A missing jobOutputDir yields a
			// list that holds one null.
			jobFolders = Collections.singletonList((String) context.get("jobOutputDir"));
		}
		CartageniaUtil.upload(jobFolders, (Properties) context.get("PROPERTIES"));
		return true;
	}
}

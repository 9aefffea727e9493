/*
 * Loads the upload settings on first use into one shared Properties object. It sends each job
 * folder's VCF files, one at a time, to the server URL the settings give; upload uses no setting
 * but UPLOAD_SERVER_URL.
 */
package com.telvizo.util;

import com.telvizo.upload.UploadServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Upload of reviewed jobs to the interpretation server. The upload settings (UPLOAD_SERVER_URL,
 * AUTO_UPLOAD_ON_SIGN_OFF) are read once from config/CartageniaUpload.properties on the class
 * path.
 */
public class CartageniaUtil {

	private static Properties properties;

	/**
	 * Synchronized so that concurrent first calls load the file once; later calls return the same
	 * object.
	 */
	public static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = CartageniaUtil.class.getResourceAsStream("/config/CartageniaUpload.properties")) {
				properties.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}

	/**
	 * Sends the VCF files of each job folder, in name order, to the server the settings name.
	 *
	 * @param jobFolders
	 *            the job folders
	 * @param settings
	 *            the upload settings (a copy of {@link #getProperties()})
	 * @return the files sent
	 */
	public static List<File> upload(List<String> jobFolders, Properties settings) {
		String serverUrl = settings.getProperty("UPLOAD_SERVER_URL");
		List<File> sent = new ArrayList<File>();
		for (String jobFolder : jobFolders) {
			// Matches the extension in any case; listFiles gives null for a missing or unreadable
			// folder, which is skipped.
			File[] vcfFiles = new File(jobFolder).listFiles((folder, name) -> name.toLowerCase().endsWith(".vcf"));
			if (vcfFiles == null) {
				continue;
			}
			// Sorting by path keeps the upload order stable.
			Arrays.sort(vcfFiles);
			for (File vcfFile : vcfFiles) {
				UploadServer.receive(serverUrl, vcfFile);
				sent.add(vcfFile);
			}
		}
		return sent;
	}
}

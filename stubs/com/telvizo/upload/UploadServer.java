// Stands in for the outside server that receives a job's files when the triage viewer uploads
// them (StatusActions.upload, sign-off with upload): it keeps what it was sent, per server URL.
package com.telvizo.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {

	private static final Map<String, List<File>> received = new LinkedHashMap<String, List<File>>();

	public static synchronized void receive(String serverUrl, File file) {
		received.computeIfAbsent(serverUrl, url -> new ArrayList<File>()).add(file);
	}

	/**
	 * Returns the files received so far, per server URL, in the order they came.
	 */
	public static synchronized Map<String, List<File>> getReceived() {
		return new LinkedHashMap<String, List<File>>(received);
	}
}

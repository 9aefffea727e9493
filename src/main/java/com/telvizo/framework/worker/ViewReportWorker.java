/*
 * Opens the location stored under the context key path through BrowserLauncher, returning false if
 * that throws IOException and true otherwise.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.utility.BrowserLauncher;

import java.io.IOException;

import org.apache.commons.chain.Context;

public class ViewReportWorker extends Work {
	public boolean doJob(Context context) {
		try {
			BrowserLauncher.openURL((String) context.get("path"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

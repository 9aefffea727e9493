/*
 * Prepares the triage viewer's runtime environment when its init hook runs. Each step reads
 * settings through PipelineUtil properties. A missing common storage directory ends the process
 * with status 1 after an error dialog, rather than throwing.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.component.IComponent;
import com.telvizo.genepanel.entities.dao.IConnectionUtil;
import com.telvizo.genepanel.triage.main.MainTriageViewer;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverterManager;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Startup component of the triage viewer, implementing "<code>init()</code>".
 */
public class TriageViewerStartup implements IComponent {

	private  static Logger objLogger = Logger
			.getLogger(TriageViewerStartup.class.getName());
	
	private IConnectionUtil testConnection;

	/**
	 * Loads the database settings from the viewer's Spring context and then returns true, so init
	 * carries on unless that call throws.
	 */
	private static boolean checkForAccess() {
		PipelineUtil.setDBProperties(MainTriageViewer.getSpringAppContext());
		
		return true;
	
	}

	/**
	 * Deletes stale temporary VCF/index files, sets the database properties,
	 * checks that the common storage exists and registers the integer converter.
	 */
	@Override
	public void init() {
		objLogger.info("Initalizing sureCall triage context......");
		// With no temp directory configured, the cleanup is skipped.
		String tempDir = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
		if(tempDir != null)
		{
			File dir = new File(tempDir);
			// Matches names ending in ".vcf" or "idx" (no dot), so an index file such as
			// "x.vcf.idx" also matches.
			File[] fileList = dir.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File directory, String fileName) {
					if(fileName.endsWith(".vcf") || fileName.endsWith("idx"))
						return true;
					return false;
				
				}				
			});
			
			// listFiles gives null when the path is not a directory or cannot be read; then
			// nothing is deleted.
			if (fileList != null) {
			// Deletes a file last modified at least 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms ago;
			// the result of the delete is not checked.
			for (File file : fileList) {
				// older than two days
				if (System.currentTimeMillis() - file.lastModified() >= 2L * 24 * 60 * 60 * 1000)
					file.delete();
			}
		 }
			
			
			
		}
		if(!checkForAccess())
			Runtime.getRuntime().exit(1);
				
		String commonStorageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
		// The check runs only when the property is set; an unset property skips it.
		if (commonStorageDir != null && !new File(commonStorageDir).exists()) {
			objLogger.info("Commonstorage does not exist " + commonStorageDir);
			JOptionPane.showMessageDialog(null, Messages
					.applyPattern(150992, new String[] { commonStorageDir }),
					Messages.getMessage(150993), JOptionPane.ERROR_MESSAGE);
			Runtime.getRuntime().exit(1);
		}
		
		setupObjectConverterManager();
	}
	
	/**
	 * The defaults are set up first, then an Integer converter is registered whose "####" pattern
	 * prints numbers without grouping separators, so 12345 shows as "12345" and not "12,345".
	 */
	private void setupObjectConverterManager(){
		ObjectConverterManager.initDefaultConverter();
		IntegerConverter flap_converter = new IntegerConverter();
		flap_converter.setNumberFormat(new DecimalFormat("####"));
		ConverterContext context = new ConverterContext("");
		ObjectConverterManager.registerConverter(Integer.class, flap_converter, context);
	}

	public IConnectionUtil getTestConnection() {
		return testConnection;
	}

	public void setTestConnection(IConnectionUtil testConnection) {
		this.testConnection = testConnection;
	}

}

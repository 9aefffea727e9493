/*
 * Supplies gene, mutation and drug annotations for triage rows from ".summary" property files kept
 * in the same folder as a VCF file, or from a map passed in. Both load paths fill one shared map,
 * keyed by strings such as "<chr>_<pos>_<stop>_GENE". The row lookup rebuilds such keys from the
 * selected row's data. The loaded flag is set by both loads and reset by clear.
 */
package com.telvizo.genepanel.triage.columnannotator.type;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
*Class to return annotated information{gene,mutation and drugs details} from summary files.
*/
public class AdditonalCommentsColAnnotator extends AbstractColumnAnnotator {
	/**
	 * map to store annotated columns gene,mutations and drugs information
	 */
	HashMap<Object, Object> annotatatedColumns = new HashMap<Object, Object>();

	/**
	 * List of summary file names
	 */
	List<String> loadedFileNames = new ArrayList<String>();

	/**
	 * file path
	 */
	String annotationsFilePrefix = "";
	
	/**
	 * Set by both load methods and reset by clear; it backs isLoaded.
	 */
	private boolean isLoaded;

	/**
	 * @param vcfEntry: object containing vcf entry details
	 * @see VcfEntry
	 * @return Object type
	 */
	@Override
	public Object getValue(VcfEntry vcfEntry) {
		// The key is the start position as a decimal string, for example start 1234 gives "1234";
		// a missing key yields "".
		String startKey = Integer.valueOf(vcfEntry.getStart()).toString();
		if(annotatatedColumns.get(startKey) != null ){
			return annotatatedColumns.get(startKey);
		}
		else
		{
			return "";
		}

	}

			
    /**
     * Populate annotator map with elements of parameter
     * @param modifications map to copy in
     * @see Map
     */
	@Override
	public void load(Map<String, String> modifications) {
		// Unlike load(String), this replaces the whole map content rather than merging into it.
		if (annotatatedColumns == null) {
			annotatatedColumns = new HashMap<Object, Object>();
		} else {
			annotatatedColumns.clear();
		}
		
		annotatatedColumns.putAll(modifications);
		isLoaded = true;
	}

	/**
	 * Loads the .summary files lying in the folder of the given vcf file.
	 * @param fileUri: path of vcf file
	 */
	@Override
	public void load(String fileUri) {
		// Only the first path given is remembered; later calls keep it.
		if (annotationsFilePrefix.isEmpty()) {
			annotationsFilePrefix = fileUri;
		}
		
		String fileName = "";
		// The folder is taken only when the path contains ".vcf", for example "/data/run/a.vcf"
		// gives "/data/run"; otherwise fileName stays empty.
		int i = fileUri.indexOf(".vcf");
		
		if (i != -1) {
			fileName = fileUri.substring(0, fileUri.lastIndexOf(File.separatorChar));
			System.out.println(fileName);
		}
		File folder = new File(fileName);
		File[] listOfFiles = folder.listFiles(new FileFilter() {
		
			@Override
			public boolean accept(File pathname) {
				// The match ignores case, so ".SUMMARY" files are read too.
				return pathname.getAbsolutePath().toLowerCase().endsWith(".summary");
			}
			
		});
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// read.
		if(listOfFiles != null) {
			for (File file : listOfFiles) {
				System.out.println(file.getAbsolutePath());
				Properties summaryProps = new Properties();
				FileInputStream stream = null;
				try {
					try {
						stream = (FileInputStream) PropertyFileReaderWriter.getStream(file.getAbsolutePath());
						if (stream != null) {
							// Entries are merged into the shared map without clearing it, so a key
							// found in a later file overwrites the same key from an earlier file
							// or an earlier call.
							summaryProps.load(stream);
							for (Object key : summaryProps.keySet()) {
								String value = summaryProps.getProperty((String) key);
								annotatatedColumns.put(key, value);
							}
		
							// Each file path is recorded once, however often it is loaded.
							if (!loadedFileNames.contains(file.getAbsolutePath())) {
								loadedFileNames.add(file.getAbsolutePath());
							}
							
						} else {
							// A null stream ends the whole load: the remaining files are skipped
							// and isLoaded keeps its old value, though the finally block still
							// runs.
							return;
						}
					} catch (FileNotFoundException e) {
						// Read errors are only printed, and the loop moves on to the next file.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		
				} finally {
					try {
						if (stream != null) {
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		
			}
		}
		// Set even when no summary file was found.
		isLoaded = true;
	}

	
	@Override
	public void clear() {
		annotatatedColumns.clear();
		loadedFileNames.clear();
		isLoaded = false;
	}
	
	/**
	 * @param columnId: column
	 * @param rowSelectionData:row data
	 * @return Object type
	 */
	@Override
	public Object getValue(String columnId, HashMap<Object,Object> rowSelectionData) {

		// For example, CURRENT_CHR "7", CURRENT_POS 100 and CURRENT_STOP 101 give "7_100_101",
		// which then gets the suffixes "_GENE", "_MUTATION" and "_DRUG".
		String rawKey = rowSelectionData.get("CURRENT_CHR") + "_" + rowSelectionData
				.get("CURRENT_POS") + "_" + rowSelectionData
						.get("CURRENT_STOP");
		//To fetch hashmap key from row selection data
		Map<String, String> vals = new HashMap<String, String>();
		// With nothing loaded, an empty map is returned; otherwise all three keys are present,
		// each holding "" when its annotation is absent.
		if(annotatatedColumns != null && !annotatatedColumns.isEmpty()) {
			vals.put("_GENE", (String) getColValue(rawKey + "_GENE"));
			vals.put("_MUTATION", (String) getColValue(rawKey + "_MUTATION"));
			vals.put("_DRUG", (String) getColValue(rawKey + "_DRUG"));
		}
		
		return vals;
	}

	private Object getColValue(String key)
	{
		// The default "" keeps the casts in getValue from seeing null for missing keys.
		Object strVal = "";
		Object strObj = annotatatedColumns.get(key);
		if (strObj != null)
		{
			strVal = strObj;
		}

		return strVal;
	}

	/**
	 * @see ColumnAnnotatorType
	 */
	@Override
	public String getHeaderString(String vcfEntry) {

		// Same labels as IColumnAnnotator.getHeaderStringAdditionComment.
		String headerLabel = "";
		if (vcfEntry.equalsIgnoreCase("_GENE")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151683) + "</u></b>";
		} else if (vcfEntry.equalsIgnoreCase("_MUTATION")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151684) + "</u></b>";
		} else if (vcfEntry.equalsIgnoreCase("_DRUG")) {
			 headerLabel = "<b><u>" + Messages.getMessage(151685) + "</u></b>";
		}
		
		return headerLabel;
	}
	
	@Override
	public boolean isLoaded() {
		return isLoaded;
	}
}

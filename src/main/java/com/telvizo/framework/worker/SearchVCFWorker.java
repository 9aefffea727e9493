package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.ui.viewer.TabDataHolder;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.variantrepository.VariantRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;

/**
 * The Class SearchVCFWorker.
 */
public class SearchVCFWorker extends Work {

	/** The tab data holder. */
	TabDataHolder tabDataHolder;
	
	/** The vcf file path. */
	List<String> vcfFilePath;
	
	/** The genome display. */
	private IGenomeDisplay genomeDisplay;
	
	/**
	 * Finds other repository VCF files that overlap the selected loci, offers to load them, and
	 * loads the accepted ones. The file on display is excluded. Always returns true.
	 */
	@Override
	public boolean doJob(Context keyMap) {
		
		vcfFilePath = (List<String>) keyMap.get("vcfFilePath");
		tabDataHolder = (TabDataHolder) keyMap.get("TAB_DATA_HOLDER");
		
		String storageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
		
		Set selectedLocations =TriageUtil.getSelectedLocations(tabDataHolder.getTable(), tabDataHolder.getLastSelectedLocus());
		
		// The repository is rescanned only when already populated, so files added to the storage
		// directory since then are seen.
		if (! VariantRepository.isEmpty()) {
			// the VR has already been initialized...need to refresh the files in the project directory
			try {
				VariantRepository.discoverOtherRepositoryFiles(storageDir);
			} catch (FileNotFoundException e) {
				// do nothing, we'll have default VR...
				e.printStackTrace();
			}
			VariantRepository.reloadRepositoryFiles();
		}

		TreeSet<String> intersectingFiles = VariantRepository.intersect(selectedLocations);
		
		// intersectingFiles may be null
		if (null != intersectingFiles) {
			// remove the file currently being displayed
			intersectingFiles.remove(vcfFilePath.get(tabDataHolder.getIndex()));
		}
		
		if ((null == intersectingFiles) || (0 >= intersectingFiles.size())) {
			// inform "no hits" then return
			JOptionPane.showMessageDialog(null, Messages.getMessage(150500), 
					Messages.getMessage(150430), JOptionPane.PLAIN_MESSAGE);
			return true;
		}
		
		// drop files that no longer exist on disk
		for (Iterator<String> theFile = intersectingFiles.iterator(); theFile.hasNext();) {
			String aFile = (String) theFile.next();
			if (!(new File(aFile)).exists()) {
				theFile.remove();
			}
		}
		
		// Check if just the filenames are unique...if so build that text to display, 
		//  else use the entire string
		TreeSet<String> filenamesOnly = new TreeSet<String>();			
		boolean useFilenamesOnly = true;
		// add returns false on a repeated base name, which switches to full paths. With /a/x.vcf
		// and /b/x.vcf, both give "x.vcf", so both full paths are shown.
		for (Iterator<String> iter = intersectingFiles.iterator(); iter.hasNext();) {
			String nextFile = iter.next();
			// add the filename only to set, if true we continue to next element, if false we're done
			useFilenamesOnly = filenamesOnly.add(nextFile.substring(nextFile.lastIndexOf(File.separatorChar) + 1));
			if (!useFilenamesOnly) {
				break;
			}
		}
		
		StringBuffer fileStringBuffer = new StringBuffer(1000);
		if (useFilenamesOnly) {
			for (Iterator<String> fileIterator = filenamesOnly.iterator(); fileIterator.hasNext();) {
				fileStringBuffer.append(fileIterator.next()).append("\n");
			}
		} else {
			for (Iterator<String> fileIterator = intersectingFiles.iterator(); fileIterator.hasNext();) {
				fileStringBuffer.append(fileIterator.next()).append("\n");
			}
		}
		
		int loadIntersectingFilesOk = JOptionPane.showConfirmDialog(null, fileStringBuffer.toString(), 
				Messages.getMessage(150498), 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		// 0 is YES_OPTION; for the second dialog it is OK_OPTION.
		if (0 == loadIntersectingFilesOk) {
			// get confirmation if more than 10
			boolean goTime = true;
			int numberOfFiles = intersectingFiles.size();
			// Eleven or more files need a second confirmation; exactly 10 does not.
			if (10 < numberOfFiles) {
				loadIntersectingFilesOk = JOptionPane.showConfirmDialog(null, numberOfFiles + " " +
						Messages.getMessage(150499), 
						Messages.getMessage(150498), 
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				goTime = (0 == loadIntersectingFilesOk) ? true : false;
			}
			
			// okay to proceed...load the intersecting files
			if (goTime) {
				// loop over the files to load, giving up after 3 failed attempts
				int failureCounter = 0;
				String errorMessageText = null;
				for (Iterator<String> loadFileIterator = intersectingFiles.iterator(); loadFileIterator.hasNext(); ) {
					String fileToLoad = (String) loadFileIterator.next();
					try {
						if (null != fileToLoad) {
							getGenomeDisplay().loadFile(fileToLoad, FileType.VCF);
						}
					} catch (GPRException gprE) {
						// Only GPRException counts toward the limit, and each failure gets its own
						// dialog. Other exceptions never stop the loop; their messages are shown
						// together at the end.
						failureCounter++;
						JOptionPane.showMessageDialog(null, fileToLoad + 
								Messages.getMessage(150496), 
								Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
						// stop once 3 files have failed to load
						if (3 == failureCounter) {
							// bail on loading
							break;
						}
					} catch (Exception e) {
						// collect all the error messages
						if (null != errorMessageText) {
							errorMessageText += "\n" + e.getMessage();
						} else {
							errorMessageText = e.getMessage();
						}
					}
				}
				
				if (null != errorMessageText) {
					JOptionPane.showMessageDialog(null, errorMessageText, Messages.getMessage(150594), 
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		return true;
	}

	/**
	 * @return the genomeDisplay
	 */
	public IGenomeDisplay getGenomeDisplay() {
		return genomeDisplay;
	}

	/**
	 * @param genomeDisplay the genomeDisplay to set
	 */
	public void setGenomeDisplay(IGenomeDisplay genomeDisplay) {
		this.genomeDisplay = genomeDisplay;
	}

}

/*
 * Records a user's category change for a VCF variant row. doJob builds a ReCategorization from the
 * context, fills its attribute map from a comma-separated property, and appends it to a shared
 * file in the common storage directory. If an equal entry already exists, the user is asked
 * whether to replace it, and OverwriteDuplicateEntry rewrites the file with the new entry last. An
 * audit line is then written to a second file in the same directory on its own thread.
 * updateFileCheckSum stores a file's CRC32 through a DAO from the injected factory.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.ReCatCheckSumEntity;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;

/**
 * Re categorization worker.
 */
public class ReCategorizationWorker extends Work {

	/**
	 * Injected through setGprFactory and used only by updateFileCheckSum, so it must be set before
	 * that method is called.
	 */
	private IGPRFactory gprFactory;

	@Override
	public boolean doJob(Context keyMap) {
		final VcfEntry row = (VcfEntry) keyMap.get("ROW");
		String reCategorizationType = (String) keyMap.get("TYPE");
		String changedCategory = (String) keyMap.get("CATEGORY_CHANGED");
		String origin = (String) keyMap.get("ORIGIN");
		// Whether an existing line counts as a duplicate of this entry is decided by
		// ReCategorization.equals.
		final ReCategorization reCategorization = new ReCategorization(changedCategory);
		// Holds names such as "CHROM,POS,INFO.DP", and each name is both the map key and the
		// selector for the value stored under it; names matching no case below are skipped.
		String attributes = PipelineUtil.getProperty("RECATEGORIZATION_ATTRIBUTES");

		if ((null != attributes) && !attributes.isEmpty()) {
			Map<String, String> recategorizationAttributes = reCategorization.getAttributes();
			Arrays.stream(attributes.split(",")).forEach((final String attribute) -> {
				// The part before the first dot picks the source, and for INFO the part after it
				// is the INFO field key, so "INFO.DP" stores row.getInfo().get("DP"); an INFO name
				// needs that second part.
				final String[] split = attribute.split("\\.");
				switch (split[0]) {
					case "CHROM":
						recategorizationAttributes.put(attribute, row.getChromosomeName());
						break;
					case "POS":
						// VcfEntry start is zero-based, so adding one gives the VCF position, e.g.
						// start 99 is stored as "100".
						recategorizationAttributes.put(attribute, String.valueOf(row.getStart() + 1));
						break;
					case "REF":
						recategorizationAttributes.put(attribute, row.getRef());
						break;
					case "ALT":
						recategorizationAttributes.put(attribute, row.getAltsStr());
						break;
					case "TYPE":
						recategorizationAttributes.put(attribute, reCategorizationType);
						break;
					case "ORIGIN":
						recategorizationAttributes.put(attribute, origin);
						break;
					case "ID":
						recategorizationAttributes.put(attribute, row.getId());
						break;
					case "QUAL":
						recategorizationAttributes.put(attribute, String.valueOf(row.getQuality()));
						break;
					case "FILTER":
						recategorizationAttributes.put(attribute, row.getFilterPass());
						break;
					case "INFO":
						recategorizationAttributes.put(attribute, row.getInfo().get(split[1]));
						break;
				}
			});
		}

		File file = getReCategorizationFile();

		// A null file means the directory or file could not be created, so nothing is recorded
		// here, but the audit below still runs.
		if (file != null) {

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// Each line is split on tabs into a ReCategorization, and anyMatch stops at the first
			// equal one, so running it in parallel does not change the answer.
			boolean anyMatch = br.lines().parallel().map((String line) -> new ReCategorization(line.split("\t")))
					.anyMatch((ReCategorization existingReCategorization) -> reCategorization.equals(existingReCategorization));
			br.close();

			if (anyMatch) {
				String preText = Messages.getMessage(152131) + System.lineSeparator();
				int response = JOptionPane.showConfirmDialog(
						null,
						preText + Messages.getMessage(152132),
						Messages.getMessage(152130),
						JOptionPane.YES_NO_OPTION);
				// 0 is YES_OPTION; choosing No or closing the dialog leaves the file unchanged.
				if (response == 0) {
					OverwriteDuplicateEntry(reCategorization, file);
				}
			} else {
				// Opened in append mode, and no separator is added, so each entry's line ending
				// comes from its toString.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
				bw.write(reCategorization.toString());
				bw.flush();
				bw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		}
		
		// The audit runs on a new thread, so doJob returns true without waiting, and the audit's
		// result is ignored.
		new Thread(()-> {
			saveRecategorizationAuditDataToFile(keyMap);
		}).start();
		
		return true;
	}

	/**
	 * Gets the re categorization file.
	 *
	 * @return the re categorization file
	 */
	public File getReCategorizationFile() {
		File reCategorizationDirecotry = new File(
				PipelineUtil.getProperty("COMMON_STORAGE_DIR"),
				PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME"));

		if (!reCategorizationDirecotry.exists()) {
			// mkdir creates only the last directory level, so COMMON_STORAGE_DIR must already
			// exist or null is returned.
			if (!reCategorizationDirecotry.mkdir()) {
				return null;
			}
		}

		File file = new File(reCategorizationDirecotry, PipelineUtil.getProperty("RECATEGORIZATION_FILE_NAME"));

		if (file.exists()) {
			return file;
		} else {
			try {
				// createNewFile returns false if the file appeared in the meantime, which falls
				// through to the null return below.
				if (file.createNewFile()) {
					return file;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The file is returned even though it may not exist; the caller's FileReader then
				// throws FileNotFoundException, which doJob catches.
				return file;
			}
		}

		return null;
	}

	/**
	 * Overwrite duplicate entry.
	 *
	 * @param reCategorization
	 *            the re categorization
	 * @param file
	 *            the file
	 * @return always false
	 */
	public boolean OverwriteDuplicateEntry(ReCategorization reCategorization, File file) {

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			// Keeps every entry not equal to the new one, so all duplicates are dropped; toList
			// keeps the file's line order despite the parallel stream.
			List<ReCategorization> list = br.lines().parallel().map((String line) -> new ReCategorization(line.split("\t")))
					.filter((ReCategorization existingReCategorization) -> !reCategorization.equals(existingReCategorization))
					.collect(Collectors.toList());
			br.close();
			// If the delete fails, nothing is rewritten and the file keeps its old contents.
			if (file.delete()) {

				file.createNewFile();
				// Without the append flag, writing starts from an empty file, and the new entry is
				// written once, after all kept entries.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				list.forEach((ReCategorization iReCategorization) -> {
					try {
						bw.write(iReCategorization.toString());
						bw.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				bw.write(reCategorization.toString());
				bw.flush();
				bw.close();
			}
		} catch (IOException e1) {

			e1.printStackTrace();
		}

		return false;
	}

	/**
	 * Update file check sum.
	 *
	 * @param fileToBeUploaded
	 *            the file to be uploaded
	 * @return true, if successful
	 */
	public boolean updateFileCheckSum(File fileToBeUploaded) {
		try {
			String fileName = fileToBeUploaded.getName();
			// CRC32 is computed over the whole file contents and saved together with the file name
			// only.
			long checksum = FileUtils.checksumCRC32(fileToBeUploaded);
			ReCatCheckSumEntity checkSumEntity = new ReCatCheckSumEntity(fileName, checksum);
			return gprFactory.getGPREntityDao("reCategorizationDao").saveEntity(checkSumEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Appends an audit line for the category change to the recategorization audit file.
	 *
	 * @param keyMap
	 *            the context holding the row and the old and new categories
	 * @return true, if the audit file was written
	 */
	private boolean saveRecategorizationAuditDataToFile(Context keyMap) {
		
		VcfEntry row = (VcfEntry) keyMap.get("ROW");
		String changedCategoryTxt = (String) keyMap.get("CATEGORY_CHANGED");
		// CATEGORY_OLD and POSITION are read only here; doJob does not use them.
		String oldCategory = (String) keyMap.get("CATEGORY_OLD");
		String commonLogText = (String) keyMap.get("POSITION");
		
		
		UserInfo userInfo = MostUsedBeans.getUserInfo();
		
		File file = new File(
				PipelineUtil.getProperty("COMMON_STORAGE_DIR"),
				PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME"));

		if (!file.exists()) {
			if (!file.mkdir()) {
				return false;
			}
		}

		File recoveryFile = new File(file, PipelineUtil.getProperty("RECATEGORIZATION_AUDIT_FILE_NAME"));
		
		// If createNewFile throws, the method continues and lets the FileWriter below try to open
		// the file.
		if (!recoveryFile.exists()) {
			try {
				if (!recoveryFile.createNewFile()) {
					return false;
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		try (FileWriter fileWriter = new FileWriter(recoveryFile, true);) {

			final RuleEntry entry = TriageUtil.createRuleEntryFromVCFEntry(ActionName.RECATEGORIZATON, row);
			
			// When old and new categories are equal, nothing is written, but the method still
			// returns true.
			if(!changedCategoryTxt.equals(oldCategory)){
				
				IAction action = TriageUtil.addEntryInTriageActionMap(entry, ActionName.RECATEGORIZATON, changedCategoryTxt, oldCategory);
				final String actionJson = TriageUtil.getActionJson(action, entry);
			
			
			final String finalPositionText = commonLogText;
			final String finalChangedCatTxt = changedCategoryTxt;
			
			
			
			String recoveryComment = "";
			// An empty new category uses pattern 152388 filled with the old category, an empty old
			// category uses 152387 with the new one, and otherwise the text names the position,
			// the old category and the new category.
			if (changedCategoryTxt.trim().isEmpty()) {
				
				recoveryComment = action.getTimeStamp() + ","+ ActionName.RECATEGORIZATON.getActionName() + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() + " " + Messages.applyPattern(
						152388, new Object[] { oldCategory }) 
						+ " " + Messages.getMessage("CHR") + finalPositionText;
				
			} else if(oldCategory.trim().isEmpty()){
				
				recoveryComment = action.getTimeStamp() + ","+ ActionName.RECATEGORIZATON.getActionName() + "," + userInfo.getDomain() + "\\" + userInfo.getUserName() + " " + Messages.applyPattern(
						152387, new Object[] { changedCategoryTxt })
						+ " " + Messages.getMessage("CHR")+ finalPositionText;
				
			}else {
				
				recoveryComment = action.getTimeStamp() + ","+ ActionName.RECATEGORIZATON.getActionName() + "," + userInfo.getDomain() + "\\" + userInfo.getUserName()
						+ " "
						+ Messages.getMessage(150759)
						+ " "
						+ Messages.getMessage("CHR")
						+ finalPositionText
						+ " "
						+ Messages.getMessage(150521)
						+ " '"
						+ oldCategory
						+ "' "
						+ " "
						+ Messages.getMessage(150514)
						+ "  '"
						+ finalChangedCatTxt + "'";
			}
			
			fileWriter.write(recoveryComment);
			// The Java literal "\\|" writes a backslash and a pipe, so the line ends as
			// "...\|{action json}" followed by a newline.
			fileWriter.write("\\|" + actionJson + "\n");
			}
			
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	

	/**
	 * Gets the gpr factory.
	 *
	 * @return the gpr factory
	 */
	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * Sets the gpr factory.
	 *
	 * @param gprFactory
	 *            the new gpr factory
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}
}

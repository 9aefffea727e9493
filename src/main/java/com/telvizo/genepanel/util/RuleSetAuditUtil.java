/*
 * Builds all audit lines in memory from up to four change maps, then appends them to jobAudit.txt
 * in the job folder with a single write. The maps are written in this order: CNV suppressions,
 * variant suppressions, recategorizations, transcript choices. Within each map, lines follow the
 * map's iteration order, and null maps are skipped.
 */
package com.telvizo.genepanel.util;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * Writes what applying a rule set changed to the job's audit file (jobAudit.txt), one line per
 * change in the audit file's form "timestamp,TAG,domain\\user text".
 */
public class RuleSetAuditUtil {

	/**
	 * Appends the changes of one rule set application. Any map may be null.
	 *
	 * @param cnvSuppressed CNV calls and their new suppress value
	 * @param snpSuppressed variants and their new suppress value
	 * @param recategorized variants and their new category
	 * @param transcriptChanges variants and their newly selected primary transcript index
	 */
	public static void writeToJobAuditFile(String jobFolder, String ruleSetName, Map<StreamBed, String> cnvSuppressed,
			Map<VcfEntry, String> snpSuppressed, Map<VcfEntry, String> recategorized,
			Map<VcfEntry, Integer> transcriptChanges, String domain, String userName) {
		// One timestamp serves the whole call, so every line of one application carries the same
		// time.
		String timestamp = new Timestamp(new Date().getTime()).toString();
		String text = "," + domain + "\\" + userName + " " + Messages.getMessage("RULE_SET_APPLIED") + " '" + ruleSetName + "' ";
		StringBuilder lines = new StringBuilder();
		if (cnvSuppressed != null) {
			for (Map.Entry<StreamBed, String> change : cnvSuppressed.entrySet()) {
				StreamBed bed = change.getKey();
				lines.append(timestamp + ",RULE_SET_SUPPRESS" + text + Messages.getMessage("SUPPRESS") + " " + change.getValue()
						+ " " + bed.getChr() + ":" + bed.getStart() + "-" + bed.getStop() + "\n");
			}
		}
		if (snpSuppressed != null) {
			for (Map.Entry<VcfEntry, String> change : snpSuppressed.entrySet()) {
				lines.append(timestamp + ",RULE_SET_SUPPRESS" + text + Messages.getMessage("SUPPRESS") + " " + change.getValue()
						+ " " + position(change.getKey()) + "\n");
			}
		}
		if (recategorized != null) {
			for (Map.Entry<VcfEntry, String> change : recategorized.entrySet()) {
				lines.append(timestamp + ",RULE_SET_RECATEGORIZATION" + text + Messages.getMessage("CATEGORY") + " '"
						+ change.getValue() + "' " + position(change.getKey()) + "\n");
			}
		}
		if (transcriptChanges != null) {
			for (Map.Entry<VcfEntry, Integer> change : transcriptChanges.entrySet()) {
				lines.append(timestamp + ",RULE_SET_TRANSCRIPT" + text + Messages.getMessage("SEL_PRIMARY_EFF") + " "
						+ change.getValue() + " " + position(change.getKey()) + "\n");
			}
		}
		// Append mode keeps earlier audit lines. The file is created when absent and opened even
		// when no map has entries, then closed by try-with-resources. An IOException is only
		// printed; the lines are lost and the caller is not told.
		try (FileWriter writer = new FileWriter(new File(jobFolder, "jobAudit.txt"), true)) {
			writer.write(lines.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The variant's position as displayed, e.g. "chr1:101" for a 0-based start of 100. */
	private static String position(VcfEntry entry) {
		return entry.getChromosomeNameOri() + ":" + (entry.getStart() + 1);
	}
}

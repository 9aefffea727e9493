/*
 * Works out a VCF file's genome build from the meta lines at the top of its header, reading no
 * further than that header. Any read failure is logged and gives the same empty result as a header
 * that names no build.
 */
package com.telvizo.genepanel.utility;

import htsjdk.samtools.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Reads facts about a VCF file from its header.
 */
public class VcfUtility {

	private static final Logger objLogger = Logger.getLogger(VcfUtility.class.getName());

	private VcfUtility() {
	}

	/**
	 * Finds the genome build a VCF file (plain or gzipped) was called against, from its
	 * "##reference", "##assembly" or "##genome_build" header line.
	 *
	 * @return "hg19" (also for GRCh37 and b37), "hg38" (also for GRCh38), or "" when the header
	 *         names neither
	 */
	public static String getGenomeBuildVersion(File vcfFile) {
		// htsjdk opens the file and decompresses it when it is gzipped.
		try (BufferedReader reader = IOUtil.openFileForBufferedReading(vcfFile)) {
			String line;
			// The loop stops at the first line not starting with "##", so only the meta lines are
			// scanned.
			while ((line = reader.readLine()) != null && line.startsWith("##")) {
				String lower = line.toLowerCase(Locale.ROOT);
				if (lower.startsWith("##reference=") || lower.startsWith("##assembly=")
						|| lower.startsWith("##genome_build=")) {
					if (lower.contains("hg38") || lower.contains("grch38")) {
						return "hg38";
					}
					if (lower.contains("hg19") || lower.contains("grch37") || lower.contains("b37")) {
						return "hg19";
					}
				}
			}
		} catch (IOException e) {
			// After a read failure the method falls through to "".
			objLogger.error("VCF header of " + vcfFile + " cannot be read", e);
		}
		return "";
	}
}

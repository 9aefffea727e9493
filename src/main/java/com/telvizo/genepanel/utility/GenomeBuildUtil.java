/*
 * Resolves per-build settings and file paths from the GENOME_BUILD and ANNOTATION_DIR settings,
 * which are read on every call rather than kept here. The default build is the first one listed,
 * and getAnnotationFolderPath uses it for a null build. Dictionary and liftover chain paths are
 * built inside the build's folder. getValueForGenomeBuild and removeDisplayNameFromEntity check
 * text against the supported list.
 */
package com.telvizo.genepanel.utility;

import htsjdk.samtools.liftover.LiftOver;
import htsjdk.samtools.util.Interval;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The genome builds the program works with, and the files kept for each.
 * <p>
 * The setting GENOME_BUILD lists the supported builds; the first is the default. Each build has
 * a folder, ANNOTATION_DIR/&lt;build&gt;, that holds its annotations (by language), its sequence
 * dictionary &lt;build&gt;.dict and the UCSC liftover chains from it to the other builds, e.g.
 * hg19ToHg38.over.chain.
 */
public class GenomeBuildUtil {

	private static final Logger objLogger = Logger.getLogger(GenomeBuildUtil.class.getName());

	private GenomeBuildUtil() {
	}

	/**
	 * @return the supported builds, e.g. {"hg19", "hg38"}
	 */
	public static String[] getSupportedGenomeBuilds() {
		List<String> builds = PipelineUtil.convertStringToList(PipelineUtil.getProperty("GENOME_BUILD"));
		return builds.toArray(new String[builds.size()]);
	}

	/**
	 * @return the build preselected where one is chosen: the first supported build
	 */
	public static String getDefaultGenomeBuild() {
		// GENOME_BUILD must list at least one build, as an empty list makes index 0 throw
		// ArrayIndexOutOfBoundsException.
		return getSupportedGenomeBuilds()[0];
	}

	/**
	 * @return the build of entities (rule sets, references, tracks) that do not name one
	 */
	public static String getDefaultGenomeBuildForEntity() {
		// Entities without a build fall back to the same build used as the default everywhere
		// else.
		return getDefaultGenomeBuild();
	}

	/**
	 * @return the build's folder, for a null build the default build's, or null when no
	 *         annotation folder is set
	 */
	public static String getAnnotationFolderPath(String genomeBuild) {
		String annotationDir = PipelineUtil.getProperty("ANNOTATION_DIR");
		if (annotationDir == null || annotationDir.trim().isEmpty()) {
			return null;
		}
		String build = genomeBuild == null ? getDefaultGenomeBuild() : genomeBuild;
		// The build is not checked against the supported list, so any name yields a folder path.
		return new File(annotationDir, build).getAbsolutePath();
	}

	/**
	 * @return the path of the build's sequence dictionary
	 */
	public static String getDictFilePath(String genomeBuild) {
		return new File(getAnnotationFolderPath(genomeBuild), genomeBuild + ".dict").getAbsolutePath();
	}

	/**
	 * @return the lines of the build's sequence dictionary, or null when it cannot be read
	 */
	public static List<String> getDictFileContent(String genomeBuild) {
		File dictionary = new File(getDictFilePath(genomeBuild));
		// A missing file, or a folder at the path, gives null without logging; only a read failure
		// is logged.
		if (!dictionary.isFile()) {
			return null;
		}
		try {
			return Files.readAllLines(dictionary.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			objLogger.error("Sequence dictionary " + dictionary + " cannot be read", e);
			return null;
		}
	}

	/**
	 * Picks the value for a build from a value that may differ by build, written as
	 * "hg19:valueA,hg38:valueB". A value without build prefixes is the same for every build.
	 *
	 * @return the value for the build, or null when the value names other builds only
	 */
	public static String getValueForGenomeBuild(String value, String genomeBuild) {
		if (value == null) {
			return null;
		}
		boolean byBuild = false;
		// Example: for "hg19:a,hg38:b" and hg38, the second entry gives "b". For "hg19:a" alone
		// and hg38, no entry matches but one was by build, so the result is null. "x:y" has no
		// supported prefix and comes back whole.
		for (String entry : value.split(",")) {
			int separator = entry.indexOf(':');
			// A colon at index 0, or a prefix that is not a supported build, leaves the entry as
			// plain text, so values that contain colons of their own are not mistaken for build
			// entries.
			if (separator > 0 && isSupportedBuild(entry.substring(0, separator).trim())) {
				byBuild = true;
				if (entry.substring(0, separator).trim().equalsIgnoreCase(genomeBuild)) {
					return entry.substring(separator + 1).trim();
				}
			}
		}
		return byBuild ? null : value;
	}

	/**
	 * @return the name of an entity (e.g. a rule set) from the name it is displayed with, which
	 *         ends with its build in brackets, e.g. "Rules (hg19)" gives "Rules"
	 */
	public static String removeDisplayNameFromEntity(String displayName) {
		for (String build : getSupportedGenomeBuilds()) {
			String suffix = " (" + build + ")";
			// The suffix comparison is case-sensitive, and the first supported build that matches
			// wins.
			if (displayName.endsWith(suffix)) {
				return displayName.substring(0, displayName.length() - suffix.length());
			}
		}
		return displayName;
	}

	/**
	 * Converts a region from one build to another with the liftover chain of the source build.
	 *
	 * @param coordinates
	 *            "chr:start:end", 1-based
	 * @return the region in the target build in the same form, or null when there is no chain or
	 *         the region does not convert
	 */
	public static String convertCordinates(String fromBuild, String toBuild, String coordinates) {
		String[] parts = coordinates.split(":");
		// Example: hg19 to hg38 gives "hg19ToHg38.over.chain", kept in the hg19 folder; only the
		// first letter of the target build is capitalised.
		String chainName = fromBuild + "To" + toBuild.substring(0, 1).toUpperCase() + toBuild.substring(1) + ".over.chain";
		File chain = new File(getAnnotationFolderPath(fromBuild), chainName);
		if (parts.length != 3 || !chain.isFile()) {
			return null;
		}
		// The chain file is read anew on each call, and htsjdk returns null when the interval
		// cannot be lifted; text that is not a number in start or end throws
		// NumberFormatException.
		Interval converted = new LiftOver(chain).liftOver(
				new Interval(parts[0], Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
		if (converted == null) {
			return null;
		}
		return converted.getContig() + ":" + converted.getStart() + ":" + converted.getEnd();
	}

	private static boolean isSupportedBuild(String build) {
		// Builds are compared ignoring case against those listed at the time of the call.
		for (String supported : getSupportedGenomeBuilds()) {
			if (supported.equalsIgnoreCase(build)) {
				return true;
			}
		}
		return false;
	}
}

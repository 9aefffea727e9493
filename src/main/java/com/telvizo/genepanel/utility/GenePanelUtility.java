/*
 * Gathers static helpers for the gene panel views. They share no state except
 * RULE_SET_TITLE_PARTS, which remembers the rule-set suffix added to each frame's title so that a
 * later call can replace it. Database look-ups go through DAOs fetched by name from MostUsedBeans,
 * and the text conversions work on plain strings. The region and track helpers read the genome
 * bounds in GenomeBuild and the design information of the job's first data file.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.viewer.FileType;

import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Helpers of the gene panel views: the text conversions of VCF INFO values and reports, checks
 * on names and files, and look-ups in the job's data and the database.
 */
public class GenePanelUtility {

	/** The longest sample name allowed. */
	private static final int MAXIMUM_NAME_LENGTH = 50;

	/** The share of a region's length added on each side when it is shown in the genome view. */
	private static final double FLANK_SHARE = 0.1;

	/** The smallest flank added on each side, in bases. */
	private static final int MINIMUM_FLANK = 20;

	/** Characters and the entities the reports write them as, '&' first. */
	private static final String[][] REPORT_ENTITIES = { { "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" },
			{ "\"", "&quot;" }, { "'", "&apos;" }, { "\u00a2", "&#162;" }, { "\u00a3", "&#163;" },
			{ "\u00a5", "&#165;" }, { "\u20ac", "&#8364;" }, { "\u00a7", "&#167;" }, { "\u00a9", "&#169;" },
			{ "\u00ae", "&#174;" }, { "\u2122", "&#8482;" } };

	/** The markup tags that {@link #removeHtml(String)} takes out. */
	private static final Pattern HTML_TAG = Pattern.compile(
			"</?(html|head|body|b|i|u|br|p|font|div|span|table|tr|td|th|a|ul|ol|li|center|strong|em|hr|sup|sub)(\\s[^>]*)?/?>",
			Pattern.CASE_INSENSITIVE);

	/** The rule-set part each frame's title ends with, as set by setTriageTitleWithRuleSets. */
	private static final Map<Frame, String> RULE_SET_TITLE_PARTS = new WeakHashMap<Frame, String>();

	private GenePanelUtility() {
	}

	/**
	 * Writes the characters that XML treats specially, and a few currency and symbol characters,
	 * as entity references for the reports. '&amp;' goes first, so that no entity written here is
	 * escaped again. Null and "" come back as they are.
	 */
	public static String replaceXMLSpcialCharacters(String text) {
		if (text == null) {
			return null;
		}
		String escaped = text;
		// Replacing '&' first keeps "a<b" at "a&lt;b"; if '&' were replaced later, the '&' of
		// "&lt;" would turn it into "a&amp;lt;b".
		for (String[] entity : REPORT_ENTITIES) {
			escaped = escaped.replace(entity[0], entity[1]);
		}
		return escaped;
	}

	/**
	 * Writes a value so that it can stand in a VCF INFO field: a space becomes "//@", '=' becomes
	 * "//&amp;" and ';' becomes "//%".
	 */
	public static String ConvertTOVCFSpecialCharacters(String value) {
		// The backslashes make '@', '&' and '%' literal in the replacement text. Example: "a b=1;"
		// becomes "a//@b//&1//%". Unlike the reverse method, this one needs a non-null value.
		return value.replaceAll(" ", "//\\@").replaceAll("=", "//\\&").replaceAll(";", "//\\%");
	}

	/**
	 * Reads a value written by {@link #ConvertTOVCFSpecialCharacters(String)} back; null stays
	 * null.
	 */
	public static String convertVCFCharsTONormal(String value) {
		if (value == null) {
			return null;
		}
		// Undoes the three markers, e.g. "a//@b//&1//%" gives back "a b=1;".
		return value.replaceAll("//\\@", " ").replaceAll("//\\&", "=").replaceAll("//\\%", ";");
	}

	/**
	 * Checks that a file or folder of a job can be reached.
	 *
	 * @param message
	 *            what the exception says when it cannot
	 * @throws SCDataNotAccessibleException
	 *             when the file does not exist or cannot be read
	 */
	public static void checkForSCFileNotFoundException(File file, String message) throws SCDataNotAccessibleException {
		// A null file fails too, and then the message gets no path appended.
		if (file == null || !file.exists() || !file.canRead()) {
			throw new SCDataNotAccessibleException(message + (file == null ? "" : ": " + file.getAbsolutePath()));
		}
	}

	/**
	 * @return the showing frame with the given name; else the active frame; else null, which
	 *         centres a dialog on the screen
	 */
	public static Frame getDialogOwnerFrame(String frameName) {
		// Only showing frames count. A frame with the given name is returned at once; otherwise
		// the last showing active frame seen is kept.
		Frame active = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing()) {
				if (frameName.equals(frame.getName())) {
					return frame;
				}
				if (frame.isActive()) {
					active = frame;
				}
			}
		}
		return active;
	}

	/**
	 * @return the type of the analysis method as it is stored in the database with that method's
	 *         name, or null
	 */
	public static AnalysisMethodType getAnalysisMetodTypeFromDB(AnalysisMethod analysisMethod) {
		// The method is looked up by name alone, so the returned type is the stored one even when
		// the given object's type differs.
		IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("AnalysisMethodDao");
		Map<String, Object> parameters = new HashMap<String, Object>(1);
		parameters.put("ANALYSIS_METHOD_OF_NAME", analysisMethod.getName());
		// The DAO result is cast to AnalysisMethod; null means no method of that name is stored.
		AnalysisMethod stored = (AnalysisMethod) dao.getAllEntitiesColumnData("ANALYSIS_METHOD_OF_NAME", parameters);
		return stored == null ? null : stored.getMetohdType();
	}

	/**
	 * @return the folder the tracks are kept in: "Tracks" in the common storage
	 */
	public static String getTrackFolderPath() {
		return new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), "Tracks").getAbsolutePath();
	}

	/**
	 * Records in the sample database whether the samples' triage is signed off, so that searches
	 * can be limited to signed-off records.
	 *
	 * @param signedOff
	 *            true on sign-off, false when the record is unlocked again
	 * @param sampleIds
	 *            the samples
	 * @param isCytoSeq
	 *            whether the state is that of the samples' CytoSeq (copy number) results
	 */
	public static void saveStateInElasticSearch(boolean signedOff, ArrayList<?> sampleIds, boolean isCytoSeq) {
		IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("SampleDao");
		// Makes one update per sample, in list order, passing the flags as Boolean objects in the
		// order sign-off state, then CytoSeq.
		for (Object sampleId : sampleIds) {
			dao.updateEntityData(sampleId, "UPDATE_SIGN_OFF_STATE_OF_SAMPLE",
					new Object[] { Boolean.valueOf(signedOff), Boolean.valueOf(isCytoSeq) }, null);
		}
	}

	/**
	 * @return the rule sets saved with the job's record at its last check-in, in the order they
	 *         were applied
	 */
	public static List<String> getSavedAppliedRuleSets(String jobId) {
		IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
		Object ruleSets = dao.getEntityData(jobId, "GET_APPLIED_RULESET_OF_RECORD", null);
		// A job with no saved rule sets gives a new empty list rather than null, so callers can
		// iterate without a check.
		return ruleSets == null ? new ArrayList<String>() : PipelineUtil.convertStringToList(ruleSets.toString());
	}

	/**
	 * Ends the frame's title with the applied rule sets, e.g. "... [A->B]", in place of those it
	 * showed before; with none, the title ends without them.
	 */
	public static void setTriageTitleWithRuleSets(Frame frame, String appliedRuleSets) {
		if (frame == null) {
			return;
		}
		String title = frame.getTitle() == null ? "" : frame.getTitle();
		// The stored suffix is removed before the new one is put, so the map never keeps an old
		// part for the frame.
		String previous = RULE_SET_TITLE_PARTS.remove(frame);
		// Example: the title "Triage [A->B]" with stored part " [A->B]" and new value "C" becomes
		// "Triage", then "Triage [C]". If the title no longer ends with the stored part, nothing
		// is cut and the new part is just appended.
		if (previous != null && title.endsWith(previous)) {
			title = title.substring(0, title.length() - previous.length());
		}
		if (appliedRuleSets != null && !appliedRuleSets.isEmpty()) {
			String part = " [" + appliedRuleSets + "]";
			RULE_SET_TITLE_PARTS.put(frame, part);
			title += part;
		}
		frame.setTitle(title);
	}

	/**
	 * @return the tags that references of the given design already use
	 */
	public static String[] getTagsWithSameDesign(String design) {
		IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ReferenceDao");
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("DESIGN", design);
		// A null result gives an empty array; otherwise each tag is turned to text with
		// String.valueOf.
		List<?> tags = (List<?>) dao.getEntityData(null, "GET_ALL_REF_TAG", attributes);
		if (tags == null) {
			return new String[0];
		}
		String[] names = new String[tags.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(tags.get(i));
		}
		return names;
	}

	/**
	 * @return the known-variant state of a table value as a number, 0 when it is not one
	 */
	public static int getKnownVariantIntValue(String value) {
		try {
			// Surrounding spaces are trimmed, e.g. " 2 " gives 2, while "yes" gives 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the chromosome's number (1 to 22, X 23, Y 24, M 25) as text, "0" for another name
	 */
	public static String getChromosomeNumericValue(String chromosome) {
		// The zero-based index is shifted by one, so chr1 gives "1", chrX (index 22) gives "23"
		// and an unknown name (-1) gives "0".
		return String.valueOf(ChromosomeUtil.getSequenceNumberForChromosome(chromosome) + 1);
	}

	/**
	 * @return whether the name holds a character other than a letter, a digit, '_', '-' or '.'
	 */
	public static boolean checkSpecialCharsInName(String name) {
		return PipelineUtil.checkSpecialCharsInName(name);
	}

	/**
	 * @return each character of the name that {@link #checkSpecialCharsInName(String)} objects
	 *         to, once
	 */
	public static String getSpeacialCharsInName(String name) {
		return PipelineUtil.getSpecialCharsInName(name);
	}

	/**
	 * @return whether the name is longer than 50 characters
	 */
	public static boolean checkForIncorrectLengthOfName(String name) {
		// A name of exactly 50 characters passes; one of 51 fails.
		return name.length() > MAXIMUM_NAME_LENGTH;
	}

	/**
	 * @return whether analyzable targets are loaded (see {@link LoadAnalyzableTarget}) and the
	 *         region lies outside all of them
	 */
	public static boolean checkForAnalyzableTarget(String chromosome, int start, int stop) {
		// With no targets loaded the result is false, so no region is flagged.
		return LoadAnalyzableTarget.isLoaded() && !LoadAnalyzableTarget.overlapsTarget(chromosome, start, stop);
	}

	/**
	 * @return the text without HTML markup tags
	 */
	public static String removeHtml(String text) {
		// Only the listed tags are removed, with or without attributes or a closing slash. For
		// example, "<b>x</b><br/>" gives "x", while other angle-bracket text such as "<custom>"
		// stays.
		return HTML_TAG.matcher(text).replaceAll("");
	}

	/**
	 * Widens a region for the genome view by a tenth of its length on each side, at least 20
	 * bases, within the chromosome.
	 *
	 * @return the new start and stop
	 * @throws NumberFormatException
	 *             when start or stop is not a number
	 */
	public static int[] getStartStopWithFlank(String chromosome, String start, String stop) {
		int from = Integer.parseInt(start.trim());
		int to = Integer.parseInt(stop.trim());
		// Example: 1000 to 1999 is 1000 bases long and a tenth is 100, giving 900 to 2099. For 100
		// to 149, a tenth is 5, which is raised to 20, giving 80 to 169.
		int flank = Math.max(MINIMUM_FLANK, (int) ((to - from + 1) * FLANK_SHARE));
		// The start is clamped at position 1, so a region starting at 10 with a flank of 20 starts
		// at 1.
		int first = Math.max(GenomeBuild.getChrMinStart(chromosome), from - flank);
		// Adding in long keeps the stop plus the flank from overflowing for names that are not
		// human chromosomes, whose bound is Integer.MAX_VALUE.
		int last = (int) Math.min((long) GenomeBuild.getChrMaxStop(chromosome), (long) to + flank);
		return new int[] { first, last };
	}

	/**
	 * @return the design's interval files that the genome view shows for the job: the amplicon
	 *         targets, then for SureSelect the covered intervals (padded when the method pads
	 *         regions), then for HaloPlex the analyzable targets
	 */
	public static ArrayList<String> getDesignTrackListToShowInTriage(JobArguments jobArguments) {
		ArrayList<String> tracks = new ArrayList<String>();
		// Only the first data file's design information is read, so in a multi-sample job the
		// first sample decides the tracks.
		Map<?, ?> designInfo = jobArguments.getSureCallDataFile().getDataList().get(0)
				.getDesignInfo();
		Object assay = designInfo.get("ASSAY");
		if (designInfo.get("ampliconTargetIntervalsFilePath") != null) {
			tracks.add(designInfo.get("ampliconTargetIntervalsFilePath").toString());
		}
		if ("ASSAY_SURESELECT".equals(assay) && designInfo.get("coveredIntervalsFilePath") != null) {
			Object padding = jobArguments.getSureCallDataFile().getAnalysisMethod().getParamMap()
					.get(IParameters.REGION_PADDING_FLAG);
			// The padding flag counts only as the trimmed text "true" in lower case; anything else
			// picks the unpadded covered intervals.
			if (padding != null && String.valueOf(padding).trim().equals("true")) {
				tracks.add(String.valueOf(designInfo.get("paddedCoveredIntervalsFilePath")));
			} else {
				tracks.add(designInfo.get("coveredIntervalsFilePath").toString());
			}
		}
		// The assay value chooses between the SureSelect and HaloPlex tracks, so at most one of
		// the two branches adds a file.
		if ("ASSAY_HALO".equals(assay) && designInfo.get("analyzableTargetIntervalsFilePath") != null) {
			tracks.add(designInfo.get("analyzableTargetIntervalsFilePath").toString());
		}
		return tracks;
	}

	/**
	 * @return the given file type once for each file
	 */
	public static ArrayList<FileType> createFileTypeArray(List<String> files, FileType fileType) {
		// The list is sized to the file list and runs parallel to it, pairing file i with type i.
		ArrayList<FileType> types = new ArrayList<FileType>(files.size());
		for (int i = 0; i < files.size(); i++) {
			types.add(fileType);
		}
		return types;
	}

	/**
	 * @return a factory of SAM/BAM readers that validate with the given stringency
	 * @param useAsyncIo
	 *            whether the readers decode on a separate thread
	 */
	public static SamReaderFactory getSamReaderFactory(ValidationStringency stringency, boolean useAsyncIo) {
		// The stringency and the async setting apply to every reader opened from the returned
		// factory.
		return SamReaderFactory.makeDefault().validationStringency(stringency).setUseAsyncIo(useAsyncIo);
	}
}

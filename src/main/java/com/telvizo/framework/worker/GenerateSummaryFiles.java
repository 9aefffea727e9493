/*
 * Makes sure the job folder holds a ".summary" file of per-variant effect summaries, then loads
 * the additional-comments column annotator from the job's first output VCF. doJob copies the job
 * arguments, table models and analysis type from the chain context into fields that the private
 * methods read, so it must run first. The summary is built only when the folder has none: one
 * table is chosen by analysis type and each VCF row becomes a SummaryFileHelper written to
 * "summaries.summary".
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.stats.VcfStats;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.triage.columnannotator.IColumnAnnotator;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.variants.common.SummaryFileHelper;
import com.telvizo.variants.common.VariantPrecis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.chain.Context;

public class GenerateSummaryFiles extends Work {
	private SureCallJobArguements sureCallJobArguements;

	private List<SureCallTableModel> tableModels;

	private AnalysisType analysisType;

	/**
	 * <p>
	 * doJob.
	 * </p>
	 *
	 * @param context
	 *            a {@link org.apache.commons.chain.Context} object.
	 * @return a boolean.
	 */
	@Override
	public boolean doJob(Context context) {
		// The casts take whatever earlier commands stored under these keys; a missing key leaves
		// the field null.
		sureCallJobArguements = (SureCallJobArguements) context
				.get("SURE_CALL_JOB_ARGUEMENTS");
		tableModels = (List<SureCallTableModel>) context
				.get("TABLE_MODELS");
		analysisType = (AnalysisType) context
				.get("ANALYSIS_METHOD");

		if (!loadSummaryFiles())
			return false;

		return true;
	}

	private boolean loadSummaryFiles() {
		// Any file ending in ".summary" counts, so an existing summary is reused and never
		// rewritten here.
		if (!areSummaryFilesGenerated()) {
			boolean isGenerated = generateSummaryFiles();
			if (!isGenerated) {
				return false;
			}
		}
		ColumnAnnotationFactory colAnnotationfactory = (ColumnAnnotationFactory) MainApp
				.getSpringAppContext().getBean("colAnnotatorFactory");

		IColumnAnnotator colAnnotator = colAnnotationfactory
				.getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);

		// An annotator that is already loaded is left as is, and the job folder check below is
		// skipped.
		if (colAnnotator.isLoaded()) {
			return true;
		}

		// The first output VCF is the file the annotator loads, and its parent directory is taken
		// as the job folder; with an empty list the path stays "" and its parent is null.
		List<String> outputList = sureCallJobArguements.getOutputVCFList();
		String vcfPath = "";
		if (!outputList.isEmpty() && outputList != null) {
			vcfPath = outputList.get(0);
		}

		File jobFolder = new File(vcfPath).getParentFile();
		try {
			// If the folder is not accessible the exception is printed and the job reports
			// failure.
			GenePanelUtility.checkForSCFileNotFoundException(jobFolder,
					Messages.getMessage(152233));
		} catch (SCDataNotAccessibleException e) {
			e.printStackTrace();
			return false;
		}

		if (colAnnotator != null) {
			colAnnotator.load(vcfPath);
		}
		return true;
	}

	/**
	 * Returns false only when the job folder check fails; otherwise the helpers are written, or
	 * nothing is written when the chosen model has no entries.
	 */
	private boolean generateSummaryFiles() {
		SureCallTableModel tableModel = null;
		// AIO uses the third model (its variant tab follows the summary and CNV tabs), CYTOSEQ the
		// second and SINGLE_SAMPLE the first, so the list must be at least that long.
		if (analysisType.equals(AnalysisType.AIO)) {
			tableModel = tableModels.get(2);
		} else if (analysisType.equals(AnalysisType.CYTOSEQ)) {
			tableModel = tableModels.get(1);
		} else if (analysisType.equals(AnalysisType.TUMOR)
				|| analysisType.equals("FAMILY")
				|| analysisType.equals(AnalysisType.TRIO)) {
			// Takes the first tab, in list order, whose name contains "result" but not "cnv", or
			// contains "sample", ignoring case; for tabs "Summary", "CNV Results", "Results" that
			// is "Results". get(0) throws when no tab matches.
			tableModel = tableModels
					.parallelStream()
					.filter(x -> (x.getTriageTabData().getTabDisplayName()
							.toLowerCase().contains("Result".toLowerCase()) && !x
							.getTriageTabData().getTabDisplayName()
							.toLowerCase().contains("CNV".toLowerCase()))
							|| x.getTriageTabData().getTabDisplayName()
									.toLowerCase()
									.contains("SAMPLE".toLowerCase()))
					.collect(Collectors.toList()).get(0);
		} else if (analysisType.equals(AnalysisType.SINGLE_SAMPLE)) {
			tableModel = tableModels.get(0);
		}

		List<ITableEntry> entries = tableModel.getAllEntries();

		// The mapping lambda runs on several threads at once and shares vcfStats and vp.
		VcfStats vcfStats = new VcfStats();
		VariantPrecis vp = new VariantPrecis(sureCallJobArguements);
		List<SummaryFileHelper> helperList = entries
				.parallelStream()
				.map(entry -> {
					if (entry instanceof VCFTableEntry) {
						VCFTableEntry vcfTableEntry = (VCFTableEntry) entry;
						VcfEntry vcfEntry = vcfTableEntry.getVcfEntry();
						try {
							vcfStats.sample(vcfEntry);
							SummaryFileHelper sfh;
							List<String> mostAffectedGeneDetails = new ArrayList<>();
							try {
								HashMap<String, List<String>> effectsSummaryMap = vp
										.getEffectsSummary(vcfEntry);
								if (effectsSummaryMap != null) {
									// Clearing the map for a row whose State is "Added" makes the
									// emptiness check below drop that row.
									if (vcfEntry.getInfo("State").equals(
											"Added")) {
										putSummaryInfoForNewlyAddedCall(
												vcfEntry, effectsSummaryMap);
									}

								}
								if (effectsSummaryMap != null
										&& !effectsSummaryMap.isEmpty()) {
									sfh = new SummaryFileHelper(
											vcfEntry.getInfo("EFF"),
											effectsSummaryMap, vcfEntry);
									return sfh;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							} finally {
								mostAffectedGeneDetails.clear();
							}
						} catch (Throwable ce) {
							ce.printStackTrace();
							return null;
						}
					}
					return null;
				}).collect(Collectors.toList());

		if (helperList != null && helperList.size() != 0) {
			String filePath = new File(
					sureCallJobArguements.getJobArguements().getJobFolder(),
					"summaries.summary")
					.getAbsolutePath();
			try {
				GenePanelUtility.checkForSCFileNotFoundException(new File(
						filePath).getParentFile(), Messages
						.getMessage(152232));
			} catch (SCDataNotAccessibleException e) {
				e.printStackTrace();
				return false;
			}
			vp.write(helperList, filePath);
		}
		return true;
	}

	/**
	 * File.list returns null when the folder is missing or unreadable, which counts as not
	 * generated.
	 */
	private boolean areSummaryFilesGenerated() {
		File jobFolder = new File(
				sureCallJobArguements.getJobArguements().getJobFolder());
		String[] summaryFile = jobFolder.list((dir, name) -> {
			if (name.endsWith(".summary")) {
				return true;
			}
			return false;
		});

		return (summaryFile != null && summaryFile.length > 0) ? true : false;
	}

	private void putSummaryInfoForNewlyAddedCall(VcfEntry vcfEntry,
			HashMap<String, List<String>> effectSummaryMap) {
		effectSummaryMap.clear();
	}
}

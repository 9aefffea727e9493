/*
 * Builds per-variant effect summaries from the analysis table and loads them into the
 * additional-comments column annotator. doJob copies the job arguments, table models and analysis
 * type from the chain context into fields, so loadSummary and generateSummary rely on it having
 * run first. generateSummary picks one table by analysis type, maps each VCF row to a
 * SummaryFileHelper in parallel, checks the job folder and returns VariantPrecis.createSummaries
 * of the helpers; loadSummary passes a nonempty result to the annotator.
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
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.chain.Context;

public class GenerateSummaryWorker extends Work {

	private SureCallJobArguements sureCallJobArguements;

	private List<SureCallTableModel> tableModels;

	private AnalysisType analysisType;

	@Override
	public boolean doJob(Context context) {
		sureCallJobArguements = (SureCallJobArguements) context
				.get("SURE_CALL_JOB_ARGUEMENTS");
		tableModels = (List<SureCallTableModel>) context
				.get("TABLE_MODELS");
		analysisType = (AnalysisType) context
				.get("ANALYSIS_METHOD");

		// The job's result is loadSummary's.
		return loadSummary();
	}

	public boolean loadSummary() {
		ColumnAnnotationFactory colAnnotationfactory = (ColumnAnnotationFactory) MainApp
				.getSpringAppContext().getBean("colAnnotatorFactory");

		IColumnAnnotator colAnnotator = colAnnotationfactory
				.getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);

		// Only a missing annotator yields false; a null or empty summary still reports success and
		// leaves the annotator unchanged.
		if (colAnnotator == null) {
			return false;
		}

		Map<String, String> summaryResults = generateSummary();

		if (summaryResults == null || summaryResults.isEmpty()) {
			return true;
		}

		colAnnotator.load(summaryResults);
		return true;
	}

	/**
	 * Returns null when the chosen model has no entries or the job folder check fails.
	 */
	public Map<String, String> generateSummary() {
		SureCallTableModel tableModel = null;
		// AIO: the variant tab follows the summary and CNV tabs.
		if (analysisType.equals(AnalysisType.AIO)) {
			tableModel = tableModels.get(2);
		} else if (analysisType.equals(AnalysisType.CYTOSEQ)) {
			tableModel = tableModels.get(1);
		} else if (analysisType.equals(AnalysisType.TUMOR)
				|| analysisType.equals("FAMILY")
				|| analysisType.equals(AnalysisType.TRIO)) {
			// Uses the first tab, in list order, whose name contains "result" but not "cnv", or
			// contains "sample", ignoring case; get(0) throws when none matches.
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

		// The parallel lambda below shares vcfStats and vp across threads.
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
									// An "Added" row has its map cleared, so the emptiness check
									// below skips it.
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

		// Since skipped rows stay as nulls, this is true whenever the model has any entries.
		if (helperList != null && helperList.size() != 0) {
			// The path is used only to check its parent, the job folder; this method does not
			// write to it.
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
				return null;
			}
			return vp.createSummaries(helperList);

		}
		return null;
	}

	/**
	 * Empties the given map; the VCF entry is not read.
	 */
	private void putSummaryInfoForNewlyAddedCall(VcfEntry vcfEntry,
			HashMap<String, List<String>> effectSummaryMap) {
		effectSummaryMap.clear();
	}

}

/*
 * Gives the path of the job's gene summary file, building the file first when the job folder lacks
 * one. writeSummary gathers counts into a map keyed by gene name. It runs readCnvCalls, then
 * readVcfRecords for the output VCF and the translocation file; each reader calls getGene to
 * create or widen a gene's entry. The entries are then sorted and written, and a gene named in
 * several files adds to one entry.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gives the gene summary file of an all-in-one (AIO) job: Summary.txt in the job folder. Each
 * line is a gene with the number of its CNV calls, SNP/indel calls and translocations, then its
 * region:
 * <pre>
 * gene &lt;tab&gt; CNV &lt;tab&gt; SNP &lt;tab&gt; Trans &lt;tab&gt; chr &lt;tab&gt; start &lt;tab&gt; stop
 * </pre>
 * When the job folder has no summary file it is made from the job's first CNV file (the gene
 * column), its first output VCF file (the GENE field or the genes of the EFF field) and its
 * translocation file (the GENE field), ordered by chromosome and start.
 */
public class GenerateSummaryFile extends AbstractGenerateFile {

	/**
	 * The name of the summary file in the job folder.
	 */
	static final String SUMMARY_FILE_NAME = "Summary.txt";

	/**
	 * @return the summary file, or null when the job folder is not known
	 * @throws IOException when the summary cannot be made
	 */
	@Override
	public List<String> getInputFileList() throws IOException {
		String jobFolder = getJobFolder();
		if (jobFolder == null) {
			return null;
		}
		File summaryFile = new File(jobFolder, SUMMARY_FILE_NAME);
		// An existing summary file is reused as it stands and never rebuilt.
		if (!summaryFile.exists()) {
			writeSummary(summaryFile);
		}
		List<String> files = new ArrayList<String>(1);
		files.add(jobFolder + File.separator + summaryFile.getName());
		return files;
	}

	private void writeSummary(File summaryFile) throws IOException {
		Map<String, GeneSummary> genes = new LinkedHashMap<String, GeneSummary>();
		SureCallJobArguements arguments = getSureCallJobArguments();
		// getInputFileList calls this only once the job folder is known, which needs the job
		// arguments to be set, so arguments is not null here.
		List<String> cnvFiles = arguments.getOutputCNVList();
		if (cnvFiles != null && !cnvFiles.isEmpty()) {
			// The order matters: the first file to name a gene fixes its chromosome in getGene, so
			// a gene's CNV call decides its chromosome over its SNP and translocation records.
			readCnvCalls(new File(cnvFiles.get(0)), genes);
		}
		List<String> vcfFiles = arguments.getOutputVCFList();
		if (vcfFiles != null && !vcfFiles.isEmpty()) {
			readVcfRecords(new File(vcfFiles.get(0)), genes, false);
		}
		readVcfRecords(new File(getJobFolder(), getSampleId() + "_translocation.vcf"), genes, true);

		List<GeneSummary> summaries = new ArrayList<GeneSummary>(genes.values());
		Collections.sort(summaries, new Comparator<GeneSummary>() {
			@Override
			public int compare(GeneSummary g1, GeneSummary g2) {
				// Unknown chromosomes sort last; Collections.sort is stable, so genes with the
				// same chromosome and start keep the order they were first met in.
				int byChromosome = Integer.compare(chromosomeNumber(g1.chr), chromosomeNumber(g2.chr));
				return byChromosome != 0 ? byChromosome : Long.compare(g1.start, g2.start);
			}
		});
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(summaryFile))) {
			for (GeneSummary gene : summaries) {
				writer.write(gene.gene + "\t" + gene.cnvCount + "\t" + gene.snpCount + "\t" + gene.transCount + "\t" + gene.chr + "\t"
						+ gene.start + "\t" + gene.stop);
				writer.newLine();
			}
		}
	}

	/**
	 * Counts the CNV calls of a tab-separated CNV file (chr, start, end, ...) by the genes of
	 * their gene column.
	 */
	private void readCnvCalls(File cnvFile, Map<String, GeneSummary> genes) throws IOException {
		if (!cnvFile.isFile()) {
			return;
		}
		JobArguments jobArguments = getJobArguments();
		// The gene column is index 9 in AIO CNV lines and 8 otherwise, matching the column layouts
		// that GenerateCNVFile describes.
		int geneColumn = AnalysisType.AIO.equals(jobArguments.getAnalysisType()) ? 9 : 8;
		try (BufferedReader reader = new BufferedReader(new FileReader(cnvFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (line.startsWith("#") || fields.length <= geneColumn) {
					continue;
				}
				for (String gene : splitGenes(fields[geneColumn])) {
					// A call counts once for each gene named in its gene column; a name repeated
					// in the column counts twice, since splitGenes keeps duplicates.
					getGene(genes, gene, fields[0], fields[1], fields[2]).cnvCount++;
				}
			}
		}
	}

	/**
	 * Counts the records of a VCF file by their genes: as SNP/indel calls, or as translocations.
	 */
	private static void readVcfRecords(File vcfFile, Map<String, GeneSummary> genes, boolean translocations)
			throws IOException {
		if (!vcfFile.isFile()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(vcfFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (line.startsWith("#") || fields.length < 8) {
					continue;
				}
				// The region ends at POS unless the record has an END= field, in whatever order
				// the INFO fields come.
				String end = fields[1];
				// A set, so a gene named by both GENE and several EFF effects counts once per
				// record.
				Set<String> recordGenes = new LinkedHashSet<String>();
				for (String infoField : fields[7].split(";")) {
					if (infoField.startsWith("GENE=")) {
						recordGenes.addAll(splitGenes(infoField.substring("GENE=".length())));
					} else if (infoField.startsWith("EFF=")) {
						for (String effect : infoField.substring("EFF=".length()).split(",")) {
							int open = effect.indexOf('(');
							int close = effect.lastIndexOf(')');
							if (open >= 0 && close > open) {
								// Inside the parentheses the effect is split at '|' with empty
								// pieces kept, and the sixth piece names the gene:
								// "X(a|b|c|d|e|G1|f)" gives G1; an effect with fewer than six
								// pieces names none.
								String[] parts = effect.substring(open + 1, close).split("\\|", -1);
								if (parts.length > 5) {
									recordGenes.addAll(splitGenes(parts[5]));
								}
							}
						}
					} else if (infoField.startsWith("END=")) {
						end = infoField.substring("END=".length());
					}
				}
				for (String gene : recordGenes) {
					GeneSummary summary = getGene(genes, gene, fields[0], fields[1], end);
					if (translocations) {
						summary.transCount++;
					} else {
						summary.snpCount++;
					}
				}
			}
		}
	}

	private static List<String> splitGenes(String genesField) {
		List<String> genes = new ArrayList<String>();
		// Names are split at commas and semicolons, and blank, "." and "NA" in any case are left
		// out, so "TP53, .;NA,KRAS" gives TP53 and KRAS.
		for (String gene : genesField.split("[,;]")) {
			String name = gene.trim();
			if (!name.isEmpty() && !name.equals(".") && !name.equalsIgnoreCase("NA")) {
				genes.add(name);
			}
		}
		return genes;
	}

	/**
	 * Gives the summary of a gene, widening its region to the given call.
	 */
	private static GeneSummary getGene(Map<String, GeneSummary> genes, String gene, String chr, String start, String stop) {
		GeneSummary summary = genes.get(gene);
		long callStart = parsePosition(start);
		// A stop that does not parse (0), or that lies before the start, gives a one-point region
		// at the start.
		long callStop = Math.max(callStart, parsePosition(stop));
		if (summary == null) {
			summary = new GeneSummary(gene, chr, callStart, callStop);
			genes.put(gene, summary);
		} else if (summary.chr.equals(chr)) {
			summary.start = Math.min(summary.start, callStart);
			summary.stop = Math.max(summary.stop, callStop);
		}
		return summary;
	}

	private static long parsePosition(String position) {
		try {
			return Long.parseLong(position.trim());
		} catch (NumberFormatException e) {
			// A start that does not parse becomes 0 and so pulls the gene's region start down to
			// 0.
			return 0;
		}
	}

	/**
	 * chr1 to chr22, chrX, chrY and chrM in that order; anything else comes last.
	 */
	private static int chromosomeNumber(String chr) {
		int index = ChromosomeUtil.getSequenceNumberForChromosome(chr);
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * The counts and region of one gene.
	 */
	private static class GeneSummary {
		private final String gene;
		private final String chr;
		private long start;
		private long stop;
		private int cnvCount;
		private int snpCount;
		private int transCount;

		private GeneSummary(String gene, String chr, long start, long stop) {
			this.gene = gene;
			this.chr = chr;
			this.start = start;
			this.stop = stop;
		}
	}
}

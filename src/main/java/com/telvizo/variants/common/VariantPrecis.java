/*
 * Turns a variant's EFF INFO value into per-section summary lines and writes them out keyed by
 * position. getEffectsSummary parses each effect into order-keeping, duplicate-free sets of gene
 * lines and mutation lines. A SummaryFileHelper pairs a VcfEntry with such a map, and addSummaries
 * flattens each section into one text under one key per chromosome spelling. createSummaries
 * gathers these texts into an insertion-ordered map, and write stores that map as a properties
 * file, so a later key for the same position and section replaces an earlier one.
 */
package com.telvizo.variants.common;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.annotation.util.SurecallAnnotationUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Builds the short descriptions (precis) of a job's variants from their functional annotation
 * (the snpEff EFF field): a gene summary (the genes hit, with their biotype) and a mutation summary
 * (each effect with its impact, transcript, amino acid and codon change and exon).
 * <p>
 * Summary lines are keyed "&lt;chromosome&gt;_&lt;start&gt;_&lt;end&gt;_&lt;SECTION&gt;" with the
 * sections GENE, MUTATION and DRUG, which is how the additional comments column and the reports
 * look them up. The chromosome is written as in the VCF file and, when different, also without
 * its "chr" prefix. The annotation carries no drug information, so no DRUG lines are made.
 */
public class VariantPrecis {

	/** Section of the gene summary. */
	public static final String GENE = "GENE";

	/** Section of the mutation summary. */
	public static final String MUTATION = "MUTATION";

	/** Separator of the lines of one section. */
	private static final String LINE_SEPARATOR = "; ";

	/* Field positions inside one EFF effect: EFFECT(IMPACT|FUNCLASS|CODON|AA|AA_LEN|GENE|BIOTYPE|CODING|TRID|RANK|GT) */
	private static final int IMPACT = 0;
	/**
	 * Indices count from the first field after the opening parenthesis, so FUNCLASS (1), AA_LEN
	 * (4), CODING (7) and GT (10) are never read.
	 */
	private static final int CODON_CHANGE = 2;
	private static final int AA_CHANGE = 3;
	private static final int GENE_NAME = 5;
	private static final int BIOTYPE = 6;
	private static final int TRANSCRIPT = 8;
	private static final int EXON_RANK = 9;

	/** The job whose variants are summarised. */
	private final SureCallJobArguements sureCallJobArguements;

	/**
	 * @param sureCallJobArguements
	 *            the job whose variants are summarised
	 */
	public VariantPrecis(SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	/**
	 * Summarises a variant's EFF annotation by section. Each section holds a list of lines
	 * (List&lt;String&gt;); callers that only test or clear the map may declare any value type.
	 *
	 * @param vcfEntry
	 *            the variant
	 * @return the summaries by section (GENE, MUTATION); empty when the variant has no usable
	 *         annotation
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> HashMap<String, T> getEffectsSummary(VcfEntry vcfEntry) {
		HashMap<String, List<String>> summaries = new HashMap<String, List<String>>();
		// A null entry, a missing EFF key and a blank value all return the same empty map, never
		// null.
		String eff = vcfEntry == null ? null : vcfEntry.getInfo("EFF");
		if (eff == null || eff.trim().isEmpty()) {
			return (HashMap) summaries;
		}

		// LinkedHashSets drop repeated lines while keeping first-seen order; for example, one gene
		// hit through three transcripts gives a single GENE line.
		Set<String> geneLines = new LinkedHashSet<String>();
		Set<String> mutationLines = new LinkedHashSet<String>();
		// Each piece is expected in the form NAME(field|field|...); pieces in any other form are
		// skipped just below.
		for (String effect : SurecallAnnotationUtil.splitEffects(eff)) {
			int open = effect.indexOf('(');
			int close = effect.lastIndexOf(')');
			// Drops a piece that has no '(', that starts with '(' (open == 0, so there is no
			// effect name), or that has no ')' after it; for example, "INTRON(" has close = -1 <
			// open.
			if (open <= 0 || close < open) {
				continue;
			}
			String effectName = effect.substring(0, open).trim();
			// The -1 limit keeps trailing empty fields so positions stay aligned; "X(HIGH||||)"
			// yields five fields, all but the first empty, and any higher index falls back to ""
			// through field.
			String[] fields = effect.substring(open + 1, close).split("\\|", -1);
			String gene = field(fields, GENE_NAME);
			String biotype = field(fields, BIOTYPE);

			// A gene line is made only when the gene name is present, so an effect without a gene
			// still adds a mutation line but no gene line.
			if (!gene.isEmpty()) {
				geneLines.add(biotype.isEmpty() ? gene : gene + " (" + biotype + ")");
			}
			mutationLines.add(describeEffect(effectName, fields));
		}

		// Sections are put only when non-empty, so an annotation whose pieces all fail to parse
		// still yields an empty map.
		if (!geneLines.isEmpty()) {
			summaries.put(GENE, new ArrayList<String>(geneLines));
		}
		if (!mutationLines.isEmpty()) {
			summaries.put(MUTATION, new ArrayList<String>(mutationLines));
		}
		return (HashMap) summaries;
	}

	/**
	 * Makes the summary lines of one variant.
	 *
	 * @param helper
	 *            the variant's summaries; null gives no lines
	 * @return summary text by key "&lt;chromosome&gt;_&lt;start&gt;_&lt;end&gt;_&lt;SECTION&gt;"
	 */
	public Map<String, String> createSummaries(SummaryFileHelper helper) {
		// Insertion order is kept, so the lines of a section come out in the order they were
		// added.
		Map<String, String> lines = new LinkedHashMap<String, String>();
		addSummaries(helper, lines);
		return lines;
	}

	/**
	 * Makes the summary lines of many variants. Null entries are skipped.
	 *
	 * @param helpers
	 *            the variants' summaries
	 * @return summary text by key "&lt;chromosome&gt;_&lt;start&gt;_&lt;end&gt;_&lt;SECTION&gt;"
	 */
	public Map<String, String> createSummaries(List<SummaryFileHelper> helpers) {
		Map<String, String> lines = new LinkedHashMap<String, String>();
		if (helpers != null) {
			for (SummaryFileHelper helper : helpers) {
				addSummaries(helper, lines);
			}
		}
		return lines;
	}

	/**
	 * Writes the summary lines of many variants to a summary file, in properties format (the form
	 * the additional comments column loads). Null entries are skipped.
	 *
	 * @param helpers
	 *            the variants' summaries
	 * @param filePath
	 *            the file to write; an existing file is replaced
	 */
	public void write(List<SummaryFileHelper> helpers, String filePath) {
		Properties summaryFile = new Properties();
		// Properties is a Hashtable, so store writes keys in hash order, not in the order
		// createSummaries produced.
		summaryFile.putAll(createSummaries(helpers));
		// try-with-resources closes the stream even when store fails; an IOException is only
		// printed, so write returns normally and the caller cannot tell the file is missing.
		try (OutputStream out = new FileOutputStream(filePath)) {
			summaryFile.store(out, "Variant summaries");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addSummaries(SummaryFileHelper helper, Map<String, String> lines) {
		// Any missing part drops the whole variant without a line.
		if (helper == null || helper.getVcfEntry() == null || helper.getSummaries() == null) {
			return;
		}
		VcfEntry vcfEntry = helper.getVcfEntry();
		// A set, so that equal spellings give one key rather than two puts of the same key; the
		// original spelling is added first.
		Set<String> chromosomes = new LinkedHashSet<String>();
		if (vcfEntry.getChromosomeNameOri() != null) {
			chromosomes.add(vcfEntry.getChromosomeNameOri());
		}
		if (vcfEntry.getChromosomeName() != null && !vcfEntry.getChromosomeName().isEmpty()) {
			chromosomes.add(vcfEntry.getChromosomeName());
		}
		// Section keys are used as given, so the helper's map decides which sections appear; a
		// section whose text is empty writes no key at all.
		for (Map.Entry<String, ?> section : helper.getSummaries().entrySet()) {
			String text = toText(section.getValue());
			if (text.isEmpty()) {
				continue;
			}
			for (String chromosome : chromosomes) {
				// Example: chromosome "7", start 140453135, end 140453135 and section GENE give
				// "7_140453135_140453135_GENE". An existing key is overwritten, so the last helper
				// for a position and section wins.
				lines.put(chromosome + "_" + vcfEntry.getStart() + "_" + vcfEntry.getEnd() + "_" + section.getKey(), text);
			}
		}
	}

	/**
	 * Joins a section's lines; a map section gives its values, any other value its text.
	 */
	private static String toText(Object value) {
		if (value == null) {
			return "";
		}
		// A Collection is joined in its iteration order, and a Map contributes only its values,
		// not its keys.
		Collection<?> parts = null;
		if (value instanceof Collection) {
			parts = (Collection<?>) value;
		} else if (value instanceof Map) {
			parts = ((Map<?, ?>) value).values();
		}
		if (parts == null) {
			// Any other object, such as a String section, is taken as one trimmed line.
			return value.toString().trim();
		}
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			if (part == null || part.toString().trim().isEmpty()) {
				continue;
			}
			// The separator goes only between kept parts; for example, ["BRAF (protein_coding)", "
			// ", null, "KRAS"] gives "BRAF (protein_coding); KRAS", with no doubled or leading
			// separator.
			if (text.length() > 0) {
				text.append(LINE_SEPARATOR);
			}
			text.append(part.toString().trim());
		}
		return text.toString();
	}

	/**
	 * e.g. "BRAF NM_004333: NON_SYNONYMOUS_CODING, MODERATE impact, p.V600E (gTg/gAg), exon 15"
	 */
	private static String describeEffect(String effectName, String[] fields) {
		StringBuilder line = new StringBuilder();
		String gene = field(fields, GENE_NAME);
		String transcript = field(fields, TRANSCRIPT);
		// The prefix is omitted when both values are empty; with only one present, trim drops the
		// space, so gene "" and transcript "NM_1" give "NM_1: ".
		if (!gene.isEmpty() || !transcript.isEmpty()) {
			line.append((gene + " " + transcript).trim()).append(": ");
		}
		line.append(effectName);
		String impact = field(fields, IMPACT);
		if (!impact.isEmpty()) {
			line.append(", ").append(impact).append(" impact");
		}
		String aminoAcidChange = field(fields, AA_CHANGE);
		String codonChange = field(fields, CODON_CHANGE);
		if (!aminoAcidChange.isEmpty()) {
			// A "p." prefix is added unless already present, so "V600E" and "p.V600E" print alike.
			// The codon change then follows in parentheses, or stands alone after a comma when
			// there is no amino acid change.
			line.append(", ").append(aminoAcidChange.startsWith("p.") ? aminoAcidChange : "p." + aminoAcidChange);
			if (!codonChange.isEmpty()) {
				line.append(" (").append(codonChange).append(")");
			}
		} else if (!codonChange.isEmpty()) {
			line.append(", ").append(codonChange);
		}
		String exon = field(fields, EXON_RANK);
		if (!exon.isEmpty()) {
			line.append(", exon ").append(exon);
		}
		return line.toString();
	}

	/**
	 * An out-of-range index gives "" so that short field lists, such as an effect with only
	 * IMPACT, never throw; every field is trimmed.
	 */
	private static String field(String[] fields, int index) {
		return index < fields.length ? fields[index].trim() : "";
	}
}

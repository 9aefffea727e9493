/*
 * Gathers real VcfEntry records from the example job's variant and translocation files through
 * their loaders, adds a chrM and a chrX record built from VCF text, and reverses the list. It then
 * sorts the list with VCFEntryComparator in both directions. The expected lists show the rule:
 * numbered chromosomes by number, then chrX, then chrM, and by position within a chromosome. The
 * descending comparator gives the exact reverse.
 */
package com.telvizo.genepanel.ui.util.comparators;

import static org.junit.Assert.assertEquals;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.model.loader.TranslocationFileLoader;
import com.telvizo.genepanel.ui.model.loader.VcfFileLoader;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The order records are written in (the working copy of a VCF): the example job's variant and
 * translocation records as the loaders parse them, ordered by VCFEntryComparator.
 */
public class VcfRecordOrderTest {

	/**
	 * A relative path, resolved against the working directory of the test process.
	 */
	private static final String JOB = "stubs/example-job/";

	@Test
	public void recordsGoByChromosomeNumberThenXAndMThenPositionAndBackwardsWhenDescending() {
		List<VcfEntry> records = new ArrayList<VcfEntry>();
		records.addAll(parse(new VcfFileLoader().loadFile(JOB + "S1.vcf", null, new BitSet(), false)));
		records.addAll(parse(new TranslocationFileLoader().loadFile(JOB + "S1_translocation.vcf", null, new BitSet(), false)));
		// The text is a VCF record (CHROM, POS, ID, REF, ALT, QUAL, FILTER, INFO) separated by
		// tabs, passed with a null first argument.
		records.add(new VcfEntry(null, "chrM\t2706\t.\tA\tG\t50\tPASS\tDP=40"));
		records.add(new VcfEntry(null, "chrX\t153296777\t.\tG\tA\t50\tPASS\tDP=40"));
		// Reversed so that the sort starts from an order other than the files'.
		Collections.reverse(records);

		Collections.sort(records, new VCFEntryComparator());
		// By number, chr2 comes before chr12 and chr9 before chr13; within chr17, position 7577120
		// comes before 7578406.
		assertEquals("[chr1:115256529, chr2:29446394, chr2:42522656, chr7:140453136, chr9:133729451, chr12:25398284, "
				+ "chr13:32914437, chr17:7577120, chr17:7578406, chr22:23632600, chrX:153296777, chrM:2706]", positions(records));

		Collections.sort(records, new VCFEntryComparator(true));
		assertEquals("[chrM:2706, chrX:153296777, chr22:23632600, chr17:7578406, chr17:7577120, chr13:32914437, chr12:25398284, "
				+ "chr9:133729451, chr7:140453136, chr2:42522656, chr2:29446394, chr1:115256529]", positions(records));
	}

	/**
	 * Each entry is cast to VCFTableEntry, so a loader giving another entry type would throw
	 * ClassCastException.
	 */
	private static List<VcfEntry> parse(List<ITableEntry> entries) {
		List<VcfEntry> records = new ArrayList<VcfEntry>();
		for (ITableEntry entry : entries) {
			records.add(((VCFTableEntry) entry).getVcfEntry());
		}
		return records;
	}

	/**
	 * getStart is zero-based, so one is added to print the file's POS; the names from
	 * getChromosomeNameOri keep the chr prefix, as the expected lists show.
	 */
	private static String positions(List<VcfEntry> records) {
		List<String> positions = new ArrayList<String>();
		for (VcfEntry record : records) {
			positions.add(record.getChromosomeNameOri() + ":" + (record.getStart() + 1));
		}
		return positions.toString();
	}
}

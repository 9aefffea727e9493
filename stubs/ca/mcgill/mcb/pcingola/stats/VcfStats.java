/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.stats.VcfStats (not served by any registry): counts
 * the VCF records it is shown, in total, by variant type, by chromosome and by filter.
 */
package ca.mcgill.mcb.pcingola.stats;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts of VCF records. {@link #sample(VcfEntry)} may be called from several threads.
 */
public class VcfStats {

	private long count = 0;
	private final Map<String, Long> countByType = new TreeMap<String, Long>();
	private final Map<String, Long> countByChromosome = new TreeMap<String, Long>();
	private final Map<String, Long> countByFilter = new TreeMap<String, Long>();

	/**
	 * Counts one record.
	 *
	 * @param vcfEntry
	 *            the record
	 */
	public synchronized void sample(VcfEntry vcfEntry) {
		count++;
		increment(countByType, vcfEntry.getMutationType());
		increment(countByChromosome, vcfEntry.getChromosomeNameOri());
		String filter = vcfEntry.getFilterPass();
		increment(countByFilter, (filter == null || filter.isEmpty()) ? "." : filter);
	}

	private static void increment(Map<String, Long> map, String key) {
		Long n = map.get(key);
		map.put(key, n == null ? 1L : n + 1);
	}

	/**
	 * Gives the counts, e.g. "records=3 types={DEL=1, SNP=2} chromosomes={chr1=3} filters={PASS=3}".
	 */
	@Override
	public synchronized String toString() {
		return "records=" + count + " types=" + countByType + " chromosomes=" + countByChromosome + " filters="
				+ countByFilter;
	}
}

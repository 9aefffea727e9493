/*
 * getGenomeSequence only locates the FASTA file and never opens it. getSequence opens the file
 * with htsjdk on every call, finds the chromosome's name in it, then reads the region through the
 * index or by scanning the file. getRefAllele applies this to a call's coordinates and turns every
 * failure into "". isValidAllele is a separate regular-expression check that does not touch the
 * file.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;

import htsjdk.samtools.reference.ReferenceSequence;
import htsjdk.samtools.reference.ReferenceSequenceFile;
import htsjdk.samtools.reference.ReferenceSequenceFileFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The reference sequence of a genome build, read from the build's FASTA file: &lt;build&gt;.fa
 * (or .fasta) in the build's folder, beside its sequence dictionary. With a FASTA index (.fai)
 * regions are read directly; otherwise the file is read up to the wanted chromosome.
 */
public class RefSequence {

	/**
	 * The extensions are tried in this order, so when both files exist the .fa file is used.
	 */
	private static final String[] FASTA_EXTENSIONS = { ".fa", ".fasta" };

	/** The FASTA file, or null when the build has none. */
	private final File fastaFile;

	private final String genomeBuild;

	private RefSequence(String genomeBuild, File fastaFile) {
		this.genomeBuild = genomeBuild;
		this.fastaFile = fastaFile;
	}

	/**
	 * @param genomeBuild
	 *            the genome build, e.g. "hg19"; null for the default build
	 * @return the build's reference sequence; reading from it fails when the build has no FASTA
	 *         file
	 */
	public static RefSequence getGenomeSequence(String genomeBuild) {
		String build = genomeBuild == null ? GenomeBuildUtil.getDefaultGenomeBuild() : genomeBuild;
		String folder = GenomeBuildUtil.getAnnotationFolderPath(build);
		File fasta = null;
		// With no folder or no matching file, fastaFile stays null. The object is still returned,
		// and only getSequence reports the problem.
		if (folder != null) {
			for (String extension : FASTA_EXTENSIONS) {
				File candidate = new File(folder, build + extension);
				if (candidate.isFile()) {
					fasta = candidate;
					break;
				}
			}
		}
		return new RefSequence(build, fasta);
	}

	/**
	 * Reads the bases of a region.
	 *
	 * @param chr
	 *            chromosome; "7" and "chr7" name the same one
	 * @param start
	 *            first position, 1-based
	 * @param end
	 *            last position, inclusive
	 * @return the bases in upper case
	 * @throws IOException
	 *             when the build has no FASTA file, the file cannot be read, the chromosome is not
	 *             in it or the region lies outside the chromosome
	 */
	public String getSequence(String chr, int start, int end) throws IOException {
		if (fastaFile == null) {
			throw new IOException("No reference sequence for genome build " + genomeBuild);
		}
		// Coordinates are 1-based and inclusive. For example, start 0, or end 4 with start 5, is
		// rejected before the file is opened.
		if (chr == null || start < 1 || end < start) {
			throw new IOException("Invalid region " + chr + ":" + start + "-" + end);
		}
		// The file is opened for this call only and closed by try-with-resources, so nothing is
		// cached between calls.
		try (ReferenceSequenceFile reference = ReferenceSequenceFileFactory.getReferenceSequenceFile(fastaFile)) {
			String contig = findContig(reference, chr);
			if (contig == null) {
				throw new IOException("Chromosome " + chr + " is not in " + fastaFile);
			}
			byte[] bases;
			if (reference.isIndexed()) {
				// Without a dictionary entry, the length is taken as unlimited and this check
				// always passes. An out-of-range end is then left to htsjdk, whose runtime
				// exception is converted below.
				long length = reference.getSequenceDictionary() != null
						&& reference.getSequenceDictionary().getSequence(contig) != null
								? reference.getSequenceDictionary().getSequence(contig).getSequenceLength()
								: Long.MAX_VALUE;
				if (end > length) {
					throw new IOException("Region " + chr + ":" + start + "-" + end + " lies outside the chromosome");
				}
				// Both ends are inclusive. For example, 100 to 102 gives 3 bases.
				bases = reference.getSubsequenceAt(contig, start, end).getBases();
			} else {
				// The whole chromosome is read into memory, because without an index there is no
				// direct access to a region.
				byte[] whole = readWholeContig(reference, contig).getBases();
				if (end > whole.length) {
					throw new IOException("Region " + chr + ":" + start + "-" + end + " lies outside the chromosome");
				}
				bases = new byte[end - start + 1];
				// A 1-based position p is array index p-1. For example, start 5 and end 7 copy
				// whole[4] to whole[6].
				System.arraycopy(whole, start - 1, bases, 0, bases.length);
			}
			// Upper-casing makes lower-case (soft-masked) bases compare equal to upper-case
			// alleles.
			return new String(bases, StandardCharsets.US_ASCII).toUpperCase();
		} catch (RuntimeException e) {
			throw new IOException("Cannot read " + chr + ":" + start + "-" + end + " from " + fastaFile, e);
		}
	}

	/**
	 * The reference allele of a call: the base at start, or for a deletion the bases from start
	 * to stop.
	 *
	 * @param chromosome
	 *            chromosome of the call
	 * @param start
	 *            start position, 1-based
	 * @param stop
	 *            stop position, inclusive (used for a deletion only)
	 * @param callType
	 *            type of the call: SNP, insertion or deletion
	 * @param genomeBuild
	 *            genome build of the job
	 * @return the reference bases, or an empty string when they cannot be read
	 */
	public static String getRefAllele(String chromosome, String start, String stop, String callType,
			String genomeBuild) {
		try {
			// A null or non-numeric start throws here and is caught below, giving "".
			int startPosition = Integer.parseInt(start.trim());
			// A SNP or insertion reads the single base at start. A deletion reads from start to
			// stop, so start 100 and stop 102 give 3 bases.
			int stopPosition = startPosition;
			if (isDeletion(callType)) {
				stopPosition = Integer.parseInt(stop.trim());
			}
			return getGenomeSequence(genomeBuild).getSequence(chromosome, startPosition, stopPosition);
		} catch (IOException | RuntimeException e) {
			// Every failure gives the same "", so callers cannot tell a missing file from a bad
			// region.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Checks that an allele is written in bases (A, C, G, T or N, any case). An alternate allele
	 * may list several alleles separated by commas.
	 *
	 * @param allele
	 *            the allele
	 * @param isRefAllele
	 *            whether it is the reference allele
	 * @return whether the allele is valid
	 */
	public static boolean isValidAllele(String allele, boolean isRefAllele) {
		if (allele == null || allele.isEmpty()) {
			return false;
		}
		// For example, "A,TG" is a valid alternate allele but not a valid reference allele, and
		// "*" or "-" is never valid.
		String bases = "[ACGTNacgtn]+";
		if (isRefAllele) {
			return allele.matches(bases);
		}
		return allele.matches(bases + "(," + bases + ")*");
	}

	private static boolean isDeletion(String callType) {
		// This matches "Deletion" in any case, or exactly the text of the localized message.
		return callType != null && (callType.equalsIgnoreCase("Deletion") || callType.equals(Messages.getMessage(152085)));
	}

	/**
	 * @return the name the chromosome has in the reference, with or without its "chr" prefix, or
	 *         null when it is not there
	 */
	private static String findContig(ReferenceSequenceFile reference, String chr) {
		// For example, "chr7" gives candidates chr7, chr7 and 7, while "7" gives 7, chr7 and 7.
		// Only the prefix check ignores case, so "CHR7" gives CHR7, chr7 and 7.
		String bare = chr.toLowerCase().startsWith("chr") ? chr.substring(3) : chr;
		String[] candidates = { chr, "chr" + bare, bare };
		// With a dictionary the names are looked up directly, and null returned here means the
		// chromosome is missing. Without one, the sequences are scanned.
		if (reference.getSequenceDictionary() != null) {
			for (String candidate : candidates) {
				if (reference.getSequenceDictionary().getSequence(candidate) != null) {
					return candidate;
				}
			}
			return null;
		}
		// The scan starts from the beginning of the file and reads each sequence in full until a
		// name matches.
		reference.reset();
		ReferenceSequence sequence;
		while ((sequence = reference.nextSequence()) != null) {
			for (String candidate : candidates) {
				if (sequence.getName().equals(candidate)) {
					return candidate;
				}
			}
		}
		return null;
	}

	private static ReferenceSequence readWholeContig(ReferenceSequenceFile reference, String contig) throws IOException {
		// Scans from the start again, so without a dictionary an unindexed read passes through the
		// file twice, once here and once in findContig.
		reference.reset();
		ReferenceSequence sequence;
		while ((sequence = reference.nextSequence()) != null) {
			if (sequence.getName().equals(contig)) {
				return sequence;
			}
		}
		// Not reached when findContig has found this name, because both scans walk the same file.
		throw new IOException("Chromosome " + contig + " is not in the reference");
	}
}

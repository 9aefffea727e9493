/*
 * Stand-in for org.flings.vcf.FormatConverter (outside VCF exporter, not served by any registry):
 * writes a job's VCF in the export format, merged with the job's extra call files (a
 * translocation VCF, a CNV segments file), sorted, with contig lines from a sequence dictionary.
 * Reading is done with the VcfFileIterator stand-in; the dictionary and the reference bases of
 * CNV records are read through htsjdk.
 */
package org.flings.vcf;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SAMTextHeaderCodec;
import htsjdk.samtools.reference.ReferenceSequenceFile;
import htsjdk.samtools.reference.ReferenceSequenceFileFactory;
import htsjdk.samtools.util.BufferedLineReader;
import htsjdk.samtools.util.IOUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a job's VCF output into an exported VCF file.
 * <p>
 * The arguments are positional: the analysis type (SNP, CNV, PairCNV, AIO or SV; what is merged
 * follows from the extra inputs themselves), the export format (a VCF version such as "VCFv4.2",
 * "VCF4.1" or "4.2"; anything else keeps the input's version), the main VCF file, any extra inputs
 * (a translocation VCF, or a CNV segments file), the output file and, last, the genome reference
 * (a FASTA file) when one is given. The output is the last argument ending in ".vcf" (or
 * ".vcf.gz"); an argument after it is the reference.
 * <p>
 * Records of the extra VCF inputs are added as they are; each line of a segments file
 * ("chr start end logRatio numPoints CN type ..." or the all-in-one layout "chr start end logRatio
 * scaledLogRatio clone CN type ...") becomes a CNV record with a symbolic allele (&lt;DEL&gt;,
 * &lt;DUP&gt; for AMP, &lt;LOH&gt;, &lt;CNV&gt;) and INFO END, CN, LOG_RATIO and GENEINFO; so does
 * each call of a pair's CNV file ("ID chr start end aberration readDepth score logRatio genes arm
 * notes suppress", aberration GAIN, AMP, DELETION, DEL, LOSS or LOH), without CN. The
 * REF base of a CNV record comes from the indexed reference when there is one, else it is "N".
 * Every record carries the triage field Notes ("." when it has none). Header lines starting with
 * "###" (the viewer's own notes) are left out. Records are written sorted by chromosome
 * (dictionary order, else order of appearance) and position.
 */
public class FormatConverter {

	private static final Pattern VERSION = Pattern.compile("(?i)^(?:vcf)?v?(\\d+\\.\\d+)$");
	private static final Pattern HEADER_ID = Pattern.compile("ID=([^,>]+)");
	private static final Set<String> CALL_TYPES = new LinkedHashSet<String>(Arrays.asList("DEL", "AMP", "LOH", "NA"));
	private static final Set<String> PAIR_CALL_TYPES = new LinkedHashSet<String>(
			Arrays.asList("GAIN", "AMP", "DELETION", "DEL", "LOSS", "LOH"));
	private static final String STANDARD_COLUMNS = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO";

	private FormatConverter() {
	}

	/**
	 * Converts without a sequence dictionary.
	 *
	 * @param args
	 *            type, export format, main VCF, extra inputs, output file, optional reference
	 * @param overwrite
	 *            whether an existing output file is replaced; when false it is left untouched
	 * @param addHeader
	 *            whether every INFO field used by the records but not declared in the header gets
	 *            an ##INFO line
	 * @see #convertVCF(String[], boolean, List, boolean)
	 */
	public static void convertVCF(String[] args, boolean overwrite, boolean addHeader) {
		convertVCF(args, overwrite, null, addHeader);
	}

	/**
	 * Converts the main VCF (merged with the extra inputs) into the output file.
	 *
	 * @param args
	 *            type, export format, main VCF, extra inputs, output file, optional reference
	 * @param overwrite
	 *            whether an existing output file is replaced; when false it is left untouched
	 * @param dictionary
	 *            the lines of a sequence dictionary (.dict, "@SQ\tSN:chr1\tLN:..."), may be null;
	 *            each sequence gets a ##contig line and sets the chromosome order
	 * @param addHeader
	 *            whether every INFO field used by the records but not declared in the header gets
	 *            an ##INFO line
	 */
	public static void convertVCF(String[] args, boolean overwrite, List<String> dictionary, boolean addHeader) {
		String exportFormat = args[1];
		String mainVcf = args[2];

		// Locate the output: the last argument named like a VCF
		int outputIndex = args.length - 1;
		if (!isVcfName(args[outputIndex]) && outputIndex > 3) {
			outputIndex--;
		}
		File output = new File(args[outputIndex]);
		String reference = outputIndex < args.length - 1 ? args[args.length - 1] : null;
		if (output.exists() && !overwrite) {
			return;
		}

		// Main file
		VcfFileIterator mainIterator = new VcfFileIterator(mainVcf);
		List<VcfEntry> records = new ArrayList<VcfEntry>(mainIterator.load());
		List<String> meta = new ArrayList<String>();
		String columnsLine = null;
		for (String h : splitHeader(mainIterator.getHeader())) {
			if (h.startsWith("#CHROM")) {
				columnsLine = h;
			} else if (!h.startsWith("###")) {
				// "###" lines are the viewer's own notes (e.g. saved filters), not VCF meta lines
				meta.add(h);
			}
		}
		if (columnsLine == null) {
			columnsLine = STANDARD_COLUMNS;
		}

		// Extra inputs
		ReferenceSequenceFile referenceFile = openReference(reference);
		try {
			for (int i = 3; i < outputIndex; i++) {
				String extra = args[i];
				if (isVcfName(extra)) {
					VcfFileIterator extraIterator = new VcfFileIterator(extra);
					records.addAll(extraIterator.load());
					for (String h : splitHeader(extraIterator.getHeader())) {
						if (h.startsWith("##") && !h.startsWith("###") && !h.startsWith("##fileformat")
								&& !meta.contains(h)) {
							meta.add(h);
						}
					}
				} else {
					records.addAll(readSegments(extra, referenceFile));
				}
			}
		} finally {
			closeQuietly(referenceFile);
		}

		// Triage field Notes on every record
		for (VcfEntry e : records) {
			if (e.getInfo("Notes") == null) {
				e.addInfo("Notes", ".");
			}
		}

		// Header: version, contigs, declarations
		setFileFormat(meta, exportFormat);
		Map<String, Integer> contigOrder = new HashMap<String, Integer>();
		for (SAMSequenceRecord sq : readDictionary(dictionary)) {
			contigOrder.put(sq.getSequenceName(), contigOrder.size());
			String contigLine = "##contig=<ID=" + sq.getSequenceName() + ",length=" + sq.getSequenceLength() + ">";
			if (!declared(meta, "##contig=", sq.getSequenceName())) {
				meta.add(contigLine);
			}
		}
		if (addHeader) {
			declareInfoFields(meta, records);
		}

		sortRecords(records, contigOrder);
		write(output, meta, columnsLine, records);
	}

	private static boolean isVcfName(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(".vcf") || lower.endsWith(".vcf.gz");
	}

	private static List<String> splitHeader(String header) {
		List<String> lines = new ArrayList<String>();
		for (String h : header.split("\n")) {
			if (!h.isEmpty()) {
				lines.add(h);
			}
		}
		return lines;
	}

	/** Opens an indexed FASTA reference, or gives null when there is none */
	private static ReferenceSequenceFile openReference(String reference) {
		if (reference == null || !new File(reference).isFile()) {
			return null;
		}
		try {
			ReferenceSequenceFile file = ReferenceSequenceFileFactory.getReferenceSequenceFile(new File(reference));
			if (file.isIndexed()) {
				return file;
			}
			closeQuietly(file);
		} catch (Exception e) {
			// not a readable FASTA: CNV records get "N" as reference base
		}
		return null;
	}

	private static void closeQuietly(ReferenceSequenceFile file) {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Reference base at a 1-based position, "N" when it cannot be read */
	private static String referenceBase(ReferenceSequenceFile referenceFile, String chr, int pos) {
		if (referenceFile != null && pos > 0) {
			try {
				return referenceFile.getSubsequenceAt(chr, pos, pos).getBaseString().toUpperCase();
			} catch (Exception e) {
				// contig not in the reference
			}
		}
		return "N";
	}

	/** Turns the lines of a CNV segments file into CNV records */
	private static List<VcfEntry> readSegments(String segmentsFile, ReferenceSequenceFile referenceFile) {
		List<VcfEntry> list = new ArrayList<VcfEntry>();
		try (BufferedReader reader = IOUtil.openFileForBufferedReading(new File(segmentsFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				VcfEntry e = segmentToRecord(line, referenceFile);
				if (e != null) {
					list.add(e);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read CNV file '" + segmentsFile + "'", e);
		}
		return list;
	}

	/** One segment line as a CNV record, or null for a line that is not a segment */
	private static VcfEntry segmentToRecord(String line, ReferenceSequenceFile referenceFile) {
		if (line.trim().isEmpty() || line.startsWith("#")) {
			return null;
		}
		String[] f = line.split("\t", -1);
		boolean pairCall = f.length > 8 && PAIR_CALL_TYPES.contains(f[4].trim());
		int first = pairCall ? 1 : 0;
		int typeIndex;
		if (pairCall) {
			typeIndex = 4; // ID chr start end aberration readDepth score logRatio genes arm notes suppress
		} else if (f.length > 6 && CALL_TYPES.contains(f[6].trim())) {
			typeIndex = 6; // chr start end logRatio numPoints CN type size gene State Suppress Notes HighLight arm
		} else if (f.length > 7 && CALL_TYPES.contains(f[7].trim())) {
			typeIndex = 7; // chr start end logRatio scaledLogRatio clone CN type size gene confidence State ...
		} else {
			return null;
		}
		int start;
		int end;
		try {
			start = Integer.parseInt(f[first + 1].trim());
			end = Integer.parseInt(f[first + 2].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		String chr = f[first].trim();
		if (pairCall) {
			return pairCallToRecord(f, chr, start, end, referenceFile);
		}
		String callType = f[typeIndex].trim();
		String alt = callType.equals("DEL") ? "<DEL>"
				: callType.equals("AMP") ? "<DUP>" : callType.equals("LOH") ? "<LOH>" : "<CNV>";

		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
		info.put("SVTYPE", "CNV");
		info.put("END", String.valueOf(end));
		info.put("CN", f[typeIndex - 1].trim());
		info.put("LOG_RATIO", f[3].trim());
		if (typeIndex == 6) {
			info.put("NUM_POINTS", f[4].trim());
		} else {
			info.put("CLONE", f[5].trim());
		}
		int geneIndex = typeIndex + 2;
		int stateIndex = typeIndex == 6 ? geneIndex + 1 : geneIndex + 2;
		putIfGiven(info, "GENEINFO", f, geneIndex);
		putIfGiven(info, "State", f, stateIndex);
		putIfGiven(info, "Suppress", f, stateIndex + 1);
		putIfGiven(info, "Notes", f, stateIndex + 2);
		return toRecord(chr, start, alt, info, referenceFile);
	}

	/** One call of a pair's CNV file as a CNV record */
	private static VcfEntry pairCallToRecord(String[] f, String chr, int start, int end, ReferenceSequenceFile referenceFile) {
		String callType = f[4].trim();
		String alt = callType.equals("GAIN") || callType.equals("AMP") ? "<DUP>"
				: callType.equals("LOH") ? "<LOH>" : "<DEL>";
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
		info.put("SVTYPE", "CNV");
		info.put("END", String.valueOf(end));
		info.put("LOG_RATIO", f[7].trim());
		putIfGiven(info, "GENEINFO", f, 8);
		putIfGiven(info, "Notes", f, 10);
		putIfGiven(info, "Suppress", f, 11);
		return toRecord(chr, start, alt, info, referenceFile);
	}

	/** A CNV record with the INFO fields in their order */
	private static VcfEntry toRecord(String chr, int start, String alt, Map<String, String> info,
			ReferenceSequenceFile referenceFile) {
		StringBuilder infoStr = new StringBuilder();
		for (Map.Entry<String, String> e : info.entrySet()) {
			if (infoStr.length() > 0) {
				infoStr.append(';');
			}
			infoStr.append(e.getKey()).append('=').append(e.getValue());
		}
		String recordLine = chr + "\t" + start + "\t.\t" + referenceBase(referenceFile, chr, start) + "\t" + alt
				+ "\t.\tPASS\t" + infoStr;
		return new VcfEntry(null, recordLine);
	}

	/** Puts a non-empty column value, with ' ', ';' and '=' written in the triage escapes */
	private static void putIfGiven(Map<String, String> info, String key, String[] f, int index) {
		if (index < f.length && !f[index].trim().isEmpty() && !f[index].trim().equals("null")) {
			String value = f[index].trim().replace(" ", "//\\@").replace(";", "//\\%").replace("=", "//\\&");
			info.put(key, value);
		}
	}

	/** Sets the ##fileformat line from the export format, when that names a VCF version */
	private static void setFileFormat(List<String> meta, String exportFormat) {
		String version = null;
		if (exportFormat != null) {
			Matcher m = VERSION.matcher(exportFormat.trim());
			if (m.matches()) {
				version = m.group(1);
			}
		}
		int index = -1;
		for (int i = 0; i < meta.size(); i++) {
			if (meta.get(i).startsWith("##fileformat=")) {
				index = i;
				break;
			}
		}
		if (version != null) {
			String line = "##fileformat=VCFv" + version;
			if (index >= 0) {
				meta.set(index, line);
			} else {
				meta.add(0, line);
			}
		} else if (index < 0) {
			meta.add(0, "##fileformat=VCFv4.2");
		}
	}

	/** The sequences of a sequence dictionary, read with htsjdk; empty when there is none */
	private static List<SAMSequenceRecord> readDictionary(List<String> dictionary) {
		if (dictionary == null || dictionary.isEmpty()) {
			return Collections.emptyList();
		}
		StringBuilder text = new StringBuilder();
		for (String l : dictionary) {
			if (l.startsWith("@")) {
				text.append(l).append('\n');
			}
		}
		try {
			SAMFileHeader header = new SAMTextHeaderCodec().decode(BufferedLineReader.fromString(text.toString()),
					"sequence dictionary");
			return header.getSequenceDictionary().getSequences();
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/** Tells whether a header line of the given kind declares the id */
	private static boolean declared(List<String> meta, String prefix, String id) {
		for (String h : meta) {
			if (h.startsWith(prefix)) {
				Matcher m = HEADER_ID.matcher(h);
				if (m.find() && m.group(1).equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Adds an ##INFO line for every INFO key of the records that the header does not declare */
	private static void declareInfoFields(List<String> meta, List<VcfEntry> records) {
		Map<String, Boolean> used = new LinkedHashMap<String, Boolean>();
		for (VcfEntry e : records) {
			String infoStr = e.getInfoStr();
			if (infoStr.isEmpty()) {
				continue;
			}
			for (String item : infoStr.split(";")) {
				int eq = item.indexOf('=');
				String key = eq < 0 ? item : item.substring(0, eq);
				boolean flag = eq < 0;
				Boolean before = used.get(key);
				used.put(key, before == null ? flag : before && flag);
			}
		}
		for (Map.Entry<String, Boolean> u : used.entrySet()) {
			if (!declared(meta, "##INFO=", u.getKey())) {
				meta.add(u.getValue()
						? "##INFO=<ID=" + u.getKey() + ",Number=0,Type=Flag,Description=\"" + u.getKey() + "\">"
						: "##INFO=<ID=" + u.getKey() + ",Number=.,Type=String,Description=\"" + u.getKey() + "\">");
			}
		}
	}

	/** Sorts by chromosome (known order first, others by first appearance) and position */
	private static void sortRecords(List<VcfEntry> records, Map<String, Integer> contigOrder) {
		final Map<String, Integer> order = new HashMap<String, Integer>(contigOrder);
		for (VcfEntry e : records) {
			if (!order.containsKey(e.getChromosomeNameOri())) {
				order.put(e.getChromosomeNameOri(), order.size());
			}
		}
		Collections.sort(records, new Comparator<VcfEntry>() {
			@Override
			public int compare(VcfEntry a, VcfEntry b) {
				int c = order.get(a.getChromosomeNameOri()).compareTo(order.get(b.getChromosomeNameOri()));
				return c != 0 ? c : Integer.compare(a.getStart(), b.getStart());
			}
		});
	}

	private static void write(File output, List<String> meta, String columnsLine, List<VcfEntry> records) {
		File parent = output.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(output))) {
			for (String h : meta) {
				writer.write(h);
				writer.write('\n');
			}
			writer.write(columnsLine);
			writer.write('\n');
			for (VcfEntry e : records) {
				writer.write(e.toString());
				writer.write('\n');
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot write VCF file '" + output + "'", e);
		}
	}
}

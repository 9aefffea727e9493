/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator (not served by any
 * registry): reads a VCF file (plain or gzip/bgzip, opened through htsjdk), keeps its header and
 * iterates its records as VcfEntry objects.
 */
package ca.mcgill.mcb.pcingola.fileIterator;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Iterates the records of a VCF file. The header (every line starting with '#' before the first
 * record) is read when the first record or the header is asked for; header lines can be added
 * afterwards and come back from {@link #getHeader()}.
 */
public class VcfFileIterator extends FileIterator<VcfEntry> {

	private static final Pattern HEADER_ID = Pattern.compile("ID=([^,>]+)");

	private final List<String> headerLines = new ArrayList<String>();
	private boolean headerRead = false;
	private boolean suppressHeaderAdded = false;

	/**
	 * Creates an iterator over a VCF file. The file is opened on first use.
	 *
	 * @param fileName
	 *            the VCF file
	 */
	public VcfFileIterator(String fileName) {
		super(fileName);
	}

	@Override
	protected VcfEntry readNext() {
		try {
			readHeader();
			while (ready()) {
				line = readLine();
				// Blank lines and '#' lines after the header are skipped
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				return new VcfEntry(this, line);
			}
		} catch (IOException e) {
			throw new RuntimeException("Error reading VCF file '" + fileName + "' at line " + lineNum, e);
		}
		return null;
	}

	/** Reads the header lines, once, leaving the first record line unread */
	private void readHeader() throws IOException {
		if (headerRead) {
			return;
		}
		headerRead = true;
		String next;
		while ((next = peekLine()) != null && (next.startsWith("#") || next.trim().isEmpty())) {
			readLine();
			if (next.startsWith("#")) {
				headerLines.add(next);
			}
		}
	}

	/**
	 * Gets the header: its lines joined with line breaks, without a final line break. Lines added
	 * with {@link #addHeader(String)} are included.
	 *
	 * @return the header
	 */
	public String getHeader() {
		try {
			readHeader();
		} catch (IOException e) {
			throw new RuntimeException("Error reading the header of VCF file '" + fileName + "'", e);
		}
		return String.join("\n", headerLines);
	}

	/**
	 * Adds a meta-information line to the header, before the "#CHROM" line. A line already in the
	 * header is not added again.
	 *
	 * @param newHeaderLine
	 *            the line, e.g. "##INFO=&lt;ID=Suppress,Number=A,Type=String,Description=\"Suppress\"&gt;"
	 */
	public void addHeader(String newHeaderLine) {
		getHeader();
		if (headerLines.contains(newHeaderLine)) {
			return;
		}
		int last = headerLines.size() - 1;
		if (last >= 0 && headerLines.get(last).startsWith("#CHROM")) {
			headerLines.add(last, newHeaderLine);
		} else {
			headerLines.add(newHeaderLine);
		}
		Matcher m = HEADER_ID.matcher(newHeaderLine);
		if (m.find() && m.group(1).equalsIgnoreCase("Suppress")) {
			suppressHeaderAdded = true;
		}
	}

	/**
	 * Tells whether a header line declaring the Suppress field was added with
	 * {@link #addHeader(String)}.
	 *
	 * @return true if it was added
	 */
	public boolean isSuppressHeaderAdded() {
		return suppressHeaderAdded;
	}

	/**
	 * Gets the INFO fields declared in the header ("##INFO=&lt;ID=...").
	 *
	 * @return the field ids in header order
	 */
	public List<String> getVCFFields() {
		getHeader();
		List<String> fields = new ArrayList<String>();
		for (String h : headerLines) {
			if (h.startsWith("##INFO=")) {
				Matcher m = HEADER_ID.matcher(h);
				if (m.find()) {
					fields.add(m.group(1));
				}
			}
		}
		return fields;
	}
}

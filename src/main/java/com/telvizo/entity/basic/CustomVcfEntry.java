/*
 * Keeps a variant as chromosome, position and one ordered map that holds both the fixed VCF
 * columns and the INFO fields, plus its triage flags and sample. toString splits that map back
 * into a tab-separated VCF line. The named columns are pulled out by key, and every other key
 * becomes an INFO field, in the map's insertion order.
 */
package com.telvizo.entity.basic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A variant record as it is stored in the variant database: chromosome and position, the record's
 * other VCF columns (REF, ALT, QUAL, FILTER, FORMAT, SAMPLE) and INFO fields in one map by name, and
 * the triage state of the variant in its sample.
 */
public class CustomVcfEntry {

	/** Names of the VCF columns written between ID and INFO. */
	private static final String[] VCF_COLUMNS = { "REF", "ALT", "QUAL", "FILTER" };

	private String chrom;
	private Integer pos;
	/**
	 * A LinkedHashMap, so INFO fields come out in the order they were put. setInfo can replace it
	 * with any map, or with null, which toString and valueOrDot both accept.
	 */
	private Map<String, Object> info = new LinkedHashMap<String, Object>();
	private String interpretation;
	private boolean indel;
	private boolean signedOff;
	private String state;
	private String sampleID;

	public CustomVcfEntry() {
	}

	public String getChrom() {
		return chrom;
	}

	public void setChrom(String chrom) {
		this.chrom = chrom;
	}

	/**
	 * @return the one-based VCF position
	 */
	public Integer getPos() {
		return pos;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	/**
	 * @return the VCF columns and INFO fields by name; changes to the map change this entry
	 */
	public Map<String, Object> getInfo() {
		return info;
	}

	public void setInfo(Map<String, Object> info) {
		this.info = info;
	}

	public String getInterpretation() {
		return interpretation;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public boolean isIndel() {
		return indel;
	}

	public void setIndel(boolean indel) {
		this.indel = indel;
	}

	public boolean isSignedOff() {
		return signedOff;
	}

	public void setSignedOff(boolean signedOff) {
		this.signedOff = signedOff;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	/**
	 * @return the entry as a VCF line: CHROM, POS, ID ("."), REF, ALT, QUAL, FILTER, the other
	 *         fields as INFO ("name=value" joined by ';'), FORMAT and SAMPLE; a missing column is
	 *         written as "."
	 */
	@Override
	public String toString() {
		StringBuilder line = new StringBuilder();
		// The entry keeps no variant ID, so the ID column is always ".".
		line.append(chrom).append('\t').append(pos).append('\t').append('.');
		for (String column : VCF_COLUMNS) {
			line.append('\t').append(valueOrDot(column));
		}
		StringBuilder infoFields = new StringBuilder();
		if (info != null) {
			// Example: with info {REF=A, ALT=G, DP=10, AF=0.5} on chr1 at 100, the line is chr1,
			// 100, ., A, G, ., ., DP=10;AF=0.5, ., . joined by tabs.
			for (Map.Entry<String, Object> field : info.entrySet()) {
				String name = field.getKey();
				// Column keys are skipped here because they are written in their own fields;
				// without this they would appear twice.
				if (isVcfColumn(name)) {
					continue;
				}
				if (infoFields.length() > 0) {
					infoFields.append(';');
				}
				infoFields.append(name).append('=').append(field.getValue());
			}
		}
		// An entry with no INFO keys gets "." rather than an empty field.
		line.append('\t').append(infoFields.length() > 0 ? infoFields : ".");
		line.append('\t').append(valueOrDot("FORMAT"));
		line.append('\t').append(valueOrDot("SAMPLE"));
		return line.toString();
	}

	private Object valueOrDot(String column) {
		Object value = info == null ? null : info.get(column);
		// A value whose text is empty is also written as ".", so a blank column never leaves two
		// adjacent tabs.
		return (value == null || value.toString().isEmpty()) ? "." : value;
	}

	private static boolean isVcfColumn(String name) {
		if ("FORMAT".equals(name) || "SAMPLE".equals(name)) {
			return true;
		}
		for (String column : VCF_COLUMNS) {
			if (column.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.vcf.VcfEntry as the triage viewer uses it (not
 * served by any registry): one VCF record, parsed from its tab separated line (chromosome,
 * position, id, ref/alt, quality, filter, INFO fields, FORMAT and genotypes), editable in its INFO
 * column and written back as a line by toString().
 */
package ca.mcgill.mcb.pcingola.vcf;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.interval.Chromosome;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.util.GPRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One VCF record. Positions follow the interval convention: {@link #getStart()} is the VCF
 * position minus one and {@link #getEnd()} is the last reference base covered (INFO END minus one
 * when END is given). INFO fields keep their order; a flag (a key without a value) reads as
 * "true".
 * <p>
 * Sub-fields of the snpEff EFF annotation are read with keys such as "EFF.GENE". EFF holds
 * comma separated effects, each written as
 * EFFECT(IMPACT|FUNCLASS|CODON|AA|AA_LEN|GENE|BIOTYPE|CODING|TRID|RANK|GT|ERRORS|WARNINGS); the
 * effect used is the one selected by the INFO field SEL_PRIMARY_EFF (default the first). The INFO
 * field HGVS holds one coding per effect, written as "(transcript,coding)" and separated by
 * commas.
 */
public class VcfEntry extends Marker {

	/** Names of the sub-fields inside the parentheses of an EFF effect, in order */
	private static final List<String> EFF_SUB_FIELDS = Arrays.asList("IMPACT", "FUNCLASS", "CODON", "AA", "AA_LEN",
			"GENE", "BIOTYPE", "CODING", "TRID", "RANK", "GT", "ERRORS", "WARNINGS");

	private static final String SELECTED_EFFECT_KEY = "SEL_PRIMARY_EFF";

	private VcfFileIterator vcfFileIterator;
	private String chromosomeName;
	private String ref;
	private String altsStr;
	private String qualityStr;
	private double quality;
	private String filterPass;
	/** INFO fields in file order; a null value marks a flag */
	private final LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
	private String format;
	private final List<String> genotypeStrs = new ArrayList<String>();

	/**
	 * Parses a record line of a VCF file.
	 *
	 * @param vcfFileIterator
	 *            the file the line comes from, may be null
	 * @param line
	 *            the tab separated record line
	 */
	public VcfEntry(VcfFileIterator vcfFileIterator, String line) {
		super(null, 0, 0, 1, "");
		this.vcfFileIterator = vcfFileIterator;
		String[] fields = line.split("\t", -1);
		chromosomeName = field(fields, 0).trim();
		String pos = field(fields, 1).trim();
		start = (pos.isEmpty() || pos.equals(".")) ? -1 : Integer.parseInt(pos) - 1;
		id = field(fields, 2);
		ref = field(fields, 3);
		altsStr = field(fields, 4);
		setQuality(field(fields, 5));
		filterPass = field(fields, 6);
		parseInfo(field(fields, 7));
		if (fields.length > 8) {
			format = fields[8];
			for (int i = 9; i < fields.length; i++) {
				genotypeStrs.add(fields[i]);
			}
		}
		parent = new Chromosome(null, 0, 0, 1, chromosomeName);
		end = calculateEnd();
	}

	/**
	 * Creates a record from its values.
	 *
	 * @param vcfFileIterator
	 *            the file the record belongs to, may be null
	 * @param chromosomeName
	 *            the chromosome as written in the file
	 * @param start
	 *            the VCF position minus one
	 * @param id
	 *            the ID column
	 * @param ref
	 *            the reference allele
	 * @param altsStr
	 *            the alternative alleles, comma separated
	 * @param quality
	 *            the quality
	 * @param filterPass
	 *            the FILTER column
	 * @param infoStr
	 *            the INFO column, e.g. "DP=10;SOMATIC"
	 * @param format
	 *            the FORMAT column, optionally followed by the sample columns, tab separated
	 */
	public VcfEntry(VcfFileIterator vcfFileIterator, String chromosomeName, int start, String id, String ref,
			String altsStr, double quality, String filterPass, String infoStr, String format) {
		super(null, start, start, 1, id);
		this.vcfFileIterator = vcfFileIterator;
		this.chromosomeName = chromosomeName;
		this.ref = ref;
		this.altsStr = altsStr;
		this.quality = quality;
		qualityStr = (quality == Math.rint(quality) && !Double.isInfinite(quality)) ? String.valueOf((long) quality)
				: String.valueOf(quality);
		this.filterPass = filterPass;
		parseInfo(infoStr);
		if (format != null) {
			String[] fields = format.split("\t", -1);
			this.format = fields[0];
			for (int i = 1; i < fields.length; i++) {
				genotypeStrs.add(fields[i]);
			}
		}
		parent = new Chromosome(null, 0, 0, 1, chromosomeName);
		end = calculateEnd();
	}

	private static String field(String[] fields, int index) {
		return index < fields.length ? fields[index] : "";
	}

	private void setQuality(String qualityStr) {
		this.qualityStr = qualityStr;
		try {
			quality = Double.parseDouble(qualityStr);
		} catch (NumberFormatException e) {
			quality = 0; // "." or empty
		}
	}

	private void parseInfo(String infoStr) {
		info.clear();
		if (infoStr == null || infoStr.trim().isEmpty() || infoStr.trim().equals(".")) {
			return;
		}
		for (String item : infoStr.split(";")) {
			putInfoItem(item);
		}
	}

	/** Stores one "key=value" or "key" item of the INFO column */
	private void putInfoItem(String item) {
		if (item.isEmpty()) {
			return;
		}
		int eq = item.indexOf('=');
		if (eq < 0) {
			info.put(item, null);
		} else {
			info.put(item.substring(0, eq), item.substring(eq + 1));
		}
	}

	/** Last reference base covered: from INFO END when given, else from the REF length */
	private int calculateEnd() {
		String endStr = info.get("END");
		if (endStr != null) {
			try {
				return Integer.parseInt(endStr.trim()) - 1;
			} catch (NumberFormatException e) {
				// not a number: fall back to the REF length
			}
		}
		return start + Math.max(ref == null ? 0 : ref.length(), 1) - 1;
	}

	public VcfFileIterator getVcfFileIterator() {
		return vcfFileIterator;
	}

	/**
	 * Gets the chromosome exactly as written in the file, e.g. "chr7".
	 *
	 * @return the chromosome name
	 */
	public String getChromosomeNameOri() {
		return chromosomeName;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * Gets the ALT column, e.g. "A,T".
	 *
	 * @return the alternative alleles
	 */
	public String getAltsStr() {
		return altsStr;
	}

	/**
	 * Gets the quality; "." reads as 0.
	 *
	 * @return the quality
	 */
	public double getQuality() {
		return quality;
	}

	/**
	 * Gets the FILTER column, e.g. "PASS".
	 *
	 * @return the filter
	 */
	public String getFilterPass() {
		return filterPass;
	}

	/**
	 * Gets the FORMAT column.
	 *
	 * @return the format, "" when the record has none
	 */
	public String getFormat() {
		return format == null ? "" : format;
	}

	/**
	 * Gets the sample columns.
	 *
	 * @return one genotype per sample column
	 */
	public List<VcfGenotype> getVcfGenotypes() {
		List<VcfGenotype> list = new ArrayList<VcfGenotype>();
		for (String g : genotypeStrs) {
			list.add(new VcfGenotype(g));
		}
		return list;
	}

	/**
	 * Appends a sample column.
	 *
	 * @param genotypeStr
	 *            the sample column text, e.g. "." for no genotype
	 */
	public void addGenotype(String genotypeStr) {
		genotypeStrs.add(genotypeStr);
	}

	/**
	 * Gets the INFO fields. The map is a copy: changing it does not change the record. Flags map
	 * to "true".
	 *
	 * @return the INFO fields by key
	 */
	public HashMap<String, String> getInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String> e : info.entrySet()) {
			map.put(e.getKey(), e.getValue() == null ? "true" : e.getValue());
		}
		return map;
	}

	/**
	 * Gets one INFO field. A flag gives "true". A key "FIELD.SUB" that is not itself an INFO key,
	 * e.g. "EFF.GENE", gives the sub-field SUB of the selected effect of FIELD.
	 *
	 * @param key
	 *            the key
	 * @return the value, or null when the record has no such field
	 */
	public String getInfo(String key) {
		if (info.containsKey(key)) {
			String value = info.get(key);
			return value == null ? "true" : value;
		}
		int dot = key.indexOf('.');
		if (dot > 0) {
			String effStr = info.get(key.substring(0, dot));
			if (effStr != null) {
				return getPrimaryEffectTranscript(effStr, getSelectedEffectIndex(), key)[1];
			}
		}
		return null;
	}

	/**
	 * Gets the INFO column as written, e.g. "DP=10;SOMATIC".
	 *
	 * @return the INFO text, "" when there are no fields
	 */
	public String getInfoStr() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : info.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(e.getKey());
			if (e.getValue() != null) {
				sb.append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Adds an INFO item written as "key=value", or "key" for a flag. An existing field of that
	 * key is replaced in place.
	 *
	 * @param keyValue
	 *            the item
	 */
	public void addInfo(String keyValue) {
		putInfoItem(keyValue);
	}

	/**
	 * Sets an INFO field. An existing field of that key is replaced in place; a new one is
	 * appended.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public void addInfo(String key, String value) {
		info.put(key, value);
	}

	/**
	 * Removes an INFO field.
	 *
	 * @param key
	 *            the key
	 */
	public void removeInfo(String key) {
		info.remove(key);
	}

	/**
	 * Sets an INFO field to a new value, adding it when missing. A category change is passed with
	 * the key "EFF" and the value "Category=old/Category=new": it sets the Category field to the
	 * new category, or removes it when the new category is empty.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the new value
	 * @throws GPRException
	 *             when the value would break the INFO column (it holds ';', '=', a tab or a line
	 *             break) or the key is empty
	 */
	public void updateInfo(String key, String value) throws GPRException {
		String categoryChange = "/Category=";
		if (key.equals("EFF") && value.startsWith("Category=") && value.contains(categoryChange)) {
			String newCategory = value.substring(value.lastIndexOf(categoryChange) + categoryChange.length());
			if (newCategory.isEmpty()) {
				info.remove("Category");
				return;
			}
			key = "Category";
			value = newCategory;
		}
		if (key.trim().isEmpty()) {
			throw new GPRException("Empty INFO key");
		}
		if (value.contains(";") || value.contains("=") || value.contains("\t") || value.contains("\n")
				|| value.contains("\r")) {
			throw new GPRException("Invalid value for INFO field " + key + ": '" + value + "'");
		}
		info.put(key, value);
	}

	/**
	 * Tells whether the record is marked as suppressed (INFO Suppress=true).
	 *
	 * @return true if suppressed
	 */
	public boolean isSupressed() {
		return "true".equalsIgnoreCase(info.get("Suppress"));
	}

	private boolean isSymbolic() {
		return altsStr.contains("<") || altsStr.contains("[") || altsStr.contains("]");
	}

	/** Type of one alternative allele against the reference */
	private String variantType(String alt) {
		alt = alt.trim();
		if (alt.isEmpty() || alt.equals(".") || alt.equals("*")) {
			return "REF";
		}
		if (alt.startsWith("<") && alt.endsWith(">")) {
			return alt.substring(1, alt.length() - 1);
		}
		if (alt.contains("[") || alt.contains("]")) {
			return "BND";
		}
		if (alt.length() == ref.length()) {
			return alt.length() == 1 ? "SNP" : "MNP";
		}
		return alt.length() > ref.length() ? "INS" : "DEL";
	}

	/**
	 * Gets the variant type: SNP, MNP, INS, DEL, BND (breakend), the symbol of a symbolic allele
	 * (e.g. DEL for &lt;DEL&gt;), REF when there is no alternative allele, or MIXED when the
	 * alleles differ in type.
	 *
	 * @return the type
	 */
	public String getMutationType() {
		String type = null;
		for (String alt : altsStr.split(",")) {
			String t = variantType(alt);
			if (type == null) {
				type = t;
			} else if (!type.equals(t)) {
				return "MIXED";
			}
		}
		return type;
	}

	public boolean isSnp() {
		return !isSymbolic() && "SNP".equals(getMutationType());
	}

	public boolean isIns() {
		return !isSymbolic() && "INS".equals(getMutationType());
	}

	private boolean isDel() {
		return !isSymbolic() && "DEL".equals(getMutationType());
	}

	public boolean isInDel() {
		return isIns() || isDel();
	}

	/** Index of the selected effect (SEL_PRIMARY_EFF), 0 when not given */
	private int getSelectedEffectIndex() {
		String sel = info.get(SELECTED_EFFECT_KEY);
		if (sel != null) {
			try {
				return Double.valueOf(sel.trim()).intValue();
			} catch (NumberFormatException e) {
				// not a number: the first effect
			}
		}
		return 0;
	}

	/** Splits an annotation on the commas that are not inside parentheses */
	private static List<String> splitEffects(String effStr) {
		List<String> effects = new ArrayList<String>();
		int depth = 0;
		int from = 0;
		for (int i = 0; i < effStr.length(); i++) {
			char c = effStr.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth <= 0) {
				effects.add(effStr.substring(from, i));
				from = i + 1;
			}
		}
		effects.add(effStr.substring(from));
		return effects;
	}

	/**
	 * Reads one sub-field of one effect of an EFF annotation.
	 *
	 * @param effStr
	 *            the EFF value, comma separated effects
	 * @param index
	 *            the effect to read, from 0
	 * @param fieldName
	 *            the sub-field, e.g. "EFF.GENE" (the part after the last '.' is used)
	 * @return a two element array: the effect text, and the sub-field value (null when the effect
	 *         or the sub-field does not exist)
	 */
	public String[] getPrimaryEffectTranscript(String effStr, int index, String fieldName) {
		String[] result = new String[2];
		List<String> effects = splitEffects(effStr);
		if (index < 0 || index >= effects.size()) {
			return result;
		}
		String effect = effects.get(index).trim();
		result[0] = effect;
		String sub = fieldName.substring(fieldName.lastIndexOf('.') + 1).toUpperCase();
		int open = effect.indexOf('(');
		if (sub.equals("EFFECT")) {
			result[1] = open < 0 ? effect : effect.substring(0, open);
			return result;
		}
		int subIndex = EFF_SUB_FIELDS.indexOf(sub);
		if (open < 0 || subIndex < 0) {
			return result;
		}
		int close = effect.lastIndexOf(')');
		String inside = effect.substring(open + 1, close > open ? close : effect.length());
		String[] parts = inside.split("\\|", -1);
		if (subIndex < parts.length) {
			result[1] = parts[subIndex];
		}
		return result;
	}

	/**
	 * Gets the HGVS codings, one per effect, from the INFO field HGVS: "(NM_1,c.1A>G),(NM_2,c.2T>C)"
	 * gives "NM_1,c.1A>G" and "NM_2,c.2T>C".
	 *
	 * @return the codings, or null when the record has none
	 */
	public String[] getHGVSCodings() {
		String hgvs = info.get("HGVS");
		if (hgvs == null || hgvs.trim().isEmpty() || hgvs.trim().equals(".")) {
			return null;
		}
		List<String> codings = new ArrayList<String>();
		for (String piece : hgvs.split("\\),|\\)")) {
			piece = piece.trim();
			if (piece.startsWith(",")) {
				piece = piece.substring(1).trim();
			}
			if (piece.startsWith("(")) {
				piece = piece.substring(1);
			}
			if (!piece.isEmpty()) {
				codings.add(piece);
			}
		}
		return codings.isEmpty() ? null : codings.toArray(new String[codings.size()]);
	}

	/**
	 * Gets the HGVS coding of the selected effect (SEL_PRIMARY_EFF).
	 *
	 * @return the coding, or null when there is none
	 */
	public String getHGVSCoding() {
		String[] codings = getHGVSCodings();
		int index = getSelectedEffectIndex();
		if (codings == null || index < 0 || index >= codings.length) {
			return null;
		}
		return codings[index];
	}

	/**
	 * Gets the HGVS coding selected in the given record, without leading or trailing commas (left
	 * by an empty transcript or coding).
	 *
	 * @param entry
	 *            the record
	 * @return the coding, or null when there is none
	 */
	public String getHGVSCodingSelected(VcfEntry entry) {
		String coding = entry.getHGVSCoding();
		if (coding == null) {
			return null;
		}
		coding = coding.trim();
		while (coding.startsWith(",")) {
			coding = coding.substring(1).trim();
		}
		while (coding.endsWith(",")) {
			coding = coding.substring(0, coding.length() - 1).trim();
		}
		return coding;
	}

	private static String orDot(String s) {
		return (s == null || s.isEmpty()) ? "." : s;
	}

	/**
	 * Gives back the record as a VCF line (without line break), with the current values.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(chromosomeName).append('\t');
		sb.append(start < 0 ? "." : String.valueOf(start + 1)).append('\t');
		sb.append(orDot(id)).append('\t');
		sb.append(orDot(ref)).append('\t');
		sb.append(orDot(altsStr)).append('\t');
		sb.append(orDot(qualityStr)).append('\t');
		sb.append(orDot(filterPass)).append('\t');
		sb.append(orDot(getInfoStr()));
		if ((format != null && !format.isEmpty()) || !genotypeStrs.isEmpty()) {
			sb.append('\t').append(orDot(format));
			for (String g : genotypeStrs) {
				sb.append('\t').append(g);
			}
		}
		return sb.toString();
	}
}

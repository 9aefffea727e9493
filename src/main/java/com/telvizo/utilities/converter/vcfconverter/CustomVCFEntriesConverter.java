/*
 * Parses tab-separated VCF lines into CustomVcfEntry objects and saves them through the DAO, one
 * entry per record line. convertAndSaveCustomVcfEntries passes each record line to saveVCFEntry,
 * which calls convert and then the DAO. convert splits the fixed columns and the INFO field, and
 * typedValue types INFO values with the classes that setTriageAllColumns registered. The DAO must
 * be set before saving, and the triage columns before converting if INFO values are to be typed.
 */
package com.telvizo.utilities.converter.vcfconverter;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.tables.TriageColumn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the records of a VCF file in the variant database, one {@link CustomVcfEntry} a record.
 * <p>
 * The entry keeps CHROM and POS as its position, INDEL (a flag), State and the SOMATIC or DENOVO
 * flag (as the interpretation) in its own fields, and every other column (ID, REF, ALT, QUAL,
 * FILTER, FORMAT, the first sample as SAMPLE) and INFO field in its info map. When the triage
 * columns are given, an INFO value is stored as the class of the column that reads it (Double,
 * Integer, Float, Boolean; a value that does not parse is stored as that class's zero); other
 * values are stored as text. Notes are stored empty unless the record has them, Suppress as a
 * Boolean, IsKnownVariant as "0" unless the record has it.
 */
public class CustomVCFEntriesConverter {

	private IGPREntityDao dao;

	/**
	 * The class of each column, by the field name it reads.
	 */
	private Map<String, Class<?>> columnClasses = new HashMap<String, Class<?>>();

	/**
	 * @param dao the variant database DAO the entries are saved with
	 */
	public void setDao(IGPREntityDao dao) {
		this.dao = dao;
	}

	public IGPREntityDao getDao() {
		return dao;
	}

	/**
	 * @param triageColumns the columns of the triage table the records come from, which give the
	 *            class each INFO value is stored as
	 */
	public void setTriageAllColumns(List<TriageColumn> triageColumns) {
		// A new map replaces the old one, so columns from an earlier call are forgotten and a null
		// list leaves every INFO value as text; when two columns read the same field, the later
		// one's class wins.
		columnClasses = new HashMap<String, Class<?>>();
		if (triageColumns != null) {
			for (TriageColumn column : triageColumns) {
				if (column.getVcfColName() != null) {
					columnClasses.put(column.getVcfColName(), column.getColumnClass());
				}
			}
		}
	}

	/**
	 * Stores every record of a VCF file for a sample.
	 *
	 * @param sampleId the sample the records belong to
	 * @param vcfFilePath the VCF file
	 * @throws IOException when the file cannot be read or a record cannot be saved
	 */
	public void convertAndSaveCustomVcfEntries(String sampleId, String vcfFilePath) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(vcfFilePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Header lines (starting with "#") and blank lines are skipped; the first record
				// that fails to save stops the read, so the records before it stay saved.
				if (!line.startsWith("#") && !line.trim().isEmpty() && !saveVCFEntry(sampleId, line)) {
					throw new IOException("Could not save a record of " + vcfFilePath);
				}
			}
		}
	}

	/**
	 * Stores one VCF record for a sample. A line with fewer than the eight fixed VCF columns, or
	 * whose POS is not a number, is not stored.
	 *
	 * @param sampleId the sample the record belongs to
	 * @param vcfLine the record as a tab-separated VCF line
	 * @return false when the record could not be saved
	 */
	public boolean saveVCFEntry(String sampleId, String vcfLine) {
		CustomVcfEntry entry = convert(vcfLine);
		// A line that convert rejects counts as success, so the file read carries on past it.
		if (entry == null) {
			return true;
		}
		entry.setSampleID(sampleId);
		try {
			dao.saveEntity(entry);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Converts a VCF line into an entry.
	 *
	 * @return the entry, or null when the line is not a VCF record
	 */
	CustomVcfEntry convert(String vcfLine) {
		// split drops trailing empty strings, so a line whose INFO column and every column after
		// it are empty yields fewer than eight fields and is skipped.
		String[] fields = vcfLine.split("\t");
		if (fields.length < 8) {
			return null;
		}
		int pos;
		try {
			pos = Integer.parseInt(fields[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		CustomVcfEntry entry = new CustomVcfEntry();
		// The LinkedHashMap keeps insertion order: ID, REF, ALT, QUAL, FILTER, the INFO keys in
		// record order, then FORMAT, SAMPLE, Notes, Suppress, IsKnownVariant; a repeated key keeps
		// its first position with the last value.
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		String interpretation = "";
		boolean indel = false;
		String state = "";
		boolean suppress = false;
		String isKnownVariant = "0";
		String notes = "";

		info.put("ID", valueOrDot(fields[2]));
		info.put("REF", valueOrDot(fields[3]));
		info.put("ALT", valueOrDot(fields[4]));
		info.put("QUAL", valueOrDot(fields[5]));
		info.put("FILTER", valueOrDot(fields[6]));
		for (String infoField : fields[7].split(";")) {
			// Only the first '=' splits, so "ANN=a=b" gives key ANN and value "a=b".
			int equals = infoField.indexOf('=');
			String key = equals < 0 ? infoField : infoField.substring(0, equals);
			String value = equals < 0 ? null : infoField.substring(equals + 1);
			if (key.isEmpty() || key.equals(".")) {
				continue;
			}
			if (value == null) {
				// Bare flags other than INDEL, SOMATIC and DENOVO are dropped; a later SOMATIC,
				// DENOVO or INTERPRETATION replaces an earlier one, so "SOMATIC;INTERPRETATION=x"
				// gives x.
				if (key.equalsIgnoreCase("INDEL")) {
					indel = true;
				} else if (key.equalsIgnoreCase("SOMATIC") || key.equalsIgnoreCase("DENOVO")) {
					interpretation = key;
				}
				continue;
			}
			if (key.equalsIgnoreCase("State")) {
				state = value;
			} else if (key.equalsIgnoreCase("Suppress")) {
				suppress = Boolean.parseBoolean(value);
			} else if (key.equalsIgnoreCase("IsKnownVariant")) {
				isKnownVariant = value;
			} else if (key.equalsIgnoreCase("INTERPRETATION")) {
				interpretation = value;
			} else if (key.equalsIgnoreCase("Notes")) {
				notes = value;
			} else {
				// A key that has a value lands here unless it is one of the five above, so
				// "INDEL=1" is stored as an info value and does not set the indel flag.
				info.put(key, typedValue(key, value));
			}
		}
		info.put("FORMAT", fields.length > 8 ? valueOrDot(fields[8]) : ".");
		info.put("SAMPLE", fields.length > 9 ? valueOrDot(fields[9]) : ".");
		info.put("Notes", notes);
		info.put("Suppress", suppress);
		info.put("IsKnownVariant", isKnownVariant);

		entry.setChrom(fields[0].trim());
		entry.setPos(pos);
		entry.setIndel(indel);
		entry.setInterpretation(interpretation);
		entry.setState(state);
		entry.setSignedOff(false);
		entry.setInfo(info);
		return entry;
	}

	/**
	 * Converts an INFO value to the class of the column that reads it. DP4 and STDP4 are lists of
	 * counts and stay text.
	 */
	private Object typedValue(String key, String value) {
		Class<?> type = columnClasses.get(key);
		// Fields that no registered column reads keep their text.
		if (type == null || type.equals(String.class) || key.equalsIgnoreCase("DP4") || key.equalsIgnoreCase("STDP4")) {
			return value;
		}
		try {
			if (type.equals(Double.class)) {
				return Double.valueOf(value);
			} else if (type.equals(Integer.class)) {
				return Integer.valueOf(value);
			} else if (type.equals(Float.class)) {
				return Float.valueOf(value);
			} else if (type.equals(Boolean.class)) {
				return Boolean.valueOf(value);
			}
		} catch (NumberFormatException e) {
			if (type.equals(Double.class)) {
				return 0.0d;
			} else if (type.equals(Integer.class)) {
				return 0;
			} else if (type.equals(Float.class)) {
				return 0.0f;
			}
		}
		return value;
	}

	private static String valueOrDot(String value) {
		// Blank or whitespace-only columns become ".", the VCF sign for a missing value.
		String trimmed = value.trim();
		return trimmed.isEmpty() ? "." : trimmed;
	}
}

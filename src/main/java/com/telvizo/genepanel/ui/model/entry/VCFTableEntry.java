/*
 * Wraps one VcfEntry as a row of the variant triage table, reading display values for a
 * TriageColumn and writing cell edits back into the entry's INFO fields. The constructor gives the
 * entry a State INFO value when it has none. A read runs getValueAt(col, map), which parses the
 * index, sample count and SNP caller flag from the map, then getActualValue, which picks one
 * element out of split-row cells, then getCellValue, which fetches and reshapes the raw field
 * string, then getProperValue, which converts it to the column's datatype. The caller's map
 * carries table settings and is changed in place: categories get a trailing "" and consensus
 * request keys are removed once used. setValueAt also keeps the static
 * TriageUtil.usedCategoriesMap counts in step when a category changes.
 */
package com.telvizo.genepanel.ui.model.entry;

import ca.mcgill.mcb.pcingola.fileIterator.VcfFileIterator;
import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Row model over a single VcfEntry; every read and write goes straight to that entry, so several
 * tables sharing the VcfEntry see each other's edits.
 */
public class VCFTableEntry implements ITableEntry {

	/** vcfEntry field */
	private VcfEntry vcfEntry;

	/**
	 * Gets the vcf entry.
	 *
	 * @return the vcf entry
	 */
	public VcfEntry getVcfEntry() {
		return vcfEntry;
	}

	/**
	 * Sets the vcf entry.
	 *
	 * @param vcfEntry
	 *            the new vcf entry
	 */
	public void setVcfEntry(VcfEntry vcfEntry) {
		this.vcfEntry = vcfEntry;
	}

	/**
	 * Instantiates a new VCF table entry.
	 *
	 * @param vcfEntry
	 *            the vcf entry
	 */
	public VCFTableEntry(VcfEntry vcfEntry) {
		super();
		this.vcfEntry = vcfEntry;

		// A non-empty lowercase "state" INFO value is copied into an upper-case State entry, so
		// the check below finds it and keeps it.
		String state = vcfEntry != null && this.vcfEntry.getInfo() != null
				? (String) this.vcfEntry.getInfo().get("state") : "";
		if (state != null && state.length() != 0) {
			String stateValue = (String) this.vcfEntry.getInfo().get("state");
			this.vcfEntry.addInfo("State=" + stateValue);
		}

		// With no usable State the default is ALGORITHM_GENERATED, or Moved when IsKnownVariant is
		// exactly "2".
		if (this.vcfEntry.getInfo().get("State") == null
				|| ((String) this.vcfEntry.getInfo().get("State")).isEmpty()) {
			String newState = "ALGORITHM_GENERATED";
			if (this.vcfEntry.getInfo().containsKey("IsKnownVariant")
					&& ((String) this.vcfEntry.getInfo().get("IsKnownVariant")).equals("2")) {
				newState = "Moved";
			}
			// contains is a substring test on the raw INFO text, so an existing but empty State
			// key is updated in place rather than added a second time.
			if (this.vcfEntry.getInfoStr().contains("State")) {
				try {
					this.vcfEntry.updateInfo("State", newState);
				} catch (GPRException e) {
					e.printStackTrace();
				}
			} else {

				this.vcfEntry.addInfo("State=" + newState);
			}
		}
	}

	/**
	 * Gets the value at.
	 *
	 * @param col
	 *            the col
	 * @param index
	 *            the index
	 * @return the value at
	 */
	public Object getValueAt(TriageColumn col, int index, int triosTotal, boolean snpCaller,
			HashMap<Object, Object> map) {

		return getActualValue(col, index, triosTotal, snpCaller, map);
	}

	/**
	 * Gets the actual value.
	 *
	 * @param col
	 *            the col
	 * @param index
	 *            the index
	 * @return the actual value
	 */
	private Object getActualValue(TriageColumn col, int index, int triosTotal, boolean snpCaller,
			HashMap<Object, Object> map) {

		boolean splittable;
		String fileName;

		// A missing file name becomes "" and a missing splittable flag becomes false, so an empty
		// map reads every cell whole.
		fileName = map.get("vcf_FileName") != null ? (String) map.get("vcf_FileName") : "";

		splittable = map.get("splittable") != null ? Boolean.valueOf(map.get("splittable").toString()) : false;

		// The reordered trio lookup only applies to SNP caller output or files under a temp folder
		boolean snpCallerOrTemp = snpCaller || fileName.contains("\\temp\\");

		// Only split-row columns in a splittable table are cut per sample index; anything else
		// returns the whole cell from getCellValue.
		if (splittable && col != null && col.isSplitRow()) {
			Object cellVal;

			String replacedValue = null;

			// For split-row columns getCellValue returns the unconverted string, so the datatype
			// conversion is applied below to the chosen element only.
			cellVal = getCellValue(col, false, map);

			if (cellVal != null && !cellVal.toString().isEmpty()) {

				// triosTotal comes from _SPLIT_SAMPLES. Example with splitter ",": GTS
				// "0/1,1/1,0/0" gives "0/0" for index 1 and "1/1" for index 2, while index 0
				// leaves replacedValue null and the method returns null.
				if (snpCallerOrTemp && triosTotal > 2) {
					// For GTS, PL and GQ the values for index 1 and index 2
					// are swapped:
					// if index of column is 1, then give 2nd value
					// if index of column is 2, then give 1st value
					// any other index gives no value
					try {
					if (col.getVcfColName().equalsIgnoreCase("GTS") || col.getVcfColName().equalsIgnoreCase("PL")
							|| col.getVcfColName().equalsIgnoreCase("GQ")) {
						if (index == 1) {
							replacedValue = cellVal.toString().split(col.getSplitter())[index + 1];
						} else if (index == 2) {
							replacedValue = cellVal.toString().split(col.getSplitter())[index - 1];
						}
					} else {
						replacedValue = cellVal.toString().split(col.getSplitter())[index];
					}
					} catch (Exception e) {
						replacedValue = null;
					}

					// The literal text "null" counts as absent, the same as an empty string.
					if (replacedValue != null && !(replacedValue.equalsIgnoreCase("null"))
							&& !replacedValue.isEmpty()) {
						return getProperValue(col, replacedValue, false, map);
					} else {
						return null;
					}
				} else {

					try {
						// Outside the reordered case the element at the column's index is taken
						// directly, e.g. "5,9" with index 1 gives "9".
						replacedValue = cellVal.toString().split(col.getSplitter())[index];
					} catch (Exception e) {
						replacedValue = null;
					}

					if (replacedValue != null && !(replacedValue.equalsIgnoreCase("null"))
							&& !replacedValue.isEmpty()) {

						return getProperValue(col, replacedValue, false, map);
					} else {
						return null;
					}
				}
			} else {

				// An empty cell is passed back as the unconverted string rather than null.
				return getCellValue(col, false, map);
			}
		}
		return getCellValue(col, false, map);
	}

	/**
	 * Gets the cell value.
	 *
	 * @param col
	 *            the col
	 * @return the cell value
	 */
	public Object getCellValue(TriageColumn col, boolean raw, HashMap<Object, Object> map) {

		String val;
		// With no column the map's SINGLE_CONSENSUS or DUPLEX_CONSENSUS key acts as a one-shot
		// request: it is removed after use, and SINGLE is served first when both are present.
		if (col == null) {
			Object singleConsensus = null;
			if (map.containsKey("SINGLE_CONSENSUS") && vcfEntry.getInfo().get("SINGLE_CONSENSUS") != null) {
				singleConsensus = new Field("SINGLE_CONSENSUS").getFieldString(vcfEntry);
				map.remove("SINGLE_CONSENSUS");
				return singleConsensus;
			}
			if (map.containsKey("DUPLEX_CONSENSUS") && vcfEntry.getInfo().get("DUPLEX_CONSENSUS") != null) {
				Object duplexConsensus = new Field("DUPLEX_CONSENSUS").getFieldString(vcfEntry);
				map.remove("DUPLEX_CONSENSUS");
				return duplexConsensus;
			}
			return null;
		}
		// The category list is padded with a trailing "" and stored back in the map;
		// getProperValue relies on that last slot as the fallback for unknown indexes.
		String[] categories = map.get("categories") != null ? (String[]) map.get("categories") : new String[0];

		if (categories.length > 0) {
			List<String> list = new ArrayList<String>(Arrays.asList(categories));
			if (!list.contains("")) {
				list.add("");
			}
			categories = list.toArray(categories);
			map.put("categories", categories);
		}
		categories = map.get("categories") != null ? (String[]) map.get("categories") : new String[0];

		String sampleType = map.get("sampleType") != null ? (String) map.get("sampleType") : "";

		String vcfFieldName = col.getVcfColName();

		Field field;
		// Raw depth columns read the INFO field named by their column id instead of DP.
		if (vcfFieldName.equals("DP") && (col.getColumnId().equals("TrioRead_Depth(Raw)")
				|| col.getColumnId().equals("PairRead_Depth(Raw)") || col.getColumnId().equals("AIORead_Depth(Raw)"))) {
			field = new Field(col.getColumnId());
		} else {
			field = new Field(vcfFieldName);

		}
		// Missing fields should not throw here; null, "." and "@" are all turned into "" below.
		field.setExceptionIfNotFound(false);

		val = field.getFieldString(vcfEntry);

		// SAMPLE_TYPE is taken from the map for the whole table, not from the entry.
		if (vcfFieldName.equals("SAMPLE_TYPE")) {
			val = sampleType;
		}

		if (val == null || val.equals(".") || val.equalsIgnoreCase("@")) {
			val = "";
		}

		// Every "chr" occurrence is removed, so "chr7" displays as "7".
		if (col.getTriageColName().equals(Messages.getMessage("CHROM")) && val.contains("chr")) {
			val = val.replace("chr", "");
		}

		// Allele frequencies are parsed as doubles and reformatted by TriageUtil.formatDouble,
		// except for the ALLELE_FREQUENCY4.1 column, which keeps its raw text.
		if (col.getTriageColName().equals(Messages.getMessage("ALLELE_FREQUENCY"))
				&& !col.getColumnId().equals("ALLELE_FREQUENCY4.1")) {
			if (val != null && !val.isEmpty()) {
				Double a = Double.parseDouble(val);

				val = TriageUtil.formatDouble(a);

			}

		} else if (col.getVcfColName().equals("ONESEQ_DESIGN_TYPE")) {

			String key = "";
			// The properties map display keys to lists of values joined by "###!!"; the first key
			// without "_id" whose list contains the cell value is found, and its "<key>_id" entry
			// gives the message key. Key order comes from the hash set, so if several keys match,
			// which one wins is not fixed.
			Properties annotations = map.get("annotationNamesFromProperties") != null
					? (Properties) map.get("annotationNamesFromProperties") : null;
			if (!val.isEmpty() && annotations != null) {
				final String fieldStr = val;
				List<Object> idList = annotations.keySet().stream().filter(name -> {
					Object value = annotations.get(name);
					return value != null ? Arrays.stream(value.toString().split("###!!")).anyMatch(
							t -> t.equals(fieldStr) && !name.toString().contains("_id")) : false;
				}).collect(Collectors.toList());

				if (idList != null && idList.size() > 0 && idList.get(0) != null) {
					key = annotations.get(Integer.parseInt(idList.get(0).toString()) + "_id").toString();
				} else if (!val.isEmpty() && annotations.get(val + "_id") != null) {
					key = annotations.get(val + "_id").toString();
				}
			}
			// With no matching message key the raw field value is shown unchanged.
			val = !key.isEmpty() ? Messages.getMessage(key) : val;
		} else if (col.getVcfColName().equals("State")) {
			// State is read directly from INFO, and only ALGORITHM_GENERATED is swapped for a
			// localized message.
			String vcfValue = (String) vcfEntry.getInfo().get("State");
			val = vcfValue;
			if (vcfValue.equals("ALGORITHM_GENERATED")) {
				val = Messages.getMessage(152160);
			}

		}
		// MULTI_VALUED cells hold comma-separated lists from which the column's index selects one
		// entry.
		if (col.getColType().equals(TriageColumn.COL_TYPE.MULTI_VALUED.toString())) {

			int index = col.getIndex();

			if (col.isSplitRow()) {
				index = col.getIndex();
				if (val != null && !val.isEmpty()) {
					if (col.getRecordType() != null && col.getRecordType().equals("Trio")) {

						if (col.isOlderVersion()) {
							// Older format: the three value lists are packed in one field, separated by ';'
							String[] arr = val.split(";");

							// Example: "1,2,3;4,5,6;7,8,9" with index 1 gives "2:8:5", ordered
							// first list, third list, second list.
							String[] moStr = arr[0].split(",");
							String[] apStr = arr[1].split(",");
							String[] foStr = arr[2].split(",");

							val = moStr[index] + ":" + foStr[index] + ":" + apStr[index];
						} else {
							// Newer format: father and mother values come from separate INFO fields
							String DP4_FATHER = vcfEntry.getInfo("DP4_FATHER");
							// Result is own value, father, mother at the same index, e.g. "4,5"
							// with DP4_FATHER "1,2" and DP4_MOTHER "7,8" at index 0 gives "4:1:7".
							String DP4_MOTHER = vcfEntry.getInfo("DP4_MOTHER");
							String[] dp4Str = val.split(",");

							String[] moStr = DP4_MOTHER.split(",");
							String[] foStr = DP4_FATHER.split(",");

							val = dp4Str[index] + ":" + foStr[index] + ":" + moStr[index];
						}

					} else if (col.getRecordType() != null && col.getRecordType().equals("Pair")) {

						// Example: "10,20" with DP4N "3,4" at index 1 gives "20:4"; without DP4N
						// it gives "20: ".
						String[] arr = val.split(",");
						String DP4N = vcfEntry.getInfo("DP4N");
						if (vcfEntry.getInfo("DP4N") != null) {
							String[] apStr = DP4N.split(",");
							val = arr[index] + ":" + apStr[index];
						} else {
							val = arr[index] + ": ";
						}

					}
				} else {
					// Empty cells still get colon placeholders so the split columns line up.
					if ("Trio".equals(col.getRecordType())) {
						val = " :  : ";
					} else if ("Pair".equals(col.getRecordType())) {
						val = " :  ";
					}
				}
			} else {

				// With a leading comma the first element is empty, so ",5,6" gives "" for index 0
				// and "5" for index 1. Any index past the end gives "", e.g. "a,b" at index 3.
				String[] arr = val.split(",");
				int arlength = arr.length;
				boolean startWithComma = false;
				if (val.startsWith(",")) {
					startWithComma = true;
				}

				if (startWithComma) {
					if (index == 0) {
						val = "";
					} else if (arr.length > index) {
						val = arr[index];
					} else {
						val = "";
					}
				} else if (arlength < index + 1) {
					val = "";
				} else {
					val = arr[index];
				}
			}
		}

		// For HGVS_P, restore '=' from '~' and ',' from '|'
		if (val != null && !val.isEmpty()
				&& col.getTriageColName().equalsIgnoreCase(TriageColumnNames.HGVS_P.getDisplayName())) {
			val = val.replace("~", "=").replace("|", ",");
		}

		// Split-row values stay strings here because getActualValue converts them after picking an
		// element.
		if (!col.isSplitRow()) {
			return getProperValue(col, val, raw, map);
		} else {
			return val;
		}
	}

	/**
	 * Gets the proper value.
	 *
	 * @param col
	 *            the col
	 * @param val
	 *            the val
	 * @param raw
	 *            whether to return the raw index instead of the display text
	 * @param map
	 *            the map holding the categories
	 * @return the proper value
	 */
	private Object getProperValue(TriageColumn col, String val, boolean raw, HashMap<Object, Object> map) {

		// Conversion is chosen by the column's declared datatype; several branches return null or
		// "" for blank input instead of throwing.
		TriageColumnType type = col.getDatatype();

		String[] categories;

		switch (type) {
		case BOOLEAN:
			// Citation counts become flags: "3.0" gives true, "0" gives false, and non-numeric
			// text gives "".
			if (col.getVcfColName().equalsIgnoreCase("PUBMED_CITATIONS")) {
				try {
					if (Double.valueOf(val).intValue() >= 1) {
						return true;
					}
					return false;
				} catch (Exception e) {

					return "";
				}
			} else {
				// Boolean.valueOf yields true only for "true" in any case; everything else is
				// false.
				return Boolean.valueOf(val);
			}
		case CATEGORY:
			// Non-integer text is not an index and is returned with VCF escapes converted back to
			// normal characters.
			Integer intVal;
			try {
				intVal = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				return GenePanelUtility.convertVCFCharsTONormal(val);

			}

			categories = map.get("categories") != null ? (String[]) map.get("categories") : new String[0];
			int index = -1;

			if (val.equalsIgnoreCase("")) {
				return categories[categories.length - 1];
			} else if (val.equalsIgnoreCase("true")) {
				return "";
			}
			// Example: categories {"A","B",""} turn "1" into "B" and "7" into the trailing "".
			// With raw set, the integer index itself is returned for sorting or comparison.
			index = Double.valueOf(val).intValue();

			if (raw) {
				return index;
			}

			if (categories == null || categories.length == 0) {
				return "";
			}

			if (index > -1 && index < categories.length) {
				return categories[index];
			} else {
				return categories[categories.length - 1];
			}
		case INTEGER:
			// Decimals are truncated, so "3.7" gives 3; blank or unparseable text gives null.
			if (!val.isEmpty()) {
				try {
					return Double.valueOf(val).intValue();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}

		case STRING:
			return val;

		// Blank GLOBAL_MAF shows as ""; every other FORMATTED_DECIMAL falls through to DOUBLE,
		// where blank gives null.
		case FORMATTED_DECIMAL:
			if (col != null && col.getVcfColName() != null && col.getVcfColName().equalsIgnoreCase("GLOBAL_MAF")) {
				if (val == null || val.trim().isEmpty()) {
					return "";
				}
			}
		case DOUBLE:

			if (!val.isEmpty()) {
				try {
					return Double.valueOf(val);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}

		case FLOAT:
			if (!val.isEmpty()) {
				try {
					return Float.valueOf(val);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		case NOTE:
			if (val != null) {
				// Reverses the escaping done by setValueAt for notes: "//@" becomes a space, "//&"
				// becomes "=" and "//%" becomes ";".
				val = val.trim().replaceAll("//\\@", " ").replaceAll("//\\&", "=").replaceAll("//\\%", ";");
			}
			return val;

		case IS_KNOWN_VAR:
			// Blank counts as 0; the values 1, 2 and anything else each map to their own message
			// label, and raw returns the number.
			int index1 = 0;
			if (!val.isEmpty()) {
				index1 = Double.valueOf(val).intValue();
			}

			if (raw) {
				return index1;
			} else {
				if (index1 == 1) {
					return Messages.getMessage(151671);
				} else if (index1 == 2) {
					return Messages.getMessage(151672);

				} else {
					return Messages.getMessage(151670);

				}
			}
		default:
			return val;
		}

	}

	@Action
	public Task<?, ?> addToSupressionTrack() {
		// The dialog task receives the variant's chromosome number, start and end under the keys
		// chrom, start and end.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("chrom", getChromosomeNum());
		map.put("start", getStart());
		map.put("end", getEnd());
		return (Task<?, ?>) MostUsedBeans.getCommandManager().getCommandTask("openAddVariantsToSupressionListDialog",
				map);
	}

	@Override
	public Object getValueAt(TriageColumn col, HashMap<Object, Object> map) {

		// A missing or unparseable INDEX, _SPLIT_SAMPLES or SNPCALLER leaves the defaults 0, 0 and
		// false.
		int idx = 0;
		int splitThresHold = 0;
		boolean snpCaller = false;

		if (map.containsKey("INDEX")) {
			try {
				idx = Integer.parseInt(map.get("INDEX").toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (map.containsKey("_SPLIT_SAMPLES")) {
			try {
				splitThresHold = Integer.parseInt(map.get("_SPLIT_SAMPLES").toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The SNPCALLER value may be null; the catch below covers that case
		if (map.containsKey("SNPCALLER")) {
			try {
				snpCaller = Boolean.valueOf(map.get("SNPCALLER").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return getValueAt(col, idx, splitThresHold, snpCaller, map);
	}

	@Override
	public void setValueAt(Object value, TriageColumn col, HashMap<Object, Object> map) {
		// A null value is ignored, so there is no way to clear a cell by passing null.
		if (value != null) {

			String[] categories = (String[]) map.get("categories");

			if (categories != null && categories.length > 0) {
				List<String> list = new ArrayList<String>(Arrays.asList(categories));
				if (!list.contains("")) {
					list.add("");
				}
				categories = list.toArray(categories);
				map.put("categories", categories);
			}
			categories = (String[]) map.get("categories");

			String columnName = col.getVcfColName();

			String colName = col.getTriageColName();

			String val = value.toString();

			// Blank input is ignored except for Category, Notes and Interpretation, which may be
			// cleared.
			if (val.trim().isEmpty() && !colName.equals(TriageColumnNames.CATEGORY.getDisplayName())
					&& !colName.equalsIgnoreCase(TriageColumnNames.NOTES.getDisplayName())
					&& !colName.equalsIgnoreCase(TriageColumnNames.INTERPRETATION.getDisplayName())) {
				return;
			}

			// handle category separately
			if (colName.equals(TriageColumnNames.CATEGORY.getDisplayName())) {
				// Categories are stored in the EFF INFO field, and a value equal to the current
				// display text writes nothing.
				columnName = "EFF";
				String oldStr = (String) getValueAt(col, map);

				if (val.equals(oldStr)) {
					return;
				}

				String newCatMapStr = null;
				String oldCatMapStr = null;
				// Only values with exactly one "-" count toward usage; the part after it is the
				// key, e.g. "A-B" counts as "B".
				if (!val.trim().isEmpty()) {
					String[] arr = val.split("-");
					if (arr.length == 2) {
						newCatMapStr = GenePanelUtility.convertVCFCharsTONormal(arr[1]);
					}
				}

				if (!oldStr.trim().isEmpty()) {
					String[] arr = oldStr.split("-");
					if (arr.length == 2) {
						oldCatMapStr = GenePanelUtility.convertVCFCharsTONormal(arr[1]);
					}

				}
				// The new category's usage count is raised by one, or set to 1 if it has none; the
				// old one is lowered and removed at zero. Example: {B:2}, changing "x-B" to "y-C"
				// leaves {B:1, C:1}.
				if (newCatMapStr != null
						&& TriageUtil.usedCategoriesMap.containsKey(newCatMapStr != null ? newCatMapStr.trim() : null)) {
					int count = TriageUtil.usedCategoriesMap.get(newCatMapStr != null ? newCatMapStr.trim() : null);
					count = count + 1;
					TriageUtil.usedCategoriesMap.put(newCatMapStr != null ? newCatMapStr.trim() : null, count);
					if (count == 0) {
						TriageUtil.usedCategoriesMap.remove(newCatMapStr != null ? newCatMapStr.trim() : null);
					}
				} else if (newCatMapStr != null && !newCatMapStr.trim().isEmpty()) {
					TriageUtil.usedCategoriesMap.put(newCatMapStr.trim(), 1);
				}

				if (oldCatMapStr != null
						&& TriageUtil.usedCategoriesMap.containsKey(oldCatMapStr != null ? oldCatMapStr.trim() : null)) {
					int count = TriageUtil.usedCategoriesMap.get(oldCatMapStr != null ? oldCatMapStr.trim() : null);
					count = count - 1;
					TriageUtil.usedCategoriesMap.put(oldCatMapStr != null ? oldCatMapStr.trim() : null, count);
					if (count == 0) {
						TriageUtil.usedCategoriesMap.remove(oldCatMapStr != null ? oldCatMapStr.trim() : null);
					}
				} else if (oldCatMapStr != null && !oldCatMapStr.trim().isEmpty()) {
					TriageUtil.usedCategoriesMap.put(oldCatMapStr.trim(), 1);
				}

				TriageUtil.usedCategoriesMap.get(val);
				TriageUtil.usedCategoriesMap.get(oldStr);

				// Example: old "a-B" and new "c-D E" write "Category=a-B/Category=c-D//@E"; spaces
				// are escaped only in the new value.
				val = "Category=" + oldStr + "/Category=" + val.replaceAll(" ", "//\\@");
			}

			// Edits to the HGVS column are stored in SEL_PRIMARY_EFF.
			if (columnName.equals("HGVS")) {
				columnName = "SEL_PRIMARY_EFF";
			}

			try {
				if (colName.equalsIgnoreCase(TriageColumnNames.NOTES.getDisplayName())) {
					// Escaping "=" and ";" keeps a note inside one INFO key=value pair;
					// getProperValue's NOTE case undoes it.
					val = val.replaceAll(" ", "//\\@").replaceAll("=", "//\\&").replaceAll(";", "//\\%");
				} else if (colName.equals(TriageColumnNames.INTERPRETATION.getDisplayName())) {
					// "Blank" writes an empty Interpretation, other blank text leaves it
					// untouched, and both return before the header step.
					if (val.equals("Blank")) {
						vcfEntry.updateInfo(columnName, " ".trim());
						return;
					}

					else if (val.trim().equals("")) {
						return;
					}

					vcfEntry.updateInfo(columnName, val.trim());
					return;
				}
				vcfEntry.updateInfo(columnName, val.trim());

				// Suppress and Notes values also get an INFO header declared through addHeader.
				if (colName.equals(TriageColumnNames.SUPPRESS.getDisplayName())
						|| colName.equals(TriageColumnNames.NOTES.getDisplayName())) {
					addHeader(columnName);
				}
			} catch (GPRException e) {
				// A failed INFO update is reported in an error dialog and the entry keeps its
				// previous value.
				JOptionPane.showMessageDialog(null, Messages.getMessage(150639),
						Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public int getChromosomeNum() {
		// The numeric chromosome is cast to int, dropping any fraction.
		return (int) vcfEntry.getChromosomeNum();
	}

	@Override
	public int getStart() {
		return vcfEntry.getStart();
	}

	@Override
	public int getEnd() {
		return vcfEntry.getEnd();
	}

	private void addHeader(String api_name) {
		VcfFileIterator file = vcfEntry.getVcfFileIterator();

		// The header is added only for an entry with a known file iterator, when that file's
		// fields lack the Suppress column and the suppress-header flag is not set. It declares
		// ID=api_name, Number=A and Type=String.
		if (file != null && !file.getVCFFields().contains(TriageColumnNames.SUPPRESS.getDisplayName())
				&& !file.isSuppressHeaderAdded()) {
			file.addHeader("##INFO=<ID=" + api_name + ",Number=A,Type=String,Description=\"" + api_name + "\">");
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two entries are equal when chromosome, start, trimmed REF and trimmed ALT text all
		// match. A chromosome number of 0 or less is replaced by the ChromosomeUtil sequence
		// number plus one, so named contigs can still be compared.
		boolean status = false;
		VCFTableEntry entry = (VCFTableEntry) o;
		if (entry != null) {
			double chromN = getVcfEntry().getChromosomeNum();
			if (chromN <= 0) {
				chromN = ChromosomeUtil.getSequenceNumberForChromosome(vcfEntry.getChromosomeName()) + 1;
			}
			int chromNum2 = entry.getChromosomeNum();

			if (chromNum2 <= 0) {
				chromNum2 = ChromosomeUtil.getSequenceNumberForChromosome(entry.getVcfEntry().getChromosomeName()) + 1;
			}

			if (chromN == chromNum2 && getVcfEntry().getStart() == entry.getStart()
					&& getVcfEntry().getRef().trim().equals(entry.getVcfEntry().getRef().trim())
					&& getVcfEntry().getAltsStr().trim().equals(entry.getVcfEntry().getAltsStr().trim())) {
				status = true;
			}
		}
		return status;
	}

	@Override
	public int getType() {
		// VCF entries report type 0

		return 0;
	}

	@Override
	public RuleEntry getRuleEntry(ActionName actionName) {

		// Builds the rule from the wrapped VcfEntry through TriageUtil for the given action.
		return TriageUtil.createRuleEntryFromVCFEntry(actionName, getVcfEntry());
	}

	@Override
	public String getChr() {
		// Unlike the CHROM cell, this returns the name as stored, with any "chr" prefix kept.
		return getVcfEntry().getChromosomeName();
	}
}

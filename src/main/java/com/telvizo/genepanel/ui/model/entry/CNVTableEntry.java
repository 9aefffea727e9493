/*
 * Table row for one CNV record, backed by a map from column name to value. The constructor adopts
 * the caller's map and derives chromosome, start, stop, log ratio and deletion/LOH flags from its
 * "CHROM", "loc.start", "loc.end", "logRatio" and "Aberration" entries. getValueAt converts stored
 * strings to Integer, Double, rounded read depth, decoded notes or Boolean depending on the
 * column. setValueAt encodes notes and writes into the same map. The call type derived from the
 * flags feeds both getCallType and the RuleEntry built for an action, and toString emits a fixed
 * tab-separated record from the map.
 */
package com.telvizo.genepanel.ui.model.entry;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Table entry representing a single CNV record.
 */
public class CNVTableEntry extends StreamBed implements ITableEntry {

	private Map<String, Object> data = new HashMap<String, Object>();

	/**
	 * Creates an entry from a single CNV record.
	 * 
	 * @param row
	 *            {@link Map}&lt;{@link String}, {@link Object}&gt; where key is
	 *            Column Name and Value is its corresponding Value
	 */
	public CNVTableEntry(Map<String, Object> row) {
		// The row map is kept by reference (not copied) and must already hold the keys parse
		// reads, or the constructor throws.
		super();
		this.setData(row);
		parse();
	}

	@Override
	public Object getValueAt(TriageColumn column, HashMap<Object, Object> vcfinfo) {

		String colKey = column.getVcfColName();
		try {
			// Integer columns other than read depth, score and log ratio are parsed as Integer; a
			// missing or non-integer value shows as an empty string.
			if (column.getDatatype() == TriageColumnType.INTEGER
					&& !colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_READ_DEPTH.getColumnInstance().getVcfColName())
					&& !colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_SCORE.getColumnInstance().getVcfColName())
					&& !colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_LOG_RATIO.getColumnInstance().getVcfColName())) {
				try {
					return Integer.valueOf(this.getData().get(colKey).toString());
				} catch (Exception e) {
					return "";
				}
			}
			if (colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_SCORE.getColumnInstance().getVcfColName())
					|| colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_LOG_RATIO.getColumnInstance().getVcfColName())) {
				try {
					return Double.parseDouble(String.valueOf(this.getData().get(colKey)));
				} catch (Exception e) {
					return "";
				}
			}
			// Read depth is parsed as a double and passed through TriageUtil.round; an unparsable
			// value gives "".
			if (colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.CNV_READ_DEPTH.getColumnInstance().getVcfColName())) {
				try {
					Double readDepth = Double.parseDouble(String.valueOf(this.getData().get(colKey)));
					return TriageUtil.round(readDepth);
				} catch (Exception e) {
					return "";
				}
			}
			// Every column except Suppress returns the raw map value, which is null when the key
			// is absent.
			if (!colKey.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.SUPPRESS.getColumnInstance().getVcfColName())) {
				// The key check is case-sensitive "Notes", while setValueAt selects notes by
				// display name and stores them under the column's VCF name.
				if (colKey.equals("Notes") && this.getData().keySet().contains(colKey) && this.getData().get(colKey) != null) {
					String notes = this.getData().get(colKey).toString();
					if (notes != null) {
						return notes.trim().replaceAll("//\\@", " ").replaceAll("//\\&", "=").replaceAll("//\\%", ";");
					}
				}
				return this.getData().get(colKey);
			}
			// Boolean.valueOf(String) does not throw: "true" in any case gives true, and anything
			// else, including an absent value read as "null", gives false.
			try {
				return Boolean.valueOf(String.valueOf(this.getData().get(colKey)));
			} catch (Exception e) {
			}
			return "";
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	public void setValueAt(Object oValue, TriageColumn column, HashMap<Object, Object> vcfinfo) {

		if (oValue == null) {
			return;
		}

		String vcfColName = column.getVcfColName();
		String triageColName = column.getTriageColName();

		String value = oValue.toString();
		// Spaces, '=' and ';' in non-blank notes are replaced with the markers that getValueAt
		// reverses, so a round trip returns the trimmed text.
		if (!value.trim().isEmpty() && triageColName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
			value = value.replaceAll(" ", "//\\@").replaceAll("=", "//\\&").replaceAll(";", "//\\%");
		}
		this.updateInfo(vcfColName, value.trim());
	}

	public void updateInfo(String key, String value) {
		this.data.put(key, value);
	}

	@Override
	public int getChromosomeNum() {
		if (data.get("CHROM") != null) {
			return getChrNum((String) data.get("CHROM"));
		} else {
			if (chr != null) {
				return getChrNum(chr);
			} else {
				return 0;
			}
		}
	}

	@Override
	public int getEnd() {
		return this.stop;
	}

	/**
	 * @return the data
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * Same mapping as in AIOSummaryEntry: "chrX" gives 23, "chrY" 24, "chrM" 25; otherwise the
	 * text after the first three characters must be an integer, as in "chr12" giving 12.
	 */
	private int getChrNum(String chrName) {
		
		if (chrName.equalsIgnoreCase("chrx")) {
			return 23;
		} else if (chrName.equalsIgnoreCase("chry")) {
			return 24;
		} else if (chrName.equalsIgnoreCase("chrm")) {
			return 25;
		} else {
			return Integer.parseInt(chrName.substring(3, chrName.length()));
		}
	}

	private void parse() {
		this.chr = (String) this.data.get("CHROM");
		// loc.start and loc.end must be decimal integer strings; a missing or non-numeric value
		// throws NumberFormatException during construction.
		this.start = Integer.parseInt((String) this.data.get("loc.start"));
		this.stop = Integer.parseInt((String) this.data.get("loc.end"));
		String logr = (String) this.data.get("logRatio");
		
		// A missing logRatio throws here; "NA" in any case becomes NaN rather than failing.
		if(logr.equalsIgnoreCase("NA")){
			this.logRatio = Double.NaN;
		} else {
			this.logRatio = Double.parseDouble(logr);
		}
		
		// A null Aberration throws NullPointerException, and matching is case-sensitive, so "del"
		// falls into default and is marked LOH.
		switch ((String) this.data.get("Aberration")) {
		case "AMP":
			// AMP and GAIN clear both flags. DEL, LOSS and DELETION only set the deletion flag.
			// LOH and unmatched values only set LOH, leaving any other flag as it was.
			this.setDel(false);
			this.setLOH(false);
			break;
		case "DEL":
			this.setDel(true);
			break;
		case "LOSS":
			this.setDel(true);
			break;
		case "GAIN":
			this.setDel(false);
			this.setLOH(false);
			break;
		case "DELETION":
			this.setDel(true);
			break;
		case "LOH":
			this.setLOH(true);
			break;
		default:
			this.setLOH(true);
			break;
		}
	}

	public String getCallType() {
		// Deletion is checked before amplification, and LOH then overrides either. So an entry
		// with both the deletion and LOH flags reports the LOH message, and an entry with no flag
		// set reports "NA".
		String callTypeDisplay = "NA";

		if (this.isDel())
			callTypeDisplay = Messages.getMessage(152074);
		else if (this.isAmp())
			callTypeDisplay = Messages.getMessage(152073);

		if (this.isLOH())
			callTypeDisplay = Messages.getMessage(152075);

		return callTypeDisplay;
	}

	@Override
	public RuleEntry getRuleEntry(ActionName action) {
		// Non-SUPPRESS actions keep this two-argument rule and are printed to standard output;
		// SUPPRESS replaces it with the single-argument constructor.
		RuleEntry re = new RuleEntry(action.getActionName(), null);
		switch (action) {
		case SUPPRESS:

		{
			re = new RuleEntry(ActionName.SUPPRESS.getActionName());
		}
			break;
		default:
			System.out.println(action);
			break;
		}

		// Each rule, whatever the action, carries this entry's coordinates and its call type from
		// getCallType.
		re.setChr(this.getChr());
		re.setStart(this.getStart());
		re.setStop(this.getStop());
		re.setType(this.getCallType());

		return re;
	}

	@Override
	public String toString() {

		// Absent Notes print as empty, absent Suppress as "false" and absent CHR_INDEL_ARM as
		// empty. Other absent keys print as "null".
		String notes = this.data.get("Notes") != null ? (String) this.data.get("Notes") : "";
		String suppress = this.data.get("Suppress") != null ? (String) this.data.get("Suppress") : "false";

		return this.data.get("ID") + "\t" + this.chr + "\t" + this.getStart() + "\t" + this.getStop() + "\t" + this.data.get("Aberration") + "\t"
				+ this.data.get("readdepth.score") + "\t" + this.data.get("numhits.score") + "\t" + this.data.get("logRatio") + "\t"
				+ this.data.get("GeneNames") + "\t" + (this.data.get("CHR_INDEL_ARM") == null ? "" : this.data.get("CHR_INDEL_ARM")) + "\t" + notes + "\t"
				+ suppress;
	}

}

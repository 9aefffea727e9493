/*
 * Table row for one tab-separated summary line giving a gene name, CNV, SNP and transcript counts,
 * optionally followed by chromosome, start and stop. The constructor parses the line into fields
 * and default coordinates. getValueAt maps four fixed column keys to the counts, setValueAt
 * encodes notes before storing them, and toString writes the coordinates first, then the gene and
 * counts. The chromosome number used for ordering comes from an inherited info entry if present,
 * else from the parsed chromosome.
 */
package com.telvizo.genepanel.ui.model.entry;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;

import java.util.HashMap;

public class AIOSummaryEntry extends StreamBed implements ITableEntry {

	private String line;
	private String cnvCount;
	private String snpCount;
	private String transCount;
	private String geneName;

	/**
	 * The three markers stand in for space, ';' and '=' in stored notes; CNVTableEntry.getValueAt
	 * undoes the same markers for the Notes key.
	 */
	public static final transient String REPLACER_FOR_SPACE = "//\\@";
	public static final transient String REPLACER_FOR_SEMI_COLON = "//\\%";
	public static final transient String REPLACER_FOR_EQUAL = "//\\&";

	public AIOSummaryEntry(String line, int lineCount) {
		super();
		this.line = line;
		this.parse();

	}

	/**
	 * The first four fields are read outside the try block, so a line with fewer than four
	 * tab-separated fields throws from the constructor.
	 */
	private void parse() {
		String[] values = this.line.split("\t");
		int headerCount = 0;
		// Placeholder coordinates chr1:1-2 remain when the line has no coordinate columns.
		this.chr = "chr1";
		this.start = 1;
		this.stop = 2;
		
		//GeneName	CNV	SNP	Trans
		this.setGeneName(values[headerCount++]);		
		this.setCnvCount(values[headerCount++]);
		this.setSnpCount(values[headerCount++]);
		this.setTransCount(values[headerCount++]);
		// Missing or non-numeric coordinate columns are printed and skipped. Fields set before the
		// failure keep their new values and the rest keep the defaults.
		try {
			this.setChr(values[headerCount++]);
			this.setStart(Integer.parseInt(values[headerCount++]));
			this.setStop(Integer.parseInt(values[headerCount++]));
		}catch(Exception e){
			System.err.println(e);
		}
	}

	public Object getValueAt(TriageColumn column, HashMap<Object, Object> vcfinfo) {

		String colKey = column.getVcfColName();
        if (colKey.equalsIgnoreCase("AIO_GENE")) {
            return this.getGeneName();
        } else if (colKey.equalsIgnoreCase("AIO_CNV")) {
            return this.getCnvCount();
        } else if (colKey.equalsIgnoreCase("AIO_SNP")) {
            return this.getSnpCount();
        } else if (colKey.equalsIgnoreCase("AIO_TRANS")) {
            return this.getTransCount();
        }

        // Any other column key yields an empty string rather than null.
        return "";
    }

	public void setValueAt(Object oValue, TriageColumn column, HashMap<Object, Object> vcfinfo) {
		if (oValue == null) {
			return;
		}
		String vcfColName = column.getVcfColName();
		String triageColName = column.getTriageColName();

		String value = oValue.toString();
		// Only non-blank Notes values are encoded. The value is trimmed and passed to the
		// inherited updateInfo under the column's VCF name.
		if (!value.trim().isEmpty()
				&& triageColName
						.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
			value = value.replaceAll(" ", REPLACER_FOR_SPACE)
					.replaceAll("=", REPLACER_FOR_EQUAL)
					.replaceAll(";", REPLACER_FOR_SEMI_COLON);
		}
		this.updateInfo(vcfColName, value.trim());
	}

	@Override
	public String toString() {
		// Output order (chr, start, stop, gene, CNV, SNP, trans) differs from the input order
		// parsed above and ends with a trailing tab.
		return getChr() + "\t" + getStart() + "\t" + getStop() + "\t" + getGeneName() + "\t" + getCnvCount() + "\t"
				+ getSnpCount() + "\t" + getTransCount() + "\t";
	}

	@Override
	public int getChromosomeNum() {
        if (info.get("CHROM") != null) {
            return getChrNum((String) info.get("CHROM"));
        } else {
            if (chr != null) {
                return this.getChrNum(chr);
            } else {
                return 0;
            }
        }
	}

	/**
	 * Maps chrX to 23, chrY to 24 and chrM to 25 in any case. Otherwise it parses everything after
	 * the first three characters, so "chr7" gives 7, and a name like "7" or "chrUn" throws
	 * NumberFormatException.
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

	@Override
	public RuleEntry getRuleEntry(ActionName action) {
		// No rule is produced for any action.
		return null;
	}

	@Override
	public int getEnd() {
		return this.stop;
	}

	/**
	 * @return the geneName
	 */
	public String getGeneName() {
		return geneName;
	}

	/**
	 * @param geneName
	 *            the geneName to set
	 */
	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}

	
	/**
	 * @return the transCount
	 */
	public String getTransCount() {
		return transCount;
	}

	/**
	 * @param transCount the transCount to set
	 */
	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}

	/**
	 * @return the snpCount
	 */
	public String getSnpCount() {
		return snpCount;
	}

	/**
	 * @param snpCount the snpCount to set
	 */
	public void setSnpCount(String snpCount) {
		this.snpCount = snpCount;
	}

	/**
	 * @return the cnvCount
	 */
	public String getCnvCount() {
		return cnvCount;
	}

	/**
	 * @param cnvCount the cnvCount to set
	 */
	public void setCnvCount(String cnvCount) {
		this.cnvCount = cnvCount;
	}

}

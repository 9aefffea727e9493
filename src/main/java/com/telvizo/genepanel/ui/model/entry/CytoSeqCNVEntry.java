/*
 * Holds one copy number segment row. The constructor splits a tab-separated line into the
 * inherited StreamBed fields through parse. When withInfo is set, parseWithInfo also reads the
 * gene list, an optional confidence, and the editable State, Suppress, Notes and HighLight columns
 * into the info map. The table reads cells through getValueAt and writes edits through setValueAt,
 * both keyed by the column's VCF name and backed by info. toString writes the row back in one of
 * two column layouts, chosen by the isAIO flag.
 */
package com.telvizo.genepanel.ui.model.entry;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Copy number variant row read from a tab separated CytoSeq file.
 */
public class CytoSeqCNVEntry extends StreamBed implements ITableEntry {
	private String type;
	private boolean suppress;
	
	/**
	 * Set from the HighLight value by populateFields.
	 */
	private boolean isSearchResult = false;
	public boolean isSearchResult() {
		return isSearchResult;
	}

	public void setSearchResult(boolean isSearchResult) {
		this.isSearchResult = isSearchResult;
	}

	/**
	 * Raw input line; parse and parseWithInfo both split it again on tabs.
	 */
	private String line;
	
	private int lineNum;

	/**
	 * Stays empty when the row has no gene column.
	 */
	private String gene = "";

	private String notes;
	
	private String chromosomal_arm;
	
	private String fileName;
	
	/**
	 * Filled only for AIO rows, and 0 when that column is missing.
	 */
	private double confidence;

	// Placeholders stored in the Notes column for space, semicolon and equal sign
	public static final transient String REPLACER_FOR_SPACE = "//\\@";
	public static final transient String REPLACER_FOR_SEMI_COLON = "//\\%";
	public static final transient String REPLACER_FOR_EQUAL = "//\\&";
	/**
	 * Localized labels returned by the cytoSeqType column of getValueAt.
	 */
	private static final String LOH = Messages.getMessage(152075);
	private static final String LOSS = Messages.getMessage(152074);
	private static final String GAIN = Messages.getMessage(152073);

	private boolean isAIO=false;


	public CytoSeqCNVEntry(String line, int lineNum, boolean withInfo, boolean isAIO) {
		this.line = line;
		this.lineNum = lineNum;
		// Must be assigned before parsing, because parse and parseWithInfo choose their column
		// offsets from it.
		this.isAIO =isAIO;
		if (!withInfo) {
			parse();
		} else {
			parseWithInfo();
		}
	}
	
	public CytoSeqCNVEntry(String line, int lineNum, boolean withInfo, boolean isAIO, String fileName) {
		this(line, lineNum, withInfo, isAIO);
		// fileName is kept only for AIO rows.
		if(isAIO) {
			this.fileName=fileName;
		}
	}

	/**
	 * Copies the type, suppress flag, notes and highlight from info into fields, so info must
	 * already be filled. A missing Suppress becomes "null", which parses as false. A missing
	 * HighLight leaves isSearchResult unchanged.
	 */
	public void populateFields() {

		type = (String) info.get("TYPE");
		setSuppress(Boolean.parseBoolean(String.valueOf(info.get("Suppress"))));
		setNotes((String) info.get("Notes"));
		if(info.get("HighLight")!=null) {
			this.setSearchResult(Boolean.parseBoolean(String.valueOf(info.get("HighLight"))));			
		}
	}
	
	/**
	 * Returns the value stored in info under key, or null when there is none.
	 */
	public Object getInfo(String key) {
			
		Object obj = info.get(key);
		if(obj!=null) {
					
			if(key.equalsIgnoreCase("Notes")) {
				String str = (String) obj;
				if(str.contains(REPLACER_FOR_SPACE)) {
					str = str.replace(REPLACER_FOR_SPACE, " ");
				}
				if(str.contains(REPLACER_FOR_EQUAL)) {
					str = str.replace(REPLACER_FOR_EQUAL, "=");
				}
				if(str.contains(REPLACER_FOR_SEMI_COLON)) {
					str.replace(REPLACER_FOR_SEMI_COLON, ";");
				}
			}			

		}
		return obj;
	}

	
	/**
	 * The layout follows isAIO, so the written line matches the column order the row was parsed
	 * with.
	 */
	@Override
	public String toString() {
		
		if(this.isAIO()) {
			return writeAIO_CNVEntry();			
		}
		else {
			return writeOneSeqCNVEntry();
		}
	}

	/**
	 * Writes the entry as: chr start end logRatio numPoints CN type size gene State Suppress Notes HighLight chromosomal_arm
	 * @return the tab separated line
	 */
	private String writeOneSeqCNVEntry() {
		
		// DEL takes precedence over AMP, and LOH is checked last, so it overrides both; a row
		// flagged as both deletion and LOH is written as LOH.
		String callType = "NA";
		
		if(this.isDel()) {
			callType="DEL";
		}
		else if(this.isAmp()) {
			callType="AMP";
		}

		if(this.isLOH()) {
			callType="LOH";
		}

		String str = chr +"\t" +this.getStart() +"\t" 
				+this.getStop() +"\t" +logRatio+"\t"
				+this.getNumPoints()+"\t" +this.getCN() +"\t"
				+callType+"\t" +this.getSize()+"\t"
				+this.getGene() +"\t";
		
		// With info present, a missing State is stored through updateInfo before writing, so
		// toString can change the entry's info. Without info, the three extra tabs leave State,
		// Suppress, Notes and HighLight as four empty fields.
		if(info!=null && !info.isEmpty()) {
			
			if(info.get("State")==null) {
				updateInfo("State", "ALGORITHM_GENERATED");// default state, when new variant gets added
				
			}
			str = str +info.get("State") +"\t"
					+info.get("Suppress") +"\t"
					+info.get("Notes") +"\t"+info.get("HighLight");
		}
		else {
			str=str+"\t\t\t";
		}
		
		// The chromosomal arm is always the final column, written as an empty string when null.
		str=str+"\t"+(getChromosomal_arm()==null?"":getChromosomal_arm());
		
		return str;
	}

	/**
	 * Writes the entry as: chr start end logRatio scaledLogRatio clone CN type size gene confidence State Suppress Notes HighLight chromosomal_arm
	 * @return the tab separated line
	 */
	private String writeAIO_CNVEntry() {
		String callType = "NA";
		
		if(this.isDel()) {
			callType="DEL";
		}
		else if(this.isAmp()) {
			callType="AMP";
		}
		if(this.isLOH()) {
			callType="LOH";
		}
		// Uses the CN field directly rather than getCN, and places confidence right after the
		// gene.
		String str = chr +"\t" +this.getStart() +"\t" 
				+this.getStop() +"\t" +logRatio+"\t"
				+this.getScaledLogRatio()+"\t"+this.getClone()+"\t" +CN +"\t"
				+callType+"\t" +this.getSize()+"\t"
				+this.getGene() +"\t" +this.getConfidence() +"\t";
		
		if(info!=null && !info.isEmpty()) {
			
			if(info.get("State")==null) {
				updateInfo("State", "ALGORITHM_GENERATED");// default state, when new variant gets added
			}
			
			str = str 
					+info.get("State") +"\t"
					+info.get("Suppress") +"\t"
					+info.get("Notes") +"\t"
					+info.get("HighLight");
		}
		else {
			str=str+"\t\t\t";
		}
		
		str=str+"\t"+(getChromosomal_arm()==null?"":getChromosomal_arm());
		
		return str;
	}

	public boolean isSuppress() {
		return suppress;
	}

	public void setSuppress(boolean suppress) {
		this.suppress = suppress;
	}

	/**
	 * Never returns null; an unset note reads as "".
	 */
	public String getNotes() {
		return notes==null?"":notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	
	/**
	 * Dispatches on the column's VCF name; any name not listed returns "".
	 */
	@Override
	public Object getValueAt(TriageColumn triageColumn,
			HashMap<Object, Object> commonProperties) {
		
		String columnName = triageColumn.getVcfColName();

		if (columnName.equals("CHROM")) {
			return getChr();
		}

		if (columnName.equals("State")) {

			// A missing State and the ALGORITHM_GENERATED marker both display the localized text
			// of message 152160.
			if(getInfo(columnName)!=null) {
				String str = getInfo(columnName).toString();				
				if("ALGORITHM_GENERATED".equals(str)) {
					str =  Messages.getMessage(152160);
				}
				return str;
			}
			else {
				return Messages.getMessage(152160);
			}
		}
		// Boolean.valueOf yields true only for "true" in any case, so any other non-empty text
		// shows as unchecked.
		if (columnName.equals("Suppress")) {
			if(this.info!=null&& !this.info.isEmpty()) {
				Object suppress = getInfo(columnName);
				if(suppress!=null && !suppress.toString().isEmpty()) {
					boolean isSuppress = Boolean.valueOf(this.getInfo(columnName).toString());
					return isSuppress;

				} 
			} 
			return false;
		}

		if (columnName.equals("loc.start")) {
			return getStart();
		}
		
		// Turns the stored placeholders back into spaces, equal signs and semicolons for display.
		if (columnName.equalsIgnoreCase("Notes")) {
			String str = getInfo(columnName).toString();
			if(str!=null) {
				str = str.trim().replaceAll(REPLACER_FOR_SPACE, " ").replaceAll(REPLACER_FOR_EQUAL, "=").replaceAll(REPLACER_FOR_SEMI_COLON, ";");
			}
			return str;
		}

		if (columnName.equals("loc.end")) {
			return getStop();
		}

		if (columnName.equals("logRatio")) {
			return getLogRatio();
		}

		if (columnName.equals("cnvNumberPoints")) {
			return getNumPoints();
		}

		// LOH rows (type 0) always show 2.0. Other rows use getCN for the non-AIO layout and the
		// CN field for AIO.
		if (columnName.equals("copyNumner")) {
			return getType() == 0 ? 2D : !isAIO() ? getCN() : CN;
		}    

		// Type -1, 0 and 1 map to the loss, LOH and gain labels; any other type shows blank.
		if (columnName.equals("cytoSeqType")) {

			switch (getType()) {

			case -1:
				return LOSS;
				
			case 0:
				return LOH;
				
			case 1:
				return GAIN;

			default:
				return "";
			}
		} 
		
		// Shown in thousands as a double, e.g. a size of 2500 displays 2.5.
		if (columnName.equals("size")) {
			return getSize() / 1000.; 
		}    

		if (columnName.equals("EFF.GENE")) {
			return getGene();
		}
		
		if (columnName.equals("CHR_INDEL_ARM")) {
			return getChromosomal_arm();
		}
		
		if (columnName.equals("scaledLogRatio")) {
			return getScaledLogRatio();
		}

		if (columnName.equals("clone")) {
			return getClone();
		}
		
		if (columnName.equals("confidence")) {
			return getConfidence();
		}
		return "";
	}

	/**
	 * Passes chromosome number, start and end to the dialog command and returns its task for the
	 * application framework to run.
	 */
	@Action
	public Task<?, ?> addToSupressionTrack() {
		HashMap inputs = new HashMap<>();
		inputs.put("chrom", this.getChromosomeNum());
		inputs.put("start", this.getStart());
		inputs.put("end", this.getEnd());
		Task<?, ?> task = (Task<?, ?>) MostUsedBeans.getCommandManager().getCommandTask("openAddVariantsToSupressionListDialog", inputs);
		return task;
	}

	/**
	 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and -2.4 gives -2.
	 */
	private int round(double val) {
		double valAbs = Math.abs(val);
		int valInt = (int) valAbs;
		if ((valAbs - valInt) < 0.5) return val < 0 ? -valInt : valInt;
		else return val < 0 ? -(valInt + 1) : valInt + 1;
	}


	/**
	 * Null edits are ignored. Anything else is stored trimmed under the VCF column name, so a
	 * blank value is stored as "".
	 */
	@Override
	public void setValueAt(Object value, TriageColumn triageColumn,
			HashMap<Object, Object> commonProperties) {
		
		if (value == null) {
			return;
		}

		String vcfColumnName = triageColumn.getVcfColName();
		String columnName = triageColumn.getTriageColName();

		String str = value.toString();
		if (!str.trim().isEmpty()) {
			// The Notes column is matched by display name, ignoring case, and has spaces, equal
			// signs and semicolons swapped for placeholders before storing.
			if(columnName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
				str = str.replaceAll(" ", REPLACER_FOR_SPACE ).replaceAll("=", REPLACER_FOR_EQUAL).replaceAll(";", REPLACER_FOR_SEMI_COLON);
			}
		}
		updateInfo(vcfColumnName, str.trim());
		
		 
	}

	/**
	 * A CHROM value in info takes precedence over the chr field; 0 is returned when neither is
	 * set.
	 */
	@Override
	public int getChromosomeNum() {
		if (info.get("CHROM") != null) {
			
			return getChrNum((String) info.get("CHROM"));
		} else if (chr != null) {
        	return getChrNum(chr);
		}
		return 0;
	}
	
	/**
	 * Maps chrX, chrY and chrM to 23, 24 and 25. Otherwise it parses everything after the first
	 * three characters, e.g. "chr7" gives 7, so a "chr" prefix is expected.
	 */
	private int getChrNum(String chr) {
		if (chr.equalsIgnoreCase("chrx")) {
			return 23;
		}
		else if (chr.equalsIgnoreCase("chry")) {
			return 24;			
		}
		else if (chr.equalsIgnoreCase("chrm")) {
			return 25;			
		}
		return Integer.parseInt(chr.substring(3, chr.length()));

	}

	/**
	 * Runs parse for the fixed columns first, then starts a new info map. The gene sits at column
	 * 8, or at 9 for AIO rows, where confidence follows it. Missing columns give gene "" and
	 * confidence 0.
	 */
	private void parseWithInfo() {
		parse();
		info = new HashMap<>();
		String[] ss = line.split("\t");
		//tsv file after adding state, suppress, notes, highlight columns		
		int idx = 8;
		if(this.isAIO()) {
			idx=9;
		}
		try {		
			
			gene = ss[idx++];
			if(this.isAIO()) {
				this.setConfidence(Double.parseDouble(ss[idx++]));
			}
			
		} catch(ArrayIndexOutOfBoundsException ex) {
			gene="";
			this.setConfidence(0); 
		}
		
		
		// A 10-column AIO row first fails the read at columns 9 and 10, resetting gene and
		// confidence. This branch then rereads gene from 8 and confidence from 9.
		if(this.isAIO() && ss.length==10) {
			try {		
				gene = ss[8];
				this.setConfidence(Float.parseFloat(ss[9])); 
			} catch(ArrayIndexOutOfBoundsException ex) {
				gene="";
				this.setConfidence(0); 
			}
		}
		
		// Requires at least two columns after the gene. For a non-AIO row idx is 9 here, so the
		// line needs 11 or more fields. Each of State, Suppress, Notes and HighLight falls back to
		// a default when blank or absent.
		if(ss.length>idx+1) { // +1 otherwise getting last value blank when not all columns are separated with tab

			if (ss[idx] != null && !ss[idx].isEmpty()) {
				info.put("State", ss[idx]);// state
			} else {
				info.put("State", Messages.getMessage(152160));
			}
			idx = idx + 1;

			if (ss.length >idx && ss[idx] != null && !ss[idx].isEmpty()) {
				info.put("Suppress", Boolean.parseBoolean(ss[idx]));// suppress
			} else {
				info.put("Suppress",  Boolean.FALSE);
			}
			idx = idx + 1;

			if (ss.length >idx && ss[idx] != null && !ss[idx].isEmpty()) {
					info.put("Notes", ss[idx]);	
			} else {
				info.put("Notes", "");
			}
			idx = idx + 1;
			if (ss.length >idx && ss[idx] != null && !ss[idx].isEmpty()) {
				info.put("HighLight", Boolean.parseBoolean(ss[idx]) );
			} else {
				info.put("HighLight",  Boolean.FALSE);
			}
			idx = idx + 1;
			
		}
		else if (ss.length >idx) {

			if (ss[idx] != null && !ss[idx].isEmpty()) {
				info.put("State", ss[idx]);// state
			} else {
				info.put("State", "ALGORITHM_GENERATED");
			}
			
			info.put("Suppress", Boolean.FALSE);
			info.put("Notes", "");
			info.put("HighLight", Boolean.FALSE);

		}
		else {
			info.put("Suppress", Boolean.FALSE);
			info.put("Notes", "");
			info.put("HighLight", Boolean.FALSE);
			info.put("State", "ALGORITHM_GENERATED");
		}
		
	}

	/**
	 * Reads chr, start and stop, then the log ratio, where "NA" becomes NaN and the column is
	 * still skipped. Next come numPoints for non-AIO rows, or scaledLogRatio and clone for AIO
	 * rows, then CN and the call type. Malformed numbers or short lines throw out of the
	 * constructor.
	 */
	private void parse() {
		String[] ss = null;
		int cloneCount = 1;		
		
		// Loads clone.properties from the directory of fileName; any failure is printed and
		// parsing continues.
		if(fileName!=null) {
			File vcfFile = new File(fileName);
			File clonePropFile = new File(vcfFile.getParentFile(), "clone.properties");
			Properties cloneProps = new Properties();
			try {
				cloneProps.load(new FileInputStream(clonePropFile));
				int maxClonesNo = Integer.parseInt(cloneProps.getProperty("no_of_clones"));
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
		
		int idx = 0;		
		ss = line.split("\t");		
		
		chr = ss[idx++];// chromosome
		start = Integer.parseInt(ss[idx++]);
		stop = Integer.parseInt(ss[idx++]);
		
		if (ss[3].equalsIgnoreCase("NA")) {
			logRatio = Double.NaN;// log value
			idx = idx + 1;
		} else {
			logRatio = Double.parseDouble(ss[idx++]);// log value
		}
		if(!this.isAIO()) {
			numPoints = Integer.parseInt(ss[idx++]);// number of probes
		}
		if(this.isAIO()) {
			scaledLogRatio = Double.parseDouble(ss[idx++]);
			clone = Integer.parseInt(ss[idx++]);
		}
		
		CN = Double.parseDouble(ss[idx++]);// copyNumber
		isFiltered = false;
		String type = ss[idx++];// type

		// DEL sets the deletion flag, and AMP clears both the deletion and LOH flags. LOH and any
		// unrecognized text set LOH.
		switch (type) {
			case "DEL":
				setDel(true);
				break;
	
			case "AMP":
				setDel(false);
				setLOH(false);
				break;
	
			case "LOH":
			default:
				setLOH(true);
				break;
		 
		}  
		// column holding the chromosomal arm
		int indexForGene=13;
		if(this.isAIO()) {
			indexForGene=15;
		}
		
		if(ss.length>indexForGene) {
				if (ss[indexForGene] != null && !ss[indexForGene].isEmpty()) {
					setChromosomal_arm(ss[indexForGene]);
				} else {
					setChromosomal_arm("");
				}
		}

	}


	@Override
	public int getEnd() {		
		return stop;
	}

	public String getGene() {
		return gene;
	}

	public void setGene(String gene) {
		this.gene = gene;
	}


	/**
	 * Uses the same precedence as the writers (DEL, then AMP, with LOH overriding both) but
	 * returns localized labels, or "NA" when no flag is set.
	 */
	public String getCallType() {

		String callType = "NA";


		if(this.isDel()) {
			callType=Messages.getMessage(152074);
		}
		else if(this.isAmp()) {
			callType=Messages.getMessage(152073);
		}

		if(this.isLOH()) {
			callType=Messages.getMessage(152075);
		}
		return callType;
	}


	/**
	 * SUPPRESS builds a single-argument rule. Any other action keeps the entry built from its name
	 * and prints the action. Both then get the location and the localized call type.
	 */
	@Override
	public RuleEntry getRuleEntry(ActionName action) {

		RuleEntry ruleEntry= new RuleEntry(action.getActionName(),null);

		switch(action) {

		case SUPPRESS:
			ruleEntry = new RuleEntry(ActionName.SUPPRESS.getActionName());
			break;
		default:
			System.out.println(action);
		}

		ruleEntry.setChr(getChr());
		ruleEntry.setStart(getStart());
		ruleEntry.setStop(getStop());
		ruleEntry.setType(getCallType());

		return ruleEntry;

	}


	/**
	 * True only when info's Suppress value prints as "true", ignoring case; false when info is
	 * null or empty.
	 */
	public boolean isSupressed() {
		if (info != null && !info.isEmpty()) {
			Boolean b = Boolean.valueOf(String.valueOf(info.get("Suppress")));
			if(b!=null) {
				return b;
			}
		}
		return false;
	}

	public String getChromosomal_arm() {
		return chromosomal_arm;
	}

	public void setChromosomal_arm(String chromosomal_arm) {
		this.chromosomal_arm = chromosomal_arm;
	}

	public boolean isAIO() {
		return isAIO;
	}

	public void setAIO(boolean isAIO) {
		this.isAIO = isAIO;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}



}

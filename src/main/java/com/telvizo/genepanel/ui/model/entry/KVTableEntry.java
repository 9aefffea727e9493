package com.telvizo.genepanel.ui.model.entry;

import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.Messages;

import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * One table row backed by a single VcfEntry. Values are read through snpSift Field lookups or
 * column annotators, and edits are written back into the entry's INFO.
 */
public class KVTableEntry extends VCFTableEntry {

	@Override
	public VcfEntry getVcfEntry() {
		return vcfEntry;
	}
    @Override
	public void setVcfEntry(VcfEntry vcfEntry) {
		this.vcfEntry = vcfEntry;
	}
    
    /**
     * Every read and write in this class goes through this field, and setVcfEntry replaces it.
     */
    private VcfEntry vcfEntry;
    
    /**
     * Creates a row entry from the contents of a VCFEntry
     * @param line	The VCFEntry to evaluate
     */
    public KVTableEntry(VcfEntry line) {
        super(line);
        this.vcfEntry = line;
    }

	/**
     * Gets the value of the requested field.
     *
     * If the column has a column annotator, the value is supplied by that annotator using the current row and the
     * position of the VCF entry. Otherwise the value is read from the VCF entry and returned as a properly-typed object.
     *
     * @param triageCol	The table column associated with the data
     * @param row		The current row
     * @param index		The level index
     * @param dataMap	Additional data (categories, sample type, ...)
     * @return			The value
     */
	public Object getValueAt(TriageColumn triageCol, int row, int index, HashMap<Object, Object> dataMap) {
		ColumnAnnotatorType colAnnotatorType = triageCol.getColAnnotatorType();
		if(colAnnotatorType != null){
			AbstractColumnAnnotator colAnnotator = ColumnAnnotationFactory.getInstance().getColAnnotator(colAnnotatorType);
			
			if(colAnnotator != null){
				HashMap<Object, Object> annotatorData = new HashMap<>();
				annotatorData.put("CURRENT_ROW", row);
				annotatorData.put("CURRENT_CHR", vcfEntry.getChromosomeNameOri());
				annotatorData.put("CURRENT_POS", vcfEntry.getStart());
				annotatorData.put("CURRENT_STOP", vcfEntry.getEnd());
				annotatorData.put("CURRENT_ALT", vcfEntry.getAltsStr());
				// The annotator gets a fresh map with the row and this entry's chromosome name,
				// start, end and alt string. dataMap is not consulted on this path.
				return colAnnotator.getValue(triageCol.getVcfColName(), annotatorData);
			}
			else 
				return getActualValue(triageCol, index, dataMap);
		}
		return getActualValue(triageCol, index, dataMap);
	}	
    private Object getActualValue(TriageColumn triageCol, int levelIndex, HashMap<Object, Object> dataMap) {
    	String vcfFileName = (String) dataMap.get("vcf_FileName");
        String[] categories = (String[]) dataMap.get("categories");
        String sampleType = (String) dataMap.get("sampleType");
    	
        // dataMap must hold a "splittable" entry, because toString is called on it. Only a value
        // whose text is "true" (any case) turns splitting on.
        if (Boolean.valueOf(dataMap.get("splittable").toString())
                && triageCol.isSplitRow()) {
            // For split-row columns getCellValue returns the untyped string, so the split runs on
            // raw text and each segment is typed afterwards.
            Object fullValue = getCellValue(triageCol, false, categories, sampleType);
            if (null != fullValue && !fullValue.toString().isEmpty()) {
                // The splitter is used as a regex and trailing empty segments are dropped. For
                // example, "A;B" with ";" gives "B" for level 1, while a level past the last
                // segment throws.
                String value = fullValue.toString().split(triageCol.getSplitter())[levelIndex];
                // A segment that reads "null" is treated as absent.
                if (null != value && !value.equalsIgnoreCase("null") && !value.isEmpty()) {
                    return getProperValue(triageCol, value, false, categories);
                }
                return null;
            }
        }
        // If the row is not splittable, a split-row column comes back here as a raw string.
        return getCellValue(triageCol, false, categories, sampleType);
    }
	/**
	 * Fetches a cell value from a TriageColumn and a matching VcfEntry; returned value type depends on TriageColumn
	 * datatype. If the raw column is requested, the value will be converted to a decimal rather than the categorical value.
	 * @param isRaw (boolean) whether to fetch the raw categorical value or the meaningful value
	 * @return (Object) an Object of proper type for the requested column in a VcfEntry
	 * @see TriageColumn
	 */
	public Object getCellValue(TriageColumn col,boolean isRaw, String[] categories,String sampleType) {
		if ( col == null) return null;
		String val;
		String vcfColName = col.getVcfColName();
		Field field = new Field(vcfColName);
        // A missing field yields null instead of an exception. Null and "@" are then both turned
        // into "".
        field.setExceptionIfNotFound(false);
        
		val = field.getFieldString(vcfEntry);
		// SAMPLE_TYPE is taken from the caller, not from the entry.
		if (vcfColName.equals("SAMPLE_TYPE")) {
			val = sampleType;
		}
		// reduce noise by just making null values into empty strings
		if ((val == null) || val.equalsIgnoreCase("@")) val = "";

		// if it's a multi-valued field, just get the right part
		if (col.getColType().equals(TriageColumn.COL_TYPE.MULTI_VALUED.toString())) {
			// String.split keeps a leading empty element but drops trailing ones. So ",b,c" gives
			// index 1 = "b", and "a,," gives index 1 = "" because the index is past the end.
			int index = col.getIndex();
			String[] vals = val.split(",");
			boolean startsWithEmpty = false;
			int valLength = vals.length;
			if (val.startsWith(",")) {
				startsWithEmpty = true;
			}
			if (startsWithEmpty) {
				if (index == 0) {
					val = "";
				} else {
					if (vals.length > index) {
						val = vals[index];
					} else {
						val = "";
					}
				}
			} else {
				if (valLength < index + 1) val = "";
				else {
					val = vals[index];
				}
			}
		}
        // Example: "a~|b~" is shown as "a=,b=".
        if(!val.isEmpty() && col.getTriageColName().equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.HGVS_P.getDisplayName())){
        	val= val.replace("~", "=").replace("|",",");
        }
		if (col.isSplitRow()) {
			return val;
		} else {
			return getProperValue(col, val, isRaw, categories);
		}
	}

	
	
	/**
	 * Numeric types return null on "" and throw NumberFormatException on other non-numeric text.
	 * INTEGER and CATEGORY parse through Double, so "3.7" becomes 3.
	 */
	private Object getProperValue(TriageColumn col, String val, boolean isRaw, String[] categories) {
		switch (col.getDatatype()) {
		case BOOLEAN:
			// This is true for a count of 1 or more. "0.5" truncates to 0, and unparsable text
			// including "" gives false.
			if(col.getVcfColName().equalsIgnoreCase("PUBMED_CITATIONS")){
				try{
					int pv=Double.valueOf(val).intValue();
					if(pv>=1){
						return true;
					}else
						return false;
				}catch(Exception e){
					return false;
				}
			}else
				return Boolean.valueOf(val);
		case INTEGER:
			if (!val.isEmpty())
				return Double.valueOf(val).intValue();
			return null;
		case STRING:
			if(col.getVcfColName().equals("State") && (val==null || val.length()<=0)){
				return "Moved";
			}
			return val;
		case FORMATTED_DECIMAL:
			if (!val.isEmpty()) {
				return Double.valueOf(val);
			} else
				return null;
		case DOUBLE:
			if (!val.isEmpty())

				return Double.valueOf(val);
			else
				return null;
		case FLOAT:
			if (!val.isEmpty())

				return Float.valueOf(val);
			else
				return null;
		// This is the inverse of the escaping in setValueAt: "//@" becomes a space, "//&" becomes
		// "=", and "//%" becomes ";".
		case NOTE:
			// unescape the characters that were escaped when the note was stored
			if(val != null)
				val = val.trim().replaceAll("//\\@", " ").replaceAll("//\\&", "=").replaceAll("//\\%", ";");
			return val;
		case CATEGORY:
			int catIndex = -1;
			// the stored value is a category index or blank
			if (val.equalsIgnoreCase("")) return val;
			catIndex = Double.valueOf(val).intValue();
			if (isRaw) {
				return catIndex;
			} else {
				if(categories == null)
					return "";

				// A negative or too-large index shows the last category.
				if (catIndex > -1 && catIndex < categories.length) {
					return categories[catIndex];
				} else {
					return categories[categories.length - 1];
				}
			}
		// A blank value counts as 0. Values 1 and 2 have their own messages, and anything else
		// gets a third.
		case IS_KNOWN_VAR:
			int kvIndex = 0;
			if (!val.isEmpty())
				kvIndex = Double.valueOf(val).intValue();			
			if (isRaw) {
				return kvIndex;
			} else {
				if(kvIndex == 1){
					return Messages.getMessage(151667);
				}else if (kvIndex == 2){
					return Messages.getMessage(151672);
				}else
					return Messages.getMessage(151668);
			}
		}
		// Datatypes without a case are returned as the cleaned string.
		return val;
	}



	@Override
	public Object getValueAt(TriageColumn col, HashMap<Object, Object> dataMap) {
		
		// "INDEX" and "ROW" default to 0 when they are absent or unparsable. A parse error is only
		// printed.
		int levelIndex = 0;
		int tabIndex = 0;
        if (dataMap.containsKey("INDEX")) {
            Object indexMapObj = dataMap.get("INDEX");
            try {
            	levelIndex = Integer.parseInt(indexMapObj.toString()); 
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        if (dataMap.containsKey("ROW")) {
            Object rowMapObj = dataMap.get("ROW");
            try {
            	tabIndex = Integer.parseInt(rowMapObj.toString()); 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
		return getValueAt(col, tabIndex, levelIndex, dataMap);
		
	}
    /**
     * Sets the value of the requested field in the INFO of the VCF entry.
     *
     * Empty values are ignored, except for the notes and interpretation columns. A category is stored as the change
     * from the old category index to the new one; nothing is stored if the category did not change. Notes are
     * escaped before they are stored.
     *
     * @param val	The value to set
     * @param col	The table column associated with the data
     */
	@Override
	public void setValueAt(Object val, TriageColumn col, HashMap<Object,Object> dataMap) {
		if ( val != null) {
			String[] categories = (String[]) dataMap.get("categories");
			String newVal = "";
			String addAnn = col.getVcfColName();
			String triageColumnName = col.getTriageColName();
			newVal = val.toString();
			// Blank values are dropped, except that NOTES and INTERPRETATION may be cleared with
			// blanks.
			if ((!newVal.trim().isEmpty() || triageColumnName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName()) || 
					triageColumnName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.INTERPRETATION.getDisplayName()))) {

				if (triageColumnName.equals(TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName())) {
					int category = -1;
					int oldCategory = -1;
					if (categories != null) {
						// The counter ends at the match position. With {"A","B","C"}, "B" gives 1
						// and an unknown name gives 3 (the array length).
						for (String str : categories) {
							category++;
							if (str.equals(newVal)) {
								break;
							}
						}
					}

					addAnn = "EFF";
					// The old value must be read before updateInfo overwrites it. It is the
					// display name, because isRaw is false.
					String oldVal = (String) getValueAt(col, dataMap);
					if (categories != null) {
						for (String oldStr : categories) {
							oldCategory++;							
							if (oldStr.equals(oldVal)) {
								//if equal update old category index and break from the loop
								break;
							}
						}
					}
					
					// This clamps the old index the same way getProperValue shows an out-of-range
					// index as the last category.
					if(categories != null && oldCategory >= categories.length){
						oldCategory = categories.length-1;
					}
					if(oldCategory == category){
						// No need to update the value if previous and current category index are equal.
						return;
					}
					// Stored under EFF. For example, moving from index 0 to index 2 gives
					// "Category=0/Category=2".
					newVal = "Category=" + oldCategory + "/" + "Category=" + category;					
				}
				if (addAnn.equals("HGVS")) {
					addAnn = "SEL_PRIMARY_EFF";
				} 
				
				if(triageColumnName.equals(TriageColumnsManager.TriageColumnNames.IS_KNOWN_VARIANT.getDisplayName())){
					addAnn = "IsKnownVariant";
				    newVal = val.toString();
				}
				try {
					if(triageColumnName.equals(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())){
						// Escaping runs before the trim, so leading and trailing spaces survive as
						// "//@". For example, "a b=c;" is stored as "a//@b//&c//%".
						newVal = newVal.replaceAll(" ", "//\\@").replaceAll("=", "//\\&").replaceAll(";", "//\\%");
					}
					vcfEntry.updateInfo(addAnn, newVal.trim());
					if(triageColumnName.equals(TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName())){
					}else if(triageColumnName.equals(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())){
				
					}
					
				} catch (GPRException e) {
					// An update failure is shown to the user in a modal dialog and is not
					// rethrown.
					JOptionPane.showMessageDialog(null, Messages.getMessage(150639), Messages.getMessage(150198),JOptionPane.ERROR_MESSAGE );
				}
			}
		}
	}
	@Override
	public int getChromosomeNum(){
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
}

/*
 * Supplies the default behaviour that table types share, each method reading its inputs from a
 * params map keyed by strings such as "tabKey", "TriageColumns" or "INVISIBLE_KEY". isCellEditable
 * decides editability from tab, column and flag entries. The column-settings method stores the
 * invisible column names in the local user settings as one comma-joined string.
 * saveChangesInTempFile writes the table's VCF records back to a "_CheckedOut.vcf" working copy of
 * the input file. getTrackColumns builds string columns from a named track and records their names
 * in a caller-supplied list, which implementing types keep and use later.
 */
package com.telvizo.genepanel.ui.tables;

import ca.mcgill.mcb.pcingola.snpSift.lang.expression.Field;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.util.comparators.VCFEntryComparator;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public interface ITableType {

	/**
	 * Missing tabKey or colName gives false. When both editable flags are set on the listed tabs,
	 * or on a pair CNV sample tab, the cell is editable. Otherwise only the SAMPLE_TYPE column can
	 * be edited, and only when isTriageColumEditable is set. For example, tabKey "Result" with
	 * both flags "true" returns true, while tabKey "Result" with only isTriageColumEditable set
	 * still allows editing of SAMPLE_TYPE alone.
	 */
	public default boolean isCellEditable(int row, int column, HashMap<String, Object> params) {

		String tabKey = params.get("tabKey") == null ? null : params.get("tabKey").toString();
		String colName = params.get("colName") == null ? null : params.get("colName").toString();

		// Boolean.valueOf gives true only for the text "true", ignoring case, so an absent key or
		// any other value counts as false.
		boolean isTriageColumEditable = params.get("isTriageColumEditable") == null ? false
				: Boolean.valueOf(params.get("isTriageColumEditable").toString());
		boolean isTriageColunDataSourceEditable = params.get("isTriageColunDataSourceEditable") == null ? false
				: Boolean.valueOf(params.get("isTriageColunDataSourceEditable").toString());

		boolean isPairCNVSampleTab = params.get("pairCNVSampleTab") == null ? false
				: Boolean.valueOf(String.valueOf(params.get("pairCNVSampleTab"))).booleanValue();

		if (tabKey == null || colName == null)
			return false;

		if (isTriageColunDataSourceEditable && isTriageColumEditable
				&& ("Translocation".equals(tabKey) || "Result".equals(tabKey) || tabKey.equals("CYTO_CNV")
						|| tabKey.equals("CYTO_SNP") || isPairCNVSampleTab)) {
			return isTriageColumEditable;
		} else if (colName.equals(Messages.getMessage("SAMPLE_TYPE"))) {
			if (isTriageColumEditable) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public default void initFieldsToDisplay(TriageTabData triageData, HashMap<String, Object> params) {

	}

	public default void initVisibleInvisibleColumnsFromUserSettings(HashMap<String, Object> params) {

	}

	public default void saveVisibleInvisibleColumnsInUserSettings(HashMap<String, Object> params) {
		TriageColumns triageColumns = params.get("TriageColumns") != null ? (TriageColumns) params.get("TriageColumns")
				: null;
		String COLUMN_LIST = (String) params.get("COLUMN_LIST");
		HashMap<String, String> LOCAL_USER_SETTINGS = MainApp.getLocalUserSetting();
		String INVISIBLE_KEY = (String) params.get("INVISIBLE_KEY");
		String VISIBLE_KEY = (String) params.get("VISIBLE_KEY");
		// The names are joined with commas and the trailing comma is then cut off, so ["A","B"]
		// builds "A,B," and stores "A,B".
		if (triageColumns.getInvisibleColumns() != null) {
			String columnNames = "";
			List<String> invisibleColumns = triageColumns.getInvisibleColumns();
			for (String col : invisibleColumns) {
				columnNames += col + ",";
			}
			if (columnNames.lastIndexOf(",") > -1) {
				columnNames = columnNames.substring(0, columnNames.lastIndexOf(","));
			}
			LOCAL_USER_SETTINGS.put(INVISIBLE_KEY, columnNames);
		}
	}

	/**
	 * Reads the SEL_PRIMARY_EFF INFO field with not-found exceptions turned off. The value is
	 * parsed as a double and then truncated, so "2.0" and "2.7" both give 2. A missing, empty or
	 * non-numeric value gives 0.
	 */
	public default int getSelectedPrimaryEffect(VCFTableEntry variantDetails) {
		Field selectedPrimaryEffect = new Field("SEL_PRIMARY_EFF");
		selectedPrimaryEffect.setExceptionIfNotFound(false);
		try {
			final String selPrimaryEffect = selectedPrimaryEffect.getFieldString(variantDetails.getVcfEntry());
			if (selPrimaryEffect == null || selPrimaryEffect.isEmpty()) {
				return 0;
			}
			final int primaryEffectNumber = Double.valueOf(selPrimaryEffect).intValue();
			return primaryEffectNumber;
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public default void saveChangesInTempFile(String inputFile, List<ITableEntry> ALL_ENTRIES) {

		try {
			File fIn = new File(inputFile);
			// If a copy of Input_File does not exist then we create a copy
			if (!inputFile.contains("_CheckedOut.vcf")) {
				fIn = new File(inputFile + "_CheckedOut.vcf");
			}

			// The copy is made only the first time, so that the header lines can be read from it
			// before the writer below empties it.
			if (!fIn.exists()) {
				FileUtils.copyFile(new File(inputFile), fIn);
			}
			String headerString = PipelineUtil.readHeadersFromFile(fIn);
			// Records are written in VCFEntryComparator order, not in table order. They are sorted
			// before the FileWriter below truncates the working copy.
			List<VcfEntry> iEntries = ALL_ENTRIES.stream().map((iEntry) -> {
				if (iEntry instanceof VCFTableEntry) {
					return ((VCFTableEntry) iEntry).getVcfEntry();
				}
				return null;
			}).sorted(new VCFEntryComparator()).collect(Collectors.toList());
			BufferedWriter writer = new BufferedWriter(new FileWriter(fIn));
			boolean isHeaderWriten = true;
			// Together these two checks cover any ".vcf" path. With no entries, only the header is
			// written, and the flag is cleared so the loop does not write it again.
			if (inputFile.endsWith("_translocation.vcf") && ALL_ENTRIES.size()==0)
			{
				writer.write(headerString);
                isHeaderWriten =false;

			}
			if (inputFile.endsWith(".vcf") && !inputFile.endsWith("_translocation.vcf") && ALL_ENTRIES.size()==0 )
			{
				writer.write(headerString);
                isHeaderWriten =false;
			}
			try {
				for (VcfEntry variantRecord : iEntries) {
					// The header is written once, before the first entry.
					if (isHeaderWriten) {
						int index = 0;
						VCFTableEntry vcf = null;
						// The header comes from the first VCFTableEntry in the table order. It
						// uses that entry's file iterator header followed by a newline, or the
						// header read from the working copy when the entry has no iterator.
						while (vcf == null) {
							if (ALL_ENTRIES.get(index) instanceof VCFTableEntry) {
								vcf = (VCFTableEntry) ALL_ENTRIES.get(index);
							}
							if (vcf.getVcfEntry().getVcfFileIterator() != null) {
								writer.write(
										((VCFTableEntry) ALL_ENTRIES.get(index)).getVcfEntry().getVcfFileIterator().getHeader());
								writer.write("\n");
								isHeaderWriten = false;
								break;
							}
							if (vcf.getVcfEntry().getVcfFileIterator() == null) {
								writer.write(headerString);
								isHeaderWriten = false;
								break;
							}
							index++;
						}

					}
					// An empty or null REF is written as "." so that the column still holds a
					// value.
					if (variantRecord.getRef() == null || variantRecord.getRef().isEmpty()) {
						variantRecord.setRef(".");
					}

					writer.write(variantRecord.toString() + "\n");
				}
			} catch (Exception e) {
				writer.close();
				throw new IllegalStateException(e);
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * This method fetches the columns(TriageColumn) from a Track and adds the
	 * names of the new columns to customTrackColumnNames. It then returns the
	 * track columns.
	 * 
	 * @param selectedTrackName
	 *            name of the track
	 * @param triageColumns
	 *            the existing triage columns
	 * @param customTrackColumnNames
	 *            receives the names of the added track columns
	 * @param GENOME_BUILD
	 *            genome build of the track
	 * @return the track columns, or null if there are none
	 */
	public default ArrayList<TriageColumn> getTrackColumns(String selectedTrackName, TriageColumns triageColumns,
			ArrayList<String> customTrackColumnNames, String GENOME_BUILD) {
		// Stays null when no track name is given or when no column qualifies, so callers must
		// check for null.
		ArrayList<TriageColumn> trackColumns = null;
		if ((selectedTrackName != null) && (!selectedTrackName.trim().isEmpty())) {
			boolean overWriteValues = Boolean
					.valueOf(PipelineUtil.getProperty("OVERWRITE_VALUES_WHILE_ANNOTATING_FROM_TRACKS"));
			Track selectedTrack = Track.getTrackByName(selectedTrackName, GENOME_BUILD);
			List<String> trackColNames = selectedTrack.getColumnNames(selectedTrack.getColumnNames());
			// Counting starts at index 3, so the first three track column names are never turned
			// into columns.
			for (int i = 3; i < trackColNames.size(); i++) {
				boolean existingVCFColumn = false;
				boolean existingColumnMatched = false;
				TriageColumn existingTriageColumn = null;
				TriageColumn triageColumn = new TriageColumn();
				String vcfColName = trackColNames.get(i);
				String triageColName = trackColNames.get(i);
				// A track column named like ID is skipped when overwriting is on. Otherwise it is
				// renamed to the name plus "_" and message 151471.
				if (triageColName.equalsIgnoreCase(Messages.getMessage("ID"))) {
					if (overWriteValues)
						continue;
					else
						triageColName = triageColName + "_" + Messages.getMessage(151471);
				}

				// A name that is already in customTrackColumnNames, with overwriting off, is
				// reused as is and added once. If an equal column is already in the list,
				// processing falls through to the collision checks.
				if ((customTrackColumnNames != null) && (customTrackColumnNames.contains(triageColName))
						&& (!overWriteValues)) {
					triageColumn.setVcfColName(vcfColName);
					triageColumn.setTriageColName(triageColName);
					triageColumn.setDatatype(TriageColumnType.STRING);
					triageColumn.setColType("SINGLE_VALUED");
					triageColumn.setIndex(0);
					if (trackColumns == null) {
						trackColumns = new ArrayList<>();
					}
					if (!trackColumns.contains(triageColumn)) {
						trackColumns.add(triageColumn);
						continue;
					}
				}
				List<TriageColumn> tripageColumns = triageColumns.getTriageAllColumns();
				// A clash on the VCF name either renames the VCF field with the suffix, or, when
				// overwriting, marks it as existing. In that second case no column is created for
				// it at all.
				for (TriageColumn col : tripageColumns) {
					if (col.getVcfColName().equalsIgnoreCase(vcfColName)) {
						if (!overWriteValues) {
							vcfColName = vcfColName + "_" + Messages.getMessage(151471);
						} else {
							existingVCFColumn = true;
						}
						break;
					}
				}
				for (TriageColumn col : tripageColumns) {
					if (col.getTriageColName().equalsIgnoreCase(triageColName)) {
						if (!existingVCFColumn || !col.getVcfColName().equalsIgnoreCase(vcfColName)) {
							existingColumnMatched = true;
							existingTriageColumn = col;
						}
						break;
					}
				}
				if (!existingVCFColumn) {
					boolean renameTrackColumn = true;
					// A display-name clash is renamed with the suffix, except when overwriting
					// onto an existing STRING column. That column keeps its name and is not added,
					// so the existing column stays in use.
					if (existingColumnMatched) {
						if (overWriteValues) {
							renameTrackColumn = false;
							if (!existingTriageColumn.getDatatype().equals(TriageColumnType.STRING)) {
								triageColName = triageColName + "_" + Messages.getMessage(151471);
								renameTrackColumn = true;
							}
						} else {
							triageColName = triageColName + "_" + Messages.getMessage(151471);
							renameTrackColumn = true;
						}
					}
					triageColumn.setVcfColName(vcfColName);
					triageColumn.setTriageColName(triageColName);
					triageColumn.setDatatype(TriageColumnType.STRING);
					triageColumn.setColType("SINGLE_VALUED");
					triageColumn.setIndex(0);
					// customTrackColumnNames must be non-null when a column reaches this check. A
					// name is added to both lists only once.
					if ((renameTrackColumn) && (!customTrackColumnNames.contains(triageColName))) {
						customTrackColumnNames.add(triageColName);
						if (trackColumns == null) {
							trackColumns = new ArrayList<>();
						}
						if (!trackColumns.contains(triageColumn)) {
							trackColumns.add(triageColumn);
						}
					}
				}
			}
		}
		return trackColumns;
	}
}

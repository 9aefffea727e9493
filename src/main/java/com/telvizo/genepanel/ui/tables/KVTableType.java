/*
 * Implements a table type that temporarily adds a track's columns to the shared TriageColumns and
 * removes them again, keeping the added columns and their names in two fields. initFieldsToDisplay
 * must run first: it fills those fields and adds the columns.
 * initVisibleInvisibleColumnsFromUserSettings then makes them visible.
 * saveVisibleInvisibleColumnsInUserSettings keeps them out of the saved invisible list, removes
 * them from the columns and clears the names. updateVariantAsMoved marks one row's VCF entry and
 * writes the working copy.
 */
package com.telvizo.genepanel.ui.tables;

import ca.mcgill.mcb.pcingola.util.GPRException;

import com.telvizo.genepanel.ui.model.TriageTabData;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.KVTableEntry;
import com.telvizo.genepanel.utility.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

public class KVTableType implements ITableType {

	/**
	 * The columns added on tracks.
	 */
	private ArrayList<TriageColumn> trackColumns;

	/**
	 * The names of the columns added on tracks.
	 */
	private ArrayList<String> customTrackColumnNames = null;

	@Override
	public void initFieldsToDisplay(TriageTabData triageData, HashMap<String, Object> params) {
		TriageColumns triageColumns = params.get("TriageColumns") != null ? (TriageColumns) params.get("TriageColumns")
				: null;
		String selectedTrackName = params.get("selectedTrackName") != null ? params.get("selectedTrackName").toString()
				: null;

		// A new list is made on each call, so names from an earlier track do not carry over.
		customTrackColumnNames = new ArrayList<String>();
		
		String GENOME_BUILD = (String)params.get("GENOME_BUILD");

		// get the columns for the current track and these will be added to
		// TriageColumns
		trackColumns = getTrackColumns(selectedTrackName, triageColumns, customTrackColumnNames, GENOME_BUILD);

		// Add track columns
		if (trackColumns != null) {
			for (TriageColumn column : trackColumns) {
				// Columns already present, by equals, are not added again. Each added column is
				// also registered by display name so that later lookups by name find it.
				if (!triageColumns.getTriageAllColumns().contains(column)) {
					triageColumns.getTriageAllColumns().add(column);
					triageColumns.getNameColumnMap().put(column.getTriageColName(), column);
				}
			}
		}

	}

	/**
	 * Assign the visible and invisible columns as per user settings.
	 * 
	 * @param params
	 */
	@Override
	public void initVisibleInvisibleColumnsFromUserSettings(HashMap<String, Object> params) {
		TriageColumns triageColumns = params.get("TriageColumns") != null ? (TriageColumns) params.get("TriageColumns")
				: null;
		// Each track column is forced visible and taken off the invisible list, whatever the user
		// settings say. It is added to the display columns only when that list already has
		// entries.
		if (customTrackColumnNames != null) {
			for (String trackColumnName : customTrackColumnNames) {
				if (!triageColumns.getVisibleColumns().contains(trackColumnName)) {
					triageColumns.getVisibleColumns().add(trackColumnName);
					TriageColumn triageColumn = (TriageColumn) triageColumns.getNameColumnMap().get(trackColumnName);
					if (triageColumns.getTriageDisplayColumns() != null) {
						if (!triageColumns.getTriageDisplayColumns().isEmpty()) {
							if (!triageColumns.getTriageDisplayColumns().contains(triageColumn)) {
								triageColumns.getTriageDisplayColumns().add(triageColumn);
							}
						}
					}
				}
				if (triageColumns.getInvisibleColumns().contains(trackColumnName)) {
					triageColumns.getInvisibleColumns().remove(trackColumnName);
				}
			}
		}
	}

	@Override
	public void saveVisibleInvisibleColumnsInUserSettings(HashMap<String, Object> params) {
		TriageColumns triageColumns = params.get("TriageColumns") != null ? (TriageColumns) params.get("TriageColumns")
				: null;
		String COLUMN_LIST = (String) params.get("COLUMN_LIST");
		// Unlike the default method, the settings map here comes from params rather than from
		// MainApp.
		HashMap<String, String> LOCAL_USER_SETTINGS = (HashMap<String, String>) params.get("LOCAL_USER_SETTINGS");
		String INVISIBLE_KEY = (String) params.get("INVISIBLE_KEY");

		if (triageColumns.getInvisibleColumns() != null) {
			String columnNames = "";
			List<String> invisibleColumns = triageColumns.getInvisibleColumns();
			if (customTrackColumnNames != null) {
				// Track columns are removed before joining, so they are never saved as invisible
				// for later sessions.
				invisibleColumns.removeAll(customTrackColumnNames);
			}
			for (String col : invisibleColumns) {
				columnNames += col + ",";
			}
			if (columnNames.lastIndexOf(",") > -1) {
				columnNames = columnNames.substring(0, columnNames.lastIndexOf(","));
			}
			LOCAL_USER_SETTINGS.put(INVISIBLE_KEY, columnNames);
		}
		// The track columns are taken out of all columns, and the names are set to null. Until
		// initFieldsToDisplay runs again, the visibility method and a later save skip the track
		// columns.
		if (customTrackColumnNames != null) {
			for (String customTrackColumnName : customTrackColumnNames) {
				TriageColumn existingCoumn = (TriageColumn) triageColumns.getNameColumnMap().get(customTrackColumnName);
				triageColumns.getTriageAllColumns().remove(existingCoumn);
			}
			customTrackColumnNames = null;
		}
	}

	/**
	 * The row must hold a KVTableEntry. A missing ALL_ENTRIES gives an empty list, so any row
	 * index then fails. The trimmed new value is stored in the IsKnownVariant INFO field and State
	 * is set to "Moved" before the working copy is written. Only GPRException is turned into an
	 * error dialog; other exceptions propagate.
	 */
	public void updateVariantAsMoved(Object newValue, int rowIndex, HashMap<String, Object> params) {
		List<ITableEntry> ALL_ENTRIES = (ArrayList<ITableEntry>) (params.get("ALL_ENTRIES") == null ? new ArrayList<>()
				: params.get("ALL_ENTRIES"));
		String INPUT_FILE = (String) (params.get("INPUT_FILE") == null ? "" : params.get("INPUT_FILE"));
		try {
			String infoName = "IsKnownVariant";
			String newVariantValue = newValue.toString();
			KVTableEntry selectedEntry = (KVTableEntry) ALL_ENTRIES.get(rowIndex);
			selectedEntry.getVcfEntry().updateInfo(infoName, newVariantValue.trim());
			selectedEntry.getVcfEntry().updateInfo("State", "Moved");
			saveChangesInTempFile(INPUT_FILE, ALL_ENTRIES);
			saveChangesInTempFile(INPUT_FILE, ALL_ENTRIES);
		} catch (GPRException e) {
			JOptionPane.showMessageDialog(null, Messages.getMessage(150639),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
		}
	}

}

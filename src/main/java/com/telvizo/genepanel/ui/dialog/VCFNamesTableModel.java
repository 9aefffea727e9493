package com.telvizo.genepanel.ui.dialog;

import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is written as a table model for VCF Names table.
 */
class VCFNamesTableModel implements TableModel {

	// The column names of the table
	List<String> columnNames = null;

	// The Data to be stored
	List<List<String>> data = null;

	// VCF names and sample names maps. Used to hold the relation between VCFnames
	// and sample names.
	Map<String, String> vcfNamesMap;

	AddVCFFilesDialog vcfFilesDialog;

	/** boolean Instance to store status of sampleName validity. */
	boolean isValueUpdated = true;

	/**
	 * Table Model constructor method.
	 * 
	 * @param vcfFilesDialog
	 *            - {@link AddVCFFilesDialog}
	 * @param pColumnNames
	 *            - {@link List}
	 * @param pVCFNames
	 *            - {@link Map}
	 */
	public VCFNamesTableModel(AddVCFFilesDialog vcfFilesDialog,
			List<String> pColumnNames, Map<String, String> pVCFNames) {
		this.columnNames = pColumnNames;
		this.vcfNamesMap = pVCFNames;
		this.vcfFilesDialog = vcfFilesDialog;

		// Column 0 holds a 1-based row number, column 1 the sample name, which is the map key, and
		// column 2 the VCF path. For example, {A -> /x.vcf} gives the row ["1", "A", "/x.vcf"].
		// Row order follows the map's key iteration order.
		int row = 1;
		List<List<String>> dataStructure = new ArrayList<List<String>>();

		// Map is used to prepare data structure
		for (String tempSampleName : pVCFNames.keySet()) {
			String tempVCFFilePathName = pVCFNames.get(tempSampleName);
			List<String> dataRow = new ArrayList<String>();
			dataRow.add("" + row);
			dataRow.add(tempSampleName);
			dataRow.add(tempVCFFilePathName);
			dataStructure.add(dataRow);
			row++;
		}

		data = dataStructure;

	}

	/**
	 * Method to check if the sample name added is already existing in the table.
	 * 
	 * <p>
	 * 
	 * @param pFileName
	 *            - {@link String}
	 * @param pRow
	 *            - {@link Integer}
	 * @return boolean
	 */
	public boolean containsSimilarSampleName(String pFileName, int pRow) {
		String sampleNameFromTable;
		for (int rowCount = 0; rowCount < this.getRowCount(); rowCount++) {
			sampleNameFromTable = (String) this.getValueAt(rowCount, 1);

			// Check whether the table row to be edited is compared against itself
			if (rowCount != pRow && sampleNameFromTable.equalsIgnoreCase(pFileName)) {
				return true;
			}
		}// End of For statement

		return false;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// Only the sample-name column can be edited; setValueAt relies on this because it treats
		// the cell value as the map key.
		if (columnIndex == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return data.get(rowIndex).get(columnIndex);
	}

	/**
	 * Listeners are not stored, so changes are never announced to the table.
	 */
	@Override
	public void addTableModelListener(TableModelListener listener) {
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames.get(columnIndex);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
	}

	/**
	 * This method populates the data to the table and also validates it.
	 * 
	 * <p>
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		// Check whether the Sample Name is valid.
		if (isSampleNameValidAndUnique(value, rowIndex) == true) {
			// Remove the old Sample Name from the table
			String key = data.get(rowIndex).remove(columnIndex);
			// Get the VCF File Name stored for the old Sample Name
			String vcfFileName = vcfNamesMap.remove(key);

			// Update the vcfNamesMap with new sample Name
			vcfNamesMap.put(value.toString(), vcfFileName);

			// Populate the table with new sample name
			data.get(rowIndex).add(columnIndex, (String) value);
			// By here the row's old name has been replaced in place and vcfNamesMap rekeyed to the
			// same VCF path, so row and map stay in step.
			isValueUpdated = true;
		} else {
			// An invalid name leaves the row and the map untouched; the user has already seen an
			// error dialog.
			isValueUpdated = false;
		}

	}
	
	/**
	 * Method used to check the sampleName entered in the cell is valid and unique.
	 * 
	 * <p>
	 * 
	 * @param pValue
	 *            - {@link Object}
	 * @param pRowIndex
	 *            int - Used for comparison value
	 * @return boolean
	 */
	public boolean isSampleNameValidAndUnique(Object pValue, int pRowIndex) {
		String strTitle = Messages
				.getMessage(151411);
		if (pValue != null && !pValue.toString().isEmpty()) {
			// Data entered for the cell's sample name cannot be null and empty
			// Check for duplicate entry
			String name = pValue.toString();
			boolean checkSpecialCharsInName = GenePanelUtility
					.checkSpecialCharsInName(name);
			boolean checkForIncorrectLengthOfName = GenePanelUtility
					.checkForIncorrectLengthOfName(name);
			// The special-character check wins over the length check when both fail, so only one
			// error dialog is shown.
			if (checkSpecialCharsInName == false && checkForIncorrectLengthOfName == false) {

				if (this.containsSimilarSampleName(name, pRowIndex) == false) {
					// No Similar name. Data OK
					return true;
				} else {
					String strMessage = Messages
							.getMessage(151412);
					JOptionPane.showMessageDialog(vcfFilesDialog, strMessage, strTitle,
							JOptionPane.ERROR_MESSAGE);
				}
			} else if (checkSpecialCharsInName == true) {
				String specialChars = GenePanelUtility.getSpeacialCharsInName(name);
				JOptionPane.showMessageDialog(vcfFilesDialog, Messages
						.getMessage(151413) + specialChars,
						strTitle, JOptionPane.ERROR_MESSAGE);
			} else if (checkForIncorrectLengthOfName == true) {
				// "50" is only the figure put into the message; the actual limit is applied by
				// checkForIncorrectLengthOfName.
				String strMessage = Messages
						.applyPattern(151414,
								new Object[] { "50" });
				JOptionPane.showMessageDialog(vcfFilesDialog, strMessage, strTitle,
						JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			String strMessage = Messages
					.getMessage(151415);
			JOptionPane.showMessageDialog(vcfFilesDialog, strMessage, strTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
}

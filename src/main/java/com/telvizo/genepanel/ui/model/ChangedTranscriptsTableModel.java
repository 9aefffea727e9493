/*
 * Swing table model that lists variants affected by a transcript change, one row per entry of the
 * given list, in list order. The first four columns show the entry's chromosome, position plus
 * one, reference and alternate alleles. The fifth column uses the map to pick an index into the
 * entry's HGVS coding array, and the sixth shows its currently selected HGVS coding. The list and
 * map are kept as passed, so later changes to them show up in the table.
 */
package com.telvizo.genepanel.ui.model;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.utility.Messages;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * This class is used for creating the JTable for showing the variants which get
 * affected by changing transcript selection.
 *
 */
public class ChangedTranscriptsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private Map<VcfEntry, Integer> changedEntriesMap;
  private List<VcfEntry> changedVariants;
  /**
   * Header order must match the case numbers in getValueAt, since column index 0 to 5 picks both
   * the header and the value.
   */
  private String columns[] =
      { Messages.getMessage(150563),Messages.getMessage(152109),Messages.getMessage(152080),Messages.getMessage(152081),"New "+Messages.getMessage("HGVS(Coding)"),"Current "+Messages.getMessage("HGVS(Coding)") };
  public ChangedTranscriptsTableModel(List<VcfEntry> changedVariants,
      Map<VcfEntry, Integer> changedEntriesMap) {
    super();
    this.changedVariants = changedVariants;
    this.changedEntriesMap = changedEntriesMap;
  }

  @Override
  public int getRowCount() {
    return changedVariants.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public Object getValueAt(int row, int col) {
    VcfEntry entry = changedVariants.get(row);
    switch (col) {
    case 0:
      return entry.getChromosomeNameOri();
    case 1:
      // Displays getStart plus one, so a start of 99 appears as 100.
      return entry.getStart() + 1;
    case 2:
      return entry.getRef();
    case 3:
      return entry.getAltsStr();
    case 4:
      // Each listed variant needs an index in the map that lies within its HGVS coding array.
      Integer transcriptIndex = changedEntriesMap.get(entry);
      return entry.getHGVSCodings()[transcriptIndex];
    case 5:
      String hgvsCodingFromTriage = entry.getHGVSCodingSelected(entry);
      // A missing selected coding is shown as "-" rather than an empty cell.
      return  (hgvsCodingFromTriage != null ? hgvsCodingFromTriage : "-");
    }
    // Only reached for a column index outside 0 to 5.
    return "";
  }
  
  private String getHGVSCodingFromTriage(VcfEntry entry) {
    String hgvsCodingFromTriage = entry.getHGVSCoding();
    if(hgvsCodingFromTriage != null){
      if(hgvsCodingFromTriage.trim().endsWith(",")&&hgvsCodingFromTriage.length()>0) {
        hgvsCodingFromTriage = hgvsCodingFromTriage.substring(0, hgvsCodingFromTriage.length()-1);
      }
      if(hgvsCodingFromTriage.trim().startsWith(",")&&hgvsCodingFromTriage.length()>0) {
        hgvsCodingFromTriage = hgvsCodingFromTriage.substring(1, hgvsCodingFromTriage.length());
      }
    } 
    return hgvsCodingFromTriage;
  }

  @Override
  public String getColumnName(int col) {
    return columns[col];
  }
}

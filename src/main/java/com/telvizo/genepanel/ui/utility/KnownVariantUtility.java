/*
 * Moves selected known-variant rows into the VCF table while keeping that table sorted by
 * chromosome, start and end. MoveSelectedRows wraps each current VCF entry in a VarInterval
 * together with its changed-row flag. For each selected row it marks the known variant's INFO
 * column, skips the row when REF equals ALT or when the entry found at the same interval has the
 * same ALT, and otherwise records the move through the table type and inserts the row at its
 * binary-search position. The merged list then replaces the VCF model's entries and flags and is
 * saved to a temp file, and each moved entry's location and mutation type is written to the job
 * folder.
 */
package com.telvizo.genepanel.ui.utility;

import ca.mcgill.mcb.pcingola.util.GPRException;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.CNVTableEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.entry.KVTableEntry;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.KVTableType;
import com.telvizo.genepanel.ui.tables.KnownVarTriageTable;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.Messages;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class KnownVariantUtility {

    public static void MoveSelectedRows(int[] selectedRows, SureCallTableModel vcfTableModel, SureCallTableModel knownVariantsModel, KnownVarTriageTable triageTable) {

        /*
         * Custom comparator for comparing VarInterval 
         * */
        Comparator<VarInterval> varIntervalComparator = new Comparator<VarInterval>() {
            @Override
            public int compare(VarInterval o1, VarInterval o2) {
                VarInterval v1 = o1;
                VarInterval v2 = o2;
                String chr1 = v1.getChr().toLowerCase();
                String chr2 = v2.getChr().toLowerCase();

                // chrX, chrY and chrM map to 23, 24 and 25. Other names are parsed after removing
                // "chr", so "chr7" gives 7, and a name with no number after "chr" throws
                // NumberFormatException.
                int chr1Num;
                if (chr1.equalsIgnoreCase("chrx")) {
                    chr1Num = 23;
                } else if (chr1.equalsIgnoreCase("chry")) {
                    chr1Num = 24;
                } else if (chr1.equalsIgnoreCase("chrm")) {
                    chr1Num = 25;
                } else {
                    chr1Num = Integer.parseInt(chr1.replaceFirst("chr", ""));
                }

                int chr2Num;
                if (chr2.equalsIgnoreCase("chrx")) {
                    chr2Num = 23;
                } else if (chr2.equalsIgnoreCase("chry")) {
                    chr2Num = 24;
                } else if (chr2.equalsIgnoreCase("chrm")) {
                    chr2Num = 25;
                } else {
                    chr2Num = Integer.parseInt(chr2.replaceFirst("chr", ""));
                }

                // Only the sign matters; for example chr2 against chrX gives 2 - 23 = -21.
                int compPos = chr1Num - chr2Num;

                if (compPos == 0) {
                    // Compare position if chromosome is same
                    compPos = v1.getStart() - v2.getStart();
                }

                if (compPos == 0) {
                    // Compare end position if start position is same
                    compPos = v1.getEnd() - v2.getEnd();
                }

                return compPos;
            }

        };

        /* Get all the VCF entries from the vcfTableModel  
         * and copy these entries to vcfIntervalList which is dummy list to get the insertion index 
         * */
        List<ITableEntry> vcfEntries = vcfTableModel.getAllEntries();
        // The binary searches below assume this list is sorted by varIntervalComparator, which
        // holds only if the model's entries already come in that order.
        ArrayList<VarInterval> vcfIntervalList = new ArrayList<>();

        // Load the heatmap row and initialize in vcfRowsBitSet
        BitSet vcfRowsBitSet = vcfTableModel.getChangedRowEntries();
        int rowNumber = 0;
        for (ITableEntry iTableEntry : vcfEntries) {
            // Every entry in the VCF model must be a VCFTableEntry, or this cast throws
            // ClassCastException.
            VCFTableEntry vcfEntryFromVCFList = (VCFTableEntry) iTableEntry;
            VcfEntry vcfEntry = vcfEntryFromVCFList.getVcfEntry();
            VarInterval vcfEntryInt = new VarInterval(vcfEntry.getChromosomeNameOri(), vcfEntry.getStart(), vcfEntry.getEnd(), (VCFTableEntry) iTableEntry);
            vcfIntervalList.add(vcfEntryInt);
            // Each flag is paired with its entry by row position, so it moves with the entry when
            // rows are inserted and is rebuilt in the new order at the end.
            vcfEntryInt.setBitSet(vcfRowsBitSet.get(rowNumber++));
        }

        //Check for valid or invalid variants
        TriageColumn kvColumn = TriageColumnsManager.getImportantColumns().getIsKnownVarColumn();

        boolean showdMsg = false;
        ArrayList<VarInterval> recentlyAddedVarIntList = new ArrayList<>();

        for (int i = selectedRows.length; i > 0; i--) { // Iterate the list in reverse to keep the order and positions of the rows the same

            VcfEntry vcfEntry = ((KVTableEntry) knownVariantsModel.getEntryAtRow(selectedRows[i - 1])).getVcfEntry();
            VarInterval vcfEntryInt = new VarInterval(vcfEntry.getChromosomeNameOri(), vcfEntry.getStart(), vcfEntry.getEnd(), (KVTableEntry) knownVariantsModel.getEntryAtRow(selectedRows[i - 1]));
            try {
                // The INFO value "2" is set on the in-memory record before any skip test, so a row
                // skipped below keeps this change. A "." genotype is added when InspectedState
                // matches message 151711.
                vcfEntry.updateInfo(kvColumn.getVcfColName(), "2");
                if (((String) vcfEntry.getInfo().get("InspectedState")).equalsIgnoreCase(Messages.getMessage(151711))) {
                    vcfEntry.addGenotype("."); // no genotype
                }
            } catch (GPRException ex) {
                ex.printStackTrace();
            }

            /*  Check whether the row with updated record is already available else find the right position.
             *  */
            int moveVariantloc = Collections.binarySearch(vcfIntervalList, vcfEntryInt, varIntervalComparator);
            String location;

            // A record whose REF equals its ALT string is reported at chromosome:start + 1 and
            // skipped.
            if (vcfEntry.getRef().equalsIgnoreCase(vcfEntry.getAltsStr())) {
                location = ((KVTableEntry) vcfEntryInt.getLine()).getVcfEntry().getChromosomeNameOri() + ":" + (vcfEntryInt.getLine().getStart() + 1);
                JOptionPane.showMessageDialog(null, Messages.applyPattern(151738, new Object[] { location }), Messages.getMessage(151499), JOptionPane.INFORMATION_MESSAGE);
                continue;
            }

            // When no equal interval exists, binarySearch returns -(insertion point) - 1; taking
            // the absolute value and subtracting one recovers the point, so -4 becomes 3.
            if (moveVariantloc < 0) {  //array without this key so it's negative index
                moveVariantloc = Math.abs(moveVariantloc);
                --moveVariantloc;

            } else {
                // For an equal interval the search returns one matching index, and only that
                // entry's ALT is compared. A different ALT is inserted at that index, ahead of the
                // matching entry.
                if (vcfEntry.getAltsStr().equals(vcfIntervalList.get(moveVariantloc).getLine().getVcfEntry().getAltsStr())) {
                    location = ((KVTableEntry) vcfEntryInt.getLine()).getVcfEntry().getChromosomeNameOri() + ":" + (vcfEntryInt.getLine().getStart() + 1);
                    JOptionPane.showMessageDialog(null, Messages.applyPattern(151615, new Object[] { location }), Messages.getMessage(151499), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
            }

            // Set only once a row is actually moved, so the summary message below appears only in
            // that case.
            showdMsg = true;
            TriageUtil.getKnownVarColIndex(triageTable);
            System.out.println("Setting value in INFO 'IsKnownVaraint=2'  row=" + selectedRows[i - 1]);

            HashMap<String, Object> updateFileMap = new HashMap<>();
            KVTableType tableType = null;
            // If the model's type is not a KVTableType, tableType stays null and the
            // updateVariantAsMoved call throws NullPointerException.
            if (knownVariantsModel.getTableType() instanceof KVTableType) {
                tableType = (KVTableType) knownVariantsModel.getTableType();
            }

            // Map to store Input file and all the entries in the VCF file
            updateFileMap.put("ALL_ENTRIES", knownVariantsModel.getAllEntries());
            // updateVariantAsMoved receives "2", the selected row index, and this map of the
            // model's entries and input file.
            updateFileMap.put("INPUT_FILE", knownVariantsModel.getInputFile());
            tableType.updateVariantAsMoved("2", selectedRows[i - 1], updateFileMap);

            String locationString = moveVariantloc + "";
            recentlyAddedVarIntList.add(vcfEntryInt);
            vcfEntryInt.setBitSet(true);
            // Inserting at the found position keeps vcfIntervalList sorted, so the searches for
            // later selected rows see the earlier inserts; the new row is flagged as changed.
            vcfIntervalList.add(moveVariantloc, vcfEntryInt);
        }

        /* Rebuild the entries and their changed-row flags in sorted order */
        BitSet changedRowsBitSets = new BitSet(vcfIntervalList.size());
        List<ITableEntry> listOfEntries = new ArrayList<>();
        int index = 0;
        for (VarInterval vcfInterval : vcfIntervalList) {
            String vcfLineValue = vcfInterval.getLine().toString();
            listOfEntries.add(vcfInterval.getLine());
            // Flag i belongs to entry i of listOfEntries, which matches the order passed to
            // setAllEntries.
            changedRowsBitSets.set(index++, vcfInterval.isBitSet());
        }

        // Both the flags and the entries are replaced before saveChangesInTempFile is called.
        vcfTableModel.setChangedRowEntries(changedRowsBitSets);
        vcfTableModel.setAllEntries(listOfEntries);
        vcfTableModel.saveChangesInTempFile();

        for (int k = 0; k < recentlyAddedVarIntList.size(); k++) {

            // Positions are searched again in the final list because later inserts shift earlier
            // ones; a negative result means no details are written for that row.
            int newIndex = Collections.binarySearch(vcfIntervalList, recentlyAddedVarIntList.get(k), varIntervalComparator);

            if (newIndex >= 0) {
                // The location uses the upper-cased chromosome and start + 1.
                String location = vcfIntervalList.get(newIndex).getChr().toUpperCase() + ":" + (vcfIntervalList.get(newIndex).getStart() + 1);
                String mutationType = "";
                // A CNVTableEntry is read through the KVTableEntry cast; any other entry type
                // leaves mutationType empty.
                if (listOfEntries.get(newIndex) instanceof CNVTableEntry) {
                    mutationType = ((KVTableEntry) listOfEntries.get(newIndex)).getVcfEntry().getMutationType();
                } else if (listOfEntries.get(newIndex) instanceof VCFTableEntry) {
                    mutationType = ((VCFTableEntry) listOfEntries.get(newIndex)).getVcfEntry().getMutationType();
                }
                vcfTableModel.writeMovedVariantsDetailsToFile(location, newIndex, TriageUtil.getJobFolder(knownVariantsModel.getSureCallJobArgs()), mutationType);
            }
        }

        // One summary message covers every moved row; skipped rows already showed their own
        // messages.
        if (showdMsg) {
            JOptionPane.showMessageDialog(null, Messages.getMessage(151614), Messages.getMessage(151499), JOptionPane.INFORMATION_MESSAGE);
        }
    }

}

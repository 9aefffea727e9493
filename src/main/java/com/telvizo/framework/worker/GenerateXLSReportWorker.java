/*
 * Exports the rows of a Swing table to a tab separated text file at the context's saveFilePath. It
 * skips columns that the underlying SureCallTableModel lists as invisible and rows whose SUPPRESS
 * cell reads as true. doJob takes the table, path, sample name and genome build from the context.
 * It writes a comment line, the build line and a header line starting with Sample Name, then one
 * line per kept row with the sample name first. On success it sets generationSuccessFul in the
 * context and closes the progress dialog; on an I/O failure it shows an error dialog and returns
 * false.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

/**
 * Responsible for creating contents in an excel file
 */
public class GenerateXLSReportWorker extends Work {

    /**
     * Writes the visible, not suppressed rows of the table as a tab separated report.
     *
     * @param context
     * @return false if the report could not be written
     */
    public boolean doJob(Context context) {

        JTable table = (JTable)context.get("table");
        File saveFilePath = (File)context.get("saveFilePath");
        String sampleName = (String)context.get("sampleName");

        // A missing sample name, or the literal text "null", becomes an empty string, so every row
        // still starts with an empty first field followed by a tab.
        if (sampleName == null || sampleName.toString().equals("null")) {
            sampleName = "";
        }
        FileWriter fstream = null;
        BufferedWriter out = null;
        // With no save path nothing is written and the method still returns true.
        if (saveFilePath != null) {

            List<String> invisibleColumns = null;
            JTableHeader tableHeader = (JTableHeader)table.getTableHeader();
            TableModel model = (TableModel)table.getModel();
            // The table's model may be wrapped, so the actual SureCallTableModel is unwrapped to
            // get its invisible-column list; for any other model the list stays null and is
            // replaced by an empty list below, so no column is hidden.
            if (TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class) instanceof SureCallTableModel) {
                SureCallTableModel stModel =
                    (SureCallTableModel)TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class);
                invisibleColumns = stModel.getTriageColumns().getInvisibleColumns();
            }
            if (invisibleColumns == null)
                invisibleColumns = new ArrayList<String>();

            Enumeration<TableColumn> enumeration = tableHeader.getColumnModel().getColumns();
            // Stays 0 unless a SUPPRESS column is found among the counted headers.
            int suppressIndex = 0;

            try {
                // save report file
                fstream = new FileWriter(saveFilePath.getAbsoluteFile());
                out = new BufferedWriter(fstream);
                out.write("#" + Messages.getMessage(151068) + "\n");
                String alpha = Messages.getMessage(151800) + " : " + Messages.getMessage(150000) + "\n";
                // The extra line is written only when the IS_NOT_RELEASED_VERSION property is
                // "true", ignoring case and surrounding blanks.
                String isNotReleasedVersion = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
                if (isNotReleasedVersion != null && isNotReleasedVersion.trim().equalsIgnoreCase("true")) {
                    out.write(alpha);
                }
                out.write(Messages.getMessage(152508) + ":" + (String)context.get("GENOME_BUILD") + "\n");
                // build headers
                String headers = "";
                int visibleColumnIndex = 0;
                headers += "Sample Name\t"; // 1st column is sample name
                // Walks the header columns in view order: invisible columns are skipped without
                // being counted, and SUPPRESS is counted but not written, so its position is
                // recorded. Example: headers GENE, SUPPRESS, POS give suppressIndex 1 and the
                // header text "Sample Name\tGENE\tPOS\t".
                while (enumeration.hasMoreElements()) {
                    TableColumn column = (TableColumn)enumeration.nextElement();
                    String headerValue = (String)column.getHeaderValue();
                    if (!invisibleColumns.contains(headerValue)) {
                        if (!"SUPPRESS".equalsIgnoreCase(headerValue)) {
                            headers += headerValue + "\t";
                        } else {
                            suppressIndex = visibleColumnIndex;
                        }
                        visibleColumnIndex++;
                    }
                }
                // Each header and each field is followed by a tab, so every line ends with a
                // trailing tab before the newline.
                out.write(headers + "\n");
                // build rows  
                String row = "";
                Object val = null;
                for (int i = 0; i < table.getRowCount(); i++) {
                    row = "";
                    
                    //check for whether the record should be suppressed or not
                    Boolean suppress = Boolean.valueOf(String.valueOf(table.getValueAt(i, suppressIndex)));                   
                    // Boolean.valueOf gives true only for the text "true" in any case, so any
                    // other cell value, including a null cell turned into "null", keeps the row.
                    if (suppress == null || suppress == true) {   // dont print suppressed records
                        continue;
                    }
                    // export sample name
                    row += sampleName + "\t";
                    // Columns are read by view index, so the field order matches the header order
                    // built from the column model above.
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        String columnName = table.getColumnName(col);
                        if (invisibleColumns.contains(columnName)) { // dont export column which are invisible
                            continue;
                        }
                        if ("SUPPRESS".equalsIgnoreCase(columnName)) {
                            continue;
                        }

                        // GENE cells are converted to their display text by CytoSeqUtil before
                        // output.
                        if ("GENE".equalsIgnoreCase(columnName)) {
                            val = CytoSeqUtil.getGeneColumnDisplayText((Object)table.getValueAt(i, col));
                        } else {
                            val = table.getValueAt(i, col);
                        }
                        
                        // A null cell is written as a single space, so the row keeps one field per
                        // header.
                        if (val == null) {
                            val = " ";
                        } else {
                            TriageColumnType datatype = null;
                            // The column's data type comes from the unwrapped model after
                            // converting the view index to a model index; without a
                            // SureCallTableModel every value is treated as STRING, so no number
                            // formatting happens.
                            if (TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class) instanceof SureCallTableModel) {
                                datatype =
                                    ((SureCallTableModel)TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class)).getTriageColumn(table.convertColumnIndexToModel(col)).getDatatype();
                            } else {
                                datatype = TriageColumnType.STRING;
                            }
                            // Only non-blank values of FORMATTED_DECIMAL columns are passed to
                            // TriageUtil.formatDouble.
                            if (datatype == TriageColumnType.FORMATTED_DECIMAL &&
                                !val.toString().trim().isEmpty()) { // format double value.
                                val = TriageUtil.formatDouble(val);
                            }

                            // In the column whose header equals the localized LOGRATIOORLOHSCORE
                            // message, a NaN value is written as NA.
                            if (Messages.getMessage("LOGRATIOORLOHSCORE").equalsIgnoreCase(columnName) &&
                                "NaN".equalsIgnoreCase(String.valueOf(val))) {
                                val = "NA";
                            }
                        }
                        row += val + "\t";
                    }
                    out.write(row + "\n");
                }
                context.put("generationSuccessFul", true);
                setProgressBarMsg(Messages.getMessage(150403));
                stopProgressAnimation();
                hideProgressDialog();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                setProgressBarMsg(Messages.getMessage(150404));
                stopProgressAnimation();
                JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                                              Messages.getMessage(150404));
                return false;
            } catch (IOException e2) {
                e2.printStackTrace();
                setProgressBarMsg(Messages.getMessage(150404));
                stopProgressAnimation();
                JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                                              Messages.getMessage(150404));
                return false;
            } finally {
                // Runs after both success and failure so the file handle is released; closing the
                // BufferedWriter flushes the remaining buffered text into the file.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (fstream != null) {
                        fstream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return true;
    }
}

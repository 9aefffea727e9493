/*
 * Writes a variant report as a hand-built XML file from a Swing variant table and from values
 * passed in a command-chain Context. doJob copies the context values into instance fields. It then
 * calls writeUpperPart, writeTable and writeBottomPart, in that order, on one PrintWriter. The
 * first writes the XML declaration, opens the report element and emits fonts, labels, image paths,
 * sample attributes and summary lines. The second writes the mutation table, and the third writes
 * the description table, comment lines and localized captions and closes the report element.
 * Column lists come from configuration properties loaded into the shared prop field, and summary
 * lines, comment lines, notes and string-typed cells are escaped before they are written.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.triage.columnannotator.AbstractColumnAnnotator;
import com.telvizo.genepanel.triage.columnannotator.ColumnAnnotationFactory;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.ColumnAnnotatorType;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

/**
 * A chain command whose doJob returns true once the XML file has been written, and false after
 * showing an error dialog when the file cannot be opened or the encoding is not supported.
 * Per-report state lives in instance fields, so each instance carries the values of the most
 * recent doJob call.
 */
public class GenerateXMLReportWorker extends Work {

    /**
     * The tag strings below are assigned once in the static initializer and then only read; the
     * writers concatenate them around values and indent them with tab characters.
     */
    private static String XML_ENCODING;
    private static String XML_VERSION;
    private static String XML_VER;
    private static String REPORT_START;
    private static String REPORT_END;
    private static String BANNER_START;
    private static String BANNER_STOP;
    private static String PREP_BY_START;
    private static String PREP_BY_END;
    private static String ATTRIBUTES_START;
    private static String ATTRIBUTE_START;
    private static String ATTRIBUTES_END;
    private static String ATTRIBUTE_END;
    private static String INDEX_START;
    private static String INDEX_STOP;
    private static String NAME_START;
    private static String NAME_STOP;
    private static String VALUE_START;
    private static String VALUE_STOP;
    private static String SUMMARY_START;
    private static String SUMMARY_STOP;
    private static String LINE_START;
    private static String LINE_STOP;
    private static String TEXT_START;
    private static String TEXT_STOP;
    private static String MUTATION_TABLE_START;
    private static String MUTATION_TABLE_STOP;
    private static String COLUMNS_START;
    private static String COLUMNS_STOP;
    private static String COLUMN_START;
    private static String COLUMN_STOP;
    private static String ROWS_START;
    private static String ROWS_STOP;
    private static String ROW_START;
    private static String ROW_STOP;
    private static String ROW_INDEX_START;
    private static String ROW_INDEX_STOP;
    private static String CELLS_START;
    private static String CELLS_STOP;
    private static String CELL_START;
    private static String CELL_STOP;
    private static String ADD_COMMENTS_START;
    private static String ADD_COMMENTS_STOP;
    private static String REPORT_GEN_BY_START;
    private static String REPORT_GEN_BY_STOP;
    private static String REPORT_GEN_BY_TEXT_START;
    private static String REPORT_GEN_BY_TEXT_STOP;
    /**
     * These text-section tags are final constants and wrap localized caption messages that
     * writeBottomPart emits near the end of the report.
     */
    private static final String ADDITIONAL_COMMENTS_TEXT_START = "<additional_comment_text>";
    private static final String ADDITIONAL_COMMENTS_TEXT_STOP = "</additional_comment_text>";
    private static final String SUMMARY_TEXT_START = "<summary_text>";
    private static final String SUMMARY_TEXT_STOP = "</summary_text>";
    private static final String PREPARE_BY_TEXT_START = "<prepare_by_text>";
    private static final String PREPARE_BY_TEXT_STOP = "</prepare_by_text>";
    private static final String SAMPLE_ATTR_START = "<sample_attr_text>";
    private static final String SAMPLE_ATTR_STOP = "</sample_attr_text>";
    private static final String MUTATION_TABLE_TEXT_START = "<mutation_table_text>";
    private static final String MUTATION_TABLE_TEXT_STOP = "</mutation_table_text>";
    private static String sureCall_Img_START;
    private static String sureCall_Img_STOP;
    private static String logo_Img_START;
    private static String logo_Img_STOP;
    private static String tableHeader_Img_START;
    private static String tableHeader_Img_STOP;
    private static String section_Header_Svg_STOP;
    private static String section_Header_Svg_START;
    private static String for_reasearch_only_Start;
    private static String for_reasearch_only_STOP;
    private static String no_mutation_available_START;
    private static String no_mutation_available_STOP;
    private static String catergorization_START;
    private static String catergorization_STOP;
    private static String analysisMethod_START;
    private static String analysisMethod_STOP;
    private static String pageText_START;
    private static String pageText_STOP;
    private static String page;
    private static String common_font_START;
    private static String common_font_STOP;
    private static String sectionHeader_font_START;
    private static String sectionHeader_font_STOP;
    private static String DESCRIPTION_TABLE_START;
    private static String DESCRIPTION_TABLE_STOP;
    private static String LAB_COMMENTS_START;
    private static String LAB_COMMENTS_STOP;
    private static String GENE_COMMENTS_START;
    private static String GENE_COMMENTS_STOP;
    private static String MUTATION_COMMENTS_START;
    private static String MUTATION_COMMENTS_STOP;
    private static String DRUG_COMMENTS_START;
    private static String DRUG_COMMENTS_STOP;
    private static String HGVS_START;
    private static String HGVS_STOP;
    private static String CATEGORY_START;
    private static String CATEGORY_STOP;
    private static String BG_START;
    private static String BG_STOP;
    private static final String DESCRIPTION_DETAILS_TEXT_START = "<description_details_text>";
    private static final String DESCRIPTION_DETAILS_TEXT_STOP = "</description_details_text>";
    private static String IS_NOT_RELEASED_VERSION_START;
    private static String IS_NOT_RELEASED_VERSION_STOP;
    /**
     * Label prefixed to the caller's categorization name in writeUpperPart; it is loaded from the
     * message catalogue when the class initializes.
     */
    private static String catergorization_used;
    /**
     * Fixed label placed before ": " and the analysis method name in the analysisMethod element.
     */
    private static String analysisMethod_used;

    /**
     * Newline-separated text; each line becomes one indexed line element, in the summary section
     * and the additional-comments section respectively.
     */
    private String summaryInfo = "";
    private String commentInfo = "";
    /**
     * Holds only the file-name part of the path after doJob strips the directories.
     */
    private String bamFilePath;
    /**
     * After doJob runs, this is a comma-and-space list of file names, such as "s1.bam, s2.bam".
     */
    private String otherSamplesNameForTrioOrTumor;
    private String analysisType;
    private Integer selectedTab;
    private String reportGeneratedBy;

    /**
     * Reassigned by writeDescriptionTable and by writeTable. getDisplayNameFromProperty reads
     * whichever property set was loaded last, so the display-name lookup is only meaningful while
     * writeDescriptionTable is running.
     */
    Properties prop = new Properties();
    /**
     * Loaded from the Spring context when the class is initialized, so the application context
     * must already be available before this class is first used; writeTable reads entry HGVS_INDEX
     * from it.
     */
    private static List<TriageColumn> cols = ((TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns"))
            .getTriageAllColumns();
    /**
     * The user whose domain and user name fill both prepared-by elements; it is fetched once, when
     * the instance is constructed.
     */
    private final UserInfo info = MostUsedBeans.getUserInfo();
    private String tstv;
    private String medianBaseQV;
    private Boolean isSignedOffCalled;
    /**
     * Read from the context but not written by the methods shown here.
     */
    private String[] categories;
    private String categorizationUsed;
    private String analysisMethodUsed;
    private String sampleName;

    /**
     * Position in cols of the column whose name writeTable matches to apply the HGVS spacing rule.
     */
    private static final int HGVS_INDEX = 9;

    static {
        // The same encoding value is used both in the XML declaration and when the PrintWriter is
        // opened, so the declared encoding matches the bytes on disk; it defaults to UTF-16 when
        // the property is absent.
        XML_ENCODING = PipelineUtil.getProperty("XML_ENCODING", "UTF-16");
        XML_VERSION = PipelineUtil.getProperty("XML_VERSION", "1.0");
        // Builds the declaration line, for example <?xml version="1.0" encoding="UTF-16"?> with
        // the default properties.
        XML_VER = "<?xml version=\"" + XML_VERSION + "\" encoding=\"" + XML_ENCODING + "\"?>";
        REPORT_START = "<report>";
        REPORT_END = "</report>";
        BANNER_START = "<banner>";
        BANNER_STOP = "</banner>";
        PREP_BY_START = "<prepared_by>";
        PREP_BY_END = "</prepared_by>";
        ATTRIBUTES_START = "<attributes>";
        ATTRIBUTE_START = "<attribute>";
        ATTRIBUTES_END = "</attributes>";
        ATTRIBUTE_END = "</attribute>";
        INDEX_START = "<index>";
        INDEX_STOP = "</index>";
        NAME_START = "<name>";
        NAME_STOP = "</name>";
        VALUE_START = "<value>";
        VALUE_STOP = "</value>";
        SUMMARY_START = "<summary>";
        SUMMARY_STOP = "</summary>";
        LINE_START = "<line>";
        LINE_STOP = "</line>";
        TEXT_START = "<text>";
        TEXT_STOP = "</text>";
        MUTATION_TABLE_START = "<mutation_table>";
        MUTATION_TABLE_STOP = "</mutation_table>";
        COLUMNS_START = "<columns>";
        COLUMNS_STOP = "</columns>";
        COLUMN_START = "<column>";
        COLUMN_STOP = "</column>";
        ROWS_START = "<rows>";
        ROWS_STOP = "</rows>";
        ROW_START = "<row>";
        ROW_STOP = "</row>";
        ROW_INDEX_START = "<rowIndex>";
        ROW_INDEX_STOP = "</rowIndex>";
        CELLS_START = "<cells>";
        CELLS_STOP = "</cells>";
        CELL_START = "<cell>";
        CELL_STOP = "</cell>";
        ADD_COMMENTS_START = "<additional_comments>";
        ADD_COMMENTS_STOP = "</additional_comments>";
        REPORT_GEN_BY_START = "<report_generated_by>";
        REPORT_GEN_BY_STOP = "</report_generated_by>";
        REPORT_GEN_BY_TEXT_START = "<report_generated_by_text>";
        REPORT_GEN_BY_TEXT_STOP = "</report_generated_by_text>";
        sureCall_Img_START = "<surecall_image>";
        sureCall_Img_STOP = "</surecall_image>";
        logo_Img_START = "<logo_image>";
        logo_Img_STOP = "</logo_image>";
        tableHeader_Img_START = "<tableHeader_image>";
        tableHeader_Img_STOP = "</tableHeader_image>";
        section_Header_Svg_STOP = "</sectionHeader_svg>";
        section_Header_Svg_START = "<sectionHeader_svg>";
        catergorization_START = "<categorization>";
        catergorization_STOP = "</categorization>";
        analysisMethod_START = "<analysisMethod>";
        analysisMethod_STOP = "</analysisMethod>";
        for_reasearch_only_Start = "<research_only>";
        for_reasearch_only_STOP = "</research_only>";
        no_mutation_available_START = "<no_mutation_available>";
        no_mutation_available_STOP = "</no_mutation_available>";
        // Message-catalogue lookups run once, at class initialization, so a later change of
        // display locale does not change these two labels.
        catergorization_used = Messages.getMessage(151644);
        pageText_START = "<pageText>";
        pageText_STOP = "</pageText>";
        page = Messages.getMessage(151643);

        analysisMethod_used = "Analysis Method Used";
        common_font_START = "<common_font>";
        common_font_STOP = "</common_font>";
        sectionHeader_font_START = "<sectionHeader_font>";
        sectionHeader_font_STOP = "</sectionHeader_font>";

        DESCRIPTION_TABLE_START = "<description_table>";
        DESCRIPTION_TABLE_STOP = "</description_table>";

        LAB_COMMENTS_START = "<lab_comments>";
        LAB_COMMENTS_STOP = "</lab_comments>";

        GENE_COMMENTS_START = "<gene_comments>";
        GENE_COMMENTS_STOP = "</gene_comments>";

        MUTATION_COMMENTS_START = "<mutation_comments>";
        MUTATION_COMMENTS_STOP = "</mutation_comments>";

        DRUG_COMMENTS_START = "<drug_comments>";
        DRUG_COMMENTS_STOP = "</drug_comments>";

        HGVS_START = "<hgvs>";
        HGVS_STOP = "</hgvs>";

        CATEGORY_START = "<category>";
        CATEGORY_STOP = "</category>";

        BG_START = "<bg>";
        BG_STOP = "</bg>";
        IS_NOT_RELEASED_VERSION_START="<IS_NOT_RELEASED_VERSION>";
        IS_NOT_RELEASED_VERSION_STOP="</IS_NOT_RELEASED_VERSION>";
    }

    public GenerateXMLReportWorker() {
    }

    @Override
    public boolean doJob(Context context) {
        tstv = (String) context.get("tstv");
        medianBaseQV = (String) context.get("MedianBaseQV");
        JTable table = (JTable) context.get("table");
        String fileName = (String) context.get("filename");
        summaryInfo = (String) context.get("summary_info");
        commentInfo = (String) context.get("comment_info");

        bamFilePath = (String) context.get("bamFilePath");
        sampleName = (String) context.get("sampleName");
        analysisType = (String) context.get("ANALYSIS_TYPE");
        otherSamplesNameForTrioOrTumor = (String) context.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO");
        categories = (String[]) context.get("categories");
        categorizationUsed = (String) context.get("categorizationUsed");
        analysisMethodUsed = (String) context.get("ANALYSIS_METHOD_NAME");
        reportGeneratedBy = (String) context.get("reportGeneratedBy");
        // Turns underscores into spaces and uppercases the value, so "lab_user" becomes "LAB
        // USER"; the key must be present, because a null value fails on replace.
        reportGeneratedBy = reportGeneratedBy.replace("_", " ").toUpperCase();

        // Keeps only the text after the last platform separator; a path with no separator yields
        // lastIndexOf of -1, so substring starts at 0 and the whole string is kept.
        if (bamFilePath != null) {
            int ii = bamFilePath.lastIndexOf(File.separator);
            bamFilePath = bamFilePath.substring(ii + 1, bamFilePath.length());
        }

        // Each comma-separated path in the other-samples value is reduced to its file name and
        // followed by ", ". The two deleteCharAt calls then strip the trailing space and comma.
        // For example, "/a/s1.bam,/a/s2.bam" becomes "s1.bam, s2.bam" with a forward-slash
        // separator.
        if (analysisType != null) {
            StringBuilder sb = new StringBuilder();
            for (String mutationpath : otherSamplesNameForTrioOrTumor.split(",")) {
                sb.append(mutationpath.substring(mutationpath.lastIndexOf(File.separator) + 1, mutationpath.length()));
                sb.append(",");
                sb.append(" ");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            otherSamplesNameForTrioOrTumor = sb.toString();
        }


        selectedTab = (Integer) context.get("selectedTab");

        isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");

        // The XML file is placed next to the save path, in its parent directory, and is named from
        // the filename key plus ".xml".
        File saveFilePath = (File) context.get("saveFilePath");
        File outputFile = new File(saveFilePath.getParent(), fileName + ".xml");
        // Published before writing so that later commands in the chain can find the file.
        context.put("xmlFilePath", outputFile);
        PrintWriter pw = null;
        try {
            // Opening the writer with XML_ENCODING throws UnsupportedEncodingException when the
            // configured name is unknown to the JVM, and FileNotFoundException when the file
            // cannot be created; both are handled in the catch blocks below.
            pw = new PrintWriter(outputFile, XML_ENCODING);
            // The order is fixed: writeUpperPart opens the report element and writeBottomPart
            // closes it, so reordering these calls would produce malformed XML.
            writeUpperPart(pw);
            writeTable(pw, table);
            writeBottomPart(pw, table);
            pw.flush();
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setProgressBarMsg(Messages.getMessage(150723));
            JOptionPane.showMessageDialog(null, Messages.getMessage(150404));
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            setProgressBarMsg(Messages.getMessage(150723));
            JOptionPane.showMessageDialog(null, Messages.getMessage(150404));
            return false;
        } finally {
            // Closing a PrintWriter a second time has no effect, so this close is only needed when
            // an exception skipped the one in the try block.
            if (pw != null) {
                pw.close();
            }
        }
        setProgressBarMsg(Messages.getMessage(150724));
        return true;
    }

    /**
     * Writes everything after the mutation table: the description table, the additional-comment
     * lines, the prepared-by block, the localized caption elements and finally the closing report
     * tag.
     */
    private void writeBottomPart(PrintWriter pw, JTable table) {
        writeDescriptionTable(pw, table);

        // ADD_COMMENTS_START
        pw.println("\t" + ADD_COMMENTS_START);
        // An empty comment string still splits into one empty element, so at least one line
        // element with index 1 is always written.
        String[] reportCmnt = commentInfo.split("\n");
        for (int i = 0; i < reportCmnt.length; i++) {
            pw.println("\t\t" + LINE_START);

            pw.print("\t\t\t" + INDEX_START);
            pw.print(i + 1);
            pw.println(INDEX_STOP);

            pw.print("\t\t\t" + TEXT_START);
            // Each line is escaped separately, so a markup character typed into a comment appears
            // as text rather than as a tag.
            reportCmnt[i] = replaceXMLSpcialCharacters(reportCmnt[i]);
            pw.print(reportCmnt[i]);
            pw.println(TEXT_STOP);

            pw.println("\t\t" + LINE_STOP);
        }
        pw.println(ADD_COMMENTS_STOP);

        //<description_details_text>
        pw.print("\t" + DESCRIPTION_DETAILS_TEXT_START);
        // The catalogue message is written unescaped, so any markup it contains passes into the
        // XML as is.
        pw.print(Messages.getMessage(151609));
        pw.println(DESCRIPTION_DETAILS_TEXT_STOP);

        //REPORT_GEN_BY_START
        pw.println("\t" + REPORT_GEN_BY_START);
        pw.print("\t\t" + PREP_BY_START);
        // The user name is uppercased and split on underscores. With exactly two parts it is
        // printed as "DOMAIN \ FIRST SECOND": for example, domain "lab" and user "ab_cd" give "LAB
        // \ AB CD". Any other count prints "DOMAIN \ " followed by the whole uppercased name,
        // underscores included.
        String[] username = info.getUserName().toUpperCase().split("_");
        if (username.length == 2) {
            // The Java literal " \\ " emits a single backslash between two spaces.
            pw.print(info.getDomain().toUpperCase() + " \\ " + username[0] + " ");
            pw.print(username[1]);
        } else {
            pw.print(info.getDomain().toUpperCase() + " \\ " + info.getUserName().toUpperCase());
        }
        pw.println(PREP_BY_END);
        pw.println("\t" + REPORT_GEN_BY_STOP);

        //REPORT_GEN_BY_TEXT_START
        pw.print("\t" + REPORT_GEN_BY_TEXT_START);
        pw.print(Messages.getMessage(151056));
        pw.println(REPORT_GEN_BY_TEXT_STOP);

        //<additional_comment_text>
        pw.print("\t" + ADDITIONAL_COMMENTS_TEXT_START);
        pw.print(Messages.getMessage(151057));
        pw.println(ADDITIONAL_COMMENTS_TEXT_STOP);

        //<summary_text>
        pw.print("\t" + SUMMARY_TEXT_START);
        pw.print(Messages.getMessage(151058));
        pw.println(SUMMARY_TEXT_STOP);

        //<prepare_by_text>
        pw.print("\t" + PREPARE_BY_TEXT_START);
        pw.print(Messages.getMessage(151059));
        pw.println(PREPARE_BY_TEXT_STOP);

        //<sample_attr_text>
        pw.print("\t" + SAMPLE_ATTR_START);
        pw.print(Messages.getMessage(151060));
        pw.println(SAMPLE_ATTR_STOP);

        //<mutation_table_text>
        pw.print("\t" + MUTATION_TABLE_TEXT_START);
        pw.print(Messages.getMessage(151061));
        pw.println(MUTATION_TABLE_TEXT_STOP);

        pw.println(REPORT_END);

    }
    /**
     * Maps a column name to its display name. The key is built by trimming the name and replacing
     * each space with an underscore: " Allele Freq" looks up "Allele_Freq". When no property
     * exists, the original, untrimmed name is returned.
     */
    private String getDisplayNameFromProperty(String originalColumnName){
        Object o= prop.get(originalColumnName.trim().replace(" ","_"));
        if(o!=null)
            return o.toString();
        return originalColumnName;
    }

    /**
     * Writes the description table. Its column headers come from the
     * CALL_VARIANT_DESCRIPTION_COLUMNS property. Each row that is not suppressed gets an index
     * plus comment, HGVS, category and background-colour elements taken from the matching table
     * columns.
     */
    private void writeDescriptionTable(PrintWriter pw, JTable table) {
        pw.println("\t" +  DESCRIPTION_TABLE_START);
        pw.println("\t\t" + COLUMNS_START);
        int colCount = 1;
        // Replaces the shared prop field; getDisplayNameFromProperty below depends on this set
        // being loaded first.
        prop = MostUsedBeans.getConfigurationProperties("callVariantReportInfoProp");
        String columnsFromProperty = (String) prop.get("CALL_VARIANT_DESCRIPTION_COLUMNS");
        // The property must be present, since a null value fails on split. Names are used exactly
        // as listed, spaces included, both for display-name lookups and for finding table columns
        // by name.
        String[] listedColumns =  columnsFromProperty.split(",");
        for(String listedColumn: listedColumns) {

            pw.print("\t\t\t" + COLUMN_START);

            pw.print(INDEX_START);
            pw.print(colCount++);
            pw.print(INDEX_STOP);

            pw.print(TEXT_START);
            // Header text goes through the display-name mapping and then through
            // GenePanelUtility's escaper, not through this class's own replaceXMLSpcialCharacters.
            pw.print(GenePanelUtility.replaceXMLSpcialCharacters(getDisplayNameFromProperty(listedColumn)));

            pw.print(TEXT_STOP);

            pw.println(COLUMN_STOP);
        }
        pw.println("\t\t" + COLUMNS_STOP);

        pw.println("\t\t" + ROWS_START);
        TableModel model = null;
        // After sign-off, the rows come from the underlying SureCallTableModel wrapped in a
        // TableModelWithSorter, with the column comparators from the KVReportcolumnSorter bean
        // when that bean is not null. Otherwise the table's current model is used, with whatever
        // wrapping it already has.
        if(isSignedOffCalled) {

            model = TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);
            TableModelWithSorter tableModelWithSorter = new TableModelWithSorter(model);
            HashMap map = (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
            if(map!= null){
                tableModelWithSorter.setColumnComparatorMap(map);
            }
            model = (TableModel) tableModelWithSorter;
        }else {
            model = table.getModel();
        }

        for (int rows = 0; rows < model.getRowCount(); ++rows) {
            // Reads the suppress flag through the column index TriageUtil reports for the table
            // and parses its text. Anything other than "true", ignoring case, counts as not
            // suppressed; suppressed rows produce no row element at all.
            Boolean isSuppressed = Boolean.valueOf(model.getValueAt(rows, TriageUtil.getSuppressColIndex(table)).toString());
            // These per-row values are filled while the listed columns are scanned and are written
            // after the column loop, so they appear after any comment elements in the row.
            String cellcolor = null;
            String category = null;
            String hgvs = null;
            String comments ="";
            if (!isSuppressed) {
                pw.println("\t\t\t" + ROW_START);

                pw.print("\t\t\t\t" + INDEX_START);
                // The index is the model row plus one, and suppressed rows still use up numbers:
                // if row 1 of rows 0 to 2 is suppressed, the rows written carry indices 1 and 3.
                pw.print(rows + 1);
                pw.println(INDEX_STOP);

                for (int colIndex = 0; colIndex < listedColumns.length; ++colIndex) {


                    // The listed name is resolved to a view column and then converted to the model
                    // column that the HGVS and Category branches read from.
                    int colModel = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, listedColumns[colIndex]));


                    String colName = listedColumns[colIndex];

                    if (colName.equalsIgnoreCase("HGVS(Genomic)")) {

                        // toString cannot return null here, so only a blank value falls through to
                        // the coordinate fallback.
                        String value = model.getValueAt(rows, colModel).toString();
                        if (value != null && !value.trim().isEmpty()) {
                            hgvs = GenePanelUtility.replaceXMLSpcialCharacters(value);
                        } else {
                            // Builds a fallback HGVS text from CHROM, POS and Alt Allele, for
                            // example "chr1:100>T". If reading the Alt Allele column throws for
                            // any reason, only "chr1:100" is kept.
                            String chrNumber = model.getValueAt(rows, table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "CHROM"))).toString();
                            String pos = model.getValueAt(rows, table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "POS"))).toString();
                            String alt = null;
                            try {
                                alt = model.getValueAt(rows, table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "Alt Allele"))).toString();
                                hgvs = chrNumber + ":" + pos + ">" + alt;
                            } catch (Exception e) {
                                hgvs = chrNumber + ":" + pos;
                            }
                        }

                    } else if (colName.equalsIgnoreCase("Category")) {

                        // The category value is kept as is for the category element, so it is
                        // written without escaping.
                        String cat = model.getValueAt(rows, colModel).toString();
                        if (cat != null) {
                            //check for the cat and bgcolor;
                            TriageColumn triageColumn = ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class)).getTriageColumnForName(colName);
                            if (triageColumn.getCellColorMap() != null) {
                                Map<String, Map<String, String>> cell_Color_map = triageColumn.getCellColorMap();
                                String resultName = "Result";
                                // The colour map is looked up under "Result". Only the text before
                                // the first semicolon is matched, after trimming, so "A; B" is
                                // matched as "A". Colon-separated colour components become CSS
                                // syntax: "255:0:0" turns into "rgb(255,0,0)". With no match, no
                                // bg element is written for the row.
                                if (cell_Color_map.containsKey(resultName)) {
                                    String categoryName = cat;
                                    Map<String, String> col_Color = cell_Color_map.get(resultName);
                                    if (categoryName.contains(";")) {
                                        categoryName = categoryName.split(";")[0];
                                    }
                                    if (col_Color.containsKey(categoryName.trim())) {
                                        cellcolor = "rgb(" + col_Color.get(categoryName.trim()).replace(":", ",") + ")";
                                    }
                                }
                            }

                        }else{
                            cat ="";
                        }
                        category = cat;

                    }else if(colName.equalsIgnoreCase("Comments")){

                        String cellValue ="";
                        // Comments are not read from a table cell. The sorted or filtered row is
                        // mapped back to its row in SureCallTableModel's entry list, and that
                        // entry's VCF record supplies the coordinates passed to the comment
                        // annotators.
                        SureCallTableModel stm = ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class));
                        int actualRow = TableModelWrapperUtils.getActualRowAt(model, rows);
                        VCFTableEntry ste = (VCFTableEntry)stm.getAllEntries().get(actualRow);
                        VcfEntry vcfEntry = ste.getVcfEntry();

                        //pathologylab comments
                        String pathologyLabComment = "";
                        Object commentsValue_labPathologyComments = null;

                        AbstractColumnAnnotator lcca_pathology = ColumnAnnotationFactory
                                .getInstance().getColAnnotator(ColumnAnnotatorType.LAB_COMMENTS_COL_ANNOTATOR);

                        // The lab-comment annotator is keyed by the row number and by the record's
                        // original chromosome name, start, end and alternate alleles. With no
                        // annotator registered, no lab_comments element is written.
                        if (lcca_pathology != null) {
                            HashMap<Object, Object> props = new HashMap<Object, Object>();
                            props.put("CURRENT_ROW",rows);
                            props.put("CURRENT_CHR", vcfEntry.getChromosomeNameOri());
                            props.put("CURRENT_POS", vcfEntry.getStart());
                            props.put("CURRENT_STOP", vcfEntry.getEnd());
                            props.put("CURRENT_ALT", vcfEntry.getAltsStr());

                            commentsValue_labPathologyComments = lcca_pathology.getValue("Comments", props);
                            pathologyLabComment = lcca_pathology
                                    .getHeaderString("");


                            // An empty annotator header is replaced by a bold, underlined
                            // catalogue message; the header is written unescaped so that markup
                            // survives.
                            if (pathologyLabComment == null || pathologyLabComment.trim().isEmpty()) {
                                pathologyLabComment = "<b><u>"+Messages.getMessage(151619)+"</u></b>";
                                System.out.println("pathologyLabComment " + pathologyLabComment);
                            }

                            // A lab_comments element is written only when the annotator returns a
                            // value. An escaped value that is empty gives "header  - ", and any
                            // other value gives the header, a space and the text, trimmed.
                            if (commentsValue_labPathologyComments != null) {
                                String normalString = GenePanelUtility
                                        .replaceXMLSpcialCharacters(commentsValue_labPathologyComments.toString());
                                StringBuilder sb = new StringBuilder();
                                // Escaping runs first, so only the escaped form "&lt;Br/&gt;" is
                                // turned back into a real line break. Every other markup in the
                                // comment stays escaped.
                                sb.append(normalString.toString().replaceAll("&lt;Br/&gt;",
                                        "<br/>"));

                                if (sb.toString().isEmpty()) {
                                    pw.println(LAB_COMMENTS_START
                                            + pathologyLabComment + "  - " + LAB_COMMENTS_STOP);
                                } else {
                                    String comm = pathologyLabComment + " " + sb.toString();
                                    pw.println(LAB_COMMENTS_START + comm.trim()
                                            + LAB_COMMENTS_STOP);

                                }
                            }
                        }



                        String gene_comment = "";
                        String mutation_comment = "";
                        String drug_comment ="";
                        Map<String,String> commentsValue  = new HashMap<String, String>();

                        String gene_comment_header = "";
                        String mutation_comment_header = "";
                        String drug_comment_header = "";


                        // The additional-comments annotator returns a map with "_GENE",
                        // "_MUTATION" and "_DRUG" entries. Its headers are requested with the same
                        // suffixes, and its key uses getChromosomeName rather than the original
                        // name used above.
                        AbstractColumnAnnotator lcca_labComments = ColumnAnnotationFactory
                                .getInstance()
                                .getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);

                        if (lcca_labComments != null) {
                            HashMap<Object, Object> props1 = new HashMap<Object, Object>();
                            props1.put("CURRENT_CHR", vcfEntry.getChromosomeName());
                            props1.put("CURRENT_POS", vcfEntry.getStart());
                            props1.put("CURRENT_STOP", vcfEntry.getEnd());
                            props1.put("CURRENT_ALT", vcfEntry.getAltsStr());

                            commentsValue = (Map<String, String>) lcca_labComments.getValue("Comments", props1);

                            gene_comment_header = lcca_labComments
                                    .getHeaderString("_GENE");
                            mutation_comment_header = lcca_labComments
                                    .getHeaderString("_MUTATION");
                            drug_comment_header = lcca_labComments
                                    .getHeaderString("_DRUG");
                        }



                        // All three elements are written whenever the map has at least one entry.
                        // A missing entry, or the text "null" in any case, is shown as a dash
                        // after the header.
                        if (commentsValue != null && !commentsValue.isEmpty()) {

                            gene_comment  = commentsValue.get("_GENE");
                            mutation_comment =  commentsValue.get("_MUTATION");
                            drug_comment = commentsValue.get("_DRUG");


                            // Each header falls back to its own bold, underlined catalogue message
                            // when the annotator supplied none.
                            if (gene_comment_header == null || gene_comment_header.isEmpty()) {
                                gene_comment_header = "<b><u>"+Messages.getMessage(151683)+"</u></b>";
                            }
                            // Comment text is first converted from VCF character encoding, then
                            // escaped, then trimmed.
                            if ((gene_comment != null) && (!gene_comment.equalsIgnoreCase("null"))) {
                                String cmm = GenePanelUtility.convertVCFCharsTONormal(gene_comment);
                                cmm = GenePanelUtility
                                        .replaceXMLSpcialCharacters(cmm);
                                pw.println(GENE_COMMENTS_START
                                        + gene_comment_header
                                        + " "
                                        + cmm.trim()
                                        + GENE_COMMENTS_STOP);
                            } else {
                                // Because " - ".trim() is "-", a missing gene comment prints
                                // "header -", while the mutation and drug branches print "header
                                // - ".
                                pw.println(GENE_COMMENTS_START
                                        + gene_comment_header + " " + " - ".trim()
                                        + GENE_COMMENTS_STOP);
                            }



                            if (mutation_comment_header == null
                                    || mutation_comment_header.isEmpty()) {
                                mutation_comment_header = "<b><u>"+Messages.getMessage(151684)+"</u></b>";
                            }
                            if ((mutation_comment != null)
                                    && (!mutation_comment
                                    .equalsIgnoreCase("null"))) {
                                String mm = GenePanelUtility
                                        .convertVCFCharsTONormal(mutation_comment);
                                mm = GenePanelUtility
                                        .replaceXMLSpcialCharacters(mm);
                                pw.println(MUTATION_COMMENTS_START
                                        + mutation_comment_header + " "
                                        + mm.trim()
                                        + MUTATION_COMMENTS_STOP);
                            } else {
                                pw.println(MUTATION_COMMENTS_START
                                        + mutation_comment_header + "  - "
                                        + MUTATION_COMMENTS_STOP);
                            }
                            if (drug_comment_header == null
                                    || drug_comment_header.isEmpty()) {
                                drug_comment_header = "<b><u>"+Messages.getMessage(151685)+"</u></b>";
                            }
                            if ((drug_comment != null)
                                    && (!drug_comment.equalsIgnoreCase("null"))) {

                                String mm = GenePanelUtility.convertVCFCharsTONormal(drug_comment);
                                mm = GenePanelUtility.replaceXMLSpcialCharacters(mm);
                                pw.println(DRUG_COMMENTS_START
                                        + drug_comment_header + " "
                                        + mm.trim()
                                        + DRUG_COMMENTS_STOP);
                            } else {

                                pw.println(DRUG_COMMENTS_START
                                        + drug_comment_header + "  - "
                                        + DRUG_COMMENTS_STOP);
                            }

                        }
                        System.out.println("commentsValue " + comments);

                    }else {
                        // For other listed columns, the value is read and then escaped or
                        // formatted according to the column's data type. This work happens inside
                        // the column loop, and the row's output elements are limited to the ones
                        // written above and below.
                        int modelCol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, listedColumns[colIndex]));

                        Object value = new Object();
                        if (modelCol == -1) {
                            value = "";
                        } else {

                            value =  model.getValueAt(rows, modelCol);
                        }
                        TriageColumnType triageColumnType = TriageColumnType.STRING;
                        SureCallTableModel sureCallTableModel = ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class));
                        if (sureCallTableModel != null) {
                            triageColumnType = sureCallTableModel.getTriageColumnForName(colName).getDatatype();
                        }
                        if ((triageColumnType == TriageColumnType.FORMATTED_DECIMAL) && (value instanceof Double)) {

                            value = TriageUtil.formatDouble(value);
                        } else if (triageColumnType == TriageColumnType.STRING) {
                            value= GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
                            String modifiedString ="";
                            modifiedString = ((String) value).replace("&lt;b&gt;", "<b>");
                            modifiedString = modifiedString.replace("&lt;/b&gt;", "</b>");
                            modifiedString = modifiedString.replace("&lt;br/&gt;", "<br/>");
                            modifiedString = modifiedString.replace("&lt;i&gt;", "<i>");
                            modifiedString = modifiedString.replace("&lt;/i&gt;", "</i>");
                            value = modifiedString;
                        }

                    }

                }

                // Each of these three elements appears only when its column was listed and
                // produced a value.
                if(hgvs != null){
                    pw.println(HGVS_START +hgvs+ HGVS_STOP);
                }

                if(category != null){
                    pw.println(CATEGORY_START +category+ CATEGORY_STOP);
                }

                if(cellcolor != null){
                    pw.println(BG_START +cellcolor+ BG_STOP);
                }

                pw.println("\t\t\t" + ROW_STOP);
            }



        }

        pw.println("\t\t" + ROWS_STOP);
        pw.println("\t" + DESCRIPTION_TABLE_STOP);
    }

    /**
     * Writes the mutation table. Its columns come from the SELECTED_COLUMNS property, and each row
     * that is not suppressed becomes a row of indexed cells. A row is written only when at least
     * one of its cells holds data.
     */
    private void writeTable(PrintWriter pw, JTable table) {
        pw.println("\t" + MUTATION_TABLE_START);
        pw.println("\t\t" + COLUMNS_START);
        int colCount = 1;
        // Replaces the shared prop field with the report-info properties; the column names here
        // are written escaped but without display-name mapping.
        prop = MostUsedBeans.getConfigurationProperties("reportInfoProp");
        String columnsFromProperty = (String) prop.get("SELECTED_COLUMNS");
        String[] cs =  columnsFromProperty.split(",");
        for(String col: cs ){

            pw.print("\t\t\t" + COLUMN_START);

            pw.print(INDEX_START);
            pw.print(colCount++);
            pw.print(INDEX_STOP);

            pw.print(TEXT_START);
            pw.print(replaceXMLSpcialCharacters(col));
            pw.print(TEXT_STOP);

            pw.println(COLUMN_STOP);

        }
        pw.println("\t\t" + COLUMNS_STOP);

        pw.println("\t\t" + ROWS_START);
        TableModel model = null;
        // After sign-off, the unsorted SureCallTableModel is read directly; otherwise the
        // FilterableTableModel layer of the table's model is used, so the rows follow that layer's
        // filtering.
        if(isSignedOffCalled) {
            model = TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);
        }else {
            model = TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
        }
        for (int rows = 0; rows < model.getRowCount(); ++rows) {
            Boolean isSuppressed = Boolean.valueOf(model.getValueAt(rows, TriageUtil.getSuppressColIndex(table)).toString());
            if (!isSuppressed) {

                // The row is built in a buffer first so it can be dropped when none of its cells
                // set dataFlag.
                StringBuffer row_writing_buffer = new StringBuffer();
                boolean dataFlag = false;


                row_writing_buffer.append("\t\t\t" + ROW_START + "\n");
                row_writing_buffer.append("\t\t\t\t" + INDEX_START);
                row_writing_buffer.append(rows + 1);
                row_writing_buffer.append(INDEX_STOP+"\n");

                row_writing_buffer.append("\t\t\t\t\t" + CELLS_START+"\n");


                int cellCount = 0;
                for (int colIndex = 0; colIndex < cs.length; ++colIndex) {

                    // Cells are numbered from 1 in configured column order, and each cell also
                    // repeats its row index for the renderer.
                    ++cellCount;
                    row_writing_buffer.append("\t\t\t\t\t\t" + CELL_START);
                    row_writing_buffer.append(INDEX_START);
                    row_writing_buffer.append(cellCount);
                    row_writing_buffer.append(INDEX_STOP);

                    row_writing_buffer.append(ROW_INDEX_START);
                    row_writing_buffer.append(rows + 1);
                    row_writing_buffer.append(ROW_INDEX_STOP);
                    row_writing_buffer.append(TEXT_START);

                    Object value;
                    String colName = cs[colIndex];

                    int modelCol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, cs[colIndex]));

                    // Adds a "chr" prefix unless the value already contains "chr" in any case: "1"
                    // becomes "chr1" and "Chr1" is kept as it is.
                    if (colName.equalsIgnoreCase("CHROM")) {
                        value = model.getValueAt(rows, modelCol);
                        if (value != null && !value.toString().isEmpty()) {
                            dataFlag = true;
                        }
                        if (value.toString().toLowerCase().contains("chr")) {
                            row_writing_buffer.append(value);
                        }else {
                            row_writing_buffer.append("chr"+value);
                        }
                    } else if (colName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
                        // The Notes column is matched by the display name of the NOTES triage
                        // column and read as a String before escaping.
                        String note = (String) model.getValueAt(rows, modelCol);
                        if (note != null && !note.toString().isEmpty()) {
                            dataFlag = true;
                        }
                        note = replaceXMLSpcialCharacters(note);
                        row_writing_buffer.append(note);
                    } else if (colName.equalsIgnoreCase(cols.get(HGVS_INDEX).getTriageColName())) {
                        // Splits the HGVS text on colons and rejoins it with ": ", then cuts from
                        // the last colon onward. For example, "NC_1:g.100A>T" becomes "NC_1:
                        // g.100A>T: " and is written as "NC_1: g.100A>T".
                        String[] hgvs = ((String) model.getValueAt(rows, modelCol)).split(":");

                        String new_hgvs = "";
                        for (int hg = 0; hg < hgvs.length; hg++) {
                            new_hgvs += hgvs[hg] + ": ";

                        }

                        // Every pass of the loop above appends ": ", so new_hgvs is never empty
                        // here and any row that lists this column is marked as having data.
                        if (!new_hgvs.equals("")) {
                            dataFlag = true;
                        }

                        row_writing_buffer.append(new_hgvs.trim().substring(0, new_hgvs.lastIndexOf(":")));
                    } else {
                        value = model.getValueAt(rows, modelCol);
                        // A null cell is written as a single space, and the check below counts
                        // that space as no data.
                        if (value == null) {
                            value = " ";
                        } else {

                            TriageColumnType triageColumnType = TriageColumnType.STRING;
                            SureCallTableModel sureCallTableModel = ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class));
                            if(sureCallTableModel!=null)
                                triageColumnType = sureCallTableModel.getTriageColumnForName(colName).getDatatype();
                            // Decimal-typed doubles are formatted by TriageUtil, and string-typed
                            // values are escaped. Any other type is appended through its toString.
                            if ((triageColumnType == TriageColumnType.FORMATTED_DECIMAL) && (value instanceof Double)) {
                                value = TriageUtil.formatDouble(value);
                            } else if (triageColumnType == TriageColumnType.STRING) {

                                value = replaceXMLSpcialCharacters((String)value);
                            }
                        }
                        if (!value.equals(" ") && !value.toString().isEmpty()) {
                            dataFlag = true;
                        }

                        row_writing_buffer.append(value);
                    }

                    row_writing_buffer.append(TEXT_STOP);
                    row_writing_buffer.append(CELL_STOP+"\n");

                }


                // rows without any data are skipped
                if (dataFlag) {

                    String row_data = row_writing_buffer.toString()+ "\t\t\t\t\t" + CELLS_STOP;
                    pw.println(row_data);
                    pw.println("\t\t\t" + ROW_STOP);
                }
            }
        }
        pw.println("\t\t" + ROWS_STOP);
        pw.println("\t" + MUTATION_TABLE_STOP);

    }

    /**
     * Writes the document start: the XML declaration, the opening report tag, an optional
     * not-released flag, fonts, localized labels, image paths, the prepared-by domain, the sample
     * attributes and the summary lines.
     */
    private void writeUpperPart(PrintWriter pw) {
        // The date uses the pattern day, abbreviated month, four-digit year, formatted by the
        // GenePanelDateUtil formatter for the current time.
        String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
        pw.println(XML_VER);
        pw.println(REPORT_START);

        String isNot_relesed_version = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        // The flag element is written only when the property equals "true", ignoring case and
        // surrounding spaces, and it is printed without a trailing newline.
        if(isNot_relesed_version!=null && isNot_relesed_version.trim().equalsIgnoreCase("true")){

            pw.print(IS_NOT_RELEASED_VERSION_START);
            pw.print(true);
            pw.print(IS_NOT_RELEASED_VERSION_STOP);
        }


        String locale = Messages.getApplicationDisplayLocale().toString();
        // Font property keys are built from a catalogue message, an underscore and the display
        // locale string, so each locale can name its own fonts; a missing property is printed as
        // "null".
        String commonfontName =  PipelineUtil.getProperty(Messages.getMessage(151645)+"_"+locale);
        String secFontName =  PipelineUtil.getProperty(Messages.getMessage(151646)+"_"+locale);

        pw.print("\t" + common_font_START);
        pw.print(commonfontName);
        pw.println(common_font_STOP);


        pw.print("\t" + sectionHeader_font_START);
        pw.print(secFontName);
        pw.println(sectionHeader_font_STOP);

        pw.print("\t" + for_reasearch_only_Start);
        pw.print(Messages.getMessage(151068));
        pw.println(for_reasearch_only_STOP);

        pw.print("\t" + catergorization_START);
        // The categorization label is joined directly to the caller's value with no separator,
        // unlike the analysis method line, which inserts ": ".
        pw.print(catergorization_used + categorizationUsed);
        pw.println(catergorization_STOP);

        //pageText_START
        pw.print("\t" + pageText_START);
        pw.print(page);
        pw.println(pageText_STOP);

        pw.print("\t" + analysisMethod_START);
        pw.print(analysisMethod_used + ": " + analysisMethodUsed);
        pw.println(analysisMethod_STOP);

        pw.print("\t" + no_mutation_available_START);
        pw.print(Messages.getMessage(151078));
        pw.println(no_mutation_available_STOP);


        // The banner element is always written empty.
        pw.print("\t" + BANNER_START);
        pw.println(BANNER_STOP);

        // The image elements carry fixed resource paths that are resolved by whatever renders the
        // XML.
        pw.print("\t" + sureCall_Img_START);
        String surecall_image = "/Config/reportImages/surecall-mutationreport.png";
        pw.print(surecall_image);
        pw.println(sureCall_Img_STOP);

        pw.print("\t" + logo_Img_START);
        surecall_image = "/Config/reportImages/Agilent_logo.png";
        pw.print(surecall_image);

        pw.println(logo_Img_STOP);

        pw.print("\t" + section_Header_Svg_START);
        surecall_image = "/Config/reportImages/Section_Header.svg";
        pw.print(surecall_image);
        pw.println(section_Header_Svg_STOP);

        pw.print("\t" + tableHeader_Img_START);
        surecall_image = "/Config/reportImages/TableHeader.png";
        pw.print(surecall_image);
        pw.println(tableHeader_Img_STOP);

        pw.print("\t" + PREP_BY_START);
        // Attribute indices are assigned in order from this counter, so the optional pair or
        // family attribute shifts every later index: the date is attribute 3 when analysisType is
        // set and attribute 2 when it is not.
        int attributeCount = 1;
        pw.print(info.getDomain().toUpperCase());

        pw.println(PREP_BY_END);

        pw.println("\t" + ATTRIBUTES_START);

        // sample name attribute
        pw.println("\t\t" + ATTRIBUTE_START);

        pw.print("\t\t\t" + INDEX_START);
        pw.print(attributeCount++);
        pw.println(INDEX_STOP);

        pw.print("\t\t\t" + NAME_START);
        pw.print(Messages.getMessage(151062)+" ");
        pw.println(NAME_STOP);

        pw.print("\t\t\t" + VALUE_START);
        pw.print(sampleName);
        pw.println(VALUE_STOP);

        pw.println("\t\t" + ATTRIBUTE_END);

        // other samples of a pair or family analysis
        if (analysisType != null) {

            pw.println("\t\t" + ATTRIBUTE_START);

            pw.print("\t\t\t" + INDEX_START);
            pw.print(attributeCount++);
            pw.println(INDEX_STOP);

            pw.print("\t\t\t" + NAME_START);
            // Only "PAIR" and "FAMILY" get a label; any other non-null analysis type writes an
            // empty name element followed by the sample list.
            if (analysisType.equals("PAIR")) {
                pw.print(Messages.getMessage(151365) + " ");
            } else if (analysisType.equals("FAMILY")) {
                pw.print(Messages.getMessage(151364) + " ");
            }
            pw.println(NAME_STOP);

            pw.print("\t\t\t" + VALUE_START);
            pw.print(otherSamplesNameForTrioOrTumor);
            pw.println(VALUE_STOP);

            pw.println("\t\t" + ATTRIBUTE_END);
        }

        // report date attribute
        pw.println("\t\t" + ATTRIBUTE_START);

        pw.print("\t\t\t" + INDEX_START);
        pw.print(attributeCount++);
        pw.println(INDEX_STOP);

        pw.print("\t\t\t" + NAME_START);
        pw.print(Messages.getMessage(151063)+" ");
        pw.println(NAME_STOP);

        pw.print("\t\t\t" + VALUE_START);
        pw.print(date);
        pw.println(VALUE_STOP);

        pw.println("\t\t" + ATTRIBUTE_END);
        // Ts/Tv attribute
        pw.println("\t\t" + ATTRIBUTE_START);

        pw.print("\t\t\t" + INDEX_START);
        pw.print(attributeCount++);
        pw.println(INDEX_STOP);

        pw.print("\t\t\t" + NAME_START);
        pw.print(Messages.getMessage(151064)+" ");
        pw.println(NAME_STOP);

        pw.print("\t\t\t" + VALUE_START);
        pw.print(tstv);
        pw.println(VALUE_STOP);

        pw.println("\t\t" + ATTRIBUTE_END);
        // median base QV attribute
        pw.println("\t\t" + ATTRIBUTE_START);

        pw.print("\t\t\t" + INDEX_START);
        pw.print(attributeCount++);
        pw.println(INDEX_STOP);

        pw.print("\t\t\t" + NAME_START);
        pw.print(Messages.getMessage(151065)+" ");
        pw.println(NAME_STOP);

        pw.print("\t\t\t" + VALUE_START);
        pw.print(medianBaseQV);
        pw.println(VALUE_STOP);

        pw.println("\t\t" + ATTRIBUTE_END);

        pw.println("\t" + ATTRIBUTES_END);

        // Summary Information

        pw.println("\t" + SUMMARY_START);

        // Summary lines are split on newline alone, escaped one by one and numbered from 1; an
        // empty summary still yields a single empty line element.
        String[] summary = summaryInfo.split("\n");
        for (int i = 0; i < summary.length; i++) {
            pw.println("\t\t" + LINE_START);

            pw.print("\t\t\t" + INDEX_START);
            pw.print(i + 1);
            pw.println(INDEX_STOP);

            pw.print("\t\t\t" + TEXT_START);
            summary[i] = replaceXMLSpcialCharacters(summary[i]);
            pw.print(summary[i]);
            pw.println(TEXT_STOP);

            pw.println("\t\t" + LINE_STOP);

        }
        pw.println("\t" + SUMMARY_STOP);
    }

    /**
     * Escapes the five XML special characters into named entities and a fixed set of currency and
     * legal symbols into numeric character references, for example "a<b & 'c'" becomes "a&lt;b
     * &amp; &apos;c&apos;". A null or empty input is returned unchanged. replaceAll treats its
     * first argument as a regular expression, which works here because none of these characters is
     * a regex metacharacter and no replacement contains "$" or a backslash.
     */
    public static String replaceXMLSpcialCharacters(String str) {
        if (str != null && !str.isEmpty()) {

            if (str.contains("&")) {
                // The ampersand must be escaped before any other character. The later replacements
                // insert entities that begin with "&", and escaping "&" afterwards would double
                // them: "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
                str = str.replaceAll("&", "&amp;");
            }

            if (str.contains("<")) {
                str = str.replaceAll("<", "&lt;");
            }

            if (str.contains(">")) {
                str = str.replaceAll(">", "&gt;");
            }

            if (str.contains("\"")) {
                str = str.replaceAll("\"", "&quot;");
            }

            if (str.contains("'")) {
                str = str.replaceAll("'", "&apos;");
            }

            // Replacing these symbols with numeric references keeps them readable whatever
            // encoding the report file is opened with.
            if (str.contains("¢")) {
                str = str.replaceAll("¢", "&#162;");
            }

            if (str.contains("£")) {
                str = str.replaceAll("£", "&#163;");
            }

            if (str.contains("¥")) {
                str = str.replaceAll("¥", "&#165;");
            }

            if (str.contains("€")) {
                str = str.replaceAll("€", "&#8364;");
            }

            if (str.contains("§")) {
                str = str.replaceAll("§", "&#167;");
            }

            if (str.contains("©")) {
                str = str.replaceAll("©", "&#169;");
            }

            if (str.contains("®")) {
                str = str.replaceAll("®", "&#174;");
            }

            if (str.contains("™")) {
                str = str.replaceAll("™", "&#8482;");
            }
        }
        return str;
    }

}

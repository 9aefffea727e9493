/*
 * Turns the known-variant triage results into an HTML report and leaves paths for later steps in
 * the shared command context. doJob reads its inputs from the context and fills spans in the
 * KnownVariantReport.html template. It then builds a stylesheet string, prepares header and footer
 * files in the temp directory and renders the variant table through replaceVariantTable. Two
 * summary sections are added through GenerateSummary, and the finished document is written to
 * Report.html. The stylesheet string must be complete before writeSummaryFiles runs, because
 * GenerateSummary is handed that buffer.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * This class transfers user inputs (excluding user actions) to HTML file
 */

@SuppressWarnings("serial")
public class GenerateKnownVariantReport extends Work {

    /**
     * Set from the context in doJob; the methods shown here read no further from them.
     */
    private String tstv;
    private String medianBaseQV;
    private JideTabbedPane pane;
    /**
     * Unsorted source model, kept so writeSummaryFiles can pass it to GenerateSummary, while the
     * HTML table reads from the sorter wrapper built around it.
     */
    private SureCallTableModel table_model;
    private String summaryInfo;
    private String commentInfo;
    private String bamFilePath;
    private String sampleName;
    /**
     * Shared by all instances and filled once by the static block; replaceVariantTable reads the
     * entry at HGVS_INDEX to get the display name of a column that needs HGVS reformatting.
     */
    private static List<TriageColumn> cols = null;
    /**
     * Position in cols of the column whose values are split on colons and re-joined with spaces in
     * replaceVariantTable.
     */
    private static int HGVS_INDEX = 9;
    private String analysisType;
    private String otherSamplesNameForTrioOrTumor;
    private String[] categories;
    private String categorizationUsed;
    private String analysisMethodUsed;
    private String reportGeneratedBy;
    private String selectedTab;
    private Boolean isSignedOffCalled;
    private Object precis;
    private SureCallJobArguements sureCallJobArguements;
    /**
     * Collects CSS: three font faces, an optional watermark background and the template's first
     * style element. It is passed by reference to each GenerateSummary, so it must be filled
     * before writeSummaryFiles is called.
     */
    private StringBuffer sampleString = new StringBuffer();
    /**
     * Selector-to-inner-HTML map for DOMParse.changeInnerHtmlFromMap; it is built for the report
     * body, then replaced by a new map for the footer.
     */
    private HashMap<String, String> replaceAttributes;

    /**
     * Localized labels passed as the variant type to the two summary sections, one for found and
     * one for not-found variants.
     */
    private static final String FOUND_VARIANT = Messages.getMessage(151667);
    private static final String NOT_FOUND_VARIANT = Messages.getMessage(151668);


    static {
        // Runs once at class load, so the Spring context must already exist before this class is
        // first used.
        TriageColumns tc = (TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns");
        cols = tc.getTriageAllColumns();
    }

    /**
     * Returns false only when writing Report.html or closing its writer fails; an exception thrown
     * earlier propagates instead.
     */
    @Override
    public boolean doJob(Context ctx) {

        Object html = null;
        Object footer = null;
        DOMParse htmlDOMParse = null;
        // Classpath-relative watermark image, used only when IS_NOT_RELEASED_VERSION is true.
        String isNotAReleaseVersionImage = "/config/reportImages/NotAReleaseVersion.png";

        tstv = (String) ctx.get("tstv");
        medianBaseQV = (String) ctx.get("MedianBaseQV");
        JTable table = (JTable) ctx.get("table");
        System.out.println("displayTable Column Count " + table.getColumnCount());
        pane = (JideTabbedPane) ctx.get("TAB_PANE");
        table_model = (SureCallTableModel) ctx.get("TABLE_MODEL");

        // The report table reads rows through this wrapper, not the on-screen table; the
        // comparator map from the KVReportcolumnSorter bean is set only when the bean returns a
        // map.
        TableModelWithSorter model = new TableModelWithSorter(table_model);
        @SuppressWarnings("unchecked")
        HashMap<String, Comparator> tableSortMap =
            (HashMap<String, Comparator>) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
        if (tableSortMap != null) {
            model.setColumnComparatorMap(tableSortMap);
        }
        JTable reportTable = new JTable(model);
        System.out.println("reportTable Column Count " + reportTable.getColumnCount());
        String filename = (String) ctx.get("filename");
        summaryInfo = (String) ctx.get("summary_info");
        commentInfo = (String) ctx.get("comment_info");
        bamFilePath = (String) ctx.get("bamFilePath");
        sampleName = (String) ctx.get("sampleName");
        // ANALYSIS_TYPE must be present, since toString is called on it; its text later prefixes
        // the user-setting key for selected columns.
        analysisType = ((AnalysisType) ctx.get("ANALYSIS_TYPE")).toString();
        otherSamplesNameForTrioOrTumor = (String) ctx.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO");
        categories = (String[]) ctx.get("categories");
        categorizationUsed = (String) ctx.get("categorizationUsed");
        // Also requires a non-null value; the placeholder " - " is shown as "Not Applicable" in
        // the footer.
        if (categorizationUsed.equalsIgnoreCase(" - "))
            categorizationUsed = "Not Applicable";
        analysisMethodUsed = (String) ctx.get("ANALYSIS_METHOD_NAME");
        reportGeneratedBy = (String) ctx.get("reportGeneratedBy");
        // For example "lab_user" becomes "LAB USER".
        reportGeneratedBy = reportGeneratedBy.replace("_", " ").toUpperCase();
        // Keeps only the file name after the last platform separator; a path with no separator is
        // kept whole, because lastIndexOf gives -1 and the substring starts at 0.
        if (bamFilePath != null)
            bamFilePath = bamFilePath.substring(bamFilePath.lastIndexOf(File.separator) + 1, bamFilePath.length());
        // Each comma-separated path is cut to its file name and followed by ", ". The two
        // deleteCharAt calls then remove the trailing comma and space, so with "/" as separator,
        // "/d/a.bam,/d/b.bam" becomes "a.bam, b.bam".
        if (otherSamplesNameForTrioOrTumor != null) {
            StringBuilder samples = new StringBuilder();
            for (String file : otherSamplesNameForTrioOrTumor.split(","))
                samples.append(file.substring(file.lastIndexOf(File.separator) + 1, file.length())).append(",")
                    .append(" ");
            samples.deleteCharAt(samples.length() - 1);
            samples.deleteCharAt(samples.length() - 1);
            otherSamplesNameForTrioOrTumor = samples.toString();
        }
        selectedTab = "KnownVariants";
        isSignedOffCalled = (Boolean) ctx.get("isSignedOffCalled");
        File saveFilePath = (File) ctx.get("saveFilePath");
        sureCallJobArguements = (SureCallJobArguements) ctx.get("SURE_CALL_JOB_ARGUEMENTS");
        // The resource URL path encodes spaces as %20, so they are decoded before DOMParse opens
        // the file; the same is done for every classpath resource below.
        DOMParse parse = new DOMParse(
            SureCallTriageFrame.class.getClassLoader().getResource("config/KnownVariantReport.html").getPath().replaceAll("%20", " "));

        replaceAttributes = new HashMap<String, String>();
        // Splits on a single backslash and keeps the first part, so "LAB USER\SITE" gives "LAB
        // USER"; a value with no backslash is kept whole.
        replaceAttributes.put("span[name=PreparedBy]", reportGeneratedBy.split("\\\\")[0]);
        replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);

        String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
        // These two elements are reused as templates. spanEle gets a new label before each append
        // and is serialized at once, so each label must be added before the next html() call
        // overwrites it.
        Element spanEle = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
        Element breakTag = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");
        spanEle.attr(HTML.Attribute.STYLE.toString(), "color: green;font-family: AgilentFont;");
        // Gender and reference name come from the job arguments; a null reference name suppresses
        // both reference lines below.
        JobArguments jobArgs = sureCallJobArguements.getJobArguements();
        String sampleGender = PipelineUtil.getSampleGender(jobArgs);
        String referenceGender = PipelineUtil.getReferenceGender(jobArgs);
        String referenceName = PipelineUtil.getReferenceName(jobArgs);

        String sampleIDFor5068 = (String) jobArgs.getJobProperties().get("SAMPLE_ID");

        @SuppressWarnings("unchecked")
        ArrayList<SampleNoteEntity> notesList = (ArrayList<SampleNoteEntity>) ctx.get("sampleNotes");
        // notes: multi-line notes are joined with <br> tags
        Element sampleNotesEle = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
        sampleNotesEle.attr(HTML.Attribute.STYLE.toString(),
            "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");
        StringBuffer notesSB = new StringBuffer();
        StringBuffer sb = null;
        // Notes not flagged for the report are skipped. Multi-line notes get a <br> after every
        // line, so "a\nb" becomes "a<br>b<br>", while single-line notes are inserted unchanged.
        // The reused paragraph is serialized into notesSB on each pass, so every shown note yields
        // its own paragraph.
        for (SampleNoteEntity note : notesList) {
            if (note.isShowInReport()) {
                sb = new StringBuffer();
                String[] noteDisplayBreakLine = note.getNote().split("\\r?\\n");
                if (noteDisplayBreakLine.length > 1) {
                    for (String noteWord : noteDisplayBreakLine) {
                        sb.append(noteWord + breakTag.toString());
                    }
                    sampleNotesEle.html(sb.toString());
                } else {
                    sampleNotesEle.html(note.getNote());
                }
                notesSB.append(sampleNotesEle);
            }
        }
        replaceAttributes.put("span[name=SampleNotes1]", notesSB.toString());
        sb = new StringBuffer();
        spanEle.html(Messages.getMessage("sampleName") + ":");

        // Each line is a green label span, a tab, the value and a <br>, in the fixed order name,
        // reference, date, gender, reference gender, genome build.
        sb.append(spanEle.toString() + "\t" + sampleName + breakTag.toString());
        if (referenceName != null) {
            spanEle.html(Messages.getMessage("REFERENCE_NAME") + ":");
            sb.append(spanEle.toString() + "\t" + referenceName + breakTag.toString());
        }
        spanEle.html(Messages.getMessage(151063));
        sb.append(spanEle.toString() + "\t" + date + breakTag.toString());
        spanEle.html(Messages.getMessage(152684) + ":");
        sb.append(spanEle.toString() + "\t" + sampleGender + breakTag.toString());
        if (referenceName != null) {
            spanEle.html(Messages.getMessage(152685) + ":");
            sb.append(spanEle.toString() + "\t" + referenceGender + breakTag.toString());
        }
        spanEle.html(Messages.getMessage(152508) + ":");
        sb.append(spanEle.toString() + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild()
            + breakTag.toString());

        replaceAttributes.put("p[name=SampleInformation]", sb.toString());
        // Replaces the inner HTML of PreparedBy, ReportGeneratedBy, SampleNotes1 and
        // SampleInformation in the template in one pass.
        parse.changeInnerHtmlFromMap(replaceAttributes);

        String fontFace = "@font-face ";
        String customFont = " font-family: ";
        String src = " src: url( ";
        // First style element of the template; its markup is appended to sampleString after the
        // font faces and any watermark.
        Element e = parse.select(HTML.Attribute.STYLE.toString()).first();
        // Font faces reference the absolute font file paths
        sampleString.append(fontFace + " { " + customFont + "AgilentFont;" + src
            + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgC.TTF").getPath() + ") } ");
        sampleString.append(fontFace + " { " + customFont + "AgilentFontBold;" + src
            + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");
        sampleString.append(fontFace + " { " + customFont + "AgilentFontItalic;" + src
            + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");

        // The watermark is embedded only when the property is present and Boolean.valueOf reads it
        // as true, which ignores case. The PNG is inlined as a base64 data URL for the body
        // background.
        String isNotAReleaseVersion = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        if (isNotAReleaseVersion != null) {
            if (Boolean.valueOf(isNotAReleaseVersion)) {
                String notAReleasedImage =
                    ReportUtil.convertFileToBase64String(GenerateMutationReport.class.getResource(
                        isNotAReleaseVersionImage).getPath().replaceAll("%20", " "));

                htmlDOMParse = parse;
                if (htmlDOMParse != null) {
                    sampleString.append("body { " + "background-image : url(data:image/png;base64," + notAReleasedImage
                        + ") }");
                }
            }
        }
        sampleString.append(e.toString());

        // title image
        parse.changeTagAttribute(
            "img[name=knownVariantTitleImage]",
            HTML.Attribute.SRC.toString(),
            new File(SureCallTriageFrame.class.getClassLoader()
                .getResource("config/reportImages/surecall-KnownVariantReport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());

        // The footer template gets the categorization text and logo path and is saved as
        // Footer.html in APPLICATION_TEMP_DIR. The header template is copied there unchanged as
        // Header.html.
        DOMParse footerLogo =
            new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/Footer.html").getPath().replaceAll("%20", " "));
        replaceAttributes = new HashMap<String, String>();
        replaceAttributes.put("span[name=CategorizationUsed]", categorizationUsed);
        // Replacing the CategorizationUsed in the footer.
        footerLogo.changeInnerHtmlFromMap(replaceAttributes);

        footerLogo.changeTagAttribute(
            "img[name=FooterImage]",
            HTML.Attribute.SRC.toString(),
            new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/Agilent_logo.png")
                .getPath().replaceAll("%20", " ")).getAbsolutePath());
        footerLogo.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Footer.html");


        DOMParse parse1 =
            new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/Header.html").getPath().replaceAll("%20", " "));
        parse1.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Header.html");

        // Publishes the header and footer paths and their flags in the context for later steps.
        ctx.put("Header", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Header.html").getAbsolutePath());
        ctx.put("IS_HEADER_ADDED", true);
        ctx.put("Footer", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Footer.html").getAbsolutePath());
        ctx.put("IS_FOOTER_ADDED", true);
        // The column list is stored per analysis type, for example under
        // "X_KNOWN_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS" for type X. The comma-separated
        // order sets the HTML column order, and the setting must exist or split fails on null.
        String selectedColStr =
            (String) MainApp.getLocalUserSetting().get(
                analysisType + "_KNOWN_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS");
        ArrayList<String> selectedColumns = new ArrayList<String>(Arrays.asList(selectedColStr.split(",")));
        // Builds the table from the sorter-backed reportTable at font size 15, before the
        // summaries are added to the same document.
        replaceVariantTable(reportTable, selectedColumns, parse, 15);
        List<String> htmlOutputFiles = null;
        // Adds one summary section for found variants, then one for not-found variants, both into
        // the same parse document and both using the CSS already in sampleString.
        writeSummaryFiles(parse, false, FOUND_VARIANT);
        writeSummaryFiles(parse, false, NOT_FOUND_VARIANT);

        htmlOutputFiles = new ArrayList<String>();
        BufferedWriter writer = null;
        try {
            String htmlFileLocation =
                new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Report.html").getAbsolutePath();
            // Each line from parse.getHtml() is written as is with no separator added, in UTF-8.
            writer =
                new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(htmlFileLocation), "UTF-8"));
            for (String line : (ArrayList<String>) parse.getHtml())
            {
                writer.write(line);
            }
            htmlOutputFiles.add(htmlFileLocation);
        } catch (IOException e3) {
            e3.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            }
        }

        // Releases the parsed document before the output paths are published.
        parse.flush();
        parse = null;
        html = null;
        footer = null;
        System.gc();
        // HTML_FILE repeats the single path in HTML_OUTPUT_FILES; PDF_FILE is the path the caller
        // asked to save to.
        ctx.put("HTML_OUTPUT_FILES", htmlOutputFiles);
        ctx.put(
            "HTML_FILE",
            PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Report.html");
        ctx.put("PDF_FILE", saveFilePath.getPath());
        ctx.put("OPEN_CONFIRMATION", true);
        ctx.put(HTML.Attribute.COMMENT, Messages.getMessage("GENERATE_PDF_REPORT_PBAR_MSG"));
        return true;
    }

    /**
     * Rebuilds the inner HTML of the template table whose value attribute is VariantTable. One row
     * is written per unsuppressed model row, plus one header row; cell text depends on the column
     * name.
     */
    private void replaceVariantTable(JTable table, List<String> selectedColumns, DOMParse parse, int fontSize) {
        final Elements eleArray =
            parse.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=" + "VariantTable" + "]");
        // Exactly one matching table is required; otherwise a stack trace is printed and the
        // template table is left as it is.
        if (eleArray == null || eleArray.size() != 1) {
            new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
            return;
        }
        Element table_element = eleArray.get(0);

        StringBuffer sb =
            new StringBuffer("<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=" + 0 + " " + HTML.Attribute.WIDTH
                + "=" + "100%" + " ");
        int columns = selectedColumns.size();
        sb.append(HTML.Attribute.STYLE + "='" + "width:" + "99%" + ";" + ";" + "table-layout:" + "auto" + ";' ");
        sb.append(">");

        String HeaderStyle =
            "padding:5px;height:70px;text-align:left;color:#FFF;font-size:" + fontSize + ";font-weight:normal;"
                + "background-color:#9FD172;";
        // The first and last header cells get rounded outer corners. With a single column the
        // first-column style is used, since col == 0 is tested first.
        String firstColumn = "border-top-left-radius:15px;border-bottom-left-radius:15px;" + HeaderStyle;
        String lastColumn = "border-top-right-radius:15px;border-bottom-right-radius:15px;" + HeaderStyle;
        String KnowVariantOddRow =
            "height: 30px;background-color:#ebf4ff;width:auto;word-break: break-word;font-size:" + fontSize
                + ";padding: 5px;";
        String KnowVariantEvenRow =
            "height: 30px;background-color:#E0EBCC;width:auto;word-break: break-word;font-size:" + fontSize
                + ";padding: 5px;";
        boolean isHeaderDone = false;
        TableModel tm = table.getModel();
        // Rows whose suppress column reads "true" in any case are skipped, so the header is
        // written on the first unsuppressed row. If every row is suppressed, no header is written.
        for (int row = 0; row < tm.getRowCount(); row++) {

            if (!Boolean.valueOf(tm.getValueAt(row, TriageUtil.getSuppressColIndex(table)).toString())) {

                // The header row is opened with a class marker, and data rows get a plain row tag.
                if (isHeaderDone == false) {
                    sb.append("<" + HTML.Tag.TR + " class='" + "VARIANT_TABLE_HEADER_CLASS" + "'>");
                } else
                    sb.append("<" + HTML.Tag.TR + ">");

                for (int col = 0; col < columns; col++) {
                    // Header
                    if (isHeaderDone == false) {
                        String value = selectedColumns.get(col);
                        // A CHROM column is labelled "Chr", because StringUtils.capitalize
                        // upper-cases only the first letter.
                        if (value.equalsIgnoreCase("CHROM"))
                            value = StringUtils.capitalize("chr");
                        if (col == 0)
                            sb.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" + firstColumn + "'>" + value + "</"
                                + HTML.Tag.TH + ">");
                        else if (col == columns - 1)
                            sb.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" + lastColumn + "'>" + value + "</"
                                + HTML.Tag.TH + ">");
                        else
                            sb.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" + HeaderStyle + "'>" + value + "</"
                                + HTML.Tag.TH + ">");
                        // once the header is written, restart from the first data row
                        if (col == columns - 1) {
                            isHeaderDone = true;
                            row = -1;
                        }
                    }
                    // Contents
                    else {
                        String colName = selectedColumns.get(col);
                        int colIndex = -1;
                        String tdString = "";
                        int actualIndex = -1;
                        // The view index found by column name is mapped to the model index,
                        // because cells are read from the model; -1 means the column is not in the
                        // table.
                        colIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, colName));
                        if (colName.equalsIgnoreCase("chr")) {
                            // The chromosome value gets a "chr" prefix, so 7 is shown as chr7, and
                            // an absent column gives an empty cell.
                            actualIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, colName));
                            if (actualIndex != -1)
                                tdString = "chr" + tm.getValueAt(row, actualIndex);
                            else
                                tdString = "";
                        } else if (colName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES
                            .getDisplayName())) {
                            // Notes text is escaped for XML before it goes into the cell.
                            tdString =
                                GenePanelUtility.replaceXMLSpcialCharacters((String) tm.getValueAt(row, colIndex));

                        } else if (colName.equalsIgnoreCase("HGVS(Genomic)")) {
                            // An empty genomic HGVS is built from other columns as chr:POS, then
                            // Ref>Alt. With chr 1, POS 12345, Ref A and Alt G this gives
                            // "1:12345A>G".
                            if (colIndex != -1) {
                                tdString = tm.getValueAt(row, colIndex).toString();
                                if (tdString == null || tdString.trim().isEmpty()) {
                                    String chrValue =
                                        tm.getValueAt(
                                            row,
                                            table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(
                                                table, "chr"))).toString();
                                    String posValue =
                                        tm.getValueAt(
                                            row,
                                            table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(
                                                table, "POS"))).toString();
                                    String altValue =
                                        tm.getValueAt(
                                            row,
                                            table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(
                                                table, "Alt Allele"))).toString();
                                    String refValue =
                                        tm.getValueAt(
                                            row,
                                            table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(
                                                table, "Ref Allele"))).toString();
                                    tdString = chrValue + ":" + posValue + refValue + ">" + altValue;
                                }
                            }
                        } else if (colName.equalsIgnoreCase(cols.get(HGVS_INDEX).getTriageColName())) {
                            String hgvsString = "";
                            String hgvsValue = (String) tm.getValueAt(row, colIndex);
                            String[] splitValues = hgvsValue.split(":");
                            String primOldValue = "";
                            for (int i = 0; i < splitValues.length; i++) {
                                primOldValue = primOldValue + splitValues[i] + ": ";
                            }
                            primOldValue = primOldValue.trim().substring(0, primOldValue.lastIndexOf(":"));
                            hgvsString = primOldValue;
                            tdString = hgvsString;
                        } else if (colName.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {

                            // Stop is the start value plus the length of the trimmed reference
                            // allele, so start 100 with ref "AC" gives 102. If start fails to
                            // parse it stays 0, giving 2, and a missing Ref Allele column leaves
                            // the cell empty.
                            int refActualIndex = -1;
                            String startStopString = "";

                            refActualIndex =
                                table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
                                    Messages.getMessage("REF_ALLELE")));
                            int start = 0;
                            int length = 0;
                            if (refActualIndex != -1) {
                                String value = tm.getValueAt(row, refActualIndex).toString();
                                value = value.trim();
                                length = value.length();
                                refActualIndex =
                                    table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
                                        "start"));
                                if (refActualIndex != -1) {
                                    try {
                                        start = Integer.parseInt(tm.getValueAt(row, refActualIndex).toString());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                startStopString = String.valueOf(start + length);
                            }
                            tdString = startStopString;
                        } else {
                            // Generic cells: a missing column or null value gives an empty string.
                            // Otherwise the text is formatted by the column's datatype taken from
                            // the underlying SureCallTableModel, and STRING is assumed when that
                            // model is not found.
                            Object tdO = null;
                            if (colIndex == -1)
                                tdString = "";
                            else {
                                tdO = tm.getValueAt(row, colIndex);
                                if (tdO != null)
                                    tdString = tdO.toString();

                            }
                            if (tdString == null)
                                tdString = " ";
                            else {
                                TriageColumnType dataType = TriageColumnType.STRING;
                                SureCallTableModel scModel =
                                    (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
                                if (scModel != null)
                                    dataType =
                                        ((TriageColumn) scModel.getTriageColumns().getNameColumnMap().get(colName))
                                            .getDatatype();
                                // FORMATTED_DECIMAL values go through TriageUtil.formatDouble,
                                // STRING values are XML-escaped, and other types are written as
                                // their toString text.
                                if (dataType == TriageColumnType.FORMATTED_DECIMAL) {
                                    if (tdO != null)
                                        tdString = TriageUtil.formatDouble(tdO);
                                    else
                                        tdString = TriageUtil.formatDouble(tdString);
                                } else if (dataType == TriageColumnType.STRING) {
                                    tdString = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(tdString));
                                }
                            }
                        }

                        // Shading follows the model row index, not the count of written rows, so
                        // row 0 gets the even style and row 1 the odd style even when rows between
                        // them are suppressed.
                        if (row % 2 != 0) {
                            sb.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" + KnowVariantOddRow + "'>" + tdString
                                + "</" + HTML.Tag.TD + ">");
                        } else {
                            sb.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" + KnowVariantEvenRow + "'>"
                                + tdString + "</" + HTML.Tag.TD + ">");
                        }
                    }
                }

            }
        }
        sb.append("</" + HTML.Tag.TABLE + ">");
        // The generated markup becomes the children of the matched table element, and the action
        // attribute is set on that element.
        table_element.html(sb.toString());
        table_element.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
        return;
    }

    /**
     * Delegates one summary section to GenerateSummary, pointed at the shared report document,
     * with known-variant mode on and the given variant label.
     */
    @SuppressWarnings("unchecked")
    private List<String> writeSummaryFiles(final DOMParse mutationDescriptionDocument, boolean isMutationPrecisReportNeedToBeCreate, String variantType) {
        // Receives the unsorted model and the CSS collected in sampleString; a new GenerateSummary
        // is created on each call.
        GenerateSummary gs = new GenerateSummary(sureCallJobArguements, true, table_model, false, sampleString);

        gs.mutationDescriptionDocument = mutationDescriptionDocument;
        gs.variantType = variantType;
        gs.isKVAnalysis = true;
        List<String> summaryTableObj = (List) gs.writeSummaryFiles(isMutationPrecisReportNeedToBeCreate, false, null);
        return summaryTableObj;
    }
}

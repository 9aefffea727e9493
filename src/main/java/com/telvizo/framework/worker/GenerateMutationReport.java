/*
 * Builds an HTML mutation or variant report from values that earlier chain steps put into a
 * commons-chain Context. doJob fills a main template, a header and a footer, writes them to the
 * application temp directory, and puts their paths, the ordered list of HTML pages and the PDF
 * target back into the context for a later step. The entry count is compared with
 * MUTATION_TABLE_SPLIT_SIZE and MUTATION_SUMMARY_SPLIT_SIZE. That comparison decides whether the
 * variant table, summary and comments stay on the main page or move to extra page files. The split
 * helpers read fields that doJob sets (replaceAttributes, sampleString, isVariantReport,
 * somaticFlag), so doJob must run first on the same instance.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * Chain step whose fields carry state from doJob to the page-splitting helpers below; the helpers
 * build extra pages from templates and reuse the style block prepared in doJob.
 */
public class GenerateMutationReport extends Work {
    /**
     * Table model read from the context key TABBED_CATEGORIES; it supplies the filtered entries
     * and is handed on to GenerateSummary.
     */
    private SureCallTableModel clinicalReportHelper;
    /**
     * Set to true whenever the context holds any non-null value under isVariantReport; nothing in
     * this class sets it back to false.
     */
    private boolean isVariantReport = false;
    /**
     * Maps a selector to the inner HTML to place there; it is rebuilt for the main page and again
     * for the footer, then cleared and refilled for every split page.
     */
    private HashMap<String, String> replaceAttributes;
    /**
     * Accumulates the font-face rules, the optional watermark rule and the template's style
     * element; every split page and the summary reuse it so they share one look.
     */
    StringBuffer sampleString = new StringBuffer();
    private SureCallJobArguements sureCallJobArguements;
    /**
     * Passed to entry filtering and to GenerateSummary; a missing context value means false.
     */
    private boolean somaticFlag = false;
    @SuppressWarnings({"unchecked", "unused"})

    @Override
    public boolean doJob(Context context) {
        System.out.println("Mutation Start : " + new Date());
        String sampleGender = null;
        String referenceGender = null;
        String referenceName = null;
        // Each input comes from the context under a fixed key; a missing value usually flows into
        // the page as the text "null" rather than failing.
        clinicalReportHelper = (SureCallTableModel) context.get("TABBED_CATEGORIES");
        String tstv = (String) context.get("tstv");
        String medianBaseQV = (String) context.get("MedianBaseQV");
        String sampleLabel = (String) context.get("sampleName");
        String categorizationUsed = (String) context.get("categorizationUsed");
        String sureCallVersion = Messages.getMessage(152608) +
                Messages.getMessage(150000);
        // Must be present, because replace on null throws; underscores become spaces and the text
        // is upper-cased, e.g. "lab_user" becomes "LAB USER".
        String reportGeneratedBy = ((String) context.get("reportGeneratedBy")).replace("_", " ").toUpperCase();
        File saveFile = (File) context.get("saveFilePath");
        String summary = (String) context.get("summary_info");
        String additionalComments = (String) context.get("comment_info");
        sureCallJobArguements = (SureCallJobArguements)context.get("SURE_CALL_JOB_ARGUEMENTS");
        JobArguments jobArguements = sureCallJobArguements.getJobArguements();
        sampleGender = PipelineUtil.getSampleGender(jobArguements);
        referenceGender = PipelineUtil.getReferenceGender(jobArguements);
        referenceName = PipelineUtil.getReferenceName(jobArguements);
        String sampleId = (String) jobArguements.getJobProperties().get("SAMPLE_ID");
        ArrayList<SampleNoteEntity> sampleNotes = (ArrayList<SampleNoteEntity>) context.get("sampleNotes");
        // The unboxing cast runs only when a value exists, so an absent key yields false instead
        // of a NullPointerException.
        somaticFlag = context.get("somaticFlag") == null ? false : (boolean) context.get("somaticFlag");
        Element note;
        Element lineBreak;
        // One paragraph element is reused for every note; only its inner HTML changes between
        // notes.
        note = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");

        note.attr(HTML.Attribute.STYLE.toString(), "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;" +
                "AgilentFont;-webkit-margin-before: 0.2em;");
        lineBreak = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");
        StringBuffer sampleNoteToBePrinted = new StringBuffer();
        // sampleNotes must be non-null; notes whose show-in-report flag is false are skipped.
        for (SampleNoteEntity sampleNote : sampleNotes) {
            if (sampleNote.isShowInReport()) {
                StringBuffer notes = new StringBuffer();
                // Splits on LF or CRLF; a multi-line note is rebuilt with a break tag after each
                // line, e.g. "a\nb" becomes "a<br>b<br>", while a single-line note is inserted
                // unchanged.
                String[] notesarr = sampleNote.getNote().split("\\r?\\n");
                if (notesarr.length > 1) {
                    for (String noteStr : notesarr) {
                        notes.append(noteStr + lineBreak.toString());
                    }
                    note.html(notes.toString());
                } else {
                    note.html(sampleNote.getNote());
                }
                // Appending the element stores its outer HTML at this moment, so reusing the same
                // element for the next note does not alter text already added.
                sampleNoteToBePrinted.append(note);
            }
        }
        int filteredVariantCategory = 1;
        if (context.get("isVariantReport") != null) {
            isVariantReport = true;
        }
        String truncatedColumnNames = " ";
        DOMParse reportDocument;
        String selectedColumnNamesString;
        // Both branches load a template whose class-loader path has %20 replaced by spaces so
        // DOMParse can open it as a file. They read the column list from a user setting keyed by
        // analysis type plus a suffix, e.g. "<type>_REPORT_PROP_FILE_SELECTED_COLUMNS".
        if (isVariantReport) {
            reportDocument = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/VariantReport.html").getPath().replaceAll("%20", " "));
            selectedColumnNamesString = (String) MainApp.getLocalUserSetting().get((AnalysisType) context.get("ANALYSIS_TYPE") + "_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS");
        } else {
            reportDocument = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/MutationReport.html").getPath().replaceAll("%20", " "));
            selectedColumnNamesString = (String) MainApp.getLocalUserSetting().get((AnalysisType) context.get("ANALYSIS_TYPE") + "_REPORT_PROP_FILE_SELECTED_COLUMNS");
        }

        // The setting must exist and is comma-separated, e.g. "Gene,Chr" gives [Gene, Chr]; the
        // same list drives filtering and the table columns.
        ArrayList<String> columnsToWrite = new ArrayList<String>(Arrays.asList(selectedColumnNamesString.split(",")));
        ArrayList<String> colWidth = new ArrayList<String>();
        List<Map<String, String>> variantathologiceEntries = clinicalReportHelper.getFilteredVariantEntries(columnsToWrite, somaticFlag);

        replaceAttributes = new HashMap<String, String>();
        // Keeps the text before the first backslash, e.g. "LAB\USER" gives "LAB"; the
        // four-backslash literal is a regex that matches one backslash.
        replaceAttributes.put("span[name=PreparedBy]", reportGeneratedBy.split("\\\\")[0]);
        // When the entries fit on the first table page, comments and the generated-by line stay on
        // the main page. Otherwise their sections are removed here, and a separate page carrying
        // them is written later only when the count also exceeds MUTATION_SUMMARY_SPLIT_SIZE.
        if (variantathologiceEntries.size() <= PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE")) {
            replaceAttributes.put("p[name=AdditionalComments]", additionalComments);
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
        } else {
            reportDocument.select("#ADDITIONAL_COMMENTS").get(0).remove();
            reportDocument.select("#REPORT_GENERATED_BY").get(0).remove();
        }
        // Formats today as day, abbreviated month and four-digit year for the sample-information
        // block.
        String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
        // Reused label span; each row is the label's outer HTML, a tab, the value and a break,
        // copied at append time.
        Element note1 = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
        note1.attr(HTML.Attribute.STYLE.toString(), "color: green;font-family: AgilentFont;");


        StringBuffer sampleInformation = new StringBuffer();
        note1.html(Messages.getMessage("sampleName") + ":");
        sampleInformation.append(note1.toString() + "\t" + sampleLabel + lineBreak.toString());
        // Reference name and reference gender rows appear only when a reference name is known.
        if (referenceName != null) {
            note1.html(Messages.getMessage("REFERENCE_NAME") + ":");
            sampleInformation.append(note1.toString() + "\t" + referenceName + lineBreak.toString());
        }
        note1.html(Messages.getMessage(151063));
        sampleInformation.append(note1.toString() + "\t" + date + lineBreak.toString());
        note1.html(Messages.getMessage(152684) + ":");
        sampleInformation.append(note1.toString() + "\t" + sampleGender + lineBreak.toString());
        if(referenceName != null){
            note1.html(Messages.getMessage(152685) + ":");
            sampleInformation.append(note1.toString() + "\t" + referenceGender + lineBreak.toString());
        }

        note1.html(Messages.getMessage(152508) + ":");
        sampleInformation.append(note1.toString() + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild() + lineBreak.toString());

        // Ts/Tv and median base quality rows belong only to the mutation layout.
        if (!isVariantReport) {
            note1.html(Messages.getMessage(151064));
            sampleInformation.append(note1.toString() + "\t" + tstv + lineBreak.toString());
            note1.html(Messages.getMessage(151065));
            sampleInformation.append(note1.toString() + "\t" + medianBaseQV + lineBreak.toString());
        }
        Properties properties = null;
        // For AIO jobs a clone-fraction row is added when clone.properties exists in the job
        // folder. A load failure is printed and the row is skipped; a missing CLONE_FRACTION key
        // shows as "null".
        if (sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)) {
            String fileName = "clone.properties";
            if (new File(sureCallJobArguements.getJobArguements().getJobFolder(), fileName).exists()) {
                properties = new Properties();
                try {
                    properties.load(new FileInputStream(new File(sureCallJobArguements.getJobArguements().getJobFolder(), fileName)));
                    String cloneFraction = properties.getProperty("CLONE_FRACTION");
                    note1.html("Clone Fraction:");
                    sampleInformation.append(note1.toString() + "\t" + cloneFraction + lineBreak.toString());
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        // The sample block and the concatenated note paragraphs are both injected by selector in
        // changeInnerHtmlFromMap below.
        replaceAttributes.put("p[name=SampleInformation]", sampleInformation.toString());
        replaceAttributes.put("span[name=SampleNotes1]", sampleNoteToBePrinted.toString());
        ///////////////////////////Code For Adding Font Style ///////////////////////
        String fontFamily1 = "@font-face ";
        String fontFamily = " font-family: ";
        String fontSrc = " src: url( ";
        // The first element matching the style selector in the template; its markup is appended to
        // sampleString after the added rules.
        Element head = reportDocument.select(HTML.Attribute.STYLE.toString()).first();
        // Registers three font faces from bundled font files under the family names that the
        // inline styles above refer to.
        sampleString.append(fontFamily1 + " { " + fontFamily + "AgilentFont;" + fontSrc + SureCallTriageFrame.class.getClassLoader()
                .getResource("config/Fonts/AgC.TTF").getPath() + ")" + " } ");
        sampleString.append(fontFamily1 + " { " + fontFamily + "AgilentFontBold;" + fontSrc + SureCallTriageFrame.class.getClassLoader()
                .getResource("config/Fonts/AgCBd.TTF").getPath() + ")" + " } ");
        sampleString.append(fontFamily1 + " { " + fontFamily + "AgilentFontItalic;" + fontSrc + SureCallTriageFrame.class.getClassLoader()
                .getResource("config/Fonts/AgCI.TTF").getPath() + ")" + " } ");
        // The watermark is added only when the property exists and Boolean.valueOf reads it as
        // true (case-insensitive "true"). The image is embedded as a base64 data URL so each page
        // carries it without a file reference.
        String isNotRelease = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        if (isNotRelease != null) {
            if (Boolean.valueOf(isNotRelease)) {
                String path = GenerateMutationReport.class.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " ");
                String imgInBase64 = ReportUtil.convertFileToBase64String(path);
                if (reportDocument != null) {
                    sampleString.append("body { background-image : url(data:image/png;base64," + imgInBase64 + ") }");
                }
            }
        }
        sampleString.append(head.toString());
        replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
        // The mutation layout also gets the summary text; each layout sets its own title image by
        // absolute file path.
        if (!isVariantReport) {
            replaceAttributes.put("p[name=Summary]", summary);
            reportDocument.changeTagAttribute("img[name=mutationTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader()
                    .getResource("config/reportImages/surecall-mutationreport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        }
        else {
            reportDocument.changeTagAttribute("img[name=mutationTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader()
                    .getResource("config/reportImages/surecall-VariantReport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        }
        // Applies every selector-to-HTML pair collected so far to the main document in one pass.
        reportDocument.changeInnerHtmlFromMap(replaceAttributes);

        /////////////////////////////////Footer/////////////////////////////////////
        DOMParse footerHtml = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/Footer.html").getPath().replaceAll("%20", " "));
        // A fresh map is used for the footer, which gets the categorization, the version and a
        // logo path before being written to the temp directory. The header is copied unchanged;
        // both absolute paths and their flags go into the context for the PDF step.
        replaceAttributes = new HashMap<String, String>();
        replaceAttributes.put("span[name=CategorizationUsed]", categorizationUsed);
        replaceAttributes.put("span[name=SureCallVersion]", sureCallVersion);
        footerHtml.changeInnerHtmlFromMap(replaceAttributes);
        footerHtml.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader()
                .getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        String footer = PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Footer.html";
        footerHtml.writeToFile(footer);

        DOMParse headerHtml = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/Header.html").getPath().replaceAll("%20", " "));
        String header = PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Header.html";
        headerHtml.writeToFile(header);
        HashMap<String, Object> docConfig = new HashMap<String, Object>();
        context.put("Header", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),
                "Header.html").getAbsolutePath());
        context.put("IS_HEADER_ADDED", true);
        context.put("Footer", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),
                "Footer.html").getAbsolutePath());
        context.put("IS_FOOTER_ADDED", true);
        // Populte empty Variant Table
        if (variantathologiceEntries.size() == 0) {
            // With no entries, the table still renders one row of "NA" in every selected column.
            reportDocument.replaceVariantTable(populateEmptyTable(columnsToWrite), columnsToWrite, null, 14);
        }
        // Split Variant table into 2 for a known number of entries
        else if (variantathologiceEntries.size() > PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE")) {
            // Only the first MUTATION_TABLE_SPLIT_SIZE rows go on the main page, e.g. with a size
            // of 50 and 120 entries, rows 0 to 49 appear here and the other 70 go to split pages
            // later.
            reportDocument.replaceVariantTable(variantathologiceEntries.subList(0, PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE")), columnsToWrite, null, 14);
        }
        else {
            reportDocument.replaceVariantTable(variantathologiceEntries, columnsToWrite, null, 14);
        }
        // The variant description summary goes into the main document only for 1 to
        // MUTATION_SUMMARY_SPLIT_SIZE entries. With zero entries or with more, the heading is
        // removed, and only the larger case gets separate summary files later.
        if (0 < variantathologiceEntries.size() && variantathologiceEntries.size() <=
                PipelineUtil.getIntProperty("MUTATION_SUMMARY_SPLIT_SIZE")) {
            writeSummaryFiles(reportDocument, false);
        }
        else {
            reportDocument.select("#VARIANT_DESCRIPTION_TABLE_HEADING").get(0).remove();
        }
        ArrayList<String> htmlFileList = new ArrayList<String>();
        BufferedWriter writer = null;
        try {
            // The main page is written as UTF-8 to Report.html and its path is the first in
            // htmlFileList; the list's order is the page order for the later step.
            File file = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Report.html");
            String filePath = file.getAbsolutePath();
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            ArrayList<String> htmls = reportDocument.getHtml();
            for (String html : htmls) {
                writer.write(html);
            }
            htmlFileList.add(filePath);

        }
        catch (IOException e) {
            // A failed write or close ends the job with false before any split pages are built.
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // The main document is released before split pages are built, since each split page parses
        // a new template into memory.
        reportDocument.flush();
        reportDocument = null;
        System.gc();

        //Generate Report and Summary Files
        if (variantathologiceEntries.size() > PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE")) {
            // The rows after the first page, from index MUTATION_TABLE_SPLIT_SIZE to the end,
            // become VariantTable pages.
            htmlFileList.addAll(replaceVariantTableSplit(variantathologiceEntries.subList(
                    PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE"), variantathologiceEntries.size()), columnsToWrite));
        }
        if (variantathologiceEntries.size() > PipelineUtil.getIntProperty("MUTATION_SUMMARY_SPLIT_SIZE")) {
            // With null and toFile true, the summary is written to its own files, whose paths are
            // appended in order.
            htmlFileList.addAll(writeSummaryFiles(null, true));
        }
        // Every writer helper returns null when writing fails, so a single null path fails the
        // whole job.
        if (htmlFileList.contains(null)) {
            return false;
        }
        // The map is reused for the closing page, which gets the shared style plus the comment and
        // generated-by fields.
        replaceAttributes.clear();
        replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
        // The mutation layout closes with a comments-and-generated-by page, the variant layout
        // with a generated-by page only. Both are written as MutationTable0.html, an index the
        // description split never uses because its indexes start at 1.
        if (!isVariantReport && variantathologiceEntries.size() > PipelineUtil.getIntProperty("MUTATION_SUMMARY_SPLIT_SIZE")) {
            replaceAttributes.put("p[name=AdditionalComments]", additionalComments);
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
            DOMParse additionalCommentsDOM = new DOMParse(((String) SureCallTriageFrame.class.getClassLoader().getResource("config/AdditionalComments.html").getPath().replaceAll("%20", " ")));
            additionalCommentsDOM.changeInnerHtmlFromMap(replaceAttributes);
            htmlFileList.add(writeToFile(0, additionalCommentsDOM));
            additionalCommentsDOM = null;
            System.gc();
        }
        else if (variantathologiceEntries.size() > PipelineUtil.getIntProperty("MUTATION_SUMMARY_SPLIT_SIZE")) {
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
            DOMParse reportGeneratedByDOM = new DOMParse(((String) SureCallTriageFrame.class.getClassLoader().getResource("config/ReportGeneratedBy.html").getPath().replaceAll("%20", " ")));
            reportGeneratedByDOM.changeInnerHtmlFromMap(replaceAttributes);
            htmlFileList.add(writeToFile(0, reportGeneratedByDOM));
            reportGeneratedByDOM = null;
            System.gc();
        }

        // The later PDF step reads these keys: the ordered page list, the main HTML path, the save
        // path and a progress message.
        context.put("HTML_OUTPUT_FILES", htmlFileList);
        context.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Report.html");
        context.put("PDF_FILE", saveFile.getPath());
        context.put("OPEN_CONFIRMATION", Boolean.TRUE);
        // The key here is the HTML.Attribute.COMMENT object itself, not a string.
        context.put(HTML.Attribute.COMMENT, Messages.getMessage("GENERATE_PDF_REPORT_PBAR_MSG"));

        System.out.println("Mutation End : " + new Date());
        return true;
    }

    /**
     * Builds one row with "NA" for each column, e.g. [Gene, Chr] gives [{Gene=NA, Chr=NA}]; an
     * empty column list gives one empty row.
     */
    private List<Map<String, String>> populateEmptyTable(List<String> colName) {
        List<Map<String, String>> valuesToBePopulated = new ArrayList<Map<String, String>>();
        Map<String, String> variantTable = new HashMap<String, String>();
        for (int i = 0; i < colName.size(); i++) {
            variantTable.put(colName.get(i), "NA");
        }
        valuesToBePopulated.add(variantTable);
        return valuesToBePopulated;
    }

    /**
     * Delegates to GenerateSummary with the shared style and somatic flag. doJob calls it with the
     * main document and toFile false for small counts, ignoring the result, and with null and true
     * for large counts, adding the returned paths.
     */
    private List<String> writeSummaryFiles(DOMParse reportDocument, boolean toFile) {
        GenerateSummary summary = new GenerateSummary(sureCallJobArguements, true, clinicalReportHelper, false, sampleString);
        summary.setFilterInSomaticVariants(somaticFlag);
        summary.mutationDescriptionDocument = reportDocument;
        return (List<String>) summary.writeSummaryFiles(toFile, false, null);
    }

    /**
     * Makes long space-free column names breakable. Names over 15 characters get underscores or
     * else hyphens turned into spaces; otherwise they are cut into 15-character chunks, e.g.
     * "ABCDEFGHIJKLMNOPQRST" becomes "ABCDEFGHIJKLMNO PQRST". Names are rejoined with commas.
     */
    private String updateSelectedColumnsNamesForLengthAdjustment(String selectedColumnNamesString) {
        String selectedColNamesFormatted = "";
        String[] colNames = selectedColumnNamesString.split(",");
        for (int i = 0; i < colNames.length; i++) {
            if (colNames[i].length() > 15 && !colNames[i].contains(" ")) {
                if (colNames[i].contains("_")) {
                    colNames[i] = colNames[i].replace("_", " ");
                }
                else if (colNames[i].contains("-")) {
                    colNames[i] = colNames[i].replace("-", " ");
                }
                else {
                    StringBuilder colname = new StringBuilder();
                    int loc_start = 15;
                    while (loc_start < colNames[i].length()) {
                        colname.append(colNames[i].substring(loc_start - 15, loc_start));
                        colname.append(" ");
                        loc_start += 15;
                    }
                    if (colNames[i].length() < loc_start) {
                        colname.append(colNames[i].substring(loc_start - 15, colNames[i].length()));
                    }
                    colNames[i] = colname.toString().trim();
                }
            }
            selectedColNamesFormatted = selectedColNamesFormatted + colNames[i] + ",";
        }
        // Drops the trailing comma added by the loop; an input with no commas comes back as its
        // single, possibly reformatted, name.
        selectedColNamesFormatted = selectedColNamesFormatted.substring(0, selectedColNamesFormatted.lastIndexOf(","));
        return selectedColNamesFormatted;
    }

    /**
     * Splits description entries, in the map's iteration order, into pages of 10000. It reads
     * replaceAttributes, sampleString and isVariantReport as doJob left them. An empty map yields
     * an empty list.
     */
    public List<String> replaceVariantDescriptionTableSplit(final Map<String, String> entryMap) {
        final List<String> VariantDecriptionTableHeadingfileList = new ArrayList<String>();
        final int splitBy = 10000;
        // One anonymous Consumer instance keeps its counter, heading flag and buffer across calls,
        // which relies on forEach calling it once per key in sequence.
        entryMap.keySet().forEach(new Consumer<String>() {
            int index = 1;
            boolean isVariantDecriptionHeadingAdded = false;
            Map<String, String> variantDescriptionEntries = new LinkedHashMap<String, String>();

            @Override
            public void accept(String arg0) {
                // Buffers the key unless its 1-based index is a multiple of 10000 or it is the
                // last key. E.g. 25000 keys flush at 10000, 20000 and 25000, giving files
                // MutationTable10000, MutationTable20000 and MutationTable25000.
                if (index % splitBy != 0 && entryMap.keySet().size() > index) {
                    variantDescriptionEntries.put(arg0, entryMap.get(arg0));
                }
                else {
                    variantDescriptionEntries.put(arg0, entryMap.get(arg0));
                    DOMParse reportDocument = null;
                    if (isVariantReport) {
                        reportDocument = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/VariantDescription.html").getPath().replaceAll("%20", " "));
                    }
                    else {
                        reportDocument = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/MutationDescription.html").getPath().replaceAll("%20", " "));
                    }
                    replaceAttributes.clear();
                    replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
                    reportDocument.changeInnerHtmlFromMap(replaceAttributes);
                    reportDocument.replaceVariantDescriptionTable(variantDescriptionEntries, null);
                    // Only the first page keeps the description heading; every later page has it
                    // removed.
                    if (isVariantDecriptionHeadingAdded) {
                        reportDocument.select("#VARIANT_DESCRIPTION_TABLE_HEADING").get(0).remove();
                    }
                    // The file index is the running count at flush, so each page gets a distinct
                    // name.
                    VariantDecriptionTableHeadingfileList.add(writeToFile(index, reportDocument));
                    variantDescriptionEntries.clear();
                    reportDocument = null;
                    isVariantDecriptionHeadingAdded = true;
                    System.gc();
                }
                index++;
            }
        });
        return VariantDecriptionTableHeadingfileList;
    }

    /**
     * Splits the remaining table rows into pages of MUTATION_TABLE_SPLIT_SIZE, named
     * VariantTable<count>.html. E.g. with a size of 50 and 70 rows, the pages are VariantTable50
     * and VariantTable70. A size of zero makes the modulo throw ArithmeticException.
     */
    public List<String> replaceVariantTableSplit(List<Map<String, String>> entryValues, final List<String> columnsToWrite) {
        List<String> fileList = new ArrayList<String>();
        final int splitBy = PipelineUtil.getIntProperty("MUTATION_TABLE_SPLIT_SIZE");
        entryValues.forEach(new Consumer<Map<String, String>>() {
            int index = 1;
            boolean isHeaderAdded = false;
            List<Map<String, String>> variantTableEntries = new ArrayList<Map<String, String>>();

            @Override
            public void accept(Map<String, String> variantDescription) {
                // Buffers the row unless its 1-based index is a multiple of splitBy or it is the
                // last row, in which case the page is built and written.
                if (index % splitBy != 0 && entryValues.size() > index) {
                    variantTableEntries.add(variantDescription);
                }
                else {
                    variantTableEntries.add(variantDescription);
                    DOMParse reportDocument = null;
                    reportDocument = new DOMParse((String) SureCallTriageFrame.class.getClassLoader().getResource("config/MutationTable.html").getPath().replaceAll("%20", " "));
                    replaceAttributes.clear();
                    replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
                    reportDocument.changeInnerHtmlFromMap(replaceAttributes);
                    reportDocument.replaceVariantTable(variantTableEntries, columnsToWrite, null);

                    // Every split page drops the table heading and the first header-class element,
                    // since they already appear on the main page; get(0) throws if the template
                    // lacks them.
                    reportDocument.select("#VARIANT_TABLE_HEADING").get(0).remove();
                    reportDocument.select(".VARIANT_TABLE_HEADER_CLASS").get(0).remove();
                    fileList.add(writeTableToFile(index, reportDocument));
                    variantTableEntries.clear();
                    reportDocument = null;
                    isHeaderAdded = true;
                    System.gc();
                }
                index++;
            }
        });
        return fileList;
    }

    /**
     * Writes one table page as UTF-8 to VariantTable<index>.html and returns its absolute path, or
     * null when writing or closing fails so the caller's null check can catch it.
     */
    private String writeTableToFile(int index, DOMParse reportDocument) {
        File file = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "VariantTable" + index + ".html");
        String filePath = file.getAbsolutePath();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            ArrayList<String> pdfHtmlContents = reportDocument.getHtml();
            for (String content : pdfHtmlContents)
                writer.write(content);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            writer = null;
            System.gc();
        }
        return filePath;
    }

    /**
     * Writes a page as UTF-8 to MutationTable<index>.html, overwriting any file of that name, and
     * returns the absolute path or null on an IO error.
     */
    private String writeToFile(int index, DOMParse reportDocument) {
        BufferedWriter writer = null;
        File file = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "MutationTable" + index + ".html");
        String filePath = file.getAbsolutePath();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            ArrayList<String> htmls = reportDocument.getHtml();
            for (String html : htmls) {
                writer.write(html);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return filePath;
    }
}

/*
 * Builds the gene-level HTML report pages for a paired tumor and normal job and hands their paths
 * to later steps through the command context. doJob reads sample, design and note data from the
 * context and job arguments. It fills the GeneDataReport.html template with a summary table from
 * the job's Summary.txt and a variant table from the job's intervals, then writes it as
 * Report.html alongside header and footer pages. Rows past the configured split size go to extra
 * pages through replaceVariantTableSplit, which shares the replaceAttributes map, the sampleString
 * style text and the splitPageOffset counter with doJob. The list of written files ends up in the
 * context under HTML_OUTPUT_FILES.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.AIOSummaryEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.loader.SummaryFileIterator;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * This class generates Gene data Report in AIO Format.
 */

public class GenerateGeneDataReport extends Work {
    private SureCallTableModel surecallTableModel;
    /**
     * Set only when the context holds an isVariantReport key; it decides whether the gene-level
     * title image is set, which trailing page template is used, and which description template the
     * description split uses.
     */
    private boolean isVariantReport = false;
    /**
     * Selector-to-HTML map handed to DOMParse.changeInnerHtmlFromMap; doJob reassigns it and the
     * split methods clear and refill it, so its content only holds for the page being built at
     * that moment.
     */
    private HashMap<String, String> replaceAttributes;
    /**
     * Style text built by doJob (font faces, optional watermark, template style) and reused on
     * every split page, so doJob must fill it before any split method runs.
     */
    StringBuffer sampleString = new StringBuffer();
    private SureCallJobArguements sureCallJobArguements;
    /**
     * Count of rows already sent to replaceVariantTableSplit; it is added to the per-call counter
     * so VariantTable file names from successive calls do not repeat.
     */
    private int splitPageOffset;

    /*
     * (non-Javadoc)
     * @see com.telvizo.framework.command.Work#doJob(org.apache.commons.chain.Context)
     */
    @Override
    public boolean doJob(final Context context) {
        System.out.println("Gene Start : " + new Date());
        String sampleName =
                (String)context.get("sampleName");
        String reportGeneratedBy =
                (String)context.get("reportGeneratedBy");
        // Underscores become spaces and the text is uppercased; the PreparedBy field later keeps
        // only the part before the first backslash, e.g. HOST\analyst_one becomes HOST\ANALYST ONE
        // and PreparedBy shows HOST.
        reportGeneratedBy = reportGeneratedBy.replace("_", " ").toUpperCase();
        File saveFile = (File)context.get("saveFilePath");
        sureCallJobArguements =
                (SureCallJobArguements)context.get("SURE_CALL_JOB_ARGUEMENTS");
        AIOSureCallDataFile aioSureCallDataFile =
                (AIOSureCallDataFile)sureCallJobArguements.getJobArguements().getSureCallDataFile();
        // The first AIO sample is read as the tumor and the second as the normal, so at least two
        // samples must be present; the GENDER, IS_MATCHED_NORMAL and SAMPLE_DATA_TYPE properties
        // are dereferenced directly and must exist.
        AbstractSureCallDataFile tumorsample =
                (AbstractSureCallDataFile)aioSureCallDataFile.getAioSamples().get(0);
        AbstractSureCallDataFile normalsample =
                (AbstractSureCallDataFile)aioSureCallDataFile.getAioSamples().get(1);
        String normalSampleName = normalsample.getSampleInfo().getSampleName();
        String gender_Tumor = tumorsample.getSampleProperties().get("GENDER").toString();
        String gender_normal = normalsample.getSampleProperties().get("GENDER").toString();
        String matched_normal =
                aioSureCallDataFile.getSampleProperties().get("IS_MATCHED_NORMAL").toString();
        String designName;
        // DESIGN_ID may be absent; it is turned into an empty string further down so the sample
        // block never prints null.
        if (aioSureCallDataFile.getDesignInfo().get("DESIGN_ID") != null) {
            designName = aioSureCallDataFile.getDesignInfo().get("DESIGN_ID").toString();
        } else {
            designName = null;
        }
        String sample_Type =
                tumorsample.getSampleProperties().get("SAMPLE_DATA_TYPE").toString();
        ArrayList sampleNotesList =
                (ArrayList)context.get("sampleNotes");
        String notes1 = null;
        // One styled paragraph is reused for every note; each append below serializes its current
        // content, so every shown note becomes its own paragraph in sampleNotes.
        Element sampleNotes1 = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
        sampleNotes1.attr(HTML.Attribute.STYLE.toString(),
                "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");
        Element htmlElement = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");

        if (designName == null) {
            designName = "";
        }
        StringBuffer sampleNotes = new StringBuffer();
        // Notes not flagged for the report are skipped. A multi-line note is split on LF or CRLF
        // and each line gets a trailing br element, e.g. two lines give line1<br>line2<br>; a
        // single-line note is inserted unchanged.
        for (SampleNoteEntity sampleEntity : (ArrayList<SampleNoteEntity>)sampleNotesList) {
            if (sampleEntity.isShowInReport()) {
                StringBuffer insertedNote = new StringBuffer();
                notes1 = sampleEntity.getNote();
                String notes = notes1;
                String[] notesandfields = notes.split("\\r?\\n");
                if (notesandfields.length > 1) {
                    for (String noteentry : notesandfields) {
                        insertedNote.append(noteentry + htmlElement.toString());
                    }
                    sampleNotes1.html(insertedNote.toString());
                } else {
                    sampleNotes1.html(sampleEntity.getNote());
                }
                sampleNotes.append(sampleNotes1);
            }
        }
        DOMParse dom;
        // Only the presence of the key matters; its value is never read.
        if (context.get("isVariantReport") != null) {
            isVariantReport = true;
        }

        // Class-loader resource paths come back URL-encoded, so %20 is turned back into a space
        // before the template file is opened; the same is done for the other templates below.
        dom =
                new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/GeneDataReport.html").getPath().replaceAll("%20", " "));

        // Decides whether the translocation count column is part of the summary table.
        boolean cytolocationStatus = PipelineUtil.runtransLocation(sureCallJobArguements);
        String summaryFileName =
                sureCallJobArguements.getJobArguements().getJobFolder() + File.separator + "Summary.txt";
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        List<ITableEntry> entryList = loadSummaryFile(summaryFileName);
        List<String> tableHeader = new ArrayList<String>();
        // When translocation output is off, the fourth header is null and remove(null) drops it,
        // leaving three columns; the row loop below only writes a fourth column when the same flag
        // is set, so headers and row keys stay in step.
        Collections.addAll(tableHeader, new String[] {Messages.getMessage("GENE"), Messages.getMessage("CYTO_CNV"),
                Messages.getMessage(152692), cytolocationStatus ? Messages.getMessage(152693) : null});
        tableHeader.remove(null);

        // Every summary-file entry is assumed to be an AIOSummaryEntry; each becomes one ordered
        // row keyed by the header text.
        for (ITableEntry entry : entryList) {
            AIOSummaryEntry summaryEntry = (AIOSummaryEntry)entry;
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(tableHeader.get(0), summaryEntry.getGeneName());
            map.put(tableHeader.get(1), summaryEntry.getCnvCount());
            map.put(tableHeader.get(2), summaryEntry.getSnpCount());
            if (cytolocationStatus) {
                map.put(tableHeader.get(3), summaryEntry.getTransCount());
            }
            dataList.add(map);
        }

        List<String> tableHeader2 = new ArrayList<String>();
        // Nine column headers for the gene variant table; rows built below are matched to them by
        // position rather than by name.
        Collections.addAll(tableHeader2, new String[] {Messages.getMessage("GENE"), Messages.getMessage(152694),
                Messages.getMessage(152422), Messages.getMessage(151314), Messages.getMessage(151315),
                Messages.getMessage(152689), Messages.getMessage("Primary_Effect".toUpperCase()),
                Messages.getMessage(152690), Messages.getMessage(152698)});
        List<Map<String, String>> dataList2 = new ArrayList<Map<String, String>>();
        Map<String, String> mutationsMap = new HashMap<String, String>();
        Map<String, ArrayList<LinkedHashMap<String, String>>> intervalMap = TriageUtil.getAIOIntervals(sureCallJobArguements);
        String fileName = null;
        for (Map.Entry<String, ArrayList<LinkedHashMap<String, String>>> entrylist : intervalMap.entrySet()) {
            ArrayList<LinkedHashMap<String, String>> list2 = entrylist.getValue();
            for (Map<String, String> variantMap : list2) {
                // h walks the header list in step with the interval row's entries, and each row is
                // a LinkedHashMap, so insertion order fixes the column; entries past the ninth are
                // dropped and a shorter row fills only the leading columns.
                int h = 0;
                Map<String, String> map = new LinkedHashMap<String, String>();
                // values are mapped to the column headers by position
                for (Map.Entry<String, String> entry : variantMap.entrySet()) {
                    String value = entry.getValue();
                    if (tableHeader2.size() > h) {
                        map.put(tableHeader2.get(h), value);
                        h++;
                    }
                }
                dataList2.add(map);
            }
        }
        replaceAttributes = new HashMap<String, String>();
        // Day, short month name and four-digit year for the report date.
        String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
        replaceAttributes.put("span[name=PreparedBy]", reportGeneratedBy.split("\\\\")[0]);
        replaceAttributes.put("span[name=date]", date);

        // When the gene variant table fits on the main page, the report-generated-by line is
        // filled in place; otherwise the REPORT_GENERATED_BY element is removed here and a
        // trailing page added near the end of doJob carries it instead.
        if (dataList2.size() <= PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
        } else {
            Element tocentry = dom.select("#" + "REPORT_GENERATED_BY").get(0);
            tocentry.remove();
        }

        // One span is reused as the label for each sample field; every append serializes it right
        // after its text is set, giving lines of label, tab, value and a br.
        Element ele = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
        ele.attr(HTML.Attribute.STYLE.toString(), "color: green;font-family: AgilentFont;");

        StringBuffer rhs1 = new StringBuffer();
        ele.html(Messages.getMessage("sampleName") + ":");
        rhs1.append(ele.toString() + "\t" + sampleName + htmlElement.toString());
        ele.html(Messages.getMessage(151784) + ":");
        rhs1.append(ele.toString() + "\t" + normalSampleName + htmlElement.toString());
        ele.html(Messages.getMessage(152683) + ":");
        rhs1.append(ele.toString() + "\t" + matched_normal + htmlElement.toString());
        ele.html(Messages.getMessage(150829) + ":");
        rhs1.append(ele.toString() + "\t" + designName + htmlElement.toString());
        ele.html(Messages.getMessage(152684) + ":");
        rhs1.append(ele.toString() + "\t" + gender_Tumor + htmlElement.toString());
        ele.html(Messages.getMessage(152685) + ":");
        rhs1.append(ele.toString() + "\t" + gender_normal + htmlElement.toString());
        ele.html(Messages.getMessage("SAMPLE_TYPE") + ":");
        rhs1.append(ele.toString() + "\t" + sample_Type + htmlElement.toString());
        ele.html(Messages.getMessage(152508) + ":");
        rhs1.append(ele.toString() + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild()
                + htmlElement.toString());

        // Keys are CSS-style selectors for the template elements whose inner HTML
        // changeInnerHtmlFromMap replaces.
        replaceAttributes.put("p[name=SampleInformation]", rhs1.toString());
        replaceAttributes.put("span[name=SampleNotes1]", sampleNotes.toString());
        // replace the sampleinfo and style tag and leave the other tags as it is

        String sPrefix1 = "@font-face ";
        String sPrefix2 = " font-family: ";
        String sPrefix3 = " src: url( ";
        // The template's existing style element is read before replacement and appended after the
        // font-face rules, so its own rules are kept inside the new style content.
        Element styleE = dom.select(HTML.Attribute.STYLE.toString()).first();
        // Three @font-face rules point the report font families at the TTF files found on the
        // classpath.
        sampleString.append(sPrefix1 + " { " + sPrefix2 + "AgilentFont;" + sPrefix3
                + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgC.TTF").getPath() + ") } ");
        sampleString.append(sPrefix1 + " { " + sPrefix2 + "AgilentFontBold;" + sPrefix3
                + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");
        sampleString.append(sPrefix1 + " { " + sPrefix2 + "AgilentFontItalic;" + sPrefix3
                + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");
        String note =
                PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        // Only a property value that parses as true adds the watermark; the image is embedded as
        // base64 data so the page needs no separate image file.
        if (note != null && Boolean.valueOf(note).booleanValue()) {
            String imagePath =
                    ReportUtil.convertFileToBase64String(GenerateMutationReport.class.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " "));
            if (dom != null) {
                sampleString.append("body { background-image : url(data:image/png;base64," + imagePath + ") }");
            }
        }
        sampleString.append(styleE.toString());
        replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
        // The gene-level title image is only set for a non-variant report, and its src becomes an
        // absolute file path.
        if (!isVariantReport) {
            dom.changeTagAttribute("img[name=genedataTitleImage]", HTML.Attribute.SRC.toString(),
                    new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/surecall-GeneLevelReport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        }
        // Applies all selector replacements collected above to the main page in one pass; the map
        // is replaced right after for the footer.
        dom.changeInnerHtmlFromMap(replaceAttributes);

        // The footer has its categorization label blanked and its logo set to an absolute path,
        // then it and the header are written to the temp directory; their paths and the added
        // flags go into the context for the later PDF step.
        DOMParse dom1 = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/Footer.html").getPath().replaceAll("%20", " "));
        replaceAttributes = new HashMap<String, String>();
        replaceAttributes.put("div[name=CategorizationUsedlabel]", "");
        dom1.changeInnerHtmlFromMap(replaceAttributes);
        dom1.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(),
                new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        dom1.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Footer.html");

        DOMParse dom2 = new DOMParse(
                SureCallTriageFrame.class.getClassLoader().getResource("config/Header.html").getPath().replaceAll("%20", " "));
        dom2.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Header.html");
        Map<Integer, String> map1 = new HashMap<Integer, String>();
        context.put("Header",
                new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Header.html").getAbsolutePath());
        context.put("IS_HEADER_ADDED", true);
        context.put("Footer",
                new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Footer.html").getAbsolutePath());
        context.put("IS_FOOTER_ADDED", true);

        // Summary table: an empty list is shown as one row of NA values, a list longer than the
        // split size shows only its first split-size rows here, and any other list goes in whole.
        if (dataList.size() == 0) {
            List<Map<String, String>> map12 = populateEmptyTable(tableHeader);
            dom.replaceVariantTable(map12, tableHeader, null, 15);
        } else if (dataList.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            List<Map<String, String>> list = dataList.subList(0,
                    PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE"));
            dom.replaceVariantTable(list, tableHeader, null);
        } else {
            dom.replaceSummaryTable(dataList, tableHeader, null);
        }

        // Gene variant table, with the same three cases; the rows past the split size are written
        // to extra pages further down.
        if (dataList2.size() == 0) {
            List<Map<String, String>> map12 = populateEmptyTable(tableHeader2);
            dom.replaceVariantTableinGene(map12, tableHeader2, null, 15);
        } else if (dataList2.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            List<Map<String, String>> list = dataList2.subList(0,
                    PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE"));
            dom.replaceVariantTableinGene(list, tableHeader2, null, 15);
        } else {
            dom.replaceVariantTableinGene(dataList2, tableHeader2, null, 15);
        }

        List<String> fileList = new ArrayList<>();

        BufferedWriter buffWriter = null;
        String fileImagePath = null;
        // The main page is written as UTF-8 to Report.html in the temp directory; a write or close
        // failure ends the job with false, and the path is only added to fileList once every line
        // is written.
        try {
            fileImagePath = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Report.html").getAbsolutePath();
            buffWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(fileImagePath), "UTF-8"));
            for (String line : (ArrayList<String>)(ArrayList)dom.getHtml()) {
                buffWriter.write(line);
            }
            fileList.add(fileImagePath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (buffWriter != null) {
                    buffWriter.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // The main page DOM is flushed and dropped here, after its file is written and before the
        // split pages parse their own template copies.
        dom.flush();
        dom = null;
        System.gc();
        // Add new pages to the Report.
        if (dataList.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            List<Map<String, String>> list = dataList.subList(
                    PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE"), dataList.size());
            fileList.addAll(replaceVariantTableSplit(list, tableHeader));
        }
        if (dataList2.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            List<Map<String, String>> list = dataList2.subList(
                    PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE"), dataList2.size());
            fileList.addAll(replaceVariantTableSplit(list, tableHeader2));
        }
        // A null entry means writeTableToFile failed for one of the split pages.
        if (fileList.contains(null)) {
            return false;
        }

        // The trailing page only exists when the gene variant table was split; it gets the shared
        // style and the report-generated-by text removed from the main page, uses the comments
        // template for non-variant reports and the plain template otherwise, and is written as
        // MutationTable0.html.
        replaceAttributes.clear();
        replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
        if (!isVariantReport && dataList2.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
            DOMParse dom3 = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/AdditionalComments.html").getPath().replaceAll("%20", " "));
            dom3.changeInnerHtmlFromMap(replaceAttributes);
            fileList.add(writeToFile(0, dom3));
            dom3 = null;
            System.gc();
        } else if (dataList2.size() > PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE")) {
            replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
            DOMParse dom3 = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/ReportGeneratedBy.html").getPath().replaceAll("%20", " "));
            dom3.changeInnerHtmlFromMap(replaceAttributes);
            fileList.add(writeToFile(0, dom3));
            dom3 = null;
            System.gc();
        }
        // Results for the following steps: the ordered page files with Report.html first, the main
        // HTML path, the PDF target taken from saveFilePath, and a progress message.
        context.put("HTML_OUTPUT_FILES", fileList);
        context.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Report.html");
        context.put("PDF_FILE", saveFile.getPath());
        context.put("OPEN_CONFIRMATION", Boolean.TRUE);
        context.put(HTML.Attribute.COMMENT, Messages.getMessage("GENERATE_PDF_REPORT_PBAR_MSG"));
        System.out.println("GeneData End : " + new Date());
        return true;
    }

    /** This method returns list of tableData Map. It will create entry with "NA" values. Is used
     * when no variants are observed.
     * @param tableHeader
     * @return
     */
    private List<Map<String, String>> populateEmptyTable(final List<String> tableHeader) {
        // Returns a single row with NA under every header, so the table still renders its columns
        // when no data exists; an empty header list gives one empty row.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        for (int ix = 0; ix < tableHeader.size(); ix++) {
            map.put(tableHeader.get(ix), "NA");
        }
        list.add(map);
        return list;
    }

    /** This method splits the variant description table into files
     * @param variantDescriptions
     * @return
     */
    public List<String> replaceVariantDescriptionTableSplit(final Map<String, String> variantDescriptions) {
        List<String> fileList = new ArrayList<>();

        // Keys are grouped in chunks of 10000 in the map's key order.
        int maxsizePerTable = 10000;
        variantDescriptions.keySet().forEach(new Consumer<String>() {
            int i = 1;
            boolean isVariantDecriptionHeadingAdded;
            Map<String, String> map = new LinkedHashMap<>();

            @Override
            public void accept(final String variantDescriptionKey) {
                // A key is added and the chunk flushed to a page when i reaches a multiple of the
                // chunk size or the last key; for 25000 keys, pages are written at i equal to
                // 10000, 20000 and 25000.
                if ((i % maxsizePerTable != 0) && (variantDescriptions.keySet().size() > i)) {
                    map.put(variantDescriptionKey, variantDescriptions.get(variantDescriptionKey));
                } else {
                    map.put(variantDescriptionKey, variantDescriptions.get(variantDescriptionKey));
                    DOMParse dom = null;
                    // Variant reports use the variant description template, others the mutation
                    // description template.
                    if (isVariantReport) {
                        dom = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/VariantDescription.html").getPath().replaceAll("%20", " "));
                    } else {
                        dom = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/MutationDescription.html").getPath().replaceAll("%20", " "));
                    }
                    // The shared replaceAttributes map is cleared and refilled with only the
                    // style, so each page gets the fonts and watermark from sampleString.
                    replaceAttributes.clear();
                    replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
                    dom.changeInnerHtmlFromMap(replaceAttributes);
                    dom.replaceVariantDescriptionTable(map, null);
                    // Only the first page keeps the description table heading; the flag is set
                    // after the first write, so later pages have it removed.
                    if (isVariantDecriptionHeadingAdded) {
                        Element spanE = dom.select("#VARIANT_DESCRIPTION_TABLE_HEADING").get(0);
                        spanE.remove();
                    }
                    // Files are named MutationTable plus the key counter, e.g.
                    // MutationTable10000.html; a failed write adds null to the list.
                    fileList.add(writeToFile(i, dom));
                    map.clear();
                    isVariantDecriptionHeadingAdded = true;
                    System.gc();
                }
                i = i + 1;
            }
        });
        return fileList;
    }

    /** This method writes the Variant table to files
     * @param variantEntries
     * @param columnsToWrite
     * @return
     */
    public List<String> replaceVariantTableSplit(final List<Map<String, String>> variantEntries, final List<String> columnsToWrite) {
        List<String> fileList = new ArrayList<>();
        // Page size is the same split size doJob uses for the main page.
        int maxsizePerTable = PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE");
        variantEntries.forEach(new Consumer<Map<String, String>>() {
            int i = 1;
            boolean isHeaderAdded;
            List<Map<String, String>> list = new ArrayList<>();

            @Override
            public void accept(final Map<String, String> map) {
                // Same flush rule as the description split: a page is built when i hits a multiple
                // of the page size or the last row, so 70 rows with a page size of 50 give pages
                // at i equal to 50 and 70.
                if ((i % maxsizePerTable != 0) && (variantEntries.size() > i)) {
                    list.add(map);
                } else {
                    list.add(map);
                    // Each page parses a fresh copy of the gene report template, gets only the
                    // shared style replaced, and has its table filled with this chunk's rows.
                    DOMParse dom = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/GeneDataReport.html").getPath().replaceAll("%20", " "));
                    replaceAttributes.clear();
                    replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
                    dom.changeInnerHtmlFromMap(replaceAttributes);
                    dom.replaceVariantTable(list, columnsToWrite, null);
                    // The first element with the VARIANT_TABLE_HEADING id and the first with the
                    // VARIANT_TABLE_HEADER_CLASS class are removed from each continuation page;
                    // both must exist in the template or get(0) throws.
                    Element tocentry = dom.select("#" + "VARIANT_TABLE_HEADING").get(0);
                    tocentry.remove();
                    tocentry = dom.select("." + "VARIANT_TABLE_HEADER_CLASS").get(0);
                    tocentry.remove();
                    // splitPageOffset plus i gives the file number; the list is cleared after the
                    // write so the next chunk starts empty.
                    fileList.add(writeTableToFile(splitPageOffset + i, dom));
                    list.clear();
                    isHeaderAdded = true;
                    System.gc();
                }
                i = i + 1;
            }
        });
        // Advanced only after the whole list is processed, so the next call numbers its pages
        // after this call's rows.
        splitPageOffset += variantEntries.size();
        return fileList;
    }

    /** This method writes the variant table to file system
     * @param i counter
     * @param dom
     * @return
     */
    private String writeTableToFile(final int i, final DOMParse dom) {
        // Writes the page as UTF-8 to VariantTable followed by i in the temp directory and returns
        // its absolute path, or null if opening, writing or closing fails; an existing file of
        // that name is overwritten.
        BufferedWriter buffWriter = null;
        String fileImagePath = null;
        try {
            fileImagePath = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "VariantTable" + i + ".html").getAbsolutePath();
            buffWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(fileImagePath), "UTF-8"));
            for (String line : (ArrayList<String>)(ArrayList)dom.getHtml()) {
                buffWriter.write(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (buffWriter != null) {
                    buffWriter.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        System.gc();
        return fileImagePath;

    }

    /** This method writes htmlString to file system
     * @param i
     * @param dom
     * @return
     */
    private String writeToFile(final int i, final DOMParse dom) {
        // Works like writeTableToFile but names the file MutationTable followed by i; doJob passes
        // 0 and the description split passes its key counter.
        BufferedWriter buffWriter = null;
        String fileImagePath = null;
        try {
            fileImagePath = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "MutationTable" + i + ".html").getAbsolutePath();
            buffWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(fileImagePath), "UTF-8"));
            for (String line : (ArrayList<String>)(ArrayList)dom.getHtml()) {
                buffWriter.write(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (buffWriter != null) {
                    buffWriter.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return fileImagePath;
    }

    /** This method reads summary file and return a List
     * @param fileName
     * @return
     */
    public List<ITableEntry> loadSummaryFile(final String fileName) {
        // The SummaryFileIterator is wrapped in an Iterable whose iterator() hands back that same
        // iterator so it can be streamed; the stream is sequential, so entries keep file order,
        // and each element is cast to ITableEntry.
        List<ITableEntry> summaryEntryList = new ArrayList<>();
        final SummaryFileIterator summaryFileIterator = new SummaryFileIterator(fileName);
        StreamSupport.stream(new Iterable<Object>() {

            @Override
            public Iterator<Object> iterator() {
                return summaryFileIterator;
            }
        }.spliterator(), false).forEach(x -> {
            summaryEntryList.add((ITableEntry)x);
        });
        return summaryEntryList;
    }

}

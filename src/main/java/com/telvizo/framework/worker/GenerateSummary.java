/*
 * Builds an HTML variant-description summary from a triage table. Each row that is not suppressed
 * and passes the somatic and known-variant filters yields a genomic HGVS label, a category with an
 * optional colour, and a comment block. That block draws on observed details, lab comments and
 * gene, mutation and drug summaries from VariantPrecis. The constructor calls init, which captures
 * the table, the configured column list and the precis. writeSummaryFiles then returns the
 * collected map when a report string is wanted, or pages the entries into a DOMParse template and
 * writes temp HTML files. It finishes with flush, so init must run again before another call.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.GenerateSummaryHelper;
import com.telvizo.genepanel.triage.columnannotator.IColumnAnnotator;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.utility.ColorMapUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.variants.common.SummaryFileHelper;
import com.telvizo.variants.common.VariantPrecis;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;
import javax.swing.text.html.HTML;

import org.jsoup.select.Elements;

/**
 * Implements GenerateSummaryHelper; instance state is set up by init and partly cleared by flush
 * at the end of each writeSummaryFiles run.
 */
public class GenerateSummary implements GenerateSummaryHelper {
    /**
     * Created lazily in init only when null; flush nulls it, so each init after a run builds a
     * fresh VariantPrecis from the job arguments.
     */
    public VariantPrecis precis;
    /**
     * Column names read from the CALL_VARIANT_DESCRIPTION_COLUMNS property, split on commas; only
     * the HGVS(Genomic), Category and Comments entries (case-insensitive) produce output.
     */
    private String[] columns;
    /**
     * Either a sorting wrapper around clinicalReportHelper or the unwrapped SureCallTableModel,
     * depending on the flag passed to init; rows are iterated in this model's order.
     */
    private TableModel actualTableModel;
    /**
     * True only when the job property IS_SITE_SELECTED_FOR_ANALYSIS reads as "true"
     * (case-insensitive); it enables lab comments and the end-of-run "None" placeholder.
     */
    boolean isKVAnalysis = false;
    private SureCallJobArguements sureCallJobArguements;
    private SureCallTableModel clinicalReportHelper;

    /**
     * Chooses the HTML template in createHtml: VariantDescription.html when true,
     * MutationDescription.html otherwise.
     */
    private boolean isVariantReport;
    /**
     * Holds the StringBuffer given to init; its text is written into the template under the style
     * attribute key on every page.
     */
    private Object sampleString;
    /**
     * Static, so the counter of qualifying rows is shared by all instances; writeSummaryFiles
     * resets it to 0 at its start and end.
     */
    static int count = 0;
   
	/**
	 * Page template reused across rows; it is reset to null after a page is written once any row
	 * has qualified, so the next page loads a fresh template.
	 */
	public DOMParse mutationDescriptionDocument;
    /**
     * Null means every row qualifies; otherwise it is compared with message keys 151667 and 151668
     * to pick known or unknown variants, the table kind and the comment layout.
     */
    public String variantType;
    

	/**
	 * When true, only rows whose VCF INFO Observation equals SOMATIC (case-insensitive) enter the
	 * summary; it is read on every row of writeSummaryFiles.
	 */
	private boolean filterInSomaticVariants=false;
	public boolean isFilterInSomaticVariants() {
		return filterInSomaticVariants;
	}
	public void setFilterInSomaticVariants(boolean filterInSomaticVariants) {
		this.filterInSomaticVariants = filterInSomaticVariants;
	}
    /**
     * Delegates all setup to init, so a constructed instance is ready for writeSummaryFiles.
     */
    public GenerateSummary(SureCallJobArguements sureCallJobArguements2, boolean b, SureCallTableModel sureCallTableModel,
			boolean b2, StringBuffer stringBuffer) {
    	init(sureCallJobArguements2,b,sureCallTableModel,b2,stringBuffer);
	}

	/**
	 * Flag b selects a TableModelWithSorter over loadTab, with comparators from the
	 * KVReportcolumnSorter bean when one is returned. Otherwise loadTab is unwrapped to its
	 * underlying SureCallTableModel. runCallVariantWizard becomes isVariantReport.
	 */
	public void init(final SureCallJobArguements sureCallJobArguements2, boolean b,
                              final SureCallTableModel loadTab, final boolean runCallVariantWizard, final StringBuffer sampleString) {
        this.sureCallJobArguements = sureCallJobArguements2;
        this.clinicalReportHelper = loadTab;
        this.isVariantReport = runCallVariantWizard;
        this.sampleString = sampleString;
        columns = ((String) MostUsedBeans.getConfigurationProperties("callVariantReportInfoProp")
                .get("CALL_VARIANT_DESCRIPTION_COLUMNS")).split(",");
        if (b) {
            actualTableModel = new TableModelWithSorter(clinicalReportHelper);
            HashMap map = (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
            if(map != null)
                ((TableModelWithSorter) actualTableModel).setColumnComparatorMap(map);
        } else
            actualTableModel = TableModelWrapperUtils.getActualTableModel(loadTab, SureCallTableModel.class);
        // Boolean.valueOf accepts only "true" ignoring case, so any other property value leaves
        // isKVAnalysis false; a missing property keeps the default false.
        Object abc = this.sureCallJobArguements.getJobArguements().getJobProperties()
                .get("IS_SITE_SELECTED_FOR_ANALYSIS");
        if (abc != null) {
            isKVAnalysis = Boolean.valueOf(abc.toString());
        }
        if (precis == null) {
            precis = new VariantPrecis(this.sureCallJobArguements);
        }
    }

	/**
	 * Walks every row, adding qualifying rows to an ordered map of description entries. Its return
	 * value is that map when isHTMLReportString is true. Otherwise it returns the list of temp
	 * file paths written, which may hold null for a page whose write failed.
	 */
	public Object writeSummaryFiles(final boolean writeInFile, final boolean isHTMLReportString,final BufferedWriter utputWriter) {
        int totalPageCount = 1;
        count = 0;
        Map<String, String> map = null;
        // Colour lookup for the Category column, keyed first by the triage tab; values like
        // "255:0:0" later become "rgb(255,0,0)".
        Map<String, ? extends Map<String, String>> columnColorMap = ColorMapUtil.getColorMapForColumn(clinicalReportHelper,
                "Category");
        if (columnColorMap != null)
            map = columnColorMap.get(clinicalReportHelper.getTriageTabData().getTabKey());
        // False only until the first page is written; later pages pass true to createHtml so the
        // table heading is removed from them.
        boolean firstPage = false;
        // LinkedHashMap keeps row order; rows producing the same key overwrite the earlier entry's
        // comments.
        Map<String, String> onePageDescription = new LinkedHashMap<String, String>();
        List<String> htmlFiles = new ArrayList<String>();
        // Page size in rows: a page is written whenever the 1-based row counter reaches a multiple
        // of this, and at the last row.
        int HTML_LENGTH = 10000;
        for (int rowNum = 0; rowNum < actualTableModel.getRowCount(); rowNum++) {
            String category = null, suppress = null, hgvsGenomic = new String(), comments = new String(), entryKey = new String();
            String str1 = actualTableModel
                    .getValueAt(
                            rowNum,
                            SureCallViewUtils
                                    .getColumnIndexForModel(
                                            actualTableModel,
                                            TriageColumnsManager.TriageColumnNames.SUPPRESS
                                                    .getDisplayName())).toString();
            suppress = String.valueOf(str1);
            boolean isRequiredVariant = true;
            // Maps the row through any sorting wrapper to the row index in clinicalReportHelper,
            // so the VCF entry matches the displayed row.
            int callRowIndex = TableModelWrapperUtils.getActualRowAt(actualTableModel, rowNum);
            VcfEntry vcfEntry = null;
            if (clinicalReportHelper.getEntryAtRow(callRowIndex) instanceof VCFTableEntry) {
                vcfEntry = ((VCFTableEntry) clinicalReportHelper.getEntryAtRow(callRowIndex)).getVcfEntry();
            }

            // Only somatic observations are kept when this filter is on.
            if (filterInSomaticVariants) {
            	// With the filter on, a row without a VCF entry is dropped because no Observation
            	// value can be read.
            	isRequiredVariant = false;
            	if (vcfEntry != null) {
            		String s = vcfEntry.getInfo("Observation");
            		if (s != null && s.equalsIgnoreCase("SOMATIC")) {
            			isRequiredVariant = true;
            		}
            	}
            }
           
            // A row contributes only if its Suppress cell is not "true", it passed the somatic
            // filter and it matches the known/unknown selection for variantType.
            if (!Boolean.valueOf(suppress) && isRequiredVariant && isRequiredVariant(actualTableModel, rowNum, variantType)) {
                count++;
                for (int column = 0; column < columns.length; column++) {
                    String columnName = columns[column];
                    if (columnName.equalsIgnoreCase("HGVS(Genomic)")) {
                        String str2 = actualTableModel
                                .getValueAt(
                                        rowNum,
                                        SureCallViewUtils.getColumnIndexForModel(actualTableModel, columns[column]))
                                .toString();
                        // A non-empty HGVS(Genomic) cell is used as is after XML escaping;
                        // otherwise a label is built from chromosome, position and alleles.
                        if (str2 != null && !str2.trim().isEmpty())
                            hgvsGenomic = GenePanelUtility.replaceXMLSpcialCharacters(str2);
                        else {
                            String actRef = "", actAlt = "", hgvs_genomic = "";

                            String chr = actualTableModel
                                    .getValueAt(
                                            rowNum,
                                            SureCallViewUtils
                                                    .getColumnIndexForModel(
                                                            actualTableModel,
                                                            "chr"))
                                    .toString();
                            // Falls back to the CHROM display column when the "chr" column holds
                            // an empty value.
                            if (chr == null || chr.trim().isEmpty())
                                chr = actualTableModel
                                        .getValueAt(
                                                rowNum,
                                                SureCallViewUtils
                                                        .getColumnIndexForModel(
                                                                actualTableModel,
                                                                TriageColumnsManager.TriageColumnNames.CHROM
                                                                        .getDisplayName())).toString();

                            String pos = actualTableModel
                                    .getValueAt(
                                            rowNum,
                                            SureCallViewUtils.getColumnIndexForModel(
                                                    actualTableModel,
                                                    TriageColumnsManager.TriageColumnNames.POS.getDisplayName()))
                                    .toString();

                            try {
                                int actColIndex = SureCallViewUtils.getColumnIndexForModel(actualTableModel,
                                        "Alt Allele");
                                int actRefCol = SureCallViewUtils.getColumnIndexForModel(actualTableModel,
                                        "Ref Allele");
                                // With both allele columns present the label reads
                                // chrom:posRef>Alt, e.g. chr1, 12345, A, G gives "chr1:12345A>G";
                                // otherwise the VCF entry's alleles are used.
                                if (actColIndex != -1 && actRefCol != -1) {
                                    actAlt = actualTableModel.getValueAt(rowNum, actColIndex).toString();
                                    actRef = actualTableModel.getValueAt(rowNum, actRefCol).toString();
                                    hgvs_genomic = chr + ":" + pos + actRef + ">" + actAlt;
                                } else {
                                    if (vcfEntry != null) {
                                        actAlt = vcfEntry.getAltsStr();
                                        actRef = vcfEntry.getRef();
                                    }
                                    // If either allele is missing or blank the label is only
                                    // chrom:pos, e.g. "chr1:12345".
                                    if (actAlt == null || actAlt.trim().isEmpty() || actRef == null
                                            || actRef.trim().isEmpty())
                                        hgvs_genomic = chr + ":" + pos;
                                    else
                                        hgvs_genomic = chr + ":" + pos + actRef + ">" + actAlt;
                                }
                            } catch (Exception ex) {
                                // Any failure while reading allele cells also falls back to
                                // chrom:pos.
                                hgvs_genomic = chr + ":" + pos;
                            }
                            hgvsGenomic = hgvs_genomic;
                        }
                    } else if (columnName.equalsIgnoreCase("Category")) {
                        String categoryString = actualTableModel
                                .getValueAt(
                                        rowNum,
                                        SureCallViewUtils.getColumnIndexForModel(actualTableModel, columns[column]))
                                .toString();
                        String key;
                        if (categoryString == null) {
                            category = "";
                        } else {
                            key = String.valueOf(categoryString);
                            String temp = String.valueOf(categoryString);
                            // Strips a categorisation suffix: with getCategorizationUsed()
                            // returning "ACMG", "Pathogenic-ACMG" becomes "Pathogenic"; text with
                            // no dash or several dashes is kept whole.
                            if (temp.split("-").length == 2
                                    && temp.split("-")[1].equals(clinicalReportHelper.getCategorizationUsed())) {
                                categoryString = temp.split("-")[0];
                            }
                            category = GenePanelUtility.convertVCFCharsTONormal(categoryString);
                            // The colour lookup uses the unstripped text, mapping empty text to
                            // "No Category" and keeping only the part before the first ';'. For
                            // example "Pathogenic;Likely" is looked up as "Pathogenic".
                            if (map != null) {
                                if (key.isEmpty())
                                    key = "No Category";
                                if (key.contains(";"))
                                    key = key.split(";")[0];
                                if (map.containsKey(key.trim()))
                                    entryKey = "rgb(" + map.get(key.trim()).replace(":", ",") + ")";

                            }
                        }
                    } else if (columnName
                            .equalsIgnoreCase("Comments")) {
                        String add_comments = "";
                        SummaryFileHelper effectsSummary = null;
                        // Null when the row has no VCF entry or precis finds no summaries for it.
                        effectsSummary = getSummaryForvariantentry(vcfEntry);
                        Map<String, String> summaryDescFieldMap = precis.createSummaries(effectsSummary);
                        String str = "";
                        // For the variant type matching message 151668, the comment starts with a
                        // bold underlined heading followed by the escaped Observed Details cell,
                        // or by " - " when that cell is empty.
                        if (variantType != null && variantType.trim().equalsIgnoreCase(Messages.getMessage(151668))) {
                            str = "<b><u>" + Messages.getMessage(151687) + "</u></b>";
                            String observedDetails = GenePanelUtility
                                    .replaceXMLSpcialCharacters((String) actualTableModel
                                            .getValueAt(
                                                    rowNum,
                                                    SureCallViewUtils
                                                            .getColumnIndexForModel(
                                                                    actualTableModel,
                                                                    TriageColumnsManager.TriageColumnNames.OBSERVED_DETAILS
                                                                            .getDisplayName())));
                            if (observedDetails != null && !observedDetails.toString().isEmpty()) {
                                str += " " + observedDetails;
                                comments += str.trim();
                            } else {
                                comments += str + "  - ";
                            }
                            comments += "<br>";
                        }

                        // In site analysis the lab comment comes from the VCF INFO Comments field
                        // under a heading; the heading falls back to message 151619 when the
                        // annotator returns none.
                        if (isKVAnalysis) {

                            String labComment = vcfEntry.getInfo("Comments");

                            String pathologyLabComment = IColumnAnnotator.getHeaderStringLabComment("");
                            if (pathologyLabComment == null || pathologyLabComment.trim().isEmpty()) {
                                pathologyLabComment = "<b><u>" + Messages.getMessage(151619) + "</u></b>";
                                System.out.println("pathologyLabComment " + pathologyLabComment);
                            }
                            if (labComment != null) {
                                labComment = GenePanelUtility.replaceXMLSpcialCharacters(labComment.toString());
                                // Escaping turns embedded "<Br/>" into "&lt;Br/&gt;". This line
                                // restores it as a real line break, so it must run after the
                                // escaping.
                                labComment = labComment.replaceAll("&lt;Br/&gt;", "<br/>");
                                if (!labComment.toString().isEmpty()) {
                                    comments += pathologyLabComment + labComment.toString() + "<Br/>";
                                } else {
                                    comments += pathologyLabComment + "<Br/>";
                                }
                            } else {
                                comments += pathologyLabComment + "<Br/>";
                            }
                        }
                        // Summaries are added only when variantType is null or differs from
                        // message 151668; headers fall back to messages 151683, 151684 and 151685
                        // when the annotator gives none.
                        if (variantType == null
                                || !variantType.trim().equalsIgnoreCase(Messages.getMessage(151668))) {
                            String geneSummaryHeader = "", mutationSummaryHeader = "", drugDescriptionHeader = "";
                            String variantDetailBegin = "", geneSummary = "", mutationSummary = "", drugDescription = "";

                            if (summaryDescFieldMap != null) {
                                geneSummaryHeader = IColumnAnnotator.getHeaderStringAdditionComment("_GENE");
                                mutationSummaryHeader = IColumnAnnotator.getHeaderStringAdditionComment("_MUTATION");
                                drugDescriptionHeader = IColumnAnnotator.getHeaderStringAdditionComment("_DRUG");
                            }
                            // Summary keys combine chromosome, start and end, e.g. chromosome chr1
                            // with start and end 12344 looks up "chr1_12344_12344_GENE",
                            // "_MUTATION" and "_DRUG".
                            if (summaryDescFieldMap != null && !summaryDescFieldMap.isEmpty()) {
                                String chromName = vcfEntry.getChromosomeName();
                                int posStart = vcfEntry.getStart();
                                int posEnd = vcfEntry.getEnd();
                                String entryData = chromName + "_" + posStart + "_" + posEnd;
                                geneSummary = summaryDescFieldMap.get(entryData + "_" + "GENE");
                                mutationSummary = summaryDescFieldMap.get(entryData + "_" + "MUTATION");
                                drugDescription = summaryDescFieldMap.get(entryData + "_" + "DRUG");
                                if (geneSummaryHeader == null || geneSummaryHeader.isEmpty())
                                    geneSummaryHeader = "<b><u>" + Messages.getMessage(151683) + "</u></b>";
                                // A value that is the literal text "null" is treated as absent;
                                // present text is converted from VCF encoding and then
                                // XML-escaped.
                                if (geneSummary != null && !geneSummary.equalsIgnoreCase("null")) {
                                    geneSummary = GenePanelUtility.convertVCFCharsTONormal(geneSummary);
                                    geneSummary = GenePanelUtility.replaceXMLSpcialCharacters(geneSummary);
                                    comments += geneSummary;
                                }
                                if (mutationSummaryHeader == null || mutationSummaryHeader.isEmpty()) {
                                    mutationSummaryHeader = "<b><u>" + Messages.getMessage(151684) + "</u></b>";
                                }
                                if (mutationSummary != null && !mutationSummary.equalsIgnoreCase("null")) {
                                    mutationSummary = GenePanelUtility.convertVCFCharsTONormal(mutationSummary);
                                    mutationSummary = GenePanelUtility.replaceXMLSpcialCharacters(mutationSummary);
                                    // The mutation section always adds a line break and its
                                    // header, with the summary text only when one exists.
                                    comments += "<Br/>" + mutationSummaryHeader + mutationSummary;
                                } else {
                                    comments += "<Br/>" + mutationSummaryHeader;
                                }
                                if (drugDescriptionHeader == null || drugDescriptionHeader.isEmpty())
                                    drugDescriptionHeader = "<b><u>" + Messages.getMessage(151685) + "</u></b>";
                                if (drugDescription != null && !drugDescription.equalsIgnoreCase("null")) {
                                    drugDescription = GenePanelUtility.convertVCFCharsTONormal(drugDescription);
                                    drugDescription = GenePanelUtility.replaceXMLSpcialCharacters(drugDescription);
                                    comments += drugDescription.trim();
                                }
                            }
                        }

                    }
                }
            }
            // Rows are accumulated while the 1-based counter is not a multiple of HTML_LENGTH and
            // rows remain, or always in report-string mode. For example, with 25000 rows, pages
            // are written at counters 10000, 20000 and 25000.
            if ((totalPageCount % HTML_LENGTH != 0 && actualTableModel.getRowCount() > totalPageCount)
                    || isHTMLReportString) {

                // Same three checks as above, since rows that fail them still reach this point.
                if (!Boolean.valueOf(suppress) && isRequiredVariant && isRequiredVariant(actualTableModel, rowNum, variantType)) {
                    comments = GenePanelUtility.convertVCFCharsTONormal(comments);
                    onePageDescription.put(hgvsGenomic + " " + category + "|" + entryKey, comments);
                }
            } else {
            	System.out.println("Writing summary into file");
                // Only rows that passed the checks ever get non-empty comments, so this test keeps
                // failing rows out of the page too.
                if (comments != null && !comments.trim().isEmpty()) {
                    comments = GenePanelUtility.convertVCFCharsTONormal(comments);
                    onePageDescription.put(hgvsGenomic + " " + category + "|" + entryKey, comments);
                }
                mutationDescriptionDocument = createHtml(mutationDescriptionDocument, firstPage, onePageDescription, utputWriter);
                if (writeInFile) {
                    // The file name uses the row counter, giving MutationTable10000.html,
                    // MutationTable20000.html and so on.
                    htmlFiles.add(writeToFile(totalPageCount, mutationDescriptionDocument));
                }
                onePageDescription.clear();
                // count keeps growing across pages, so once any row has qualified, every later
                // page starts from a fresh template.
                if (count > 0)
                    mutationDescriptionDocument = null;
                firstPage = true;
                System.gc();
            }
            totalPageCount++;
        }
        // In site analysis with no qualifying rows, the still-loaded template gets a centred
        // "None" heading as the HTML of the first img inside the matching p[value=...] table
        // element.
        if (isKVAnalysis && count < 1 && mutationDescriptionDocument != null) {
            String defaultString = "<h2 style=\"text-align: center;\">None</h2>";
            Object selectStmt = null;
            if (variantType != null && variantType.equalsIgnoreCase(Messages.getMessage(151668))) {
                selectStmt = mutationDescriptionDocument.select(HTML.Tag.P + "["
                        + HTML.Attribute.VALUE + "=VARIANT_DESCRIPTION_NOT_FOUND_TABLE]");
            } else {
                selectStmt = mutationDescriptionDocument.select(HTML.Tag.P + "["
                        + HTML.Attribute.VALUE + "=VARIANT_DESCRIPTION_TABLE]");
            }
            ((Elements) selectStmt).select(HTML.Tag.IMG.toString()).get(0).html(defaultString);
            mutationDescriptionDocument = null;
        }
        // Resets the shared counter and clears precis, table model and columns, so init must run
        // before the next call.
        count = 0;
        flush();
        System.gc();
        if (isHTMLReportString) {
            return onePageDescription;
        } else {
            return htmlFiles;
        }
    }

    /**
     * Loads the chosen template from the classpath when none is passed, turning %20 in the
     * resource path back into spaces so the file can be opened. It then sets the style text, fills
     * the found or not-found table from description and writes through outputWriter.
     */
    private DOMParse createHtml(DOMParse mutationDescriptionDocument, boolean isHeadingPresent,
                                     Map<String, String> description, final BufferedWriter outputWriter) {
        if (mutationDescriptionDocument == null) {
            if (isVariantReport)
                mutationDescriptionDocument = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/VariantDescription.html").getPath().replaceAll("%20", " "));
            else
                mutationDescriptionDocument = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/MutationDescription.html").getPath().replaceAll("%20", " "));
        }
        HashMap<String, String> values = new HashMap<String, String>();
        values.clear();
        values.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
        mutationDescriptionDocument.changeInnerHtmlFromMap(values);

        if (variantType != null && !variantType.trim().isEmpty()
                && variantType.equalsIgnoreCase(Messages.getMessage(151668)))
            mutationDescriptionDocument.replaceNotFoundVariantDescriptionTable(description, outputWriter);
        else
            mutationDescriptionDocument.replaceVariantDescriptionTable(description, outputWriter);
        // Later pages drop the element with id VARIANT_DESCRIPTION_TABLE_HEADING so the heading
        // appears once.
        if (isHeadingPresent)
            mutationDescriptionDocument.select("#VARIANT_DESCRIPTION_TABLE_HEADING").get(0).remove();
        return mutationDescriptionDocument;
    }

    /**
     * Writes the document's HTML fragments in order as UTF-8 to MutationTable<index>.html in
     * APPLICATION_TEMP_DIR and returns the absolute path. It returns null if writing fails.
     */
    private String writeToFile(int index, DOMParse mutationDescriptionDocument) {
        BufferedWriter bufferedFileWriter = null;
        String fileName = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "MutationTable" + index + ".html")
                .getAbsolutePath();
        try {
            bufferedFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
            for (String value : (ArrayList<String>) mutationDescriptionDocument.getHtml()) {
                bufferedFileWriter.write(value);
            }
            return fileName;

        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        } finally {
            try {
                if (bufferedFileWriter != null) {
                    bufferedFileWriter.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return inside finally replaces the path returned by the try block, so a failed
                // close also yields null.
                return null;
            }
        }
    }


    /**
     * Obtain summary lines for the vcfEntry.
     */
    private SummaryFileHelper getSummaryForvariantentry(VcfEntry vcfEntry) {
        try {
            if (vcfEntry == null) {
                return null;
            }

            // Fetches per-database summaries; a VCF entry whose State INFO value is "Added" has
            // them discarded, so it yields no summary.
            HashMap<String, HashMap<String, String>> dbToSummaries = precis.getEffectsSummary(vcfEntry);
			if (dbToSummaries != null ) {
				if (vcfEntry.getInfo("State").equals("Added")) {
					dbToSummaries.clear();
				}
			}

            if (dbToSummaries == null || dbToSummaries.isEmpty()) {
                return null;
            }

            return new SummaryFileHelper(vcfEntry.getInfo("EFF"), dbToSummaries, vcfEntry);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true for every row when variantType is null. Otherwise a row counts as known when
     * InspectedState is PRESENT or IsKnownVariant equals 2. Known rows are kept for message 151667
     * and unknown rows for any other type. A non-numeric IsKnownVariant throws
     * NumberFormatException here.
     */
    private boolean isRequiredVariant(TableModel tableModel, int rowIndex, String variantType) {
        if (variantType == null)
            return true;
        boolean isKnownVariant = false;
        VCFTableEntry vcfTabEntry = (VCFTableEntry) ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(
                tableModel, SureCallTableModel.class)).getEntryAtRow(TableModelWrapperUtils.getActualRowAt(tableModel,
                rowIndex));
        VcfEntry vcfEntry = vcfTabEntry.getVcfEntry();
        String knownVariantString = vcfEntry.getInfo("InspectedState");
        if (knownVariantString != null && knownVariantString.trim().equalsIgnoreCase("PRESENT")) {
            isKnownVariant = true;
        } else {
            knownVariantString = vcfEntry.getInfo("IsKnownVariant");
            if (knownVariantString != null && Integer.parseInt(knownVariantString.trim()) == 2) {
                isKnownVariant = true;
            }
        }
        if (variantType != null && variantType.equalsIgnoreCase(Messages.getMessage(151667)))
            return isKnownVariant;
        else
            return !isKnownVariant;
    }

    
    /**
     * Clears the per-run state after writeSummaryFiles; the table model and columns are only
     * restored by init.
     */
    private void flush(){
    	precis=null;
    	actualTableModel=null;
    	columns=null;
    }
}

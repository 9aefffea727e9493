/*
 * Builds an HTML known-variant report from a Swing triage table and writes it to a file, as one
 * work step in a command chain. doJob reads its inputs from the chain Context and fills a map from
 * template selectors to HTML fragments: preparer, sample notes, sample details and categorization.
 * It applies that map to an HTML template and embeds the footer logo and an optional watermark as
 * base64 data URIs. It also collects font-face rules and the template's style element into
 * sampleString. replaceVariantTable then swaps the template's variant table for one built from the
 * sorted report model, and writeSummaryFiles passes the same document and sampleString to
 * GenerateSummary twice, once for found and once for not-found variants. The document is then
 * written as UTF-8, and doJob returns false only when opening, writing or closing the file throws
 * an IOException.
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

public class GenerateKnownVariantHtmlReport extends Work {

	private String tstv;
	private String medianBaseQV;
	private JideTabbedPane pane;
	private SureCallTableModel table_model;
	private String summaryInfo;
	private String commentInfo;
	private String bamFilePath;
	private String sampleName;
	private static List<TriageColumn> cols;
	private static int HGVS_INDEX = 9;   // index of the HGVS column in the triage columns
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
	private StringBuffer sampleString = new StringBuffer();
	private HashMap<String, String> replaceAttributes;
	/**
	 * Localized labels that writeSummaryFiles passes to GenerateSummary as variantType, so one
	 * call fills the found-variants section and the other fills the not-found section.
	 */
	private static final String FOUND_VARIANT = Messages.getMessage(151667);
	private static final String NOT_FOUND_VARIANT = Messages.getMessage(151668);

	static {
		// Loaded once, when the class is first initialized, from the Spring context and shared by
		// every instance; replaceVariantTable reads the entry at HGVS_INDEX to recognise the
		// transcript HGVS column by its triage name.
		cols = ((TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns")).getTriageAllColumns();

	}

	@Override
	public boolean doJob(Context context) {
		String notReleasedImagePath = "/config/reportImages/NotAReleaseVersion.png";
		this.tstv = (String) context.get("tstv");
		this.medianBaseQV = (String) context.get("MedianBaseQV");
		JTable table = (JTable) context.get("table");
		System.out.println("displayTable Column Count " + table.getColumnCount());
		this.pane = (JideTabbedPane) context.get("TAB_PANE");
		this.table_model = (SureCallTableModel) context.get("TABLE_MODEL");

		// Column sorter for the report table
		TableModelWithSorter sorter = new TableModelWithSorter(table_model);
		// Optional comparator map from the Spring context; without it the sorter keeps its default
		// comparison for every column.
		HashMap columnSorterMap = (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
		if (columnSorterMap != null) {
			sorter.setColumnComparatorMap(columnSorterMap);
		}
		// The report table wraps the sorter, so column lookups by name go through its
		// view-to-model conversion, and its model supplies the rows that replaceVariantTable
		// writes.
		JTable reportTable = new JTable(sorter);
		System.out.println("reportTable Column Count " + reportTable.getColumnCount());
		String fileName = (String) context.get("filename");
		this.summaryInfo = (String) context.get("summary_info");
		this.commentInfo = (String) context.get("comment_info");
		this.bamFilePath = (String) context.get("bamFilePath");
		this.sampleName = (String) context.get("sampleName");
		this.analysisType = ((AnalysisType) context.get("ANALYSIS_TYPE")).toString();
		this.otherSamplesNameForTrioOrTumor = (String) context.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO");
		this.categories = (String[]) context.get("categories");
		this.categorizationUsed = (String) context.get("categorizationUsed");
		// The context must supply a non-null categorization; the " - " placeholder is shown in the
		// report as "Not Applicable".
		if (this.categorizationUsed.equalsIgnoreCase(" - ")) {
			categorizationUsed = "Not Applicable";
		}
		this.analysisMethodUsed = (String) context.get("ANALYSIS_METHOD_NAME");
		this.reportGeneratedBy = (String) context.get("reportGeneratedBy");
		// Underscores become spaces and the text is upper-cased, so "ab_cd" becomes "AB CD"; the
		// context must supply a non-null value.
		this.reportGeneratedBy = this.reportGeneratedBy.replace("_", " ").toUpperCase();

		// Strip off the full path information of bam file
		if (this.bamFilePath != null) {
			// Keeps only the part after the last separator, so "/runs/s1/s1.bam" becomes "s1.bam"
			// on a Unix-style path; with no separator, lastIndexOf gives -1 and the whole name is
			// kept.
			this.bamFilePath = this.bamFilePath.substring(this.bamFilePath.lastIndexOf(File.separator) + 1, this.bamFilePath.length());
		}

		if (analysisType != null) {
			StringBuilder sb = new StringBuilder();
			// A comma-separated list of paths is reduced to file names joined by ", ", so
			// "a/x.bam,b/y.bam" becomes "x.bam, y.bam". split always returns at least one element,
			// so the buffer holds at least ", " and the two deletions below cannot run past its
			// start.
			String[] otherSamplesNameFullPath = this.otherSamplesNameForTrioOrTumor.split(",");
			// Strip off the full path information of other samples names for trio for tumor
			for (String filePath : otherSamplesNameFullPath) {
				String fileName1 = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length());
				sb.append(fileName1);
				sb.append(",");
				sb.append(" ");
			}
			sb.deleteCharAt(sb.length() - 1); // to remove extra space at the end.
			sb.deleteCharAt(sb.length() - 1); // to remove extra comma at the end.
			this.otherSamplesNameForTrioOrTumor = sb.toString();
		}

		// For known variant report we assume that the selected Tab
		// is the known variant Tab.
		this.selectedTab = "KnownVariants";

		// Read from the context only to fill fields; doJob itself does not use it further.
		this.isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
		File out = (File) context.get("saveFilePath");

		this.sureCallJobArguements = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");

		// Read the known variant report template
		DOMParse mutationDescriptionDocument = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/htmlKnownVariantsReport.html").getPath().replaceAll("%20", " "));
		// Keys are element selectors in the template, and values are HTML fragments that
		// changeInnerHtmlFromMap later places inside the matching elements.
		replaceAttributes = new HashMap<String, String>();
		// Only the part before the first backslash goes into PreparedBy, so "ABC\XYZ" gives "ABC",
		// while ReportGeneratedBy receives the full upper-cased text.
		this.replaceAttributes.put("span[name=PreparedBy]", escapeText(reportGeneratedBy.split("\\\\")[0]));
		this.replaceAttributes.put("span[name=ReportGeneratedBy]", escapeText(reportGeneratedBy));
		// Day, abbreviated month and four-digit year, taken from the current date when the report
		// is built.
		String ReportDate = (String) GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new java.util.Date());
		// These span and br elements are reused as templates: each label is set with html() and
		// immediately turned into a string, so a label must be serialised before the next html()
		// call replaces it.
		Element elemSpanTag = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		Element elemBRTag = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");
		elemSpanTag.attr(HTML.Attribute.STYLE.toString(),
				"color: green;" + "font-family: " + "AgilentFont;");
		// The context must hold job arguments; gender, reference name and the SAMPLE_ID property
		// are all read from them.
		JobArguments jobArguments = this.sureCallJobArguements.getJobArguements();
		String sampleGender = PipelineUtil.getSampleGender(jobArguments);
		String referenceGender = PipelineUtil.getReferenceGender(jobArguments);
		String referenceName = PipelineUtil.getReferenceName(jobArguments);
		String product_name = (String) jobArguments.getJobProperties().get("SAMPLE_ID");
		//Putting the Sample information in the html page.
		ArrayList<SampleNoteEntity> strt = (ArrayList<SampleNoteEntity>) context.get("sampleNotes");
		// One P element is reused for every note; its serialised form is appended after each note
		// is set, so earlier notes are not overwritten.
		Element elemPTag = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
		String fontStyle = "background-color:#E0EBCC;font-family: " + "AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;";
		elemPTag.attr(HTML.Attribute.STYLE.toString(), fontStyle);
		StringBuffer sampleNotes = new StringBuffer(); //Storing sample notes string
		// The context must supply a non-null notes list; only notes flagged for the report are
		// written.
		for (SampleNoteEntity str : strt) { //getting the sample note , then adding tag to them so the report writer can read them.
			if (str.isShowInReport()) {
				StringBuffer sampleNoteBuffer = new StringBuffer();
				//Spliting the line in string based on char length
				String[] lines = str.getNote().replace("\n", "").split("(?<=\\G.{" + 175 + "})");
				if (lines.length > 1) {
					for (String line : lines) {
						sampleNoteBuffer.append(escapeText(line) + elemBRTag.toString());
					}
					elemPTag.html(sampleNoteBuffer.toString());
				} else {
					elemPTag.html(escapeText(str.getNote()));
				}
				sampleNotes.append(elemPTag);
			}
		}
		this.replaceAttributes.put("span[name=SampleNotes1]", sampleNotes.toString());

		// Each entry is a coloured label span, a tab, the value and a br; the reference-name and
		// reference-gender lines appear only when the job has a reference name, while date and
		// sample gender are always written.
		StringBuffer sampleInformation = new StringBuffer();
		elemSpanTag.html(Messages.getMessage("sampleName") + ":");
		sampleInformation.append(elemSpanTag.toString() + "\t" + escapeText(this.sampleName) + elemBRTag.toString());
		if (referenceName != null) {
			elemSpanTag.html(Messages.getMessage("REFERENCE_NAME") + ":");
			sampleInformation.append(elemSpanTag.toString() + "\t" + escapeText(referenceName) + elemBRTag.toString());
		}
		elemSpanTag.html(Messages.getMessage(151063));
		sampleInformation.append(elemSpanTag.toString() + "\t" + ReportDate + elemBRTag.toString());

		elemSpanTag.html(Messages.getMessage(152684) + ":");
		sampleInformation.append(elemSpanTag.toString() + "\t" + sampleGender + elemBRTag.toString());
		if (referenceName != null) {
			elemSpanTag.html(Messages.getMessage(152685) + ":");
			sampleInformation.append(elemSpanTag.toString() + "\t" + referenceGender + elemBRTag.toString());
		}
		this.replaceAttributes.put("p[name=SampleInformation]", sampleInformation.toString());
		this.replaceAttributes.put("span[name=CategorizationUsed]", escapeText(categorizationUsed));
		
		//Changing the values of all the attributes in HTML page (Header & footer)
		mutationDescriptionDocument.changeInnerHtmlFromMap(replaceAttributes);

		//Adding Agilent Logo in footer 
		//Writing the logo to base64 to put in report.
		String base64Image = ReportUtil.convertFileToBase64String(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " "));
		mutationDescriptionDocument.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(), "data:image/png;base64," + base64Image);

		//writing the fonts in html style tag
		String atCommand = "@font-face ";
		String fontFamily = " font-family: ";
		String ftSrc = " src: url( ";
		// The first style element of the template; its serialised form is appended to sampleString
		// after the font rules, so GenerateSummary receives both.
		Element head = mutationDescriptionDocument.select(HTML.Attribute.STYLE.toString()).first();
		//adding the css file custom appended
		sampleString.append(atCommand + " { " + fontFamily + "AgilentFont;" + ftSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgC.TTF").getPath() + ") } ");
		sampleString.append(atCommand + " { " + fontFamily + "AgilentFontBold;" + ftSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");
		sampleString.append(atCommand + " { " + fontFamily + "AgilentFontItalic;" + ftSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");

		// The watermark is added only when the property parses as true; Boolean.valueOf treats any
		// text other than "true" (any case) as false.
		String isNotReleasedVersion = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		if (isNotReleasedVersion != null) {
			if (Boolean.valueOf(isNotReleasedVersion)) {
				String base64ImageValue = ReportUtil.convertFileToBase64String(GenerateMutationReport.class.getResource(notReleasedImagePath).getPath().replaceAll("%20", " "));
				if (mutationDescriptionDocument != null) {
					sampleString.append("body { background-image : url(data:image/png;base64," + base64ImageValue + ") }");
				}
			}
		}
		sampleString.append(head.toString());
		//adding the absolute path of the title image into the img html element
		File knownVariantLogo = new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/surecall-KnownVariantReport.png").getPath().replaceAll("%20", " "));
		String knownVariantBase64Image = knownVariantLogo.getAbsolutePath();
		mutationDescriptionDocument.changeTagAttribute("img[name=knownVariantTitleImage]", HTML.Attribute.SRC.toString(), knownVariantBase64Image);

		// Load the column names from selected columns set in property file
		String value = (String) MainApp.getLocalUserSetting().get(analysisType + "_KNOWN_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS");
		String[] array = value.split(",");
		List<String> columnsToBeExported = new ArrayList<String>(Arrays.asList(array));

		// Writing the table data to html tags
		replaceVariantTable(reportTable, columnsToBeExported, mutationDescriptionDocument);

		// Both calls write into the same document and use sampleString, so sampleString must be
		// complete before this point; the returned lists are not used.
		writeSummaryFiles(mutationDescriptionDocument, false, FOUND_VARIANT);
		writeSummaryFiles(mutationDescriptionDocument, false, NOT_FOUND_VARIANT);
		List<String> mutationDescFileList = new ArrayList<String>();
		BufferedWriter writer = null;
		
		//writing the html report into html file.
		try {
			String htmlFileName = out.getAbsolutePath();
			// UTF-8 is set explicitly so the output encoding does not depend on the platform
			// default.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFileName), "UTF-8"));
			for (String line : (ArrayList<String>) mutationDescriptionDocument.getHtml()) {
				writer.write(line);
			}
			mutationDescFileList.add(htmlFileName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// A return inside finally replaces the outcome of the try block, so a close failure
			// yields false even after a successful write.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		//Clearing the memory
		mutationDescriptionDocument.flush();
		mutationDescriptionDocument = null;
		writer = null;
		System.gc();
		return true;
	}

	/**
	 * Replaces the variant table of the document with the rows of the report table.
	 */
	private void replaceVariantTable(JTable reportTable, List<String> columnsToBeExportedHeaders, DOMParse mutationDescriptionDocument) {
		// Matches "table[value=VariantTable]" in the template; exactly one match is required,
		// otherwise only a stack trace is printed and the document keeps its template table.
		String tableIdentifier = HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=VariantTable]";
		Elements tables = mutationDescriptionDocument.select(tableIdentifier);
		if (tables != null && tables.size() == 1) {
			Element domTable = tables.get(0);
			// A complete new table is built as a string and later set as the inner HTML of the
			// matched table, so the generated table sits nested inside the template element.
			StringBuffer sbTable = new StringBuffer("<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH + "=100% ");
			int columns = columnsToBeExportedHeaders.size();
			sbTable.append(HTML.Attribute.STYLE + "=" + "'" + "width:99%;" + ";" + "table-layout:auto" + ";" + "'"
					+ " ");
			sbTable.append(">");
			// Header cells share one style; the first and last header cells add rounded left or
			// right corners.
			String cellLabelStyle = "padding:5px;height:70px;text-align:left;color:#FFF;font-size:20;font-weight:normal;" + "background-color:#9FD172;";
			String firstCellLabelStyle = "border-top-left-radius:15px;border-bottom-left-radius:15px;" + cellLabelStyle;
			String lastCellLabelStyle = "border-top-right-radius:15px;border-bottom-right-radius:15px;" + cellLabelStyle;
			String oddRowStyle = "height: 30px;background-color:#ebf4ff;width:auto;word-break: break-word;font-size:20;padding: 5px;";
			String evenRowStyle = "height: 30px;background-color:#E0EBCC;width:auto;word-break: break-word;font-size:20;padding: 5px;";
			boolean headerPrinted = false;
			// Print the column labels only once.
			TableModel tableModel = reportTable.getModel();
			// Rows follow the sorted model order; striping uses the model row index, so a skipped
			// suppressed row leaves two neighbouring rows with the same background.
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				// If this bit is set, skip printing this variant 
				if (headerPrinted && Boolean.valueOf(tableModel.getValueAt(row, TriageUtil.getSuppressColIndex(reportTable)).toString())) {
					continue;
				} // if
					// Start a new row and write the info for every column.
				if (row == 0 && headerPrinted == false) {
					sbTable.append("<" + HTML.Tag.TR + " class=" + "'" + "VARIANT_TABLE_HEADER_CLASS" + "'" + ">");
				} else {
					sbTable.append("<" + HTML.Tag.TR + ">");
				}
				for (int i = 0; i < columns; i++) {
					if (row == 0 && headerPrinted == false) {
						String columnName = columnsToBeExportedHeaders.get(i);
						// A selected column named "CHROM" is labelled "Chr" in the header.
						if (columnName.equalsIgnoreCase("CHROM")) {
							columnName = StringUtils.capitalize("chr"); //Hardcoded display name for the chromosome column
						}
						if (i == 0) {
							sbTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "=" + "'" + firstCellLabelStyle + "'" + ">" + columnName + "</" + HTML.Tag.TH + ">");
						} else if (i == (columns - 1)) {
							sbTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "=" + "'" + lastCellLabelStyle + "'" + ">" + columnName + "</" + HTML.Tag.TH + ">");
						} else {
							sbTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "=" + "'" + cellLabelStyle + "'" + ">" + columnName + "</" + HTML.Tag.TH + ">");
						}

						// header done: restart the row loop so the first row is written as data
						if (i == (columns - 1)) {
							headerPrinted = true;
							// Setting row to -1 makes the loop's increment land on 0 again, so row
							// 0, whose pass was spent on the header, is written a second time as
							// data. The header is produced only while row 0 is being handled, and
							// that pass ignores the suppress flag.
							row = -1;
						} // if

					} else {
						Object value = "";
						String columnName = columnsToBeExportedHeaders.get(i);
						// The name is resolved to a view index and then converted to the model
						// index; when the lookup yields -1, convertColumnIndexToModel passes it
						// through, and the -1 checks below catch that case.
						int tableColumnIndex = reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, columnName));
						if (columnName.equalsIgnoreCase("chr")) {
							tableColumnIndex = reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, columnName));
							if (tableColumnIndex != -1) {
								// A chromosome value without the "chr" prefix gets it, so 7 and
								// chr7 are both shown as "chr7".
								String chrom = String.valueOf(tableModel.getValueAt(row, tableColumnIndex));
								value = escapeText(chrom.toLowerCase().contains("chr") ? chrom : "chr" + chrom);
							} else {
								value = "";
							}
						} else if (columnName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {
							// Notes text is escaped for XML special characters before it goes into
							// the cell.
							value = GenePanelUtility.replaceXMLSpcialCharacters((String) tableModel.getValueAt(row, tableColumnIndex));
						} else if (columnName.equalsIgnoreCase("HGVS(Genomic)")) {
							// If the column is not found, the cell stays empty; if the stored HGVS
							// text is blank, a genomic form is built from chromosome, position and
							// alleles, e.g. chr7, 100, A and T give "chr7:100A>T".
							if (tableColumnIndex != -1) {
								value = tableModel.getValueAt(row, tableColumnIndex).toString();
								if (value == null || ((String) value).trim().isEmpty()) {
									String chrom = tableModel.getValueAt(row, reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, "chr"))).toString();
									String position = tableModel.getValueAt(row, reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, "POS"))).toString();
									String toAllele = tableModel.getValueAt(row, reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, "Alt Allele"))).toString();
									String fromAllele = tableModel.getValueAt(row, reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, "Ref Allele"))).toString();
									value = chrom + ":" + position + fromAllele + ">" + toAllele;
								}
								value = escapeText((String) value);
							}
						} else if (columnName.equalsIgnoreCase(cols.get(HGVS_INDEX).getTriageColName())) {
							// Each colon gets a following space so long HGVS strings can wrap:
							// "A:c.1T>G" becomes "A: c.1T>G: " and is cut back at its last colon
							// to "A: c.1T>G".
							String hgvs = (String) tableModel.getValueAt(row, tableColumnIndex);
							String[] arrayHgvs = hgvs.split(":");
							String newHgvs = "";
							for (int ind = 0; ind < arrayHgvs.length; ind++) {
								newHgvs = newHgvs + arrayHgvs[ind] + ": ";
							}
							value = escapeText(newHgvs.trim().substring(0, newHgvs.lastIndexOf(":")));
						} else if (columnName.equalsIgnoreCase(Messages.getMessage("START-STOP"))) {
							// Only the stop position is shown, computed as start plus the trimmed
							// reference allele length, e.g. start 100 and "AC" give 102; if the
							// reference column is missing the cell is empty.
							String startStop = "";
							//Getting the reference Allele value for the corresponding selected row
							int tableColumnIndexRef = reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, Messages.getMessage("REF_ALLELE")));
							int startPosition = 0;
							int stopPosition = 0;
							if (tableColumnIndexRef != -1) {
								String refAlleleRangeString = (String) tableModel.getValueAt(row, tableColumnIndexRef).toString();
								int refALleleLength = refAlleleRangeString.trim().length();
								int tableColumnIndexStart = reportTable.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(reportTable, "start"));
								if (tableColumnIndexStart != -1) {
									String startPoss = tableModel.getValueAt(row, tableColumnIndexStart).toString();
									// If start is missing or not an integer, it stays 0 and the
									// stop shown equals the reference allele length.
									try {
										startPosition = Integer.parseInt(startPoss);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								stopPosition = startPosition + refALleleLength;
								startStop = startStop + String.valueOf(stopPosition);
							}
							value = startStop;

						} else {
							// Other columns: a missing column gives an empty cell and a null value
							// gives a single space; otherwise the column's triage datatype,
							// defaulting to STRING when no underlying model is found, decides the
							// formatting.
							if (tableColumnIndex == -1) {
								value = "";
							} else {
								value = tableModel.getValueAt(row, tableColumnIndex);
							}
							if (value == null) {
								value = " ";
							} else {
								TriageColumnType colType = TriageColumnType.STRING;
								// The datatype comes from the underlying unwrapped model's column
								// map keyed by the exported name, so each exported name must exist
								// in that map.
								SureCallTableModel STM = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class);
								if (STM != null) {
									colType = ((TriageColumn) STM.getTriageColumns().getNameColumnMap().get(columnName)).getDatatype();

								}
								// Formatted decimals are passed through formatDouble, strings are
								// escaped, and other datatypes are written as returned by the
								// model.
								if (colType == TriageColumnType.FORMATTED_DECIMAL) {
									value = TriageUtil.formatDouble(String.valueOf(value));
								} else if (colType == TriageColumnType.STRING) {
									value = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
								}
							}
						}
						if (row % 2 != 0) {
							sbTable.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "=" + "'" + oddRowStyle + "'" + ">" + value + "</" + HTML.Tag.TD + ">");
						} else {
							sbTable.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "=" + "'" + evenRowStyle + "'" + ">" + value + "</" + HTML.Tag.TD + ">");
						}
					} // else

				} // for - end of columns
			} // for - end of tBody For END
			sbTable.append("</" + HTML.Tag.TABLE + ">");
			// Replaces the template table's contents with the generated table and sets its action
			// attribute to "previewClinicalReport".
			domTable.html(sbTable.toString());
			domTable.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
		} else {
			Exception e = new Exception("Invalid tables with id found. Invalid HTML");
			e.printStackTrace();
		}
	}

	/**
	 * Null passes through unchanged, so callers can hand over optional context values without
	 * checking them first.
	 */
	private static String escapeText(String text) {
		return text == null ? null : GenePanelUtility.replaceXMLSpcialCharacters(text);
	}

	/**
	 * Builds a fresh GenerateSummary around the job arguments, the report's table model and the
	 * shared sampleString, points it at this document and at one variant section, and returns
	 * whatever list its writeSummaryFiles produces.
	 */
	private List<String> writeSummaryFiles(DOMParse mutationDescriptionDocument, boolean isTertiaryOnlyReport, String variantDescctiptionTag) {
		// Write the Summary in HTML
		GenerateSummary generateSummery = new GenerateSummary(this.sureCallJobArguements, true, this.table_model, false, this.sampleString);
		generateSummery.mutationDescriptionDocument = mutationDescriptionDocument;
		generateSummery.variantType = variantDescctiptionTag;
		// Marks the run as known-variant analysis so GenerateSummary can take its known-variant
		// path.
		generateSummery.isKVAnalysis=true;
		return (List) generateSummery.writeSummaryFiles(isTertiaryOnlyReport, false, null);
	}

}

/*
 * Writes a known-variants report as one XML file from a Swing table of variant calls, plus text
 * and settings handed over in a commons-chain Context. doJob copies the Context values into
 * instance fields and wraps the table model in a sorter with comparators from the Spring context.
 * It then opens a single PrintWriter that writeUpperPart, writeTable and writeBottomPart fill in
 * that order: the first writes the declaration and opens the report element, and only the last
 * closes it, so the call order is the document order. writeBottomPart writes a found and a
 * not-found description table through writeDescriptionTable, and isRequiredVariant negates one
 * test between them, so no variant can satisfy both.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.triage.columnannotator.IColumnAnnotator;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.TableModelWithSorter;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.variants.common.SummaryFileHelper;
import com.telvizo.variants.common.VariantPrecis;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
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
 * Worker to create XML for known_variants report.
 */
public class GenerateKnownVariantsXMLReportWorker extends Work {

	/**
	 * Read once when the class loads, with UTF-16 as the default. doJob passes the same value to
	 * the PrintWriter, so the declared encoding and the actual encoding match. An unknown name
	 * here makes the writer constructor throw UnsupportedEncodingException.
	 */
	private static String XML_ENCODING = PipelineUtil.getProperty("XML_ENCODING", "UTF-16");
	private static String XML_VERSION = PipelineUtil.getProperty("XML_VERSION", "1.0");
	/**
	 * Built once at class load from the two values above, so later changes to those properties are
	 * not picked up until the class is loaded again.
	 */
	private static String XML_VER  = "<?xml version=\"" + XML_VERSION + "\" encoding=\"" + XML_ENCODING + "\"?>";
	private static String REPORT_START = "<report>";
	private static String REPORT_END = "</report>";
	private static String BANNER_START = "<banner>";
	private static String BANNER_STOP = "</banner>";
	private static String PREP_BY_START = "<prepared_by>";
	private static String PREP_BY_END = "</prepared_by>";
	private static String ATTRIBUTES_START = "<attributes>";
	private static String ATTRIBUTE_START = "<attribute>";
	private static String ATTRIBUTES_END = "</attributes>";
	private static String ATTRIBUTE_END = "</attribute>";
	private static String INDEX_START = "<index>";
	private static String INDEX_STOP = "</index>";
	private static String NAME_START = "<name>";
	private static String NAME_STOP = "</name>";
	private static String VALUE_START = "<value>";
	private static String VALUE_STOP = "</value>";
	private static String SUMMARY_START = "<summary>";
	private static String SUMMARY_STOP = "</summary>";
	private static String LINE_START = "<line>";
	private static String LINE_STOP = "</line>";
	private static String TEXT_START = "<text>";
	private static String TEXT_STOP = "</text>";
	private static String BG_START = "<bg>";
	private static String BG_STOP = "</bg>";
	private static String CATEGORY_START = "<category>";
	private static String CATEGORY_STOP = "</category>";
	private static String HGVS_START = "<hgvs>";
	private static String HGVS_STOP = "</hgvs>";
	private static String INSPECTED_STATE_START = "<inspected_state>";
	private static String INSPECTED_STATE_STOP = "</inspected_state>";
	private static String LAB_COMMENTS_START = "<lab_comments>";
	private static String LAB_COMMENTS_STOP = "</lab_comments>";
	private static String GENE_COMMENTS_START = "<gene_comments>";
	private static String GENE_COMMENTS_STOP = "</gene_comments>";
	private static String MUTATION_COMMENTS_START = "<mutation_comments>";
	private static String MUTATION_COMMENTS_STOP = "</mutation_comments>";
	private static String DRUG_COMMENTS_START = "<drug_comments>";
	private static String DRUG_COMMENTS_STOP = "</drug_comments>";
	private static String MUTATION_TABLE_START = "<mutation_table>";
	private static String MUTATION_TABLE_STOP = "</mutation_table>";
	private static String COLUMNS_START = "<columns>";
	private static String COLUMNS_STOP = "</columns>";
	private static String COLUMN_START = "<column>";
	private static String COLUMN_STOP = "</column>";
	private static String ROWS_START = "<rows>";
	private static String ROWS_STOP = "</rows>";
	private static String ROW_START = "<row>";
	private static String ROW_STOP = "</row>";
	private static String ROW_INDEX_START = "<rowIndex>";
	private static String ROW_INDEX_STOP = "</rowIndex>";
	private static String CELLS_START = "<cells>";
	private static String CELLS_STOP = "</cells>";
	private static String CELL_START = "<cell>";
	private static String CELL_STOP = "</cell>";
	private static String ADD_COMMENTS_START = "<additional_comments>";
	private static String ADD_COMMENTS_STOP = "</additional_comments>";
	private static String REPORT_GEN_BY_START = "<report_generated_by>";
	private static String REPORT_GEN_BY_STOP = "</report_generated_by>";
	private static String REPORT_GEN_BY_TEXT_START = "<report_generated_by_text>";
	private static String REPORT_GEN_BY_TEXT_STOP = "</report_generated_by_text>";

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
	private static String sureCall_Img_START = "<surecall_image>";
	private static String sureCall_Img_STOP = "</surecall_image>";
	private static String logo_Img_START = "<logo_image>";
	private static String logo_Img_STOP = "</logo_image>";
	private static String tableHeader_Img_START = "<tableHeader_image>";
	private static String tableHeader_Img_STOP = "</tableHeader_image>";
	private static String section_Header_Svg_STOP = "</sectionHeader_svg>";
	private static String section_Header_Svg_START = "<sectionHeader_svg>";
	private static String for_reasearch_only_Start = "<research_only>";
	private static String for_reasearch_only_STOP = "</research_only>";
	private static String no_mutation_available_START = "<no_mutation_available>";
	private static String no_mutation_available_STOP = "</no_mutation_available>";
	private static String catergorization_START = "<categorization>";
	private static String catergorization_STOP = "</categorization>";
	private static String analysisMethod_START = "<analysisMethod>";
	private static String analysisMethod_STOP = "</analysisMethod>";
	private static String catergorization_used = "Categorization Used: ";
	private static String analysisMethod_used = "Analysis Method Used";

	private static String DESCRIPTION_DETAILS_START = "<description_details>";
	private static String DESCRIPTION_DETAILS_STOP = "</description_details>";
	private static final String DESCRIPTION_DETAILS_TEXT_START = "<description_details_text>";
	private static final String DESCRIPTION_DETAILS_TEXT_STOP = "</description_details_text>";
	private static final String DESCRIPTION_DETAILS_NOT_CALLED_VARIANTS_TEXT_START = "<description_details_not_called_variants_text>";
	private static final String DESCRIPTION_DETAILS__NOT_CALLED_VARIANTS_TEXT_STOP = "</description_details_not_called_variants_text>";

	private static String DESCRIPTION_TABLE_START = "<description_table>";

	private static String DESCRIPTION_TABLE_STOP = "</description_table>";
	private static String DESCRIPTION_TABLE_NOT_FOUND_START = "<description_table_not_called>";
	private static String DESCRIPTION_TABLE_NOT_FOUND_STOP = "</description_table_not_called>";
	private static String IS_NOT_RELEASED_VERSION_START = "<IS_NOT_RELEASED_VERSION>";
	private static String IS_NOT_RELEASED_VERSION_STOP = "</IS_NOT_RELEASED_VERSION>";

	/**
	 * Set from the Context in doJob. writeUpperPart splits it on newlines into numbered line
	 * elements of the summary, so it must not be null by then.
	 */
	private String summaryInfo = "";

	/**
	 * Split on newlines twice in writeBottomPart, once for the description details and once for
	 * the additional comments, so the same lines appear in both sections.
	 */
	private String commentInfo = "";
	private String bamFilePath;
	private String otherSamplesNameForTrioOrTumor;
	private String analysisType;
	private String selectedTab;
	private String reportGeneratedBy;

	/**
	 * Empty until writeDescriptionTable loads the report configuration into it.
	 * getDisplayNameFromProperty reads it, so on a fresh instance the mutation-table headings
	 * written by writeTable fall back to the raw column names.
	 */
	Properties prop = new Properties();
	/**
	 * Resolved from the Spring context when the class loads, so the application context must be up
	 * before this worker class is first touched. Only the entry at HGVS_INDEX is read, in
	 * writeTable.
	 */
	private static List<TriageColumn> cols = ((TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns")).getTriageAllColumns();
	/**
	 * Taken when the worker is constructed; its domain and user name fill both prepared_by
	 * elements.
	 */
	private final UserInfo info = MostUsedBeans.getUserInfo();
	private String tstv;

	private String medianBaseQV;
	private Boolean isSignedOffCalled;

	private String[] categories;
	private String categorizationUsed;
	private String analysisMethodUsed;

	private JideTabbedPane pane;
	private String sampleName;

	private TableModel table_model;
	/**
	 * Built in doJob from the job arguments only while still null, so a reused instance keeps the
	 * first job's precis. It supplies the per-variant summaries used for the gene, mutation and
	 * drug comments.
	 */
	private VariantPrecis precis;
	/**
	 * Position in cols of the column whose values writeTable reformats by splitting on colons.
	 */
	private static final int HGVS_INDEX = 9;

	/**
	 * Compared case-insensitively with varType. writeDescriptionTable switches to the not-found
	 * layout on NOT_FOUND_VARIANT, and isRequiredVariant returns its test unnegated only for
	 * FOUND_VARIANT, so any other label selects the not-found rows.
	 */
	private static final String FOUND_VARIANT = Messages.getMessage(151667);
	private static final String MOVED_VARIANT = Messages.getMessage(151669);
	private static final String NOT_FOUND_VARIANT = Messages.getMessage(151668);
	/**
	 * @param context
	 *            - parameters for generating pdf report
	 */
	public boolean doJob(Context context) {

		// Builds the report from the Context and returns true once writing ends, or false when the
		// output file cannot be opened or the encoding is unknown. Every cast below assumes its
		// key holds that type. A missing table, ANALYSIS_TYPE, categorizationUsed,
		// reportGeneratedBy, filename or saveFilePath throws NullPointerException before any file
		// is written.
		tstv = (String) context.get("tstv");
		medianBaseQV = (String) context.get("MedianBaseQV");

		// The display table is only read for its column count here. The report works from
		// TABLE_MODEL, wrapped below, and that new JTable is what writeTable and writeBottomPart
		// receive.
		JTable table = (JTable) context.get("table");
		System.out.println("displayTable Column Count " + table.getColumnCount());
		pane = (JideTabbedPane) context.get("TAB_PANE");

		table_model = (TableModel) context.get("TABLE_MODEL");
		// The sorter gets the comparators of the KVReportcolumnSorter bean only when that bean is
		// a non-null map; otherwise no comparator map is set on it.
		TableModelWithSorter wrapTableModel = new TableModelWithSorter(table_model);
		HashMap colComparatorMap = (HashMap) MainApp.getSpringAppContext()
				.getBean("KVReportcolumnSorter");
		if (colComparatorMap != null)
			wrapTableModel.setColumnComparatorMap(colComparatorMap);
		JTable reportTable = new JTable(wrapTableModel);

		System.out.println("reportTable Column Count " + reportTable.getColumnCount());

		String outputFile = (String) context.get("filename");
		summaryInfo = (String) context.get("summary_info");
		commentInfo = (String) context.get("comment_info");
		bamFilePath = (String) context.get("bamFilePath");
		sampleName = (String) context.get("sampleName");
		analysisType = ((AnalysisType) context.get("ANALYSIS_TYPE")).toString();
		otherSamplesNameForTrioOrTumor = (String) context.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO");
		categories = (String[]) context.get("categories");
		categorizationUsed = (String) context.get("categorizationUsed");
		// A category value of exactly " - " becomes "Not Applicable" in the categorization line of
		// the upper part.
		if (categorizationUsed.equalsIgnoreCase(" - "))
			categorizationUsed = "Not Applicable";

		analysisMethodUsed = (String) context.get("ANALYSIS_METHOD_NAME");
		reportGeneratedBy = (String) context.get("reportGeneratedBy");
		// Underscores become spaces and letters become upper case, so "lab_user" becomes "LAB
		// USER".
		reportGeneratedBy = reportGeneratedBy.replace("_", " ").toUpperCase();
		// Keeps only the part after the last separator, so "/runs/s1.bam" on a system using "/"
		// becomes "s1.bam". A value without a separator stays whole, because lastIndexOf gives -1
		// and the substring then starts at 0.
		if (bamFilePath != null)
			bamFilePath = bamFilePath.substring(bamFilePath.lastIndexOf(File.separator) + 1, bamFilePath.length());
		// Each comma-separated path is cut to its file name and joined with ", ", and the two
		// deleteCharAt calls remove the trailing comma and space. For "/a/t.bam,/b/n.bam" this
		// gives "t.bam, n.bam"; an empty string gives an empty result.
		if (analysisType != null) {
			StringBuilder sb = new StringBuilder();
			String[] sampleNames = otherSamplesNameForTrioOrTumor.split(",");
			for (String sampleNameIterator : sampleNames) {
				sb.append(sampleNameIterator.substring(sampleNameIterator.lastIndexOf(File.separator) + 1, sampleNameIterator.length()));
				sb.append(",");
				sb.append(" ");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			otherSamplesNameForTrioOrTumor = sb.toString();
		}

		// Fixed tab key; writeDescriptionTable uses it to pick the colour map of the Category
		// column.
		selectedTab = "KnownVariants";
		isSignedOffCalled = (Boolean) context.get("isSignedOffCalled");
		File file = (File) context.get("saveFilePath");
		if (precis == null) {
			SureCallJobArguements sureCallJobArguements = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
			precis = new VariantPrecis(sureCallJobArguements);
		}
		// A ".pdf" suffix is removed and ".xml" added, so "run1.pdf" becomes "run1.xml" in the
		// parent folder of saveFilePath. The suffix check is case-sensitive, so "RUN.PDF" becomes
		// "RUN.PDF.xml".
		if (outputFile.endsWith(".pdf"))
			outputFile = outputFile.substring(0, outputFile.lastIndexOf(".pdf"));
		File reportXMLFile = new File(file.getParent(), outputFile + ".xml");
		// The path is stored before writing so that later chain steps can find the XML. It stays
		// in the Context even when this method returns false.
		context.put("xmlFilePath", reportXMLFile);
		PrintWriter printWriter = null;
		try {
			// The constructor creates or truncates the file and is the only step that throws the
			// two checked exceptions caught below. PrintWriter write errors do not throw and show
			// only through checkError, so this method can still return true after one.
			printWriter = new PrintWriter(reportXMLFile, XML_ENCODING);
			writeUpperPart(printWriter);
			writeTable(printWriter, reportTable);
			writeBottomPart(printWriter, reportTable);
			printWriter.flush();
			printWriter.close();

		} catch (FileNotFoundException e) {
			// Both failures print the trace, put the failure message on the progress bar and show
			// a modal dialog with no parent. Unchecked exceptions from the writers are not caught
			// here and leave the method through the finally block.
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
			// Closing again has no effect on an already closed PrintWriter. This covers the paths
			// that leave the try block early.
			if (printWriter != null)
				printWriter.close();
		}
		setProgressBarMsg(Messages.getMessage(150724));
		return true;
	}

	/**
	 * Writes one description table of the variants that isRequiredVariant picks for varType, under
	 * description_table for found variants and description_table_not_called for NOT_FOUND_VARIANT.
	 * Columns come from the KNOWN_VARIANT_DESCRIPTION_COLUMNS configuration entry. Each row
	 * carries its index, then the comment elements produced when Comments is listed, then the
	 * hgvs, category and bg elements of their matching columns.
	 */
	private void writeDescriptionTable(PrintWriter printWriter, JTable table, String varType) {

		int addOrdinarySequence = 1;
		String tableStart = DESCRIPTION_TABLE_START;
		String tableStop = DESCRIPTION_TABLE_STOP;

		// addOrdinarySequence becomes a mode flag here: 0 means the not-found layout. That layout
		// sorts rows by inspection state, writes an inspected_state element, and leaves out the
		// gene, mutation and drug comments.
		if (varType.equalsIgnoreCase(NOT_FOUND_VARIANT)) {
			addOrdinarySequence = 0;
			tableStart = DESCRIPTION_TABLE_NOT_FOUND_START;
			tableStop = DESCRIPTION_TABLE_NOT_FOUND_STOP;
		}

		printWriter.println("\t" + tableStart);
		printWriter.println("\t\t" + COLUMNS_START);
		int k = 1;
		// This replaces the shared prop field, so every later getDisplayNameFromProperty call uses
		// this configuration. The column entry must be present, or split throws
		// NullPointerException.
		prop = MostUsedBeans.getConfigurationProperties("knownVariantReportInfoProp");
		String columnProp = (String) prop.get("KNOWN_VARIANT_DESCRIPTION_COLUMNS");

		// Entries are matched below without trimming, so the list needs no spaces after commas.
		// "HGVS(Genomic),Category,Comments" gives three column elements with indices 1, 2 and 3.
		final String[] selectedColumns = columnProp.split(",");
		for (String selectedColumn1 : selectedColumns) {
			printWriter.print("\t\t\t" + COLUMN_START);
			printWriter.print(INDEX_START);
			printWriter.print(k++);
			printWriter.print(INDEX_STOP);
			printWriter.print(TEXT_START);
			printWriter.print(GenePanelUtility.replaceXMLSpcialCharacters(getDisplayNameFromProperty(selectedColumn1)));
			printWriter.print(TEXT_STOP);
			printWriter.println(COLUMN_STOP);
		}

		printWriter.println("\t\t" + COLUMNS_STOP);
		printWriter.println("\t\t" + ROWS_START);
		Map<String, String> commentMap = null;
		TableModel tableModelInternal = table.getModel();

		// Only the not-found table swaps tableModelInternal for this sorter, so its rows are read
		// in inspection-state order, while the found table reads the model doJob wrapped. In both
		// cases i is a row of the model being read, and getActualRowAt maps it back to the
		// underlying entry.
		TableModelWithSorter wrapTableModel = new TableModelWithSorter(tableModelInternal);

		if (addOrdinarySequence == 0) {

			// Not found variants are sorted by inspection state
			HashMap colComparatorMap = (HashMap) MainApp.getSpringAppContext()
					.getBean("KVReportInspectionStateSorter");
			if (colComparatorMap != null)
				wrapTableModel.setColumnComparatorMap(colComparatorMap);

			tableModelInternal = wrapTableModel;
		}

		// The written index is i + 1, the row's position in the model rather than a count of
		// written rows, so skipped rows leave gaps. If only rows 0 and 2 qualify, the indices are
		// 1 and 3.
		for (int i = 0; i < wrapTableModel.getRowCount(); i++) {
			String backgroundColor = null;
			String categoryName = null;
			String genomicHGVS = null;
			Boolean isInspected = false;
			if (!isInspected) {
				// The TableModel overload is chosen here; it maps i through the wrappers before
				// reading the entry.
				if (isRequiredVariant(tableModelInternal, i, varType)) {
					printWriter.println("\t\t\t" + ROW_START);
					printWriter.print("\t\t\t\t" + INDEX_START);
					printWriter.print(i + 1);
					printWriter.println(INDEX_STOP);

					for (int columnNum = 0; columnNum < selectedColumns.length; columnNum++) {
						String columnsProp = selectedColumns[columnNum];
						// JTable.convertColumnIndexToModel returns a negative view index
						// unchanged, so a -1 from the name lookup reaches the checks below as -1.
						int ColumnModelIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
								selectedColumns[columnNum]));
						// When the HGVS value is blank, the text is rebuilt as chr:startRef>Allele
						// from the chr, start, Ref Allele and Allele columns, which must then
						// exist. For example "chr7", "1200", "A" and "T" give "chr7:1200A>T". If
						// the HGVS column itself is missing, genomicHGVS becomes "" and an empty
						// hgvs element is still written.
						if (columnsProp.equalsIgnoreCase("HGVS(Genomic)")) {
							String genomicHGVSValue = "";
							if (ColumnModelIndex != -1) {
								genomicHGVSValue = tableModelInternal.getValueAt(i, ColumnModelIndex).toString();
								if (genomicHGVSValue == null || genomicHGVSValue.trim().isEmpty()) {
									String chromosome = tableModelInternal.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
											.getTableIndexForColumnName(table, "chr")))
											.toString();
									String Pos = tableModelInternal.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
											.getTableIndexForColumnName(table, "start"))).toString();
									String Allele = tableModelInternal.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
											.getTableIndexForColumnName(table, "Allele"))).toString();
									genomicHGVSValue = chromosome + ":" + Pos
											+ tableModelInternal.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
													.getTableIndexForColumnName(table, "Ref Allele"))).toString()
											+ ">" + Allele;
								}
							}
							genomicHGVS = genomicHGVSValue;
						} else if (columnsProp.equalsIgnoreCase("Category")) {
							// The full category text is kept for the category element. The colour
							// lookup uses only its first ";"-separated part, trimmed, and looks up
							// an empty category as "No Category".
							String category = tableModelInternal.getValueAt(i, ColumnModelIndex).toString();
							if (category != null) {
								SureCallTableModel sureCallModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(
										tableModelInternal, SureCallTableModel.class);
								TriageColumn column = sureCallModel.getTriageColumns().getNameColumnMap().get(columnsProp);
								if (column.getCellColorMap() != null) {
									Map<String, Map<String, String>> cellColorMap = column.getCellColorMap();
									String activeTab = selectedTab;
									if (cellColorMap.containsKey(activeTab)) {

										String ctgName = category;
										if (ctgName.isEmpty()) {
											ctgName = "No Category";
										}
										Map<String, String> cellColor = cellColorMap.get(activeTab);

										if (ctgName.contains(";"))
											ctgName = ctgName.split(";")[0];
										// A stored colour such as "255:0:0" becomes
										// "rgb(255,0,0)". With no match, backgroundColor stays
										// null and no bg element is written.
										if (cellColor.containsKey(ctgName.trim()))
											backgroundColor = "rgb(" + cellColor.get(ctgName.trim()).replace(":", ",") + ")";
									}
								}
							} else {
								category = "";
							}
							categoryName = category;
						} else if (columnsProp.equalsIgnoreCase("Comments")) {
							// The Comments column drives every comment element of the row. The
							// variant's entry is fetched from the underlying model and its summary
							// map is built through precis. The elements are then written in a
							// fixed order: inspected state (not-found only), lab comments, then
							// gene, mutation and drug comments (found only).
							SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(
									tableModelInternal, SureCallTableModel.class);
							VCFTableEntry entryAtRow = (VCFTableEntry) sureCallTableModel.getEntryAtRow(TableModelWrapperUtils.getActualRowAt(
									tableModelInternal, i));
							VcfEntry vcf = entryAtRow.getVcfEntry();

							SummaryFileHelper summaryFileHelper = getSummaryForvariantentry(vcf);

							//summary
							Map<String, String> variantPrecisToolTip = null;
							variantPrecisToolTip = precis.createSummaries(summaryFileHelper);
							Map<String, String> summaries = variantPrecisToolTip;
							Map<String, String> hashMap = summaries;
							VcfEntry vcfEntry = ((VCFTableEntry) sureCallTableModel.getEntryAtRow(TableModelWrapperUtils.getActualRowAt(
									tableModelInternal, i))).getVcfEntry();

							//Getting inspected state for the not found variants
							if (addOrdinarySequence == 0) {
								// The header is wrapped in b and u markup while the value is
								// escaped, so only the header becomes child elements in the XML.
								// The value comes from the observation-details column, and an
								// empty one gives the header followed by " -".
								String inspectionStateHeaderVal = Messages.getMessage(151687);
								inspectionStateHeaderVal = "<b><u>" + inspectionStateHeaderVal + "</u></b>";
								String inspectedStateVal = GenePanelUtility.replaceXMLSpcialCharacters((String) tableModelInternal
										.getValueAt(i, TriageUtil.getObsDetailsColIndex(table)));
								if (inspectedStateVal != null && !inspectedStateVal.toString().isEmpty()) {
									inspectedStateVal = inspectionStateHeaderVal + " " + inspectedStateVal;
									printWriter.println(INSPECTED_STATE_START + inspectedStateVal.trim() + INSPECTED_STATE_STOP);
								} else {
									inspectedStateVal = inspectionStateHeaderVal + "  - ";
									printWriter.println(INSPECTED_STATE_START + inspectedStateVal.trim() + INSPECTED_STATE_STOP);
								}
							}
							String headerValue = "";

							// The annotator's lab-comment heading is used when it is non-blank;
							// otherwise a message is wrapped in the same bold and underline
							// markup.
							headerValue = IColumnAnnotator.getHeaderStringLabComment("");
							if (headerValue == null || headerValue.trim().isEmpty()) {
								headerValue = Messages.getMessage(151619);
								headerValue = "<b><u>" + headerValue + "</u></b>";
							}
							String comment = GenePanelUtility.replaceXMLSpcialCharacters(tableModelInternal.getValueAt(
									i,
									table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, Messages.getMessage("Comments"
											.toUpperCase())))).toString());
							// Escaping turns a stored "<Br/>" into "&lt;Br/&gt;". This restores
							// only line breaks as markup, so it has to run after escaping.
							comment = comment.replaceAll("&lt;Br/&gt;", "<br/>");

							// An empty comment still yields an element, the header followed by "
							// -" once trailing space is trimmed, so every written row that lists
							// Comments has a lab_comments element.
							if (comment != null && !comment.toString().isEmpty()) {
								comment = headerValue + " " + comment;
								printWriter.println(LAB_COMMENTS_START + comment.trim() + LAB_COMMENTS_STOP);
							} else {
								comment = headerValue + "  - ";
								printWriter.println(LAB_COMMENTS_START + comment.trim() + LAB_COMMENTS_STOP);
							}

							// Gene, mutation and drug comments appear only in the found table, and
							// only when the summary map has entries; otherwise the row has none of
							// these three elements.
							if (addOrdinarySequence != 0) {

								String geneComments = "";
								String mutationComments = "";
								String drugComments = "";
								String key = "";
								String comments = "";

								Map<String, Object> additionalVariantMap = new HashMap<String, Object>();

								additionalVariantMap.put("CURRENT_CHR", vcfEntry.getChromosomeName());
								additionalVariantMap.put("CURRENT_POS", vcfEntry.getStart());
								// A variant whose IsKnownVariant info is "2" gets a stop one below
								// its end, so end 1005 gives 1004. Other variants use the end as
								// it is.
								int currentStop = 0;
								if (vcfEntry.getInfo("IsKnownVariant") != null) {
									if (vcfEntry.getInfo("IsKnownVariant").equals("2"))
										currentStop = vcfEntry.getEnd() - 1;
									else
										currentStop = vcfEntry.getEnd();
								} else
									currentStop = vcfEntry.getEnd();
								additionalVariantMap.put("CURRENT_STOP", currentStop);
								additionalVariantMap.put("CURRENT_ALT", vcfEntry.getAltsStr());

								comments = "";

								if (hashMap != null && !hashMap.isEmpty()) {

									// Summary keys join chromosome, start and end with underscores
									// plus a suffix. A variant on "chr1" from 1000 to 1005 has its
									// gene comment under "chr1_1000_1005_GENE". The raw end is
									// used here, not the adjusted stop.
									String additionalKeyPart = vcfEntry.getChromosomeName() + "_"
											+ vcfEntry.getStart() + "_" + vcfEntry.getEnd();

									// headerValue is reused for the gene heading, replacing the
									// lab-comment heading set earlier.
									headerValue = IColumnAnnotator
											.getHeaderStringAdditionComment("_GENE");
									geneComments = hashMap.get(additionalKeyPart + "_GENE");
									String mutationHeaderValue = IColumnAnnotator
											.getHeaderStringAdditionComment("_MUTATION");
									mutationComments = hashMap.get(additionalKeyPart + "_MUTATION");
									String drugHeaderValue = IColumnAnnotator
											.getHeaderStringAdditionComment("_DRUG");
									drugComments = hashMap.get(additionalKeyPart + "_DRUG");

									if (headerValue == null || headerValue.isEmpty()) {
										headerValue = Messages.getMessage(151683);
										headerValue = "<b><u>" + headerValue + "</u></b>";
									}
									// A literal "null" string counts as missing. Stored text is
									// first converted from VCF encoding, then escaped, then stored
									// "<Br/>" breaks are turned back into markup, the same order
									// used for lab comments.
									if (geneComments != null && !geneComments.equalsIgnoreCase("null")) {
										geneComments = GenePanelUtility.convertVCFCharsTONormal(geneComments);
										geneComments = GenePanelUtility.replaceXMLSpcialCharacters(geneComments);
										geneComments = geneComments.replaceAll("&lt;Br/&gt;", "<br/>");
										printWriter.println(GENE_COMMENTS_START + headerValue + " " + geneComments.trim() + GENE_COMMENTS_STOP);
									} else {
										// The gene placeholder trims " - " to "-", giving the
										// heading, one space and a dash. The mutation and drug
										// placeholders keep two spaces before the dash.
										comments = headerValue + " " + " - ".trim();
										printWriter.println(GENE_COMMENTS_START + comments + GENE_COMMENTS_STOP);
									}
									if (mutationHeaderValue == null || mutationHeaderValue.isEmpty()) {
										mutationHeaderValue = Messages.getMessage(151684);
										mutationHeaderValue = "<b><u>" + mutationHeaderValue + "</u></b>";
									}
									if (mutationComments != null && !mutationComments.equalsIgnoreCase("null")) {
										mutationComments = GenePanelUtility.convertVCFCharsTONormal(mutationComments);
										mutationComments = GenePanelUtility.replaceXMLSpcialCharacters(mutationComments);
										mutationComments = mutationComments.replaceAll("&lt;Br/&gt;", "<br/>");
										printWriter.println(MUTATION_COMMENTS_START + mutationHeaderValue + " " + mutationComments.trim()
												+ MUTATION_COMMENTS_STOP);
									} else {
										comments = mutationHeaderValue + "  - ";
										printWriter.println(MUTATION_COMMENTS_START + comments + MUTATION_COMMENTS_STOP);
									}
									if (drugHeaderValue == null || drugHeaderValue.isEmpty()) {
										drugHeaderValue = Messages.getMessage(151685);
										drugHeaderValue = "<b><u>" + drugHeaderValue + "</u></b>";
									}
									if (drugComments != null && !drugComments.equalsIgnoreCase("null")) {
										drugComments = GenePanelUtility.convertVCFCharsTONormal(drugComments);
										drugComments = GenePanelUtility.replaceXMLSpcialCharacters(drugComments);
										drugComments = drugComments.replaceAll("&lt;Br/&gt;", "<br/>");
										printWriter.println(DRUG_COMMENTS_START + drugHeaderValue + " " + drugComments.trim() + DRUG_COMMENTS_STOP);
									} else {
										comments = drugHeaderValue + "  - ";
										printWriter.println(DRUG_COMMENTS_START + comments + DRUG_COMMENTS_STOP);
									}
								}

							}
						} else {

							int stringInt = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
									selectedColumns[columnNum]));
							Object value = new Object();
							// A column hidden in the table gives an empty value
							if (stringInt == -1) {
								value = "";
							} else {
								value = tableModelInternal.getValueAt(i, stringInt);
							}
							TriageColumnType dataType = TriageColumnType.STRING;
							SureCallTableModel stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModelInternal,
									SureCallTableModel.class);
							if (stm != null)
								dataType = stm.getTriageColumns().getNameColumnMap().get(columnsProp).getDatatype();
							if (dataType == TriageColumnType.FORMATTED_DECIMAL && value instanceof Double) {

								value = TriageUtil.formatDouble(value);
							} else if (dataType == TriageColumnType.STRING) {
								final String str1 = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
								final String str2 = str1.replace("&lt;b&gt;", "<b>");
								final String str3 = str2.replace("&lt;/b&gt;", "</b>");
								final String str4 = str3.replace("&lt;br/&gt;", "<br/>");
								final String str5 = str4.replace("&lt;i&gt;", "<i>");
								final String str6 = str5.replace("&lt;/i&gt;", "</i>");
							}

						}
					}
					// These three elements come after the column loop, so they end the row
					// whatever the column order. Each appears only when its column was listed.
					if (genomicHGVS != null)
						printWriter.println(HGVS_START + genomicHGVS + HGVS_STOP);
					if (categoryName != null)
						printWriter.println(CATEGORY_START + categoryName + CATEGORY_STOP);
					if (backgroundColor != null)
						printWriter.println(BG_START + backgroundColor + BG_STOP);
					printWriter.println("\t\t\t" + ROW_STOP);
				}
			}
		}

		printWriter.println("\t\t" + ROWS_STOP);

		printWriter.println("\t" + tableStop);
	}

	/**
	 * Returns the entry's effects summary wrapped with its EFF info, or null when there is no
	 * summary or the entry's State info is "Added". In the "Added" case the map is cleared, so the
	 * empty check returns null. Any exception inside the try has its trace printed and also gives
	 * null.
	 */
	private SummaryFileHelper getSummaryForvariantentry(VcfEntry vcfEntry) {

		try {

			HashMap<String, String> hashMap = precis.getEffectsSummary(vcfEntry);
			if (hashMap != null && vcfEntry.getInfo("State").equals("Added"))
				hashMap.clear();

			if (hashMap == null || hashMap.isEmpty())
				return null;

			return new SummaryFileHelper(vcfEntry.getInfo("EFF"), hashMap, vcfEntry);
		} catch (Exception e1) {

			e1.printStackTrace();
			return null;
		}

	}

	/**
	 * A variant counts as found when its InspectedState info is "PRESENT" (trimmed, any case) or
	 * its IsKnownVariant info parses to 2. FOUND_VARIANT returns that result and any other label
	 * returns its negation. i is a row of tableModel, mapped through the wrappers to the
	 * underlying entry. A non-numeric IsKnownVariant throws NumberFormatException, which is not
	 * caught here.
	 */
	private boolean isRequiredVariant(TableModel tableModel, int i, String varType) {
		boolean valid = false;

		SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel,
				SureCallTableModel.class);
		int actualRowNumber = TableModelWrapperUtils.getActualRowAt(tableModel, i);
		VCFTableEntry entryAtRow = (VCFTableEntry) sureCallTableModel.getEntryAtRow(actualRowNumber);
		VcfEntry vcfEntry = entryAtRow.getVcfEntry();
		String inspectedState = vcfEntry.getInfo("InspectedState");
		if (inspectedState != null && inspectedState.trim().equalsIgnoreCase("PRESENT")) {
			valid = true;
		} else {
			String isKnownVar = vcfEntry.getInfo("IsKnownVariant");
			if (isKnownVar != null && Integer.parseInt(isKnownVar.trim()) == 2) {
				valid = true;
			}
		}
		if (varType.equalsIgnoreCase(FOUND_VARIANT))
			return valid;
		else
			return !valid;

	}

	/**
	 * Same test as the TableModel overload, but i goes to getEntryAtRow unmapped, so callers must
	 * give an index of the underlying model rather than a sorted row.
	 */
	private boolean isRequiredVariant(JTable table, int i, String varType) {
		boolean valid = false;
		SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(),
				SureCallTableModel.class);
		int actualRowNumber = i;
		VCFTableEntry entryAtRow = (VCFTableEntry) sureCallTableModel.getEntryAtRow(actualRowNumber);
		VcfEntry vcfEntry = entryAtRow.getVcfEntry();
		String inspectedState = vcfEntry.getInfo("InspectedState");
		if (inspectedState != null && inspectedState.trim().equalsIgnoreCase("PRESENT")) {
			valid = true;
		} else {
			String isKnownVar = vcfEntry.getInfo("IsKnownVariant");
			if (isKnownVar != null && Integer.parseInt(isKnownVar.trim()) == 2) {
				valid = true;
			}
		}
		if (varType.equalsIgnoreCase(FOUND_VARIANT))
			return valid;
		else
			return !valid;

	}

	/**
	 * Looks up a heading for a column name with spaces turned into underscores, so "Ref Allele" is
	 * looked up as "Ref_Allele". When prop has no such key, the name is returned as given,
	 * untrimmed.
	 */
	private String getDisplayNameFromProperty(String name) {
		//Property keys use underscores in place of spaces
		Object displayNameObj = prop.get(name.trim().replace(" ", "_"));
		return (displayNameObj != null) ? displayNameObj.toString() : name;
	}

	/**
	 * Writes the rest of the report after the mutation table. It writes the comment lines as
	 * description details, the two description tables, the same comment lines as additional
	 * comments, and the preparer. It ends with fixed label texts from Messages and the closing
	 * report tag.
	 */
	private void writeBottomPart(PrintWriter printWriter, JTable reportTable) {

		//Writing description details from the comment info
		printWriter.println("\t" + DESCRIPTION_DETAILS_START);
		// String.split drops trailing empty strings, so "a\nb\n" gives two lines indexed 1 and 2,
		// while an empty commentInfo still gives one empty line.
		String[] commentInfoArray = commentInfo.split("\n");
		for (int i = 0; i < commentInfoArray.length; i++) {
			printWriter.println("\t\t" + LINE_START);

			printWriter.print("\t\t\t" + INDEX_START);
			printWriter.print(i + 1);
			printWriter.println(INDEX_STOP);
			printWriter.print("\t\t\t" + TEXT_START);
			commentInfoArray[i] = GenePanelUtility.replaceXMLSpcialCharacters(commentInfoArray[i]);
			printWriter.print(commentInfoArray[i]);
			printWriter.println(TEXT_STOP);
			printWriter.println("\t\t" + LINE_STOP);
		}

		// Found variants are written before not-found ones; both calls get the same report table
		// and differ only in the label.
		printWriter.println(DESCRIPTION_DETAILS_STOP);
		//Description table
		writeDescriptionTable(printWriter, reportTable, FOUND_VARIANT);
		writeDescriptionTable(printWriter, reportTable, NOT_FOUND_VARIANT);

		printWriter.println("\t" + ADD_COMMENTS_START);
		String[] commentArray = commentInfo.split("\n");
		for (int i = 0; i < commentArray.length; i++) {
			printWriter.println("\t\t" + LINE_START);

			printWriter.print("\t\t\t" + INDEX_START);
			printWriter.print(i + 1);
			printWriter.println(INDEX_STOP);
			printWriter.print("\t\t\t" + TEXT_START);
			commentArray[i] = GenePanelUtility.replaceXMLSpcialCharacters(commentArray[i]);
			printWriter.print(commentArray[i]);
			printWriter.println(TEXT_STOP);
			printWriter.println("\t\t" + LINE_STOP);
		}
		printWriter.println(ADD_COMMENTS_STOP);
		printWriter.println("\t" + REPORT_GEN_BY_START);
		printWriter.print("\t\t" + PREP_BY_START);

		// A user name with exactly one underscore prints as domain, " \ ", then both parts
		// separated by a space, so "ab_cd" in domain "lab" gives "LAB \ AB CD". Any other name is
		// printed whole in upper case, underscores included.
		String[] name = info.getUserName().toUpperCase().split("_");
		if (name.length == 2) {
			printWriter.print(info.getDomain().toUpperCase() + " \\ " + name[0] + " ");
			printWriter.print(name[1]);
		} else
			printWriter.print(info.getDomain().toUpperCase() + " \\ " + info.getUserName().toUpperCase());
		printWriter.println(PREP_BY_END);
		printWriter.println("\t" + REPORT_GEN_BY_STOP);
		printWriter.print("\t" + REPORT_GEN_BY_TEXT_START);
		// These label texts come from Messages in a fixed order and sit directly under the report
		// element.
		printWriter.print(Messages.getMessage(151056));
		printWriter.println(REPORT_GEN_BY_TEXT_STOP);
		printWriter.print("\t" + ADDITIONAL_COMMENTS_TEXT_START);
		printWriter.print(Messages.getMessage(151057));
		printWriter.println(ADDITIONAL_COMMENTS_TEXT_STOP);
		printWriter.print("\t" + DESCRIPTION_DETAILS_TEXT_START);
		printWriter.print(Messages.getMessage(151664));
		printWriter.println(DESCRIPTION_DETAILS_TEXT_STOP);
		printWriter.print("\t" + DESCRIPTION_DETAILS_NOT_CALLED_VARIANTS_TEXT_START);
		printWriter.print(Messages.getMessage(151662));
		printWriter.println(DESCRIPTION_DETAILS__NOT_CALLED_VARIANTS_TEXT_STOP);
		printWriter.print("\t" + SUMMARY_TEXT_START);
		printWriter.print(Messages.getMessage(151058));
		printWriter.println(SUMMARY_TEXT_STOP);
		printWriter.print("\t" + PREPARE_BY_TEXT_START);
		printWriter.print(Messages.getMessage(151059));
		printWriter.println(PREPARE_BY_TEXT_STOP);
		printWriter.print("\t" + SAMPLE_ATTR_START);
		printWriter.print(Messages.getMessage(151060));
		printWriter.println(SAMPLE_ATTR_STOP);
		printWriter.print("\t" + MUTATION_TABLE_TEXT_START);
		printWriter.print(Messages.getMessage(151608));
		printWriter.println(MUTATION_TABLE_TEXT_STOP);
		// Only this line closes the root element that writeUpperPart opened.
		printWriter.println(REPORT_END);
	}

	/**
	 * @param printWriter
	 * @param table
	 */
	private void writeTable(PrintWriter printWriter, JTable table) {
		//Write columns for the table
		printWriter.println("\t" + MUTATION_TABLE_START);
		// Writes the mutation table: one column element per selected column, then one row per
		// variant that is not suppressed. Each row has a cells element with one cell per selected
		// column in list order, whether or not the table has that column.
		printWriter.println("\t\t" + COLUMNS_START);
		int k = 1;
		// The column list is a per-user setting keyed by analysis type, so "PAIR" reads
		// "PAIR_KNOWN_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS". The setting must exist, or split
		// throws NullPointerException. Headings go through getDisplayNameFromProperty and are then
		// escaped.
		String columnProp = (String) MainApp.getLocalUserSetting().get(
				analysisType + "_KNOWN_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS");
		final String[] selectedColumns = columnProp.split(",");
		for (String selectedColumn : selectedColumns) {
			printWriter.print("\t\t\t" + COLUMN_START);
			printWriter.print(INDEX_START);
			printWriter.print(k++);
			printWriter.print(INDEX_STOP);
			printWriter.print(TEXT_START);
			printWriter.print(GenePanelUtility.replaceXMLSpcialCharacters(getDisplayNameFromProperty(selectedColumn)));
			printWriter.print(TEXT_STOP);
			printWriter.println(COLUMN_STOP);
		}

		printWriter.println("\t\t" + COLUMNS_STOP);
		printWriter.println("\t\t" + ROWS_START);
		Map<String, String> commentMap = null;
		TableModel tableModelInternal = table.getModel();
		// Rows and values are read from the report table's sorter layer (the report table wraps the
		// tab's model in a sorter only), and i indexes that layer.
		TableModel actualTableModel = TableModelWrapperUtils.getActualTableModel(tableModelInternal, TableModelWithSorter.class);

		// Always 1 here, so row indices are one-based. They follow the row position, so suppressed
		// rows leave gaps.
		int addOrdinarySequence = 1;
		for (int i = 0; i < actualTableModel.getRowCount(); i++) {
			// Only a suppress value whose text is "true", in any case, hides the row, since
			// Boolean.valueOf treats every other string as false.
			Boolean isSuppressedVar = Boolean.valueOf(actualTableModel.getValueAt(i, TriageUtil.getSuppressColIndex(table)).toString());
			if (!isSuppressedVar) {
				printWriter.println("\t\t\t" + ROW_START);
				printWriter.print("\t\t\t\t" + INDEX_START);
				printWriter.print(i + addOrdinarySequence);
				printWriter.println(INDEX_STOP);
				printWriter.println("\t\t\t\t\t" + CELLS_START);
				// j numbers the cells from 1 in column-list order, and each cell repeats the row
				// index in rowIndex.
				int j = 0;

				for (int columnNum = 0; columnNum < selectedColumns.length; columnNum++) {

					int ColumnModelIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
							selectedColumns[columnNum]));
					j++;
					printWriter.print("\t\t\t\t\t\t" + CELL_START);
					printWriter.print(INDEX_START);
					printWriter.print(j);
					printWriter.print(INDEX_STOP);
					printWriter.print(ROW_INDEX_START);
					printWriter.print(i + addOrdinarySequence);
					printWriter.print(ROW_INDEX_STOP);
					printWriter.print(TEXT_START);

					if (selectedColumns[columnNum].equalsIgnoreCase("chr")) {
						if (ColumnModelIndex != -1) {
							// A chromosome value without the "chr" prefix gets it. For example,
							// "1" becomes "chr1" and "chr1" stays as it is.
							String chrom = String.valueOf(actualTableModel.getValueAt(i, ColumnModelIndex));
							printWriter.print(chrom.toLowerCase().contains("chr") ? chrom : "chr" + chrom);
						} else {
							printWriter.print("");
						}
					} else if (selectedColumns[columnNum].equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName())) {

						// The Notes value is escaped and written as text; the cast needs the
						// column to hold strings.
						printWriter.print(GenePanelUtility.replaceXMLSpcialCharacters((String) actualTableModel.getValueAt(i,
								ColumnModelIndex)));
					}

					//genomicHGVS
					else if (selectedColumns[columnNum].equalsIgnoreCase("HGVS(Genomic)")) {
						// Same fallback as in the description table: a blank value is rebuilt from
						// the chr, start, Ref Allele and Allele columns.
						String genomicHGVSValue = "";
						if (ColumnModelIndex != -1) {
							genomicHGVSValue = actualTableModel.getValueAt(i, ColumnModelIndex).toString();
							if (genomicHGVSValue == null || genomicHGVSValue.trim().isEmpty()) {
								String chromosome = actualTableModel.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
										.getTableIndexForColumnName(table, "chr"))).toString();
								String Pos = actualTableModel.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
										.getTableIndexForColumnName(table, "start"))).toString();
								String Allele = actualTableModel.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
										.getTableIndexForColumnName(table, "Allele"))).toString();
								genomicHGVSValue = chromosome + ":"
										+ Pos
										+ actualTableModel.getValueAt(i, table.convertColumnIndexToModel(SureCallViewUtils
												.getTableIndexForColumnName(table, "Ref Allele"))).toString() + ">"
										+ Allele;

							}
						}

						printWriter.print(genomicHGVSValue);
					}

					else if (selectedColumns[columnNum].equalsIgnoreCase(cols.get(HGVS_INDEX).getTriageColName())) {
						// Colon-separated parts are rejoined with ": " and cut at the last colon,
						// so "NM_1:c.5A>G" becomes "NM_1: c.5A>G". The index is taken before the
						// trim, but the trim only removes the space after that colon, so the index
						// stays valid.
						String[] hgvsValues = ((String) actualTableModel.getValueAt(i, ColumnModelIndex)).split(":");

						String rearrangedHgvsValue = "";
						for (int k1 = 0; k1 < hgvsValues.length; k1++) {
							rearrangedHgvsValue = rearrangedHgvsValue + hgvsValues[k1] + ": ";
						}
						printWriter.print(rearrangedHgvsValue.trim().substring(0, rearrangedHgvsValue.lastIndexOf(":")));
					} else if (selectedColumns[columnNum].equalsIgnoreCase(Messages.getMessage("START-STOP"))) {
						//For writing start-stop
						String hgvsValue = "";
						// Start comes from the start column, and stop adds the trimmed reference
						// allele length to it, so start 100 with allele "AC" prints "100-102".
						// Without a reference allele column the text is "0-". An unparseable start
						// prints its trace and counts as 0.
						int refAlleleColIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
								Messages.getMessage("REF_ALLELE")));

						int start = 0;
						if (refAlleleColIndex != -1) {
							String refAllele = actualTableModel.getValueAt(i, refAlleleColIndex).toString();
							int stop = 0;
							int end = refAllele.trim().length();

							int startColIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table,
									"start"));

							if (startColIndex != -1) {
								try {
									start = Integer.parseInt(actualTableModel.getValueAt(i, startColIndex).toString());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							stop = start + end;
							hgvsValue = String.valueOf(stop);
						}

						printWriter.print(start + "-" + hgvsValue.trim());
					} else {

						// A missing column gives an empty cell and a null value gives a single
						// space. Otherwise, Double values of FORMATTED_DECIMAL columns are
						// formatted, string columns are escaped, and other types are printed
						// through String.valueOf.
						Object value = new Object();
						// A column hidden in the table gives an empty value
						if (ColumnModelIndex == -1) {
							value = "";
						} else {
							value = actualTableModel.getValueAt(i, ColumnModelIndex);
						}

						if (value == null) {
							value = " ";
						} else {
							TriageColumnType dataType = TriageColumnType.STRING;
							SureCallTableModel stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(actualTableModel,
									SureCallTableModel.class);
							// The underlying model is searched for in the wrapper chain. When it
							// is found, the selected name must be a key of its name-column map, or
							// getDatatype is called on null.
							if (stm != null)
								dataType = stm.getTriageColumns().getNameColumnMap().get(selectedColumns[columnNum]).getDatatype();

							if (dataType == TriageColumnType.FORMATTED_DECIMAL && value instanceof Double) {

								value = TriageUtil.formatDouble(value);
							} else if (dataType == TriageColumnType.STRING) {
								value = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
							}
						}
						printWriter.print(value);
					}

					printWriter.print(TEXT_STOP);
					printWriter.println(CELL_STOP);
				}
				printWriter.println("\t\t\t\t\t" + CELLS_STOP);
				printWriter.println("\t\t\t" + ROW_STOP);
			}
		}

		printWriter.println("\t\t" + ROWS_STOP);
		printWriter.println("\t" + MUTATION_TABLE_STOP);
	}

	/**
	 * @param printWriter
	 */
	private void writeUpperPart(PrintWriter printWriter) {

		// Writes the declaration and the opening report tag, an optional not-released flag, fixed
		// texts, the categorization and analysis method lines, image paths, the preparer's domain,
		// the attributes and the summary lines. The date has a two-digit day, abbreviated month
		// and four-digit year, and is taken when this runs.
		DateFormat dateFormat = GenePanelDateUtil.getDateFormat("dd MMM yyyy");
		Date date = new Date();
		String curDate = dateFormat.format(date);
		printWriter.println(XML_VER);
		printWriter.println(REPORT_START);

		// The flag is written only when the IS_NOT_RELEASED_VERSION property is "true", ignoring
		// case and surrounding space, and it has no tab or newline around it.
		String moddedReleasedVersionValue = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		if (moddedReleasedVersionValue != null && moddedReleasedVersionValue.trim().equalsIgnoreCase("true")) {
			printWriter.print(IS_NOT_RELEASED_VERSION_START);
			printWriter.print(true);
			printWriter.print(IS_NOT_RELEASED_VERSION_STOP);
		}
		printWriter.print("\t" + for_reasearch_only_Start);
		printWriter.print(Messages.getMessage(151068));
		printWriter.println(for_reasearch_only_STOP);
		printWriter.print("\t" + catergorization_START);
		// With the " - " mapping in doJob, this reads "Categorization Used: Not Applicable".
		printWriter.print(catergorization_used + categorizationUsed);
		printWriter.println(catergorization_STOP);
		printWriter.print("\t" + analysisMethod_START);
		// The label has no colon, so ": " is added here, giving "Analysis Method Used: " followed
		// by the method name.
		printWriter.print(analysisMethod_used + ": " + analysisMethodUsed);
		printWriter.println(analysisMethod_STOP);
		printWriter.print("\t" + no_mutation_available_START);
		printWriter.print(Messages.getMessage(151612));
		printWriter.println(no_mutation_available_STOP);

		// The banner element is written empty.
		printWriter.print("\t" + BANNER_START);
		printWriter.println(BANNER_STOP);
		//Writing image paths
		printWriter.print("\t" + sureCall_Img_START);
		// Image locations are fixed paths under /Config/reportImages, written as text; nothing
		// here checks that the files exist.
		printWriter.print("/Config/reportImages/surecall-KnownVariantReport.png");

		printWriter.println(sureCall_Img_STOP);
		printWriter.print("\t" + logo_Img_START);
		printWriter.print("/Config/reportImages/Agilent_logo.png");
		printWriter.println(logo_Img_STOP);
		printWriter.print("\t" + section_Header_Svg_START);
		printWriter.print("/Config/reportImages/Section_Header.svg");
		printWriter.println(section_Header_Svg_STOP);
		printWriter.print("\t" + tableHeader_Img_START);
		printWriter.print("/Config/reportImages/TableHeader.png");
		printWriter.println(tableHeader_Img_STOP);
		// RETRIEVING AND WRITING PREPARED_BY TAG
		printWriter.print("\t" + PREP_BY_START);
		// Attribute indices run consecutively: sample name 1, then the other samples 2 when
		// analysisType is set, then the date 2 or 3.
		int index = 1;
		printWriter.print(info.getDomain().toUpperCase());

		printWriter.println(PREP_BY_END);
		//Writing the attributes
		printWriter.println("\t" + ATTRIBUTES_START);

		printWriter.println("\t\t" + ATTRIBUTE_START);
		printWriter.print("\t\t\t" + INDEX_START);
		printWriter.print(index++);
		printWriter.println(INDEX_STOP);
		printWriter.print("\t\t\t" + NAME_START);
		printWriter.print(Messages.getMessage(151062) + " ");
		printWriter.println(NAME_STOP);
		printWriter.print("\t\t\t" + VALUE_START);
		printWriter.print(sampleName);
		printWriter.println(VALUE_STOP);
		printWriter.println("\t\t" + ATTRIBUTE_END);

		// Only "PAIR" and "FAMILY" get a name label. Any other non-null type writes an empty name
		// element before the other samples list.
		if (analysisType != null) {
			printWriter.println("\t\t" + ATTRIBUTE_START);
			printWriter.print("\t\t\t" + INDEX_START);
			printWriter.print(index++);
			printWriter.println(INDEX_STOP);
			printWriter.print("\t\t\t" + NAME_START);
			if (analysisType.equals("PAIR"))
				printWriter.print(Messages.getMessage(151365) + " ");
			else if (analysisType.equals("FAMILY"))
				printWriter.print(Messages.getMessage(151364) + " ");

			printWriter.println(NAME_STOP);
			printWriter.print("\t\t\t" + VALUE_START);
			printWriter.print(otherSamplesNameForTrioOrTumor);
			printWriter.println(VALUE_STOP);
			printWriter.println("\t\t" + ATTRIBUTE_END);
		}

		printWriter.println("\t\t" + ATTRIBUTE_START);
		printWriter.print("\t\t\t" + INDEX_START);
		printWriter.print(index++);
		printWriter.println(INDEX_STOP);
		printWriter.print("\t\t\t" + NAME_START);
		printWriter.print(Messages.getMessage(151063) + " ");
		printWriter.println(NAME_STOP);
		printWriter.print("\t\t\t" + VALUE_START);
		printWriter.print(curDate);
		printWriter.println(VALUE_STOP);
		printWriter.println("\t\t" + ATTRIBUTE_END);

		printWriter.println("\t" + ATTRIBUTES_END);

		printWriter.println("\t" + SUMMARY_START);

		// Summary lines are split and numbered like the comment lines in writeBottomPart, and each
		// is escaped before it is written.
		String[] summaryInfoArray = summaryInfo.split("\n");
		for (int i = 0; i < summaryInfoArray.length; i++) {
			printWriter.println("\t\t" + LINE_START);

			printWriter.print("\t\t\t" + INDEX_START);
			printWriter.print(i + 1);
			printWriter.println(INDEX_STOP);
			printWriter.print("\t\t\t" + TEXT_START);
			summaryInfoArray[i] = GenePanelUtility.replaceXMLSpcialCharacters(summaryInfoArray[i]);
			printWriter.print(summaryInfoArray[i]);
			printWriter.println(TEXT_STOP);
			printWriter.println("\t\t" + LINE_STOP);
		}

		printWriter.println("\t" + SUMMARY_STOP);
	}
}

/*
 * Writes a variant report as an XML file from a JTable of variant rows and values passed in a
 * commons-chain Context. doJob copies the context values into instance fields, derives the output
 * path, then calls writeUpperPart, writeTable and writeBottomPart in that order on one
 * PrintWriter. writeUpperPart opens the report element and writeBottomPart closes it, and
 * writeBottomPart also calls writeDescriptionTable. Every writer reads the fields set by doJob, so
 * doJob must fill them first. Both tables skip rows whose suppress column reads "true" and number
 * the kept rows by their model position.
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
 * A Work step whose doJob is the entry point. Per-run values live in instance fields, so each run
 * overwrites what the previous run on the same instance left there.
 */
public class GenerateCallVariantsXMLReportWorker extends Work {

	/**
	 * The same value is written into the XML declaration and passed as the PrintWriter charset in
	 * doJob, so the file's bytes match its declared encoding; it falls back to UTF-16 when the
	 * pipeline property is absent.
	 */
	private static String XML_ENCODING = PipelineUtil.getProperty( "XML_ENCODING", "UTF-16");
	private static String XML_VERSION = PipelineUtil.getProperty( "XML_VERSION", "1.0");
	/**
	 * Built once when the class loads, so a later change to XML_VERSION or XML_ENCODING properties
	 * is not seen until the class is loaded again.
	 */
	private static String XML_VER = "<?xml version=\"" + XML_VERSION + "\" encoding=\"" + XML_ENCODING + "\"?>";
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
	/**
	 * Raw multi-line texts from the context; the writers split them on newline and emit each piece
	 * as its own numbered line element.
	 */
	private String summaryInfo = "";
	private String commentInfo = "";

	private static String SUMMARY_START = "<summary>";
	private static String SUMMARY_STOP = "</summary>";
	private static String LINE_START = "<line>";
	private static String LINE_STOP = "</line>";
	private static String TEXT_START = "<text>";
	private static String TEXT_STOP = "</text>";
	private static String BG_START = "<bg>";
	private static String BG_STOP = "</bg>";
	private static String HGVS_START = "<hgvs>";
	private static String HGVS_STOP = "</hgvs>";
	private static String CATEGORY_START = "<category>";
	private static String CATEGORY_STOP = "</category>";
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

	private final static String ADDITIONAL_COMMENTS_TEXT_START = "<additional_comment_text>";
	private final static String ADDITIONAL_COMMENTS_TEXT_STOP = "</additional_comment_text>";

	private final static String SUMMARY_TEXT_START = "<summary_text>";
	private final static String SUMMARY_TEXT_STOP = "</summary_text>";

	private final static String PREPARE_BY_TEXT_START = "<prepare_by_text>";
	private final static String PREPARE_BY_TEXT_STOP = "</prepare_by_text>";

	private final static String SAMPLE_ATTR_START = "<sample_attr_text>";
	private final static String SAMPLE_ATTR_STOP = "</sample_attr_text>";

	private final static String MUTATION_TABLE_TEXT_START = "<mutation_table_text>";
	private final static String MUTATION_TABLE_TEXT_STOP = "</mutation_table_text>";
    private static String sureCall_Img_START ="<surecall_image>";
    private static String sureCall_Img_STOP ="</surecall_image>";

    private static String logo_Img_START = "<logo_image>";
    private static String logo_Img_STOP ="</logo_image>";

    private static String tableHeader_Img_START = "<tableHeader_image>";
    private static String tableHeader_Img_STOP = "</tableHeader_image>";

    private static String section_Header_Svg_STOP = "</sectionHeader_svg>";
    private static String section_Header_Svg_START = "<sectionHeader_svg>";

    private static String for_reasearch_only_Start = "<research_only>";
    private static String for_reasearch_only_STOP = "</research_only>";

    private static String no_mutation_available_START  = "<no_mutation_available>";
    private static String no_mutation_available_STOP= "</no_mutation_available>";

    private static String catergorization_START  = "<categorization>";
    private static String catergorization_STOP= "</categorization>";

    private static String analysisMethod_START  = "<analysisMethod>";
    private static String analysisMethod_STOP= "</analysisMethod>";
    private static String isKnownVariantSiteUsed_START  = "<isKnownVariantSiteUsed>";
    
    private static String isKnownVariantSiteUsed_STOP= "</isKnownVariantSiteUsed>";
    /**
     * Written straight before categorizationUsed; analysisMethod_used carries no colon, so
     * writeUpperPart inserts ": " after it.
     */
    private static String catergorization_used = "Categorization Used: ";
    private static String analysisMethod_used = "Analysis Method Used";

	private static String DESCRIPTION_DETAILS_START = "<description_details>";
	private static String DESCRIPTION_DETAILS_STOP = "</description_details>";
	private final static String DESCRIPTION_DETAILS_TEXT_START = "<description_details_text>";
	private final static String DESCRIPTION_DETAILS_TEXT_STOP = "</description_details_text>";
	private static String DESCRIPTION_TABLE_START = "<description_table>";
	private static String DESCRIPTION_TABLE_STOP = "</description_table>";

	private static String IS_NOT_RELEASED_VERSION_START = "<IS_NOT_RELEASED_VERSION>";
    private static String IS_NOT_RELEASED_VERSION_STOP = "</IS_NOT_RELEASED_VERSION>";

	/**
	 * Starts empty and is replaced by the callVariantReportInfoProp configuration inside
	 * writeDescriptionTable; getDisplayNameFromProperty resolves column display names against
	 * whatever this holds at the time of the call.
	 */
	Properties prop = new Properties();
	/**
	 * Filled once by the static block from the TriageColumns Spring bean, so the application
	 * context must be available before this class loads; writeTable picks one entry by HGVS_INDEX
	 * to recognise a column by name.
	 */
	private static List<TriageColumn> cols;

	static {
		
		TriageColumns tc = (TriageColumns) MainApp.getSpringAppContext().getBean("TriageColumns");
		cols = tc.getTriageAllColumns();
	}

	/**
	 * Taken when the worker is constructed; its domain and user name feed both prepared_by
	 * elements.
	 */
	private final UserInfo info = MostUsedBeans.getUserInfo();

	//Feilds to be set for XML Report - starts
	private String tstv;
	private String medianBaseQV;
	
	private Boolean isSignedOffCalled;

	private String[] categories;
    private String categorizationUsed;
    private String analysisMethodUsed;
	private String sampleName;
	private String bamFilePath;
    private String otherSamplesNameForTrioOrTumor;
	private String analysisType;
	private String selectedTab;
    private String reportGeneratedBy;
    private boolean isknownVariantSiteIsUsed = false;
	/**
	 * Reads the context keys into fields, normalises some of them, then writes the XML. Returns
	 * true after a complete write and false, after a progress message and a dialog, when the file
	 * cannot be created or the encoding is not supported.
	 */
	public boolean doJob(Context ctx) {
	    
	    // Goes through toString and Boolean.valueOf, so only the text "true" in any case turns the
	    // flag on; any other text gives false.
	    isknownVariantSiteIsUsed = Boolean.valueOf(ctx.get("isknownVariantSiteIsUsed").toString());
		tstv = (String)ctx.get("tstv");
		medianBaseQV = (String)ctx.get("MedianBaseQV");
		JTable table = (JTable)ctx.get("table");
	    System.out.println("table Column Count "+table.getColumnCount());
	    System.out.println("reportTable Column Count "+table.getColumnCount());
		String fileName = (String)ctx.get("filename");	
		summaryInfo = (String)ctx.get("summary_info");
		commentInfo = (String)ctx.get("comment_info");
       	bamFilePath = (String)ctx.get("bamFilePath");
       	sampleName = (String)ctx.get ("sampleName");
       	this.analysisType = (String)ctx.get("ANALYSIS_TYPE");
       	this.otherSamplesNameForTrioOrTumor = (String)ctx.get("OTHER_SAMPLES_NAME_FOR_TUMOR_TRIO");
		Object cat = ctx.get("categories");
		categories = (String[]) cat;
		this.categorizationUsed =(String) ctx.get("categorizationUsed");
		
        // The " - " placeholder from the caller is shown as "Not Applicable" in the categorization
        // element.
        if(categorizationUsed.equalsIgnoreCase(" - "))
        {
            this.categorizationUsed = "Not Applicable";
        }
        this.analysisMethodUsed =(String) ctx.get("ANALYSIS_METHOD_NAME");
        this.reportGeneratedBy =(String) ctx.get("reportGeneratedBy");
        // Underscores become spaces and the text is upper-cased, for example "lab_user" becomes
        // "LAB USER".
        this.reportGeneratedBy =this.reportGeneratedBy.replace("_"," ").toUpperCase() ;
		// Keeps only the part after the last platform separator, so "/runs/r1/s1.bam" becomes
		// "s1.bam"; a path without a separator is kept whole because lastIndexOf returns -1.
		if (bamFilePath != null) {
			bamFilePath = bamFilePath.substring(bamFilePath
					.lastIndexOf(File.separator) + 1, bamFilePath.length());
		}
		
		// For pair or family runs each comma-separated path is cut to its file name and rejoined
		// with ", ". For "a/x.bam,b/y.bam" the builder holds "x.bam, y.bam, " and the two
		// deleteCharAt calls drop the final space and comma, giving "x.bam, y.bam".
		if (analysisType != null) {
			final StringBuilder sb = new StringBuilder();
			for (String sample : otherSamplesNameForTrioOrTumor.split(",")) {
				sb.append(sample.substring(sample.lastIndexOf(File.separator) + 1,sample.length()));
				sb.append(",");
				sb.append(" ");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			otherSamplesNameForTrioOrTumor = sb.toString();
		}
		
		// Any nonzero tab index selects "KnownVariants", zero selects "Result";
		// writeDescriptionTable uses this string as the key into a column's colour map.
		if ((Integer) ctx.get("selectedTab") != 0) {
			selectedTab = "KnownVariants";
		} else {
			selectedTab = "Result";
		}
		isSignedOffCalled = (Boolean) ctx.get("isSignedOffCalled");
		File destFile = (File)ctx.get("saveFilePath");
		
		// A trailing ".pdf" is stripped so that "report.pdf" becomes "report". The XML is then
		// written as "report.xml" in the parent directory of the save path.
		if (fileName.endsWith(".pdf"))
			fileName = fileName.substring(0, fileName.lastIndexOf(".pdf"));
		
		File xmlFilePath =  new File(destFile.getParent(), fileName + ".xml");
		// Stored before anything is written, so the key is present in the context even when
		// writing later fails.
		ctx.put("xmlFilePath", xmlFilePath);
		PrintWriter out = null;
		
		try {
			// Throws FileNotFoundException when the file cannot be created and
			// UnsupportedEncodingException when XML_ENCODING is not a known charset; both are
			// handled below.
			out = new PrintWriter(xmlFilePath, XML_ENCODING);	
			// The order matters: the upper part opens the root report element and the bottom part
			// closes it, with the mutation table between them.
			writeUpperPart(out);
			writeTable(out, table);
			writeBottomPart(out, table);
			out.flush();
			out.close();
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
			// Also runs on the error paths, so the writer is closed whichever way the try block
			// ends.
			if( out != null) {
				out.close();
			}
		}
		setProgressBarMsg(Messages.getMessage(150724));
 		return true;
	}

	/**
	 * Writes the description table. Its columns come from the comma-separated
	 * CALL_VARIANT_DESCRIPTION_COLUMNS property and are numbered from 1. For each unsuppressed row
	 * it gathers HGVS, category and background colour, and writes lab, gene, mutation and drug
	 * comment elements. The comment elements are printed inside the column loop and the hgvs,
	 * category and bg elements after it, so within a row the comments come first.
	 */
	private void writeDescriptionTable(PrintWriter out, JTable table) {
		out.println("\t" + DESCRIPTION_TABLE_START);
		out.println("\t\t" + COLUMNS_START);
		int count = 1;
		// Loading here replaces the shared field, so every getDisplayNameFromProperty call from
		// now on uses this configuration.
		prop = MostUsedBeans.getConfigurationProperties("callVariantReportInfoProp");
		
		String descritionColumnsProperty = (String) prop.get("CALL_VARIANT_DESCRIPTION_COLUMNS");
		// Only the property lookup trims these entries; the row loop compares and looks up each
		// entry exactly as split, apart from case.
		String[] descriptionColumns = descritionColumnsProperty.split(",");
		for (String descriptionCol : descriptionColumns) {
			out.print("\t\t\t" + COLUMN_START);
			out.print(INDEX_START);
			out.print(count++);
			out.print(INDEX_STOP);
			out.print(TEXT_START);
			out.print(GenePanelUtility.replaceXMLSpcialCharacters(getDisplayNameFromProperty(descriptionCol)));
			out.print(TEXT_STOP);
			out.println(COLUMN_STOP);
		}
		out.println("\t\t" + COLUMNS_STOP);
		out.println("\t\t" + ROWS_START);

		
		TableModel tm = null;
		// After sign-off, rows are read through a new TableModelWithSorter over the unwrapped base
		// model, which gets the KVReportcolumnSorter comparators when that bean exists. Otherwise
		// the table's own model is used as is.
		if (isSignedOffCalled) {
			TableModel triageTableModel = (TableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);
			TableModelWithSorter tableModelWSorter = new TableModelWithSorter(triageTableModel);
			HashMap misComparatorMap = (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
			if (misComparatorMap != null) {
				tableModelWSorter.setColumnComparatorMap(misComparatorMap);
			}
			tm = tableModelWSorter;
		} else {
			tm = table.getModel();
		}
		
		for (int row = 0; row < tm.getRowCount(); row++) {
			// Suppression is read with Boolean.valueOf on the cell's text, so only "true" in any
			// case hides a row.
			int suppress = TriageUtil.getSuppressColIndex(table);
			Boolean isSuppressed = Boolean.valueOf(tm.getValueAt(row, suppress).toString());
			String bgColor = null;
			String category = null;
			String hgvs = null;
			String comments="";
			TriageColumn col = null;
			
			{
				if (!isSuppressed) 
				{
					out.println("\t\t\t" + ROW_START);
					out.print("\t\t\t\t" + INDEX_START);
					// The index is the row's position in tm plus one, so skipped rows leave gaps:
					// keeping rows 0 and 2 gives indices 1 and 3.
					out.print(row + 1);
					out.println(INDEX_STOP);
					
					for (int j = 0; j < descriptionColumns.length; j++) 
					{
						String displayName = descriptionColumns[j];
						int modelCol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, descriptionColumns[j]));
						
						// A non-blank genomic HGVS value is XML-escaped. A blank one is rebuilt as
						// CHROM:POS followed by Ref>Alt with no separator after POS, so "1",
						// "100", "A", "G" give "1:100A>G".
						if (displayName.equalsIgnoreCase("HGVS(Genomic)")) 
						{
							String hgvsGenomicHeaderString = tm
									.getValueAt(
											row,
											modelCol)
									.toString();
							if (hgvsGenomicHeaderString != null
									&& !hgvsGenomicHeaderString.trim()
											.isEmpty()) {
								hgvsGenomicHeaderString = GenePanelUtility
										.replaceXMLSpcialCharacters(hgvsGenomicHeaderString);
							} else {
								hgvsGenomicHeaderString = tm
										.getValueAt(
												row,
												table.convertColumnIndexToModel(SureCallViewUtils
														.getTableIndexForColumnName(
																table,
																"CHROM")))
										.toString()
										+ ":"
										+ tm.getValueAt(
												row,
												table.convertColumnIndexToModel(SureCallViewUtils
														.getTableIndexForColumnName(
																table,
																"POS")))
												.toString()
										+ tm.getValueAt(
												row,
												table.convertColumnIndexToModel(SureCallViewUtils
														.getTableIndexForColumnName(
																table,
																"Ref Allele")))
												.toString()
										+ ">"
										+ tm.getValueAt(
												row,
												table.convertColumnIndexToModel(SureCallViewUtils
														.getTableIndexForColumnName(
																table,
																"Alt Allele")))
												.toString();
							}
							hgvs = hgvsGenomicHeaderString;
						} else if (displayName.equalsIgnoreCase("Category")) {
							String catString = tm.getValueAt(row,
									modelCol).toString();
							if (catString != null) {
								SureCallTableModel stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
								col = stm.getTriageColumnForName(displayName);
								if (col.getCellColorMap() != null) {
									Map<String, Map<String, String>> categorization = col.getCellColorMap();
									String tab = selectedTab;
									if (categorization.containsKey(tab)) {
										String key = catString;
										if (catString.isEmpty()) {
											key = "No Category";
										}
										Map<String, String> catColorMap = categorization.get(tab);
										if (key.contains(";")) {
											// only the first of several categories picks the colour
											key = key.split(";")[0].trim();
										}
										
										if (catColorMap.containsKey(key.trim()))											
											bgColor = "rgb(" + catColorMap.get(key.trim()).replace(":", ",") + ")";
									}
								}
							} else {
								catString = "";
							}
							category = catString;
						} else if (displayName.equalsIgnoreCase("Comments")) {
							String pathologyLabComment = "";
							String apppscif = "";
							SureCallTableModel stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
							int rowInd = TableModelWrapperUtils.getActualRowAt(tm,row);
					        VcfEntry entry = ((VCFTableEntry) stm.getAllEntries().get(rowInd)).getVcfEntry();
					        // The lab comment annotator is keyed by row, original chromosome name,
					        // start, end and alternate alleles. When it returns no header, a bold,
					        // underlined localized label is used.
					        AbstractColumnAnnotator commentAnnotator = (AbstractColumnAnnotator) ColumnAnnotationFactory.getInstance().getColAnnotator(ColumnAnnotatorType.LAB_COMMENTS_COL_ANNOTATOR);
							if(commentAnnotator != null) {
								Object labComment;
								HashMap<Object, Object> map = new HashMap<Object, Object>();
						        map.put("CURRENT_ROW", row);
						        map.put("CURRENT_CHR", entry.getChromosomeNameOri());
								map.put("CURRENT_POS", entry.getStart());
								map.put("CURRENT_STOP", entry.getEnd());
								map.put("CURRENT_ALT", entry.getAltsStr());
								labComment = commentAnnotator.getValue("Comments", map);
								pathologyLabComment = commentAnnotator.getHeaderString("");
								if (pathologyLabComment == null || pathologyLabComment.trim().isEmpty()) {
									pathologyLabComment = "<b><u>" + Messages.getMessage(151619) + "</u></b>";
									System.out.println("pathologyLabComment " + pathologyLabComment);
								}
								if(labComment != null){
									String labCommentsText = GenePanelUtility.replaceXMLSpcialCharacters(labComment.toString()).toString();
									// Lab comments are escaped first. This then turns the escaped
									// form of the exact text "<Br/>" back into a line-break tag,
									// and the match is case-sensitive, so other spellings stay
									// escaped.
									final String PATTERN = "&lt;Br/&gt;";

                                    labCommentsText = labCommentsText.replaceAll(PATTERN, "<br/>");

									if(!labCommentsText.isEmpty()) {
										out.println(LAB_COMMENTS_START +(pathologyLabComment+" " +labCommentsText).trim()+ LAB_COMMENTS_STOP);
									} else {
										// An empty lab comment still gets its element, holding the
										// header and a dash.
										out.println(LAB_COMMENTS_START + pathologyLabComment + "  - " + LAB_COMMENTS_STOP);
									}
								}
							}
							String geneHeaderTxt = "", mutationHeaderTxt = "", drugHeaderTxt = "";
							Map<String,String> commentsMap=  new HashMap<String,String>();
							String geneComment = ""; String mutComment = ""; String drugComment = "";
							// This annotator returns one map holding gene, mutation and drug
							// comments under the keys _GENE, _MUTATION and _DRUG, with a header
							// for each suffix. Nothing is written for them when the map is null or
							// empty.
							AbstractColumnAnnotator abstractColumnAnnotator=(AbstractColumnAnnotator)ColumnAnnotationFactory.getInstance().getColAnnotator(ColumnAnnotatorType.ADDITIONAL_COMMENTS_COL_ANNOTATOR);
							if(abstractColumnAnnotator!=null){
								HashMap<Object, Object> vals = new HashMap<Object, Object>();
								vals.put("CURRENT_CHR", entry.getChromosomeName());
								vals.put("CURRENT_POS", entry.getStart());
								int pos = 0;
								// The stop sent to the annotator is one less than the entry end
								// when the IsKnownVariant info field is exactly "2"; otherwise it
								// is the entry end.
								if (entry.getInfo("IsKnownVariant") != null) {
									if(entry.getInfo("IsKnownVariant").equals("2"))
										pos = entry.getEnd() - 1 ;
									else
										pos = entry.getEnd();
								} else {
									pos = entry.getEnd();
								}
								vals.put("CURRENT_STOP", pos);
								vals.put("CURRENT_ALT", entry.getAltsStr());
								commentsMap=(Map<String,String>)abstractColumnAnnotator.getValue("Comments",vals);
								geneHeaderTxt = abstractColumnAnnotator.getHeaderString("_GENE");
								mutationHeaderTxt = abstractColumnAnnotator.getHeaderString("_MUTATION");
								drugHeaderTxt = abstractColumnAnnotator.getHeaderString("_DRUG");
							}
						    
							if(commentsMap!= null && !commentsMap.isEmpty()){
								geneComment=commentsMap.get("_GENE");
								mutComment=commentsMap.get("_MUTATION");
								drugComment=commentsMap.get("_DRUG");
								
								if (geneHeaderTxt == null || geneHeaderTxt.isEmpty()) {
									geneHeaderTxt = "<b><u>" + Messages.getMessage(151683) + "</u></b>";
								}
								
								// A missing value or the text "null" prints a dash. Here " -
								// ".trim() yields "-", so the gene element reads "header -" while
								// the mutation and drug elements read "header  - ".
								if (geneComment != null && !geneComment.equalsIgnoreCase("null")) {
									// VCF-encoded characters are converted back to plain text
									// before XML escaping, so the escaping also covers the
									// converted characters.
									String geneCommentsText = GenePanelUtility.replaceXMLSpcialCharacters(GenePanelUtility.convertVCFCharsTONormal(geneComment));
									out.println(GENE_COMMENTS_START + geneHeaderTxt + " " + geneCommentsText.trim() + GENE_COMMENTS_STOP);
								} else {
									out.println(GENE_COMMENTS_START + geneHeaderTxt + " " + " - ".trim() + GENE_COMMENTS_STOP);
								}
								
								if (mutationHeaderTxt == null || mutationHeaderTxt.isEmpty()) {
									mutationHeaderTxt = "<b><u>" + Messages.getMessage(151684) + "</u></b>";
								}
								
								if(mutComment !=null && !mutComment.equalsIgnoreCase("null")) {
									String mutCommentsText = GenePanelUtility.replaceXMLSpcialCharacters(GenePanelUtility.convertVCFCharsTONormal(mutComment));
									out.println(MUTATION_COMMENTS_START + mutationHeaderTxt + " " + mutCommentsText.trim() + MUTATION_COMMENTS_STOP);
								} else {
									out.println(MUTATION_COMMENTS_START + mutationHeaderTxt + "  - " + MUTATION_COMMENTS_STOP);
								}
								if (drugHeaderTxt == null || drugHeaderTxt.isEmpty()) {
									drugHeaderTxt = "<b><u>" + Messages.getMessage(151685) + "</u></b>";
								}
								
								if (drugComment != null && !drugComment.equalsIgnoreCase("null")) {
									String drugCommentsText = GenePanelUtility.replaceXMLSpcialCharacters(GenePanelUtility.convertVCFCharsTONormal(drugComment));
									out.println(DRUG_COMMENTS_START + drugHeaderTxt + " " + drugCommentsText.trim() + DRUG_COMMENTS_STOP);
								} else {
									out.println(DRUG_COMMENTS_START + drugHeaderTxt + "  - " + DRUG_COMMENTS_STOP);
								}
							}
							comments = apppscif;
							System.out.println("commentsValue " + comments);
						} else {
							Object value = new Object();
							if (modelCol == -1) {
								value = "";
							} else {
								value = tm.getValueAt(row, modelCol);
							}
							TriageColumnType type = TriageColumnType.STRING;
							SureCallTableModel stm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
							if (stm != null) {
								col = stm.getTriageColumnForName(displayName);
								type = col.getDatatype();
							}
							if (type == TriageColumnType.FORMATTED_DECIMAL && value instanceof Double) {
								value = TriageUtil.formatDouble(value);
							} else if (type == TriageColumnType.STRING) {
								value = GenePanelUtility.replaceXMLSpcialCharacters(String.valueOf(value));
								value = ((String)value).replace("&lt;b&gt;", "<b>");
								value = ((String)value).replace("&lt;/b&gt;", "</b>");
								value = ((String)value).replace("&lt;br/&gt;", "<br/>");
								value = ((String)value).replace("&lt;i&gt;", "<i>");
								value = ((String)value).replace("&lt;/i&gt;", "</i>");
							}
						}
					}
					// Each of these three elements appears only when its column was in the
					// configured list and the row set a value; the category text is written as
					// read from the model.
					if (hgvs != null) {
						out.println(HGVS_START + hgvs + HGVS_STOP);
					}
					if (category != null) {
						out.println(CATEGORY_START + category + CATEGORY_STOP);
					}
					if (bgColor != null) {
						out.println(BG_START + bgColor + BG_STOP);
					}
					out.println("\t\t\t" + ROW_STOP);
				}
			}
		}
		out.println("\t\t" + ROWS_STOP);
		out.println("\t" + DESCRIPTION_TABLE_STOP);
	}
	/**
	 * Position in the static cols list whose column name writeTable treats as a colon-separated
	 * HGVS value.
	 */
	private static final int HGVS_INDEX = 9;

	private static final String CALLED_KNOWN_VARIANT = Messages.getMessage(151671);

	private static final String MOVED_KNOWN_VARIANT = Messages.getMessage(151672);
	
	/**
	 * True when the model value in the IS_KNOWN_VARIANT column equals either localized
	 * known-variant label, ignoring case. The row index is used directly on table.getModel(), and
	 * a column lookup of -1 gives false.
	 */
	private boolean isRequiredVariant(JTable table, int row) {
		int isKnownCol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, Messages.getMessage("IS_KNOWN_VARIANT")));
		
		if (isKnownCol != -1 && (table.getModel().getValueAt(row, isKnownCol).toString().equalsIgnoreCase(MOVED_KNOWN_VARIANT) || table.getModel().getValueAt(row, isKnownCol).toString().equalsIgnoreCase(CALLED_KNOWN_VARIANT))) {
			return true;
		}
		return false;
	}

	/**
	 * Trims the name and turns spaces into underscores to form the key, so "Ref Allele" looks up
	 * "Ref_Allele". When no value exists, the original, untrimmed name is returned.
	 */
	private String getDisplayNameFromProperty( String colName) {
		Object data = prop.get(colName.trim().replace(" ", "_"));
		if(data!=null){
			return data.toString();
		}else{
			return colName;
		}
	}

	/**
	 * Writes commentInfo twice as numbered lines, once as description details and once as
	 * additional comments, with the description table between them. It then writes the preparer,
	 * the localized section labels and the closing report tag that pairs with writeUpperPart.
	 */
	private void writeBottomPart(PrintWriter out, JTable table) {
		
		out.println("\t" + DESCRIPTION_DETAILS_START);
		String[] commentsList = commentInfo.split("\n");
	    for (int i = 0; i < commentsList.length; i++) {
			out.println("\t\t" + LINE_START);
			out.print("\t\t\t" + INDEX_START);
			out.print(i+1);
			out.println(INDEX_STOP);
			out.print("\t\t\t" + TEXT_START);
			commentsList[i] = GenePanelUtility.replaceXMLSpcialCharacters(commentsList[i]);
			out.print(commentsList[i]);
			out.println(TEXT_STOP);
			out.println("\t\t" + LINE_STOP);
		}
		out.println(DESCRIPTION_DETAILS_STOP);
		
		writeDescriptionTable(out, table);
		
		out.println("\t" + ADD_COMMENTS_START);
		String[] commentsText = commentInfo.split("\n");
		for (int i = 0; i < commentsText.length; i++) {
			out.println("\t\t" + LINE_START);
			out.print("\t\t\t" + INDEX_START);
			out.print(i+1);
			out.println(INDEX_STOP);
			out.print("\t\t\t" + TEXT_START);
			commentsText[i] = GenePanelUtility.replaceXMLSpcialCharacters(commentsText[i]);
			out.print(commentsText[i]);
			out.println(TEXT_STOP);
			out.println("\t\t" + LINE_STOP);
		}
		out.println(ADD_COMMENTS_STOP);
		out.println("\t" + REPORT_GEN_BY_START);
		out.print("\t\t" + PREP_BY_START);
		// With exactly two underscore-separated parts the preparer reads "DOMAIN \ FIRST SECOND",
		// for example "ab_cd" in domain "lab" gives "LAB \ AB CD". Any other count prints the
		// whole upper-cased user name after the domain.
		String[] userID = info.getUserName().toUpperCase().split("_");
		if(userID.length == 2) {
			out.print(info.getDomain().toUpperCase() +  " \\ " +userID[0]+ " ");
			out.print(userID[1]);
		} else {
			out.print(info.getDomain().toUpperCase() +" \\ " +info.getUserName().toUpperCase());
		}
		out.println(PREP_BY_END);
		out.println("\t" + REPORT_GEN_BY_STOP);
		out.print("\t" + REPORT_GEN_BY_TEXT_START);
		out.print(Messages.getMessage(151056));
		out.println(REPORT_GEN_BY_TEXT_STOP);
		out.print("\t" + ADDITIONAL_COMMENTS_TEXT_START);
		out.print(Messages.getMessage(151057));
		out.println(ADDITIONAL_COMMENTS_TEXT_STOP);
		out.print("\t" + DESCRIPTION_DETAILS_TEXT_START);
		out.print(Messages.getMessage(151609));
		out.println(DESCRIPTION_DETAILS_TEXT_STOP);
		out.print("\t" + SUMMARY_TEXT_START);
		out.print(Messages.getMessage(151058));
		out.println(SUMMARY_TEXT_STOP);
		out.print("\t" + PREPARE_BY_TEXT_START);
		out.print(Messages.getMessage(151059));
		out.println(PREPARE_BY_TEXT_STOP);
		out.print("\t" + SAMPLE_ATTR_START);
		out.print(Messages.getMessage(151060));
		out.println(SAMPLE_ATTR_STOP);
		out.print("\t" + MUTATION_TABLE_TEXT_START);
		out.print(Messages.getMessage(151617));
		out.println(MUTATION_TABLE_TEXT_STOP);
		// Closes the root element opened by writeUpperPart, so nothing may be written to the
		// stream after this.
		out.println(REPORT_END);
	}

	/**
	 * Writes the mutation table. The user's selected columns form the numbered header, and each
	 * unsuppressed row becomes a row of cells that carry both their column index and the row
	 * index. CHROM, Notes, HGVS and START-STOP get their own formatting.
	 */
	private void writeTable(PrintWriter out,JTable table) {
		int startIdx = 1;
		out.println("\t" + MUTATION_TABLE_START);
		out.println("\t\t" + COLUMNS_START);
		// The setting key starts with the analysis type, such as
		// "PAIR_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS"; with a null type the concatenation
		// yields a key starting with "null".
		String nameProp = analysisType + "_VARIANT_REPORT_PROP_FILE_SELECTED_COLUMNS";
		// This local prop only holds the raw setting; the header names below still resolve through
		// the prop field via getDisplayNameFromProperty.
		Object prop = MainApp.getLocalUserSetting().get(nameProp);
		String selectStr=(String)prop;
		String strs[] = selectStr.split(",");
		for (String colName : strs) {
			out.print("\t\t\t" + COLUMN_START);
			out.print(INDEX_START);
			out.print(startIdx++);
			out.print(INDEX_STOP);
			out.print(TEXT_START);
			out.print(GenePanelUtility.replaceXMLSpcialCharacters(getDisplayNameFromProperty(colName)));
			out.print(TEXT_STOP);
			out.println(COLUMN_STOP);
		}
		out.println("\t\t" + COLUMNS_STOP);

		out.println("\t\t" + ROWS_START);
		TableModel tm = null;
		// After sign-off rows come from the unwrapped base model. Otherwise they come from the
		// filterable model found in the table's wrapper chain, in whatever order and number that
		// model exposes.
		if( isSignedOffCalled ){
			 tm = (TableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SureCallTableModel.class);
		}else {
			tm = (TableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
		}
		for (int i = 0; i < tm.getRowCount(); i++) {
			int modelSuppresscol = TriageUtil.getSuppressColIndex(table);
			Object isSuppressedObj = tm.getValueAt(i, modelSuppresscol);
			Boolean isSuppressed = Boolean.valueOf(isSuppressedObj.toString());
			if (!isSuppressed) {
				out.println("\t\t\t" + ROW_START);
				out.print("\t\t\t\t" + INDEX_START);
				out.print(i + 1);
				out.println(INDEX_STOP);
				out.println("\t\t\t\t\t" + CELLS_START);
				int cellIndex = 0;
				// Cell indices restart at 1 for each row and follow the order of the selected
				// columns.
				for (int j = 0; j < strs.length; j++) {
					String displayName = strs[j];
					int modelCol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, strs[j]));
					cellIndex++;
					out.print("\t\t\t\t\t\t" + CELL_START);
					out.print(INDEX_START);
					out.print(cellIndex);
					out.print(INDEX_STOP);
					out.print(ROW_INDEX_START);
					out.print(i + 1);
					out.print(ROW_INDEX_STOP);
					out.print(TEXT_START);
					// Adds "chr" when the value does not already contain it in any case, so "7"
					// becomes "chr7" while "Chr7" stays as it is.
					if(displayName.equalsIgnoreCase("CHROM")){
						if (!tm.getValueAt(i, modelCol).toString().toLowerCase().contains("chr")) {
							out.print("chr" + tm.getValueAt(i, modelCol));
						}else {
							out.print(tm.getValueAt(i, modelCol));
						}
					}else if( displayName.equalsIgnoreCase(TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName()) ){
						out.print(GenePanelUtility.replaceXMLSpcialCharacters((String)tm.getValueAt(i, modelCol)));
					} else if (displayName.equalsIgnoreCase(cols.get(HGVS_INDEX).getTriageColName())) {
						String colVal = (String) tm.getValueAt(i, modelCol);
						String[] colValArray = colVal.split(":");
						String hgvsCodingText = "";
						for (int x = 0; x < colValArray.length; x++) {
							hgvsCodingText = hgvsCodingText + colValArray[x] + ": ";
						}
						String hgvsText = hgvsCodingText.trim().substring(0, hgvsCodingText.lastIndexOf(":"));
						out.print(hgvsText);
					}else if( displayName.equalsIgnoreCase("HGVS(Coding)") ){
						String hgvsVal = "";
						if (modelCol != -1) {
							hgvsVal = tm.getValueAt(i, modelCol).toString();
							if (hgvsVal == null || hgvsVal.trim().isEmpty()) {
								int chrIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "CHROM"));
								int posIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "POS"));
								int altindex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "Alt Allele"));
								Object chr = tm.getValueAt(i, chrIndex);
								Object pos = tm.getValueAt(i, posIndex);
								Object alt = tm.getValueAt(i, altindex);
								hgvsVal = chr.toString() + ":" + pos.toString() + ">" + alt.toString();
							}
						}
						out.print(hgvsVal);
					}else if( displayName.equalsIgnoreCase(Messages.getMessage("START-STOP")) ){
						String pos = "";int stop =0;
						int start = 0;
						
						int altModelcol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "Alt Allele"));
						int refModelcol = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "Ref Allele"));
						Object refAllele="";
						// Without a Ref Allele column the reference is taken from the row's
						// VcfEntry, located through the base model's entry list.
						if (refModelcol == -1) {
							SureCallTableModel sttbm = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
							int rInd = TableModelWrapperUtils.getActualRowAt(tm,i);
							VcfEntry entry = ((VCFTableEntry) sttbm.getAllEntries().get(rInd)).getVcfEntry();
							refAllele = entry.getRef();
						}else {							
							refAllele = tm.getValueAt(i, refModelcol).toString();
						}
						
						if (altModelcol != -1) {
							Object altAllele = tm.getValueAt(i, altModelcol).toString();
							int length = 0;
							
							length = altAllele.toString().trim().length();
							
							start = 0;
							int posIndex = table.convertColumnIndexToModel(SureCallViewUtils.getTableIndexForColumnName(table, "POS"));
							if(posIndex!=-1)
							{
								try {
									start = Integer.parseInt(tm.getValueAt(i, posIndex).toString());
							
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							
							stop = start + length;
							pos = String.valueOf(stop);
						} 
						out.print(start + "-" + pos.trim());
					}else {
						// Other columns print "" when the column is absent and " " when the value
						// is null. Decimal-typed Double values are formatted, and string-typed
						// values are XML-escaped.
						Object value = new Object();
						if (modelCol == -1) {
							value = "";
						} else {
							value = tm.getValueAt(i, modelCol);
						}
						if(value==null){
							value=" ";
						}else {
							TriageColumnType type = TriageColumnType.STRING;
							SureCallTableModel stm2 = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tm, SureCallTableModel.class);
							if (stm2 != null) {
								TriageColumn col = stm2.getTriageColumnForName(displayName);
								type = col.getDatatype();
							}
							if (type == TriageColumnType.FORMATTED_DECIMAL && value instanceof Double) {
								value = TriageUtil.formatDouble(value);
							} else if (type == TriageColumnType.STRING) {
								value = GenePanelUtility.replaceXMLSpcialCharacters((String)value);
							}
						}
						out.print(value);
					}
					out.print(TEXT_STOP);
					out.println(CELL_STOP);
				}
				out.println("\t\t\t\t\t" + CELLS_STOP);
				out.println("\t\t\t" + ROW_STOP);
			}
		}
		out.println("\t\t" + ROWS_STOP);
		out.println("\t" + MUTATION_TABLE_STOP);
	}

	/**
	 * Writes the XML declaration and opens the root element, followed by the flag and label
	 * elements and fixed image paths. Then come the preparer domain, the numbered attributes
	 * (sample, the optional paired or family samples, the date) and the summary lines.
	 */
	private void writeUpperPart(PrintWriter out) {
		int attrCount = 1;
		// Today's date as a two-digit day, abbreviated month and four-digit year.
		String dateStr = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
		out.println(XML_VER);
		out.println(REPORT_START);
		
		String property = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		// The element appears only when the property reads "true" after trimming, in any case.
		if(property!=null&&property.trim().equalsIgnoreCase("true"))
		{
            out.print(IS_NOT_RELEASED_VERSION_START);
            out.print(true);
            out.print(IS_NOT_RELEASED_VERSION_STOP);
		
		}
		
		out.print("\t" + for_reasearch_only_Start);
		out.print(Messages.getMessage(151068));
		out.println(for_reasearch_only_STOP);
		
		out.print("\t" + catergorization_START);
		out.print(this.catergorization_used+this.categorizationUsed);
		out.println(catergorization_STOP);
		
        out.print("\t" + analysisMethod_START);
        out.print(this.analysisMethod_used+": "+this.analysisMethodUsed);
        out.println(analysisMethod_STOP);
        
        out.print("\t" + isKnownVariantSiteUsed_START);
        out.print(this.isknownVariantSiteIsUsed);
        out.println(this.isKnownVariantSiteUsed_STOP);
        
        
        out.print("\t" + no_mutation_available_START);
        out.print(Messages.getMessage(151612));
        out.println(this.no_mutation_available_STOP);

        
		out.print("\t" + BANNER_START);
		out.println(BANNER_STOP);

		// These image locations are fixed resource paths written as plain text for whatever
		// renders the XML.
		out.print("\t" +sureCall_Img_START);
		out.print("/Config/reportImages/surecall-VariantReport.png");
		out.println(sureCall_Img_STOP);

		out.print("\t" +logo_Img_START);
		out.print("/Config/reportImages/Agilent_logo.png");
		out.println(logo_Img_STOP);

		out.print("\t" +section_Header_Svg_START);
		out.print("/Config/reportImages/Section_Header.svg");
		out.println(section_Header_Svg_STOP);

        out.print("\t" +tableHeader_Img_START);
        out.print("/Config/reportImages/TableHeader.png");
        out.println(tableHeader_Img_STOP);

		out.print("\t" + PREP_BY_START);
		out.print(info.getDomain().toUpperCase());
		out.println(PREP_BY_END);
		out.println("\t" + ATTRIBUTES_START);

		

		//Name
		out.println("\t\t" + ATTRIBUTE_START);
		out.print("\t\t\t" + INDEX_START);
		out.print(attrCount++);
		out.println(INDEX_STOP);
		out.print("\t\t\t" + NAME_START);
		out.print(Messages.getMessage(151062)+" ");
		out.println(NAME_STOP);
		out.print("\t\t\t" + VALUE_START);
		out.print(sampleName);
		out.println(VALUE_STOP);
		out.println("\t\t" + ATTRIBUTE_END);

		// Only pair or family runs get this attribute. PAIR and FAMILY choose the localized name;
		// any other type leaves the name empty but still writes the value. attrCount keeps the
		// indices contiguous, so the date is attribute 3 here and attribute 2 otherwise.
		if (analysisType != null) {
			out.println("\t\t" + ATTRIBUTE_START);
			out.print("\t\t\t" + INDEX_START);
			out.print(attrCount++);
			out.println(INDEX_STOP);
			out.print("\t\t\t" + NAME_START);
			if (analysisType.equals("PAIR")) {
				out.print(Messages.getMessage(151365) + " ");
			} else if (analysisType.equals("FAMILY")) {
				out.print(Messages.getMessage(151364) + " ");
			}

			out.println(NAME_STOP);
			out.print("\t\t\t" + VALUE_START);
			out.print(otherSamplesNameForTrioOrTumor);
			out.println(VALUE_STOP);
			out.println("\t\t" + ATTRIBUTE_END);
		}

		out.println("\t\t" + ATTRIBUTE_START);
		out.print("\t\t\t" + INDEX_START);
		out.print(attrCount++);
		out.println(INDEX_STOP);
		out.print("\t\t\t" + NAME_START);
		out.print(Messages.getMessage(151063) + " ");
		out.println(NAME_STOP);
		out.print("\t\t\t" + VALUE_START);
		out.print(dateStr);
		out.println(VALUE_STOP);
		out.println("\t\t" + ATTRIBUTE_END);
		out.println("\t" + ATTRIBUTES_END);
		out.println("\t" + SUMMARY_START);
		// Each newline-separated summary line becomes its own escaped, numbered line element
		// starting at 1; text with no newline gives a single line.
		String[] text = summaryInfo.split("\n");
		for (int i = 0; i < text.length; i++) {
			out.println("\t\t" + LINE_START);
			out.print("\t\t\t" + INDEX_START);
			out.print(i+1); 
			out.println(INDEX_STOP);
			out.print("\t\t\t" + TEXT_START);
			text[i] = GenePanelUtility.replaceXMLSpcialCharacters(text[i]);
			out.print(text[i]);
			out.println(TEXT_STOP);
			out.println("\t\t" + LINE_STOP);
		}
		
		out.println("\t" + SUMMARY_STOP);
	}
}

/*
 * Builds a translocation report as HTML from a template on the classpath, using the rows of the
 * triage table, then records in the shared context the paths of the written report, header and
 * footer and the target PDF path. doJob reads sample details, job arguments and notes from the
 * context. It fills named spans and paragraphs of the template through DOMParse, adds font-face
 * and optional watermark CSS, and writes Header.html, Footer.html and Report.html into the
 * application temp directory. replaceVariantTable is called once, after the template is filled, to
 * render the selected columns of a sorted copy of the model into the VariantTable element.
 * sampleString is a field, so its CSS accumulates if doJob runs more than once on the same
 * instance.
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

/**
 * Generates the translocation report
 */
public class GenerateTranslocationReport extends Work {
	private SureCallTableModel table_model;
	private String bamFilePath, sampleName, analysisType,reportGeneratedBy;
	private SureCallJobArguements sureCallJobArguements;
	private StringBuffer sampleString = new StringBuffer();
	/**
	 * Maps a selector to its replacement inner HTML; it is replaced by a fresh empty map before
	 * the footer is filled, so none of the report's entries reach the footer.
	 */
	private HashMap<String, String> replaceAttributes;	
	public boolean doJob(Context context) {
		BufferedWriter renderReportFile = null;
		List<String> html_output_files = null;
		String notReleasedVersionImage = "/config/reportImages/NotAReleaseVersion.png";
		JTable displayTable = (JTable) context.get("table");
		System.out.println("displayTable Column Count "+displayTable.getColumnCount());
		// The context must hold the table under "table" and the model under "TABLE_MODEL"; the
		// model is cast to SureCallTableModel, so any other model type fails here.
		table_model = (SureCallTableModel) context.get("TABLE_MODEL");
		
		//Keep the actual table clean. Sort a copy of the table model for the report
		TableModelWithSorter sorter = new TableModelWithSorter(table_model);
		// Comparators come from the Spring bean "KVReportcolumnSorter"; when it is null the sorter
		// keeps its default comparators.
		HashMap columnSorterMap = (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
		if(columnSorterMap!=null){
			sorter.setColumnComparatorMap(columnSorterMap);
		}
		// The report reads rows through this table, so row order follows the sorter while the
		// on-screen table keeps its own order.
		JTable reportTable = new JTable(sorter);
		System.out.println("reportTable Column Count "+reportTable.getColumnCount());
		bamFilePath = (String) context.get("bamFilePath");
		sampleName = (String) context.get("sampleName");
		reportGeneratedBy = (String) context.get("reportGeneratedBy");
		reportGeneratedBy = reportGeneratedBy.replace("_", " ");
		reportGeneratedBy = reportGeneratedBy.toUpperCase();
		if(bamFilePath!=null) {
			// Keeps only the text after the last separator, so "/runs/s1/sample.bam" becomes
			// "sample.bam" where the separator is "/".
			bamFilePath = bamFilePath.substring(bamFilePath.lastIndexOf(File.separator)+1, bamFilePath.length());
		}
		File saveFilePath = (File) context.get("saveFilePath");
		sureCallJobArguements = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
		// Resource URLs encode spaces as %20; only that escape is turned back into a space, so the
		// template can be opened from a folder whose name contains spaces.
		DOMParse obj_Dom =new DOMParse(SureCallTriageFrame.class.getClassLoader()
				.getResource("config/TranslocationReport.html").getPath().replaceAll("%20", " "));	
		replaceAttributes = new HashMap<String,String>();
		// The regex matches one backslash, so PreparedBy gets the part before the first one ("LAB
		// DOMAIN" in the example above), or the whole string when there is none.
		replaceAttributes.put("span[name=PreparedBy]", reportGeneratedBy.split("\\\\")[0]);
		replaceAttributes.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
		String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
		// The span and br elements are reused: each label is set with html() and serialized at
		// once, so later changes don't alter text already appended.
		Element span = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		Element br = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");
		span.attr(HTML.Attribute.STYLE.toString(), "color: green;font-family: AgilentFont;");

		JobArguments arguements = sureCallJobArguements.getJobArguements();
		String analysisStringType = arguements.getAnalysisType().toString();
		String sampleGender = PipelineUtil.getSampleGender(arguements);
		String referenceGender = PipelineUtil.getReferenceGender(arguements);
		String referenceName = PipelineUtil.getReferenceName(arguements);
		String sampleId = (String) arguements.getJobProperties().get("SAMPLE_ID");
		
		// The context must supply a non-null list here, since the loop below iterates it directly.
		ArrayList<SampleNoteEntity> sampleNotesList = (ArrayList<SampleNoteEntity>) context.get("sampleNotes");
		Element paragraph = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
		paragraph.attr(HTML.Attribute.STYLE.toString(), "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;" + 
				"AgilentFont;-webkit-margin-before: 0.2em;");
		StringBuffer sampleNote = new StringBuffer();
		String[] lineArray;
		String notes;
		StringBuffer note = new StringBuffer();
		for (SampleNoteEntity temp : sampleNotesList) {
			if (temp.isShowInReport()) {
				note = new StringBuffer();
				// Splits on LF or CRLF, so the note "a\r\nb" becomes "a<br>b<br>", while a
				// single-line note is inserted as is, without a trailing break.
				lineArray = temp.getNote().split("\\r?\\n");
				if(lineArray.length>1){
					for (String strVal : lineArray) {
						note.append(strVal +br.toString());

					}
					notes = note.toString();
					paragraph.html(notes);
					
				}
				else {
					paragraph.html(temp.getNote());
				}
				// Appending converts the shared paragraph to a string immediately, so reusing it
				// for the next note does not overwrite this one.
				sampleNote.append(paragraph);
			}
		}
		replaceAttributes.put("span[name=SampleNotes1]", sampleNote.toString());
		
		StringBuffer sampleInfoReplace = new StringBuffer();
		span.html(Messages.getMessage("sampleName")+":");
		sampleInfoReplace.append(span.toString()+"\t"+sampleName+br.toString());
		// The reference name and reference gender rows are added only when present; each row is a
		// styled label span, a tab, the value and a line break.
		if(referenceName != null) {
			span.html(Messages.getMessage("REFERENCE_NAME")+":");
			sampleInfoReplace.append(span.toString()+"\t"+referenceName+br.toString());
		}
		span.html(Messages.getMessage(151063));
		sampleInfoReplace.append(span.toString()+"\t"+date+br.toString());
		span.html(Messages.getMessage(152684)+":");
		sampleInfoReplace.append(span.toString()+"\t"+sampleGender+br.toString());
		if(referenceGender != null) {
			span.html(Messages.getMessage(152685)+":");
			sampleInfoReplace.append(span.toString()+"\t"+referenceGender+br.toString());	
		}
		span.html(Messages.getMessage(152508)+":");
		sampleInfoReplace.append(span.toString() + "\t" +sureCallJobArguements.getJobArguements().getGenomeBuild() + br.toString() );
		replaceAttributes.put("p[name=SampleInformation]", sampleInfoReplace.toString());
		// Applies the notes, user names and sample information now; the style entry is added to
		// the same map later and the map is applied a second time.
		obj_Dom.changeInnerHtmlFromMap(replaceAttributes);
		
		String tempResource1, tempResource2, tempResource3;
		
		// Takes the first style element; its existing CSS is appended after the font-face rules,
		// so the template's own rules come last.
		Element sampleStringElement = obj_Dom.select(HTML.Attribute.STYLE.toString()).first();
		
		tempResource1 = " font-family: ";
		tempResource2 = " src: url( ";
		// Registers three font faces that point at font files on the classpath through their raw
		// resource paths.
		sampleString.append("@font-face "+" { "+ tempResource1 +"AgilentFont;"+ tempResource2 +
				SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgC.TTF").getPath() + ") } ");
		sampleString.append("@font-face "+" { "+ tempResource1 +"AgilentFontBold;"+ tempResource2 +
				SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");
		sampleString.append("@font-face "+" { "+ tempResource1 +"AgilentFontItalic;"+ tempResource2 +
				SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");
		
		String val = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		// Boolean.valueOf ignores case, so "TRUE" or "true" embeds the base64 watermark image as
		// the body background; any other value or a missing property leaves the background plain.
		if (val != null && Boolean.valueOf(val) == true) {
			tempResource3 = ReportUtil.convertFileToBase64String(GenerateMutationReport.class.getResource(notReleasedVersionImage)
					.getPath().replaceAll("%20", " "));
			if(obj_Dom !=null){
				sampleString.append("body { background-image : url(data:image/png;base64,"+tempResource3+") }");
			}
		}
		sampleString.append(sampleStringElement.toString());

		// The map still holds the earlier entries, so this second pass reapplies them along with
		// the new style content.
		replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
		obj_Dom.changeInnerHtmlFromMap(replaceAttributes);

		tempResource1 = "img[name=translocationTitleImage]";
		tempResource2 = "config/reportImages/surecall-TranslocationReport.png";
		File file = new File(SureCallTriageFrame.class.getClassLoader()
				.getResource(tempResource2).getPath().replaceAll("%20", " "));
		obj_Dom.changeTagAttribute(tempResource1, HTML.Attribute.SRC.toString(), file.getAbsolutePath());
		DOMParse footerObj_Dom = null;
		// AIO analyses use their own footer template; every other analysis type uses Footer.html.
		if(sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)) {
			footerObj_Dom = new DOMParse(SureCallTriageFrame.class.getClassLoader()
					.getResource("config/AIOFooter.html").getPath().replaceAll("%20", " "));
		}
		else {
			footerObj_Dom = new DOMParse(SureCallTriageFrame.class.getClassLoader()
					.getResource("config/Footer.html").getPath().replaceAll("%20", " "));
		}

		replaceAttributes = new HashMap<String,String>();
		footerObj_Dom.changeInnerHtmlFromMap(replaceAttributes);
		tempResource1 = "img[name=FooterImage]";
		tempResource2 = "config/reportImages/Agilent_logo.png";
		File footerFile = new File(SureCallTriageFrame.class.getClassLoader()
				.getResource(tempResource2).getPath().replaceAll("%20", " "));
		footerObj_Dom.changeTagAttribute(tempResource1, HTML.Attribute.SRC.toString(), footerFile.getAbsolutePath());
		// Header and footer are written as separate files in the temp directory, and their
		// absolute paths are then published in the context with flags marking them as added.
		footerObj_Dom.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+"Footer.html");
		DOMParse headerObj_Dom = new DOMParse(SureCallTriageFrame.class.getClassLoader()
				.getResource("config/Header.html").getPath().replaceAll("%20", " "));			
		headerObj_Dom.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+"Header.html");
		context.put("Header",new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),"Header.html").getAbsolutePath());
		context.put("IS_HEADER_ADDED", true);
		context.put("Footer", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),"Footer.html").getAbsolutePath());
		context.put("IS_FOOTER_ADDED", true);
		
		String Columns = null;
		//get the selected columns list here
		Columns = (String)MainApp.getLocalUserSetting().get( analysisStringType +"_REPORT_PROP_FILE_SELECTED_COLUMNS");
		List<String> colList = new ArrayList<String> (Arrays.asList(Columns.split(",")));
		
		// The 15 is used as the font-size value in every header and cell style of the variant
		// table.
		replaceVariantTable(reportTable,colList,obj_Dom,15);
		html_output_files = new ArrayList<String>();
		try {
			String htmlFile = null;
			tempResource3 = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Report.html").getAbsolutePath();
			renderReportFile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(tempResource3), "UTF-8"));
			// Lines are written as returned, with no separator added between them.
			for(String line : (ArrayList<String>) obj_Dom.getHtml())
			{
				renderReportFile.write(line);
			}
			htmlFile = tempResource3;
			if (htmlFile != null) {
				html_output_files.add(htmlFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (renderReportFile != null)
					renderReportFile.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		obj_Dom.flush();
		obj_Dom = null;
		System.gc();
		// Report.html is given both in the file list and as HTML_FILE, and the user's chosen save
		// path becomes PDF_FILE.
		context.put("HTML_OUTPUT_FILES", html_output_files);
		context.put("HTML_FILE",
				PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+"Report.html");
		context.put("PDF_FILE", saveFilePath.getPath());
		context.put("OPEN_CONFIRMATION", Boolean.TRUE);
		// The progress message is stored using the HTML COMMENT attribute object itself as the
		// key.
		context.put(HTML.Attribute.COMMENT,
				Messages.getMessage("GENERATE_PDF_REPORT_PBAR_MSG"));
		return true;
	}
	
	/**
	 * Replace Variant table
	 * 
	 * @param table
	 * @param columnList
	 * @param objDom
	 * @param tableFontSize
	 */
	private void replaceVariantTable(JTable table, List<String> columnList, DOMParse objDom,int tableFontSize) {
		// Matches table elements whose value attribute is VariantTable; anything other than
		// exactly one match prints a stack trace and leaves the template unchanged.
		Elements tables = objDom.select(HTML.Tag.TABLE +
				"[" + HTML.Attribute.VALUE+ "=VariantTable]");
		if (tables == null || tables.size() != 1) {
			new Exception("Invalid tables with id found. Invalid HTML")
			.printStackTrace();
			return;
		}
		Element table_Variant = tables.get(0);
		StringBuffer s = new StringBuffer();
		s.append("<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 "
				+ HTML.Attribute.WIDTH + "=100% ");
		// The column count comes from the selected list, not from the table, so each row emits at
		// most that many cells, in list order.
		int column_count = columnList.size();//get selected columns list count
		int column_header_count = 0;
		s.append((HTML.Attribute.STYLE + "='")
				+ "width:" + 99+ "%;" + ";"
				+ "table-layout:auto" + ";' ");
		s.append(">");
		String tableHeaderStyle_poster = "padding:5px;height:70px;text-align:left;color:#FFF;font-size:"+tableFontSize+";font-weight:normal;"
				+"background-color:#9FD172;";
		// The first header cell is rounded on the left, the last on the right and the rest use the
		// plain style; with one column, that single cell gets the left rounding.
		String tableHeaderStyle = "border-top-left-radius:15px;border-bottom-left-radius:15px;"+tableHeaderStyle_poster;
		String tableLastColumnStyle =  "border-top-right-radius:15px;border-bottom-right-radius:15px;"+tableHeaderStyle_poster;
		String tableOddColumnStyle_poster = "height: 30px;background-color:#ebf4ff;width:auto;word-break: break-word;font-size:"+tableFontSize+";padding: 5px;";
		String tableEvenColumnStyle_poster = "height: 30px;background-color:#E0EBCC;width:auto;word-break: break-word;font-size:"+tableFontSize+";padding: 5px;";
		
		boolean isSpotted = false;
		TableModel model = table.getModel();
		// The first pass over row 0 writes the header; after its last header cell, i is set to -1
		// so the loop increment returns to 0 and row 0 is then written as data. With rows 0 to 2
		// the output is the header, then rows 0, 1 and 2. With no rows, no header is written and
		// the table is empty.
		for (int i = 0; i < model.getRowCount(); i++) {

			// Only the header row carries the VARIANT_TABLE_HEADER_CLASS class.
			if((i == 0 && isSpotted == false)) {	
				s.append("<" + HTML.Tag.TR +" class='VARIANT_TABLE_HEADER_CLASS'"+">");
			}
			else {
				s.append("<" + HTML.Tag.TR +">");
			}

			for (int column = column_header_count; column < column_count; column++) {
				String tableCellValue = null;
				if ((i == 0 && isSpotted == false)) {
					String columnName = columnList.get(column);
					// A CHROM column is titled "Chr", because capitalize upper-cases only the
					// first letter of "chr".
					if(columnName.equalsIgnoreCase("CHROM")) {
						columnName = StringUtils.capitalize("chr");
					}
					if(column == 0) {
						s.append("<" + HTML.Tag.TH+" "+HTML.Attribute.STYLE + "='"+tableHeaderStyle+"'>"
								+ columnName+"</"+HTML.Tag.TH+">");
					}
					else if(column == column_count-1) {
						s.append("<" + HTML.Tag.TH+" "+HTML.Attribute.STYLE + "='"+tableLastColumnStyle+"'>"
								+ columnName+"</"+HTML.Tag.TH+">");	
					}
					else {
						s.append("<" + HTML.Tag.TH+" "+HTML.Attribute.STYLE + "='"+tableHeaderStyle_poster+"'>"
								+ columnName+"</"+HTML.Tag.TH+">");
					}
					// header row done: restart at the first data row
					if (column == column_count-1) {
						isSpotted = true;
						i = -1;
					}
				} else {
					// Each row's SUPPRESS value is parsed as a boolean; when its text is "true" in
					// any case, the row's tr is still written but gets no cells.
					Boolean isSuppressed = Boolean.valueOf(model.getValueAt(i, table
							.convertColumnIndexToModel(SureCallViewUtils
									.getTableIndexForColumnName(table,
											TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName()))).toString());
					if (!isSuppressed) {					
						
						String formatedData = "";
						String columnName = columnList.get(column);
						// The column is found by name in the view and then mapped to its model
						// index; an index of -1 gives an empty cell.
						int index = table.convertColumnIndexToModel(SureCallViewUtils
								.getTableIndexForColumnName(table,
										columnName));
						// A column named chr in any case gets the prefix added to its value, so 7
						// becomes "chr7".
						if(columnName.equalsIgnoreCase("chr")) {
							int actualChromIndex = table.convertColumnIndexToModel(SureCallViewUtils
									.getTableIndexForColumnName(table,
											columnName));
							
							if(actualChromIndex != -1) {
								formatedData = "chr"+ model.getValueAt(i, actualChromIndex);
							}
							else {
								formatedData = "";
							}
							tableCellValue = formatedData;
						}
						else {
							Object model_Data = null;
							if(index == -1) {
								formatedData = "";
							}
							else {
								model_Data = model.getValueAt(i, index);
								if (model_Data != null) {
									formatedData = model_Data.toString();
								}
							}

							tableCellValue = formatedData;
							if (tableCellValue == null) {
								tableCellValue = " ";
							} else {		
								TriageColumnType datatype  = TriageColumnType.STRING;
								// Unwraps the sorter to reach the underlying model and look up the
								// column's declared type by name; a column it does not know stays
								// STRING.
								SureCallTableModel baseTblModel = (SureCallTableModel)TableModelWrapperUtils.getActualTableModel(model, SureCallTableModel.class);
								if (baseTblModel != null) {
									TriageColumn col = (TriageColumn) baseTblModel.getTriageColumns().getNameColumnMap().get(columnName);
									if (col != null) {
										datatype = col.getDatatype();
									}
								}					
								// FORMATTED_DECIMAL values go through TriageUtil.formatDouble,
								// STRING values have XML special characters replaced, and other
								// types are written as their plain toString.
								if (datatype == TriageColumnType.FORMATTED_DECIMAL ) {
									if (model_Data != null) {
										tableCellValue = TriageUtil.formatDouble(model_Data);
									} else {
										tableCellValue = TriageUtil.formatDouble(tableCellValue);
									}
								} else if (datatype == TriageColumnType.STRING) {
									tableCellValue = GenePanelUtility.replaceXMLSpcialCharacters(tableCellValue);
								}
							}

							
						}
						// Styling alternates by model row index: even rows, including row 0, use
						// the even style and odd rows the odd style.
						if(i%2!=0) {

							s.append("<" + HTML.Tag.TD+" "+HTML.Attribute.STYLE + "='"+tableOddColumnStyle_poster+"'>" + tableCellValue + "</"+HTML.Tag.TD+">");
						}
						else {
							s.append("<" + HTML.Tag.TD+" "+HTML.Attribute.STYLE + "='"+tableEvenColumnStyle_poster+"'>" + tableCellValue + "</"+HTML.Tag.TD+">");	
						}
					}
				}

			}

		}
		s.append("</" + HTML.Tag.TABLE +  ">");
		// The built table replaces the inner HTML of the matched element, which is then given the
		// action "previewClinicalReport".
		table_Variant.html(s.toString());
		table_Variant.attr(HTML.Attribute.ACTION.toString(),
				"previewClinicalReport");
	}

}

/*
 * Builds an HTML mutation report from values the caller places in a chain Context: sample notes,
 * sample and reference details, summary text and the filtered variant table. A bundled HTML
 * template is loaded through DOMParse, and its named spans and paragraphs are filled from a
 * selector-to-HTML map. The page is then written to a UTF-8 file section by section. The head and
 * first body sections collect in the shared finalString buffer and are written once; the variant
 * table, summary, comments and footer then go straight to the same writer. writeSummaryFiles hands
 * finalString and that writer on to GenerateSummary, and afterwards the user may be offered to
 * open the file in a browser.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class GenerateMutationReportHtml extends Work {

	/**
	 * Read from the context key TABBED_CATEGORIES; it supplies the filtered variant rows for the
	 * table and is also passed to GenerateSummary.
	 */
	private SureCallTableModel mutationTableModel;
	private boolean isVariantReport = false;
	/**
	 * Maps a CSS selector in the template to the inner HTML that replaces the matching element's
	 * content; every entry is applied in one changeInnerHtmlFromMap call.
	 */
	private HashMap<String, String> replaceAttribute;
	// The final string that will written in the html file.
	StringBuffer finalString = new StringBuffer();
	/**
	 * Kept as a field because writeSummaryFiles passes the same job arguments to GenerateSummary.
	 */
	private SureCallJobArguements sjmArguments;
	/**
	 * Whether the table and summary keep only somatic variants; it is false when the context has
	 * no somaticFlag entry.
	 */
	private boolean somaticFlag = false;

	/**
	 * Returns false only when the output file cannot be opened; every later write failure is
	 * printed and the method still returns true.
	 */
	public boolean doJob(Context context) {
		
		System.out.println("Mutation Start : "+new Date());
		
		mutationTableModel = (SureCallTableModel) context.get("TABBED_CATEGORIES");

		String tstv = (String) context.get("tstv");
		String medianBaseQV = (String) context.get("MedianBaseQV");
		String sampleName = (String) context.get("sampleName");
		String categorizationUsed = (String) context.get("categorizationUsed");
		String sureCallVersion = Messages.getMessage(152608) + Messages.getMessage(150000);
		// Underscores become spaces and the text is upper-cased; a missing reportGeneratedBy entry
		// throws a NullPointerException here.
		String reportGeneratedBy = ((String) context.get("reportGeneratedBy")).replace("_", " ").toUpperCase();
		String summaryInformation = (String) context.get("summary_info");
		String additionalInformation = (String) context.get("comment_info");
		sjmArguments = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
		JobArguments jobArguments=sjmArguments.getJobArguements();
		jobArguments.getAnalysisType().toString();
		
		File outFile = (File) context.get("saveFilePath");
		
		// A path ending in "pdf" is swapped for an HTML file with the same base name, e.g.
		// /out/report.pdf becomes /out/report.html. This adjusted path is also the one later
		// opened in the browser.
		if(outFile.getAbsolutePath().endsWith("pdf")) {
			
			//New file name by removing ".pdf" i.e file1.html, file2.html
			String newOutfileStringName=outFile.getAbsolutePath().substring(0, outFile.getAbsolutePath().lastIndexOf("."))+".html";
			System.out.println(newOutfileStringName);
			outFile=new File(newOutfileStringName);
			
		}

		BufferedWriter out = null;
		String absolutePath = outFile.getAbsolutePath();
		try {
			// Opening errors are only printed; out then stays null and the check below ends the
			// job.
			out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(absolutePath), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (out == null) {
			hideProgressDialog();
			return false;
		}
		
		// Only the presence of the key matters, so even a stored Boolean.FALSE turns the
		// variant-report mode on.
		if (context.get("isVariantReport") != null) {
			isVariantReport = true;
		}
		if (context.get("somaticFlag") == null) {
			somaticFlag = false;
		} else {
			somaticFlag = (Boolean) context.get("somaticFlag");
		}
		String sampleGender=PipelineUtil.getSampleGender(jobArguments);
		String refGender=PipelineUtil.getReferenceGender(jobArguments);
		String referenceName = PipelineUtil.getReferenceName(jobArguments);
		String sampleID = (String)jobArguments.getJobProperties().get("SAMPLE_ID");
		@SuppressWarnings("unchecked")
		ArrayList<SampleNoteEntity> sampleNotesArray = (ArrayList<SampleNoteEntity>) context.get("sampleNotes");

		// One styled p element is reused for every note: its inner HTML is replaced and its
		// serialized form appended, so each note becomes a separate paragraph with the same style.
		Element pElement = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
		pElement.attr(HTML.Attribute.STYLE.toString(), "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");
		Element brTag = new Element(Tag.valueOf(HTML.Tag.BR.toString()),"");	
	
		
		StringBuffer sampleNote= new StringBuffer();
        
		// The sampleNotes entry must be non-null, and only notes flagged to show in the report are
		// added.
		for (SampleNoteEntity sampleNoteEntity : sampleNotesArray) {
			if(sampleNoteEntity.isShowInReport()){
				
				StringBuffer tempBuffer= new StringBuffer();
				// break long notes into lines of 175 characters
	            String[] sampleNotesString=sampleNoteEntity.getNote().replace("\n", "").split("(?<=\\G.{175})");
	            
	        	if(sampleNotesString.length>1){
	            	
	            	for(String notes: sampleNotesString){
	            		tempBuffer.append(notes+brTag.toString());
	            	}
	            	pElement.html(tempBuffer.toString());
	            }
	        	else{
	        		// A note of 175 characters or fewer, after newlines are removed, is used as
	        		// stored, newlines included.
	        		pElement.html(sampleNoteEntity.getNote());
	            	
	            }
	        	sampleNote.append(pElement);
			}
		}

		String cannedFile = "config/HtmlMutationReport.html";
		// The template is found on the classpath, and %20 is turned back into a space so that a
		// path with spaces can be opened as a file.
		DOMParse page = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource(cannedFile).getPath().replaceAll("%20", " "));
		// The selected columns come from the local user setting "<analysis
		// type>_REPORT_PROP_FILE_SELECTED_COLUMNS" as a comma-separated list; a missing setting
		// fails at the split below.
		String selectedColumnsString = (String) MainApp.getLocalUserSetting().get(((AnalysisType) context.get("ANALYSIS_TYPE")) + "_REPORT_PROP_FILE_SELECTED_COLUMNS");
		
		ArrayList<String> selectedColumns = new ArrayList<String>(Arrays.asList(selectedColumnsString.split(",")));
		replaceAttribute = new HashMap<String, String>();
		replaceAttribute.put("span[name=SampleNotes1]", sampleNote.toString());
		// Only the text before the first backslash is kept, e.g. "A\B" gives "A".
		replaceAttribute.put("span[name=PreparedBy]", reportGeneratedBy.split("\\\\") [0]);
		
		String date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
		
		// One green span is reused as the label of each line: it is given new text, serialized,
		// then followed by a tab, the value and a br. The reference-name and reference-gender
		// lines appear only when referenceName is non-null.
		Element spanElement = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		spanElement.attr(HTML.Attribute.STYLE.toString(), "color: green;font-family: AgilentFont;");
		StringBuffer stringbuf=new StringBuffer();
		spanElement.html(Messages.getMessage("sampleName")+":");
		stringbuf.append(spanElement.toString()+"\t"+ sampleName + brTag.toString());
		
		if (referenceName != null ) {
			spanElement.html(Messages.getMessage("REFERENCE_NAME")+":");
			stringbuf.append(spanElement.toString()+"\t"+ referenceName + brTag.toString());
		}
		spanElement.html(Messages.getMessage(151063));
		stringbuf.append(spanElement.toString()+"\t"+date+ brTag.toString());
		spanElement.html(Messages.getMessage(152684)+":");
		stringbuf.append(spanElement.toString()+"\t"+sampleGender+ brTag.toString());
		
		if (referenceName != null) {
			spanElement.html(Messages.getMessage(152685)+":");
			stringbuf.append(spanElement.toString()+"\t"+refGender+brTag.toString());
		}
		spanElement.html(Messages.getMessage(152508)+":");
		stringbuf.append(spanElement.toString()+"\t"+sjmArguments.getJobArguements().getGenomeBuild()+brTag.toString());
		spanElement.html(Messages.getMessage(151064));
		stringbuf.append(spanElement.toString()+"\t"+tstv+brTag.toString());
		spanElement.html(Messages.getMessage(151065));
		stringbuf.append(spanElement.toString()+"\t"+medianBaseQV+brTag.toString());
		
		// For AIO analyses, a clone.properties file in the job folder adds a Clone Fraction line
		// from CLONE_FRACTION. If the file is absent or cannot be loaded, the line is left out.
		if (sjmArguments.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)) {
			String clonePropertyFileName="clone.properties";
			File clonePropertyFile = new File(sjmArguments.getJobArguements().getJobFolder(), clonePropertyFileName);
			if (clonePropertyFile.exists()) {
				Properties properties = new Properties();
				try {
					properties.load(new FileInputStream(new File(sjmArguments.getJobArguements().getJobFolder(), clonePropertyFileName)));
					String clonePercentage=properties.getProperty("CLONE_FRACTION");
					spanElement.html("Clone Fraction:");
					stringbuf.append(spanElement.toString()+"\t"+clonePercentage+brTag.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		replaceAttribute.put("p[name=SampleInformation]", stringbuf.toString());
		
		replaceAttribute.put("span[name=CategorizationUsed]", categorizationUsed);
		replaceAttribute.put("span[name=SureCallVersion]", sureCallVersion);
		// These fields and the title image are filled only for a mutation report; in
		// variant-report mode their template elements keep their original content.
		if (!isVariantReport) {
			replaceAttribute.put("p[name=Summary]", summaryInformation);
			String mutationTitleImage=ReportUtil.convertFileToBase64String(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/surecall-mutationreport.png").getPath().replaceAll("%20", " "));
			page.changeTagAttribute("img[name=mutationTitleImage]", HTML.Attribute.SRC.toString(), "data:image/png;base64,"+mutationTitleImage);
			replaceAttribute.put("p[name=AdditionalComments]", additionalInformation);
			replaceAttribute.put("span[name=ReportGeneratedBy]", reportGeneratedBy);
		}
		
		page.changeInnerHtmlFromMap(replaceAttribute);
		// The footer logo is embedded as a base64 data URI so the HTML file carries the image
		// itself.
		String footerImage=ReportUtil.convertFileToBase64String(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " "));
		page.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(), "data:image/png;base64,"+footerImage);
		
		
		String header1 = "@font-face ";
		String font = " font-family: ";
		String src = " src: url( ";
		
	
		Element styleElement = page.select(HTML.Attribute.STYLE.toString()).first();
		Element scriptElement = page.select(HTML.UnknownTag.SCRIPT.toString()).first();

		// The head is assembled by hand: three @font-face rules point at font files on the
		// classpath, then the template's own style and script elements follow.
		finalString.append("<html>");
		finalString.append("<head>");
		finalString.append("<style type=\"text/css\">");
		finalString.append(header1 + " { " + font + "AgilentFont;" + src +SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/"+"AgC.TTF").getPath()  + ") } ");
		finalString.append(header1 + " { " + font + "AgilentFontBold;" + src + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/"+"AgCBd.TTF").getPath() + ") } ");
		finalString.append(header1 + " { " + font + "AgilentFontItalic;" + src + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/"+"AgCI.TTF").getPath() + ") } ");
		finalString.append("</style>");
	
		//CSS Style Tag
		finalString.append(styleElement.toString().replace("<style type=\"text//css\">",""));
		//JAVA Script Tag
		finalString.append(scriptElement.toString()+"\n");
		finalString.append("</head>\n");

		finalString.append(page.select("#mutationImage").get(0).toString());

		String isReleaseVersion=PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		// The background image is used only when the IS_NOT_RELEASED_VERSION property parses as
		// true; both body tags call getPdfInfo on load.
		if(isReleaseVersion!=null && Boolean.valueOf(isReleaseVersion)){
			// if not release version put the background image name "not a release version"
			String notAReleaseImage=ReportUtil.convertFileToBase64String(GenerateMutationReportHtml.class.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " "));
			if (page != null) {
		        
				finalString.append("<body "+ HTML.Attribute.BACKGROUND.toString() + "='data:image/png;base64,"+notAReleaseImage+"' onload=\"getPdfInfo();\"> \n");
				
			}
				
		}else{
			finalString.append("<body onload=\"getPdfInfo();\"> \n");
		}
		
		//preparedBy Tag
		Element preparedByCssTag = page.select(".preparedBy").get(0);
		//sampleInformation Tag
		Element sampleInformationCssTag = page.select(".sampleInformation").get(0);
		//Summary Tag
		Element summaryCssTag = page.select(".summary").get(0);
		//sampleNotes Tag
		Element sampleNotesCssTag = page.select(".SampleNotes").get(0);
			
		// Written in this order whatever the template's layout: prepared-by, sample information,
		// sample notes, then summary.
		finalString.append(preparedByCssTag.toString());
		finalString.append(sampleInformationCssTag.toString());
		finalString.append(sampleNotesCssTag.toString());
		finalString.append(summaryCssTag.toString());
		
		try {
			// finalString reaches the file only here; everything written after this goes to out
			// directly.
			out.write(finalString.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// DOMParse streams the table rows into out itself, using the rows filtered by the selected
		// columns and the somatic flag.
		page.replaceVariantTable(mutationTableModel.getFilteredVariantEntries(selectedColumns,somaticFlag), selectedColumns, out);
	
		
		Element element=page.select("#VARIANT_DESCRIPTION_TABLE_HEADING").get(0);
		try {
			out.write(element.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Writes the summary sections after the variant description heading, to the same writer.
		writeSummaryFiles(page, false,out);
		
		//additionalComments and ReportGeneratedBy.tag
		try {
			out.write(page.select("#addtionalComment").get(0).toString());
			out.write(page.select("#reportGenerateBy").get(0).toString());
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		System.gc();
		
		try {
			out.write(page.select(".footer").get(0).toString());
			System.out.println("footer Written");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The page is flushed before out is closed, and the file is complete only after the close.
		page.flush();
		if(out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		System.gc();
		
		System.out.println("Mutation End : "+new Date());
		
		// A missing isSignedOffCalled entry counts as false. The progress dialog is hidden before
		// any prompt appears.
		boolean isSignedOffCalled = (Boolean)(context.get("isSignedOffCalled") == null ? false : context.get("isSignedOffCalled"));
		hideProgressDialog();
		if (!isSignedOffCalled) {

			int n = JOptionPane.showConfirmDialog(null, Messages.getMessage(150403)
					+ " " + Messages.getMessage(150494), Messages.getMessage(150487), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		
			if (n == JOptionPane.YES_OPTION) {
				try {
					BrowserLauncher.openURL("file://"+outFile.getAbsolutePath());
				} catch (IOException exe) {
					exe.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds a GenerateSummary from the shared job arguments, table model and finalString buffer,
	 * sets its somatic filter and the parsed template, then has it write to the same open writer;
	 * isThirdSample is passed through unchanged.
	 */
	private void writeSummaryFiles(DOMParse mutationDescriptionDocument, boolean isThirdSample,BufferedWriter out) {
		GenerateSummary summaryInfo = new GenerateSummary(sjmArguments, true, mutationTableModel, false, finalString);
		summaryInfo.setFilterInSomaticVariants(somaticFlag);
		summaryInfo.mutationDescriptionDocument = mutationDescriptionDocument;
		summaryInfo.writeSummaryFiles(isThirdSample, false,out);
	}
	
	/**
	 * Shortens the display width of a comma-separated list of column names. A name over 15
	 * characters with no space has its underscores turned into spaces; failing that, its hyphens;
	 * failing both, it is cut into 15-character chunks joined by spaces. Shorter names, and names
	 * that already contain a space, stay unchanged.
	 */
	private String updateSelectedColumnsNamesForLengthAdjustment(String selectedColumns) {
		String adjustedSelectedColumnNames = "";
		String[] selectedColumnsArray = selectedColumns.split(",");
		for (int i = 0; i < selectedColumnsArray.length; i++) {
			String selectedColumnName = selectedColumnsArray[i];
			if (selectedColumnName.length() > 15 && !selectedColumnName.contains(" ")) {
				if (selectedColumnName.contains("_")) {
					selectedColumnName = selectedColumnName.replace("_", " ");
				} else if (selectedColumnName.contains("-")) {
					selectedColumnName = selectedColumnName.replace("-", " ");

				} else {
					// insert a space after every 15 characters
					StringBuilder buffer = new StringBuilder();
					int temp = 15;
					// Trace for a 20-character name: temp 15 is less than 20, so characters 0 to
					// 15 plus a space are added and temp becomes 30. Since 20 <= 30, characters 15
					// to 20 are added, giving "ABCDEFGHIJKLMNO PQRST".
					while (temp < selectedColumnName.length()) {
						buffer.append(selectedColumnName.substring(temp - 15, temp) + " ");
						temp = temp + 15;
					}
					if (selectedColumnName.length() <= temp) {
						buffer.append(selectedColumnName.substring(temp - 15, selectedColumnName.length()));
					}
					selectedColumnName = buffer.toString().trim();
				}
			}
			adjustedSelectedColumnNames += selectedColumnName + ",";
		}
		// Every name is followed by a comma, so lastIndexOf always finds one and the trailing
		// comma is cut; an empty input yields an empty string.
		String finalString = adjustedSelectedColumnNames.substring(0, adjustedSelectedColumnNames.lastIndexOf(","));
		return finalString;
	}


}

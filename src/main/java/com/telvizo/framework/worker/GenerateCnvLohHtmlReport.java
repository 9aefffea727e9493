/*
 * Builds an HTML report of copy-number results from a classpath HTML template and writes it as
 * UTF-8 to the file given in the context. doJob reads its inputs from the context into fields and
 * picks the template by analysis type. It then fills a selector-to-HTML map and applies it through
 * DOMParse in two passes: first the content spans (preparer, sample information, notes, counts),
 * then the style element (font rules, optional watermark, original style). Images are set
 * separately. The footer logo is embedded as base64, while the title image and a genome view PNG
 * saved to the temp directory are referenced by absolute path. The selected table columns are
 * filled in last, before the HTML lines are written out. escapeText escapes user-supplied text
 * before it goes into the markup.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.image.BufferedImage;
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
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JTable;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class GenerateCnvLohHtmlReport extends Work {

	private SureCallTableModel tableModel;
	private JTable table;
	private String categorizationUsed;
	private String sampleName;
	private String analysisMethodUsed;
	private String designName;
	private SureCallGenomeBrowser genomeDisplay;
	private String referenceName;
	private  AnalysisType analysisType;
	private SureCallJobArguements sureCallJobArguements;
	/**
	 * Maps a jsoup-style selector to the inner HTML it gets. It is filled for the content pass,
	 * then cleared and refilled with the single style entry for the second pass.
	 */
	private HashMap<String,String> replaceAttributes;
	/**
	 * Collects the CSS for the style element: three font-face rules, the optional watermark
	 * background, then the template's original style element.
	 */
	private StringBuffer sampleString = new StringBuffer();
	private String reportGeneratedBy;
	private JobArguments jobArguments;

	@SuppressWarnings("resource")
	public boolean doJob(Context context) {
		this.tableModel = (SureCallTableModel) context.get("TABLE_MODEL_CNV");
		File destinationHtmlFile = (File) context.get("FILE_PATH");
		table = (JTable) context.get("TABLE_CNV");
		sureCallJobArguements = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
		// The SURE_CALL_JOB_ARGUEMENTS entry must be present, since its job arguments are read
		// without a null check.
		jobArguments = sureCallJobArguements.getJobArguements();
		// This local hides the field but holds the same object, so both names read the same job
		// arguments.
		JobArguments jobArguments = sureCallJobArguements.getJobArguements();
		// This String local hides the AnalysisType field. It later forms the prefix of the
		// user-setting key for the selected columns.
		String analysisType = jobArguments.getAnalysisType().toString();
		categorizationUsed = (String) context.get("categorizationUsed");
		analysisMethodUsed = (String) context.get("ANALYSIS_METHOD_NAME");
		sampleName = (String) context.get("SAMPLE_NAME_CNV");
		designName = (String) context.get("DESIGN_NAME");
		String sampleGender = PipelineUtil.getSampleGender(jobArguments);
		String referenceGender = PipelineUtil.getReferenceGender(jobArguments);
		referenceName = PipelineUtil.getReferenceName(jobArguments);
		genomeDisplay = (SureCallGenomeBrowser) context.get("GENOME_DISPLAY");

		// A missing flag counts as false.
		boolean isSignedOffCalled =  (context.get("isSignedOffCalled") == null) ? false
				: ((Boolean) context.get("isSignedOffCalled")).booleanValue(); 

		reportGeneratedBy = (String) context.get("reportGeneratedBy");  
		DOMParse processXMl = null;
		// The AIO analysis type uses cnvReport.html, and every other type uses cnvLohReport.html.
		// The "%20" replacement turns the resource URL path into a file path.
		if(this.sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)){
			processXMl = new DOMParse(SureCallTriageFrame.class.getClassLoader()
					.getResource("config/cnvReport.html").getPath().replaceAll("%20", " ")); 
		}else{
			processXMl = new DOMParse(SureCallTriageFrame.class.getClassLoader()
					.getResource("config/cnvLohReport.html").getPath().replaceAll("%20", " "));  
		}

		
    //construct map for all tag attributes value need to set for display		
		replaceAttributes = new HashMap<String, String>();
		// PreparedBy gets the text before the first backslash, so "ab\cd" gives "ab" and a value
		// without a backslash is kept whole. reportGeneratedBy must be present, because split is
		// called on it.
		replaceAttributes.put("span[name=PreparedBy]", 
				escapeText(reportGeneratedBy.split("\\\\")[0]));
		replaceAttributes.put("span[name=ReportGeneratedBy]", escapeText(reportGeneratedBy));

		String reportDate = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
		// span and spnBr are reused as templates. span's inner HTML is replaced before each label,
		// and toString serializes its state at that moment, so each appended copy keeps its own
		// label.
		Element span = new  Element(
				Tag.valueOf(HTML.Tag.SPAN
						.toString()),"");
		Element spnBr = new  Element(
				Tag.valueOf(HTML.Tag.BR
						.toString()),"");
		
		
		// One paragraph element is reused for every note. Its content is replaced and then
		// appended through toString, so each note is serialized separately.
		Element note = new  Element(
				Tag.valueOf(HTML.Tag.P
						.toString()),"");
		note.attr(HTML.Attribute.STYLE.toString(), "background-color:#E0EBCC;" +
				"font-family: AgilentFont;" +
				"-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");
		
		
		StringBuffer sampleInfo = new StringBuffer();

		String jobId = (String) jobArguments.getJobProperties().get("SAMPLE_ID");
		ArrayList  sampleNotes = (ArrayList) context.get("sampleNotes");
		StringBuffer sampleNotePlusJobNote = new StringBuffer();
		// sampleNotes must be a non-null list of SampleNoteEntity. Only notes marked to show in
		// the report are included.
		for (SampleNoteEntity sampleNote : (ArrayList<SampleNoteEntity>)sampleNotes) {
			if (sampleNote.isShowInReport()) {
				StringBuffer sb1 = new StringBuffer();
				String valueToWrite = sampleNote.getNote().replace("\n", "");
				// break the note into rows of at most 175 characters
				final String[] valueRows= valueToWrite.split("(?<=\\G.{175})");
				
				// A 400-character note splits into rows of 175, 175 and 50, which are escaped and
				// joined with br tags. A note of 175 characters or fewer takes the else branch,
				// which escapes the original note with its newlines still in it.
				if(valueRows.length > 1){
					for (String bufferFormater : valueRows) {
						sb1.append(escapeText(bufferFormater)+spnBr.toString());
					}
					note.html(sb1.toString());
				} else {
					note.html(escapeText(sampleNote.getNote()));
				}
				
				sampleNotePlusJobNote.append(note);
			}        
		}

		span.attr(HTML.Attribute.STYLE.toString(), "color: green;"+
				"font-family: AgilentFont;");
		
		span.html(Messages.getMessage("sampleName")+":");
		// The sample name and design name are escaped. The date, genders and genome build are
		// appended as they are.
		sampleInfo.append(span.toString() + "\t" + escapeText(sampleName)+spnBr.toString());
		// The reference name row and the reference gender row are added only when their values are
		// non-null.
		if (referenceName != null) {
			span.html(Messages.getMessage(151784)
					+ ":");
			sampleInfo.append(span.toString() + "\t" + escapeText(referenceName)+spnBr.toString());
		}
		span.html(Messages.getMessage(151063));
		sampleInfo.append(span.toString() + "\t" + 
				reportDate+spnBr.toString());


		span.html(Messages.getMessage(152684) + ":");
		sampleInfo.append(span.toString() + "\t" + 
				sampleGender+spnBr.toString());

		if (referenceGender != null) {
			span.html(Messages.getMessage(152685)
					+ ":");
			sampleInfo.append(span.toString() + "\t" + referenceGender+spnBr.toString());
		}
		 
		span.html(Messages.getMessage(152508) + ":");
		sampleInfo.append(span.toString() + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild()+spnBr.toString());
		
		span.html(Messages.getMessage(150350) + ":");
		sampleInfo.append(span.toString() + "\t" + escapeText(designName)+spnBr.toString());

		String cloneFraction = null;
		// The clone fraction row appears only for AIO jobs whose folder holds clone.properties. A
		// load failure is printed and the row is skipped. A missing CLONE_FRACTION key appends the
		// text "null".
		if(this.sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)){
			String cloneFileName = "clone.properties";
			if(new File(this.sureCallJobArguements.getJobArguements().getJobFolder(),cloneFileName).exists()){
				Properties prop = new Properties();
				try{
					prop.load(new FileInputStream(new File(this.sureCallJobArguements.getJobArguements().getJobFolder(),cloneFileName)));
					cloneFraction = prop.getProperty("CLONE_FRACTION");
					span.html("Clone Fraction:");
					sampleInfo.append(span.toString() + "\t" + cloneFraction+spnBr.toString());
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		replaceAttributes.put("p[name=SampleInformation]", sampleInfo.toString());
		replaceAttributes.put("span[name=SampleNotes1]", sampleNotePlusJobNote.toString());
		String title = null;
		String staticalString = TriageUtil.getTypeCountString(tableModel, 
				(FilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class));

		// The text from the last comma onward is dropped, so "a, b, c" becomes "a, b". The count
		// string must contain a comma, or substring throws.
		title = staticalString.substring(0, staticalString.lastIndexOf(","));

		replaceAttributes.put("span[name=COUNT_STATS]", "<B>"+title+"</B>");
		
		//apply the span replacements
		processXMl.changeInnerHtmlFromMap(replaceAttributes);

		String src = SureCallTriageFrame.class.getClassLoader()
				.getResource("config/reportImages/Agilent_logo.png")
				.getPath().replaceAll("%20", " ");

		// The logo is embedded as a data URI, so the saved HTML does not depend on the resource's
		// location.
		String base64String = ReportUtil.convertFileToBase64String(src);

		processXMl.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(), 
				"data:image/png;base64," 
				+ base64String);



		String firstPartCssStyle = "@font-face ";
		String fontSource =" font-family: ";
		String srcSetence =" src: url( ";
		// The style element is read after the first pass. Its serialized markup is appended after
		// the generated rules, and the combined text then replaces its inner HTML in the second
		// pass.
		Element style = processXMl.select(HTML.Attribute.STYLE.toString()).first();
		// The font URLs use the raw resource path, without the "%20" replacement applied to the
		// image paths.
		sampleString.append(firstPartCssStyle+" { "+fontSource+"AgilentFont"+";"+
				srcSetence+
				SureCallTriageFrame.class.getClassLoader()
				.getResource("config/Fonts/AgC.TTF")
				.getPath()+") } ");

		sampleString.append(firstPartCssStyle+" { "+fontSource+"AgilentFontBold"+";"+
				srcSetence+
				SureCallTriageFrame.class.getClassLoader()
				.getResource("config/Fonts/AgCBd.TTF")
				.getPath()+") } ");


		sampleString.append(firstPartCssStyle+" { "+fontSource+"AgilentFontItalic"+";"+
				srcSetence+
				SureCallTriageFrame.class.getClassLoader()
				.getResource("config/Fonts/AgCI.TTF")
				.getPath()+") } ");

		// The watermark is added only when the property is present and Boolean.valueOf reads it as
		// true, which ignores case.
		String isSignOf = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");

		// condition for release watermark
		if (isSignOf != null && Boolean.valueOf(isSignOf)) {
			String path = GenerateMutationReport.class.getResource(
					"/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " ");
			String base64StringSignOff = ReportUtil.convertFileToBase64String(path);
			if(processXMl!=null){
				sampleString.append("body { background-image : url(data:image/png;base64," 
						+ base64StringSignOff
						+ ") }");
			}
		}
		sampleString.append(style.toString());

		//now replace all this attribute set for style
		replaceAttributes.clear();
		replaceAttributes.put(HTML.Attribute.STYLE.toString(), sampleString.toString());
		processXMl.changeInnerHtmlFromMap(replaceAttributes);
		
// The title image follows the same AIO rule as the template choice and is referenced by absolute
// file path, not embedded.
if(this.sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)){
	processXMl.changeTagAttribute("img[name=cnvLohTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader()
			.getResource("config/reportImages/surecall-CnvReport.png")
			.getPath().replaceAll("%20", " ")).getAbsolutePath());
}else{
	processXMl.changeTagAttribute("img[name=cnvLohTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader()
      			.getResource("config/reportImages/surecall-CnvLohReport.png")
      			.getPath().replaceAll("%20", " ")).getAbsolutePath());
}


BufferedImage listImageSize = genomeDisplay.getImageListForListOfChromosomes();
// The genome view is written to a file name unique to this report in the temp directory, so
// reports do not share an image. The HTML refers to this path, so the file must stay in place.
File genomeView = new File(PipelineUtil
		.getProperty("APPLICATION_TEMP_DIR"),
		"genomeView_" + UUID.randomUUID().toString() + ".png");
try {
	// A failed write is only printed. The HTML still points at the path below.
	ImageIO.write(listImageSize, "png", genomeView);
} catch (IOException e1) {
	e1.printStackTrace();
}

String path = genomeView.getAbsolutePath();
processXMl.changeTagAttribute("img[name=genomeViewImage]", HTML.Attribute.SRC.toString(), path);


String cnvLohReportHeaderDetails = null;

// The key is the analysis type string followed by "_CNV_LOH_REPORT_PROP_FILE_SELECTED_COLUMNS".
// The setting must exist, since split is called on it.
cnvLohReportHeaderDetails = (String)MainApp.getLocalUserSetting().get(analysisType+"_CNV_LOH_REPORT_PROP_FILE_SELECTED_COLUMNS");

// The comma-separated setting gives the column order. The model returns one map per row keyed by
// these column names, and those rows fill the template's variant table.
ArrayList<String> cnvLohReportSelectedColumns = new ArrayList<String>(Arrays.asList(cnvLohReportHeaderDetails.split(",")));

java.util.List<java.util.Map<String, String>> variantEntries = tableModel.getVariantEntries(cnvLohReportSelectedColumns);
processXMl.replaceVariantTable(variantEntries, cnvLohReportSelectedColumns, null);

BufferedWriter writer = null;
try {
	// Each line from getHtml is written as it is, with no separator added.
	ArrayList<String> list = processXMl.getHtml();
	String destinationPath = destinationHtmlFile.getAbsolutePath();
	writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
			destinationPath), "UTF-8"));
	for (String inputLine : list) {
		writer.write(inputLine);
	}
} catch (IOException e) {
	e.printStackTrace();
	// A write failure, or a failure while closing the writer, makes the method return false.
	return false;
}

finally {   
	try {
		if (writer != null) {
			writer.close();
		}
	} catch (IOException e) {
		e.printStackTrace();
		return false;
	}
}
// After the file is written, the parser is flushed, the reference is dropped and garbage
// collection is requested to release the document's memory.
processXMl.flush();
processXMl = null;
System.gc(); 

return true; 
	}

	/**
	 * Escapes text through jsoup. For example, "a<b" gives "a&lt;b", and null becomes "null"
	 * through String.valueOf.
	 */
	private static String escapeText(String value) {
		Element holder = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		holder.text(String.valueOf(value));
		return holder.html();
	}
}

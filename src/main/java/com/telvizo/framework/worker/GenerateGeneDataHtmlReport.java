/*
 * Builds a gene-level HTML report for a two-sample job and streams it to a file, then may offer to
 * open it in a browser. doJob reads sample, design and user details from the command context and
 * fills a DOMParse template by CSS selector. It then builds the head and opening blocks in the
 * sampleString buffer, writes them, and lets DOMParse write the summary and variant tables into
 * the same writer before the closing blocks. The writer stays open from the first write until the
 * footer, so these steps must run in this order. loadSummaryFile supplies the rows of the first
 * table from the job's Summary.txt.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.AIOSummaryEntry;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.loader.SummaryFileIterator;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.AIOSureCallDataFile;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.utils.ReportUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.StreamSupport;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * A Work step that takes everything it needs from the commons-chain Context; the keys it reads
 * must be set by earlier steps.
 */
public class GenerateGeneDataHtmlReport extends Work {

	private SureCallTableModel surecallTableModel;
	/**
	 * Only ever set to true, by the presence of the isVariantReport key; nothing in this class
	 * sets it back to false.
	 */
	private boolean isVariantReport = false;
	private HashMap<String, String> map;
	/**
	 * Holds the head and opening body markup before the first write; it is an instance field and
	 * is not cleared between calls.
	 */
	StringBuffer sampleString = new StringBuffer();
	private SureCallJobArguements sureCallJobArguements;
	public static boolean isGeneDataReport = true;

	@Override
	public boolean doJob(Context ctx) {
		System.out.println("Gene Data : " + new Date());

		surecallTableModel = (SureCallTableModel) ctx
				.get("TABBED_CATEGORIES");

		String preparedBy, sampleName, matchedNormal = "", designID = "";
		String gender1 = "";
		String gender2 = "";
		String sampleType1 = "";

		sampleName = ((String) ctx.get("sampleName"));

		// Underscores become spaces and the result is upper-cased, e.g. "lab_user" becomes "LAB
		// USER".
		preparedBy = (((String) ctx.get("reportGeneratedBy"))
				.replace("_", " ")).toUpperCase();
		sureCallJobArguements = (SureCallJobArguements) ctx
				.get("SURE_CALL_JOB_ARGUEMENTS");
		JobArguments jobArguements = sureCallJobArguements.getJobArguements();

		AIOSureCallDataFile sureCallDataFile = (AIOSureCallDataFile) jobArguements
				.getSureCallDataFile();
		// Expects at least two samples; with fewer, get(1) throws IndexOutOfBoundsException.
		AbstractSureCallDataFile sample1 = (AbstractSureCallDataFile) sureCallDataFile
				.getAioSamples().get(0);
		AbstractSureCallDataFile sample2 = (AbstractSureCallDataFile) sureCallDataFile
				.getAioSamples().get(1);

		String sampleName2 = sample2.getSampleInfo().getSampleName();
		// GENDER, IS_MATCHED_NORMAL and SAMPLE_DATA_TYPE must be present, since toString on a
		// missing value throws NullPointerException.
		gender1 = sample1.getSampleProperties().get("GENDER").toString();
		gender2 = sample2.getSampleProperties().get("GENDER").toString();

		matchedNormal = sureCallDataFile.getSampleProperties()
				.get("IS_MATCHED_NORMAL").toString();

		// DESIGN_ID is optional; a missing value becomes an empty string two steps later.
		designID = sureCallDataFile.getDesignInfo().get("DESIGN_ID") != null ? sureCallDataFile
				.getDesignInfo().get("DESIGN_ID").toString() : null;
		sampleType1 = sample1.getSampleProperties().get("SAMPLE_DATA_TYPE")
				.toString();
		designID = (designID == null ? "" : designID);
		
		File saveFile = (File) ctx.get("saveFilePath");
		// A PDF target is swapped for an HTML file beside it, e.g. "/out/run.pdf" becomes
		// "/out/run.html"; the check is case-sensitive.
		if (saveFile.getAbsolutePath().endsWith("pdf")) {
			String path = saveFile.getAbsolutePath().substring(0,
					saveFile.getAbsolutePath().lastIndexOf(".")) + ".html";
			System.out.println(path);
			saveFile = new File(path);
		}
		
		
		BufferedWriter writer = null;
		String absolutePath = saveFile.getAbsolutePath();
		// Written as UTF-8; if the file cannot be opened, the progress dialog is hidden before
		// returning false.
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(absolutePath), "UTF-8"));

		} catch (UnsupportedEncodingException | FileNotFoundException e1) {
			e1.printStackTrace();
			hideProgressDialog();
			return false;
		}
		
		// Only the presence of the key counts, so a stored Boolean false still selects the variant
		// layout.
		if (ctx.get("isVariantReport") != null) {
			isVariantReport = true;
		}

		ArrayList<SampleNoteEntity> notes = (ArrayList<SampleNoteEntity>) ctx
				.get("sampleNotes");
		// A single paragraph element is reused for every note; html() replaces its content each
		// time, and appending its current markup to noteString gives each shown note its own
		// paragraph.
		final Element consent = new Element(Tag.valueOf(HTML.Tag.P.toString()),
				"");
		consent.attr(
				HTML.Attribute.STYLE.toString(),
				"background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;"
						+ "AgilentFont;-webkit-margin-before: 0.2em;");

		Element br = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");

		StringBuffer noteString = new StringBuffer();

		for (SampleNoteEntity sampleNote : notes) {

			if (sampleNote.isShowInReport()) {

				StringBuffer sb = new StringBuffer();
				String note = sampleNote.getNote();
				note = note.replace("\n", "");
				// Break the note into chunks of 175 characters
				String lines[] = note.split("(?<=\\G.{" + 175 + "})");
				if (lines.length > 1) {
					for (String line : lines) {
						sb.append(escapeText(line) + br.toString());
					}
					consent.html(sb.toString());
				} else {
					// A note of 175 characters or fewer is taken from the original text, so its
					// newlines are not stripped.
					consent.html(escapeText(sampleNote.getNote()));
				}
				noteString.append(consent);

			}
		}

		// The template is found on the classpath; %20 is turned back into spaces so the URL path
		// works as a file path.
		DOMParse report = new DOMParse(SureCallTriageFrame.class
				.getClassLoader()
				.getResource("config/HtmlGeneDataReport.html").getPath().replaceAll("%20", " "));
		map = new HashMap<>();
		map.put("span[name=SampleNotes1]", noteString.toString());
		// Keeps only the text before the first backslash, e.g. "LAB\USER" gives "LAB".
		map.put("span[name=PreparedBy]", escapeText(preparedBy.split("\\\\")[0]));

		String dateStamp = (GenePanelDateUtil.getDateFormat("dd MMM yyyy"))
				.format(new Date());

		// The same green label span is reused for every row; each row is label, tab, escaped value
		// and a line break.
		final Element span = new Element(
				Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		span.attr(HTML.Attribute.STYLE.toString(),
				"color: green;" + "font-family: AgilentFont;");
		StringBuffer sFill = new StringBuffer();
		span.html(Messages.getMessage("sampleName") + ":");
		sFill.append(span.toString() + "\t" + escapeText(sampleName) + br.toString());

		span.html(Messages.getMessage(151784) + ":");
		sFill.append(span.toString() + "\t" + escapeText(sampleName2) + br.toString());

		span.html(Messages.getMessage(152683) + ":");
		sFill.append(span.toString() + "\t" + escapeText(matchedNormal) + br.toString());

		span.html(Messages.getMessage(150829) + ":");
		sFill.append(span.toString() + "\t" + escapeText(designID) + br.toString());

		span.html(Messages.getMessage(152684) + ":");
		sFill.append(span.toString() + "\t" + escapeText(gender1) + br.toString());

		span.html(Messages.getMessage(152685) + ":");
		sFill.append(span.toString() + "\t" + escapeText(gender2) + br.toString());

		span.html(Messages.getMessage("SAMPLE_TYPE") + ":");
		sFill.append(span.toString() + "\t" + escapeText(sampleType1) + br.toString());

		span.html(Messages.getMessage(152508) + ":");
		sFill.append(span.toString() + "\t"
				+ escapeText(String.valueOf(jobArguements.getGenomeBuild())) + br.toString());

		map.put("p[name=SampleInformation]", sFill.toString());

		// The title image and the generated-by text are set only for the gene-data layout, not the
		// variant one.
		if (!isVariantReport) {
			String singleImageSrc = ReportUtil.convertFileToBase64String(SureCallTriageFrame.class
					.getClassLoader()
					.getResource("config/reportImages/surecall-GeneLevelReport.png").getPath().replaceAll("%20", " "));
			report.changeTagAttribute("img[name=genedataTitleImage]", HTML.Attribute.SRC.toString(),
					"data:image/png;base64," + singleImageSrc);
			map.put("span[name=ReportGeneratedBy]", escapeText(preparedBy));

		}
		// Runs before any template fragment is selected and written below.
		report.changeInnerHtmlFromMap(map);
		
		String footer = ReportUtil.convertFileToBase64String(SureCallTriageFrame.class
				.getClassLoader()
				.getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " "));
		
		report.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(),
				"data:image/png;base64," + footer);

		
		/************************** Extracting the style and script elements *********************************** **/

		String atfont1="@font-face ";
		String ff1=" font-family: ";
		String src1=" src: url( ";

		// The "style" and "script" strings are used here as tag selectors; the first match of each
		// is copied into the head.
		Element style = report.select(HTML.Attribute.STYLE.toString()).first();
		Element script = report.select(HTML.UnknownTag.SCRIPT.toString()).first();

		sampleString.append("<html>");
		sampleString.append("<head>");



		sampleString.append("<style type=\"text/css\">");
		// Declares the three font families used by the inline styles, each pointing at a font file
		// on the classpath.
		sampleString.append(atfont1 + " { " + ff1 + "AgilentFont;" +
				src1 + SureCallTriageFrame.class
				.getClassLoader()
				.getResource("config/Fonts/AgC.TTF").getPath() + ") } ");

		sampleString.append(atfont1 + " { " + ff1 + "AgilentFontBold;" +
				src1 + SureCallTriageFrame.class
				.getClassLoader()
				.getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");

		sampleString.append(atfont1 + " { " + ff1 + "AgilentFontItalic;" +
				src1 + SureCallTriageFrame.class
				.getClassLoader()
				.getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");


		sampleString.append("</style>");

		sampleString.append(style.toString().replace("<style type=\"text//css\">",""));

		sampleString.append(script.toString() + "\n");
		sampleString.append("</head>\n");
		sampleString.append(report.select("#genedataImage").get(0).toString());

		String property = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
		// When the property parses as true, the body gets a base64 watermark background; otherwise
		// it gets a plain body tag. Either way it calls getPdfInfo on load.
		if(property!=null && Boolean.valueOf(property)) {

			String singleImageSrc = ReportUtil.convertFileToBase64String(GenerateMutationReportHtml.class
					.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " "));

			if (report != null) {
				sampleString.append("<body "+HTML.Attribute.BACKGROUND.toString()+"=\'data:image/png;base64,"
						+ singleImageSrc + "'" + " onload=\"getPdfInfo();\"> \n");
			}

		}else {
			sampleString.append("<body onload=\"getPdfInfo();\"> \n");
		}

		// Each class must exist in the template, since get(0) on an empty selection throws.
		Element preparedby = report.select(".preparedBy").get(0);
		Element sampleInformation = report.select(".sampleInformation").get(0);
		Element sampleNotes = report.select(".SampleNotes").get(0);
		Element table1Header = report.select(".table1").get(0);
		Element table2Header = report.select(".table2").get(0);

		sampleString.append(preparedby.toString());
		sampleString.append(sampleInformation.toString());
		sampleString.append(sampleNotes.toString());

		/*********** First Table Printing in the pdf ************/

		sampleString.append(table1Header.toString());

		try {
			// Everything before the first table is written in one call; the tables are then
			// written directly to the same writer.
			writer.write(sampleString.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean trans = PipelineUtil.runtransLocation(sureCallJobArguements);
		String summaryFilePath = jobArguements.getJobFolder() + File.separator
				+ "Summary.txt";
		List<ITableEntry> loadSummaryFile;
		List<Map<String, String>> dataToPrint = new ArrayList<>();
		List<String> headerList = new ArrayList<>();

		loadSummaryFile = loadSummaryFile(summaryFilePath);
		// The translocation header is null when that step did not run; removing it leaves three or
		// four columns, and each row is keyed by the header text in the same order.
		Collections
				.addAll(headerList,
						new String[] { Messages.getMessage("GENE"),
								Messages.getMessage("CYTO_CNV"),
								Messages.getMessage(152692),
								trans ? Messages.getMessage(152693)
										: null });
		headerList.remove(null);
		loadSummaryFile.forEach(tableData -> {

			AIOSummaryEntry data = (AIOSummaryEntry) tableData;
			LinkedHashMap<String, String> rowMap = new LinkedHashMap<>();
			rowMap.put(headerList.get(0), data.getGeneName());
			rowMap.put(headerList.get(1), data.getCnvCount());
			rowMap.put(headerList.get(2), data.getSnpCount());
			if (trans)
				rowMap.put(headerList.get(3), data.getTransCount());

			dataToPrint.add(rowMap);

		});

		LinkedHashMap<String, String> tempMap = null;

		// DOMParse writes the summary table itself, so nothing from it passes back through
		// sampleString.
		report.replaceSummaryTable(dataToPrint, headerList, writer);

		/*********** Second Table Printing in the pdf ************/

		String table2Body = table2Header.toString();

		try {
			writer.write(table2Body.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<String> headerListForVariants = new ArrayList<>();
		Collections
				.addAll(headerListForVariants,
						new String[] { Messages.getMessage("GENE"),
								Messages.getMessage(152694),
								Messages.getMessage(152422),
								Messages.getMessage(151314),
								Messages.getMessage(151315),
								Messages.getMessage(152689),
								Messages.getMessage("Primary_Effect".toUpperCase()),
								Messages.getMessage(152690),
								Messages.getMessage(152698) });

		List<Map<String, String>> dataToPrintVariants = new ArrayList<>();

		Map<String, ArrayList<LinkedHashMap<String, String>>> aioIntervals_data = TriageUtil
				.getAIOIntervals(sureCallJobArguements);

		// Values are mapped to the nine headers by position in the interval row's own order, e.g.
		// a row with eleven values keeps the first nine, and a shorter row leaves the later
		// headers out.
		for (Entry<String, ArrayList<LinkedHashMap<String, String>>> en : aioIntervals_data
				.entrySet()) {

			en.getValue().forEach(	produceTriageTableData -> {

						int header_counter = 0;
						LinkedHashMap<String, String> tempMap2 = new LinkedHashMap<>();

						for (Entry<String, String> entry : produceTriageTableData.entrySet()) {

							if (headerListForVariants.size() > header_counter) {
								String key = headerListForVariants.get(header_counter++);
								tempMap2.put(key, entry.getValue());
							}

						}

						dataToPrintVariants.add(tempMap2);

					});

		}

		report.replaceVariantTable(dataToPrintVariants, headerListForVariants, writer, 15);
		try {
			Element reportGeneratedBy = report.select("#reportGenerateBy")
					.get(0);

			
			writer.write(reportGeneratedBy.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

System.gc();
		  try {
			
			  Element footer2  = report.select(".footer").get(0);
			 
			 
			 
				writer.write(footer2.toString());
				System.out.println("footer Written");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The template is flushed before the writer is closed; the writer is closed only here,
		// after the footer.
		report.flush();
		report = null;
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
		System.out.println("End of Gene data entry: " + new Date());

		// A missing isSignedOffCalled key counts as false; when it is true, no prompt is shown.
		boolean ispdfCalled = ctx.get("isSignedOffCalled") == null ? false
				: ((Boolean) ctx.get("isSignedOffCalled"));

		hideProgressDialog();
		if (!ispdfCalled) {

			int option = JOptionPane
					.showConfirmDialog(
							null,
							Messages.getMessage(150403)
									+ " " +
									Messages.getMessage(150494),
							Messages.getMessage(150487), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.YES_OPTION) {
				try {
					
					
					// Opens the HTML file that was written, not the requested PDF path.
					BrowserLauncher.openURL("file://" + saveFile.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		}

		return true;

	}

	/**
	 * Lets jsoup escape the text for HTML, e.g. "a<b & c" becomes "a&lt;b &amp; c"; a null becomes
	 * the text "null".
	 */
	private static String escapeText(String value) {
		Element holder = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
		holder.text(String.valueOf(value));
		return holder.html();
	}

	/**
	 * Wraps the iterator in a one-shot Iterable and drains it in order on one thread; an empty
	 * file gives an empty list.
	 */
	public List<ITableEntry> loadSummaryFile(String filePath) {

		List<ITableEntry> values = new ArrayList<>();

		SummaryFileIterator inputFile = new SummaryFileIterator(filePath);
		StreamSupport.stream(((Iterable<ITableEntry>) () -> inputFile).spliterator(), false)
				.forEach(row -> values.add(row));

		return values;
	}

}

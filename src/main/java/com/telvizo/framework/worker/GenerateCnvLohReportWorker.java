/*
 * Builds the CNV or CNV/LOH HTML report for one sample from values a caller puts into the chain
 * Context, and hands the resulting file paths back through that same Context for a later PDF step.
 * doJob loads an HTML template chosen by analysis type and fills named elements from
 * selector-to-HTML maps. It then injects font and optional watermark styles, and writes the
 * footer, the header and a genome-view PNG to the application temp directory. Finally it replaces
 * the variant table with the user's selected columns and writes Report.html. The context keys read
 * at the start must be set before the call, and the keys written at the end are the only way
 * results leave the worker.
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
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JTable;
import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * Command-chain step with a single entry point, doJob; the fields hold inputs copied from the
 * Context so that the report sections can read them without passing them around.
 */
public class GenerateCnvLohReportWorker extends Work {

    /**
     * Model behind the CNV table; it supplies the type counts and the rows written into the
     * report's variant table.
     */
    private SureCallTableModel cnvTableModel;
    /**
     * Displayed table whose wrapped model is unwrapped to its filterable layer when the counts are
     * computed.
     */
    private JTable cnvTable;
    private String categorizationUsed;
    private String sampleName;
    private String analysisMethodUsed;
    private String designName;
    private SureCallGenomeBrowser genomeDisplay;
    private String referenceName;
    private AnalysisType analysisType;
    private SureCallJobArguements sureCallJobArguements;
    /**
     * Maps a jsoup-style CSS selector to the inner HTML that element receives; the same map is
     * reused for the content pass, the style pass and the footer.
     */
    private HashMap<String, String> replaceAttributes;
    /**
     * Accumulates the stylesheet text. As a field it is never reset, so it keeps growing across
     * calls on the same instance.
     */
    private StringBuffer sb = new StringBuffer();
    private String signedOffUserName;
    private JobArguments jobArguments;

    /**
     * Returns false only when writing or closing Report.html fails; other IO problems, such as
     * reading clone properties or writing the genome image, are printed and the report is still
     * produced. A missing reportGeneratedBy, sampleNotes or column setting throws instead of
     * returning false.
     */
    public boolean doJob(Context ctx) {
        DOMParse reportParser = null;
        cnvTableModel = (SureCallTableModel) ctx.get("TABLE_MODEL_CNV");
        File f = (File) ctx.get("FILE_PATH");
        cnvTable = (JTable) ctx.get("TABLE_CNV");
        sureCallJobArguements = (SureCallJobArguements) ctx.get("SURE_CALL_JOB_ARGUEMENTS");
        jobArguments = sureCallJobArguements.getJobArguements();
        categorizationUsed = (String) ctx.get("categorizationUsed");
        analysisMethodUsed = (String) ctx.get("ANALYSIS_METHOD_NAME");
        sampleName = (String) ctx.get("SAMPLE_NAME_CNV");
        designName = (String) ctx.get("DESIGN_NAME");
        genomeDisplay = (SureCallGenomeBrowser) ctx.get("GENOME_DISPLAY");
        //Getting job arguments
        JobArguments args = sureCallJobArguements.getJobArguements();
        String analysisType_ = args.getAnalysisType().toString();
        String sampleGender = PipelineUtil.getSampleGender(args);
        String referenceGender = PipelineUtil.getReferenceGender(args);
        String referenceName = PipelineUtil.getReferenceName(args);
        // An absent key is treated as false.
        boolean isSignedOff = ctx.get("isSignedOffCalled") == null ? false : (boolean) ctx.get("isSignedOffCalled");

        sureCallJobArguements = (SureCallJobArguements) ctx.get("SURE_CALL_JOB_ARGUEMENTS");
        signedOffUserName = (String) ctx.get("reportGeneratedBy");
        // AIO jobs use the CNV-only template and every other analysis type uses the CNV/LOH
        // template. Resource URLs encode spaces as %20, so those are turned back into spaces to
        // get a usable file path.
        if (sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO))
            reportParser = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/cnvReport.html").getPath().replaceAll("%20", " "));
        else reportParser = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/cnvLohReport.html").getPath().replaceAll("%20", " "));

        //Bundling all report dynamic attribute value
        replaceAttributes = new HashMap<String, String>();
        // Keeps only the text before the first backslash, so "a\b" becomes "a"; ReportGeneratedBy
        // shows the full value.
        replaceAttributes.put("span[name=PreparedBy]", signedOffUserName.split("\\\\")[0]);
        replaceAttributes.put("span[name=ReportGeneratedBy]", signedOffUserName);

        String createdDateString = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());

        // Reusable elements: spanTag labels each information row, brTag serializes as a line break
        // and pElement wraps each note. Each append serializes the element at that moment, so
        // changing its HTML afterwards does not alter text already appended.
        Element spanTag = new Element(org.jsoup.parser.Tag.valueOf(HTML.Tag.SPAN.toString()), "");
        Element brTag = new Element(org.jsoup.parser.Tag.valueOf(HTML.Tag.BR.toString()), "");
        spanTag.attr("style", "color: green;font-family: AgilentFont;");
        Element pElement = new Element(org.jsoup.parser.Tag.valueOf(HTML.Tag.P.toString()), "");
        pElement.attr("style", "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");
        String sampleId = (String) args.getJobProperties().get("SAMPLE_ID");
        ArrayList<SampleNoteEntity> sampleNotes = (ArrayList<SampleNoteEntity>) ctx.get("sampleNotes");
        StringBuffer notesSB = new StringBuffer();
        // Only notes flagged for the report are included; an empty list leaves SampleNotes1 empty.
        for (SampleNoteEntity note : sampleNotes) {
            if (note.isShowInReport()) {
                StringBuffer notesTemp = new StringBuffer();
                // A multi-line note gets a break after every line, so "x\ny" becomes "x<br>y<br>";
                // a single-line note is set unchanged.
                String[] newLines = note.getNote().split("\\r?\\n");
                if (newLines.length > 1) {
                    for (String s : newLines) {
                        notesTemp.append(s + brTag.toString());
                    }
                    pElement.html(notesTemp.toString());
                } else {
                    pElement.html(note.getNote());
                }
                notesSB.append(pElement);
            }
        }
        replaceAttributes.put("span[name=SampleNotes1]", notesSB.toString());

        // Each row is a label span, a tab, the value and a break. The reference name and reference
        // gender rows appear only when those values are non-null.
        StringBuffer sampleInfoSB = new StringBuffer();
        spanTag.html(Messages.getMessage("sampleName") + ":");
        sampleInfoSB.append(spanTag.toString() + "\t" + sampleName + brTag.toString());
        if (referenceName != null) {
            spanTag.html(Messages.getMessage(151784) + ":");
            sampleInfoSB.append(spanTag.toString() + "\t" + referenceName + brTag.toString());
        }
        spanTag.html(Messages.getMessage(151063));
        sampleInfoSB.append(spanTag.toString() + "\t" + createdDateString + brTag.toString());
        spanTag.html(Messages.getMessage(152684) + ":");
        sampleInfoSB.append(spanTag.toString() + "\t" + sampleGender + brTag.toString());
        if (referenceGender != null) {
            spanTag.html(Messages.getMessage(152685) + ":");
            sampleInfoSB.append(spanTag.toString() + "\t" + referenceGender + brTag.toString());
        }
        spanTag.html(Messages.getMessage(152508) + ":");
        sampleInfoSB.append(spanTag.toString() + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild() + brTag.toString());
        spanTag.html(Messages.getMessage(150350) + ":");
        sampleInfoSB.append(spanTag.toString() + "\t" + designName + brTag.toString());

        Properties clone_properties = null;
        // For AIO jobs, a clone.properties file in the job folder, if present, adds a Clone
        // Fraction row. A read failure is printed and the row is skipped, and a missing
        // CLONE_FRACTION key prints as null.
        if (sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO)) {

            String propFileName = "clone.properties";
            File file = new File(sureCallJobArguements.getJobArguements().getJobFolder(), propFileName);
            if (file.exists()) {
                clone_properties = new Properties();
                try {
                    InputStream iStream = new FileInputStream(new File(sureCallJobArguements.getJobArguements().getJobFolder(), propFileName));
                    clone_properties.load(iStream);
                    String cloneFraction = (String) clone_properties.getProperty("CLONE_FRACTION");
                    spanTag.html("Clone Fraction:");
                    sampleInfoSB.append(spanTag.toString() + "\t" + cloneFraction + brTag.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        replaceAttributes.put("p[name=SampleInformation]", sampleInfoSB.toString());

        // TriageUtil computes the counts from the full model together with the filterable layer
        // found under the table's model.
        FilterableTableModel filterableTableModel = (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(this.cnvTable.getModel(), FilterableTableModel.class);
        String countString = TriageUtil.getTypeCountString(this.cnvTableModel, filterableTableModel);
        // Drops everything from the last comma onward, so "A, B, C" becomes "A, B". The count
        // string must contain a comma, or substring throws.
        String cnvLabel = countString.substring(0, countString.lastIndexOf(","));
        replaceAttributes.put("span[name=COUNT_STATS]", "<B>" + cnvLabel + "</B>");

        // First replacement pass, which fills the notes, sample information, names and counts
        // before the style element is read.
        reportParser.changeInnerHtmlFromMap(replaceAttributes);

        //Style section for all fonts style
        String head = "@font-face ";
        String fontFamily = " font-family: ";
        String fontSrc = " src: url( ";
        // Read after the first pass; its serialized form is appended after the generated rules
        // below.
        Element styleElement = reportParser.select(HTML.Attribute.STYLE.toString()).first();

        // Each rule maps a font-family name used by the template's inline styles to a TTF file
        // loaded from the classpath.
        sb.append(head + " { " + fontFamily + "AgilentFont;" + fontSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgC.TTF").getPath() + ") } ");
        sb.append(head + " { " + fontFamily + "AgilentFontBold;" + fontSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCBd.TTF").getPath() + ") } ");
        sb.append(head + " { " + fontFamily + "AgilentFontItalic;" + fontSrc + SureCallTriageFrame.class.getClassLoader().getResource("config/Fonts/AgCI.TTF").getPath() + ") } ");
        //end of Style section
        
        //Adding back ground Image for not release version
        String isNotReleaseVersion = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        // Only the text "true" (in any case) for IS_NOT_RELEASED_VERSION adds the watermark,
        // because Boolean.valueOf gives false for any other value.
        if (isNotReleaseVersion != null && Boolean.valueOf(isNotReleaseVersion)) {
            String imageUrl = GenerateMutationReport.class.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " ");
            String imageData = ReportUtil.convertFileToBase64String(imageUrl);
            if (reportParser != null) {
                // The PNG is embedded as base64 in a CSS data URL, so the report does not depend
                // on where the image file is located.
                sb.append("body { background-image : url(data:image/png;base64," + imageData + ") }");
            }
        }
        sb.append(styleElement.toString());
        // The map is cleared so that the second pass replaces only the style element's content
        // with the combined stylesheet.
        replaceAttributes.clear();
        replaceAttributes.put(HTML.Attribute.STYLE.toString(), sb.toString());

        reportParser.changeInnerHtmlFromMap(replaceAttributes);

        // The title image follows the same AIO versus CNV/LOH split as the template.
        if (sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO))
            reportParser.changeTagAttribute("img[name=cnvLohTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/surecall-CnvReport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        else reportParser.changeTagAttribute("img[name=cnvLohTitleImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/surecall-CnvLohReport.png").getPath().replaceAll("%20", " ")).getAbsolutePath());

        DOMParse footerParser = null;
        
        // AIO jobs get their own footer template; all other types use the common one.
        if (sureCallJobArguements.getJobArguements().getAnalysisType().equals(AnalysisType.AIO))
        footerParser = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/AIOFooter.html").getPath().replaceAll("%20", " "));
        else
        footerParser = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/Footer.html").getPath().replaceAll("%20", " "));

        // A fresh empty map leaves the footer text unchanged, so only the logo src is set before
        // the footer is written to the temp directory.
        replaceAttributes = new HashMap<String, String>();
        footerParser.changeInnerHtmlFromMap(replaceAttributes);
        footerParser.changeTagAttribute("img[name=FooterImage]", HTML.Attribute.SRC.toString(), new File(SureCallTriageFrame.class.getClassLoader().getResource("config/reportImages/Agilent_logo.png").getPath().replaceAll("%20", " ")).getAbsolutePath());
        footerParser.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Footer.html");

        // The header is copied unchanged to the temp directory.
        DOMParse headerParser = new DOMParse(SureCallTriageFrame.class.getClassLoader().getResource("config/Header.html").getPath().replaceAll("%20", " "));
        headerParser.writeToFile(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Header.html");

        // These keys pass the header and footer paths, each with a flag marking it as added, to
        // whatever runs next in the chain.
        ctx.put("Header", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Header.html").getAbsolutePath());
        ctx.put("IS_HEADER_ADDED", true);

        ctx.put("Footer", new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "Footer.html").getAbsolutePath());
        ctx.put("IS_FOOTER_ADDED", true);

        // The genome view of the listed chromosomes is saved as genomeView.png. If writing fails,
        // the error is printed and the img element still points at that path.
        BufferedImage bufferedImage = this.genomeDisplay.getImageListForListOfChromosomes();
        String fileName = "genomeView.png";
        File temp = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), fileName);
        try {
            ImageIO.write(bufferedImage, "png", temp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String AbsolutePath = temp.getAbsolutePath();
        reportParser.changeTagAttribute("img[name=genomeViewImage]", HTML.Attribute.SRC.toString(), AbsolutePath);

        // The setting key is the analysis type's string form plus a fixed suffix, so "AIO" gives
        // AIO_CNV_LOH_REPORT_PROP_FILE_SELECTED_COLUMNS. Its value is a comma-separated column
        // list and must exist, because a null value makes split throw.
        String SETTING_SELECETD_COLUMNS = analysisType_ + "_CNV_LOH_REPORT_PROP_FILE_SELECTED_COLUMNS";
        String cnvSelectedColumns = (String) MainApp.getLocalUserSetting().get(SETTING_SELECETD_COLUMNS);
        ArrayList<String> selectedColumnsList = new ArrayList<String>(Arrays.asList(cnvSelectedColumns.split(",")));

        // The same list selects both the entry values and the columns of the table that replaces
        // the template's variant table.
        reportParser.replaceVariantTable(this.cnvTableModel.getVariantEntries(selectedColumnsList), selectedColumnsList, null, true, 15);

        //Adding back ground Image
        if (isNotReleaseVersion != null && Boolean.valueOf(isNotReleaseVersion)) {
            String imageUrl = GenerateCnvLohReportWorker.class.getResource("/config/reportImages/NotAReleaseVersion.png").getPath().replaceAll("%20", " ");
            String imageData = ReportUtil.convertFileToBase64String(imageUrl);
            if (reportParser != null) {
                sb.append("<body " + HTML.Attribute.BACKGROUND.toString() + "='data:image/png;base64," + imageData + "'> \n");
            }
        }
        List<String> outputFilesList = new ArrayList<String>();
        BufferedWriter writer = null;
        try {
            String tempPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
            String reportHtmlFile = new File(tempPath, "Report.html").getAbsolutePath();
            // The file is written as UTF-8, and the parser's lines are concatenated with no
            // separators added.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportHtmlFile), "UTF-8"));
            ArrayList<String> htmlDoc = (ArrayList<String>)reportParser.getHtml();
            for(String line : htmlDoc){
            	writer.write(line);
            }
            // The path is recorded only after every line has been written.
            outputFilesList.add(reportHtmlFile);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure ends the job with false and leaves the context outputs unset.
            return false;
        }
        finally{
        	// The writer is closed in finally; a close failure also returns false, which overrides
        	// the result of the try block.
        	try{
        		if (writer != null){
        			writer.close();
        		}
        	}catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Releases the parsed document before the context is updated.
        reportParser.flush();
        reportParser = null;
        System.gc();

        // Outputs for the next step: a list holding the one HTML file, its path, the target PDF
        // path taken from FILE_PATH, and a flag asking to confirm opening it.
        ctx.put("HTML_OUTPUT_FILES", outputFilesList);
        ctx.put("HTML_FILE", PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "Report.html");
        ctx.put("PDF_FILE", f.getPath());
        ctx.put("OPEN_CONFIRMATION", Boolean.TRUE);

        // The progress text for PDF generation is stored under the HTML COMMENT attribute key.
        ctx.put(HTML.Attribute.COMMENT, Messages.getMessage("GENERATE_PDF_REPORT_PBAR_MSG"));
        return true;


    }
}

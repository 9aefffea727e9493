/*
 * Fills an HTML report template for translocation results and saves it to a file the caller picks.
 * doJob reads its inputs from the chain Context and builds a map from selectors to replacement
 * inner HTML: preparer, sample notes, sample details and style rules. It applies that map to the
 * template through DOMParse and then sets the image sources. replaceVariantTable then replaces the
 * template's VariantTable element with a table built from the user's chosen columns of the
 * displayed variant table. Last, the parsed document's strings are written out as UTF-8, and the
 * method returns false only when an IOException occurs while writing or closing.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.SampleNoteEntity;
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
 * Work step that produces the report; all of its inputs arrive through the Context passed to
 * doJob.
 */
public class GenerateTranslocationHtmlReport extends Work {

  /**
   * Model of the displayed table, read from the context key TABLE_MODEL; the report reads it
   * through a sorter wrapper rather than directly.
   */
  private SureCallTableModel table_model;

  /**
   * After doJob runs, only the part after the last separator is kept, e.g. a path ending in
   * run1/a.bam on a system using / becomes a.bam.
   */
  private String bamFilePath;

  private String sampleName;

  private String analysisType;

  /**
   * Underscores become spaces and the text is upper-cased before any use.
   */
  private String reportGeneratedBy;

  /**
   * Collects the CSS for the template's style element: three font-face rules, an optional
   * watermark rule, then the template's existing style element. It is created with the instance
   * and only ever appended to.
   */
  private StringBuffer sampleString = new StringBuffer();

  /**
   * Keys are selectors such as span[name=PreparedBy]; values are the HTML that
   * changeInnerHtmlFromMap places in the matching template elements.
   */
  private HashMap<String, String> replaceAttributes;

  private SureCallJobArguements sureCallJobArguements;

  /**
   * Expects the context to hold table, TABLE_MODEL, SURE_CALL_JOB_ARGUEMENTS, reportGeneratedBy,
   * saveFilePath and sampleNotes; bamFilePath and the job's reference name and gender are
   * null-checked.
   */
  @Override
  public boolean doJob(final Context context) {

    DOMParse parse = null;

    String NOT_A_RELEASE_IMAGE_PATH = "/config/reportImages/NotAReleaseVersion.png";
    JTable displayTable = (JTable) context.get("table");
    System.out
        .println("displayTable Column Count "
            + displayTable.getColumnCount());
    table_model = (SureCallTableModel) context.get("TABLE_MODEL");
    // The report reads a sorted wrapper, not the displayed table's model, so the optional
    // comparator map from the Spring bean KVReportcolumnSorter applies only to this copy.
    TableModelWithSorter temp = new TableModelWithSorter(table_model);

    HashMap columnComparatorMap =
        (HashMap) MainApp.getSpringAppContext().getBean("KVReportcolumnSorter");
    if (columnComparatorMap != null) {
      temp.setColumnComparatorMap(columnComparatorMap);
    }

    // replaceVariantTable resolves column names and indexes against this new JTable over the
    // wrapper.
    JTable reportTable = new JTable(temp);
    System.out.println("reportTable Column Count "
        + reportTable.getColumnCount());
    bamFilePath = (String) context.get("bamFilePath");
    sampleName = (String) context.get("sampleName");
    sureCallJobArguements = (SureCallJobArguements) context
        .get("SURE_CALL_JOB_ARGUEMENTS");

    reportGeneratedBy = (String) context.get("reportGeneratedBy");
    // Example: LAB\a_b becomes LAB\A B.
    reportGeneratedBy =
        reportGeneratedBy.replace("_",
            " ").toUpperCase();

    if (bamFilePath != null) {
      bamFilePath =
          bamFilePath.substring(bamFilePath.lastIndexOf(File.separator) + 1,
              bamFilePath.length());
    }

    File saveFile = (File) context.get("saveFilePath");

    // getPath keeps spaces percent-encoded as %20, so they are turned back into spaces before the
    // path is used as a file name; the image paths below are treated the same way.
    parse = new DOMParse(SureCallTriageFrame.class.getClassLoader()
        .getResource(
            "config/htmlTranslocationReport.html")
        .getPath().replaceAll("%20", " "));

    replaceAttributes = new HashMap<String, String>();

    // PreparedBy gets only the text before the first backslash, so LAB\A B gives LAB, while
    // ReportGeneratedBy below gets the whole LAB\A B.
    replaceAttributes.put("span[name=" + "PreparedBy"
        + "]", GenePanelUtility.replaceXMLSpcialCharacters(reportGeneratedBy.split("\\\\")[0]));
    replaceAttributes.put("span[name=" + "ReportGeneratedBy"
        + "]",
        GenePanelUtility.replaceXMLSpcialCharacters(reportGeneratedBy));

    String DD_MMM_YYYY_DATE_FORMAT = "dd MMM yyyy";
    String dateAndTime = GenePanelDateUtil.getDateFormat(DD_MMM_YYYY_DATE_FORMAT).format(new Date());
    // span and brTag are reused for every label and line break below; each span.html call replaces
    // the content, so each toString captures only the current label.
    Element span = new Element(Tag.valueOf(HTML.Tag.SPAN.toString()), "");
    Element brTag = new Element(Tag.valueOf(HTML.Tag.BR.toString()), "");
    span.attr(HTML.Attribute.STYLE.toString(),
        "color: green;font-family: AgilentFont;");

    JobArguments jobArguements = (sureCallJobArguements.getJobArguements());

    String analysisType = jobArguements.getAnalysisType().toString();
    String sampleGender = PipelineUtil.getSampleGender(jobArguements);
    String referenceGender = PipelineUtil.getReferenceGender(jobArguements);
    String referenceName = PipelineUtil.getReferenceName(jobArguements);
    String sampleID =
        (String) (jobArguements.getJobProperties().get("SAMPLE_ID"));
    ArrayList<SampleNoteEntity> sampleNote =
        (ArrayList<SampleNoteEntity>) context.get("sampleNotes");

    // One paragraph element is reused for every note: its content is replaced per note and its
    // markup appended, so each shown note becomes its own p element.
    Element sampleNotes1 = new Element(Tag.valueOf(HTML.Tag.P.toString()), "");
    sampleNotes1
        .attr(
            HTML.Attribute.STYLE.toString(),
            "background-color:#E0EBCC;font-family: AgilentFont;-webkit-margin-after: 0.0em;AgilentFont;-webkit-margin-before: 0.2em;");

    StringBuffer notesForReport = new StringBuffer();
    for (SampleNoteEntity sampleNoteEntity : sampleNote) {
      if (sampleNoteEntity.isShowInReport()) {
        StringBuffer lines = new StringBuffer();
        // Newlines are dropped first so the 175-character chunks count only the note text.
        String brOnNewLine =
            sampleNoteEntity.getNote().replace("\n",
                "");
        // break the note into chunks of 175 characters
        String[] singleNote =
            brOnNewLine
                .split("(?<=\\G.{175})");
        // The \G lookbehind splits after every 175 characters: a 400-character note gives pieces
        // of 175, 175 and 50, each escaped and followed by a br tag.
        if (singleNote.length > 1) {
          for (String oneLine : singleNote) {
            lines.append(GenePanelUtility.replaceXMLSpcialCharacters(oneLine) + brTag.toString());
          }
          sampleNotes1.html(lines.toString());
        } else {
          // A note of 175 characters or fewer is escaped as stored, newlines included.
          sampleNotes1.html(GenePanelUtility.replaceXMLSpcialCharacters(sampleNoteEntity.getNote()));
        }
        notesForReport.append(sampleNotes1);
      }

    }

    // Notes not marked for the report add nothing; with none shown, the SampleNotes1 span gets an
    // empty string.
    replaceAttributes.put("span[name=SampleNotes" + "1" + "]",
        notesForReport.toString());

    StringBuffer sampleInformation = new StringBuffer();
    span.html(Messages.getMessage("sampleName") + ":");
    // Each information line is a label span, a tab, the value and a br tag.
    sampleInformation.append(span.toString() + "\t"
        + GenePanelUtility.replaceXMLSpcialCharacters(sampleName)
        + brTag.toString());
    // The reference name line is written only when the job has one; the reference gender line
    // below follows the same rule.
    if (referenceName != null) {
      span.html(Messages.getMessage("REFERENCE_NAME") + ":");
      sampleInformation.append(span.toString()
          + "\t"
          + GenePanelUtility.replaceXMLSpcialCharacters(referenceName)
          + brTag.toString());
    }
    // append Date of Analysis
    span.html(Messages.getMessage(151063));
    sampleInformation.append(span.toString()
        + "\t"
        + dateAndTime
        + brTag.toString());
    // append Sample Gender
    span.html(Messages.getMessage(152684) + ":");
    sampleInformation.append(span.toString()
        + "\t"
        + sampleGender
        + brTag.toString());

    // append reference gender
    if (referenceGender != null) {
      span.html(Messages.getMessage(152685) + ":");
      sampleInformation.append(span.toString()
          + "\t"
          + referenceGender
          + brTag.toString());

    }
    // append genome build
    span.html(Messages.getMessage(152508) + ":");
    // The genome build line comes last and has no trailing br.
    sampleInformation.append(span.toString()
        + "\t" + sureCallJobArguements.getJobArguements().getGenomeBuild());

    replaceAttributes.put("p[name=" + "SampleInformation" + "]",
        sampleInformation.toString());

    // Add footer logo
    String footerImage =
        ReportUtil.convertFileToBase64String(SureCallTriageFrame.class
            .getClassLoader().getResource(
                "config/reportImages/Agilent_logo.png")
            .getPath().replaceAll("%20", " "));
    // The footer logo is embedded as a base64 data URI, so the saved HTML carries the image
    // itself.
    parse.changeTagAttribute("img[name=FooterImage]",
        HTML.Attribute.SRC.toString(), "data:image/png;base64," + footerImage);

    // Insert font files
    String fontFaceJS = "@font-face ";
    String getFontFamilyJS = " font-family: ";
    String getSrcJS = " src: url( ";

    // The first style element of the template; its markup is appended after the added rules below,
    // so the template must contain one.
    Element head = parse.select(HTML.Attribute.STYLE.toString()).first();

    // Font rules point at the fonts' classpath resource paths rather than embedding them; the
    // three rules define the regular, bold and italic families named in the inline styles.
    sampleString.append(fontFaceJS
        + " { " + getFontFamilyJS + "AgilentFont;" + getSrcJS
        + SureCallTriageFrame.class.getClassLoader()
            .getResource("config/Fonts/AgC.TTF")
            .getPath() + ") } ");
    sampleString
        .append(fontFaceJS
            + " { "
            + getFontFamilyJS
            + "AgilentFontBold;"
            + getSrcJS
            + SureCallTriageFrame.class.getClassLoader()
                .getResource(
                    "config/Fonts/AgCBd.TTF")
                .getPath() + ") } ");
    sampleString
        .append(fontFaceJS
            + " { "
            + getFontFamilyJS
            + "AgilentFontItalic;"
            + getSrcJS
            + SureCallTriageFrame.class.getClassLoader()
                .getResource(
                    "config/Fonts/AgCI.TTF")
                .getPath() + ") } ");

    // inserting water Mark
    String propString = PipelineUtil
        .getProperty("IS_NOT_RELEASED_VERSION");
    // Boolean.valueOf accepts true in any letter case; any other value, or no property at all,
    // leaves the watermark out.
    if (propString != null && Boolean.valueOf(propString)) {
      String watermark =
          ReportUtil.convertFileToBase64String(GenerateMutationReport.class
              .getResource(NOT_A_RELEASE_IMAGE_PATH).getPath().replaceAll("%20", " "));
      if (parse != null) {
        sampleString.append("body { background-image : url(data:image/png;base64,"
            + watermark
            + ") }");
      }
    }

    // The template's own style markup follows the added rules, and the whole string becomes the
    // replacement for the style key.
    sampleString.append(head.toString());
    replaceAttributes.put(HTML.Attribute.STYLE.toString(),
        sampleString.toString());

    // All inner-HTML replacements are applied together once the map is complete; later steps only
    // change attributes and the variant table.
    parse.changeInnerHtmlFromMap(replaceAttributes);

    // Unlike the footer logo, the title image is referenced by its absolute file path.
    parse.changeTagAttribute(
        "img[name=translocationTitleImage]",
        HTML.Attribute.SRC.toString(),
        new File(
            SureCallTriageFrame.class.getClassLoader()
                .getResource(
                    "config/reportImages/surecall-TranslocationReport.png")
                .getPath().replaceAll("%20", " ")).getAbsolutePath());
    // build the report table from the selected columns of the variant table

    String selectedColumns =
        (String) MainApp.getLocalUserSetting().get(
            analysisType + "_REPORT_PROP_FILE_SELECTED_COLUMNS");
    // Report columns follow the order of the comma-separated setting for this analysis type; split
    // yields at least one name for any non-null setting.
    replaceVariantTable(reportTable,
        new ArrayList<String>(Arrays.asList(selectedColumns
            .split(","))), parse);

    // write the file in the folder selected.
    BufferedWriter bufferedWriter = null;
    List<String> list = new ArrayList<String>();
    try {

      String absSaveFilePath = saveFile.getAbsolutePath();

      // The encoding is set to UTF-8 so the output does not depend on the platform default.
      bufferedWriter =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
              absSaveFilePath), "UTF-8"));
      // The document comes back as a list of strings, written back to back with no separators
      // added.
      ArrayList<String> htmlText = (ArrayList<String>) parse.getHtml();
      for (String str : htmlText) {
        bufferedWriter.write(str);
      }
      list.add(absSaveFilePath);
    } catch (IOException e) {
      e.printStackTrace();
      // On a write failure the stack trace is printed and false is returned; the finally block
      // still closes the writer.
      return false;
    } finally {
      try {
        if (bufferedWriter != null)
          bufferedWriter.close();
      } catch (IOException e) {
        e.printStackTrace();
        // A failure while closing also returns false, even when all text was written.
        return false;
      }
    }

    // Parser state is released only on success, because failed runs return from the try block
    // before this point.
    parse.flush();
    parse = null;
    System.gc();
    return true;

  }

  /**
   * Builds a table as a string: a header row of the chosen column names, then one row per model
   * row. Each cell value comes from the column of the same name, reached through the table's
   * view-to-model index mapping and formatted by that column's declared data type.
   */
  private void replaceVariantTable(final JTable table,
      final List<String> constraintcolumns, final DOMParse parse) {

    Boolean rowIshiddenValue = null;
    Elements variantTables =
        parse.select(HTML.Tag.TABLE + "["
            + HTML.Attribute.VALUE + "="
            + "VariantTable"
            + "]");

    // Exactly one match is required; with zero or several, a stack trace is printed and the
    // template is left unchanged.
    if (variantTables != null && variantTables.size() == 1) {
      Element vt = variantTables.get(0);
      StringBuffer htmlTable;
      htmlTable =
          new StringBuffer("<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER
              + "=0 " + HTML.Attribute.WIDTH + "=100% ");
      int constraintcolumnslength = constraintcolumns.size();
      htmlTable
          .append(HTML.Attribute.STYLE
              + "='"
              + "width:99%;"
              + ";"
              + "table-layout:auto" + ";' ");
      htmlTable.append(">");

      // The first header cell gets rounded left corners, the last gets rounded right corners, and
      // any others get the plain green style.
      String tableHeaderGreenLeftSideCornerCurveStyle =
          "padding:5px;height:70px;text-align:left;color:#FFF;font-size:20;font-weight:normal;"
              + "background-color:#9FD172;";
      String leftSideCornerCurveStyle =
          "border-top-left-radius:15px;border-bottom-left-radius:15px;"
              + tableHeaderGreenLeftSideCornerCurveStyle;
      String rightSideCorrenrCurveStyle =
          "border-top-right-radius:15px;border-bottom-right-radius:15px;"
              + tableHeaderGreenLeftSideCornerCurveStyle;
      String evenRowTableCellStyle =
          "height: 30px;background-color:#ebf4ff;width:auto;word-break: break-word;font-size:20;padding: 5px;";
      String oddRowTableCellStyle =
          "height: 30px;background-color:#E0EBCC;width:auto;word-break: break-word;font-size:20;padding: 5px;";

      boolean headerDone = false;
      TableModel in_model_inuse = table.getModel();
      // The header is written inside this loop: at row 0 the header cells are emitted, then row is
      // set to -1 so the increment restarts at row 0 for data. A model with no rows gets no header
      // either, leaving an empty table.
      for (int row = 0; row < in_model_inuse.getRowCount(); row++) {
        if (row == 0 && !headerDone) {
          htmlTable
              .append("<"
                  + HTML.Tag.TR
                  + " class='"
                  + "VARIANT_TABLE_HEADER_CLASS"
                  + "'>");
        } else {
          htmlTable.append("<" + HTML.Tag.TR + ">");
        }
        for (int column = 0; column < constraintcolumnslength; column++) {
          if (row == 0 && !headerDone) {// Populate header.
            String cssCol = null;
            cssCol = constraintcolumns.get(column);
            // Header text is the setting's column name, except that CHROM is shown as Chr; columns
            // CHROM, Start, Gene give Chr with left corners, Start plain and Gene with right
            // corners.
            if (cssCol
                .equalsIgnoreCase("CHROM")) {
              cssCol =
                  StringUtils
                      .capitalize("chr");
            }

            // With a single column, that cell takes the left-corner style and also ends the
            // header.
            if (column == 0) {
              htmlTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE
                  + "='" + leftSideCornerCurveStyle + "'>" + cssCol
                  + "</" + HTML.Tag.TH + ">");
            } else if (column == constraintcolumnslength - 1) {
              htmlTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE
                  + "='" + rightSideCorrenrCurveStyle + "'>" + cssCol
                  + "</" + HTML.Tag.TH + ">");
            } else {
              htmlTable.append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE
                  + "='" + tableHeaderGreenLeftSideCornerCurveStyle + "'>"
                  + cssCol
                  + "</" + HTML.Tag.TH + ">");
            }
            // header finished: restart from the first data row
            if (column == constraintcolumnslength - 1) {
              headerDone = true;
              row = -1;
            }
          } else {// Populate column value.

            String columnName = constraintcolumns.get(column);

            // Read for every cell from the column whose display name is SUPPRESS; only the text
            // true, in any case, counts. Cells of such rows are skipped, while their tr tags are
            // still written.
            rowIshiddenValue =
                Boolean
                    .valueOf(in_model_inuse
                        .getValueAt(
                            row,
                            table
                                .convertColumnIndexToModel(SureCallViewUtils
                                    .getTableIndexForColumnName(table,
                                        TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName()))).toString());

            if (rowIshiddenValue == false) {

              Object in_model_inuse_at_row_column = null;
              String valueString = "";
              // If the name lookup gives -1, convertColumnIndexToModel returns it unchanged, so
              // the checks below see -1 and write an empty cell.
              int columnIndexInModel =
                  table.convertColumnIndexToModel(SureCallViewUtils
                      .getTableIndexForColumnName(table, columnName));
              // A column named chr gets the prefix added, e.g. 7 becomes chr7, and skips type
              // formatting and escaping.
              if (columnName.equalsIgnoreCase("chr")) {
                int convertedColumn = columnIndexInModel;
                if (convertedColumn != -1) {
                  valueString =
                      "chr"
                          + in_model_inuse.getValueAt(row, convertedColumn);
                } else {
                  valueString = "";
                }

              }// end of if
              else {

                if (columnIndexInModel == -1) {
                  in_model_inuse_at_row_column = "";
                } else {
                  in_model_inuse_at_row_column =
                      in_model_inuse.getValueAt(row,
                          columnIndexInModel);
                }
                // A null cell value leaves valueString empty.
                if (in_model_inuse_at_row_column != null) {
                  valueString = in_model_inuse_at_row_column.toString();
                }
                if (valueString == null) {
                  valueString = " ";
                } else {
                  // The data type is looked up on the underlying model unwrapped from the sorter;
                  // if that column is not found it stays STRING and the value is escaped.
                  TableModel actualTableModel =
                      TableModelWrapperUtils.getActualTableModel(
                          table.getModel(),
                          SureCallTableModel.class);
                  TriageColumnType dataType = TriageColumnType.STRING;
                  if (actualTableModel != null) {
                    TriageColumn triageColumn =
                        (TriageColumn) (((SureCallTableModel) actualTableModel).getTriageColumns().getNameColumnMap())
                            .get(columnName);
                    if (triageColumn != null) {
                      dataType = triageColumn.getDatatype();
                    }
                  }
                  // Decimal columns go through formatDouble; types other than the two checked here
                  // are written unchanged.
                  if (dataType == TriageColumnType.FORMATTED_DECIMAL) {
                    valueString = TriageUtil.formatDouble(valueString);
                  } else if (dataType == TriageColumnType.STRING) {
                    // escape special characters for the HTML output
                    valueString = GenePanelUtility.replaceXMLSpcialCharacters(valueString);

                  }
                }
              }
              // check if ith row is odd or even then give the set
              // color for odd and even rows.

              if (row % 2 != 0) {
                // Odd row indexes such as 1 and 3 take the #ebf4ff style; row 0 and the other even
                // indexes take #E0EBCC in the else branch.
                htmlTable.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE
                    + "='" + evenRowTableCellStyle
                    + "'>" + valueString + "</" + HTML.Tag.TD + ">");
              } else {
                htmlTable.append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE
                    + "='" + oddRowTableCellStyle
                    + "'>" + valueString + "</" + HTML.Tag.TD + ">");
              }
            }// end of if
            else {
              continue;
            }
          }
        }
      }
      htmlTable.append("</" + HTML.Tag.TABLE + ">");
      // The generated markup becomes the inner HTML of the matched element, which also gets
      // action=previewClinicalReport.
      vt.html(htmlTable.toString());
      vt.attr(HTML.Attribute.ACTION.toString(),
          "previewClinicalReport");

    } else {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return;
    }
  }
}

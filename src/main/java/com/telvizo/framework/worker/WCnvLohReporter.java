/*
 * Builds a CNV/LOH report: doJob copies the table, model, sample, design, reference, genome
 * browser and analysis type out of the chain context into fields. It then writes an XML file next
 * to the target file and hands both files to the inherited generatePDF with an XSL path read from
 * application properties. generateXML writes the header, body and footer in that order.
 * writeHeaderPart adds four indexed sample attributes, while writeBody adds a genome-view image
 * with a colour legend, an aberration summary and a table of non-suppressed rows whose columns
 * come from a per-analysis-type user setting. The writers read the fields doJob sets, so doJob
 * must fill them before generateXML runs.
 */
package com.telvizo.framework.worker;

import com.telvizo.copynumber.cnppet.utils.StringUtil;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.SureCallGenomeBrowser;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.gui.datapanels.renderer.AberrationDataRenderer;
import com.telvizo.gui.datapanels.renderer.LOHRenderer;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class WCnvLohReporter extends AbstractReportWorker {

	/**
	 * Legend labels written by writeGenomeViewer; each is paired there with the colour of the
	 * matching renderer.
	 */
	private static final String DEL = "Loss";

	private static final String LOH = "LOH";

	private static final String AMP = "Gain";

	private String designName;

	private String referenceName;

	/**
	 * Tags used only for the genome view, legend entries, image path and aberration summary; the
	 * other tags these writers use, such as TABLE_START and ATTRIBUTE_START, are inherited.
	 */
	private String GENOME_VIEWER_START = "<genomeViewer>";

	private String GENOME_VIEWER_END = "</genomeViewer>";

	private String GENOME_VIEW_START = "<genomeview>";

	private String ABERRATION_SUMMARY_START = "<aberrationSummary>";

	private String ABERRATION_SUMMARY_STOP = "</aberrationSummary>";

	private String LEGEND_START = "<legend>";

	private String LEGEND_STOP = "</legend>";

	private String LEGEND_NAME_START = "<name>";

	private String LEGEND_NAME_STOP = "</name>";

	private String FILL_START = "<fill>";

	private String FILL_STOP = "</fill>";

	private String GENOME_VIEW_END = "</genomeview>";

	private String IMAGE_START = "<image>";

	private String IMAGE_END = "</image>";
	private SureCallGenomeBrowser genomeDisplay;

	/**
	 * Path returned by getBannerImage for this report's banner image.
	 */
	private String AGILENT_IMG_PNG = "/Config/reportImages/surecall-CnvLohReport.png";
	/**
	 * Set from the context in doJob and used in writeBody as the prefix of the user-setting key
	 * that lists the report columns.
	 */
	private AnalysisType analysisType;

	public boolean doJob(Context context) {
		super.tableModel = (TableModel) context
				.get("TABLE_MODEL_CNV");
		File file = (File) context.get("FILE_PATH");
		super.table = (JTable) context.get("TABLE_CNV");
		super.categorizationUsed = (String) context
				.get("categorizationUsed");
		this.analysisMethodUsed = (String) context
				.get("ANALYSIS_METHOD_NAME");
		super.sampleName = (String) context.get("SAMPLE_NAME_CNV");
		designName = (String) context.get("DESIGN_NAME");
		referenceName = (String) context.get("REFERENCE_NAME");
		genomeDisplay = (SureCallGenomeBrowser) context
				.get("GENOME_DISPLAY");
		// A missing flag counts as not signed off, so the negated value passed to generatePDF is
		// true unless the flag is present and true.
		boolean isSignedOffCalled = context.get("isSignedOffCalled") == null ? false
				: (Boolean) context.get("isSignedOffCalled");
		// The XML goes in the same directory as the output and is named by appending .xml to the
		// output's full name, e.g. report.pdf gives report.pdf.xml; its File is also put back into
		// the context under xmlFilePath.
		File xmlFile = new File(file.getParent(), file.getName() + ".xml");
		context.put("xmlFilePath", xmlFile);
		this.analysisType = (AnalysisType) context
				.get("ANALYSIS_TYPE");
		// The results of both steps are only printed, and doJob returns true whatever they are.
		boolean generateXML = generateXML(xmlFile);
		System.out.println("generateXML " + generateXML);
		boolean generatePDF = generatePDF(file, xmlFile,
				PropertyFileReaderWriter
						.getApplicationProperty("CNV_LOH_REPORT_XSL_FILE"),
				!isSignedOffCalled);
		System.out.println("generatePDF " + generatePDF);
		return true;
	}

	private boolean generateXML(File xmlfile) {

		PrintWriter writer = null;
		try {
			// Opening with XML_ENCODING can throw FileNotFoundException when the file cannot be
			// created and UnsupportedEncodingException for an unknown charset. Both of these show
			// a progress message and a dialog, while any other exception is only printed. Every
			// failure returns false.
			writer = new PrintWriter(xmlfile, XML_ENCODING);
			writeHeaderPart(writer);
			writer.println();
			writeBody(writer);
			writer.println();
			writeFooterPart(writer);
			writer.flush();
			writer.close();
			return true;
		} catch (FileNotFoundException fe) {
			// error message - can not write on system
			fe.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150723)); //$NON-NLS-1$
			JOptionPane.showMessageDialog(null,
					Messages.getMessage(150404));

			return false;
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
			setProgressBarMsg(Messages.getMessage(150723)); //$NON-NLS-1$
			JOptionPane.showMessageDialog(null,
					Messages.getMessage(150404));
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the writer on the failure paths; on success it was already closed, and
			// closing a PrintWriter a second time has no effect.
			if (writer != null)
				writer.close();
		}
	}

	@Override
	protected void writeHeaderPart(PrintWriter writer) {
		super.writeHeaderPart(writer);
		String date = null;
		// The report date is the current date in day, abbreviated month, year form, taken when the
		// header is written.
		date = GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date());
		writer.print("\t<sample_attr_text>");
		writer.print(Messages.getMessage(151167) + " " //$NON-NLS-1$
				+ Messages.getMessage(150075));
		writer.println("</sample_attr_text>");

		// Attribute indexes start at 1; each block prints the current value and then increments
		// it, so the four blocks get indexes 1 to 4 in order.
		int index = 1;
		writer.println("\t" + ATTRIBUTES_START);

		writer.println("\t\t" + ATTRIBUTE_START);
		writer.print("\t\t\t" + INDEX_START);
		writer.print(index++);
		writer.println(INDEX_STOP);
		writer.print("\t\t\t" + NAME_START);
		writer.print(Messages.getMessage(151062) + " ");
		writer.println(NAME_STOP);
		writer.print("\t\t\t" + VALUE_START);
		writer.print(sampleName);
		writer.println(VALUE_STOP);
		writer.println("\t\t" + ATTRIBUTE_END);

		writer.println("\t\t" + ATTRIBUTE_START);
		writer.print("\t\t\t" + INDEX_START);
		writer.print(index++);
		writer.println(INDEX_STOP);
		writer.print("\t\t\t" + NAME_START);
		writer.print(Messages.getMessage(151063) + " ");
		writer.println(NAME_STOP);
		writer.print("\t\t\t" + VALUE_START);
		writer.print(date);
		writer.println(VALUE_STOP);
		writer.println("\t\t" + ATTRIBUTE_END);

		writer.println("\t\t" + ATTRIBUTE_START);
		writer.print("\t\t\t" + INDEX_START);
		writer.print(index++);
		writer.println(INDEX_STOP);
		writer.print("\t\t\t" + NAME_START);
		writer.print(Messages.getMessage(150350) + " :");
		writer.println(NAME_STOP);
		writer.print("\t\t\t" + VALUE_START);
		writer.print(designName);
		writer.println(VALUE_STOP);
		writer.println("\t\t" + ATTRIBUTE_END);

		writer.println("\t\t" + ATTRIBUTE_START);
		writer.print("\t\t\t" + INDEX_START);
		writer.print(index++);
		writer.println(INDEX_STOP);
		writer.print("\t\t\t" + NAME_START);
		writer.print(Messages.getMessage(151784) + " :");// Reference
		writer.println(NAME_STOP);
		writer.print("\t\t\t" + VALUE_START);
		// Only the reference name goes through XML special-character replacement; the sample and
		// design names are written as they are.
		writer.print(com.telvizo.genepanel.utility.GenePanelUtility.replaceXMLSpcialCharacters(referenceName));
		writer.println(VALUE_STOP);
		writer.println("\t\t" + ATTRIBUTE_END);

		writer.println("\t" + ATTRIBUTES_END);

	}

	private boolean writeGenomeViewer(PrintWriter writer) {
		// chrM is removed from a mutable copy of the chromosome names, and the first remaining
		// name becomes the PNG file name below.
		List<String> chrList = new ArrayList<String>(
				Arrays.asList(ChromosomeUtil.getChrNames()));
		chrList.remove("chrM");
		writer.write(GENOME_VIEWER_START);
		writer.write(BANNER_START);
		writer.write(Messages.getMessage(151926));
		writer.write(BANNER_STOP);
		// The browser supplies one combined image for its chromosomes; it is fetched before the
		// try, so a failure here is not caught by the IOException handler.
		BufferedImage genomeDisplayImage = genomeDisplay
				.getImageListForListOfChromosomes();
		try {
			writer.write(GENOME_VIEW_START);

			writer.write(LEGEND_START);
			writer.write(LEGEND_NAME_START);
			writer.write(AMP);
			writer.write(LEGEND_NAME_STOP);
			writer.write(FILL_START);
			// Each legend fill is the renderer colour's RGB masked to 24 bits and printed as six
			// lowercase hex digits, e.g. opaque red 0xFFFF0000 masks to 0xff0000 and prints
			// #ff0000. The mask drops the alpha byte that getRGB places in the top 8 bits, and
			// %06x keeps leading zeros, so blue prints #0000ff.
			writer.write("#"
					+ String.format("%06x", CytoSeqUtil
							.safeCastToColor(AberrationDataRenderer.AMPLIFICATION)
							.getRGB() & 0xffffff));
			writer.write(FILL_STOP);
			writer.write(LEGEND_STOP);

			writer.write(LEGEND_START);
			writer.write(LEGEND_NAME_START);
			writer.write(DEL);
			writer.write(LEGEND_NAME_STOP);
			writer.write(FILL_START);
			writer.write("#"
					+ String.format("%06x", CytoSeqUtil
							.safeCastToColor(AberrationDataRenderer.DELETION)
							.getRGB() & 0xffffff));
			writer.write(FILL_STOP);
			writer.write(LEGEND_STOP);

			writer.write(LEGEND_START);
			writer.write(LEGEND_NAME_START);
			writer.write(LOH);
			writer.write(LEGEND_NAME_STOP);
			writer.write(FILL_START);
			writer.write("#"
					+ String.format("%06x", CytoSeqUtil
							.safeCastToColor(LOHRenderer.LOH).getRGB() & 0xffffff));
			writer.write(FILL_STOP);
			writer.write(LEGEND_STOP);

			// Write image
			writer.write(IMAGE_START);
			// The image is saved to the application temp directory, and only its path goes into
			// the XML.
			File image = new File(
					PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),
					chrList.get(0) + ".png");
			ImageIO.write(genomeDisplayImage, "png", image);
			writer.write(image.getPath());
			writer.write(IMAGE_END);

			writer.write(GENOME_VIEW_END);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		writer.write(GENOME_VIEWER_END);
		return true;

	}

	@Override
	protected boolean writeBody(PrintWriter writer) {
		// Write Genome viewer
		writeGenomeViewer(writer);

		writer.print("\t" + TABLE_DESCRIPTION_START);
		writer.print(Messages.getMessage(151801));
		writer.println(TABLE_DESCRIPTION_STOP);

		// Add aberration summary to report
		writer.print("\t" + ABERRATION_SUMMARY_START);
		writer.print(CytoSeqUtil.getAberrationSummary());
		writer.println(ABERRATION_SUMMARY_STOP);

		// The underlying SureCallTableModel is unwrapped from the table model so that each
		// column's datatype can be looked up by name below.
		SureCallTableModel cnvTableModel = (SureCallTableModel) TableModelWrapperUtils
				.getActualTableModel(tableModel,SureCallTableModel.class);
		StringBuffer rowData = new StringBuffer("");
		writer.write(TABLE_START + "\n");
		// write column header.

		writer.write(COLUMNS_START + "\n");

		// get the desired properties only
		String selectedColumns = (String) MainApp.getLocalUserSetting().get(
				this.analysisType
						+ "_CNV_LOH_REPORT_PROP_FILE_SELECTED_COLUMNS");

		// The setting holds a comma-separated list of column names. The header loop writes every
		// name except SUPPRESS, swapping the points and copy-number names for their report labels,
		// and numbers the headers from 1. If the setting is missing, split throws
		// NullPointerException.
		List<String> propList = new ArrayList(Arrays.asList(selectedColumns
				.split(",")));

		String propLabel = new String();
		int columnIndex = 1;
		for (int iter = 0; iter < propList.size(); iter++) {
			String property = propList.get(iter);
			if (!property.equalsIgnoreCase("SUPPRESS")) {

				if (property.equals(Messages.getMessage("CNVNUMBEROFPOINTS"))) {
					propLabel = Messages.getMessage("CNVNUMBEROFPOINTS_REPORT");

					writer.write(COLUMN_START + INDEX_START + columnIndex++
							+ INDEX_STOP + TEXT_START + propLabel + TEXT_STOP
							+ COLUMN_STOP + "\n");

				} else if (property.equals(Messages.getMessage("COPYNUMBER"))) {
					propLabel = Messages.getMessage("COPYNUMBER_REPORT");

					writer.write(COLUMN_START + INDEX_START + columnIndex++
							+ INDEX_STOP + TEXT_START + propLabel + TEXT_STOP
							+ COLUMN_STOP + "\n");

				} else {
					writer.write(COLUMN_START + INDEX_START + columnIndex++
							+ INDEX_STOP + TEXT_START + property + TEXT_STOP
							+ COLUMN_STOP + "\n");

				}
			}
		}
		writer.write(COLUMNS_STOP + "\n");
		// get row data
		writer.write(ROWS_START + "\n");
		// Rows are read from the JTable rather than the model, so getValueAt uses view rows: the
		// XML shows rows in display order, and each row index is its 1-based view position.
		int suppressColIndex = TriageUtil.getSuppressColIndex(table);

		for (int i = 0; i < table.getRowCount(); i++) {
			// The suppress cell's text goes through Boolean.valueOf, so only a case-insensitive
			// true hides a row, while null or any other text keeps it in the report.
			Boolean suppressValue = Boolean.valueOf(String.valueOf(table
					.getValueAt(i, suppressColIndex)));

			if (suppressValue != null && (suppressValue != true)) {
				String startStopString = new String();

				writer.write(ROW_START + "\n");
				writer.write(INDEX_START + (i + 1) + INDEX_STOP + "\n");
				writer.write(CELLS_START + "\n");

				rowData = new StringBuffer("");
				// get values for each visible column.
				int cellInex = 1;
				for (int j = 0; j < propList.size(); j++) {
					String propertyName = propList.get(j);

					TableColumnModel columnModel = table.getColumnModel();

					int startColumnIndex = 0;
					int endColumnIndex = 0;
					// A START-STOP column is built from the START and END columns as start, a
					// dash, then end, e.g. 1000 and 2000 give 1000 - 2000.
					if (propertyName.contains(Messages.getMessage("START-STOP"))) {

						startColumnIndex = columnModel
								.getColumnIndex(Messages.getMessage("START"));

						startStopString += table.getValueAt(i,
								startColumnIndex)
								+ " -";

						endColumnIndex = columnModel.getColumnIndex(Messages
								.getMessage("END"));

						startStopString += " "
								+ table.getValueAt(i, endColumnIndex);
						rowData.append(CELL_START + INDEX_START + cellInex++
								+ INDEX_STOP + ROW_INDEX_START + (i + 1)
								+ ROW_INDEX_STOP + TEXT_START
								+ startStopString + TEXT_STOP + CELL_STOP);
						rowData.append("\n");

					} else {
						if (!propertyName.equalsIgnoreCase("SUPPRESS")) {
							// Other columns are found by header name in the column model;
							// getColumnIndex throws IllegalArgumentException when no column has
							// that identifier.
							columnIndex = columnModel
									.getColumnIndex(propertyName);
							Object value = table.getValueAt(i, columnIndex);
							// Null cells become a single space and NaN log-ratio/LOH scores become
							// NA. Decimal and double columns are rounded to at most three places,
							// e.g. 0.123456 gives 0.123 and 2.5 stays 2.5, while blank text is
							// left unchanged.
							if (value == null) {
								value = " ";
							} else if (Messages.getMessage("LOGRATIOORLOHSCORE")
									.equalsIgnoreCase(propertyName)
									&& "NaN".equalsIgnoreCase(String
											.valueOf(value))) {
								value = "NA";
							} else {
								TriageColumnType datatype = cnvTableModel
										.getTriageColumn(propertyName).getDatatype();
								if ((datatype == TriageColumnType.FORMATTED_DECIMAL
										|| datatype == TriageColumnType.DOUBLE)
										&& !value.toString().trim().isEmpty()) {
									value = new DecimalFormat("#.###")
											.format(Double
													.valueOf((value.toString())));
								}
							}
							// A split limit of 11 leaves everything after the tenth comma in one
							// last piece. Each piece keeps only the text before its first colon,
							// and when the last piece exists it becomes ... and the pieces are
							// joined again, e.g. twelve genes print ten names followed by ....
							if (propertyName.equals(Messages.getMessage("GENE"))) {
								value = CytoSeqUtil
										.getGeneColumnDisplayText(value);
								// show at most ten genes, the rest as "..."
								String[] splitByComma = ((String) value).split(
										",", 11);
								for (int k = 0; k < splitByComma.length; k++) {
									splitByComma[k] = splitByComma[k]
											.split(":")[0];
								}
								if (splitByComma.length == 11) {
									splitByComma[10] = "...";
									value = StringUtil.join(",", splitByComma);
								}
							}

							rowData.append(CELL_START + INDEX_START + cellInex++
									+ INDEX_STOP + ROW_INDEX_START + (i + 1)
									+ ROW_INDEX_STOP + TEXT_START + value
									+ TEXT_STOP + CELL_STOP);
							rowData.append("\n");
						}

					}

				}
				// The row's cells are buffered and written in one go, after which the cells and
				// row tags are closed.
				writer.write(rowData.toString());
				writer.write("\n");
				writer.write(CELLS_STOP + "\n");
				writer.write(ROW_STOP + "\n");

			}

		}

		// Close rows and table tags
		writer.write(ROWS_STOP);
		writer.write(TABLE_STOP);

		return true;
	}

	@Override
	public String getBannerImage() {

		// Overrides the inherited banner with this report's own image path.
		return AGILENT_IMG_PNG;
	}

}

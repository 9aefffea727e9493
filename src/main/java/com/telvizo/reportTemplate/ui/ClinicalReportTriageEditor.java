/*
 * Opens a clinical report editor dialog built from a chosen HTML template and the job held in the
 * command context. loadData reads the template, fills the sample fields, the record tables and the
 * variant descriptions through DOMParse, then hands the HTML to a Swing editor pane. save later
 * reads the edited text back, writes it to a temporary HTML file and returns the PDF command task.
 * The context given to loadData is kept for save, so loadData must run first.
 */
package com.telvizo.reportTemplate.ui;

import com.telvizo.framework.command.CommandTask;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.GenerateSummaryHelper;
import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.ui.dialog.GPRFileChooserDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.loader.TranslocationFileLoader;
import com.telvizo.genepanel.ui.model.loader.VcfFileLoader;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SCDataNotAccessibleException;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jsoup.nodes.Element;

/**
 * The clinical report editor (command openClinicalReportTriageEditor): the clinical template the
 * user picked (clinical_template_name, an HTML file of the ClinicalReportTemplates folder) filled
 * with the job's records, shown for editing. Save writes the edited report as a PDF where the user
 * chooses (command generateClinicalReportPDF).
 * <p>
 * The template marks what is filled: span[name=SampleName], span[name=PreparedBy],
 * span[name=ReportDate]; the tables table[value=VariantTable], table[value=CNVTable] and
 * table[value=TranslocationTable], whose header cells name the columns, get one row per record of
 * the first table model ("table") of that kind; p[value=VARIANT_DESCRIPTION_TABLE] gets the
 * variants' descriptions (GENERATE_SUMMARY_HELPER).
 */
public class ClinicalReportTriageEditor extends GPRDialog {

	private static final long serialVersionUID = 4410963392287631853L;

	/**
	 * Kept from loadData because save reads the parent component and template name from it.
	 */
	private Context context;

	/**
	 * The only holder of the report once shown; save takes its current text, so the user's edits
	 * reach the PDF.
	 */
	private final JEditorPane editor = new JEditorPane();

	/**
	 * @param ownerFrameName
	 *            the name of the owner frame
	 */
	public ClinicalReportTriageEditor(String ownerFrameName) {
		super(ownerFrameName);
	}

	/**
	 * Fills the template; a template that cannot be found is refused with a message.
	 */
	@Override
	public boolean loadData(Context context) {
		this.context = context;
		String templateName = (String) context.get("clinical_template_name");
		// A missing template name is treated the same as a missing file.
		File template = templateName == null ? null : ClinicalReportTemplateUtil.getTemplateFile(templateName);
		if (template == null || !template.isFile()) {
			JOptionPane.showMessageDialog((Component) context.get("PARENT"), Messages.getMessage(151900),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// An unreadable template throws UncheckedIOException out of the constructor rather than
		// showing the message above.
		DOMParse report = new DOMParse(template.getPath());
		// Sample fields go first, then the tables, then the descriptions; each step writes
		// different placeholders in the same document.
		fillSampleInformation(report);
		fillTables(report);
		GenerateSummaryHelper summaryHelper = (GenerateSummaryHelper) context.get("GENERATE_SUMMARY_HELPER");
		// Descriptions are added only when a summary helper is present and the template has the
		// placeholder; the null writer puts them into the document itself.
		if (summaryHelper != null && !report.select("p[value=VARIANT_DESCRIPTION_TABLE]").isEmpty()) {
			report.replaceVariantDescriptionTable((Map<String, String>) summaryHelper.writeSummaryFiles(false, true, null),
					null);
		}
		init(report.getHtml().get(0), templateName);
		return true;
	}

	private void init(String html, String templateName) {
		setTitle(Messages.getMessage(151928) + " - " + templateName);
		// Non-modal, so the rest of the application stays usable while the report is edited.
		setModal(false);
		editor.setContentType("text/html");
		editor.setText(html);
		// Moves the caret to the start so the view opens at the top of the report.
		editor.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(editor);
		scrollPane.setPreferredSize(new Dimension(800, 600));

		JButton saveButton = new JButton();
		saveButton.setAction(Application.getInstance().getContext().getActionMap(this).get("save"));
		// The text is set after the action because setAction replaces the button text with the
		// action's name.
		saveButton.setText(Messages.getMessage(150402));
		JButton cancelButton = new JButton(Messages.getMessage(150119));
		cancelButton.addActionListener(event -> close());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(saveButton);
		buttons.add(cancelButton);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Packing first lets the dialog be centred on its owner at its final size.
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Asks where the PDF goes, then writes the report as it stands in the editor to it.
	 */
	@Action
	public Task save() {
		GPRFileChooserDialog chooser = new GPRFileChooserDialog((Component) context.get("PARENT"),
				(String) context.get("template_name"), "pdf");
		chooser.setApproveButtonText(Messages.getMessage(150402));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Cancelling the file chooser returns no task and leaves the editor open.
		if (chooser.showCustomSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File pdfFile = chooser.getSelectedFile();
		try {
			// An inaccessible target folder only prints the error and returns, so the editor stays
			// open for another try.
			GenePanelUtility.checkForSCFileNotFoundException(pdfFile.getParentFile(), Messages.getMessage(152229));
		} catch (SCDataNotAccessibleException e) {
			e.printStackTrace();
			return null;
		}
		// The same temporary file name is used on every save, so each save overwrites the previous
		// HTML.
		File htmlFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"), "ClinicalReport.html");
		try {
			FileUtils.writeStringToFile(htmlFile, editor.getText(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, Messages.getMessage(150404), Messages.getMessage(150198),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		List<String> htmlFiles = new ArrayList<String>();
		htmlFiles.add(htmlFile.getAbsolutePath());
		// The context keys are those the generateClinicalReportPDF command reads.
		HashMap<Object, Object> pdfContext = new HashMap<Object, Object>();
		pdfContext.put("HTML_OUTPUT_FILES", htmlFiles);
		pdfContext.put("PDF_FILE", pdfFile.getAbsolutePath());
		pdfContext.put("saveFilePath", pdfFile);
		pdfContext.put("OPEN_CONFIRMATION", Boolean.TRUE);
		pdfContext.put("PARENT", context.get("PARENT"));
		CommandTask task = MostUsedBeans.getCommandManager().getCommandTask("generateClinicalReportPDF", pdfContext);
		// The editor closes before the returned task runs, so nothing in the task can depend on
		// it.
		close();
		return task;
	}

	private void fillSampleInformation(DOMParse report) {
		SureCallJobArguements jobArguements = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
		// Only the first sample's name goes into the report; a job with no samples throws
		// IndexOutOfBoundsException here.
		SampleInfo sample = (SampleInfo) jobArguements.getJobArguements().getSampleInfoList().get(0);
		Map<String, String> values = new HashMap<String, String>();
		// The name is escaped because the value becomes inner HTML.
		values.put("span[name=SampleName]", GenePanelUtility.replaceXMLSpcialCharacters(sample.getSampleName()));
		values.put("span[name=PreparedBy]",
				GenePanelUtility.replaceXMLSpcialCharacters(MostUsedBeans.getUserInfo().getUserName()));
		// The report date is always today, formatted like "05 Mar 2024".
		values.put("span[name=ReportDate]", GenePanelDateUtil.getDateFormat("dd MMM yyyy").format(new Date()));
		report.changeInnerHtmlFromMap(values);
	}

	/**
	 * Each kind of table is filled from the first model of that kind: variants from a VCF model,
	 * translocations from a translocation model, copy number calls from any other.
	 */
	@SuppressWarnings("unchecked")
	private void fillTables(DOMParse report) {
		// Records which table kinds are done, so only the first model of each kind fills the
		// template: with two VCF models, only the first fills VariantTable.
		Set<String> filled = new HashSet<String>();
		for (SureCallTableModel model : (List<SureCallTableModel>) context.get("table")) {
			String tableValue;
			if (model.getEntriesLoader() instanceof VcfFileLoader) {
				tableValue = "VariantTable";
			} else if (model.getEntriesLoader() instanceof TranslocationFileLoader) {
				tableValue = "TranslocationTable";
			} else {
				tableValue = "CNVTable";
			}
			if (filled.add(tableValue)) {
				// Every template table of that kind is filled from the same model.
				for (Element table : report.select("table[value=" + tableValue + "]")) {
					fillTable(table, tableValue, model);
				}
			}
		}
	}

	private static void fillTable(Element table, String tableValue, IClinicalReportHelper helper) {
		List<String> columns = new ArrayList<String>();
		// The header cell texts become the column names the helper is asked for and the keys read
		// from each row, so they must match the helper's names after trimming.
		for (Element header : table.select("th")) {
			columns.add(header.text().trim());
		}
		// A table without header cells is left unchanged, since there are no columns to ask for.
		if (columns.isEmpty()) {
			return;
		}
		List<Map<String, String>> rows;
		if ("VariantTable".equals(tableValue)) {
			rows = helper.getVariantEntries(columns);
		} else if ("TranslocationTable".equals(tableValue)) {
			rows = helper.getTranslocationEntries(columns);
		} else {
			rows = helper.getCNVEntries(columns);
		}
		// Jsoup places parsed rows inside a tbody, so new rows go there, after the existing header
		// rows; a table without a tbody gets them directly.
		Element body = table.select("tbody").isEmpty() ? table : table.select("tbody").first();
		for (Map<String, String> row : rows) {
			Element tableRow = body.appendElement("tr");
			for (String column : columns) {
				String value = row.get(column);
				// Values are set as HTML, so markup in them is rendered and a missing value leaves
				// an empty cell.
				tableRow.appendElement("td").html(value == null ? "" : value);
			}
		}
	}
}

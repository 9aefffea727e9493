/*
 * Lists and locates the clinical report templates, which are the HTML files in one folder under
 * the common storage directory; a template's name is its file name without the extension.
 */
package com.telvizo.reportTemplate.utility;

import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Finds the clinical report templates: the HTML files in the ClinicalReportTemplates folder of
 * the common storage directory, shared by every host.
 */
public class ClinicalReportTemplateUtil {

	private static final String TEMPLATE_FOLDER_NAME = "ClinicalReportTemplates";

	/**
	 * Returns one template per ".html" file, named after the file without its extension and sorted
	 * by name. The list is empty when the folder is missing.
	 */
	public static List<CustomNGSTemplate> getTemplatesList() {
		List<CustomNGSTemplate> templates = new ArrayList<CustomNGSTemplate>();
		// listFiles gives null when the folder is missing or not a directory, which yields an
		// empty list.
		File[] files = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), TEMPLATE_FOLDER_NAME).listFiles();
		if (files == null) {
			return templates;
		}
		// All files share one folder, so sorting the paths sorts by file name.
		Arrays.sort(files);
		for (File file : files) {
			// The extension check ignores case, so "Report.HTML" is listed as "Report".
			if (file.isFile() && file.getName().toLowerCase().endsWith(".html")) {
				templates.add(new CustomNGSTemplate(FilenameUtils.removeExtension(file.getName())));
			}
		}
		return templates;
	}

	/**
	 * @param name
	 *            a template's name, as {@link #getTemplatesList()} gives it
	 * @return the template's HTML file (which may not exist)
	 */
	public static File getTemplateFile(String name) {
		// Builds the path the same way as getTemplatesList, always adding ".html" in lower case to
		// the name.
		return new File(new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), TEMPLATE_FOLDER_NAME), name + ".html");
	}
}

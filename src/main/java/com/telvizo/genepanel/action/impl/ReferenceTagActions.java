/*
 * addReferenceTag looks up the job's reference name in the DAO, turns the first row found into a
 * ReferenceFile and hands it to the command manager. The returned task is what the application
 * framework runs. When no row matches, an error dialog is shown and null is returned, so no task
 * runs.
 */
package com.telvizo.genepanel.action.impl;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ReferenceFile;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Tags of the job's reference: opens AddTagDialog ("addTagDialog" command) on the reference the
 * job was analysed with (job property REFERENCE_NAME), read from the ReferenceDao.
 */
public class ReferenceTagActions extends AbstractAction {

	@Action
	public Task<?, ?> addReferenceTag() {
		String referenceName = PipelineUtil.getReferenceName(getJobArguments());
		// The DAO returns untyped rows. Each row is used below as an Object[] in the column order
		// noted further down.
		List<?> rows = (List<?>) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ReferenceDao")
				.getEntityData(referenceName, "GET_REFERENCE", null);
		// The error message names the reference that was looked up, so the user can see which name
		// had no row.
		if (rows == null || rows.isEmpty()) {
			JOptionPane.showMessageDialog(MainApp.triageFrame, Messages.getMessage("REFERENCE_NOT_FOUND") + " " + referenceName,
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// REFERENCE_ID, REFERENCE_NAME, DESIGN, GENOME_BUILD, TAGS
		Object[] row = (Object[]) rows.get(0);
		ReferenceFile reference = new ReferenceFile();
		reference.setReferenceId((String) row[0]);
		reference.setReferenceName((String) row[1]);
		reference.getEntityAttributes().put("SELECTED_DESIGN", row[2]);
		reference.getEntityAttributes().put("GENOME_BUILD", row[3]);
		ArrayList<String> tags = new ArrayList<String>();
		if (row[4] != null) {
			// TAGS holds comma-separated names. For example, "exome, ,v2" gives [exome, v2],
			// because blank entries are dropped and each name is trimmed.
			for (String tag : ((String) row[4]).split(",")) {
				if (!tag.trim().isEmpty()) {
					tags.add(tag.trim());
				}
			}
		}
		reference.setReference_tags(tags);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("reference", reference);
		// The dialog command reads the reference from the "reference" key.
		return MostUsedBeans.getCommandManager().getCommandTask("addTagDialog", dataMap);
	}
}

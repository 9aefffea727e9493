/*
 * Base class for triage actions: it holds the shared ActionHelper and uses it to find the triage
 * frame and the current tab's job arguments. It can also attach a post-command step to a
 * CommandTask that offers to open the generated output. Every getter reads the helper, so
 * setHelper must run before any action method does; ActionFactory.initActionMap does this for each
 * action it receives.
 */
package com.telvizo.genepanel.action;

import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.BrowserLauncher;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class AbstractAction {
	protected ActionHelper helper;
	protected IGPREntityDao jobDao;

	public ActionHelper getHelper() {
		return helper;
	}

	public void setHelper(ActionHelper helper) {
		this.helper = helper;
	}

	public SureCallTriageFrame getSureCallTriageFrame() {
		Component parent = helper.getParent();
		SureCallTriageFrame frame = null;
		// Gives null when the helper's parent is unset or is some other component, so callers must
		// handle a missing frame.
		if (parent != null && parent instanceof SureCallTriageFrame) {
			frame = (SureCallTriageFrame) parent;
		}
		return frame;
	}

	/**
	 * Follows the current tab's model to its SureCallJobArguements wrapper and then to the
	 * JobArguments inside it. Returns null if the model or the wrapper is missing, and needs a
	 * current tab holder to be set.
	 */
	public JobArguments getJobArguments() {
		final SureCallTableModel sureCallTableModel = helper.getCurrentTabHolder().getModel();
		SureCallJobArguements jobArguements;
		if (sureCallTableModel != null) {
			jobArguements = sureCallTableModel.getSureCallJobArgs();
			if(jobArguements != null)
				return jobArguements.getJobArguements();
		}
		
		return null;
	}

	
	protected void showreport(CommandTask commandTask) {
		// The action runs after the command task and reads its results from the task's
		// CommandContext.
		commandTask.setPostCommandAction(new PostCommandAction() {
			public boolean execute() {
				final CommandContext context = commandTask.getCommandContext();
				Boolean b = (Boolean) context.get("generationSuccessFul");
				// A missing "generationSuccessFul" entry unboxes to null and skips the dialog, the
				// same as false.
				if(b != null && b){
					// The dialog runs on a new thread, so execute returns true at once without
					// waiting for the user's answer.
					Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								String prefix=Messages.getMessage(150494);
								String message;
								// Image output gets its own message; a "vcfFileList" entry swaps
								// both message and prefix; anything else uses the default pair.
								if(context.containsKey("type") && context.get("type").equals("image")){
									message=Messages.getMessage(151123);
								}else if(context.containsKey("vcfFileList")){
									message=Messages.getMessage(151723);
                                    prefix = Messages.getMessage(151798);
                                    
								}else{
									message=Messages.getMessage(150403);
								}
								int dialogResult = JOptionPane.showConfirmDialog (helper.getParent(),message + " " + prefix, Messages.getMessage(150493),JOptionPane.YES_NO_OPTION);
								if(dialogResult == JOptionPane.YES_OPTION){
									try {
										// Opens the "saveFilePath" entry, which must be a File,
										// only after the user answers yes.
										BrowserLauncher.openURL(((File)context.get("saveFilePath")).getAbsolutePath());
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						});
					
						thread.start();
				}
				
				return true;
			}

		});
	}
}

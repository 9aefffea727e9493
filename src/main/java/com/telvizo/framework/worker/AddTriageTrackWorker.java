/*
 * Loads a file into a genome viewer, taking the viewer, file and file type from the Context. It
 * returns true on success. A RuntimeException shows its own message, and any other exception shows
 * a generic error dialog; both cases return false.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.utility.Messages;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;

public class AddTriageTrackWorker extends Work {
	@Override
	public boolean doJob(Context context) 
	{
		IGenomeDisplay viewer = ((IGenomeDisplay)context.get("viewer"));
		File file = ((File)context.get("loadFilePath"));
		FileType fileType= ((FileType)context.get("fileType"));
		try {
			viewer.loadFile(file.toString(),fileType);
		}
		catch(RuntimeException e)
		{		
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),e.getMessage());
			return false;
		}
		catch (Exception e) {	
			e.printStackTrace();
			JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(152042),Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			return false;
			}
		return true;
	}
}

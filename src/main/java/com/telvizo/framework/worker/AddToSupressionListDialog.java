/*
 * Modal dialog that appends a chromosome region to a track chosen by the user. The constructor
 * creates the combo box and buttons and binds the buttons by name to the two @Action methods.
 * loadData must then be called with "start", "end" and "chrom": it stores them, fills the combo
 * from Track.getTrackList and lays out the components. OK appends the region as a line to the
 * selected track's saved file, asks the TrackDao to update the track's row count, and closes the
 * dialog. Cancel only closes it.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRLabel;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.ui.dialog.GPRDialog;
import com.telvizo.genepanel.utility.Messages;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class AddToSupressionListDialog extends GPRDialog {

	
	private static final long serialVersionUID = 1L;

	private int start;
	private int end;
	private int chromNum;
	
	private JComboBox<Track> suppressionTracks;
	private GPRButton okBtn;
	private GPRButton cancelBtn;
	
	public AddToSupressionListDialog() {
		super("TriageFrame");
		this.setSize(300, 150);
		this.setModal(true);
		this.setResizable(true);
		// Must run before createUI, which adds the components that init creates.
		init();
	}

	
	public void init(){
		  setSuppressionTracks(new JComboBox<Track>());
		  setOkBtn(new GPRButton());
		  setCancelBtn(new GPRButton());
		  
		  initListeners();
	}
	
	 public void createUI(){
		 
		  Container pnl = getContentPane();
		  pnl.setLayout(new GridBagLayout());
		  
		  // Row 0 holds the label in column 0 and the combo box across columns 1–2. Row 1 holds
		  // the button panel in column 1, which takes the spare horizontal space.
		  pnl.add(new GPRLabel(Messages.getMessage(152154)), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				  GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				  new Insets(5, 5, 0, 5), 0, 0));
		  
		  pnl.add(getSuppressionTracks(), new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, 
				  GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				  new Insets(0, 5, 0, 5), 0, 0));
		  
		  pnl.add(getButtonPanel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				  new Insets(5, 5, 5, 5), 0, 0));

	 }
	 
	 public GPRPanel getButtonPanel(){
		GPRPanel panel= new GPRPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(getOkBtn());
		panel.add(getCancelBtn());
		return panel;
	}
	 private void initListeners(){
		// The action names must match the @Action method names. setText after setAction replaces
		// the caption that the action supplies.
		ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
		getOkBtn().setAction(actionMap.get("addToSupressionList"));
		getOkBtn().setText(Messages.getMessage(150071));
		getCancelBtn().setAction(actionMap.get("cancelAdding"));
		getCancelBtn().setText(Messages.getMessage(150119));
	   
	 }
	 
	 @Action
		public Task<?, ?> addToSupressionList() {
		 // With an empty combo box the selection is null, and the next line throws
		 // NullPointerException.
		 Track track = (Track)getSuppressionTracks().getSelectedItem();
		 
		 try {
			 // The writer is opened in append mode, so the lines already in the track file are
			 // kept.
			 FileWriter writer = new FileWriter(new File(track.getSavedTrackFilePath()), true);
			 StringBuffer buffer = new StringBuffer();
			 // Chromosome 7 and region 100–200 write "\nchr7\t100\t200\t\n". The leading and
			 // trailing newlines leave a blank line between entries.
			 buffer.append("\n").append("chr"+chromNum).append("\t").append(start).append("\t").append(end).append("\t").append("\n");
			 writer.write(buffer.toString());
			 writer.flush();
			 // The row count is updated after the flush, so it already reflects the line just
			 // written.
			 MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TrackDao").updateEntityData(track.getTrackID(), "UPDATE_ROW_COUNT_IN_TRACK", null, null);
			 writer.close();
			
			 dispose();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return null; 
	 }
	 
	
	 @Action
		public Task<?, ?> cancelAdding() {
			dispose();
		return null; 
	 }
	 
	private boolean addTracks(){
		List<Track> trackList = Track.getTrackList();
		// A null or empty track list shows an information message and returns false.
		if(trackList!= null && !trackList.isEmpty()){
			trackList.forEach(track -> {
				getSuppressionTracks().addItem(track);
			});
		return true;
		}else {
			JOptionPane.showMessageDialog(MainApp.triageFrame, Messages.getMessage(152155)
					, Messages.getMessage(152152)
					, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}
	@Override
	public boolean loadData(Context context) {
		// Context values are unboxed from Integer, so a missing key throws NullPointerException.
		start  = (int)context.get("start");
		end = (int)context.get("end");
		chromNum = (int)context.get("chrom");
	
		boolean status = addTracks();
		// The layout is built even when no tracks were found.
		createUI();
		
		return status;
	}

	public JComboBox<Track> getSuppressionTracks() {
		return suppressionTracks;
	}

	public void setSuppressionTracks(JComboBox<Track> suppressionTracks) {
		this.suppressionTracks = suppressionTracks;
	}

	public GPRButton getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(GPRButton okBtn) {
		this.okBtn = okBtn;
	}

	public GPRButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(GPRButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

}

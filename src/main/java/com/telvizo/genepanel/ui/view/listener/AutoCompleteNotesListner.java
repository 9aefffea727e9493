package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.genepanel.entities.StandardNotes;
import com.telvizo.genepanel.ui.tables.CNVTriageTable;
import com.telvizo.genepanel.ui.tables.TriageTable;
import com.telvizo.genepanel.ui.tables.VcfTriageTable;
import com.telvizo.genepanel.ui.utility.NotesColumnUtility;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.jidesoft.combobox.ListExComboBox;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.ArrayUtils;

/**
 * Attached to the editor of one combo box that edits the single table cell at rowIndex, colIndex.
 * It handles typing, deleting notes, saving on focus loss and double-click restore.
 */
public class AutoCompleteNotesListner extends KeyAdapter implements FocusListener, MouseListener
{
	private ListExComboBox comboBox; 
	private NotesColumnUtility notesColumnUtility;
	private TriageTable triageTable;
	private TableCellEditor tableCellEditor;
	private int rowIndex;
	private int colIndex;
	private int[] ignoreKeyCodes = new int[] { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER, KeyEvent.VK_HOME, KeyEvent.VK_END, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT };
	private String prevValue;
	private AutoCompleteNotesCharaterLimit limiter;
	
	public AutoCompleteNotesListner(ListExComboBox box, TriageTable triageTable, TableCellEditor tableCellEditor, int rowIndex, int colIndex, NotesColumnUtility notesColumnUtility)
	{
		this.comboBox = box;
		this.triageTable = triageTable;
		this.tableCellEditor = tableCellEditor;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		this.notesColumnUtility = notesColumnUtility;
		this.comboBox.getEditor().getEditorComponent().addKeyListener(this);
		this.comboBox.getEditor().getEditorComponent().addFocusListener(this);
		// Replacing the document keeps the text typed into the editor within 100 characters.
		this.comboBox.getEditor().getEditorComponent().addMouseListener(this);
		
		//this will accept no more than 100 characters
		limiter = new AutoCompleteNotesCharaterLimit(100);
		
		//this sets the charater limiter
		((JTextField)this.comboBox.getEditor().getEditorComponent()).setDocument(limiter);
	}
	
	/**
	 * This method updates the combobox to show text matching the user
	 * entered text.
	 * The combobox delete action will remove text from the DB as well as the GUI.
	 */
	@Override
	public void keyReleased(KeyEvent event)
	{
		// This local combo box is found through the editor's parent and is only used to read the
		// typed text. Every other action below uses the comboBox field. The cast fails if the
		// parent is not a JComboBox.
		JComboBox<?> comboBox = (JComboBox<?>)((Component)event.getSource()).getParent();
		JTextComponent textComp = (JTextComponent)comboBox.getEditor().getEditorComponent();
		String text = textComp.getText();
		
		// navigation and enter keys are ignored
		if (ArrayUtils.contains(ignoreKeyCodes, event.getKeyCode()))
			return;
		
		if(event.getKeyCode() == KeyEvent.VK_DELETE)
		{
			// Delete removes the currently selected note, not the typed text.
			String selectedItem = (String)this.comboBox.getSelectedItem();
			
			// delete the note from the DB
			notesColumnUtility.deleteStandardNoteFromDb(selectedItem);

			// delete to be audited. Set delete as true
			writeAudit(selectedItem,triageTable, true);
			
			// update the combobox 
			notesColumnUtility.filteredComboBox(this.comboBox, "");
			// The list is refilled unfiltered first, then the editor is emptied.
			textComp.setText("");
			
		}
		else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			this.comboBox.hidePopup();
		}
		else
		{
			// filters the combobox items by the entered text
			notesColumnUtility.filteredComboBox(this.comboBox, text);
			// Puts the typed text back in case refilling the combo box changed what the editor
			// shows. It stays within the limit because it was already accepted.
			textComp.setText(text);
			
			// The popup opens only when at least one note matches.
			if(this.comboBox.getItemCount() != 0)
				this.comboBox.showPopup();
			else
				this.comboBox.hidePopup();
		}
	}

	@Override
	public void focusGained(FocusEvent event)
	{
		// Nothing to do here		
	}
	
	/**
	 * Editing is cancelled before the value is written through setValueAt below. Once any insert
	 * has been rejected, cancelCellEditing is no longer called here.
	 */
	@Override
	public void focusLost(FocusEvent event)
	{
		// if limit is not crossed, cancels editing
		if (!limiter.isLimitCrossed())
			this.tableCellEditor.cancelCellEditing();
				
		String selectedItem = (String)this.comboBox.getSelectedItem();
		StandardNotes notes = null;
		
		// With no selection, nothing is saved and the cell is left unchanged.
		if(selectedItem == null)
			return;
		
		// Text not in the model counts as a new note. The cast assumes a DefaultComboBoxModel. The
		// save may return a different string. The audit is written only when it matches the input,
		// but the cell always gets the returned value.
		if(((DefaultComboBoxModel<?>)this.comboBox.getModel()).getIndexOf(selectedItem) == -1)
		{
			notes = new StandardNotes();
			notes.setNotes(selectedItem);
			selectedItem = notesColumnUtility.saveStandardNoteToDb(notes);
			
			//If selectedItem equals to Note, then Note has been saved to DB without ambiguity.
			if(selectedItem.equals(notes.getNotes()))
				writeAudit(selectedItem,triageTable, false);
		}
		
		//Setting as cell value.
		fireEditingEvent(selectedItem, triageTable, rowIndex, colIndex);
	}

	/**
	 * Only VcfTriageTable and CNVTriageTable are handled; any other TriageTable is left unchanged.
	 */
	private void fireEditingEvent(String note, TriageTable triageTable, int rowIndex, int columnIndex)
	{
		if(triageTable instanceof VcfTriageTable)
		{
			((VcfTriageTable)triageTable).setValueAt(note, rowIndex, columnIndex);
		}
		else if(triageTable instanceof CNVTriageTable)
		{
			((CNVTriageTable)triageTable).setValueAt(note, rowIndex, columnIndex);
		}
	}
	
	/**
	 * 
	 * @param toWrite : The note to be written
	 * @param triageTable : The triage table object
	 * @param isDelete :  Boolean value to indicate if the the note deleted (True, false for add)
	 */
	private void writeAudit(String toWrite, TriageTable triageTable, boolean isDelete)
	{
        // As with fireEditingEvent, other TriageTable types write no audit.
        if(triageTable instanceof VcfTriageTable)
        {
        	VcfTriageTable vcfTriageTable = (VcfTriageTable) triageTable;
        	if(isDelete) {
        		vcfTriageTable.getVcfModel().writeStandardNoteDeleteInfoToFile(toWrite, TriageUtil.getJobFolder(vcfTriageTable.getSureCallJobArguments()));
        	}
        	else {
        		vcfTriageTable.getVcfModel().writeStandardNoteDBAuditToFile(toWrite, TriageUtil.getJobFolder(vcfTriageTable.getSureCallJobArguments()));
        	}
        }
    	else if(triageTable instanceof CNVTriageTable)
        {
        	CNVTriageTable cnvTriageTable = (CNVTriageTable) triageTable;
        	
        	if(isDelete) {
        		cnvTriageTable.getCnvTableModel().writeStandardNoteDeleteInfoToFile(toWrite, TriageUtil.getJobFolder(cnvTriageTable.getCnvTableModel().getSureCallJobArgs()));
        	}
        	else {
        		cnvTriageTable.getCnvTableModel().writeStandardNoteDBAuditToFile(toWrite, TriageUtil.getJobFolder(cnvTriageTable.getCnvTableModel().getSureCallJobArgs()));
        	}
        }
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
		// Reset to the previous available value in case double click on the
		// combo box after a selection
	      if (e.getClickCount() == 2) 
	      {
	          // mousePressed runs before every click, so on a double-click prevValue holds the
	          // text as it was at the second press.
	          this.comboBox.setSelectedItem(this.prevValue);
	      }				
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		// Store the value before selection in case double click occurs on the selection later
		this.prevValue = ((JTextComponent)comboBox.getEditor().getEditorComponent()).getText();
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent e) 
	{
	
	}

	@Override
	public void mouseExited(MouseEvent e) 
	{

	}
}

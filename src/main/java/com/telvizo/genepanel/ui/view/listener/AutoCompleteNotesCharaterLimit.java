package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.genepanel.utility.Messages;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 
 * This class lets to limit the characters entered in  a Document
 */
public class AutoCompleteNotesCharaterLimit extends PlainDocument 
{

	/**
	 * Set only when an insert is rejected and never cleared afterwards, so it stays true for the
	 * rest of this document's life.
	 */
	private static final long serialVersionUID = 1L;
	private int limit;
	private boolean isLimitCrossed = false;
	
	//Constructor
	AutoCompleteNotesCharaterLimit(int limit) 
	{
		super();
		this.limit = limit;
	}

	/**
     * The override of the insertString method in PlainDocument
     */
	@Override
	public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException 
	{
		// return if no string
		if (str == null)
			return;
		
		// insert only when limit is not crossed 
		if ((getLength() + str.length()) <= limit)		
			super.insertString(offset, str, attr);
		else
		{	
			// The whole string is rejected, not cut to fit. With limit 100 and 95 characters
			// present, a 10-character paste inserts nothing and the error dialog is shown.
			this.isLimitCrossed = true;
			JOptionPane.showMessageDialog(null, Messages.getMessage(152473), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
		}	
			
	}
	
	public boolean isLimitCrossed()
	{
		return this.isLimitCrossed;
	}
	
}

/*
 * Checks on each document change that the end position in one field forms a valid interval with a
 * start field on the chromosome chosen in a combo box. The end field's overlay shows error or
 * ready, and toEnable records whether the interval can be used. updateAction then passes the
 * result to the search panel, or, when there is no panel, straight to the button.
 */
package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.cgh.ui.components.GPROverlayable;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.genepanel.entities.RefSequence;
import com.telvizo.genepanel.ui.panel.SearchCriteriaPanel;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.jidesoft.swing.OverlayTextField;

import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntervalDocumentListener implements DocumentListener
{
    private OverlayTextField endfield;
    private OverlayTextField startfield;
    private GPRButton enableButton;
    private GPROverlayable endOverlay;
    JComboBox<String> chrComboBox;
    private SearchCriteriaPanel panel;
    /**
     * Starts false, so without a panel the button stays disabled until a check passes.
     */
    private boolean toEnable = false;
    private String genomeBuild;
    
    public IntervalDocumentListener(JComboBox<String> chrComboBox, OverlayTextField startfield, GPROverlayable endfieldOverlay, GPRButton enableButton, SearchCriteriaPanel panel, String genomeBuild)
    {
    	this.chrComboBox = chrComboBox;
    	this.startfield = startfield;
        this.endOverlay = endfieldOverlay;
        // The end field comes from inside the overlay wrapper, so the overlay passed in must wrap
        // an OverlayTextField, or this cast fails.
        this.endfield = (OverlayTextField)endfieldOverlay.getActualComponent();
        this.panel = panel;
        this.enableButton = enableButton;
        this.genomeBuild = genomeBuild;
    }
    
	
	@Override
	public void insertUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkValidInterval();
	}
	@Override
	public void removeUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkValidInterval();
	}
	@Override
	public void changedUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkValidInterval();

	}

	private void checkValidInterval() 
	{
		int endValue;
        int startValue;
        String endFieldText, startFieldText ;
                
        endFieldText = endfield.getText();
        startFieldText = startfield.getText();
        
        try
        {
        	if(endFieldText== null || endFieldText.isEmpty())
        	{
        		this.endOverlay.setOverlayVisible(4 /* Error */, null);
        		this.toEnable = false;
        	}
        	else
        	{
        		// The field is marked ready first, and any later step may still switch it to
        		// error.
        		this.endOverlay.setOverlayVisible(1 /* ready */, null);
        		
        		// Text flagged by the special-character check fails at once, before any parsing,
        		// and reports its result through its own early return.
        		if(PipelineUtil.checkSpecialCharsInName(endFieldText))
        		{
    				this.endOverlay.setOverlayVisible(4 /* Error */, null);
    				this.toEnable = false;
    				updateAction();
    				return;
    			}
        		
        		// Non-numeric text throws NumberFormatException here. That is a RuntimeException,
        		// so the catch turns it into an error.
        		endValue = Integer.valueOf(endFieldText);

        		if(startFieldText== null || startFieldText.isEmpty())
        		{
        			this.endOverlay.setOverlayVisible(4 /* Error */, null);
        			this.toEnable = false;
        		}
        		else
        		{
        			startValue = Integer.valueOf(startFieldText);
        			// End must be strictly greater than start. With start 100, an end of 100
        			// fails, while an end of 101 goes on to the sequence lookup.
        			if(endValue <= startValue)
        			{
        				this.endOverlay.setOverlayVisible(4 /* Error */, null);
        				this.toEnable = false;
        			}
        			else
        			{
        				//Start Should be less than End
        				RefSequence.getGenomeSequence(genomeBuild).getSequence((String)chrComboBox.getSelectedItem(), startValue, endValue);
        				// This is reached only if the lookup above threw nothing. Its sequence is
        				// not kept, and an IOException or RuntimeException from it lands in the
        				// catch as an error.
        				this.endOverlay.setOverlayVisible(1 /* ready */, null);
        				this.toEnable = true;
        			}
        		}
        	}
        	// This is reached after the empty-end, empty-start and order checks alike, so every
        	// outcome is reported.
        	updateAction();
        }
        catch(RuntimeException | IOException nanexception)
        {
        	this.endOverlay.setOverlayVisible(4 /* Error */, null);
        	this.toEnable = false;
			updateAction();
        }
	}

	private void updateAction() 
	{
		//When a search panel is given, it handles the button state;
		//otherwise the button is enabled directly.
		if(panel != null)
			panel.changeSearchButtonState();
		else
			enableButton.setEnabled(this.toEnable);
	}
	
	public boolean isToEnable() 
	{
		return toEnable;
	}

	/**
	 * A value set here lasts only until the next document event runs the check again.
	 */
	public void setToEnable(boolean toEnable) 
	{
		this.toEnable = toEnable;
	}

}

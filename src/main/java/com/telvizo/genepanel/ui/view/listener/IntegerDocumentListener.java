/*
 * Checks on each document change that one overlay text field holds a whole number within an
 * inclusive range. Each check sets the overlay to state 4 with the range prompt or to state 1, and
 * stores the outcome in toEnable. It then asks the search panel to update its search button.
 */
package com.telvizo.genepanel.ui.view.listener;

import com.telvizo.cgh.ui.components.GPROverlayable;
import com.telvizo.genepanel.ui.panel.SearchCriteriaPanel;
import com.telvizo.genepanel.utility.Messages;
import com.jidesoft.swing.OverlayTextField;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntegerDocumentListener implements DocumentListener
{
    private GPROverlayable overlay;
    private OverlayTextField overTxtField;
   
    private int minValue;
    private int maxValue;
    private boolean bError = false;
    private boolean toEnable = true;
    
    private SearchCriteriaPanel panel;
    /**
     * The constructor replaces this with a prompt built from the range, which is also set as the
     * overlay tooltip.
     */
    String STR_ENTER_NUM_VAL = Messages.getMessage(150826);
    
    public IntegerDocumentListener(GPROverlayable overlay, OverlayTextField overlayTxtField, int minValue, int maxValue, SearchCriteriaPanel panel)
    {
    	this.overlay = overlay;
    	this.overTxtField = overlayTxtField;
    	this.minValue = minValue;
    	this.maxValue = maxValue;

    	this.STR_ENTER_NUM_VAL = Messages.applyPattern(150861, new Object[] {Messages.getMessage(150863), this.minValue, this.maxValue});    	
    	this.panel = panel;
    	this.overlay.setToolTipText(STR_ENTER_NUM_VAL);
    }

	@Override
	public void changedUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkNumericValue();
	}

	@Override
	public void insertUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkNumericValue();		
	}

	@Override
	public void removeUpdate(DocumentEvent paramDocumentEvent) 
	{
		checkNumericValue();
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
	
	/**
	 * Empty text, non-numeric text, numbers too large for an int such as "3000000000", and values
	 * out of range all end with the error overlay and toEnable false.
	 */
	public void checkNumericValue()
	{
		int val;
		String strVal;
        OverlayTextField overlayTxtField = this.overTxtField;
        try
        {
        	strVal = overlayTxtField.getText();
        	if(strVal== null || strVal.isEmpty())
        	{
        		overlay.setOverlayVisible(4, STR_ENTER_NUM_VAL);
        		this.toEnable = false;			
        	}
        	else
        	{
        		// Text such as "12a" makes parsing throw NumberFormatException, which the catch
        		// below treats like any other invalid entry.
        		val = Integer.valueOf(overlayTxtField.getText());
        		this.bError = verifyValue(val);
        		strVal = overlayTxtField.getText();
        		
            	//A negative zero such as "-0" is treated as an error.
        		if(strVal.length()>1 && strVal.charAt(0)== '-' && val==0)
        			bError = true;
        		
                //Now change the visibility for the value entered.
                if(this.bError)				                	
                {
                	overlay.setOverlayVisible(4, STR_ENTER_NUM_VAL);
                	this.toEnable = false;			
                }
                else
                {
                	overlay.setOverlayVisible(1, Messages.getMessage(150160));
                	this.toEnable = true;			
                }
        	}
			// This runs after both the empty branch and the parsed branch, so the panel hears of
			// every outcome, not only errors.
			panel.changeSearchButtonState();
		}
        catch (NumberFormatException numberformatexception)
        {
        	overlay.setOverlayVisible(4, STR_ENTER_NUM_VAL);
        	this.toEnable = false;			
        	panel.changeSearchButtonState();
        } 
	}
	
	/**
	 * Returns true when the value falls outside the range, and also stores that result in bError.
	 * Both bounds are inclusive: with 1 to 10, both 1 and 10 pass, while 0 and 11 fail.
	 */
	public boolean verifyValue(int val)
	{
        bError = false;
        if(val < minValue || val > maxValue)
        {
        	bError = true;                	
        }
        return bError;			
	}
	
}

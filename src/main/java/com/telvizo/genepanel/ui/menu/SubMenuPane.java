/*
 * A JMenuItem that carries its own label, icon resource name, tooltip, action name and integer
 * lists of tab and analysis types. The constructors store these values without showing them,
 * except the one-argument form, which also passes the name to JMenuItem as its text. The public
 * init applies the icon, label and tooltip to the component, so it must be called after the fields
 * are set.
 */
package com.telvizo.genepanel.ui.menu;

import com.telvizo.cgh.ui.components.GPRIcon;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class SubMenuPane extends JMenuItem{

	private static final long serialVersionUID = 1L;
	private String name;
	private String iconName;
	private String toolTip;
	private String actionName;
	private List<Integer> hideTabType;
	private List<Integer> supportedAnalysisType;
	private List<Integer> unSupportedAnalysisType;
	private List<Integer> disableSubMenu;


	/**
	 * This returns the local field, which hides Component's name property.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}


	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	
	
	public SubMenuPane(String name, String iconName,String toolTip,String actionName) {
		super();
		// The hide list is passed as null here, and in the next constructor as well.
		init(name, iconName,toolTip,actionName,null,null);
		
	}

	public SubMenuPane(String name, String iconName,String toolTip,String actionName,List<Integer> supportedAnalysisType) {
		super();
		init(name, iconName,toolTip,actionName,supportedAnalysisType,null);
		
	}
	
	
	
	
	public SubMenuPane(String name, String iconName,String toolTip,String actionName,List<Integer> supportedAnalysisType,List<Integer> hideTabType) {
		super();
		init(name, iconName,toolTip,actionName,supportedAnalysisType,hideTabType);
		
	}

	/**
	 * This only assigns fields and leaves the visible text, icon and tooltip untouched.
	 * unSupportedAnalysisType and disableSubMenu are never set here, only through their setters.
	 */
	private void init(String name, String iconName,String toolTip,String actionName,List<Integer> supportedAnalysisType,List<Integer> hideTabType)
	{
		this.name=name;
		this.iconName=iconName;
		this.toolTip=toolTip;
		this.actionName=actionName;
		this.supportedAnalysisType=supportedAnalysisType;
		this.hideTabType=hideTabType;
	}
	
	/**
	 * Every field stays null, so calling init right away sets the text to null and adds no icon or
	 * tooltip.
	 */
	public SubMenuPane() {
		super();
	
	}
	
	
	public SubMenuPane(String name) {
		super(name);
		this.name=name;
	}

	/**
	 * Each call rebuilds the icon from its resource and overwrites the text with the stored name.
	 */
	public void init()
	{
		if (getIconName() != null)
		{
			setIcon(new ImageIcon(GPRIcon.class.getResource(getIconName())));
		}
		setText(getName());
		// A null tooltip is skipped, so any tooltip already set on the item is kept.
		if (getToolTip() != null)
		{
			setToolTipText(getToolTip());
		}
		
	}

	public List<Integer> getSupportedAnalysisType() {
		return supportedAnalysisType;
	}

	public void setSupportedAnalysisType(List<Integer> supportedAnalysisType) {
		this.supportedAnalysisType = supportedAnalysisType;
	}

	public List<Integer> getUnSupportedAnalysisType() {
		return unSupportedAnalysisType;
	}

	public void setUnSupportedAnalysisType(List<Integer> unSupportedAnalysisType) {
		this.unSupportedAnalysisType = unSupportedAnalysisType;
	}

	public List<Integer> getDisableSubMenu() {
		return disableSubMenu;
	}

	public void setDisableSubMenu(List<Integer> disableSubMenu) {
		this.disableSubMenu = disableSubMenu;
	}

	public List<Integer> getHideTabType() {
		return hideTabType;
	}

	public void setHideTabType(List<Integer> hideTabType) {
		this.hideTabType = hideTabType;
	}

	
	
	
}

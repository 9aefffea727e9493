/*
 * A JMenu that stores its own name, icon resource name, list of SubMenuPane items and integer
 * lists of analysis and tab types. The constructors only record these values, apart from the label
 * passed to JMenu. init then loads the icon and appends the items, so the list must be set before
 * init is called.
 */
package com.telvizo.genepanel.ui.menu;

import com.telvizo.cgh.ui.components.GPRIcon;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class SubMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * This field hides Component's name, so getName and setName work on it and not on the Swing
	 * name property.
	 */
	private String name;
	private List<Integer> supportedAnalysisType;
	private List<Integer> hideTabTypeSubMenu;
	private String iconName;
	private List<SubMenuPane> menuPane;

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public List<SubMenuPane> getMenuPane() {
		return menuPane;
	}

	public void setMenuPane(List<SubMenuPane> menuPane) {
		this.menuPane = menuPane;
	}

	/**
	 * A raw List is taken and stored unchecked, so its elements are not verified as Integer until
	 * they are read.
	 */
	public SubMenu(String name,List<SubMenuPane>menuPane,List supportedAnalysisType) {
		super(name);
		this.name=name;
		this.menuPane=menuPane;
		this.supportedAnalysisType=supportedAnalysisType;
		
	}

	public SubMenu(String name,List<SubMenuPane>menuPane,List supportedAnalysisType,String iconName) {
		super(name);
		this.name=name;
		this.menuPane=menuPane;
		this.supportedAnalysisType=supportedAnalysisType;
		this.iconName=iconName;
	}

	

	@Override
	public String getName() {
		return name;
	}

	/**
	 * This only changes the stored field; the label shown is still the one given to the
	 * constructor.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public void init()
	{
		// The icon name is resolved against the GPRIcon class, so it is a resource path relative
		// to that class's package unless it begins with "/".
		if (getIconName() != null)
		{
			setIcon(new ImageIcon(GPRIcon.class.getResource(getIconName())));
		}
		// Each pane is added in list order, and a null list throws NullPointerException.
		for (SubMenuPane subMenuPane : getMenuPane()) {
			add(subMenuPane);
		}
	}

	public List<Integer> getSupportedAnalysisType() {
		return supportedAnalysisType;
	}

	public void setSupportedAnalysisType(List<Integer> supportedAnalysisType) {
		this.supportedAnalysisType = supportedAnalysisType;
	}

	public List<Integer> getHideTabTypeSubMenu() {
		return hideTabTypeSubMenu;
	}

	public void setHideTabTypeSubMenu(List<Integer> hideTabTypeSubMenu) {
		this.hideTabTypeSubMenu = hideTabTypeSubMenu;
	}
	
	

}

/*
 * A FancyMenu button that holds its item list, a last-position flag and a list of tab-type
 * integers. init copies the items into the popup, so setSubMenus must come before it.
 */
package com.telvizo.genepanel.ui.menu;

import java.util.List;

import javax.swing.JMenuItem;

public class MenuPane extends FancyMenu {

	private List<JMenuItem> subMenus;
	private Boolean isLast;
	private List<Integer> hideTabType;
	
	public MenuPane(String name, String iconName,String toolTip,Boolean isLast) {
		super(name, iconName, toolTip);
		setIsLast(isLast);
		
	}

	
	
	
	public void init()
	{
		// A null item list throws NullPointerException here, and an empty one leaves the popup
		// empty.
		for (JMenuItem subMenuPane : getSubMenus()) {
			add(subMenuPane);
		}
	}

	
	
	
	public List<JMenuItem> getSubMenus() {
		return subMenus;
	}

	public void setSubMenus(List<JMenuItem> subMenus) {
		this.subMenus = subMenus;
	}

	public Boolean getIsLast() {
		return isLast;
	}

	public void setIsLast(Boolean isLast) {
		this.isLast = isLast;
	}

	public List<Integer> getHideTabType() {
		return hideTabType;
	}

	public void setHideTabType(List<Integer> hideTabType) {
		this.hideTabType = hideTabType;
	}
	

	
	
}

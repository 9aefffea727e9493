/*
 * A custom clinical report template, identified by the name its HTML file gives it.
 */
package com.telvizo.reportTemplate.entities;

/**
 * A custom clinical (NGS) report template, known by its name; the clinical report menu lists
 * one item per template.
 */
public class CustomNGSTemplate {

	private String name;

	public CustomNGSTemplate(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

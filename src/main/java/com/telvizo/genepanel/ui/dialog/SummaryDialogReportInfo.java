/*
 * Plain holder of four report strings: a label, an action, a name and a property file name. Each
 * is read and written through its own getter and setter, with no checks or defaults, so a field
 * never set stays null.
 */
package com.telvizo.genepanel.ui.dialog;

public  class   SummaryDialogReportInfo {

	private String reportLabelName;
	private String reportAction;
	private String reportName;
	private String propertyFileName;

	public String getReportLabelName() {
		return reportLabelName;
	}

	public void setReportLabelName(String reportLabelName) {
		this.reportLabelName = reportLabelName;
	}

	public String getReportAction() {
		return reportAction;
	}

	public void setReportAction(String reportAction) {
		this.reportAction = reportAction;
	}

	
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getPropertyFileName() {
		return propertyFileName;
	}

	public void setPropertyFileName(String propertyFileName) {
		this.propertyFileName = propertyFileName;
	}
}

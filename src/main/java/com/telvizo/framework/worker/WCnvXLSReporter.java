/*
 * Writes a tab-separated CNV report for the triage table to the file given in the context and
 * records whether it succeeded. doJob loads the job console properties bean for the analysis
 * version. It gathers "label: value" lines for the platform design and the method's flags into
 * jobAnalysisInfo. It then writes the sections named in CNV_REPORT_DATA_SEQUENCE: table rows,
 * analysis method info and sample data. getJobAnalysisInfo reads the shared jobProperties and
 * jobArgumentProperties, so doJob must set both before calling it. It may call itself for nested
 * parameter maps.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.JobConsoleFileIdentifier;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.gui.util.CytoSeqUtil;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class WCnvXLSReporter extends Work {

	/**
	 * Static, so it is shared by all instances; doJob clears and refills it on each run before
	 * getJobAnalysisInfo(null) reads it.
	 */
	private static ArrayList<String> analysisMethodParams = new ArrayList<>();
    /**
     * Replaced from the Spring context on each doJob run; static like analysisMethodParams.
     */
    private static Properties jobProperties = new Properties();
    /**
     * Holds the "label: value" lines for the report; being a HashSet, duplicate lines collapse and
     * the written order does not follow insertion order.
     */
    HashSet<String> jobAnalysisInfo = new HashSet<>();
    private Properties jobArgumentProperties;
    String jobPlatform;

	
	@Override
	public boolean doJob(Context context) {
		
			JTable table = (JTable) context.get("table");
			File file = (File) context.get("saveFilePath");
			AnalysisMethod analysisMethodObj = (AnalysisMethod) context.get("ANALYSIS_METHOD");
			String analysisType = context.get("ANALYSIS_TYPE").toString();
			String analysisVersionNo= (String)context.get("VERSION_NUMBER");
			
			// When the method object carries no type, it is looked up from the database;
			// removeUnusedFlags below receives whichever is found.
			AnalysisMethodType analysisMethodType =analysisMethodObj.getMetohdType();
			if(analysisMethodType==null) {
				analysisMethodType = GenePanelUtility.getAnalysisMetodTypeFromDB(analysisMethodObj);
				
			}
			// Default bean name for the job console properties; a version number selects a
			// version-specific bean name instead.
			String jobconsoleFileName="jobconsoleProp";	
			if(analysisVersionNo!=null) {	
				jobconsoleFileName=JobConsoleFileIdentifier.getFileNameForVersion(analysisVersionNo,analysisType);
			}
					
			
			
			FileWriter fileWriter = null;
			BufferedWriter bufferReader=null;
			jobProperties = (Properties) MainApp.getSpringAppContext().getBean(jobconsoleFileName);
			jobArgumentProperties = (Properties) context.get("ANALYSIS_METHOD_PROPERTIES");

			// Spaces in the analysis type become underscores, so a type "Somatic CNV" reads the
			// property "Somatic_CNV_FLAGS".
			String jobAnalysisFlags = jobProperties
					.getProperty(analysisType.trim().replace(" ", "_") + "_" + "FLAGS");

			String[] jobFlags = jobAnalysisFlags.split(",");

			analysisMethodParams.clear();
			jobAnalysisInfo.clear();
			Collections.addAll(analysisMethodParams, jobFlags);

			// Drops flags that do not apply to this method type before any of them are reported.
			PipelineUtil.removeUnusedFlags(analysisMethodType, analysisMethodParams);

			jobPlatform = (String) jobArgumentProperties.get("PLATFORM_TYPE");

			// The PLATFORM_TYPE value is itself used as a key; the argument stored under it names
			// the design whose parameter map is reported.
			String jobPlatformDesignName = (String) jobArgumentProperties.get(jobPlatform);
			
			if (jobPlatformDesignName != null) {
				getJobAnalysisInfo(jobPlatformDesignName);

			}
			
			// Design info is gathered before the flags. With no target file the job returns true
			// without writing anything.
			if (file != null) {
				getJobAnalysisInfo(null);
			}
			else { 
				return true;
			}
			
			
			
			try {
				fileWriter = new FileWriter(file.getAbsoluteFile());
				bufferReader = new BufferedWriter(fileWriter);
				// The report opens with a heading line prefixed by '#'.
				bufferReader.write("#" + Messages.getMessage(151068) + "\n");
				
				String versionInfo = Messages.getMessage(151800)+" : "+Messages.getMessage(150000)+"\n";
				String versionDetail = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
				// The version line is written only when IS_NOT_RELEASED_VERSION is "true",
				// ignoring case and surrounding spaces.
				if(versionDetail != null && versionDetail.trim().equalsIgnoreCase("true")) {
					bufferReader.write(versionInfo+"\n");
				}
				
				String reportDataSequence = PipelineUtil.getProperty("CNV_REPORT_DATA_SEQUENCE");

				// Sections are written in the order this comma-separated property lists them;
				// names other than the three cases produce no output.
				String[] reportData = reportDataSequence.split(",");

				for (String item : reportData) {
					switch (item) {

					case "CNV_TABLE": {

						// Stays 0 when no visible SUPPRESS column is found.
						int suppressIndex = 0;
						int columnCount = 0;
						List invisibleColumns = null;
						String rowString = "";
						JTableHeader header = table.getTableHeader();
						
						TableModel tableModel = table.getModel();
						// Hidden columns come from the SureCallTableModel unwrapped from any model
						// wrappers; for other models the list is empty and every column counts as
						// visible.
						if (TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class) instanceof SureCallTableModel) {
							invisibleColumns = ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class)).getTriageColumns().getInvisibleColumns();
						}
						if (invisibleColumns == null) {
							invisibleColumns = new ArrayList();
						}
						Enumeration<TableColumn> columns = header.getColumnModel().getColumns();
						
						while (columns.hasMoreElements()) {
							
							TableColumn tableColumn = columns.nextElement();
							String columnName = (String) tableColumn.getHeaderValue();
							if (!invisibleColumns.contains(columnName)) {

								if (!"SUPPRESS".equalsIgnoreCase(columnName)) {
									rowString = rowString + columnName + "\t";

								} else {
									// Counted among visible columns only, so hidden columns before
									// it do not shift the index.
									suppressIndex = columnCount;
								}
								columnCount++;
							}
						}
						
						bufferReader.write(rowString + "\n");

						for (int i = 0; i < table.getRowCount(); i++) {
							rowString = "";
							// Boolean.valueOf is true only for the text "true" in any case, so a
							// cell reading "false" or "null" leaves the row in the report.
							Boolean isRowSuppressed = Boolean.valueOf(String.valueOf(table.getValueAt(i, suppressIndex))); 
							if(isRowSuppressed!=null && !isRowSuppressed){
								// Cells are filtered by the same hidden and SUPPRESS rules as the
								// header, so each value lands under its heading.
								for (int j = 0; j < table.getColumnCount(); j++) {
									Object value = null;
									String columnName = (String) table.getColumnName(j);
									if (!invisibleColumns.contains(columnName)) {
										if (!"SUPPRESS".equalsIgnoreCase(columnName)) {
											if ("GENE".equalsIgnoreCase(columnName)) {
												value = table.getValueAt(i, j);
												value = CytoSeqUtil.getGeneColumnDisplayText(value);
											} else {
												value = table.getValueAt(i, j);
											}
											// A single space keeps the tab-separated cells aligned
											// when a cell is null.
											if (value == null) {
												value = " ";
											} else {
												TriageColumnType columnType = null;
												// The column's data type comes from the triage
												// column map by name; plain table models are treated
												// as STRING and get no decimal formatting.
												if (TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class) instanceof SureCallTableModel) {
													
													columnType = ((TriageColumn) ((SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class)).getTriageColumns().getNameColumnMap().get(columnName)).getDatatype();
												} else {
													columnType = TriageColumnType.STRING;
												}
												if (columnType == TriageColumnType.FORMATTED_DECIMAL && !(value.toString().trim().isEmpty())) {
													value = TriageUtil.formatDouble(value);

												}
												// In the log-ratio or LOH score column, a NaN value
												// is written as "NA".
												if (Messages.getMessage("LOGRATIOORLOHSCORE").equalsIgnoreCase(columnName) && "NaN".equalsIgnoreCase(String.valueOf(value))) {
													value="NA";
												}
											}
											rowString += value + "\t";
										}

									}
								}
								bufferReader.write(rowString + "\n");
							}
						}
						bufferReader.write("\n");
						break;
					}
					case "ANALYSIS_METHOD_INFO": {
						
						bufferReader.write("Analysis Method Name: " + analysisMethodObj.getName()+"\n");
						for(String jobInfo: jobAnalysisInfo) {
							// Lines mentioning LOH, with a space before or after it, are left out
							// of this section.
							if(!( jobInfo.contains("LOH ") || jobInfo.contains(" LOH"))){
							bufferReader.write(jobInfo+"\n");
						}
						}	
						bufferReader.write("\n");
						break;
					}
					case "SAMPLE_DATA": {
						bufferReader.write(Messages.getMessage(150840)+(String)context.get("SAMPLE_ID")+ "\n");
						bufferReader.write(Messages.getMessage(150350) +":"+(String)context.get("DESIGN_NAME")+ "\n");
						bufferReader.write(Messages.getMessage(152508)+":"+ (String)context.get("GENOME_BUILD")+ "\n");
						bufferReader.write("\n");
						break;
					}
					}
				}

				// Lets the caller know the file was written; the progress dialog is hidden only on
				// success.
				context.put("generationSuccessFul", true);
				super.setProgressBarMsg(Messages.getMessage(150403));
				super.stopProgressAnimation();
				super.hideProgressDialog();

			} catch (FileNotFoundException e) {
				// This catch must precede the IOException catch because FileNotFoundException is
				// its subclass. Both paths show the same error message and return false.
				e.printStackTrace();
				super.setProgressBarMsg(Messages.getMessage(150404));
				super.stopProgressAnimation();

				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				super.setProgressBarMsg(Messages.getMessage(150404));
				super.stopProgressAnimation();
				JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
						Messages.getMessage(150404));
				return false;

			} finally {
				try {
					// Runs on success and on failure; a failure while closing is only printed and
					// does not change the result.
					if (null != bufferReader)
					bufferReader.close();
					if (fileWriter != null)
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		return true;
	}
	
	/**
	 * Adds one "label: value" line per key to jobAnalysisInfo. The keys come from
	 * analysisMethodParams when key is null, or otherwise from the "<key>_PARAMETER_MAP" property
	 * in jobProperties. A key whose argument is "true" and that has its own parameter map is
	 * expanded by calling this method again on it.
	 */
	private void getJobAnalysisInfo(String key) { // Get the job Info

		String jobAnalysisParamKey = null;
		ArrayList<String> jobAnalysisParams = new ArrayList<String>();
		Iterator<String> it;
		if (key == null) {
			it = analysisMethodParams.iterator();
		} else {

			// A design named "Design A" reads the property "Design_A_PARAMETER_MAP".
			jobAnalysisParamKey = key.trim().replace(" ", "_") + "_PARAMETER_MAP";

			String jobAnalysisParamsStrings = jobProperties.getProperty(jobAnalysisParamKey);

			String[] jobParams = jobAnalysisParamsStrings.split(",");
			Collections.addAll(jobAnalysisParams, jobParams);
			it = jobAnalysisParams.iterator();
		}
		while (it.hasNext()) {
			String currentKey = it.next();
			String originalKey = currentKey;

			// SURESELECT and HALOPLEX keys carry a suffix that is removed before the argument
			// lookup; the unmodified key is kept in originalKey for the nested map lookup.
			if (currentKey.indexOf("SURESELECT") > -1 || currentKey.indexOf("HALOPLEX") > -1) {
				currentKey = PipelineUtil.removeExtraSuffix(currentKey);
			}
			if (currentKey != null) {

				if (jobArgumentProperties.get(currentKey) != null) {

					String value = Messages.getMessagesOrNull(currentKey) + ": " + ((jobArgumentProperties
							.get(currentKey) != null) ? jobArgumentProperties.get(currentKey) : "false");

					jobAnalysisInfo.add(value); // Add to job Info set

					String currentKeyValue = jobArgumentProperties.getProperty(currentKey);
					// Recursion happens only for a "true" value that has a parameter map. The map
					// is looked up by originalKey, so stripped SURESELECT and HALOPLEX keys still
					// find their own map.
					if (currentKeyValue.equalsIgnoreCase("true")) {
						String designName = currentKey;
						if (originalKey.indexOf("SURESELECT") > -1 || originalKey.indexOf("HALOPLEX") > -1) {
							if (jobProperties.getProperty(originalKey + "_PARAMETER_MAP") != null)

								getJobAnalysisInfo(originalKey);

						} else {
							if (jobProperties.getProperty(originalKey + "_PARAMETER_MAP") != null)
								getJobAnalysisInfo(designName);
						}
					}

				} else {

					// Arguments missing from the job are reported as "false", except the
					// tumor/normal samples flag, which is left out.
					if (!currentKey.equals("TUMOR_NORMAL_SAMPLES_FLAG")) {
						String value = Messages.getMessagesOrNull(currentKey) + ": " + ((jobArgumentProperties
								.get(currentKey) != null) ? jobArgumentProperties.get(currentKey) : "false");

						jobAnalysisInfo.add(value); // Add to job Info set
					}
				}
			} else {

				System.out.println("Key is null");
			}

		}
	}
	
	}

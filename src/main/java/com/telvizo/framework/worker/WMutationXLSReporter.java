/*
 * Writes a tab-separated text report of a results table to a chosen file, using values taken from
 * a command-chain context. doJob reads the table, target file, analysis method, version and
 * analysis type from the context, and loads a properties bean that lists the flags for that
 * analysis type. getJobAnalysisInfo turns those flags, and any flags listed in their parameter
 * maps, into "label: value" lines held in a shared set. Sections are then written in the order
 * given by the CNV_REPORT_DATA_SEQUENCE property. The static flag list and properties are refilled
 * on each doJob call, and getJobAnalysisInfo reads them, so doJob must set them before it runs.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumnType;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.JobConsoleFileIdentifier;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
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
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.chain.Context;

public class WMutationXLSReporter extends Work {
  /**
   * Flag names for the current analysis type. Being static, the list is shared by all instances
   * and is cleared and refilled at the start of each doJob.
   */
  private static ArrayList<String> analysisMethodParams = new ArrayList();
  /**
   * Collected "label: value" lines. As a HashSet it drops duplicate lines, and the order they are
   * written in need not match the order they were added.
   */
  HashSet<String> jobAnalysisInfo = new HashSet();
  private Properties jobArgumentProperties;
  /**
   * Job console properties chosen by version and analysis type; getJobAnalysisInfo looks up the
   * *_PARAMETER_MAP entries here.
   */
  private static Properties jobProperties = new Properties();
  String jobPlatform;

  public boolean doJob(Context context)
  {
    JTable table = (JTable)context.get("table");
    File saveFile = (File)context.get("saveFilePath");
    AnalysisMethod analysisMethod = (AnalysisMethod)context.get("ANALYSIS_METHOD");
    String version = (String)context.get("VERSION_NUMBER");
    String analysisType = (String) context.get("ANALYSIS_TYPE");
    // With no type in the context, single sample is used, and that choice also picks the flags key
    // and the properties file.
    if (analysisType == null)
      analysisType = AnalysisType.SINGLE_SAMPLE.toString();
    FileWriter fileWriter = null;
    BufferedWriter bufferedWriter = null;
    // If the method object carries no type, the type is fetched through GenePanelUtility instead.
    Object methodType = analysisMethod.getMetohdType();
    if (methodType == null) {
      methodType = GenePanelUtility.getAnalysisMetodTypeFromDB(analysisMethod);
    }
    String propFileName = "jobconsoleProp";

    // Without a version, the default bean name "jobconsoleProp" is kept.
    if(version != null)
    {
      propFileName = JobConsoleFileIdentifier.getFileNameForVersion(version, analysisType);
    }
	  jobProperties = (Properties) MainApp.getSpringAppContext().getBean(propFileName);

    this.jobArgumentProperties = ((Properties)context.get("ANALYSIS_METHOD_PROPERTIES"));
    // The key is the trimmed type with spaces turned into underscores, plus "_FLAGS"; for example,
    // "Tumor Normal" gives "Tumor_Normal_FLAGS". The properties must hold this key, because its
    // value is split with no null check.
    String[] flags = jobProperties.getProperty(analysisType.trim().replace(" ", "_") + "_FLAGS").split(",");
    // Both collections outlive a single call, so they are emptied here to keep lines from an
    // earlier report out of this one.
    analysisMethodParams.clear();
    jobAnalysisInfo.clear();
    Collections.addAll(analysisMethodParams, flags);

    // Flags are pruned for the method type before any lines are built, so a pruned flag never
    // reaches the report.
    PipelineUtil.removeUnusedFlags((AnalysisMethodType)methodType, analysisMethodParams);

    // PLATFORM_TYPE names another key in the same properties. If that key has a value, the value
    // is treated as a job type and its parameter map is expanded.
    this.jobPlatform = ((String)this.jobArgumentProperties.get("PLATFORM_TYPE"));
    String platformJobType = (String)this.jobArgumentProperties.get(this.jobPlatform);
    if (platformJobType != null) {
      getJobAnalysisInfo(platformJobType);
    }
    // Lines are gathered and the file is written only when a target file is given; otherwise doJob
    // returns true without writing anything.
    if (saveFile != null) {
      getJobAnalysisInfo(null);
      try {
        fileWriter = new FileWriter(saveFile.getAbsoluteFile());
        bufferedWriter = new BufferedWriter(fileWriter);
        bufferedWriter.write("#" + Messages.getMessage(151068) + "\n");
        String notReleasedMessage = Messages.getMessage(151800) + " : " + Messages.getMessage(150000) + "\n";
        // The extra line is added only when the property, trimmed, equals "true" in any case.
        String notReleasedBenchMark = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        if ((notReleasedBenchMark != null) && (notReleasedBenchMark.trim().equalsIgnoreCase("true"))) {
          bufferedWriter.write(notReleasedMessage + "\n");
        }

        // Each comma-separated name selects one section. A name that matches no case is skipped,
        // and a name that appears twice is written twice.
        for (String reportSequence : PipelineUtil.getProperty("CNV_REPORT_DATA_SEQUENCE").split(",")) {
          switch (reportSequence) {
            case "ANALYSIS_METHOD_INFO":
              bufferedWriter.write("Analysis Method Name: " + analysisMethod.getName() + "\n");
              for (String infoStr : this.jobAnalysisInfo) {
                // Lines whose label lookup returned null begin with "null:" and are left out.
                if (!infoStr.contains("null:")) {
                  bufferedWriter.write(infoStr + "\n");
                }
              }
              bufferedWriter.write("\n");
              break;
            case "CNV_TABLE":
              String str2 = "";
              int columnJ = 0;
              List invisibleCol = null;

              JTableHeader tableHeader = table.getTableHeader();
              TableModel tableModel = table.getModel();
              // Any wrapping models are unwrapped to reach the underlying model, which supplies
              // the invisible columns. When there is no such model, an empty list is used, so
              // every column counts as visible.
              if(TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class) instanceof SureCallTableModel)
              {
                SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class);
                invisibleCol = sureCallTableModel.getTriageColumns().getInvisibleColumns();
              }
              if(invisibleCol == null) {
                invisibleCol = new ArrayList();
              }
              TableColumnModel tableColumnModel = tableHeader.getColumnModel();
              Enumeration headerEnum = tableColumnModel.getColumns();
              while(headerEnum.hasMoreElements()) {
                TableColumn header = (TableColumn) headerEnum.nextElement();
                String hName = (String) header.getHeaderValue();
                // Hidden columns are skipped entirely. A column headed SUPPRESS, in any case,
                // still adds to columnJ but writes no header text. Each header is followed by a
                // tab, so the header line ends with a tab.
                if(!invisibleCol.contains(hName)) {
                  if(!"SUPPRESS".equalsIgnoreCase(hName)) {
                    str2 = str2 + hName + "\t";
                  }
                  columnJ++;
                }
              }
              bufferedWriter.write(str2 + "\n");

              // Rows come from the unwrapped model. It is asked for entries keyed by every
              // non-SUPPRESS header, including hidden ones.
              SureCallTableModel model = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class);
              List<String> columnNames = new ArrayList<>();
              for(TableColumn headerCol: Collections.list(tableColumnModel.getColumns())) {
                if(!"SUPPRESS".equalsIgnoreCase(
                    headerCol.getHeaderValue().toString())) {
                  columnNames.add(headerCol.getHeaderValue().toString());
                }
              }
              List filteredRows = model.getCNVEntries(columnNames);
              String rowStr = "";
              for(int i = 0; i < filteredRows.size(); i++) {
                rowStr = "";
                // Each row walks the table's view columns by name and skips the same hidden and
                // SUPPRESS names that the header row skipped.
                for(int j = 0; j < table.getColumnCount(); j++) {
                  String columnName = table.getColumnName(j);
                  if(!invisibleCol.contains(columnName) && !"SUPPRESS"
                      .equalsIgnoreCase(columnName)) {
                    Object value;
                    value = ((Map) filteredRows.get(i)).get(columnName);
                    // A missing value is written as a single space, so the row keeps its tab
                    // separators.
                    if(value == null) {
                      value = " ";
                    } else {
                      if(columnName.equalsIgnoreCase("CHROM")) {
                        String chromValue = value.toString();
                        // The check ignores case, so "7" becomes "chr7" while "chrX" and "CHR1"
                        // are left unchanged.
                        if(!chromValue.toLowerCase().contains("chr")) {
                          value = "chr" + chromValue;
                        }
                      } else {
                        TriageColumnType columnType = null;
                        if (TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class) instanceof SureCallTableModel) {
                          SureCallTableModel sureCallTableModel = (SureCallTableModel) TableModelWrapperUtils.getActualTableModel(tableModel, SureCallTableModel.class);
                          // The column type comes from the triage column registered under this
                          // name. When there is no such model, every column is treated as a
                          // string.
                          TriageColumn triageColumn = (TriageColumn) sureCallTableModel.getTriageColumns().getNameColumnMap().get(columnName);
                          columnType = triageColumn.getDatatype();
                        } else {
                          columnType = TriageColumnType.STRING;
                        }

                        // Only non-blank values of formatted-decimal columns go through
                        // TriageUtil.formatDouble; all other values are written with their
                        // toString.
                        if (columnType == TriageColumnType.FORMATTED_DECIMAL && !value.toString().trim().isEmpty())
                        {
                          value = TriageUtil.formatDouble(value);
                        }

                      }
                    }
                    rowStr = rowStr + value + "\t";
                  }
                }
                bufferedWriter.write(rowStr + "\n");
              }
              bufferedWriter.write("\n");
              break;
            case "SAMPLE_DATA":
              // These lines read their values straight from the context, so a missing entry is
              // written as "null".
              bufferedWriter.write(Messages.getMessage(151062) + (String)context.get("sampleName") + "\n");
              bufferedWriter.write(Messages.getMessage(150350) + ":" + (String)context.get("DESIGN_NAME") + "\n");
              bufferedWriter.write(Messages.getMessage(152508) + ":" + (String)context.get("GENOME_BUILD") + "\n");
              bufferedWriter.write("\n");
              break;
          }
        }

        // Callers can read the success flag from the context; after setting it, the progress
        // display is finished and hidden.
        context.put("generationSuccessFul", Boolean.valueOf(true));
        setProgressBarMsg(Messages.getMessage(150403));
        stopProgressAnimation();
        hideProgressDialog();
        return true;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        setProgressBarMsg(Messages.getMessage(150404));
        stopProgressAnimation();
        JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(150404));
        return false;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setProgressBarMsg(Messages.getMessage(150404));
        stopProgressAnimation();
        JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), Messages.getMessage(150404));
        return false;
      }
      finally
      {
        // Closing the buffered writer also closes the file writer beneath it. The separate close
        // covers the case where the FileWriter was opened but the BufferedWriter was never
        // created.
        try {
          if (bufferedWriter != null) {
            bufferedWriter.close();
          }
          if (fileWriter != null)
            fileWriter.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Reached only when no save file was given.
    return true;
  }




  /**
   * Collects "label: value" lines for the analysis method flags (or for the
   * parameter map of the given job type), descending into the parameter maps
   * of flags that are enabled.
   */
  private void getJobAnalysisInfo(String jobType)
  {
    Object info = null;

    ArrayList flagList = new ArrayList();
    Object flagSource;
    Object flagIterator;
    // A null job type selects the top-level flag list; any other value selects that job type's
    // parameter map.
    if (jobType == null)
    {
      flagSource = analysisMethodParams;
      flagIterator = ((List)flagSource).iterator();
      while (((Iterator)flagIterator).hasNext()) {
        String flag = (String)((Iterator)flagIterator).next();

        String parameterValue = flag;

        String escKey = flag;
        // SURESELECT and HALOPLEX flags are looked up under the key returned by removeExtraSuffix.
        // The full flag name is kept so it can still be used to find a parameter map.
        if ((flag.indexOf("SURESELECT") > -1) || (escKey.indexOf("HALOPLEX") > -1))
        {
          escKey = PipelineUtil.removeExtraSuffix(escKey);
        }

        String regKey = escKey;
        if (regKey == null) {
          System.out.println("Key is null");
        }
        else {
          // A flag that is present adds "label: value". If its value is "true" and a parameter map
          // exists for it, the method recurses into that map. For example, FOO=true with
          // FOO_PARAMETER_MAP=A,B adds the FOO line and then lines for A and B.
          if (this.jobArgumentProperties.get(regKey) != null) {
            info = Messages.getMessagesOrNull(regKey) + ": " + (this.jobArgumentProperties
                .get(regKey) != null ? this.jobArgumentProperties.get(regKey) : "false");

            this.jobAnalysisInfo.add((String)info);
            if (this.jobArgumentProperties.getProperty(regKey)
                .equalsIgnoreCase("true")) {
              String mapKey = escKey;
              if ((parameterValue.indexOf("SURESELECT") > -1) || (parameterValue
                  .indexOf("HALOPLEX") > -1))
              {
                mapKey = parameterValue;
              }
              if (jobProperties.getProperty(mapKey + "_PARAMETER_MAP") != null)
              {
                getJobAnalysisInfo(mapKey);
              }
            }
          }
          else if (!regKey.equals("TUMOR_NORMAL_SAMPLES_FLAG")) {
            info = Messages.getMessagesOrNull(regKey) + ": " + (this.jobArgumentProperties
                .get(regKey) != null ? this.jobArgumentProperties.get(regKey) : "false");

            this.jobAnalysisInfo.add((String)info);
          }
        }
      }
      return;
    }

    // The key is built the same way as the flags key, and the property must exist, because its
    // value is split with no null check.
    flagSource = jobProperties.getProperty(jobType.trim().replace(" ", "_") + "_PARAMETER_MAP");

    Collections.addAll(flagList, ((String)flagSource).split(","));

    flagIterator = flagList.iterator();
    while (((Iterator)flagIterator).hasNext())
    {
      String flag = (String)((Iterator)flagIterator).next();

      String propKey = flag;
      String flagName = flag;
      // The same suffix handling as in the top-level branch applies here.
      if ((flag.indexOf("SURESELECT") > -1) || (flagName.indexOf("HALOPLEX") > -1))
      {
        flagName = PipelineUtil.removeExtraSuffix(flagName);
      }
      if (flagName == null) {
        System.out.println("Key is null");
      }
      else {
        // A present flag is recorded, and a true flag with its own parameter map is expanded
        // recursively, just as in the top-level branch.
        if (this.jobArgumentProperties.get(flagName) != null) {
          info = Messages.getMessagesOrNull(flagName) + ": " + (jobArgumentProperties
              .get(flagName) != null ? jobArgumentProperties.get(flagName) : "false");

          this.jobAnalysisInfo.add((String)info);

          if (this.jobArgumentProperties.getProperty(flagName)
              .equalsIgnoreCase("true")) {
            String formattedKey = flagName;
            if ((propKey.indexOf("SURESELECT") > -1) || (propKey.indexOf("HALOPLEX") > -1))
            {
              formattedKey = propKey;
            }
            if (jobProperties.getProperty(formattedKey + "_PARAMETER_MAP") != null)
            {
              getJobAnalysisInfo(formattedKey);
            }

          }
        }
        else if (!flagName.equals("TUMOR_NORMAL_SAMPLES_FLAG")) {
          info = Messages.getMessagesOrNull(flagName) + ": " + (jobArgumentProperties
              .get(flagName) != null ? jobArgumentProperties.get(flagName) : "false");

          this.jobAnalysisInfo.add((String)info);
        }
      }
    }
  }
}

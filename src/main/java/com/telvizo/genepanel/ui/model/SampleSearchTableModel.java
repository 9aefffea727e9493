/*
 * Builds the rows of a search window: other samples or jobs that carry variants overlapping a
 * given interval, each with an Open Triage button. The constructor reads job arguments and an
 * action factory from the params map, queries SNP/indel and CNV/LOH rows through DAOs, filters
 * them by percentage overlap and groups kept rows per sample id in maps given to ActionHelper.
 * Each kept sample id is resolved to a job, job category and SampleSearchEntity before being
 * added. The search runs once in the job's genome build and again with coordinates converted to
 * the other build, overwriting interval keys in params. Columns come from the "Search" triage
 * column set, with order and visibility restored from user settings and written back by
 * saveVisibleInvisibleColumnsInUserSettings.
 */
package com.telvizo.genepanel.ui.model;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.action.factory.ActionFactory;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.Sample;
import com.telvizo.genepanel.entities.SampleSearchEntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumns;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel for SampleSearch results to be put in a JTable for display
 * windows.
 *
 */
public class SampleSearchTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 8979922051916849612L;

	/**
	 * Full "Search" column definition, fetched once in the constructor.
	 */
	private TriageColumns columnModel;

  /**
   * Visible columns in display order; column count, names and classes are all read from this list.
   */
  private List<TriageColumn> columnList;

  /**
   * Every available column, used to rebuild columnList and to work out which names are hidden.
   */
  private List<TriageColumn> allColumnList;

  /**
   * One entity per job or sample key per variant type and search pass, in the order found.
   */
  private List<SampleSearchEntity> sampleEntries = new ArrayList<SampleSearchEntity>();

  /**
   * Names of hidden columns, recomputed by setColumnOrder and saved to user settings.
   */
  private ArrayList<String> invisibleColumnNames = null;

  private ArrayList<String> visibleCol;

  /**
   * Actions from the action factory; the "OpenTriage" action is attached to every row button.
   */
  Map<Object, Object> actionMap;

  private int buttonRow;

  private SureCallJobArguements surecallJobArgument;

  private ActionHelper helper;

  /**
   * SNP/indel rows grouped by sample id; being a field, it gathers rows from both genome build
   * passes and the same map is handed to the helper each time.
   */
  private Map<String, List<String>> searchVariantMap = new HashMap<String, List<String>>();

  /**
   * CNV/LOH rows grouped by sample id, filled the same way as searchVariantMap.
   */
  private Map<String, List<String>> searchCnvVariantMap = new HashMap<String, List<String>>();

  public List<SampleSearchEntity> getSampleEntries() {
    return sampleEntries;
  }

  public void setSampleEntries(List<SampleSearchEntity> sampleEntries) {
    this.sampleEntries = sampleEntries;
  }

  public int getButtonRow() {
    return buttonRow;
  }

  public void setButtonRow(int buttonRow) {
    this.buttonRow = buttonRow;
  }

  /**
   * Params must supply "sureCallJobArgs", "actionFactory", "chr" or "CHROM", "IntervalStart" and
   * "IntervalEnd", plus "indelOverlap", "cnvOverlap" or "lohOverlap" when matching rows of that
   * kind exist.
   */
  public SampleSearchTableModel(String sampleId, Map<Object, Object> params)
      throws Exception {
    /**
     * This will be a map that contains the action factory which will result in
     * the open triage button being on the table.
     */
    this.surecallJobArgument = (SureCallJobArguements) params
        .get("sureCallJobArgs");
    actionMap = ((ActionFactory) params.get("actionFactory")).getActionMap();
    helper = ((ActionFactory) params.get("actionFactory")).getHelper();
    String buildByCordinates = surecallJobArgument.getJobArguements()
        .getGenomeBuild();
    // The other build is hg38 unless the job is already hg38; hg19 maps to hg38 and hg38 maps to
    // hg19.
    String convertGenomeBuild= "hg38";
    if (buildByCordinates.equalsIgnoreCase("hg38")) {
      convertGenomeBuild= "hg19";
    }
    String chromosome = (String) params.get("chr");
    if (chromosome == null) {
      chromosome = (String) params.get("CHROM");
    }

    // Interval in "chromosome:start:end" form, for example "chr7:1000:2000", the form converted
    // between builds.
    String cords = chromosome+ ":"
        + (String) params.get("IntervalStart") + ":"
        + (String) params.get("IntervalEnd");
   
 

    String convertedCords = GenomeBuildUtil.convertCordinates(buildByCordinates,convertGenomeBuild, cords);
   
    // First pass uses the coordinates and build exactly as given.
    loadData(sampleId, params, buildByCordinates);
    
    // Search again with the coordinates converted to the other genome build
    if (null != convertedCords && !convertedCords.isEmpty())
    {
      // The converted string is split back into its three parts and written over the params keys,
      // so the second loadData call and the DAO queries see the converted interval.
      String[] chr_split_start_end = convertedCords.split(":");
      params.put("chr", chr_split_start_end[0]);
      params.put("IntervalStart", chr_split_start_end[1]);
      params.put("IntervalEnd", chr_split_start_end[2]);      
      loadData(sampleId, params, convertGenomeBuild);
    }

    // Columns are set up after both passes; the call below restores saved order and fires
    // structure and data change events.
    columnModel = TriageColumnsManager.getTriageColumnsFor("Search", null);
    allColumnList = columnModel.getTriageAllColumns();
    columnList = allColumnList;

    initVisibleInvisibleColumnsFromUserSettings();

    if (sampleEntries != null && sampleEntries.isEmpty()) {
    }
  }

  private void loadData_OLD(String sampleId, Map<Object, Object> params, String buildByCordinates)
          throws Exception {
      try {
          loadData(sampleId, params, buildByCordinates);
      } catch (Exception e) {
          throw e;
      }
  }

  /**
   * Runs both variant queries with the current params, keeps rows whose region overlaps the
   * interval by at least the configured percentage, and adds an entity for each new sample via
   * populateSearchSampleEntries.
   */
  private void loadData(String sampleId, Map<Object, Object> params, String buildByCordinates) throws Exception
  {
    try {
      // Interval bounds used for overlap; a missing or non-numeric value makes parseLong throw.
      long start = Long.parseLong(((String) params.get("IntervalStart")));
      long end = Long.parseLong(((String) params.get("IntervalEnd")));

      IGPRFactory igprFactoryInstance = MostUsedBeans.getIgprFactoryInstance();
      IGPREntityDao dao = igprFactoryInstance.getGPREntityDao("VcfVariantDao");
      IGPREntityDao jobDao = igprFactoryInstance.getGPREntityDao("JobDao");
      IGPREntityDao sampleDao = igprFactoryInstance
          .getGPREntityDao("SampleDao");

      // Populate the variantlist by sampleID for Genotype/Zygosity
      List<String> list = (List<String>) dao.getEntityData(null,
          "SEARCH_VARIANTS", params);
      if (list != null && list.size() > 0) {
        // Minimum percentage of the variant region that must fall inside the interval.
        int indelOverlap = Integer.parseInt((String) params.get("indelOverlap"));

        // Tracks job or sample keys already added in this loop; a fresh set is used for the CNV
        // loop and for each pass.
        Set<String> loadedSamples = new HashSet<String>();
        Map<String, List<String>> map = searchVariantMap;
        for (String row : list) {
          // Each row is comma separated as sample id, position, ref, alt, novel flag.
          String[] rows = row.split(",");
          String sampleIdOfTable = rows[0];
          String posTable = rows[1];
          int totalRefLength = rows[2].length();
          int totalAltLength = rows[3].length();
           boolean isIsNovel = Boolean.parseBoolean(rows[4]);
           
          // Only novel rows are checked against the interval; other rows are kept whatever their
          // position.
          if (isIsNovel) {
            //Get region start and End position
            int startR = Integer.parseInt(posTable) - 1;
            int endR = startR;
            if (totalRefLength > totalAltLength) {
              endR = endR + (totalRefLength - totalAltLength);
            } else {
              endR = endR + 1;
            }
            //Check whether the samples to be considered or not
           
            if (!isOverlapped(startR, endR, start, end, indelOverlap)) {
              continue;
            }  
          }                            
            // Groups the row under its sample id, creating the list on first sight.
            if (map.containsKey(sampleIdOfTable)) {
                List<String> vartientList = map.get(sampleIdOfTable);
                vartientList.add(row);
                map.put(sampleIdOfTable, vartientList);
            } else {
                List<String> vartientList = new ArrayList<String>();
                vartientList.add(row);
                map.put(sampleIdOfTable, vartientList);
            }
            // Called for every kept row; repeated sample ids are stopped by loadedSamples only
            // after the DAO lookups have run.
            populateSearchSampleEntries(jobDao, sampleIdOfTable, sampleId,
                    sampleDao, loadedSamples, "SNP/Indel", false, buildByCordinates);
        }
        // Hands over the whole grouped map, including rows from an earlier pass.
        helper.setSearchVarientListForSampleId(map);
      }

      // Populate the variantlist by sampleID for CNV/LOH
      IGPREntityDao cnvDao = igprFactoryInstance
          .getGPREntityDao("VcfCnvDao");

      List<String> cnvList = (List<String>) cnvDao.getEntityData(null,
          "SEARCH_VARIANTS", params);
      if (cnvList != null && cnvList.size() > 0) {
        int cnvOverlap = Integer.parseInt((String) params.get("cnvOverlap"));
        int lohOverlap = Integer.parseInt((String) params.get("lohOverlap"));
        Set<String> loadedSamples = new HashSet<String>();
        Map<String, List<String>> map = searchCnvVariantMap;
        for (String row : cnvList) {
          // CNV rows are comma separated as sample id, start, end, type.
          String[] rows = row.split(",");
          String sampleIdOfTable = rows[0];
          int startCNV = Integer.parseInt(rows[1]);
          int endCNV = Integer.parseInt(rows[2]);
          String type = rows[3];
          boolean cnvLoh=false;
          // LOH rows use the LOH threshold; every other type uses the CNV threshold.
          if("LOH".equalsIgnoreCase(type)){
        	  cnvLoh= isOverlapped(startCNV, endCNV, start, end, lohOverlap);
          }else{
        	  cnvLoh=isOverlapped(startCNV, endCNV, start, end, cnvOverlap);
          }    
          if (!cnvLoh) {
            continue;
          }

          if (map.containsKey(sampleIdOfTable)) {
            List<String> vartientList = map.get(sampleIdOfTable);
            vartientList.add(row);
            map.put(sampleIdOfTable, vartientList);
          } else {
            List<String> vartientList = new ArrayList<String>();
            vartientList.add(row);
            map.put(sampleIdOfTable, vartientList);
          }
          populateSearchSampleEntries(jobDao, sampleIdOfTable, sampleId,
              sampleDao, loadedSamples, "CNV/LOH", true,buildByCordinates);
        }
        helper.setSearchCNVVarientListForSampleId(map);
      }

    }catch(Exception ex){
    	throw ex;
    }
  }

  //Populate the samples to be displayed in the search result window
  private void populateSearchSampleEntries(IGPREntityDao jobDao,
      String sampleIdOfTable, String windowSampleId,
      IGPREntityDao sampleDao, Set<String> loadedSamples,
      String varientType, boolean cnvLoh 	,String buildByCordinates	) {

    // Resolves the id found in a variant row to a job id, displayed sample id and job category,
    // then adds a matching entity unless it is the window's own sample, already loaded, or in
    // another genome build.
    String jobId = null;
    String jobCategory = "SINGLE_SAMPLED_JOB";
  
    Map key = null;
    boolean jobCateg = false;
   
    // First treats the id as a sample id and looks up its job.
    jobId = (String) jobDao.getEntityData(sampleIdOfTable,"GET_JOB_ID_FROM_SAMPLE_ID", key);
    // With no job, treats the id as a job id; if a sample is found for it, the job is
    // multi-sampled and the sample becomes the displayed id.
    if (null == jobId) {
      String newSampleId = (String) jobDao.getEntityData(sampleIdOfTable,
          "GET_SAMPLE_ID_FROM_JOB_ID",
          key);
      if (null != newSampleId) {
        jobCateg = true;
        jobId = sampleIdOfTable;
        sampleIdOfTable = newSampleId;
        jobCategory = "MULTI_SAMPLED_JOB";
      } else {

        // Look up the job id from the sample properties
        Object jobIdObj = sampleDao.getEntityData(sampleIdOfTable,"GET_JOB_ID_FOR_SAMPLE_ID_FROM_SAMPLE_PROPERTIES", key);   
          // Last fallback reads the job id from the sample's properties and checks whether that
          // job maps back to a sample.
          if (null != jobIdObj) {
            jobId = jobIdObj.toString();
            newSampleId = (String) jobDao.getEntityData(jobId,"GET_SAMPLE_ID_FROM_JOB_ID", key);
            if (null != newSampleId){
              jobCategory = "MULTI_SAMPLED_JOB";
              sampleIdOfTable=newSampleId;
            }
          } 
        }
      }


    // Rows belonging to the sample already open in the calling window are skipped, ignoring case.
    if (sampleIdOfTable.equalsIgnoreCase(windowSampleId)) {
      return;
    }

    SampleSearchEntity entity = (SampleSearchEntity) sampleDao
        .getEntityByID(sampleIdOfTable);

    // Ids with no stored entity add no row.
    if (entity != null) {

    	//If there is no BAM file name, the job is treated as an added job
    	if(entity.getBamFileName() == null){
    		// An entity without a BAM file name is treated as an added job.
    		jobCategory = "ADDED_SAMPLED_JOB";
    	}
    	
    	//Get the analysis type
    	HashMap<String, Object> filters = new HashMap<>();
		filters.put("SAMPLEIDS", sampleIdOfTable);
		filters.put("ATTR_ID", 1);
		// Attribute 1 holds the analysis type; PAIR or FAMILY marks the job as multi-sampled.
		String analysisType = (String) jobDao.getEntityData(sampleIdOfTable,"GET_ATTR_VALUE", filters);
	
		
		entity.setAnalysisType(analysisType);
		if("PAIR".equalsIgnoreCase(analysisType) || "FAMILY".equalsIgnoreCase(analysisType)){
			jobCategory="MULTI_SAMPLED_JOB";
		}
		//Set jobId in entity. will be used while opening the table.
		entity.setJobId(jobId);
		//Get system property value for "CONSIDER_INDIVIDUAL_SAMPLE_IN_SEARCH" to check the individual sample 
		//from a multi-sampled job should be considered in search result or not.
		boolean consider_individual_sample_in_search = PipelineUtil.getBooleanProperty("CONSIDER_INDIVIDUAL_SAMPLE_IN_SEARCH", false);
		// Adds the entity unless it is multi-sampled and was not itself found as a job id, unless
		// CONSIDER_INDIVIDUAL_SAMPLE_IN_SEARCH is true.
		if( consider_individual_sample_in_search ||  !(jobCategory.equals("MULTI_SAMPLED_JOB") && !jobCateg)){
			List<String> samples = new ArrayList<String>();
			// The list starts with the job id for multi-sampled jobs, otherwise the sample id,
			// followed by every sample id stored for the job.
			samples.add(jobCategory.equals("MULTI_SAMPLED_JOB") ? entity.getJobId() :entity.getSampleID());
  			List<String> sampleIds = (List<String>) sampleDao.getEntityData(jobId,"GET_SAMPLE_IDS_FOR_JOB_ID", key);
  			if (null != sampleIds)
  				samples.addAll(sampleIds);
  			entity.setSampleIDs(samples);
  			entity.setJobCategory(jobCategory);
  			entity.setVariantType(varientType);
  			entity.setOpenTriageButton();
  			// Button name is the current row count, the row index this entity gets if it is added
  			// below.
  			entity.getOpenTriageButton().setName("" + sampleEntries.size());
  			entity.getOpenTriageButton().setAction(
  					(Action) actionMap.get("OpenTriage"));
  			// Dedupe key is the job id when known, else the sample id.
  			String key1 = jobId == null ? sampleIdOfTable : jobId;
  			if (!loadedSamples.contains(key1)) {
  				//Get the genomeBuild
  				String genomeBuild = entity.getGenomeBuild();
  				//Read genomeBuild from json if not available
  				if(null == genomeBuild || genomeBuild.isEmpty()){							
  					// Expects a backslash in the job folder path; the sample's folder is taken as
  					// a sibling, so "jobs\job1" with sample S1 gives "jobs\S1".
  					String jobFolder = surecallJobArgument.getJobArguements().getJobFolder();
  					String jobFilePath = jobFolder.substring(0,jobFolder.lastIndexOf("\\"));
  					jobFilePath = jobFilePath+"\\"+entity.getSampleID();
  					JobArguments jobArguments= new JobArguments();
  					try {
  						JobArguments.generateJobArguments(new File(jobFilePath), jobArguments);
  					} catch (Exception e) {
  						// A JSON read failure is only printed, so the build then comes from the
  						// empty JobArguments.
  						System.out.println("Invalid json file format:"+e.getMessage());
  						e.printStackTrace();
  					}
  					entity.setGenomeBuild(jobArguments.getGenomeBuild());
  				}
  				// Only entities in the build of this pass are added, so the second pass
  				// contributes samples stored in the other build.
  				if(buildByCordinates.equalsIgnoreCase(entity.getGenomeBuild())){
  				sampleEntries.add(entity);
  				if (key1 != null) {
  					loadedSamples.add(key1);
  				}
  				}
  			}		
  		}
  	}			
  }

  /**
   * Returns whether the part of [startR, endR] inside [start, end], as a percentage of the region
   * length, reaches overlap; region 100 to 200 with interval 150 to 400 gives 50 percent, and
   * disjoint ranges give a negative value.
   */
  private boolean isOverlapped(int startR, int endR, long start, long end, int overlap) {
    boolean isOverlapped = false;
    double overLapPercentage = 0; 
    double intOrg = Math.max(start, startR);
    double inorgEnd = Math.min(end, endR);  
     overLapPercentage =  ((inorgEnd-intOrg )/ (endR-startR))*(100);
    if (overLapPercentage >= overlap) {
      isOverlapped = true;
    }
    return isOverlapped;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnList.get(column).getColumnClass();
  }

  @Override
  public String getColumnName(int column) {

    return columnList.get(column).getTriageColName();
  }

  /**
   * Values are chosen by matching the localized header, so hidden or reordered columns still map
   * correctly; an unmatched header gives null.
   */
  @Override
  public Object getValueAt(int row, int column) {
    String columnName = getColumnName(column);

    Sample triageObject = sampleEntries.get(row);
    if (columnName.equals(Messages.getMessage("SAMPLE_ID"))) {
      return triageObject.getSampleID();
    }else if(columnName.equals(Messages.getMessage("sampleName"))) {
        return triageObject.getSampleName();
    }else if (columnName.equals(Messages.getMessage("PLATFORM"))) {
      return triageObject.getReadgroupInfo().getPlatform();
    } else if (columnName.equals(Messages.getMessage("PLATFORM_UNIT"))) {
      return triageObject.getReadgroupInfo().getPlatformUnit();
    } else if (columnName.equals(Messages.getMessage("Open_Triage"))) {
      return triageObject.getOpenTriageButton();
    }else if(columnName.equals(Messages.getMessage("Variant_Type"))){
    	return triageObject.getVariantType();
    }else if(columnName.equals(Messages.getMessage(152508))){
    	return triageObject.getGenomeBuild();
    }
    else {
      return null;
    }
  }

  @Override
  public boolean isCellEditable(int row, int column) {

    // Only the Open Triage column is editable, which lets its button take clicks.
    if (getColumnName(column).equals(Messages.getMessage("Open_Triage")))

      return true;
    else {
      return false;
    }

  }
  public int getColumnCount() {
    return columnList.size();
  }

  @Override
  public int getRowCount() {
    if (sampleEntries == null) {
      return 0;
    }
    return sampleEntries.size();
  }

  /**
   * @return Returns the sample information from the given row.
   */
  public SampleSearchEntity getSampleAtRow(int row) {
    // Rows past the end give null; a negative row makes the list throw.
    if (row < sampleEntries.size()) {
      return sampleEntries.get(row);
    } else {
      return null;
    }
  }

  /**
   * Rebuilds columnList in the order of visibleCol, drops names with no matching column, and marks
   * every other column as hidden before notifying listeners.
   */
  public void setColumnOrder(ArrayList<String> visibleCol) {
    this.visibleCol = visibleCol;
    invisibleColumnNames = new ArrayList<String>();

    for (int i = 0; i < allColumnList.size(); i++) {
      String colName = allColumnList.get(i).getTriageColName();
      if (!(visibleCol.contains(colName))) {
        invisibleColumnNames.add(colName);
      }

    }

    columnList = new ArrayList<TriageColumn>();

    for (String eachLabel : this.visibleCol) {
      for (TriageColumn eachColumn : allColumnList) {
        if ((eachColumn.getTriageColName().equals(eachLabel))) {
          columnList.add(eachColumn);
          break;
        }
      }
    }

    // Structure change comes first so the view rebuilds its columns before repainting data.
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  /**
   * Reads saved visible and hidden column names, falling back to the defaults only when both saved
   * values are empty, and shows every column when no visible list exists.
   */
  private void initVisibleInvisibleColumnsFromUserSettings() {

    HashMap userSettings = MainApp.getLocalUserSetting();
    String visibleCol = null;
    String invisibleCol = null;

    // Same keys as in saveVisibleInvisibleColumnsInUserSettings, so saved layouts are read back
    // here.
    String VISIBLE_COL_IN_TRIAGE_FILE="SearchVISIBLE_COL_IN_TRIAGE";
    String INVISIBLE_COL_IN_TRIAGE_FILE="SearchINVISIBLE_COL_IN_TRIAGE";
    visibleCol = (String) userSettings.get(VISIBLE_COL_IN_TRIAGE_FILE);
    invisibleCol = (String) userSettings.get(INVISIBLE_COL_IN_TRIAGE_FILE);

    if (((null == visibleCol) || (visibleCol.isEmpty()))
        && ((null == invisibleCol) || (invisibleCol.isEmpty()))) {
      visibleCol = (String) MainApp.getDefaultSettings().get(VISIBLE_COL_IN_TRIAGE_FILE);
      invisibleCol = (String) MainApp.getDefaultSettings().get(INVISIBLE_COL_IN_TRIAGE_FILE);
    }

     this.visibleCol = new ArrayList<String>();
    invisibleColumnNames = new ArrayList<String>();

    if(visibleCol!=null && !visibleCol.isEmpty()) {
      String[] visibleArray = visibleCol.split(",");
      for (String s : visibleArray) {
        this.visibleCol.add(s.trim());
      }
    } else {
      for(TriageColumn col: allColumnList) {
        this.visibleCol.add(col.getTriageColName());
      }
    }
 
    if ((null != invisibleCol) && (invisibleCol.length() > 0)) {
      String[] invisibleArray = invisibleCol.split(",");
      for (String s : invisibleArray) {
        invisibleColumnNames.add(s.trim());
      }
      
      ArrayList<String> invisibleStrings = new ArrayList<>();
      Collections.addAll(invisibleStrings, invisibleArray);
      
      
      
  
      // Hidden names win over visible ones when a name appears in both lists.
      this.visibleCol.removeAll(invisibleStrings);
    } 
  
    setColumnOrder(this.visibleCol);

  }

  /**
   * Writes the current visible headers and hidden names as comma-joined strings; an empty visible
   * list is not written, while the hidden list is written whenever it is non-null.
   */
  public void saveVisibleInvisibleColumnsInUserSettings() {
    
    HashMap userSettings = MainApp.getLocalUserSetting();

    String VISIBLE_COL_IN_TRIAGE_FILE = "SearchVISIBLE_COL_IN_TRIAGE";
    String INVISIBLE_COL_IN_TRIAGE_FILE = "SearchINVISIBLE_COL_IN_TRIAGE";

    int columnCnt = getColumnCount();
    String visibleValues = "";
    for (int i = 0; i < columnCnt; i++) {
      // Columns A and B build "A,B," before the trailing comma is removed to give "A,B".
      visibleValues += getColumnName(i) + ",";
    }
    if (visibleValues.lastIndexOf(",") > -1) {
      visibleValues = visibleValues.substring(0, visibleValues.lastIndexOf(","));
    }
    if (!visibleValues.trim().isEmpty()) {
      userSettings.put(VISIBLE_COL_IN_TRIAGE_FILE, visibleValues);
    }
    if (null != getInvisibleColumnNames()) {
      visibleValues = "";
      for (String eachValue : getInvisibleColumnNames()) {
        visibleValues += eachValue + ",";
      }
      if (visibleValues.lastIndexOf(",") > -1) {
        visibleValues = visibleValues.substring(0, visibleValues.lastIndexOf(","));
      }

      userSettings.put(INVISIBLE_COL_IN_TRIAGE_FILE, visibleValues);
    }
  
  }
  
  public  ArrayList<String> getInvisibleColumnNames() {
  
    return invisibleColumnNames;
  }

  public void setInvisibleColumnNames( ArrayList<String> invisibleColumnNames) {
    this.invisibleColumnNames = invisibleColumnNames;
  }

  public ArrayList<String> getVisibleCol() {
    return visibleCol;
  }

  public void setVisibleCol(ArrayList<String> visibleCol) {
    this.visibleCol = visibleCol;

  }

  public List<TriageColumn> getColumnList() {
    return columnList;
  }



}

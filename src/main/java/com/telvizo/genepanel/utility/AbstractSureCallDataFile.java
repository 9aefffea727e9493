/*
 * Keeps what every data file shares and answers lookups over getDataList, which each subclass
 * defines: a single-sample file lists itself, a multi-sample one lists its samples. getSampleInfo,
 * getSampleIDs and getDataFileByType walk that list. getProperty searches the sample properties,
 * then the design information, then the analysis method's parameters. setProperty writes only to
 * the sample properties, so a value set there hides the same key in the design or the method.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.utils.ExtendedHashMap;
import com.telvizo.utils.ExtendedTreeMap;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Map;

/**
 * The common part of the data files: the analysis method, the design information (design name,
 * assay, the design's bed and track files), the sample properties and the sample information.
 * <p>
 * Only fields marked with {@link Expose} are read from and written to SureCallJobArgs.json. The
 * subclass of a data file is kept in the JSON through {@link AbstractSureCallDataFileAdapter}.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractSureCallDataFile implements ISureCallDataFile {

	@Expose
	private AnalysisMethod analysisMethod;

	@Expose
	private ExtendedHashMap<String, Object> designInfo;

	@Expose
	private ExtendedTreeMap<String, Object> sampleProperties;

	@Expose
	private SampleInfo sampleInfo;

	@Override
	public AnalysisMethod getAnalysisMethod() {
		return analysisMethod;
	}

	@Override
	public void setAnalysisMethod(AnalysisMethod analysisMethod) {
		this.analysisMethod = analysisMethod;
	}

	/**
	 * Gives the design information. The map is returned without type arguments, as its users
	 * read it both as a map of objects and as a map of strings.
	 *
	 * @return the design information, keyed by property name
	 */
	public ExtendedHashMap getDesignInfo() {
		return designInfo;
	}

	public void setDesignInfo(ExtendedHashMap<String, Object> designInfo) {
		this.designInfo = designInfo;
	}

	/**
	 * Gives the sample properties. The map is returned without type arguments, like
	 * {@link #getDesignInfo()}.
	 *
	 * @return the sample properties, keyed by property name
	 */
	public ExtendedTreeMap getSampleProperties() {
		return sampleProperties;
	}

	public void setSampleProperties(ExtendedTreeMap<String, Object> sampleProperties) {
		this.sampleProperties = sampleProperties;
	}

	/**
	 * Gives the sample information of this data file. A multi-sample data file without its own
	 * gives that of its first sample.
	 *
	 * @return the sample information, or null
	 */
	public SampleInfo getSampleInfo() {
		if (sampleInfo == null) {
			ArrayList<AbstractSureCallDataFile> dataList = getDataList();
			// Falling back to the first sample only when it is another object prevents endless
			// recursion for a single-sample file, whose data list holds itself; for an AIO job
			// this gives the tumor sample's information.
			if (dataList != null && !dataList.isEmpty() && dataList.get(0) != this && dataList.get(0) != null) {
				return dataList.get(0).getSampleInfo();
			}
		}
		return sampleInfo;
	}

	public void setSampleInfo(SampleInfo sampleInfo) {
		this.sampleInfo = sampleInfo;
	}

	/**
	 * Gives a property of the data file. The sample properties are looked at first, then the
	 * design information, then the parameters of the analysis method.
	 *
	 * @param key the property name
	 * @return the value, or null when none of them holds the property
	 */
	public Object getProperty(String key) {
		// A key present with a null value counts as missing, here and in the design information,
		// so the search goes on to the next source.
		if (sampleProperties != null && sampleProperties.get(key) != null) {
			return sampleProperties.get(key);
		}
		if (designInfo != null && designInfo.get(key) != null) {
			return designInfo.get(key);
		}
		if (analysisMethod != null) {
			Map<String, String> params = analysisMethod.getParamHashMap();
			if (params != null) {
				// Once the method has parameters, their answer is final, null included.
				return params.get(key);
			}
		}
		return null;
	}

	/**
	 * Sets a sample property of the data file.
	 *
	 * @param key the property name
	 * @param value the value, may be null
	 */
	public void setProperty(String key, Object value) {
		// The map is made on first use, so a data file read without sample properties can still
		// take one.
		if (sampleProperties == null) {
			sampleProperties = new ExtendedTreeMap<String, Object>();
		}
		sampleProperties.put(key, value);
	}

	/**
	 * Gives the sample IDs of the data files in {@link #getDataList()}, in that order. The list is
	 * a new one on each call.
	 *
	 * @return the sample IDs
	 */
	public ArrayList<String> getSampleIDs() {
		ArrayList<String> sampleIDs = new ArrayList<String>();
		for (AbstractSureCallDataFile dataFile : getDataList()) {
			SampleInfo info = dataFile.getSampleInfo();
			// A sample without information adds null rather than being skipped, so the ID at index
			// i belongs to data file i.
			sampleIDs.add(info == null ? null : info.getSampleID());
		}
		return sampleIDs;
	}

	/**
	 * Finds the single-sample data file of the given type, for example the "Tumor" sample of a
	 * pair or the "Mother" sample of a trio. The type is compared ignoring case.
	 *
	 * @param type the data file type
	 * @return the data file, or null when no sample has that type
	 */
	public AbstractSingleSureCallDataFile getDataFileByType(String type) {
		if (type == null) {
			return null;
		}
		for (AbstractSureCallDataFile dataFile : getDataList()) {
			// Only single-sample files carry a type. Nested multi-sample files are passed over,
			// and the first match in list order wins.
			if (dataFile instanceof AbstractSingleSureCallDataFile) {
				AbstractSingleSureCallDataFile singleDataFile = (AbstractSingleSureCallDataFile) dataFile;
				if (type.equalsIgnoreCase(singleDataFile.getDataFileType())) {
					return singleDataFile;
				}
			}
		}
		return null;
	}
}

/*
 * The fields are marked with Gson's @Expose, which selects them when Gson is set to serialise only
 * exposed fields. Parameters always pass through setParamMap, which builds a fresh filtered copy.
 * getParamHashMap converts them into texts, and setParamHashMap feeds such a map back through
 * setParamMap. Because every setter assigns a new object, paramMap is never null.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.utils.ExtendedProperties;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * An analysis method: its name, its type and its parameters (analysis flags, template name,
 * selected categories, ...). The parameters are kept as properties (getParamMap); getParamHashMap
 * gives a copy of them as a map of texts, and setParamHashMap replaces them.
 */
public class AnalysisMethod {

	@Expose
	private String name;
	@Expose
	private AnalysisMethodType metohdType;
	@Expose
	private ExtendedProperties paramMap = new ExtendedProperties();

	public AnalysisMethod() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type of the method, or null when it is not known here
	 */
	public AnalysisMethodType getMetohdType() {
		return metohdType;
	}

	public void setMetohdType(AnalysisMethodType metohdType) {
		this.metohdType = metohdType;
	}

	/**
	 * @return the parameters; changes to them change the method's parameters
	 */
	public ExtendedProperties getParamMap() {
		return paramMap;
	}

	/**
	 * Replaces the parameters with a copy of the given ones.
	 */
	public void setParamMap(Map<?, ?> params) {
		// A new object replaces the old one rather than being cleared and refilled, so a caller
		// still holding the old getParamMap result keeps its old values.
		ExtendedProperties newParams = new ExtendedProperties();
		if (params != null) {
			for (Map.Entry<?, ?> param : params.entrySet()) {
				// Entries with a null key or value are dropped. For example, {a=1, b=null} keeps
				// only a=1. A null map leaves no parameters.
				if (param.getKey() != null && param.getValue() != null) {
					newParams.put(param.getKey(), param.getValue());
				}
			}
		}
		this.paramMap = newParams;
	}

	/**
	 * @return a copy of the parameters as texts by name; changing the copy does not change the
	 *         method until it is given back with {@link #setParamHashMap(HashMap)}
	 */
	public HashMap<String, String> getParamHashMap() {
		HashMap<String, String> params = new HashMap<String, String>();
		for (Map.Entry<Object, Object> param : paramMap.entrySet()) {
			// String.valueOf turns any value into text. For example, Boolean.TRUE becomes "true",
			// and a later setParamHashMap stores the text, not the Boolean.
			params.put(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
		}
		return params;
	}

	/**
	 * Replaces the parameters with a copy of the given ones.
	 */
	public void setParamHashMap(HashMap<String, String> params) {
		setParamMap(params);
	}
}

/*
 * Carries a sample's five read-group values as plain mutable strings: setters store whatever they
 * get, including null, and getters return it unchanged. Every field carries Gson's @Expose, so a
 * Gson configured to serialize only exposed fields still writes and reads all five. The class also
 * takes part in Java serialization.
 */
package com.telvizo.genepanel.job;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * The read group of a sample: the group ID, the library, the sequencing platform and platform
 * unit, and the sample name, as they are written into the read group of the sample's alignment.
 */
public class ReadGroupInfo implements Serializable {

	/**
	 * Fixed serial version, so objects serialized earlier stay readable while this stays 1L and
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String readGroupId;

	@Expose
	private String libInfo;

	@Expose
	private String platform;

	@Expose
	private String platformUnit;

	@Expose
	private String sampleName;

	public String getReadGroupId() {
		return readGroupId;
	}

	public void setReadGroupId(String readGroupId) {
		this.readGroupId = readGroupId;
	}

	public String getLibInfo() {
		return libInfo;
	}

	public void setLibInfo(String libInfo) {
		this.libInfo = libInfo;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformUnit() {
		return platformUnit;
	}

	public void setPlatformUnit(String platformUnit) {
		this.platformUnit = platformUnit;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}
}

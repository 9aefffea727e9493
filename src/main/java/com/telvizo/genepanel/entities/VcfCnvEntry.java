/*
 * Holds one copy number call as plain bean properties: its sample, region, clone number, type, log
 * score, copy number, probe count, size, the triage flag and texts, and a map of gene details.
 * Numeric fields default to 0 and suppressed to false until set. geneinfo starts as an empty map;
 * its getter returns it live and its setter keeps the given map itself.
 */
package com.telvizo.genepanel.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy number call as it is stored in the variant database: its sample, region, clone and type,
 * log ratio, copy number, number of points (probes) and size, its triage state (suppressed, notes,
 * state) and further details by name (gene info).
 */
public class VcfCnvEntry {

	private String sampleid;
	private String chr;
	private int start;
	private int stop;
	private int clone;
	private String type;
	private double logscore;
	private double copynumber;
	private int probecount;
	private double abersize;
	/**
	 * A plain boolean, so a call whose suppress state was never set looks the same as one that is
	 * not suppressed.
	 */
	private boolean suppressed;
	private String notes;
	private String state;
	/**
	 * Keys and values are untyped Objects, so readers must cast what they take out.
	 */
	private Map<Object, Object> geneinfo = new HashMap<Object, Object>();

	/**
	 * Leaves all fields at their defaults, to be filled through the setters.
	 */
	public VcfCnvEntry() {
	}

	public String getSampleid() {
		return sampleid;
	}

	public void setSampleid(String sampleid) {
		this.sampleid = sampleid;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getClone() {
		return clone;
	}

	public void setClone(int clone) {
		this.clone = clone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getLogscore() {
		return logscore;
	}

	public void setLogscore(double logscore) {
		this.logscore = logscore;
	}

	public double getCopynumber() {
		return copynumber;
	}

	public void setCopynumber(double copynumber) {
		this.copynumber = copynumber;
	}

	public int getProbecount() {
		return probecount;
	}

	public void setProbecount(int probecount) {
		this.probecount = probecount;
	}

	public double getAbersize() {
		return abersize;
	}

	public void setAbersize(double abersize) {
		this.abersize = abersize;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Map<Object, Object> getGeneinfo() {
		return geneinfo;
	}

	public void setGeneinfo(Map<Object, Object> geneinfo) {
		this.geneinfo = geneinfo;
	}
}

/*
 * Holds one reviewer note with the record it belongs to, the tab it was written on, its author and
 * time, and whether reports include it. The full constructor creates a note with a fresh random
 * id. The no-argument constructor and the setters rebuild a stored note, whose id must then be set
 * explicitly.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.UUID;

/**
 * A note on a sample (or job) written by a reviewer, with whether it goes into the reports.
 */
public class SampleNoteEntity {

	/** Id of the note. */
	private String sampleNoteId;

	/** Id of the sample or job the note belongs to. */
	private String recordId;

	/** Tab the note was written on. */
	private String tabKey;
	private String note;
	private boolean showInReport;
	private String userId;
	private Date dateAdded;

	/**
	 * Leaves every field unset, with the id null and showInReport false.
	 */
	public SampleNoteEntity() {
	}

	/**
	 * Creates a new note with a new id.
	 *
	 * @param recordId
	 *            id of the sample or job
	 * @param tabKey
	 *            tab the note was written on
	 * @param note
	 *            text of the note
	 * @param showInReport
	 *            whether the note goes into the reports
	 * @param userId
	 *            user who wrote the note
	 * @param dateAdded
	 *            when the note was written
	 */
	public SampleNoteEntity(String recordId, String tabKey, String note, boolean showInReport, String userId,
			Date dateAdded) {
		// A random UUID, so two notes built with the same arguments still get distinct ids.
		this.sampleNoteId = UUID.randomUUID().toString();
		this.recordId = recordId;
		this.tabKey = tabKey;
		this.note = note;
		this.showInReport = showInReport;
		this.userId = userId;
		// The Date object itself is kept, so changing it afterwards changes this note's date.
		this.dateAdded = dateAdded;
	}

	public String getSampleNoteId() {
		return sampleNoteId;
	}

	public void setSampleNoteId(String sampleNoteId) {
		this.sampleNoteId = sampleNoteId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getTabKey() {
		return tabKey;
	}

	public void setTabKey(String tabKey) {
		this.tabKey = tabKey;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isShowInReport() {
		return showInReport;
	}

	public void setShowInReport(boolean showInReport) {
		this.showInReport = showInReport;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}
}

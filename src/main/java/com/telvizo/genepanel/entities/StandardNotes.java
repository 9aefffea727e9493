/*
 * Wraps a single note text, offered for completion while a reviewer types notes.
 */
package com.telvizo.genepanel.entities;

/**
 * A standard note: a note text offered for completion when a reviewer types notes.
 */
public class StandardNotes {

	private String notes;

	public StandardNotes() {
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}

/*
 * Serializable value object for one OMIM entry, with its id, type and description set once in the
 * constructor and no setters.
 */
package com.telvizo.genepanel.ui.viewer.omim;

import com.telvizo.genepanel.utility.Messages;

import java.io.Serializable;

public class OmimEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across builds while the fields
	 * stay unchanged.
	 */
	private static final long serialVersionUID = 9085439241528466018L;

	private String omimId;
	private String omimType;
	private String description;

	public OmimEntity(String omimId, String omimType, String description) {
		super();
		this.omimId = omimId;
		this.omimType = omimType;
		this.description = description;
	}

	public String getOmimId() {
		return omimId;
	}

	public String getOmimType() {
		return omimType;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// The separator comes from the message catalog, so the text reads type, separator, id,
		// separator, description in that order.
		String space = Messages.getMessage(150855);
		return omimType + space + omimId + space + description;
	}
}

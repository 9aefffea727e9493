/*
 * Holds one reference's id, name, attribute map and tag list as bean properties. Only
 * updatesetReference_tags does more: it replaces the tag list and then writes the tags through the
 * ReferenceDao, keyed by referenceId, so the id must be set before it is called.
 */
package com.telvizo.genepanel.entities;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A reference (design reference) stored in the database: its id and name, its attributes (for
 * example SELECTED_DESIGN and GENOME_BUILD) and the tags given to it.
 */
public class ReferenceFile {

	private String referenceId;
	private String referenceName;
	/**
	 * Starts empty. The getter hands out this live map and the setter keeps the given map itself,
	 * so changes made through either show in this reference.
	 */
	private Map<String, Object> entityAttributes = new HashMap<String, Object>();
	private ArrayList<String> reference_tags = new ArrayList<String>();

	public ReferenceFile() {
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	public Map<String, Object> getEntityAttributes() {
		return entityAttributes;
	}

	public void setEntityAttributes(Map<String, Object> entityAttributes) {
		this.entityAttributes = entityAttributes;
	}

	public ArrayList<String> getReference_tags() {
		return reference_tags;
	}

	public void setReference_tags(ArrayList<String> reference_tags) {
		this.reference_tags = reference_tags;
	}

	/**
	 * Gives the reference these tags and stores them in the database (query
	 * UPDATE_REFERENCE_TAGS of the ReferenceDao, with the tags joined by commas).
	 *
	 * @param tags
	 *            all tags of the reference
	 */
	public void updatesetReference_tags(ArrayList<String> tags) {
		this.reference_tags = tags;
		// Null tags are written as empty text; e.g. ["a", "b"] becomes "a,b".
		String joinedTags = tags == null ? "" : String.join(",", tags);
		MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ReferenceDao").updateEntityData(referenceId,
				"UPDATE_REFERENCE_TAGS", joinedTags, null);
	}
}

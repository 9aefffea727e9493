/*
 * Describes the record a triage action or rule is about, and serves as the key of RuleSet's action
 * map. equals and hashCode use the action name, region, alleles and type but not the comments, so
 * entries that differ only in their details collide as one key. Fields should not change while an
 * entry is a map key, because its hash would move.
 */
package com.telvizo.genepanel.entities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The record a triage action or a rule applies to: the kind of action, the region (chromosome,
 * start, stop), for a variant its reference and alternate alleles, the variant or call type, and
 * further details as named comments (for example the transcript).
 */
public class RuleEntry {

	/** Written name of the action, see {@link ActionName#getActionName()}. */
	private String actionName;
	private String chr;
	/**
	 * Unset positions stay 0, and 0 takes part in equality like any other value.
	 */
	private int start;
	private int stop;
	private String ref;
	private String allele;
	private String type;

	/** Further details by name, in the order they were added. */
	private Map<String, String> comments = new LinkedHashMap<String, String>();

	/**
	 * Needed to rebuild an entry from its JSON form.
	 */
	public RuleEntry() {
	}

	/**
	 * @param actionName
	 *            written name of the action
	 */
	public RuleEntry(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @param actionName
	 *            written name of the action
	 * @param comments
	 *            details by name to start with; null for none
	 */
	public RuleEntry(String actionName, Map<String, String> comments) {
		this.actionName = actionName;
		if (comments != null) {
			// The entries are copied into this entry's own map, so later changes to the caller's
			// map do not reach it.
			this.comments.putAll(comments);
		}
	}

	/**
	 * Sets a detail, replacing an earlier value of the same name.
	 *
	 * @param name
	 *            name of the detail, e.g. "Transcript"
	 * @param value
	 *            its value
	 */
	public void addUpdateValueInComments(String name, String value) {
		// setComments may have stored null; a fresh ordered map lets the detail be added.
		if (comments == null) {
			comments = new LinkedHashMap<String, String>();
		}
		comments.put(name, value);
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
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

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAllele() {
		return allele;
	}

	public void setAllele(String allele) {
		this.allele = allele;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, String> getComments() {
		return comments;
	}

	public void setComments(Map<String, String> comments) {
		// Keeps the given map itself, which may be null.
		this.comments = comments;
	}

	/**
	 * Two entries are equal when action, region, alleles and type are equal; the comments do not
	 * count.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RuleEntry)) {
			return false;
		}
		RuleEntry other = (RuleEntry) obj;
		// Fields that are null on both sides count as equal through Objects.equals.
		return (start == other.start) && (stop == other.stop) && Objects.equals(actionName, other.actionName) && Objects.equals(chr, other.chr)
				&& Objects.equals(ref, other.ref) && Objects.equals(allele, other.allele) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		// Mixes the same fields as equals, with null counted as 0; e.g. start 100 gives 31 * 17 +
		// 100 = 627 before stop is added.
		int hash = 17;
		hash = 31 * hash + start;
		hash = 31 * hash + stop;
		hash = 31 * hash + (actionName == null ? 0 : actionName.hashCode());
		hash = 31 * hash + (chr == null ? 0 : chr.hashCode());
		hash = 31 * hash + (ref == null ? 0 : ref.hashCode());
		hash = 31 * hash + (allele == null ? 0 : allele.hashCode());
		hash = 31 * hash + (type == null ? 0 : type.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		// Null fields print as "null" and the comments print in map form, e.g. "{Transcript=T1}".
		return actionName + " " + chr + ":" + start + "-" + stop + " " + ref + ">" + allele + " " + type + " " + comments;
	}
}

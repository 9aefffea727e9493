/*
 * Serializable record that ties a gene name to its OMIM entries and a start–stop range.
 * OmimExternalLink uses the range to choose among several records for the same gene.
 */
package com.telvizo.genepanel.ui.viewer.omim;

import java.io.Serializable;
import java.util.List;

public class OmimInfoForGene implements Serializable {

	private static final long serialVersionUID = -6428404495622554281L;
	private String geneName;
	private List<OmimEntity> omimEntity;
	private int start;
	private int stop;

	/**
	 * The arguments come in the order start, stop, gene name, entry list, which differs from the
	 * field order, so callers must pass the positions in that order.
	 */
	public OmimInfoForGene(int start, int stop, String geneName, List<OmimEntity> omimEntity) {
		super();
		this.geneName = geneName;
		this.omimEntity = omimEntity;
		this.start = start;
		this.stop = stop;
	}

	public List<OmimEntity> getOmims() {
		return omimEntity;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}

	public String getGeneName() {
		return geneName;
	}

	@Override
	public String toString() {
		// Lists the entries through their own toString, each as type, id and description.
		return "GeneInfoWithOmin : " + start + "  " + stop + "  " + geneName + "  " + omimEntity;

	}

}

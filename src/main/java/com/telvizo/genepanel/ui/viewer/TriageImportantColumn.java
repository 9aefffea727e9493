/*
 * Holds one TriageColumn reference per named triage column, written through setters and read
 * through getters, with no other logic. TriageColumnsManager fetches a single instance from the
 * Spring context under the name "importantColumnsInTriage" and caches it. The TriageColumnNames
 * enum reads most of these getters once, while it initializes, to build its constants. Every field
 * stays null until its setter runs.
 */
package com.telvizo.genepanel.ui.viewer;

import com.telvizo.genepanel.ui.tables.TriageColumn;

/**
 * Any getter that TriageColumnNames calls must return a non-null column before that enum is first
 * touched, because its constructor calls getTriageColName on the returned value.
 */
public class TriageImportantColumn{

	private TriageColumn suppressColumn;
	private TriageColumn notesColumn;
	private TriageColumn chromColumn;
	private TriageColumn posColumn;
	private TriageColumn refColumn;
	private TriageColumn hgvsPColumn;
	private TriageColumn categoryColumn;
	private TriageColumn alleleOriginColumn;
	private TriageColumn interpretationColumn;
	private TriageColumn startColumn;
	private TriageColumn endColumn;
	private TriageColumn cloneColumn;
	private TriageColumn hgvsCodingColumn;
	private TriageColumn cnvReadDepthColumn;
	private TriageColumn chrColumn;
	private TriageColumn startposColumn;
	private TriageColumn endposColumn;
	private TriageColumn isKnownVarColumn;
	private TriageColumn alleleColumn;
	private TriageColumn commentsColumn;
	private TriageColumn typeColumn;
	private TriageColumn clinicalSignificanceColumn;
	private TriageColumn cnvScoreColumn;
	private TriageColumn cnvLogRatioColumn;
	private TriageColumn observedDetailsColumn;
	private TriageColumn genesColumn;
	private TriageColumn impactedGeneColumn;

	/**
	 * These fields feed STATE_COLUMN, TYPE_COLUMN, COPY_NUMBER_COLUMN, LOG_RATIO_COLUMN,
	 * NUMBER_OF_POINTS_COLUMN, SIZE_COLUMN, OMIM_ID_COLUMN and HOM_HET_COLUMN, in that order.
	 */
	private TriageColumn stateColumn;
	private TriageColumn cnvTypeColumn;
	private TriageColumn copyNumberColumn;
	private TriageColumn logRatioColumn;
	private TriageColumn numberOfPointsColumn;
	private TriageColumn abrSizeColumn;
	private TriageColumn omimIdColumn;
	private TriageColumn homHetColumn;

	private TriageColumn transDepthColumn;
	private TriageColumn transAllelCountColumn;
	private TriageColumn transMatchPostColumn;
	private TriageColumn transGeneColumn;
	private TriageColumn transDistanceColumn;
	private TriageColumn transSVTypeColumn;
	private TriageColumn transQualityColumn;
	private TriageColumn transMatchIdColumn;
	/**
	 * Read by TRANS_TOTAL_ALLEL_COUNT; it is set independently of transAllelCountColumn.
	 */
	private TriageColumn transTotalAllelCountColumn;
	private TriageColumn chromosomalArmForIndels;
    /**
     * proBandStatus feeds STATUS, and the four fields below feed AIO_CONFIDENCE, OBSERVATION_AIO,
     * AIO_MEAN_LOG_RATIO and AIO_CLONE.
     */
    private TriageColumn proBandStatus;
    private TriageColumn aioConfidence;
    private TriageColumn observationAio;
    private TriageColumn meanLogRatioAio;
    /**
     * Separate from cloneColumn: CLONE reads cloneColumn while AIO_CLONE reads this field, so both
     * must be set.
     */
    private TriageColumn clone;
    
	/**
	 * Read by the STATUS constant, whose name differs from this field's.
	 */
	public TriageColumn getProBandStatus() {
        return proBandStatus;
    }
    public void setProBandStatus(TriageColumn proBandStatus) {
        this.proBandStatus = proBandStatus;
    }
	/**
	 * Read by IMPACTED_GENE_COLUMN.
	 */
	public TriageColumn getImpactedGeneColumn() {
		return impactedGeneColumn;
	}
	public void setImpactedGeneColumn(TriageColumn impactedGeneColumn) {
		this.impactedGeneColumn = impactedGeneColumn;
	}
	/**
	 * Read by SIZE_COLUMN.
	 */
	public TriageColumn getAbrSizeColumn() {
		return abrSizeColumn;
	}
	public void setAbrSizeColumn(TriageColumn abrSizeColumn) {
		this.abrSizeColumn = abrSizeColumn;
	}
	/**
	 * Read by TYPE_COLUMN, while KV_TYPE reads getTypeColumn; swapping the two beans' values swaps
	 * those constants.
	 */
	public TriageColumn getCnvTypeColumn() {
		return cnvTypeColumn;
	}
	public void setCnvTypeColumn(TriageColumn cnvTypeColumn) {
		this.cnvTypeColumn = cnvTypeColumn;
	}
	public TriageColumn getCopyNumberColumn() {
		return copyNumberColumn;
	}
	public void setCopyNumberColumn(TriageColumn copyNumberColumn) {
		this.copyNumberColumn = copyNumberColumn;
	}
	/**
	 * Read by LOG_RATIO_COLUMN; distinct from cnvLogRatioColumn (CNV_LOG_RATIO) and
	 * meanLogRatioAio (AIO_MEAN_LOG_RATIO).
	 */
	public TriageColumn getLogRatioColumn() {
		return logRatioColumn;
	}
	public void setLogRatioColumn(TriageColumn logRatioColumn) {
		this.logRatioColumn = logRatioColumn;
	}
	public TriageColumn getNumberOfPointsColumn() {
		return numberOfPointsColumn;
	}
	public void setNumberOfPointsColumn(TriageColumn numberOfPointsColumn) {
		this.numberOfPointsColumn = numberOfPointsColumn;
	}
	/**
	 * Read by STATE_COLUMN.
	 */
	public TriageColumn getStateColumn() {
		return stateColumn;
	}
	public void setStateColumn(TriageColumn stateColumn) {
		this.stateColumn = stateColumn;
	}
	/**
	 * Read by OBSERVED_DETAILS.
	 */
	public TriageColumn getObservedDetailsColumn() {
		return observedDetailsColumn;
	}
	public void setObservedDetailsColumn(TriageColumn observedDetailsColumn) {
		this.observedDetailsColumn = observedDetailsColumn;
	}
	/**
	 * Read by SUPPRESS, the first constant, so this is the first getter called when
	 * TriageColumnNames initializes.
	 */
	public TriageColumn getSuppressColumn() {
		return suppressColumn;
	}
	/**
	 * A value set after TriageColumnNames has initialized does not reach SUPPRESS, which kept the
	 * earlier reference; the same holds for every setter here.
	 */
	public void setSuppressColumn(TriageColumn suppressColumn) {
		this.suppressColumn = suppressColumn;
	}
	public TriageColumn getNotesColumn() {
		return notesColumn;
	}
	public void setNotesColumn(TriageColumn notesColumn) {
		this.notesColumn = notesColumn;
	}
	public TriageColumn getChromColumn() {
		return chromColumn;
	}
	public void setChromColumn(TriageColumn chromColumn) {
		this.chromColumn = chromColumn;
	}
	public TriageColumn getPosColumn() {
		return posColumn;
	}
	public void setPosColumn(TriageColumn posColumn) {
		this.posColumn = posColumn;
	}
	public TriageColumn getRefColumn() {
		return refColumn;
	}
	public void setRefColumn(TriageColumn refColumn) {
		this.refColumn = refColumn;
	}
	/**
	 * Read by HGVS_P.
	 */
	public TriageColumn getHgvsPColumn() {
		return hgvsPColumn;
	}
	public void setHgvsPColumn(TriageColumn hgvsPColumn) {
		this.hgvsPColumn = hgvsPColumn;
	}
	/**
	 * Read by CATEGORY; its setter comes after the trans accessors below.
	 */
	public TriageColumn getCategoryColumn() {
		return categoryColumn;
	}
	/**
	 * Read by TRANS_QUALITY_COLUMN.
	 */
	public TriageColumn getTransQualityColumn() {
		return transQualityColumn;
	}
	public void setTransQualityColumn(TriageColumn transQualityColumn) {
		this.transQualityColumn = transQualityColumn;
	}
	/**
	 * Read by TRANS_MATCH_ID.
	 */
	public TriageColumn getTransMatchIdColumn() {
		return transMatchIdColumn;
	}
	public void setTransMatchIdColumn(TriageColumn transMatchIdColumn) {
		this.transMatchIdColumn = transMatchIdColumn;
	}
	public TriageColumn getTransTotalAllelCountColumn() {
		return transTotalAllelCountColumn;
	}
	public void setTransTotalAllelCountColumn(TriageColumn transTotalAllelCountColumn) {
		this.transTotalAllelCountColumn = transTotalAllelCountColumn;
	}
	public void setCategoryColumn(TriageColumn categoryColumn) {
		this.categoryColumn = categoryColumn;
	}
	/**
	 * Read by ALLELE_ORIGIN.
	 */
	public TriageColumn getAlleleOriginColumn() {
		return alleleOriginColumn;
	}
	public void setAlleleOriginColumn(TriageColumn alleleOriginColumn) {
		this.alleleOriginColumn = alleleOriginColumn;
	}
	/**
	 * Read by INTERPRETATION.
	 */
	public TriageColumn getInterpretationColumn() {
		return interpretationColumn;
	}
	public void setInterpretationColumn(TriageColumn interpretationColumn) {
		this.interpretationColumn = interpretationColumn;
	}
	/**
	 * Read by START; KV_START uses startposColumn instead.
	 */
	public TriageColumn getStartColumn() {
		return startColumn;
	}
	public void setStartColumn(TriageColumn startColumn) {
		this.startColumn = startColumn;
	}
	/**
	 * Read by END; KV_STOP uses endposColumn instead.
	 */
	public TriageColumn getEndColumn() {
		return endColumn;
	}
	public void setEndColumn(TriageColumn endColumn) {
		this.endColumn = endColumn;
	}
	/**
	 * Read by CLONE.
	 */
	public TriageColumn getCloneColumn() {
		return cloneColumn;
	}
	public void setCloneColumn(TriageColumn cloneColumn) {
		this.cloneColumn = cloneColumn;
	}
	/**
	 * Read by HGVS_CODING.
	 */
	public TriageColumn getHgvsCodingColumn() {
		return hgvsCodingColumn;
	}
	public void setHgvsCodingColumn(TriageColumn hgvsCodingColumn) {
		this.hgvsCodingColumn = hgvsCodingColumn;
	}

	/**
	 * Read by CNV_READ_DEPTH.
	 */
	public TriageColumn getCnvReadDepthColumn() {
		return cnvReadDepthColumn;
	}
	public void setCnvReadDepthColumn(TriageColumn cnvReadDepthColumn) {
		this.cnvReadDepthColumn = cnvReadDepthColumn;
	}

	/**
	 * Read by KV_CHROM; CHROM reads chromColumn, so the two columns are configured separately.
	 */
	public TriageColumn getChrColumn() {
		return chrColumn;
	}
	public void setChrColumn(TriageColumn chrColumn) {
		this.chrColumn = chrColumn;
	}
	/**
	 * Read by KV_START.
	 */
	public TriageColumn getStartposColumn() {
		return startposColumn;
	}
	public void setStartposColumn(TriageColumn startposColumn) {
		this.startposColumn = startposColumn;
	}
	/**
	 * Read by KV_STOP.
	 */
	public TriageColumn getEndposColumn() {
		return endposColumn;
	}
	public void setEndposColumn(TriageColumn endposColumn) {
		this.endposColumn = endposColumn;
	}
	/**
	 * Read by IS_KNOWN_VARIANT.
	 */
	public TriageColumn getIsKnownVarColumn() {
		return isKnownVarColumn;
	}
	public void setIsKnownVarColumn(TriageColumn isKnownVarColumn) {
		this.isKnownVarColumn = isKnownVarColumn;
	}
	/**
	 * Read by KV_ALLELE.
	 */
	public TriageColumn getAlleleColumn() {
		return alleleColumn;
	}
	public void setAlleleColumn(TriageColumn alleleColumn) {
		this.alleleColumn = alleleColumn;
	}
	/**
	 * Read by KV_COMMENTS.
	 */
	public TriageColumn getCommentsColumn() {
		return commentsColumn;
	}
	public void setCommentsColumn(TriageColumn commentsColumn) {
		this.commentsColumn = commentsColumn;
	}
	/**
	 * Read by KV_TYPE, not by TYPE_COLUMN.
	 */
	public TriageColumn getTypeColumn() {
		return typeColumn;
	}
	public void setTypeColumn(TriageColumn typeColumn) {
		this.typeColumn = typeColumn;
	}
	/**
	 * Read by CLINICAL_SIGNIFICANCE.
	 */
	public TriageColumn getClinicalSignificanceColumn() {
		return clinicalSignificanceColumn;
	}
	public void setClinicalSignificanceColumn(TriageColumn clinicalSignificanceColumn) {
		this.clinicalSignificanceColumn = clinicalSignificanceColumn;
	}
	/**
	 * Read by CNV_SCORE.
	 */
	public TriageColumn getCnvScoreColumn() {
		return cnvScoreColumn;
	}
	public void setCnvScoreColumn(TriageColumn cnvScoreColumn) {
		this.cnvScoreColumn = cnvScoreColumn;
	}
	/**
	 * Read by CNV_LOG_RATIO.
	 */
	public TriageColumn getCnvLogRatioColumn() {
		return cnvLogRatioColumn;
	}
	public void setCnvLogRatioColumn(TriageColumn cnvLogRatioColumn) {
		this.cnvLogRatioColumn = cnvLogRatioColumn;
	}
	/**
	 * Read by GENES_COLUMN.
	 */
	public TriageColumn getGenesColumn() {
		return genesColumn;
	}
	public void setGenesColumn(TriageColumn genesColumn) {
		this.genesColumn = genesColumn;
	}

	/**
	 * Read by OMIM_ID_COLUMN.
	 */
	public TriageColumn getOmimIdColumn() {
		return omimIdColumn;
	}

	public void setOmimIdColumn(TriageColumn omimIdColumn) {
		this.omimIdColumn = omimIdColumn;
	}

	/**
	 * Read by HOM_HET_COLUMN.
	 */
	public TriageColumn getHomHetColumn() {
		return homHetColumn;
	}

	public void setHomHetColumn(TriageColumn homHetColumn) {
		this.homHetColumn = homHetColumn;
	}
	/**
	 * Read by TRANS_MATCHPOS_COLUMN, whose name is spelled differently from this getter's.
	 */
	public TriageColumn getTransMatchPostColumn() {
		return transMatchPostColumn;
	}
	public void setTransMatchPostColumn(TriageColumn transMatchPostColumn) {
		this.transMatchPostColumn = transMatchPostColumn;
	}
	public TriageColumn getTransDepthColumn() {
		return transDepthColumn;
	}
	public void setTransDepthColumn(TriageColumn transDepthColumn) {
		this.transDepthColumn = transDepthColumn;
	}
	public TriageColumn getTransAllelCountColumn() {
		return transAllelCountColumn;
	}
	public void setTransAllelCountColumn(TriageColumn transAllelCountColumn) {
		this.transAllelCountColumn = transAllelCountColumn;
	}
	/**
	 * Read by TRANS_GENE_COLUMN.
	 */
	public TriageColumn getTransGeneColumn() {
		return transGeneColumn;
	}
	public void setTransGeneColumn(TriageColumn transGeneColumn) {
		this.transGeneColumn = transGeneColumn;
	}
	/**
	 * Read by TRANS_DISTANCE_COLUMN.
	 */
	public TriageColumn getTransDistanceColumn() {
		return transDistanceColumn;
	}
	public void setTransDistanceColumn(TriageColumn transDistanceColumn) {
		this.transDistanceColumn = transDistanceColumn;
	}
	/**
	 * Read by TRANS_SVTYPE_COLUMN.
	 */
	public TriageColumn getTransSVTypeColumn() {
		return transSVTypeColumn;
	}
	public void setTransSVTypeColumn(TriageColumn transSVTypeColumn) {
		this.transSVTypeColumn = transSVTypeColumn;
	}
	/**
	 * Read by CHROMOSOMAL_ARM_FOR_INDELS.
	 */
	public TriageColumn getChromosomalArmForIndels() {
		return chromosomalArmForIndels;
	}
	public void setChromosomalArmForIndels(TriageColumn chromosomalArmForIndels) {
		this.chromosomalArmForIndels = chromosomalArmForIndels;
	}
    /**
     * Read by AIO_CONFIDENCE.
     */
    public TriageColumn getAioConfidence() {
        return aioConfidence;
    }
    public void setAioConfidence(TriageColumn aioConfidence) {
        this.aioConfidence = aioConfidence;
    }
    /**
     * Read by OBSERVATION_AIO.
     */
    public TriageColumn getObservationAio() {
        return observationAio;
    }
    public void setObservationAio(TriageColumn observationAio) {
        this.observationAio = observationAio;
    }
    /**
     * Read by AIO_MEAN_LOG_RATIO.
     */
    public TriageColumn getMeanLogRatioAio() {
        return meanLogRatioAio;
    }
    public void setMeanLogRatioAio(TriageColumn meanLogRatioAio) {
        this.meanLogRatioAio = meanLogRatioAio;
    }
    /**
     * Read by AIO_CLONE, not to be confused with getCloneColumn used by CLONE.
     */
    public TriageColumn getClone() {
        return clone;
    }
    public void setClone(TriageColumn clone) {
        this.clone = clone;
    }

}

/*
 * Names the target enrichment kinds an analysis method can be made for; the constants carry no
 * data.
 */
package com.telvizo.genepanel.job;

/**
 * The kinds of analysis method, by the target enrichment the method was made for. The analysis
 * parameters that apply to one kind only are named with the kind's name (for instance the
 * SURESELECT and HALOPLEX parameter keys).
 */
public enum AnalysisMethodType {

	HALOPLEX,

	HALOPLEX_HS,

	SURESELECT
}

package com.telvizo.genepanel.dal.annotationreading;

import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;

import java.util.List;
import java.util.Map;

/**
 * Maps each gene name to every OmimInfoForGene record parsed for it; one gene can own several
 * records, one per matching annotation line.
 */
public interface AnnotationReader
{
	/*
	 * readFile(String language) Gets the appropriate gene info file, reads it and parses it
	 */
	Map<String, List<OmimInfoForGene>> readFile(String language);

	/*
	 * readFile(String language, String build) Gets the appropriate gene info file, reads it and parses it
	 * Will read the gene info file for the requested build
	 */
	Map<String, List<OmimInfoForGene>> readFile(String language, String build);

	/*
	 * readAndSerializeFiles() Gets the appropriate gene info file, reads it and parses it then serializes it to a map in the language folder
	 */
	void readAndSerializeFiles();

}

package com.telvizo.genepanel.dal.annotationreading;

import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contract for writing a gene info map to a named file and reading it back; read failures surface
 * as IOException.
 */
public interface Serializer extends Serializable {

	/*
	 * writeObject(String fileName,Map<String, List<OmimInfoForGene>> map) Method to serialize to file
	 */
	void writeObject(String fileName, Map<String, List<OmimInfoForGene>> geneInfoMap);

	/*
	 * readObject(String filename) Method to deserialize the map from file
	 */
	HashMap<String, List<OmimInfoForGene>> readObject(String string) throws IOException;
}

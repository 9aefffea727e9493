package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.util.List;

/**
 * Gives the files the triage tabs of a job load, one file a tab, in tab order. A generator that
 * needs the job's arguments also implements {@link ISureCallJobArgumentsSetter}.
 */
public interface IGenerateFile {

	/**
	 * @return the paths of the input files, or null when the job has none of this kind
	 * @throws IOException when an input file cannot be made
	 */
	List<String> getInputFileList() throws IOException;
}

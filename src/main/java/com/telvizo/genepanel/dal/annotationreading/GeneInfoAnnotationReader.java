/*
 * Builds, for each version folder and genome build, a map from gene name to the OmimInfoForGene
 * records parsed from rows of a text annotation file. readFile first tries a cached map in that
 * folder through the injected Serializer. If the cache is absent or unreadable, it deletes the
 * cache, parses the first matching annotation file, and writes the resulting map back as the new
 * cache when it is not empty. readAndSerializeFiles runs readFile over every configured version
 * and every supported build, and init starts that on a low-priority background thread.
 * setSerializer and setVersions must be called before init or readFile runs.
 */
package com.telvizo.genepanel.dal.annotationreading;

import com.telvizo.framework.component.IComponent;
import com.telvizo.genepanel.ui.viewer.omim.OmimEntity;
import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GeneInfoAnnotationReader implements AnnotationReader, IComponent
{
	private Logger objLogger = Logger.getLogger(OmimInfoForGene.class.getName());

	/**
	 * Zero-based column indexes into each split row; a row is parsed only if it has more than
	 * OMIM_DESCRIPTION fields, that is at least 14.
	 */
	private static int START_COLUMN = 1;
	private static int STOP_COLUMN = 2;
	private static int GENE_NAME_COLUMN = 3;
	private static int OMIM_COLUMN = 12;
	private static int OMIM_DESCRIPTION = 13;

	/**
	 * Reads and writes the cached map file for each version folder.
	 */
	private Serializer serializer;

	/*
	 * versions: The list of langauges to be supported
	 */
	private List<String> versions;

	/*
	 * This reader is for loading gene info mapping files
	 */

	@Override
	public Map<String, List<OmimInfoForGene>> readFile(String language)
	{
		// The null build goes straight to GenomeBuildUtil.getAnnotationFolderPath, which decides
		// which folder that means.
		return readFile(language, null);
	}
	
	@Override
	public Map<String, List<OmimInfoForGene>> readFile(String language, String build)
	{
		objLogger.debug("In method readFile()");

		//default language to V1 (version 1)
		if (language == null || language.isEmpty())
		{
			// A null or empty version resolves to the "V1" subfolder.
			language = "V1";
		}

		Map<String, List<OmimInfoForGene>> geneInfoMap = null;
		BufferedReader bufferedReader = null;
		String annotationFolderPath = null;
		try {

			if (annotationFolderPath == null)
			{
				// The build's annotation folder, then the version folder, with a trailing
				// separator so the cache file name can be appended directly.
				annotationFolderPath = GenomeBuildUtil.getAnnotationFolderPath(build) + File.separatorChar + language + File.separatorChar;
			}
			File serializerFile = new File(annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));

			// If the serialized object file exists then read that file and
			// return it
			try
			{
				// A cache hit returns before the text file is looked at, so changes to the
				// annotation file take effect only once the cache is gone.
				if (serializerFile.exists())
				{
					objLogger.debug("Reading omim info map from the file " + annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));
					geneInfoMap = serializer.readObject(annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));
					return (HashMap<String, List<OmimInfoForGene>>) geneInfoMap;
				}
			}
			catch (Exception ex)
			{
				// Any failure reading the cache, including a class mismatch that the serializer
				// wraps as IOException, deletes the cache and falls through to reparse, which
				// writes it again.
				objLogger.error("Problem while reading the file " + annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));
				serializerFile.delete();
				objLogger.error("recreating file " + annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));
			}

			// otherwise read file parse it and create the map
			String annotationFileName = getGeneInfoFile(language, annotationFolderPath, build);
			// From here the map is non-null, so when no annotation file is found the caller gets
			// an empty map.
			geneInfoMap = new HashMap<String, List<OmimInfoForGene>>();
			if (annotationFileName != null)
			{
				objLogger.debug("Parsing the file " + annotationFileName + " for the gene info map");
				String line;
				bufferedReader = new BufferedReader(new FileReader(annotationFileName));
				String[] lineInfo = null;
				String strOMIMInfo = null;
				String lastOMIMID = null;
				int start, stop;
				while ((line = bufferedReader.readLine()) != null)
				{
					lineInfo = line.split(Messages.getMessage(150411));
					// Rows with 13 or fewer fields, such as headers or short lines, are skipped; a
					// non-numeric start or stop throws NumberFormatException, which is not caught
					// in this method.
					if (lineInfo.length > OMIM_DESCRIPTION)
					{
						start = Integer.parseInt(lineInfo[START_COLUMN]);
						stop = Integer.parseInt(lineInfo[STOP_COLUMN]);
						// IDs and descriptions are split with the same separator and matched by
						// position, so description i belongs to ID entry i; the description list
						// needs at least as many items as the ID list or indexing throws.
						String[] omimIDArray = lineInfo[OMIM_COLUMN].split(Messages.getMessage(150856));
						String[] omimDescriptionArray = lineInfo[OMIM_DESCRIPTION].split(Messages.getMessage(150856));
						List<OmimEntity> omimEntityList = new ArrayList<OmimEntity>();

						// Reset for each row, so an entry without its own OMIM number only
						// inherits a number from earlier in the same row.
						lastOMIMID = Messages.getMessage(150893);
						for (int counter = 0; counter < omimIDArray.length; counter++)
						{
							strOMIMInfo = omimIDArray[counter];
							String[] omimNumberGenesPair = strOMIMInfo.split(Messages.getMessage(150855));

							// A two-part entry gives OmimEntity(part1, part0, description) and
							// records part0 as the current number; a one-part entry uses the last
							// recorded number. Entries "N1<sep>G1" then "G2" give (G1, N1) and
							// (G2, N1).
							if (omimNumberGenesPair.length > 1)
							{
								omimEntityList.add(new OmimEntity(omimNumberGenesPair[1], omimNumberGenesPair[0], omimDescriptionArray[counter]));
								lastOMIMID = omimNumberGenesPair[0];
							}
							else
							{
								omimEntityList.add(new OmimEntity(omimNumberGenesPair[0], lastOMIMID, omimDescriptionArray[counter]));
							}
						}
						String geneName = lineInfo[GENE_NAME_COLUMN];
						// A gene can appear on several rows with different start and stop values;
						// each row appends one OmimInfoForGene to that gene's list, in file order.
						if (geneInfoMap.keySet().contains(geneName))
						{
							OmimInfoForGene omimInfoForGene = new OmimInfoForGene(start, stop, geneName, omimEntityList);
							geneInfoMap.get(geneName).add(omimInfoForGene);
						}
						else
						{
							OmimInfoForGene omimInfoForGene = new OmimInfoForGene(start, stop, geneName, omimEntityList);
							List<OmimInfoForGene> omimInfoForGeneList = new ArrayList<OmimInfoForGene>();
							omimInfoForGeneList.add(omimInfoForGene);
							geneInfoMap.put(geneName, omimInfoForGeneList);
						}
					}

				}
			}
			// An empty map is not cached, so the next call searches for the annotation file again.
			if (!geneInfoMap.isEmpty())
			{
				objLogger.debug("Serializing omim info map to the file " + annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"));
				serializer.writeObject(annotationFolderPath + PipelineUtil.getProperty("SERIALIZED_FILE_NAME"), geneInfoMap);
			}
		}
		catch (FileNotFoundException ex)
		{
			objLogger.debug(ex.getMessage());

		}
		catch (IOException ex)
		{
			objLogger.debug(ex.getMessage());
		}
		finally
		{
			// The reader is only opened after a cache miss; closing it here also covers a parse
			// that stopped on an exception.
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException ex)
				{
					objLogger.debug(ex.getMessage());
					ex.printStackTrace();
				}

			}
		}

		return geneInfoMap;

	}

	// Gets the filename that is chosen from the list
	private String getGeneInfoFile(String language, String annotationFolderPath, String build)
	{

		// Matches .txt files whose name contains the configured ANNOTATION_FILE_NAME; listFiles
		// returns null when the folder is missing or unreadable, which the check below turns into
		// a null result.
		File dir = new File(GenomeBuildUtil.getAnnotationFolderPath(build) + File.separatorChar + language);

		File[] files = dir.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				if (pathname != null && pathname.getName().contains(PipelineUtil.getProperty("ANNOTATION_FILE_NAME")) && pathname.getName().endsWith(".txt"))
					return true;

				return false;
			}
		});

		if (files != null && files.length > 0)
		{
			// With several matches the first array element wins, and File.listFiles promises no
			// order.
			return files[0].getAbsolutePath();
		}
		else
		{
			return null;
		}

	}

	@Override
	/*
	 * readAndSerializeFiles() Gets the appropriate gene info file, reads it and parses it then serializes it to a map in the language folder
	 */
	public void readAndSerializeFiles()
	{
		// A null folder for the default build means no annotation folder is configured, so nothing
		// is built.
		if (GenomeBuildUtil.getAnnotationFolderPath(null) == null)
			return;

		//call readFile(language, build) for each language and build, which will parse and serialize the map
		for (String language : this.versions)
		{
			// Each version is paired with every supported build, so 2 versions and 3 builds give 6
			// readFile calls, each either hitting an existing cache or writing a new one.
			String[] builds = GenomeBuildUtil.getSupportedGenomeBuilds();

			for (String strBuild : builds)
			{
				readFile(language, strBuild);
			}
		}
	}

	/*
	 * setSerializer(Serializer serializer) Sets the Serializer
	 */
	public void setSerializer(Serializer serializer)
	{
		this.serializer = serializer;
	}

	/*
	 * setVersions(List<String> versions) Sets the languages list
	 */
	public void setVersions(List<String> versions)
	{
		this.versions = versions;
	}

	@Override
	/*
	 * Reads and serializes the annotation files on a background thread.
	 */
	public void init()
	{
		// init returns at once; readFile calls made meanwhile either find a cache already written
		// or parse the file themselves.
		Thread geneInfoAndSerializerThread = new Thread()
		{
			@Override
			public void run()
			{
				readAndSerializeFiles();
			}
		};
		//reduce priority of generating annotation thread
		geneInfoAndSerializerThread.setPriority(Thread.MIN_PRIORITY);
		//start generating annotations.
		geneInfoAndSerializerThread.start();
	}
}

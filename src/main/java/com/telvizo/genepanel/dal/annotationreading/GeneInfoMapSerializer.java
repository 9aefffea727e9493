/*
 * Stores the gene-info map in a file with Java object serialization and reads it back. writeObject
 * logs I/O failures without rethrowing them, so the caller gets no signal that a write failed.
 * readObject logs and rethrows, wrapping ClassNotFoundException in IOException, so every read
 * failure reaches the caller as IOException, which GeneInfoAnnotationReader uses to delete and
 * rebuild the cache.
 */
package com.telvizo.genepanel.dal.annotationreading;

import com.telvizo.genepanel.ui.viewer.omim.OmimInfoForGene;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GeneInfoMapSerializer implements Serializer
{

	/**
	 * Present because Serializer extends Serializable; it versions this serializer object, not the
	 * map written to disk.
	 */
	private static final long serialVersionUID = 1L;

	private Logger objLogger = Logger.getLogger(GeneInfoMapSerializer.class);

	/*
	 * writeObject(String fileName,Map<String, List<OmimInfoForGene>> map) Method to serialize to file
	 */
	@Override
	public void writeObject(String fileName, Map<String, List<OmimInfoForGene>> geneInfoMap)
	{
		objLogger.debug("Writing in file " + fileName + " the serialized omim info map");
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;

		try
		{
			// FileOutputStream creates or truncates the file, so an existing cache is replaced.
			fileOutputStream = new FileOutputStream(fileName);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(geneInfoMap);
		}
		catch (FileNotFoundException ex)
		{
			objLogger.debug(ex.getMessage());
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			objLogger.debug(ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			// Each stream is closed in its own try, so a failure closing one does not stop the
			// other from being closed.
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException ex)
				{
					objLogger.debug(ex.getMessage());
					ex.printStackTrace();
				}
			}
			if (objectOutputStream != null)
			{
				try
				{
					objectOutputStream.close();
				}
				catch (IOException ex)
				{
					objLogger.debug(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}

	}

	/*
	 * readObject(String filename) Method to deserialize the map from file
	 */
	@Override
	public HashMap<String, List<OmimInfoForGene>> readObject(String fileName) throws IOException
	{
		objLogger.debug("Reading from the file " + fileName + " the serialized omim info map");
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		HashMap<String, List<OmimInfoForGene>> geneInfoMap = null;
		try
		{
			fileInputStream = new FileInputStream(fileName);
			objectInputStream = new ObjectInputStream(fileInputStream);
			// The cast only checks the top-level HashMap type; the list and element types are not
			// checked at this point.
			geneInfoMap = (HashMap<String, List<OmimInfoForGene>>) objectInputStream.readObject();
		}
		catch (FileNotFoundException ex)
		{
			objLogger.debug(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
		catch (IOException ex)
		{
			objLogger.debug(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
		catch (ClassNotFoundException ex)
		{
			objLogger.debug(ex.getMessage());
			ex.printStackTrace();
			// Wrapping ClassNotFoundException, for example a stored class that is no longer on the
			// classpath, keeps the method's single IOException contract.
			throw new IOException(ex);
		}
		finally
		{
			if (fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}
				catch (IOException ex)
				{
					objLogger.debug(ex.getMessage());
					ex.printStackTrace();
				}
			}
			if (objectInputStream != null)
			{
				try
				{
					objectInputStream.close();
				}
				catch (IOException ex)
				{
					objLogger.debug(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}

		// Reached only when deserialization succeeded; every failure leaves this method by
		// exception.
		return geneInfoMap;

	}

}

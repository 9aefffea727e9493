/*
 * Keeps one shared registry that maps each table input file to the loader bean that will read it,
 * and fills that registry while working out which files an analysis type produces.
 * getAllInputFiles picks, per analysis type, which generator beans from the Spring context to ask
 * for their input file lists. The private helper passes the stored job arguments to each
 * generator, fetches one loader bean per returned path, records it, and appends the paths to the
 * result. Job arguments must be set before files are requested, because generators and the version
 * checks read them. close empties the registry and drops the shared instance, so the next
 * getInstance starts fresh.
 */
package com.telvizo.genepanel.ui.model.loader.factory;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.ui.model.loader.ITableModelFileLoader;
import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntriesLoaderFactory {

	/**
	 * Keyed by File built from each generator path string; the first loader registered for a file
	 * stays in place.
	 */
	Map<File, ITableModelFileLoader> loaderFactory = new HashMap<File, ITableModelFileLoader>();
	private static EntriesLoaderFactory entriesLoaderFactory;
	private SureCallJobArguements sureCallJobArguements;

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object. After close, the next call builds a new, empty one.
	 */
	public static synchronized EntriesLoaderFactory getInstance() {
		if (entriesLoaderFactory == null) {
			entriesLoaderFactory = new EntriesLoaderFactory();
		}
		return entriesLoaderFactory;
	}

	/**
	 * @return the loaderFactory
	 */
	public Map<File, ITableModelFileLoader> getLoaderFactory() {
		return loaderFactory;
	}

	/**
	 * @param loaderFactory
	 *            the loaderFactory to set
	 */
	public void setLoaderFactory(Map<File, ITableModelFileLoader> loaderFactory) {
		this.loaderFactory = loaderFactory;
	}

	/**
	 * Ignores null loaders and never replaces an existing entry, so a repeated getAllInputFiles
	 * for the same paths keeps the loaders from the first call.
	 */
	public void addLoaderForFile(File file, ITableModelFileLoader loader) {
		if (!loaderFactory.containsKey(file) && loader != null) {
			loaderFactory.put(file, loader);
		}
	}

	/**
	 * Returns null both when the map was set to null and when the file has no registered loader.
	 */
	public ITableModelFileLoader getEntriesLoader(File file) {
		if (loaderFactory != null) {
			if (loaderFactory.containsKey(file)) {
				return loaderFactory.get(file);
			}
		}

		return null;
	}

	/**
	 * Matching is exact and case-sensitive, and a null analysisType throws on the first equals.
	 * Any unmatched type falls to the last branch, which asks only the whole-file VCF generator.
	 */
	public List<String> getAllInputFiles(String analysisType) {
		List<String> inputFiles = new ArrayList<String>();

		if (analysisType.equals("TRANSLOCATION_AIO")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateSummaryFile", "SUMMARY_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateCNVFile", "CYTOSEQ_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateTranslocationVCFFile",
					"TRANSLOCATION_FILE_LOADER");
			// Removing the higher index first keeps the lower index pointing at its original
			// position; for example, [a,b,c,d,e,f] loses e then c, leaving [a,b,d,f].
			if (inputFiles.size() >= 5) {
				inputFiles.remove(4);
				inputFiles.remove(2);
			}
		} else if (analysisType.equals(AnalysisType.AIO.getAnalysisType())) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateSummaryFile", "SUMMARY_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateCNVFile", "CYTOSEQ_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			if (inputFiles.size() >= 5) {
				inputFiles.remove(4);
				inputFiles.remove(2);
			}

		} else if (analysisType.equals(AnalysisType.CYTOSEQ.getAnalysisType())) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateCNVFile", "CYTOSEQ_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");

		} else if (analysisType.equals(AnalysisType.TUMOR.getAnalysisType())) {// TUMOR ONLY

			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			if (PipelineUtil.versionComparator(sureCallJobArguements.getJobArguements().getReleasedVersion(),
					"4.1.0.0") >= 0) {
				inputFiles.remove(2);
				inputFiles.remove(1);
			}
		} else if (analysisType.equals(AnalysisType.TRIO.getAnalysisType())) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
		} else if (analysisType.equals("TUMOR_CNV")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");

			if (PipelineUtil.versionComparator(sureCallJobArguements.getJobArguements().getReleasedVersion(),
					"4.1.0.0") >= 0) {
				inputFiles.remove(2);
				inputFiles.remove(1);
			}

			// CNV paths are collected into their own list and inserted at index 1, after the first
			// VCF path; for example, VCF list [v0,v1] and CNV list [c0] give [v0,c0,v1].
			List<String> cnvFiles = new ArrayList<String>();
			getInputFilesAndInitializeLoaderBeans(cnvFiles, "generateCNVFile", "CNV_FILE_LOADER");
			inputFiles.addAll(1, cnvFiles);

		}

		else if (analysisType.equals("TUMOR_CNV_WITHOUT_TUMOR")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateCNVFile", "CNV_FILE_LOADER"); // Open CNV File
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			// Only a list of exactly four paths loses its second entry; any other size is returned
			// as collected.
			if (inputFiles.size() == 4) {
				inputFiles.remove(1);
			}

		} else if (analysisType.equals("KNOWN_VARIANT_WITH_CNV")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateCNVFile", "CYTOSEQ_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateKnownVarVCFFile", "KV_FILE_LOADER");
		} else if (analysisType.equals("KNOWN_VARIANT_SINGLE_SAMPLE")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateKnownVarVCFFile", "KV_FILE_LOADER");
		}

		else if (analysisType.equals("TRANSLOCATION_SINGLE_SAMPLE")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateTranslocationVCFFile",
					"TRANSLOCATION_FILE_LOADER");
		} else if (analysisType.equals("TRANSLOCATION_AND_KNOWN_VARIANT_SINGLE_SAMPLE")) {
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateKnownVarVCFFile", "KV_FILE_LOADER");
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateTranslocationVCFFile",
					"TRANSLOCATION_FILE_LOADER");
		} else {
			// ALL OTHERS
			getInputFilesAndInitializeLoaderBeans(inputFiles, "generateWFVCFFile", "VCF_FILE_LOADER");
		}
		return inputFiles;
	}

	/**
	 * Collects the input files of the given file generator bean and registers a loader bean for each of them.
	 */
	private void getInputFilesAndInitializeLoaderBeans(List<String> inputFiles, String fileGeneratorBean,
			String tableModelFileLoadFactoryBeanName) {

		// The generator comes from the Spring context; if it accepts job arguments, it receives
		// the factory's current ones before producing its list.
		IGenerateFile instance = (IGenerateFile) MainApp.getSpringAppContext().getBean(fileGeneratorBean);
		if (instance instanceof ISureCallJobArgumentsSetter) {
			((ISureCallJobArgumentsSetter) instance).setSureCallJobArguments(sureCallJobArguements);
		}
		try {
			List<String> files = instance.getInputFileList();
			// A null list adds nothing to either the result or the registry.
			if (files == null) {
				return;
			}
			// A loader bean is fetched for each path; whether each one is a new object depends on
			// the bean's scope in the context.
			for (String file : files) {
				ITableModelFileLoader loaderBean = (ITableModelFileLoader) MainApp.getSpringAppContext()
						.getBean(tableModelFileLoadFactoryBeanName);
				addLoaderForFile(new File(file), loaderBean);
			}
			inputFiles.addAll(files);
		} catch (IOException e) {
			// An IOException from the generator is only printed, so this generator's paths are
			// left out and the calling branch carries on with the next generator.
			e.printStackTrace();
		}

	}

	/**
	 * Registers a loader for each given path directly, without asking any generator for files.
	 */
	public void getInputFilesAndInitializeLoaderBeans(List<String> inputFiles, String tableModelFileLoadFactoryBeanName,
			SureCallJobArguements sureCallJobArguments) {
		for (String file : inputFiles) {
			ITableModelFileLoader loaderBean = (ITableModelFileLoader) MainApp.getSpringAppContext()
					.getBean(tableModelFileLoadFactoryBeanName);
			addLoaderForFile(new File(file), loaderBean);
		}

	}

	public SureCallJobArguements getSureCallJobArguements() {
		return sureCallJobArguements;
	}

	public void setSureCallJobArguements(SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	/**
	 * Clears the map's entries before dropping the reference, so anyone still holding the old
	 * instance or its map sees it empty.
	 */
	public static void close() {
		if (null != entriesLoaderFactory) {
			entriesLoaderFactory.getLoaderFactory().clear();			
		}
		entriesLoaderFactory=null;
	}

}

/*
 * Lists a job's VCF files or, for a sample held only in the variant database, writes one from its
 * stored entries. For the search tab it then rewrites the first file with the found records marked
 * or filtered. generateInputFileList picks the source and getSearchRows supplies the rows.
 * writeSearchFile matches records by POS, REF and ALT through isFound, and writes the mark line
 * ahead of the header.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the variant (VCF) files of a job's workflow: the job's output VCF files, the result file
 * first. For a tab opened from a search result it writes the VCF file the tab shows, with the
 * found variants marked.
 */
public class GenerateWFVCFFile extends AbstractGenerateFile {

	/**
	 * The query of the variant database that gives the variants stored for a sample.
	 */
	static final String STORED_VARIANTS_QUERY = "GET_CUSTOM_VCF_ENTRIES_FOR_SAMPLE";

	/**
	 * @return the job's output VCF files, or null when the job has none
	 */
	@Override
	public List<String> getInputFileList() {
		SureCallJobArguements arguments = getSureCallJobArguments();
		return getOutputFiles(arguments == null ? null : arguments.getOutputVCFList());
	}

	/**
	 * Gives the VCF files of a sample found by a search. The first file is the one the search tab
	 * shows: for a job analysed here the job's result file, for a sample that was added to the
	 * variant database from a VCF file a file written from the variants stored for it.
	 * <p>
	 * When search results are given for the samples, the first file is replaced by a copy in the
	 * folder of generated files. With markSearchResults its first line "###@[i,j,...]" lists the
	 * (zero-based) records that the search found (same POS, REF and ALT), which the VCF loader
	 * marks; with onlySearchResults the copy holds the found records only.
	 *
	 * @param sampleIds the IDs of the sample (first) and of the other samples of its job
	 * @param onlySearchResults whether to keep the found records only
	 * @param addedSampleJob whether the sample was added from a VCF file, without a job folder
	 * @param markSearchResults whether to mark the found records
	 * @param searchResults the search result rows by sample ID ("sample,pos,ref,alt,novel"), may be
	 *            null
	 * @return the files, empty when the sample has none
	 */
	public ArrayList<String> generateInputFileList(List<String> sampleIds, boolean onlySearchResults,
			boolean addedSampleJob, boolean markSearchResults, Object searchResults) {
		ArrayList<String> files = new ArrayList<String>();
		// With no sample IDs the job's own sample ID names the generated files, which are
		// overwritten on each call for that sample.
		String sampleId = (sampleIds == null || sampleIds.isEmpty()) ? getSampleId() : sampleIds.get(0);
		try {
			if (addedSampleJob) {
				files.add(writeStoredVariants(sampleId));
			} else {
				// A job with no VCF list leaves files empty, and the search copy is then skipped.
				List<String> jobFiles = getInputFileList();
				if (jobFiles != null) {
					files.addAll(jobFiles);
				}
			}
			List<String[]> rows = getSearchRows(searchResults, sampleIds);
			// Unlike the CNV tab, no copy is made when there are no rows or both flags are off, so
			// the tab reads the original file.
			if (!files.isEmpty() && !rows.isEmpty() && (markSearchResults || onlySearchResults)) {
				File searchFile = new File(getGeneratedFilesFolder(), sampleId + "_search.vcf");
				writeSearchFile(new File(files.get(0)), searchFile, rows, onlySearchResults, markSearchResults);
				files.set(0, searchFile.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * Writes the variants the variant database holds for a sample as a VCF file.
	 */
	private String writeStoredVariants(String sampleId) throws IOException {
		File vcfFile = new File(getGeneratedFilesFolder(), sampleId + ".vcf");
		IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");
		// The query is keyed by the sample ID; a result that is not a List gives a header-only
		// file.
		Object entries = dao.getEntityData(sampleId, STORED_VARIANTS_QUERY, null);
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(vcfFile))) {
			writer.write("##fileformat=VCFv4.2");
			writer.newLine();
			writer.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t" + sampleId);
			writer.newLine();
			if (entries instanceof List) {
				for (Object entry : (List<?>) entries) {
					if (entry instanceof CustomVcfEntry) {
						// Each record line is whatever CustomVcfEntry.toString gives; items of
						// other types are skipped.
						writer.write(entry.toString());
						writer.newLine();
					}
				}
			}
		}
		return vcfFile.getAbsolutePath();
	}

	/**
	 * Copies a VCF file, marking or keeping only the records that match a search result row.
	 */
	private static void writeSearchFile(File source, File target, List<String[]> rows, boolean onlySearchResults,
			boolean markSearchResults) throws IOException {
		List<String> header = new ArrayList<String>();
		List<String> records = new ArrayList<String>();
		List<Integer> found = new ArrayList<Integer>();
		try (BufferedReader reader = new BufferedReader(new FileReader(source))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Mark lines from an earlier search copy are dropped so that the new marks replace
				// them.
				if (line.startsWith("###@")) {
					continue;
				}
				if (line.startsWith("#")) {
					// Header lines are gathered apart, so any that sit between records are written
					// before all records.
					header.add(line);
					continue;
				}
				if (line.trim().isEmpty()) {
					continue;
				}
				boolean isFound = isFound(line.split("\t"), rows);
				if (onlySearchResults && !isFound) {
					continue;
				}
				if (isFound) {
					// The index counts records kept, not records read, so it matches the written
					// file: records A, B, C, D with B and D found give "###@[1,3]", and with
					// onlySearchResults the list is always 0, 1, 2 and so on.
					found.add(records.size());
				}
				records.add(line);
			}
		}
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(target))) {
			// The mark line is written first, ahead of the header, and only when something was
			// found.
			if (markSearchResults && !found.isEmpty()) {
				StringBuilder marks = new StringBuilder("###@[");
				for (int i = 0; i < found.size(); i++) {
					marks.append(i == 0 ? "" : ",").append(found.get(i));
				}
				writer.write(marks.append(']').toString());
				writer.newLine();
			}
			for (String line : header) {
				writer.write(line);
				writer.newLine();
			}
			for (String line : records) {
				writer.write(line);
				writer.newLine();
			}
		}
	}

	/**
	 * A record is found when a row ("sample,pos,ref,alt,...") has its position, reference and
	 * alternative alleles.
	 */
	private static boolean isFound(String[] fields, List<String[]> rows) {
		// Fewer than five fields means there is no ALT column to compare.
		if (fields.length < 5) {
			return false;
		}
		for (String[] row : rows) {
			// Row values are trimmed but record fields are not; e.g. the row "S1,12345,A,G,novel"
			// finds a record with POS 12345, REF A and ALT G, whatever its chromosome.
			if (row.length >= 4 && row[1].trim().equals(fields[1]) && row[2].trim().equals(fields[3])
					&& row[3].trim().equals(fields[4])) {
				return true;
			}
		}
		return false;
	}
}

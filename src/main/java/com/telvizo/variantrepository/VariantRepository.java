/*
 * Keeps the index in static maps, with every public method synchronized on the class: files holds
 * this host's entries, and otherRepositories holds other hosts' entries by absolute file path.
 * Creating or loading a repository sets repositoryFile, which gates both intersect and
 * saveVariantRepository. addVCFFile changes only memory until saveVariantRepository writes it out.
 * discoverOtherRepositoryFiles skips this host's file by comparing against repositoryFile, so it
 * must run after creating or loading; run earlier, it also reads this host's file as another
 * host's, until loadRepositoryFile removes that entry.
 */
package com.telvizo.variantrepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The repository index of VCF files: for each file added, the positions of its records, so that
 * the files holding a record at a location can be found. Each host keeps its own repository file
 * ("&lt;host&gt;_SureCall.vkb", written by saveVariantRepository) in the common storage folder,
 * and searches also cover the repository files of the other hosts found there.
 * <p>
 * A repository file holds, for each VCF file, a line "&gt;&lt;path&gt;" followed by one line
 * "chrom TAB start TAB end" per record (1-based, inclusive).
 */
public class VariantRepository {

	private static final String REPOSITORY_EXTENSION = ".vkb";

	/** This host's repository file, or null before one is created or loaded. */
	private static String repositoryFile;

	/** The files of this host's repository, by absolute path. */
	private static Map<String, FileRecords> files = new LinkedHashMap<String, FileRecords>();

	/** The repository files of the other hosts, with their files. */
	private static Map<String, Map<String, FileRecords>> otherRepositories = new LinkedHashMap<String, Map<String, FileRecords>>();

	/**
	 * True until a repository has been created or loaded.
	 */
	public static synchronized boolean isEmpty() {
		return repositoryFile == null;
	}

	/**
	 * Starts a new repository for this host, holding the given VCF files (null for none), and
	 * writes it to its file.
	 *
	 * @param repositoryPath the repository file
	 * @param storageDirectory the folder the repository files are kept in, that of repositoryPath
	 */
	public static synchronized void createVariantRepository(String repositoryPath, File storageDirectory,
			Collection<File> vcfFiles) {
		// Each VCF is read in full here, and a duplicate path replaces the earlier entry. The file
		// is written at repositoryPath itself.
		repositoryFile = new File(repositoryPath).getAbsolutePath();
		files = new LinkedHashMap<String, FileRecords>();
		if (vcfFiles != null) {
			for (File vcfFile : vcfFiles) {
				files.put(vcfFile.getAbsolutePath(), FileRecords.read(vcfFile));
			}
		}
		write(new File(repositoryFile));
	}

	/**
	 * Makes the given repository file this host's repository.
	 */
	public static synchronized void loadRepositoryFile(String repositoryPath) throws FileNotFoundException {
		// Reading first means a missing file throws before any state changes. Dropping the same
		// path from the other hosts keeps its records from being counted twice.
		files = readRepository(new File(repositoryPath));
		repositoryFile = new File(repositoryPath).getAbsolutePath();
		otherRepositories.remove(repositoryFile);
	}

	/**
	 * Reads the repository files of the other hosts in the storage folder.
	 */
	public static synchronized void discoverOtherRepositoryFiles(String storageDirectory) throws FileNotFoundException {
		// listFiles returns null when the path is not a readable folder; that case is reported as
		// FileNotFoundException.
		File[] repositoryFiles = new File(storageDirectory).listFiles((folder, name) -> name.endsWith(REPOSITORY_EXTENSION));
		if (repositoryFiles == null) {
			throw new FileNotFoundException(storageDirectory);
		}
		for (File other : repositoryFiles) {
			if (!other.getAbsolutePath().equals(repositoryFile)) {
				// Running discovery again replaces entries with the same path; files deleted since
				// the last discovery stay in the map until reloadRepositoryFiles drops them.
				otherRepositories.put(other.getAbsolutePath(), readRepository(other));
			}
		}
	}

	/**
	 * Reads the other hosts' repository files again, as they may have changed; one that is gone is
	 * dropped.
	 */
	public static synchronized void reloadRepositoryFiles() {
		// The keys are copied first because removing entries while iterating the live key set
		// would fail.
		for (String other : new ArrayList<String>(otherRepositories.keySet())) {
			try {
				otherRepositories.put(other, readRepository(new File(other)));
			} catch (FileNotFoundException e) {
				otherRepositories.remove(other);
			}
		}
	}

	/**
	 * Adds the records of a VCF file to this host's repository, replacing what it held for that
	 * file.
	 */
	public static synchronized void addVCFFile(File vcfFile) throws FileNotFoundException {
		if (!vcfFile.isFile()) {
			throw new FileNotFoundException(vcfFile.getAbsolutePath());
		}
		// The key is the absolute path, so the same file reached through a different relative path
		// replaces its earlier entry.
		files.put(vcfFile.getAbsolutePath(), FileRecords.read(vcfFile));
	}

	/**
	 * Writes this host's repository into the storage folder under its file name. Does nothing
	 * before a repository is created or loaded.
	 */
	public static synchronized void saveVariantRepository(String storageDirectory) {
		if (repositoryFile != null) {
			// Only the file name of repositoryFile is reused, so the write can land in a different
			// folder from the one the repository was loaded from.
			write(new File(storageDirectory, new File(repositoryFile).getName()));
		}
	}

	/**
	 * Returns the files, of this host's repository and the others, that hold a record overlapping
	 * one of the locations. A location reads "chr:start-end" or "chr:pos" (1-based; anything after
	 * a space is ignored); chromosomes match with or without a "chr" prefix. Returns null before a
	 * repository is created or loaded.
	 */
	public static synchronized TreeSet<String> intersect(Set<String> locations) {
		if (repositoryFile == null) {
			return null;
		}
		List<Map<String, FileRecords>> repositories = new ArrayList<Map<String, FileRecords>>();
		repositories.add(files);
		repositories.addAll(otherRepositories.values());
		TreeSet<String> hits = new TreeSet<String>();
		for (String location : locations) {
			// For "chr1:100-200 note", the locus is "chr1:100-200", the chromosome "1", and start
			// 100, end 200; "X:500" gives start = end = 500. Splitting at the last colon keeps
			// earlier colons in the chromosome name. A locus without a colon, or a non-numeric
			// bound, throws.
			String locus = location.trim().split(" ")[0];
			int colon = locus.lastIndexOf(':');
			String chromosome = simpleChromosome(locus.substring(0, colon));
			String[] range = locus.substring(colon + 1).split("-");
			int start = Integer.parseInt(range[0].trim());
			int end = range.length > 1 ? Integer.parseInt(range[1].trim()) : start;
			for (Map<String, FileRecords> repository : repositories) {
				for (Map.Entry<String, FileRecords> file : repository.entrySet()) {
					if (file.getValue().overlaps(chromosome, start, end)) {
						// A TreeSet keeps the paths sorted and removes duplicates across locations
						// and repositories.
						hits.add(file.getKey());
					}
				}
			}
		}
		return hits;
	}

	private static String simpleChromosome(String chromosome) {
		// The prefix test ignores case, so "Chr7" becomes "7" and "chrX" becomes "X".
		return chromosome.toLowerCase().startsWith("chr") ? chromosome.substring(3) : chromosome;
	}

	private static Map<String, FileRecords> readRepository(File repository) throws FileNotFoundException {
		Map<String, FileRecords> repositoryFiles = new LinkedHashMap<String, FileRecords>();
		try (BufferedReader reader = new BufferedReader(new FileReader(repository))) {
			FileRecords records = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(">")) {
					// The path is taken verbatim after ">", and every following data line belongs
					// to that file until the next ">" line.
					records = new FileRecords();
					repositoryFiles.put(line.substring(1), records);
				} else if (!line.isEmpty()) {
					String[] fields = line.split("\t");
					records.add(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
				}
			}
		} catch (FileNotFoundException e) {
			// Rethrown unchanged so callers can tell a missing file apart from other read errors,
			// which become unchecked.
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return repositoryFiles;
	}

	private static void write(File repository) {
		// Overwrites any existing file, writing in UTF-8.
		try (PrintWriter writer = new PrintWriter(repository, "UTF-8")) {
			for (Map.Entry<String, FileRecords> file : files.entrySet()) {
				writer.println(">" + file.getKey());
				file.getValue().write(writer);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The record positions of one VCF file, per chromosome as written in the file.
	 */
	private static class FileRecords {

		/**
		 * Maps each chromosome key, as written in the VCF, to its records as [start, end] pairs in
		 * file order.
		 */
		private final Map<String, List<int[]>> records = new LinkedHashMap<String, List<int[]>>();

		/**
		 * Reads the data lines of a VCF file: a record spans POS to POS + length(REF) - 1.
		 */
		static FileRecords read(File vcfFile) {
			FileRecords fileRecords = new FileRecords();
			try (BufferedReader reader = new BufferedReader(new FileReader(vcfFile))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\t");
					int position = Integer.parseInt(fields[1]);
					// Columns 0, 1 and 3 are CHROM, POS and REF. For example, POS 1000 with REF
					// "ACG" gives the span 1000 to 1002.
					fileRecords.add(fields[0], position, position + fields[3].length() - 1);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return fileRecords;
		}

		void add(String chromosome, int start, int end) {
			records.computeIfAbsent(chromosome, name -> new ArrayList<int[]>()).add(new int[] { start, end });
		}

		boolean overlaps(String simpleChromosome, int start, int end) {
			for (Map.Entry<String, List<int[]>> chromosome : records.entrySet()) {
				// Both names are stripped of any "chr" prefix and compared ignoring case, so
				// "chr1" in a file matches a query for "1".
				if (simpleChromosome(chromosome.getKey()).equalsIgnoreCase(simpleChromosome)) {
					for (int[] record : chromosome.getValue()) {
						// Closed-interval overlap, checked by a linear scan. The record [1000,
						// 1002] matches a query for 1002 to 1010 because 1000 <= 1010 and 1002 >=
						// 1002.
						if (record[0] <= end && record[1] >= start) {
							return true;
						}
					}
				}
			}
			return false;
		}

		void write(PrintWriter writer) {
			for (Map.Entry<String, List<int[]>> chromosome : records.entrySet()) {
				for (int[] record : chromosome.getValue()) {
					writer.println(chromosome.getKey() + "\t" + record[0] + "\t" + record[1]);
				}
			}
		}
	}
}

/*
 * Holds a design's name, genome build and type, and parses a design gene file line by line into
 * AioDesignGene objects. isNumber decides whether a line is a BED-like region or a bare gene name.
 */
package com.telvizo.genepanel.entities.design;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A design (target panel) stored in the database: its name, genome build and type, and the file
 * of its genes.
 */
public class GPRDesign {

	private String designName;
	private String genomeBuild;

	/** Type of the design; tracks are made only for designs of type 1. */
	private int designType;

	public GPRDesign() {
	}

	public String getDesignName() {
		return designName;
	}

	public void setDesignName(String designName) {
		this.designName = designName;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public int getDesignType() {
		return designType;
	}

	public void setDesignType(int designType) {
		this.designType = designType;
	}

	/**
	 * Reads the genes of a design gene file. The file is either BED-like (tab separated
	 * chromosome, start, end and gene name, further columns ignored) or a list of gene names, one
	 * per line (first column). Empty lines, comment lines ('#'), "track" and "browser" lines and a
	 * header line "Gene" are skipped.
	 *
	 * @param designGeneFile
	 *            the design gene file
	 * @return the genes in file order; empty when the file cannot be read
	 */
	public static List<AioDesignGene> getGeneListFromDesignGeneFile(File designGeneFile) {
		List<AioDesignGene> genes = new ArrayList<AioDesignGene>();
		try (BufferedReader reader = new BufferedReader(new FileReader(designGeneFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming first means indented comment, track and browser lines are skipped too.
				String trimmedLine = line.trim();
				if (trimmedLine.isEmpty() || trimmedLine.startsWith("#") || trimmedLine.startsWith("track")
						|| trimmedLine.startsWith("browser")) {
					continue;
				}
				String[] fields = trimmedLine.split("\t");
				// A line counts as a region only if it has at least four tab-separated fields and
				// the second and third are all digits. "chr1\t100\t200\tBRCA1" gives BRCA1 on chr1
				// from 100 to 200, while "TP53" becomes a name-only gene.
				if ((fields.length >= 4) && isNumber(fields[1]) && isNumber(fields[2])) {
					genes.add(new AioDesignGene(fields[3].trim(), fields[0].trim(), Integer.parseInt(fields[1].trim()),
							Integer.parseInt(fields[2].trim())));
				} else if (!fields[0].trim().equalsIgnoreCase("Gene")) {
					genes.add(new AioDesignGene(fields[0].trim(), null, 0, 0));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return genes;
	}

	/**
	 * Digits only, so a sign, a decimal point or inner spaces make the text no number.
	 */
	private static boolean isNumber(String text) {
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return false;
		}
		for (int i = 0; i < trimmed.length(); i++) {
			if (!Character.isDigit(trimmed.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

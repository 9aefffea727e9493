/*
 * Checks how row links are built from a URL prefix and an ordered map of column names to URL
 * parts. Row values are stored under the column names in upper case. The gene link fills in the
 * build placeholder and keeps only the gene symbol. The position link maps the chromosome through
 * a properties table and spans a window around the position, and gives null when the position
 * cannot be read.
 */
package com.telvizo.genepanel.ui.external.links;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.junit.Test;

/** The row links (external links from a row), built from a row's column values. */
public class ExternalLinkTest {

    @Test
    public void geneLinkFillsTheBuildAndStripsTheGeneAnnotation() {
        SureCallExternalLink link = new SureCallExternalLink();
        link.setName("geneCard");
        link.setPreUrlPart("http://genes.example/<BUILD_VERSION>/");
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        columns.put("Gene", "gene=");
        link.setColumnUrlMap(columns);
        HashMap<String, Object> row = new HashMap<String, Object>();
        // Stored under GENE, the upper-case form of the Gene column.
        row.put("GENE", "BRCA1 (UPSTREAM)");

        // For build hg19 the placeholder becomes hg37, and the text after the space is dropped,
        // leaving BRCA1.
        assertEquals("http://genes.example/hg37/gene=BRCA1", link.getLinkString(row, "hg19"));
    }

    @Test
    public void positionLinkSpansTwentyBasesEachSideOrIsNullForABadPosition() {
        PosExternalLinks link = new PosExternalLinks();
        link.setPreUrlPart("http://viewer.example/?");
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        columns.put("Chr", "chr");
        columns.put("Pos", "pos");
        link.setColumnUrlMap(columns);
        Properties chromosomes = new Properties();
        chromosomes.setProperty("chr7", "NC_000007.13");
        // chr7 is swapped for its value from this table in the link.
        link.setPropertiesFile(chromosomes);
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("CHR", "chr7");
        row.put("POS", "1000");

        // The window runs from 1000 - 20 = 980 to 1000 + 20 = 1020.
        assertEquals("http://viewer.example/?chr=NC_000007.13&from=980&to=1020", link.getLinkString(row, "hg19"));
        // With a comma the position cannot be read as a number, so no link is built and null is
        // returned.
        row.put("POS", "1,000");
        assertEquals(null, link.getLinkString(row, "hg19"));
    }
}

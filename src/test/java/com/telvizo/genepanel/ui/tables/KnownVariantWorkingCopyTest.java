/*
 * Loads the example known-variants VCF with KVFileLoader, marks one record as moved through
 * KVTableType.updateVariantAsMoved, and compares the _CheckedOut.vcf written beside it, line by
 * line, with a list the test builds from the source file. The params map passes the loaded entries
 * and the input path to the method. The expected file keeps the header unchanged, then puts record
 * 2 first, with IsKnownVariant set to 2 and State=Moved. Records 0 and 1 follow with
 * State=ALGORITHM_GENERATED.
 */
package com.telvizo.genepanel.ui.tables;

import static org.junit.Assert.assertEquals;

import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.loader.KVFileLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A known variant marked as moved is written to the working copy of its VCF: the header as it
 * was, every record as it was read (with the state the loader gives it), in genome order.
 */
public class KnownVariantWorkingCopyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMovedKnownVariantIsWrittenWithTheOtherRecordsInGenomeOrder() throws Exception {
		File vcf = new File(tmp.getRoot(), "S1_knownVariants.vcf");
		// The stub is copied so the working copy is written into the temporary folder, beside the
		// copy, and not into the stubs.
		FileUtils.copyFile(new File("stubs/example-job/S1_knownVariants.vcf"), vcf);
		List<String> lines = FileUtils.readLines(vcf, StandardCharsets.UTF_8);
		List<String> header = new ArrayList<String>();
		List<String> records = new ArrayList<String>();
		// Lines starting with '#' are header lines; all other lines are records, kept in file
		// order so that records.get(2) is the third record.
		for (String line : lines) {
			(line.startsWith("#") ? header : records).add(line);
		}
		List<ITableEntry> entries = new KVFileLoader().loadFile(vcf.getPath(), null, new BitSet(), false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ALL_ENTRIES", entries);
		params.put("INPUT_FILE", vcf.getPath());

		// Row 2 is the third record of the file, the one expected with the Moved state.
		new KVTableType().updateVariantAsMoved(" 2 ", 2, params);

		List<String> expected = new ArrayList<String>(header);
		// In genome order the file's third record sorts ahead of the other two, so the expected
		// order is records 2, 0, 1.
		expected.add(withState(records.get(2).replace("IsKnownVariant=0", "IsKnownVariant=2"), "Moved"));
		expected.add(withState(records.get(0), "ALGORITHM_GENERATED"));
		expected.add(withState(records.get(1), "ALGORITHM_GENERATED"));
		assertEquals(expected, FileUtils.readLines(new File(vcf.getPath() + "_CheckedOut.vcf"), StandardCharsets.UTF_8));
	}

	/** The record line with the State field added at the end of its INFO column. */
	private static String withState(String record, String state) {
		// Column index 7 is INFO, the eighth tab-separated column of a VCF record; a line with
		// fewer columns would throw ArrayIndexOutOfBoundsException.
		String[] columns = record.split("\t");
		columns[7] += ";State=" + state;
		return String.join("\t", columns);
	}
}

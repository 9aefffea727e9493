/*
 * Checks which VCF files the repository index reports for a genomic location. Each test writes
 * small VCF files in a temporary folder and builds repository files in a storage folder through
 * VariantRepository's static calls. It then queries locations through hits. addVCFFile and
 * saveVariantRepository take no repository argument, so the repository built or loaded last is the
 * one they act on.
 */
package com.telvizo.variantrepository;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The repository index behind loading VCF files into the repository: which VCF files hold a record at a location. */
public class VariantRepositoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aLocationHitsTheFilesWithARecordOverItsReferenceBases() throws Exception {
		File storage = tmp.newFolder("storage");
		// The deletion GT at 32914437 covers reference bases 32914437 and 32914438, so 32914438
		// hits and 32914439 misses below.
		File snvAndDeletion = vcf("a.vcf", "chr7\t140453136\t.\tA\tT", "chr13\t32914437\t.\tGT\tG");
		// The chromosome is written without the chr prefix, yet the query "7:..." is expected to
		// match records written as chr7 as well.
		File withoutPrefix = vcf("b.vcf", "7\t140453140\t.\tC\tG");
		VariantRepository.createVariantRepository(new File(storage, "host_SureCall.vkb").getPath(), storage,
				Arrays.asList(snvAndDeletion, withoutPrefix));

		assertEquals("[" + snvAndDeletion + "]", hits("chr7:140453136"));
		// Text after the location is expected to be ignored.
		assertEquals("[" + snvAndDeletion + ", " + withoutPrefix + "]", hits("7:140453130-140453140 other text"));
		assertEquals("[" + snvAndDeletion + "]", hits("chr13:32914438-32914450"));
		// The SNV covers only 140453136, so 140453137-140453139 finds nothing.
		assertEquals("[]", hits("chr13:32914439", "chr7:140453137-140453139", "chr12:1-1000000"));
	}

	@Test
	public void theRepositoriesOfOtherHostsInTheStorageFolderAreSearchedToo() throws Exception {
		File storage = tmp.newFolder("storage");
		File other = vcf("other.vcf", "chr1\t100\t.\tA\tC");
		File mine = vcf("mine.vcf", "chr1\t200\t.\tA\tC");
		VariantRepository.createVariantRepository(new File(storage, "otherhost_SureCall.vkb").getPath(), storage,
				Collections.singletonList(other));
		File repository = new File(storage, "thishost_SureCall.vkb");
		// The repository starts with no files; the VCF is added afterwards and saved.
		VariantRepository.createVariantRepository(repository.getPath(), storage, null);
		VariantRepository.addVCFFile(mine);
		VariantRepository.saveVariantRepository(storage.getPath());

		// Reloading and then discovering other repositories is what brings other.vcf into the
		// results.
		VariantRepository.loadRepositoryFile(repository.getPath());
		VariantRepository.discoverOtherRepositoryFiles(storage.getPath());

		assertEquals("[" + mine + ", " + other + "]", hits("chr1:100-200"));
	}

	private static String hits(String... locations) {
		// The locations go in as a set, so their order and any duplicates are lost; the result is
		// compared through its printed form, so its order counts.
		return VariantRepository.intersect(new HashSet<String>(Arrays.asList(locations))).toString();
	}

	private File vcf(String name, String... records) throws Exception {
		File file = tmp.newFile(name);
		// Only the CHROM, POS, ID, REF and ALT columns are written.
		FileUtils.writeStringToFile(file, "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\n" + String.join("\n", records)
				+ "\n", StandardCharsets.UTF_8);
		return file;
	}
}

/*
 * Checks PipelineUtil's settings against a home folder of its own: the program's defaults, a user
 * settings file that overrides them, and caller defaults for keys that are missing. user.home is
 * set and the user file is written in a @BeforeClass step, before any test reads a setting,
 * because the default folders are derived from the home.
 */
package com.telvizo.genepanel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings as the code reads them: the program's defaults (folders under the user's home),
 * the user's own values over them, a caller's default for a setting that is not there.
 */
public class SettingsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	/**
	 * The user settings file under the temporary home, which the second test reads back.
	 */
	private static File userSettings;

	/** A home of its own, with a user settings file, before the settings are first read. */
	@BeforeClass
	public static void useAHomeOfItsOwn() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		userSettings = new File(home.getRoot(), ".triageviewer/settings.properties");
		FileUtils.writeStringToFile(userSettings, "MAXIMUM_NON_MANDATORY_TAB_COUNT=5\n", StandardCharsets.UTF_8);
	}

	@Test
	public void defaultsLieUnderTheHomeAndTheUsersValuesWin() {
		File storage = new File(home.getRoot(), ".triageviewer/storage");
		assertEquals(storage.getPath(), PipelineUtil.getProperty("COMMON_STORAGE_DIR"));
		// The storage folder is expected to exist once its setting has been read.
		assertTrue(storage.isDirectory());

		// The 5 in the user file wins over the caller's default of 3.
		assertEquals(5, PipelineUtil.getIntProperty("MAXIMUM_NON_MANDATORY_TAB_COUNT", 3));
		assertEquals(500, PipelineUtil.getIntProperty("GENE_DATA_TABLE_SPLIT_SIZE"));
		// A built-in value, here UTF-16, wins over the caller's default; the default is used only
		// for an unknown key, as the next two lines check.
		assertEquals("UTF-16", PipelineUtil.getProperty("XML_ENCODING", "UTF-8"));
		assertTrue(PipelineUtil.getBooleanProperty("NOT_A_SETTING", true));
		assertEquals("1.0", PipelineUtil.getProperty("NOT_A_SETTING", "1.0"));
	}

	@Test
	public void aChangeIsKeptForTheUserOnlyWhenSaved() throws Exception {
		// The third argument decides whether the change is saved: true writes the user file, false
		// changes the value for this run only.
		PipelineUtil.setProperty("OMIM_POPUP_ON_MOUSE_HOVER", "false", true);
		PipelineUtil.setProperty("OMIM_POPUP_ON_RIGHT_CLICK", "false", false);

		// An unsaved change is still what the program reads.
		assertFalse(PipelineUtil.getBooleanProperty("OMIM_POPUP_ON_RIGHT_CLICK", true));
		String saved = FileUtils.readFileToString(userSettings, StandardCharsets.UTF_8);
		assertTrue(saved.contains("OMIM_POPUP_ON_MOUSE_HOVER=false"));
		// Saving rewrites the file but keeps the value the user had before.
		assertTrue(saved.contains("MAXIMUM_NON_MANDATORY_TAB_COUNT=5"));
		assertFalse(saved.contains("OMIM_POPUP_ON_RIGHT_CLICK"));
	}
}

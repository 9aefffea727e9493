/*
 * Tests triage plugins in two ways. Through the frame's plugins menu, a plugin runs for the
 * selected rows of the variants tab and writes TriageOutput.txt into the job's storage folder.
 * Directly, TriagePluginFactory.discoverPlugins reads a TriagePlugins.txt the test writes, whose
 * lines are a class name, a menu name and a command, separated by tabs, with ${POS} filled in from
 * each record. discoverPlugins returns null, not an empty list, when no line names a plugin class
 * or when the folder has no plugin list.
 */
package com.telvizo.genepanel.ui.triagePlugins;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.genepanel.ui.menu.MenuPane;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugins menu built from the plugin list of the common storage folder, and a plugin
 * run on the selected rows.
 */
public class TriagePluginsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void thePluginRunsItsCommandForEachSelectedRecord() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File storage = new File(job, "storage");
		startContext(job);
		// Opens the job's "single" folder rather than the job root.
		SureCallTriageFrame frame = openJob(new File(job, "single"));
		JTable variants = frame.getTablePanel().getTabs().get(0).getTable();

		SwingUtilities.invokeAndWait(() -> {
			// Two rows that are not next to each other are selected, so the plugin must run once
			// for each selected record.
			variants.setRowSelectionInterval(1, 1);
			variants.addRowSelectionInterval(4, 4);
			pluginItem(frame, "Save Location").doClick();
		});

		List<String> lines = FileUtils.readLines(new File(storage, "TriageOutput.txt"), StandardCharsets.UTF_8);
		// Sorted, because the order in which the records are written is not what is checked.
		java.util.Collections.sort(lines);
		assertEquals("[chr17:7577120, chr7:140453136]", lines.toString());

		// in a filtered table the selected row is the record shown there
		new File(storage, "TriageOutput.txt").delete();
		SwingUtilities.invokeAndWait(() -> {
			// The search text filters the table, so view row 0 is the one record shown and not the
			// model's first row; the plugin must use the record shown.
			frame.getTablePanel().getFilterPanel().getFilterField().setSearchingText("7578406");
			variants.setRowSelectionInterval(0, 0);
			pluginItem(frame, "Save Location").doClick();
		});
		assertEquals("[chr17:7578406]",
				FileUtils.readLines(new File(storage, "TriageOutput.txt"), StandardCharsets.UTF_8).toString());
	}

	@Test
	public void aPluginCommandThatFailsIsReportedAndAnUnknownPluginClassIsLeftOut() throws Exception {
		File job = copyExampleJob(tmp.newFolder("job"));
		File storage = new File(job, "storage");
		FileUtils.writeStringToFile(new File(storage, "TriagePlugins.txt"),
				"com.telvizo.genepanel.ui.triagePlugins.SimpleTriagePlugin\tFails\tfalse ${POS}\n", StandardCharsets.UTF_8);

		// The single line names SimpleTriagePlugin, so one plugin is found.
		List<ITriagePlugin> plugins = TriagePluginFactory.discoverPlugins(storage, null);
		assertEquals(1, plugins.size());
		// execute takes the records as maps from column name to value. For a failing command, the
		// returned text starts with the command, with POS filled in as 12, followed by ": ".
		assertTrue(plugins.get(0).execute(null, java.util.Collections.singleton(java.util.Collections.singletonMap("POS", "12")))
				.startsWith("false 12: "));

		// A line whose class is not a plugin leaves no plugin, and discoverPlugins then returns
		// null; an empty folder gives null too.
		FileUtils.writeStringToFile(new File(storage, "TriagePlugins.txt"), "java.lang.String\tNot a plugin\techo\n",
				StandardCharsets.UTF_8);
		assertNull(TriagePluginFactory.discoverPlugins(storage, null));
		assertNull(TriagePluginFactory.discoverPlugins(tmp.newFolder("nothing"), null));
	}

	/**
	 * Finds the MenuPane whose text is "150891" on the left triage menu bar, then the item with
	 * the given text; throws an AssertionError when either is missing. Called on the event thread,
	 * as the tests do, since it walks live components.
	 */
	private static JMenuItem pluginItem(SureCallTriageFrame frame, String name) {
		for (Component component : frame.getTriageMenuPanel().getTriageMenuBarLeft().getComponents()) {
			if (component instanceof MenuPane && "150891".equals(((MenuPane) component).getText())) {
				for (Component item : ((MenuPane) component).getMenu().getComponents()) {
					if (item instanceof JMenuItem && name.equals(((JMenuItem) item).getText())) {
						return (JMenuItem) item;
					}
				}
			}
		}
		throw new AssertionError("no plugin item " + name);
	}
}

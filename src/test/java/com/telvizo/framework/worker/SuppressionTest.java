/*
 * Opens and checks out one example job for the class, then suppresses rows in two ways. The first
 * way applies a chosen track through the auto suppression dialog; the second adds a call from the
 * calls tab to a suppression track through its row menu and then applies that track. The helpers
 * drive Swing through the event thread, wait for background tasks to finish, and read each row
 * back as "CHROM:Suppress".
 */
package com.telvizo.framework.worker;

import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.checkOut;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.flushEvents;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.AddEditCallActions;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.ui.dialog.AutoSuppressDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Suppression by a track (auto suppress) and a row added to a suppression list. */
public class SuppressionTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;
	private static AddEditCallActions actions;

	@BeforeClass
	public static void openTheJobCheckedOut() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		checkOut();
		actions = MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class);
	}

	@Test
	public void aTrackSuppressesTheVariantsItCovers() throws Exception {
		// Tab 2 is the variant tab; of its rows, only the chromosome 12 one is expected to fall
		// inside the track.
		SureCallTableModel variants = autoSuppress(2, "ExampleSuppression");

		assertEquals("[1:false, 7:false, 12:true, 13:false, 17:false, 17:false]", suppressed(variants).toString());
	}

	@Test
	public void aCallPutOnASuppressionListIsSuppressedWithTheCallsTheListCovers() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(1));
		JTable calls = frame.getTablePanel().getTabs().get(1).getTable();
		// The menu item is matched by its text exactly as given.
		JMenuItem addToTrack = rowMenu(calls, 0, "addToSupressionTrack");
		// invokeLater, because the click opens a modal dialog that this thread then waits for.
		SwingUtilities.invokeLater(addToTrack::doClick);
		AddToSupressionListDialog dialog = waitForDialog(AddToSupressionListDialog.class);
		// The first track in the list is chosen.
		SwingUtilities.invokeAndWait(() -> dialog.getSuppressionTracks().setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> button(dialog, "150071").doClick());
		waitForTasks();

		Track track = Track.getTrackByName("ExampleSuppression", "hg19");
		assertEquals(3, track.getRowCount());
		// The track's saved file must end with the added call's region as a tab-separated line
		// whose last column is empty.
		assertTrue(FileUtils.readFileToString(new File(track.getSavedTrackFilePath()), StandardCharsets.UTF_8)
				.endsWith("\nchr7\t55086725\t55275031\t\n"));

		SureCallTableModel model = autoSuppress(1, "ExampleSuppression");
		// Applying the grown track to the calls tab suppresses the chr7 call along with the chr9
		// and chr12 calls, leaving the chr17 call unsuppressed.
		assertEquals("[chr7:true, chr9:true, chr12:true, chr17:false]", suppressed(model).toString());
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		// The audit must record the auto suppression with the track name and CYTO_CNV.
		assertTrue(audit, audit.contains(",AUTO_SUPRESS_VARIATNS,\\root 1521693 152170 ExampleSuppression CYTO_CNV"));
	}

	/** Applies a track to a tab through the Rule sets menu's auto suppression dialog. */
	private static SureCallTableModel autoSuppress(int tab, String trackName) throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(tab));
		runAction(actions::openCallAutoSuppressDialog);
		AutoSuppressDialog dialog = waitForDialog(AutoSuppressDialog.class);
		// Choosing the track and clicking happen in one event-thread call; if no track has that
		// name, the current selection stays and the dialog is still applied.
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<Track> tracks = dialog.getSuppressionTracks();
			// There is no break, so if several items share the name, the last one is selected.
			for (int i = 0; i < tracks.getItemCount(); i++) {
				if (tracks.getItemAt(i).getTrackName().equals(trackName)) {
					tracks.setSelectedIndex(i);
				}
			}
			button(dialog, "150078").doClick();
		});
		waitForTasks();
		return frame.getTablePanel().getTabs().get(tab).getModel();
	}

	/** Right-clicks a row's START cell and returns the item of that text from the row's menu. */
	private static JMenuItem rowMenu(JTable table, int row, String text) throws Exception {
		// The right click is built by hand and handed straight to the table's mouse listeners.
		// invokeLater is used because a listener shows the popup while this thread keeps polling
		// for it.
		SwingUtilities.invokeLater(() -> {
			Rectangle cell = table.getCellRect(row, table.getColumnModel().getColumnIndex("START"), true);
			MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3);
			for (MouseListener listener : table.getMouseListeners()) {
				listener.mouseClicked(click);
			}
		});
		// Waits with no time limit until a showing popup holds an item with that text.
		while (true) {
			flushEvents();
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				for (JPopupMenu popup : find(window, JPopupMenu.class)) {
					for (MenuElement item : popup.getSubElements()) {
						// Only popups that are showing are searched, so a hidden popup left over
						// from earlier is passed over.
						if (popup.isShowing() && text.equals(((JMenuItem) item).getText())) {
							return (JMenuItem) item;
						}
					}
				}
			}
			Thread.sleep(20);
		}
	}

	/** Each row's chromosome and suppress flag. */
	private static List<String> suppressed(SureCallTableModel model) {
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			rows.add(model.getValueAt(row, model.findColumn("CHROM")) + ":" + model.getValueAt(row, model.findColumn("Suppress")));
		}
		return rows;
	}
}

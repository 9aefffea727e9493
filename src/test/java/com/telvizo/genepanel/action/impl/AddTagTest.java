/*
 * Drives the add-tag dialog of ReferenceTagActions on one example-job copy opened once for the
 * class. It then reads the PooledFemaleReference record back through the ReferenceDao to see which
 * tags were kept. Each tag is typed into the dialog's editable combo box and added with a press
 * scheduled on the event thread, and the confirmation that follows is answered before the next
 * step. Both tests write to the same reference record, so each checks only the tags it added
 * itself.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dialog.AddTagDialog;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tags added to the job's reference, kept in the ReferenceDao. */
public class AddTagTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ReferenceTagActions actions;

	@BeforeClass
	public static void openTheJob() throws Exception {
		// Unlike the call tests, the job is opened but not checked out before tags are added.
		java.io.File job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		openJob(job);
		actions = MainApp.getSpringAppContext().getBean("referenceTagActions", ReferenceTagActions.class);
	}

	@Test
	public void tagsTypedInTheDialogAreKeptWithTheReference() throws Exception {
		AddTagDialog dialog = openDialog();
		addTag(dialog, "Validated");
		answer("Tags_Saved", JOptionPane.OK_OPTION);
		addTag(dialog, "Female");
		answer("Tags_Saved", JOptionPane.OK_OPTION);
		// Closes the dialog with its "150083" button once both tags have been added and confirmed.
		SwingUtilities.invokeAndWait(() -> button(dialog, "150083").doClick());

		// Element 0 of the first row is the reference name and element 4 its comma-separated tags.
		// containsAll ignores their order and any tags the other test left there.
		assertEquals("PooledFemaleReference", ((Object[]) references().get(0))[0]);
		assertTrue(Arrays.asList(String.valueOf(((Object[]) references().get(0))[4]).split(",")).containsAll(Arrays.asList("Validated", "Female")));
	}

	@Test
	public void aTagTheReferencesOfTheDesignUseAlreadyIsRefused() throws Exception {
		AddTagDialog dialog = openDialog();
		addTag(dialog, "Reviewed");
		answer("Tags_Saved", JOptionPane.OK_OPTION);
		// The same tag a second time gets a different answer, "TAG_ALREADY_PRESENT", instead of
		// "Tags_Saved".
		addTag(dialog, "Reviewed");
		answer("TAG_ALREADY_PRESENT", JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> button(dialog, "150083").doClick());
		String tags = String.valueOf(((Object[]) references().get(0))[4]);
		// Equal first and last positions mean "Reviewed" appears no more than once in the tag
		// list.
		assertEquals(tags.indexOf("Reviewed"), tags.lastIndexOf("Reviewed"));
	}

	/** Opens the dialog from the Calls menu's action. */
	private static AddTagDialog openDialog() throws Exception {
		runAction(actions::addReferenceTag);
		AddTagDialog dialog = waitForDialog(AddTagDialog.class);
		waitForTasks();
		return dialog;
	}

	/** Types a tag and presses Add. */
	private static void addTag(AddTagDialog dialog, String tag) throws Exception {
		// The text is set on the combo box's editor rather than selected, so a tag not yet in the
		// list can be typed.
		SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class).get(0).getEditor().setItem(tag));
		// invokeLater, because Add opens a modal message that the caller answers next.
		SwingUtilities.invokeLater(() -> button(dialog, "Add_Tag").doClick());
	}

	private static List<?> references() {
		// GET_REFERENCE for this name returns a list whose elements are Object[] rows.
		return (List<?>) MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ReferenceDao").getEntityData("PooledFemaleReference",
				"GET_REFERENCE", null);
	}
}

/*
 * Drives the rule-set actions end to end on one example job that is opened and checked out once
 * for the whole class. The first test triages two variant rows, saves them as a rule set and
 * discards all changes. It then applies the rule set again and checks that the triage, the frame's
 * list of applied sets and the job's audit file show the same edits. The second test opens the
 * apply dialog and confirms it with nothing chosen. Both tests share the static frame and action
 * bean, so whatever one leaves in the job is what the other sees.
 */
package com.telvizo.genepanel.action.impl;

import static com.telvizo.testsupport.TriageTestSupport.answer;
import static com.telvizo.testsupport.TriageTestSupport.button;
import static com.telvizo.testsupport.TriageTestSupport.checkOut;
import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.find;
import static com.telvizo.testsupport.TriageTestSupport.openJob;
import static com.telvizo.testsupport.TriageTestSupport.runAction;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static com.telvizo.testsupport.TriageTestSupport.waitForDialog;
import static com.telvizo.testsupport.TriageTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.ChangedEntriesUsingRulesDialog;
import com.telvizo.genepanel.ui.dialog.RuleSetEntryDialog;
import com.telvizo.genepanel.ui.dialog.SelectRuleSetDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.util.RuleSetUtil;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Create a rule set from the triage, discard the changes, apply the rule set. */
public class RuleSetTest {

	/**
	 * A class rule, so the copied job lives through both tests and is deleted only after the last
	 * one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;
	private static AddEditCallActions actions;

	/**
	 * Order matters: the job is copied into the folder, the context is started on it, the frame is
	 * opened and the job is checked out, all before any test edits a row; the action bean is
	 * fetched last.
	 */
	@BeforeClass
	public static void openTheJobCheckedOut() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		checkOut();
		actions = MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class);
	}

	@Test
	public void aRuleSetMadeFromTheTriageRedoesItAfterTheChangesAreDiscarded() throws Exception {
		// Tab index 2 is both the tab brought to the front and the one whose model is read, so the
		// edits land on the visible variant table.
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(2));
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(2).getModel();
		SwingUtilities.invokeAndWait(() -> {
			// Model row 1 becomes suppressed and row 2 gets the category; in the expected string
			// below they are the "7 true" entry and the "12 false Benign-ExampleTemplate" entry.
			variants.setValueAt(Boolean.TRUE, 1, variants.findColumn("Suppress"));
			variants.setValueAt("Benign-ExampleTemplate", 2, variants.findColumn("Category"));
		});
		// Six rows, each "chromosome suppress category"; an empty category leaves a trailing
		// space, as in "1 false ".
		String triaged = "[1 false , 7 true , 12 false Benign-ExampleTemplate, 13 false , 17 false , 17 false ]";
		assertEquals(triaged, rows(variants).toString());

		runAction(actions::createRuleSetAction);
		RuleSetEntryDialog create = waitForDialog(RuleSetEntryDialog.class);
		// The entry dialog's first table has one row per triaged row, two here, matching the two
		// rule entries checked after saving.
		assertEquals(2, find(create, JTable.class).get(0).getRowCount());
		SwingUtilities.invokeAndWait(() -> find(create, JTextField.class).get(0).setText("MyRules"));
		SwingUtilities.invokeAndWait(() -> button(create, "150071").doClick());
		waitForTasks();
		// The saved set is looked up by its typed name under build hg19 and must hold one entry
		// per edited row.
		assertEquals(2, RuleSetUtil.getRuleSetByName("MyRules", "hg19").getRuleEntries().size());

		// discard.get() waits for the discard task itself, after its confirmation is answered;
		// waitForTasks then covers any tasks it started.
		Task<?, ?> discard = runAction(actions::discardAllChangesAction);
		answer("DISCARD_ALL_CHANGES", JOptionPane.YES_OPTION);
		discard.get();
		waitForTasks();
		// Every row is back to unsuppressed with no category, so any triage seen later can only
		// come from applying the rule set.
		assertEquals("[1 false , 7 false , 12 false , 13 false , 17 false , 17 false ]", rows(variants).toString());

		runAction(actions::applyRuleSetAction);
		SelectRuleSetDialog select = waitForDialog(SelectRuleSetDialog.class);
		// Index 1 rather than the default: the second test shows that confirming with the combo
		// left alone is refused as no rule set selected.
		SwingUtilities.invokeAndWait(() -> select.getRuleSetCombo().setSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> button(select, "150078").doClick());
		ChangedEntriesUsingRulesDialog review = waitForDialog(ChangedEntriesUsingRulesDialog.class);
		List<JTable> changes = find(review, JTable.class);
		// The review dialog has two tables. Row 0 of the first gives "chr7" and "140453136", the
		// suppressed row. Row 0 of the second gives "chr12", "25398284" and, in column 4, the
		// category. These are the two loci the audit lines below name.
		assertEquals("chr7:140453136 chr12:25398284 Benign-ExampleTemplate",
				changes.get(0).getValueAt(0, 0) + ":" + changes.get(0).getValueAt(0, 1) + " " + changes.get(1).getValueAt(0, 0) + ":"
						+ changes.get(1).getValueAt(0, 1) + " " + changes.get(1).getValueAt(0, 4));
		SwingUtilities.invokeAndWait(() -> button(review, "150071").doClick());
		waitForTasks();

		// Applying the set restores exactly the first triage string, row for row.
		assertEquals(triaged, rows(variants).toString());
		assertEquals("[MyRules]", frame.getAppliedRuleSets().toString());
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		// Each audit line is matched by its action key and message, so the discard and both
		// rule-set edits, each with its locus, must be recorded in the job folder's audit file.
		assertTrue(audit, audit.contains(",DISCARD_CHANGES,\\root 152383"));
		assertTrue(audit, audit.contains(",RULE_SET_SUPPRESS,\\root RULE_SET_APPLIED 'MyRules' SUPPRESS true chr7:140453136"));
		assertTrue(audit, audit.contains(
				",RULE_SET_RECATEGORIZATION,\\root RULE_SET_APPLIED 'MyRules' CATEGORY 'Benign-ExampleTemplate' chr12:25398284"));
	}

	@Test
	public void applyingWithoutChoosingARuleSetIsRefused() throws Exception {
		runAction(actions::applyRuleSetAction);
		SelectRuleSetDialog select = waitForDialog(SelectRuleSetDialog.class);
		// invokeLater, not invokeAndWait: the click raises a modal message, and waiting on the
		// event thread would block until the answer that only the next line gives.
		SwingUtilities.invokeLater(() -> button(select, "150078").doClick());

		answer("RULE_SET_NOT_SELECTED", JOptionPane.OK_OPTION);
		waitForTasks();
		// Every window is checked, so a review dialog shown anywhere fails the test, not just one
		// owned by the frame.
		for (Window window : Window.getWindows()) {
			assertFalse(window instanceof ChangedEntriesUsingRulesDialog && window.isShowing());
		}
	}

	/** Each row's chromosome, suppress flag and category. */
	private static List<String> rows(SureCallTableModel model) {
		// Columns are found by header name on every row, so the string does not depend on column
		// order in the model.
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			rows.add(model.getValueAt(row, model.findColumn("CHROM")) + " " + model.getValueAt(row, model.findColumn("Suppress")) + " "
					+ model.getValueAt(row, model.findColumn("Category")));
		}
		return rows;
	}
}

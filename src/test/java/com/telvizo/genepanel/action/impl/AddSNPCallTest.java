/*
 * Drives AddSNPCallDialog on the variant tab, tab index 2, of one example-job copy that is opened
 * and checked out once for the class. Results are read back by column name through the table
 * model. One test answers the question about a variant outside the targets and checks the new row
 * and the audit entry. The other types a reference allele that differs from the genome's base and
 * checks that the refusal leaves both the dialog and the table as they were.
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
import static org.junit.Assert.assertTrue;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.ui.dialog.AddSNPCallDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Add an SNP call on the example job's variant tab. */
public class AddSNPCallTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	private static SureCallTriageFrame frame;
	private static AddEditCallActions actions;
	private static SureCallTableModel snp;

	@BeforeClass
	public static void openTheVariantTabCheckedOut() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
		frame = openJob(job);
		checkOut();
		// Tab 2 is selected before the actions run, and its model is the one kept as snp.
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(2));
		actions = MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class);
		snp = frame.getTablePanel().getTabs().get(2).getModel();
	}

	@Test
	public void aVariantIsAddedAfterTheQuestionAboutItsPlaceOutsideTheTargets() throws Exception {
		// Chromosome chrM at position 5 with A>G; the row and the audit below show how the typed
		// "chrM" is stored.
		AddSNPCallDialog dialog = openDialog("chrM", "5", "A", "G");
		// The third combo box's third item becomes the category, which row 0 shows as Likely
		// Pathogenic-ExampleTemplate.
		SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class).get(2).setSelectedIndex(2));
		// invokeLater, because the press raises a modal question that must be answered from this
		// thread.
		SwingUtilities.invokeLater(() -> button(dialog, "152069").doClick());

		answer("152177\n", JOptionPane.YES_OPTION);
		waitForTasks();

		// The new variant appears as row 0, with the chromosome shown as M. The audit line below
		// records it as CHRM.
		assertEquals("M 5 A>G Likely Pathogenic-ExampleTemplate 152088", row(0));
		// The count holds whatever order the tests run in, since the refused variant never adds a
		// row.
		assertEquals(7, snp.getRowCount());
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		assertTrue(audit, audit.contains("Added Call,\\root 152107 152083 call [CHROM=CHRM; POS=5; REF=A; ALT=G]"));
	}

	@Test
	public void aReferenceAlleleOtherThanTheGenomesIsRefusedNamingTheGenomesBase() throws Exception {
		int rows = snp.getRowCount();
		// The expected refusal, "152096C\n", ends with C, the genome's base at this position, not
		// the G typed.
		AddSNPCallDialog dialog = openDialog("chrM", "6", "G", "T");
		SwingUtilities.invokeLater(() -> button(dialog, "152069").doClick());

		answer("152096C\n", JOptionPane.OK_OPTION);
		waitForTasks();
		assertTrue(dialog.isShowing());
		assertEquals(rows, snp.getRowCount());
		// Closes the refused dialog so that it does not stay open for the other test.
		SwingUtilities.invokeAndWait(() -> button(dialog, "152071").doClick());
	}

	/** Opens the dialog from the Calls menu's action and types a variant into it. */
	private static AddSNPCallDialog openDialog(String chromosome, String position, String ref, String alt) throws Exception {
		runAction(actions::callAddSNPCallDialog);
		AddSNPCallDialog dialog = waitForDialog(AddSNPCallDialog.class);
		// By position: text fields 0, 3 and 4 take the position, reference and alternate alleles,
		// and combo box 1 takes the chromosome.
		List<JTextField> fields = find(dialog, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class).get(1).setSelectedItem(chromosome);
			fields.get(0).setText(position);
			fields.get(3).setText(ref);
			fields.get(4).setText(alt);
		});
		return dialog;
	}

	/** A row of the table: chromosome, position, alleles, category and state. */
	private static String row(int row) {
		// Example: chromosome M, position 5, A and G, category and state give "M 5 A>G Likely
		// Pathogenic-ExampleTemplate 152088".
		return value(row, "CHROM") + " " + value(row, "POS") + " " + value(row, "Ref Allele") + ">" + value(row, "Alt Allele") + " "
				+ value(row, "Category") + " " + value(row, "State");
	}

	private static Object value(int row, String column) {
		return snp.getValueAt(row, snp.findColumn(column));
	}
}

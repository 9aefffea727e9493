/*
 * Drives the triage UI end to end to check that variant categories are kept and given again.
 * Class-wide setup copies an example job into a temporary folder, points the common storage at an
 * empty folder, opens and checks out the job, and saves two re-categorizations through the DAO.
 * All tests share the static frame, actions and the last dialog's command context, and they edit
 * the same checked-out job. openDialog selects the variant tab, runs the dialog action and records
 * the command's context, which the first test reads. categories() reads the table back as
 * chromosome-and-category strings.
 */
package com.telvizo.framework.worker;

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

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import com.telvizo.framework.command.CommandContext;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.AddEditCallActions;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.ui.dialog.ReCategorizationDialog;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Re-categorization: categories users gave variants, kept and given again. */
public class ReCategorizationTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File job;
	/**
	 * Shared by every test; it holds the job opened once in setup.
	 */
	private static SureCallTriageFrame frame;
	private static AddEditCallActions actions;
	/** The context of the command that showed the dialog last. */
	private static CommandContext dialogContext;

	@BeforeClass
	public static void openTheJobCheckedOut() throws Exception {
		// The job is copied so that edits and the audit file change only the copy, never the
		// example.
		job = copyExampleJob(tmp.newFolder("job"));
		// A storage of its own, so the re-categorization list starts empty.
		PipelineUtil.setProperty("COMMON_STORAGE_DIR", tmp.newFolder("storage").getPath(), false);
		startContext(job);
		frame = openJob(job);
		// Checked out once for the class; each test then works on this same checked-out job.
		checkOut();
		actions = MainApp.getSpringAppContext().getBean("addEditCallActions", AddEditCallActions.class);
		// Categories other jobs' users gave, stored in the database by their check-ins.
		for (String line : new String[] {
				"CHROM=1\tPOS=115256529\tREF=T\tALT=C\tTYPE=SNP\tORIGIN=ExampleTemplate\tPathogenic-ExampleTemplate",
				"CHROM=7\tPOS=140453136\tREF=A\tALT=T\tTYPE=SNP\tORIGIN=ExampleTemplate\tLikely Pathogenic-ExampleTemplate" }) {
			// Each line is split on tabs into key=value fields plus a final category-origin field,
			// and the resulting entity is stored through the re-categorization DAO.
			MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("reCategorizationDao").saveEntity(new ReCategorization(line.split("\t")));
		}
	}

	@Test
	public void theKeptReCategorizationsChosenInTheDialogGiveTheVariantsTheirCategories() throws Exception {
		// A variant categorized in this job keeps its category.
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(2).getModel();
		// Row 2 (chromosome 12) has its own category set first; the later assertion shows that
		// applying the dialog leaves it as Benign.
		SwingUtilities.invokeAndWait(() -> variants.setValueAt("Benign-ExampleTemplate", 2, variants.findColumn("Category")));
		ReCategorizationDialog dialog = openDialog();
		JTable list = find(dialog, JTable.class).get(0);
		// Two rows, matching the two re-categorizations saved in setup.
		assertEquals(2, list.getRowCount());
		// The command context lists the matching VCF entries in table order, so their IDs come out
		// in this order.
		assertEquals("[rs11554290, rs113488022]", ((List<VcfEntry>) dialogContext.get("VCF_ENTRY_LIST")).stream()
				.map(VcfEntry::getId).collect(Collectors.toList()).toString());
		SwingUtilities.invokeAndWait(() -> {
			// Ticking column 0 marks a row as chosen; both are chosen here.
			list.setValueAt(true, 0, 0);
			list.setValueAt(true, 1, 0);
		});
		SwingUtilities.invokeAndWait(() -> button(dialog, "150078").doClick());
		// Applying runs as a background task, so the check waits for it to finish.
		waitForTasks();

		// Rows 0 and 1 take the saved categories, and row 2 keeps the one set earlier, e.g. "12
		// Benign-ExampleTemplate".
		assertEquals("[1 Pathogenic-ExampleTemplate, 7 Likely Pathogenic-ExampleTemplate, 12 Benign-ExampleTemplate]",
				categories().subList(0, 3).toString());
		String audit = FileUtils.readFileToString(new File(job, "jobAudit.txt"), StandardCharsets.UTF_8);
		// The audit must hold the chromosome 7 position 140453136 entry with both quoted category
		// values.
		assertTrue(audit, audit.contains(",RECATEGORIZATION,\\root 152135 CHROM 7:140453136 150521 'Pathogenic-ExampleTemplate' 150514 "
				+ "'Likely Pathogenic-ExampleTemplate'"));
	}

	@Test
	public void applyingWithNoneChosenIsRefusedAndTheDialogStays() throws Exception {
		ReCategorizationDialog dialog = openDialog();
		// invokeLater rather than invokeAndWait, because the refusal shows a modal message that
		// would block the event thread until answer dismisses it.
		SwingUtilities.invokeLater(() -> button(dialog, "150078").doClick());

		answer("150528", JOptionPane.OK_OPTION);
		assertTrue(dialog.isShowing());
		// Disposed so the dialog does not stay open while other tests run.
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	public void aCategoryTheUserChoosesIsKeptInTheReCategorizationList() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(2));
		JTable table = frame.getTablePanel().getTabs().get(2).getTable();
		// the first category, picked on a variant without one, counts as much as any other
		for (String[] choice : new String[][] { { "3", "Pathogenic" }, { "2", "Benign" } }) {
			SwingUtilities.invokeAndWait(() -> {
				// Starting the edit and then selecting the combo item commits the choice for that
				// row.
				table.editCellAt(Integer.parseInt(choice[0]), table.getColumnModel().getColumnIndex("Category"));
				((JComboBox<?>) table.getEditorComponent()).setSelectedItem(choice[1]);
			});
			// Waiting after each choice keeps the two list writes in the order they were made.
			waitForTasks();
		}

		// The list lives under the storage folder set in setup, so it starts empty for this class.
		File list = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"), "ReCategorization/ReCategorization.txt");
		// The file holds exactly the two user choices, in the order chosen; the entries saved
		// through the DAO in setup do not appear in it.
		assertEquals("CHROM=13\tPOS=32914437\tREF=GT\tALT=G\tTYPE=DEL\tORIGIN=ExampleTemplate\tPathogenic-ExampleTemplate"
				+ System.lineSeparator() + "CHROM=12\tPOS=25398284\tREF=C\tALT=T\tTYPE=SNP\tORIGIN=ExampleTemplate\tBenign-ExampleTemplate"
				+ System.lineSeparator(), FileUtils.readFileToString(list, StandardCharsets.UTF_8));
	}

	/** Opens the re-categorization dialog from the Rule sets menu's action on the variant tab. */
	private static ReCategorizationDialog openDialog() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getTablePanel().getAllTabbedPane().setSelectedIndex(2));
		// runAction returns the command's task, and its context is kept for the first test's VCF
		// entry check.
		dialogContext = ((CommandTask) runAction(actions::callReCategorizationDialog)).getCommandContext();
		return waitForDialog(ReCategorizationDialog.class);
	}

	/** Each variant's chromosome and category. */
	private static List<String> categories() {
		SureCallTableModel variants = frame.getTablePanel().getTabs().get(2).getModel();
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < variants.getRowCount(); row++) {
			// One string per row, as chromosome, a space, then category.
			rows.add(variants.getValueAt(row, variants.findColumn("CHROM")) + " " + variants.getValueAt(row, variants.findColumn("Category")));
		}
		return rows;
	}
}

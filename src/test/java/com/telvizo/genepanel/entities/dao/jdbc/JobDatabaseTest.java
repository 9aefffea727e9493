/*
 * Exercises the DAOs and named queries behind jobs, audits and sample notes directly, without
 * opening the triage frame. Each test starts the context on a fresh copy of the example job, so
 * writes in one test never reach another. DAOs are fetched by name from the shared factory through
 * dao. Results are compared as strings, so a failure shows the whole value.
 */
package com.telvizo.genepanel.entities.dao.jdbc;

import static com.telvizo.testsupport.TriageTestSupport.copyExampleJob;
import static com.telvizo.testsupport.TriageTestSupport.startContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.action.impl.StatusActions;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.entities.SuppressAction;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.model.entry.ITableEntry;
import com.telvizo.genepanel.ui.model.loader.VcfFileLoader;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database queries the jobs rest on, by the DAO and query names the code uses, on the
 * in-memory database that holds the example jobs' host records.
 */
public class JobDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File job;

	@Before
	public void startOnACopyOfTheExampleJob() throws Exception {
		job = copyExampleJob(tmp.newFolder("job"));
		startContext(job);
	}

	@Test
	public void aSampleLeadsToItsJobAndAJobToItsStatusAsShown() {
		IGPREntityDao jobDao = dao("JobDao");
		// Sample S1N leads to job EXJOB002; an unknown sample gives null rather than an exception.
		assertEquals("EXJOB002", jobDao.getEntityData("S1N", "GET_JOB_ID_FROM_SAMPLE_ID", null));
		assertNull(jobDao.getEntityData("S9", "GET_JOB_ID_FROM_SAMPLE_ID", null));

		StatusActions status = MainApp.getSpringAppContext().getBean("statusActions", StatusActions.class);
		assertEquals("Analyzed", status.getJobStatusFromDB("EXJOB001"));
		// The status shown is not the one stored: after "Signed Off" is stored, the action reports
		// "Reviewed". EXJOB002 keeps "Analyzed", so the update touches only the given id, and an
		// unknown job gives null.
		jobDao.updateEntityData("EXJOB001", "UPDATE_JOB_STATUS", "Signed Off", null);
		assertEquals("Reviewed", status.getJobStatusFromDB("EXJOB001"));
		assertEquals("Analyzed", status.getJobStatusFromDB("EXJOB002"));
		assertNull(status.getJobStatusFromDB("NOJOB"));
	}

	@Test
	public void aTriageActionInTheAuditComesBackForItsRecordAfterCheckIn() throws Exception {
		// Loads S1.vcf with no filter and an empty BitSet. Record 1 is taken as the record that
		// the audit line below names at chr7:140453136.
		List<ITableEntry> records = new VcfFileLoader().loadFile(new File(job, "S1.vcf").getPath(), null, new BitSet(), false);
		RuleEntry braf = records.get(1).getRuleEntry(ActionName.SUPPRESS);
		SuppressAction suppress = new SuppressAction("true", "false");
		// an audit line as the triage table writes it when a record is suppressed
		FileUtils.writeStringToFile(new File(job, "jobAudit.txt"), suppress.getTimeStamp() + ",SUPPRESS,LAB\\jdoe 150515 SNP chr7:140453136"
				+ "\\|" + TriageUtil.getActionJson(suppress, braf) + "\n", StandardCharsets.UTF_8);

		// Moves the audit file into the database for EXJOB001 and sample S1 through TriageDao;
		// only after this can getTriageActionFromAudit find the action.
		PipelineUtil.saveAuditFromFileToDB(job.getPath(), "EXJOB001", "S1", "LAB\\jdoe", dao("TriageDao"), false);

		Map<RuleEntry, List<IAction>> actions = TriageUtil.getTriageActionFromAudit("EXJOB001");
		assertEquals(1, actions.size());
		RuleEntry entry = actions.keySet().iterator().next();
		// The start read back is one below the position in the audit text: 140453136 - 1 =
		// 140453135.
		assertEquals("chr7:140453135", entry.getChr() + ":" + entry.getStart());
		IAction action = actions.get(entry).get(0);
		assertEquals(SuppressAction.class, action.getClass());
		assertEquals("true", ((SuppressAction) action).getNewValue());
		// A job with no audit lines gives an empty map, not null.
		assertEquals(0, TriageUtil.getTriageActionFromAudit("EXJOB002").size());
	}

	@Test
	public void theNotesOfASampleAreAddedAndDeletedWithoutTouchingOtherSamples() {
		IGPREntityDao notes = dao("JDBCSampleNoteDao");
		// The three notes have distinct times (1000, 2000 and 3000 ms); S1's two come back in the
		// order they were saved.
		notes.saveEntity(new SampleNoteEntity("S1", "AIOCYTO_SNP", "first", true, "LAB\\jdoe", new Date(1000)));
		notes.saveEntity(new SampleNoteEntity("S1", "AIOCYTO_CNV", "second", false, "LAB\\jdoe", new Date(2000)));
		notes.saveEntity(new SampleNoteEntity("S1N", "AIOCYTO_SNP", "normal", true, "LAB\\jdoe", new Date(3000)));
		assertEquals("[first true, second false]", texts(TriageUtil.getSampleNotes("S1")));

		// check-in keeps the notes the dialog still lists: all of the sample's notes go, the rest are saved
		List<SampleNoteEntity> kept = TriageUtil.getSampleNotes("S1").subList(1, 2);
		// Deleting by sample id removes both of S1's notes and leaves S1N's, as the last assertion
		// shows.
		notes.deleteEntityByID("S1");
		for (SampleNoteEntity note : kept) {
			notes.saveEntity(note);
		}

		assertEquals("[second false]", texts(TriageUtil.getSampleNotes("S1")));
		assertEquals("[normal true]", texts(TriageUtil.getSampleNotes("S1N")));
	}

	/**
	 * Fetches a DAO by its bean name from the shared factory.
	 */
	private static IGPREntityDao dao(String name) {
		return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao(name);
	}

	/**
	 * Renders each note as its text and report flag, for example [first true, second false], so
	 * order, text and flag are checked in one assertion.
	 */
	private static String texts(List<SampleNoteEntity> notes) {
		List<String> texts = new ArrayList<String>();
		for (SampleNoteEntity note : notes) {
			texts.add(note.getNote() + " " + note.isShowInReport());
		}
		return texts.toString();
	}
}

/*
 * Checks in a triage session: when the job is checked out or a sign-off was requested, each table
 * model's edits are written back to the result files and several database stores. doJob reads its
 * inputs from the commons-chain Context and runs the private helpers once per table model, in a
 * fixed order. That order starts with committing files and updating job status and notes. It then
 * saves the audit, recategorizations, used templates and applied rule sets, removes edited CNV
 * calls, and saves changed rows to the variant store. The jobDao field is set inside doJob and
 * read by the helpers, so they only work after doJob has assigned it; gprFactory must be injected
 * through setGprFactory beforehand.
 */
package com.telvizo.framework.worker;

import ca.mcgill.mcb.pcingola.vcf.VcfEntry;
import ca.mcgill.mcb.pcingola.vcf.VcfGenotype;

import com.telvizo.app.CytoSeqMainPanel;
import com.telvizo.auth.user.UserInfo;
import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.embedigv.MyIGV;
import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.action.ActionHelper;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.ReCategorization;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.entities.VcfCnvEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.ui.model.SureCallTableModel;
import com.telvizo.genepanel.ui.model.entry.VCFTableEntry;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.ui.tables.CNVTableType;
import com.telvizo.genepanel.ui.tables.CytoSeqTableType;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager;
import com.telvizo.genepanel.ui.viewer.TriageColumnsManager.TriageColumnNames;
import com.telvizo.genepanel.util.ICommitFileChanges;
import com.telvizo.genepanel.utility.GPRException;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.gui.util.CytoSeqUtil;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;
import com.telvizo.utils.GenomeTriageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.chain.Context;

/**
 * The Class CheckInWorker.
 */
public class CheckInWorker extends Work {

	/**
	 * GPREntity Dao object for job.
	 */
	private IGPREntityDao jobDao;

	/**
	 * This field stores reference to GPRFactory
	 */
	private IGPRFactory gprFactory;

	/**
	 * Runs the check-in and always returns true; the success flags are written even when nothing
	 * was checked in. Context preconditions: TUMOR_NORMAL_SAMPLES_FLAG must hold a Boolean, since
	 * unboxing a missing value throws. When the check-in branch runs, TABLE_MODEL must be present.
	 * For variant tables, LIST_VCF_FILES must hold an ArrayList of paths.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean doJob(Context context) {
		// String.valueOf on a missing key gives "null", which parses to false, so these Booleans
		// are never null and an absent key means "not requested".
		Boolean checkedOut = Boolean.valueOf(String.valueOf(context.get("isCheckedOut")));
		Boolean isSignedOffCalled = Boolean.valueOf(String.valueOf(context.get("isSignedOffCalled")));
		// Used only as a fallback; inside the loop it is replaced by each table model's own
		// changed-row set.
		BitSet changedRowEntries = (BitSet) context.get("CHANGED_ROW_SET");
		List<SampleNoteEntity> sampleNotes = (List<SampleNoteEntity>) context.get("sampleNotes");
		List<String> ruleSetName = null;

		// APPLIED_RULESET is the same list object for every loop pass; saveAppliedRuleSets clears
		// it, so only the first table model actually writes the rule sets.
		if (context.get("APPLIED_RULESET") != null && context.get("APPLIED_RULESET") instanceof List) {
			ruleSetName = (List<String>) context.get("APPLIED_RULESET");
		}
		boolean tumorNormalSampleFlag = (boolean) context.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG);

		String analysisType;
		// ANALYSIS_TYPE may be stored either as an AnalysisType or as its plain string; both are
		// reduced to the string compared later with "PAIR", "CNV", "AIO" and "FAMILY".
		if (context.get("ANALYSIS_TYPE") instanceof AnalysisType) {
			analysisType = ((AnalysisType) context.get("ANALYSIS_TYPE")).getAnalysisType();
		} else {
			analysisType = (String) context.get("ANALYSIS_TYPE");
		}
		if ((checkedOut != null && checkedOut) || (isSignedOffCalled != null && isSignedOffCalled)) {
			// Assigns the shared jobDao field that saveAppliedRuleSets, saveUsedCategorizationToDB
			// and saveChangedDatatoElasticDB read, so this must happen before any of them run.
			jobDao = gprFactory.getGPREntityDao("JobDao");
			IGPREntityDao myTriageDao = gprFactory.getGPREntityDao("TriageDao");
			String m_jobIdString = (String) context.get("JOB_ID");
			String m_sampleIdString = (String) context.get("SAMPLE_ID");
			String jobOutputPathString = (String) context.get("jobOutputDir");
			UserInfo userInfo = MostUsedBeans.getUserInfo();

			String m_jobStatusString = "Checked In";

			Timestamp auditTime = new Timestamp(new Date().getTime());

			Object tableModel = context.get("TABLE_MODEL");
			List<SureCallTableModel> tableModels;
			// TABLE_MODEL may be a single model or a list of them; a single model is wrapped so
			// that one loop handles both cases.
			if (tableModel instanceof List) {
				tableModels = (List<SureCallTableModel>) tableModel;
			} else {
				tableModels = new ArrayList<SureCallTableModel>();
				tableModels.add((SureCallTableModel) tableModel);
			}

			for (int i = 0; i < tableModels.size(); i++) {
				// Each pass repeats the whole save sequence for one model, so job status, notes,
				// audit and templates are rewritten once per model.
				final SureCallTableModel tableModule = tableModels.get(i);

				// Saves all the changes (edit) done in triage table.
				tableModule.saveChangesInTempFile();
				// Read after saveChangesInTempFile so the set includes the edits that call just
				// recorded.
				changedRowEntries = tableModule.getChangedRowEntries();
				// Variant tables (neither CytoSeq nor CNV) commit into every VCF in LIST_VCF_FILES
				// and reload each file in IGV when an IGV instance exists. A GPRException on
				// reload is printed and the loop moves on to the next file.
				if (!(tableModule.getTableType() instanceof CytoSeqTableType)
						&& !(tableModule.getTableType() instanceof CNVTableType)) {

					ArrayList<String> listFilePaths = (ArrayList<String>) context.get("LIST_VCF_FILES");

					for (String fullNewVcf : listFilePaths) {
						((ICommitFileChanges) tableModule).commitChanges(fullNewVcf, true);
						if (MyIGV.getInstance() != null) {
							try {
								MyIGV.getInstance().reloadFile(fullNewVcf, FileType.VCF);
							} catch (GPRException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					((ICommitFileChanges) tableModule).commitChanges((String) context.get("LIST_SEGMENTS_FILE"), false);
				}

				// Holds only USER_ID mapped to itself and is passed as the parameter map of the
				// DEL_CNV_ENTRY query.
				HashMap<Object, Object> map = new HashMap<>();

				// updates job status
				jobDao.updateEntityData(m_jobIdString, "UPDATE_JOB_STATUS", m_jobStatusString, null);

				// save sample notes into sample_information table.
				saveSamplenote(sampleNotes, m_sampleIdString);

				/**
				 * Save last check in sign off state.
				 */
				GenomeTriageUtil.saveLastCheckInSignOff(m_jobIdString, true);
				map.put("USER_ID", "USER_ID");
				// When COUNT_FOR_USER_ID is positive, the job-properties rows USER_ID and
				// RECORD_STATUS are set to the current user's id and 1.
				int result = (int) jobDao.getEntityData(m_jobIdString, "COUNT_FOR_USER_ID", null);
				if (result > 0) {
					if (result < 1) {
						jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
								new Object[] { m_jobIdString, "USER_ID", userInfo.getId() }, null);

						jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
								new Object[] { m_jobIdString, "RECORD_STATUS", 1 }, null);
					} else {
						jobDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
								new Object[] { userInfo.getId(), "USER_ID", m_jobIdString }, null);

						jobDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
								new Object[] { 1, "RECORD_STATUS", m_jobIdString }, null);
					}
				}

				// commit changes into audit file
				PipelineUtil.saveAuditFromFileToDB(jobOutputPathString, m_jobIdString, m_sampleIdString, userInfo.getId(),
						myTriageDao, false);
				// The order below matters. The audit file is read by saveAuditFromFileToDB before
				// deleteEditedCallEntryInDB deletes it. The rule-set list is cleared after its
				// first save.
				saveReCategorizationsToElasticSearchDB();
				saveUsedCategorizationToDB(m_jobIdString);
				saveAppliedRuleSets(m_jobIdString, ruleSetName);

				String sId = "";
				// Picks the id the stores are keyed by. For example, "PAIR" with the flag false
				// gives the sample id, and "PAIR" with the flag true gives the job id. "CNV",
				// "AIO" or a null type give the sample id. Any other non-null type gives the job
				// id.
				if ((analysisType != null) && (!"PAIR".equalsIgnoreCase(analysisType) || tumorNormalSampleFlag)
						&& !"CNV".equalsIgnoreCase(analysisType)
						&& !"AIO".equalsIgnoreCase(analysisType)) {
					sId = m_jobIdString;
				} else {
					sId = m_sampleIdString;
				}

				deleteEditedCallEntryInDB(jobOutputPathString, map, sId);
				boolean isTranslocation = false;
				// runtransLocation is only consulted when the model carries job arguments;
				// otherwise the Translocation tab is saved under the plain id.
				if (tableModule.getSureCallJobArgs() != null) {
					isTranslocation = PipelineUtil.runtransLocation(tableModule.getSureCallJobArgs());
				}
				// On the Translocation tab the key gets a suffix, for example "J1" becomes
				// "J1_TRANSLOCATION". updateEnrtyInElasticSearchDB checks for that suffix to skip
				// FORMAT and genotype fields.
				if (tableModule.getTriageTabData().getTabKey().equals("Translocation") && isTranslocation) {
					saveChangedDatatoElasticDB(changedRowEntries, (sId + "_" + "TRANSLOCATION"), m_jobIdString,
							tableModule, analysisType, "PAIR".equalsIgnoreCase(analysisType) && !tumorNormalSampleFlag,
							jobOutputPathString, 0);
				} else {
					saveChangedDatatoElasticDB(changedRowEntries, sId, m_jobIdString, tableModule, analysisType,
							"PAIR".equalsIgnoreCase(analysisType) && !tumorNormalSampleFlag, jobOutputPathString, 0);
				}
				// Clearing after the save keeps the same rows from being written again on a later
				// check-in.
				tableModule.getChangedRowEntries().clear();
			}

			/** Audit Table update **/
			myTriageDao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT",
					new Object[] { m_jobIdString, m_jobStatusString, userInfo.getId(),
							userInfo.getDomain() + "\\" + userInfo.getUserName() + " " + Messages.getMessage(150926),
							auditTime, " ", m_sampleIdString },
					null);
			if (changedRowEntries != null) {
				changedRowEntries.clear();
			}
		}

		// instanceof is false for null, so a missing panel skips the clearing.
		if (context.get("cytoSeqMainPanel") != null && context.get("cytoSeqMainPanel") instanceof CytoSeqMainPanel) {
			CytoSeqMainPanel cytoSeqMainPanel = (CytoSeqMainPanel) context.get("cytoSeqMainPanel");
			CytoSeqUtil.clearSelectedRegionIfAny(cytoSeqMainPanel, true);
		}

		// Set unconditionally, so callers see success even when neither check-out nor sign-off
		// applied.
		context.put("CHECK_IN_SUCCESSFUL", true);
		try {
			// A HELPER that is not an ActionHelper throws ClassCastException, which is caught and
			// printed, so the check-in still returns true.
			Object object = context.get("HELPER");
			if (object != null) {
				ActionHelper helper = (ActionHelper) object;
				helper.getChangeMap().put("CHECK_IN_COMPLETED", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Save sample notes into sample information table.
	 *
	 * @param sampleNotes
	 *            the sample notes
	 * @param sampleId
	 *            the sample id
	 */
	private void saveSamplenote(List<SampleNoteEntity> sampleNotes, String sampleId) {
		// A null list leaves stored notes untouched, but an empty list deletes all notes for the
		// sample and saves none. The store is replaced, not merged: existing notes are deleted by
		// sample id before each entity is saved.
		if (sampleNotes != null) {
			IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JDBCSampleNoteDao");
			dao.deleteEntityByID(sampleId);
			for (SampleNoteEntity sampleNoteEntity : sampleNotes) {
				dao.saveEntity(sampleNoteEntity);
			}
		}
	}

	/**
	 * Delete edited call entry in DB.
	 *
	 * @param jobOutputPathString
	 *            the job output path string
	 * @param map2
	 *            the map passed to the delete query
	 * @param sId
	 *            the s id
	 */
	private void deleteEditedCallEntryInDB(String jobOutputPathString, HashMap<Object, Object> map2, String sId) {
		// Matching lines take the text between the first "[" and the first "]", split it on ";"
		// and keep the part after "=" in each of the first five fields. For example, "[a=chr1;
		// b=100; c=200; d=1; e=0.5]" yields the key "chr1,100,200,1,0.5" for DEL_CNV_ENTRY.
		File auditFile = new File(jobOutputPathString, "jobAudit.txt");
		if (auditFile.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(auditFile));) {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines mentioning "note" are excluded so that edits to notes do not delete
					// the call entry.
					if (line.contains("edited") && line.contains("[") && line.contains("]") && line.contains("call")
							&& !line.contains("note")) {
						String callData = line.substring(line.indexOf("[") + 1, line.indexOf("]"));

						String[] splitdata = callData.split(";");
						IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfCnvDao");
						dao.updateEntityData(sId, "DEL_CNV_ENTRY",
								splitdata[0].trim().split("=")[1] + "," + splitdata[1].trim().split("=")[1] + ","
										+ splitdata[2].trim().split("=")[1] + ","
										+ splitdata[3].trim().split("=")[1] + ","
										+ splitdata[4].trim().split("=")[1],
								map2);
					}
				}
			} catch (Exception e) {
				// Any exception, including a bracket section with fewer than five fields, stops
				// reading the remaining lines; the finally block still deletes the file.
				e.printStackTrace();
			} finally {
				// Deleting here means the audit must already be stored (saveAuditFromFileToDB runs
				// first in doJob). On later loop passes the file exists only if something has
				// written it again.
				auditFile.delete();
			}
		}
	}

	/**
	 * Inserts Applied RuleSet names to current Job.
	 *
	 * @param jobId
	 *            the job id
	 * @param usedRuleSetName
	 *            the used rule set name
	 */
	private void saveAppliedRuleSets(String jobId, List<String> usedRuleSetName) {
		// Names are joined with commas, for example ["R1", "R2"] becomes "R1,R2"; an empty list
		// writes nothing.
		if (usedRuleSetName != null) {
			String usedRuleSetNames = "";
			if ((usedRuleSetName != null) && !usedRuleSetName.isEmpty()) {
				usedRuleSetNames = usedRuleSetName.stream().reduce((x, y) -> {
					return (x + "," + y);
				}).get();
				jobDao.updateEntityData(jobId, "UPDATE_APPLIED_RULESET_TO_RECORD", usedRuleSetNames, null);
				// Clears the caller's list, which is the one held in the context, so later passes
				// in doJob skip the write.
				usedRuleSetName.clear();
			}
		}
	}

	/**
	 * Save used categorization to db.
	 *
	 * @param m_jobIdString
	 *            the m job id string
	 */
	private void saveUsedCategorizationToDB(String m_jobIdString) {
		try {
			String usedTemplates = "";
			// Keeps only categories whose count is above zero and strips the trailing comma. For
			// example, A=2, B=0, C=1 gives "A,C" in the map's iteration order.
			if (TriageUtil.usedCategoriesMap.size() > 0) {
				for (Map.Entry<String, Integer> entry : TriageUtil.usedCategoriesMap.entrySet()) {
					if (entry.getValue() > 0) {
						usedTemplates = usedTemplates + entry.getKey() + ",";
					}
				}
				usedTemplates = usedTemplates.substring(0, usedTemplates.lastIndexOf(","));
			}

			// Tries an update first and inserts the USED_TEMPLATES row only when the update
			// reports false, so the job ends with one such row.
			boolean isUpdate = jobDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
					new Object[] { usedTemplates, "USED_TEMPLATES", m_jobIdString }, null);

			if (!isUpdate) {
				jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
						new Object[] { m_jobIdString, "USED_TEMPLATES", usedTemplates }, null);
			}
		} catch (Exception e) {
			System.err.println("Error while saving UsedCategorizationToDB (CheckInWorker:267)");
		}
	}

	/**
	 * Save changed datato elastic db.
	 *
	 * @param changedRowEntries
	 *            the changed row entries
	 * @param sId
	 *            the s id
	 * @param m_jobIdString
	 *            the m job id string
	 * @param tableModule
	 *            the table module
	 * @param analysisType
	 *            the analysis type
	 * @param tumorNormal
	 *            the tumor normal
	 * @param jobOutputPathString
	 *            the job output path string
	 * @param entryIndex
	 *            the entry index
	 */
	private void saveChangedDatatoElasticDB(BitSet changedRowEntries, String sId, String m_jobIdString,
			SureCallTableModel tableModule, String analysisType, boolean tumorNormal, String jobOutputPathString, int entryIndex) {
		// Each set bit is a changed row index. A row whose known-variant column converts to "2"
		// goes through saveMovedEntry; every other row, or any row when that column is absent,
		// goes through updateEnrtyInElasticSearchDB.
		IGPREntityDao dao = gprFactory.getGPREntityDao("VcfVariantDao");

		if ((dao != null) && (changedRowEntries != null) && !changedRowEntries.isEmpty()) {
			if (dao.checkConnection()) {
				String isKnownVar = TriageColumnNames.IS_KNOWN_VARIANT.getDisplayName();
				// BitSet.size() is the number of bits of space in use, which is always above the
				// highest set bit, so every set row is visited.
				for (int rowNumber = 0; rowNumber < changedRowEntries.size(); rowNumber++) {
					if (changedRowEntries.get(rowNumber)) {
						if (SureCallViewUtils.getColumnIndexForModel(tableModule, isKnownVar) != -1) {
							String knownVariant1 = "" + GenePanelUtility.getKnownVariantIntValue(
									(String) tableModule.getValueAt(rowNumber, SureCallViewUtils.getColumnIndexForModel(tableModule, isKnownVar)));
							if ((knownVariant1).equalsIgnoreCase("2")) {
								saveMovedEntry(sId, m_jobIdString, tableModule, analysisType, tumorNormal, jobOutputPathString, dao, rowNumber);
							} else {
								updateEnrtyInElasticSearchDB(sId, m_jobIdString, tableModule, analysisType, tumorNormal, jobOutputPathString,
										rowNumber);
							}
						} else {

							updateEnrtyInElasticSearchDB(sId, m_jobIdString, tableModule, analysisType, tumorNormal, jobOutputPathString, rowNumber);
						}

					}
				}
			} else {

				// Without a store connection no rows are saved. Instead LATEST_RESULT_IN_FILE=true
				// is recorded for the job, inserting the row when the lookup result does not parse
				// as true and updating it otherwise.
				Object sData = jobDao.getEntityData(sId, "GET_ENTRY_FROM_JOB_PROPERTIES", null);
				String queryKey = "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
				if (!Boolean.parseBoolean(sData.toString())) {
					queryKey = "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
				}
				jobDao.updateEntityData(null, queryKey, new Object[] { m_jobIdString, "LATEST_RESULT_IN_FILE", true },
						null);
			}
		}
	}

	/**
	 * Saves a row as a new custom VCF entry unless GET_MOVED_VARIANTS_FOR_SAMPLE already finds one
	 * with the same CHROM, POS, REF and ALT, in which case it falls back to
	 * updateEnrtyInElasticSearchDB. Exceptions are printed and the row is skipped.
	 */
	private void saveMovedEntry(String sId, String m_jobIdString, SureCallTableModel tableModule, String analysisType, boolean tumorNormal,
			String jobOutputPathString, IGPREntityDao dao, int rowNumber) {

		String interpretation = TriageColumnNames.INTERPRETATION.getDisplayName();
		CustomVcfEntry e2 = new CustomVcfEntry();
		VCFTableEntry vcfTabEntry = (VCFTableEntry) tableModule.getEntryAtRow(rowNumber);
		VcfEntry vcfEntry = vcfTabEntry.getVcfEntry();
		HashMap<String, Object> info = new HashMap<>();

		e2.setChrom(vcfEntry.getChromosomeNameOri());
		// Adds one to the start, turning the library's zero-based start into the VCF POS; for
		// example a start of 99 becomes POS 100.
		e2.setPos(vcfEntry.getStart() + 1);
		if (vcfEntry.getRef().trim().isEmpty()) {
			info.put("REF", ".");
		} else {
			info.put("REF", vcfEntry.getRef());
		}
		if (vcfEntry.getAltsStr().trim().isEmpty()) {
			info.put("ALT", ".");
		} else {
			info.put("ALT", vcfEntry.getAltsStr());
		}
		info.put("SAMPLE", ".");
		e2.setInfo(info);

		try {
			Map<Object, Object> map = new HashMap<>();

			map.put("CHROM", e2.getChrom());
			map.put("POS", e2.getPos());
			map.put("REF", e2.getInfo().get("REF"));
			map.put("ALT", e2.getInfo().get("ALT"));
			boolean exists = false;

			Long eSearchResult = (Long) dao.getEntityData(sId, "GET_MOVED_VARIANTS_FOR_SAMPLE", map);
			if (eSearchResult > 0) {
				exists = true;
			}
			if (!exists) {
				HashMap<String, String> token2 = new HashMap<>();
				Map<String, Class<?>> map2 = new HashMap<>();

				// Maps each column's VCF name to its column class, so that getCustomVCFEntries can
				// parse INFO values into typed objects.
				String[] columns = tableModule.getColumnNames();
				for (int i = 0; i < columns.length; i++) {
					String tempColName = columns[i];
					TriageColumn triageColumn = tableModule.getTriageColumn(tempColName);
					map2.put(triageColumn.getVcfColName(), triageColumn.getColumnClass());
				}

				// INFO fields come first and the fixed VCF columns are put afterwards, so an INFO
				// key such as CHROM or POS is overwritten by the entry's own value.
				parseToken(token2, vcfEntry.getInfoStr());

				if (vcfEntry.getChromosomeNameOri().trim().isEmpty()) {
					token2.put("CHROM", ".");
				} else {
					token2.put("CHROM", vcfEntry.getChromosomeNameOri());
				}

				if (vcfEntry.getStart() == -1) {
					token2.put("POS", ".");
				} else {
					token2.put("POS", ((Integer) (vcfEntry.getStart() + 1)).toString());
				}

				System.out.println(token2.get("POS"));

				if (vcfEntry.getId().trim().isEmpty()) {
					token2.put("ID", ".");
				} else {
					token2.put("ID", vcfEntry.getId());
				}

				if (vcfEntry.getRef().trim().isEmpty()) {
					token2.put("REF", ".");
				} else {
					token2.put("REF", vcfEntry.getRef());
				}

				if (vcfEntry.getAltsStr().trim().isEmpty()) {
					token2.put("ALT", ".");
				} else {
					token2.put("ALT", vcfEntry.getAltsStr());
				}

				// Unlike updateEnrtyInElasticSearchDB, QUAL is kept as the full double text here,
				// for example "37.8", not truncated.
				token2.put("QUAL", ((Double) vcfEntry.getQuality()).toString());
				System.out.println(token2.get("QUAL"));

				if (vcfEntry.getFilterPass().trim().isEmpty()) {
					token2.put("FILTER", ".");
				} else {
					token2.put("FILTER", vcfEntry.getFilterPass());
				}

				if (vcfEntry.getFormat().trim().isEmpty()) {
					token2.put("FORMAT", ".");
				} else {
					token2.put("FORMAT", vcfEntry.getFormat());
				}

				token2.put("SAMPLE", ".");

				CustomVcfEntry vcfCustomEntry;

				vcfCustomEntry = getCustomVCFEntries(token2, map2);

				// getCustomVCFEntries may have stored an empty string or nothing for these
				// columns; each empty value is refilled from the VcfEntry, using "." when the
				// entry's value is empty too.
				if ((vcfCustomEntry.getInfo().get("FILTER") == null)
						|| vcfCustomEntry.getInfo().get("FILTER").toString().isEmpty()) {
					if (vcfEntry.getFilterPass().isEmpty()) {
						vcfCustomEntry.getInfo().put("FILTER", ".");
					} else {
						vcfCustomEntry.getInfo().put("FILTER", vcfEntry.getFilterPass());
					}
				}

				if ((vcfCustomEntry.getInfo().get("REF") == null)
						|| vcfCustomEntry.getInfo().get("REF").toString().isEmpty()) {
					if (vcfEntry.getRef().isEmpty()) {
						vcfCustomEntry.getInfo().put("REF", ".");
					} else {
						vcfCustomEntry.getInfo().put("REF", vcfEntry.getRef());
					}
				}

				if ((vcfCustomEntry.getInfo().get("ALT") == null)
						|| vcfCustomEntry.getInfo().get("ALT").toString().isEmpty()) {
					if (vcfEntry.getAltsStr().isEmpty()) {
						vcfCustomEntry.getInfo().put("ALT", ".");
					} else {
						vcfCustomEntry.getInfo().put("ALT", vcfEntry.getAltsStr());
					}
				}

				if ((vcfCustomEntry.getInfo().get("QUAL") == null)
						|| vcfCustomEntry.getInfo().get("QUAL").toString().isEmpty()) {
					vcfCustomEntry.getInfo().put("QUAL", vcfEntry.getQuality());
				}

				if ((vcfCustomEntry.getInfo().get("FORMAT") == null)
						|| vcfCustomEntry.getInfo().get("FORMAT").toString().isEmpty()) {
					if (vcfEntry.getFormat().isEmpty()) {
						vcfCustomEntry.getInfo().put("FORMAT", ".");
					} else {
						vcfCustomEntry.getInfo().put("FORMAT", vcfEntry.getFormat());
					}
				}

				if ((vcfCustomEntry.getInfo().get("SAMPLE") == null)
						|| vcfCustomEntry.getInfo().get("SAMPLE").toString().isEmpty()) {
					vcfCustomEntry.getInfo().put("SAMPLE", ".");
				}


				// A newly saved entry starts with no sign-off and an empty state, keyed by the
				// same id used in the existence lookup.
				vcfCustomEntry.setSignedOff(false);
				vcfCustomEntry.setState("");
				vcfCustomEntry.setSampleID(sId);
				System.out.println(vcfCustomEntry.toString());
				dao.saveEntity(vcfCustomEntry);
			} else {
				updateEnrtyInElasticSearchDB(sId, m_jobIdString, tableModule, analysisType, tumorNormal, jobOutputPathString, rowNumber);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Update entry in DB.
	 *
	 * @param sId
	 *            the s id
	 * @param m_jobIdString
	 *            the m job id string
	 * @param tableModule
	 *            the table module
	 * @param analysisType
	 *            the analysis type
	 * @param tumorNormal
	 *            the tumor normal
	 * @param jobOutputPathString
	 *            the job output path string
	 * @param rowNumber
	 *            the row number
	 */
	private void updateEnrtyInElasticSearchDB(String sId, String m_jobIdString, SureCallTableModel tableModule,
			String analysisType, boolean tumorNormal, String jobOutputPathString, int rowNumber) {
		// Writes one changed row to a store. Variant tables update the custom VCF entry, or create
		// it when the state equals message 152088 and no added entry exists. CytoSeq and CNV
		// tables update or create a CNV entry.
		String suppress = TriageColumnsManager.TriageColumnNames.SUPPRESS.getDisplayName();
		String chrom = TriageColumnsManager.TriageColumnNames.CHROM.getDisplayName();
		String pos = TriageColumnsManager.TriageColumnNames.POS.getDisplayName();
		String start = TriageColumnNames.START.getDisplayName();
		String end = TriageColumnNames.END.getDisplayName();
		String clone = TriageColumnNames.CLONE.getDisplayName();
		String category = TriageColumnsManager.TriageColumnNames.CATEGORY.getDisplayName();
		String notes = TriageColumnsManager.TriageColumnNames.NOTES.getDisplayName();
		String interpretation = TriageColumnNames.INTERPRETATION.getDisplayName();

		String selectedPrimaryEffectvar = "SEL_PRIMARY_EFF";
		String state = TriageColumnNames.STATE_COLUMN.getDisplayName();

		// Collects the edited values (suppress, notes, primary effect, category, interpretation);
		// they are copied into the INFO map and also sent as the update's parameter map.
		Map<Object, Object> map = new HashMap<>();

		if (!(tableModule.getTableType() instanceof CytoSeqTableType)
				&& !(tableModule.getTableType() instanceof CNVTableType)) {

			Object positionColumnData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, pos));
			Object chromColumnData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, chrom));
			Boolean suppressData = Boolean.valueOf(String.valueOf(tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, suppress))));
			Object notesData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, notes));
			int selectedPrimaryEffect = tableModule.getTableType()
					.getSelectedPrimaryEffect((VCFTableEntry) tableModule.getEntryAtRow(rowNumber));

			map.put("Suppress", suppressData);
			map.put(selectedPrimaryEffectvar, (int) selectedPrimaryEffect);
			map.put("Notes",
					GenePanelUtility.ConvertTOVCFSpecialCharacters(notesData == null ? "" : notesData.toString()));
			int categoryColIndex = SureCallViewUtils.getColumnIndexForModel(tableModule, category);
			if (categoryColIndex != -1) {
				Object categoryData = tableModule.getValueAt(rowNumber, categoryColIndex);
				// Spaces become the literal "//@" because the backslash only escapes the "@" in
				// the replacement; for example "Likely benign" becomes "Likely//@benign".
				map.put("Category", String.valueOf(categoryData).replaceAll(" ", "//\\@"));
			}

			// Interpretation is included for FAMILY, and for PAIR only when tumorNormal is false.
			if ("PAIR".equalsIgnoreCase(analysisType) || "FAMILY".equalsIgnoreCase(analysisType)) {
				if (("PAIR".equalsIgnoreCase(analysisType) && !tumorNormal)
						|| ("FAMILY".equalsIgnoreCase(analysisType))) {
					int interpretationColIndex = SureCallViewUtils.getColumnIndexForModel(tableModule, interpretation);
					if (interpretationColIndex != -1) {
						Object interpretationData = tableModule.getValueAt(rowNumber, interpretationColIndex);
						map.put(tableModule.getTriageColumn(interpretation).getVcfColName().toUpperCase(),
								interpretationData);
					}

				}
			}

			Object stateColData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, state));

			VCFTableEntry myvcfTabEntry = (VCFTableEntry) tableModule.getEntryAtRow(rowNumber);
			VcfEntry myvcfEntry = myvcfTabEntry.getVcfEntry();

			// The fixed VCF columns are placed into the INFO map with "." for empty values, so the
			// stored record carries them as INFO keys.
			HashMap<String, String> info = myvcfEntry.getInfo();
			info.put("ID", myvcfEntry.getId().isEmpty() ? "." : myvcfEntry.getId());
			String myref = myvcfEntry.getRef();
			info.put("REF", (myref != null) && !myref.isEmpty() ? myref.trim() : ".");
			String mya = myvcfEntry.getAltsStr();
			info.put("ALT", (mya != null) && !mya.isEmpty() ? mya.trim() : ".");
			// The int cast truncates QUAL, so a quality of 37.8 is stored as "37".
			info.put("QUAL", ("" + (int) myvcfEntry.getQuality()));

			String myqual = myvcfEntry.getFilterPass();
			info.put("FILTER", (myqual != null) && !myqual.isEmpty() ? myqual.trim() : ".");
			// Translocation keys skip FORMAT and genotypes. Otherwise an empty FORMAT becomes
			// "GT:PL:GQ", and each sample name (upper-cased) is paired with the genotype at the
			// same index. Samples beyond the genotype count get nothing.
			if (!sId.endsWith("_TRANSLOCATION")) {
				String myformat = myvcfEntry.getFormat();
				info.put("FORMAT", (myformat != null) && !myformat.isEmpty() ? myformat.trim() : "GT:PL:GQ");
				try {
					List<SampleInfo> sampleInfoList = tableModule.getSureCallJobArgs().getSampleInfo();
					List<VcfGenotype> genotypeList = myvcfEntry.getVcfGenotypes();

					for (int i = 0; i < sampleInfoList.size(); i++) {
						if (i < genotypeList.size()) {
							info.put(sampleInfoList.get(i).getSampleName().toUpperCase(), genotypeList.get(i).toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			info.put("Notes", "" + map.get("Notes"));
			info.put("Suppress", "" + map.get("Suppress"));
			info.put(selectedPrimaryEffectvar, "" + map.get(selectedPrimaryEffectvar));
			if (map.containsKey("Category")) {
				info.put("Category", "" + map.get("Category"));
			}
			TriageColumn triageColNames = tableModule.getTriageColumn(interpretation);
			if (triageColNames != null) {
				String vcfColKey = triageColNames.getVcfColName();
				vcfColKey = vcfColKey.toUpperCase();
				if (map.containsKey(vcfColKey)) {
					info.put(vcfColKey, "" + map.get(vcfColKey));
				}
			}
			// A TreeMap copy sorts the INFO keys before they are sent.
			map.put("info", new TreeMap<>(info));
			Map<Object, Object> map5 = new HashMap<>();
			map5.put("CHROM", myvcfEntry.getChromosomeNameOri());
			map5.put("POS", (myvcfEntry.getStart() + 1));
			boolean exists = false;
			Object eSearchResult1;
			IGPREntityDao myDao = gprFactory.getGPREntityDao("VcfVariantDao");
			map5.put("REF", myvcfEntry.getRef().trim());
			map5.put("ALT", myvcfEntry.getAltsStr().trim());
			// Looks for an already added variant with the same CHROM, one-based POS and trimmed
			// REF and ALT.
			eSearchResult1 = myDao.getEntityData(sId, "GET_ADDED_VARIANTS_FOR_SAMPLE", map5);
			if ((Long) eSearchResult1 > 0L) {
				exists = true;
			}

			// Only a row whose state equals message 152088 and that has no added entry is
			// converted from the full VCF line and saved as new; all other rows update the entry
			// keyed by "chrom,pos" taken from the table cells.
			if (stateColData.equals(Messages.getMessage(152088)) && !exists) {
				CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
				converter.setDao(MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao"));
				List<TriageColumn> triageColumn = tableModule.getTriageColumns();
				converter.setTriageAllColumns(triageColumn);
				converter.saveVCFEntry(sId, myvcfEntry.toString());
			} else {
				myDao.updateEntityData(sId, "UPDATE_CUSTOM_VCF_ENTRY", chromColumnData + "," + positionColumnData, map);
			}
		} else {
			String geneName = TriageColumnsManager.TriageColumnNames.GENES_COLUMN.getDisplayName();
			String copynumber = TriageColumnsManager.TriageColumnNames.COPY_NUMBER_COLUMN.getDisplayName();
			String type = TriageColumnsManager.TriageColumnNames.TYPE_COLUMN.getDisplayName();
			String points = TriageColumnsManager.TriageColumnNames.NUMBER_OF_POINTS_COLUMN.getDisplayName();
			String log_ratio = TriageColumnsManager.TriageColumnNames.LOG_RATIO_COLUMN.getDisplayName();

			// AIO tables show the mean log ratio under a different column, so the log ratio is
			// read from there instead.
			if ("AIO".equalsIgnoreCase(analysisType)) {
				log_ratio = TriageColumnsManager.TriageColumnNames.AIO_MEAN_LOG_RATIO.getDisplayName();
			}

			String size = TriageColumnsManager.TriageColumnNames.SIZE_COLUMN.getDisplayName();
			Object chromColumnData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, chrom));
			Object startColumnData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, start));
			Object endColumnData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, end));
			Boolean suppressData = Boolean.valueOf(String.valueOf(tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, suppress))));
			Object notesData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, notes));
			Object stateColData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, state));
			Object geneData = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, geneName));
			Object copynumberdata = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, copynumber));
			Object typedata = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, type));
			Object pointsdata = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, points));
			Object log_ratiodata = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, log_ratio));
			Object sizedata = tableModule.getValueAt(rowNumber,
					SureCallViewUtils.getColumnIndexForModel(tableModule, size));
			// Clone falls back to "1" when the column is absent, the cell is blank or reading it
			// throws, so it always parses as an integer below.
			Object cloneData = null;
			try {
				int cloneColIndex = SureCallViewUtils.getColumnIndexForModel(tableModule, clone);
				if (cloneColIndex == -1) {
					cloneData = "1";
				} else {
					cloneData = tableModule.getValueAt(rowNumber, cloneColIndex);
					if (cloneData == null || cloneData.toString().trim().isEmpty()) {
						cloneData = "1";
					}
				}
			} catch (Exception e) {
				cloneData = "1";
			}

			map.put("Suppress", suppressData);
			map.put("Notes",
					GenePanelUtility.ConvertTOVCFSpecialCharacters(notesData == null ? "" : notesData.toString()));
			// State is sent only for CytoSeq tables; CNV tables leave it out of the update map.
			if (!(tableModule.getTableType() instanceof CNVTableType)) {
				map.put(tableModule.getTriageColumn(state).getVcfColName(), stateColData);
			}

			// Type text is mapped for storage: "loss" becomes "DEL", "gain" becomes "AMP", and any
			// other value is kept as it is.
			if (typedata.toString().equalsIgnoreCase("loss")) {
				typedata = "DEL";
			} else {
				if (typedata.toString().equalsIgnoreCase("gain")) {
					typedata = "AMP";
				}
			}

			Object eSearchResult;
			IGPREntityDao dao;

			dao = gprFactory.getGPREntityDao("VcfCnvDao");

			// Rows whose state equals message 152088 or 152089 are looked up by chrom, start,
			// stop, clone, log ratio and state. A match is updated, otherwise a new CNV entry is
			// built and saved.
			if (stateColData.equals(Messages.getMessage(152088)) || stateColData.equals(Messages.getMessage(152089))) {
				Map<Object, Object> map2 = new HashMap<>();
				map2.put("CHROM", chromColumnData.toString());
				map2.put("POS", Integer.parseInt(startColumnData.toString()));
				map2.put("stop", Integer.parseInt(endColumnData.toString()));
				map2.put("clone", Integer.parseInt(cloneData.toString()));
				map2.put("infoLOGRATIO", Double.parseDouble(log_ratiodata.toString()));
				map2.put("State", stateColData);
				boolean exists = false;
				eSearchResult = dao.getEntityData(sId, "GET_ADDED_VARIANTS_FOR_SAMPLE", map2);
				if ((Long) eSearchResult > 0L) {
					exists = true;
				}
				if (exists) {
					// The update key joins chrom, start, end, clone and log ratio with commas, for
					// example "chr1,1000,5000,1,-0.8".
					dao.updateEntityData(sId, "UPDATE_CNV_ENTRY",
							chromColumnData + "," + startColumnData + "," + endColumnData + "," + cloneData + ","
									+ log_ratiodata,
							map);
				} else {
					VcfCnvEntry ds = new VcfCnvEntry();
					ds.setSampleid(sId);
					ds.setChr(chromColumnData.toString());
					ds.setStart(Integer.parseInt(startColumnData.toString()));
					ds.setStop(Integer.parseInt(endColumnData.toString()));
					ds.setClone(Integer.parseInt(cloneData.toString()));
					ds.setType(typedata.toString());
					ds.setLogscore(Double.parseDouble("" + log_ratiodata + ""));
					ds.setCopynumber(Double.parseDouble("" + copynumberdata + ""));
					ds.setProbecount(Integer.parseInt("" + pointsdata.toString() + ""));
					ds.setAbersize(Double.parseDouble("" + sizedata + ""));
					ds.setSuppressed(Boolean.parseBoolean(suppressData.toString()));
					ds.setNotes(notesData.toString());
					ds.setState(stateColData.toString());
					Map<Object, Object> geneinfo = new HashMap<>();
					geneinfo.put("infoLOGRATIO", ds.getLogscore());
					geneinfo.put("infoCOPY_NUMBER", ds.getCopynumber());
					geneinfo.put("infoPOINTS", ds.getProbecount());
					geneinfo.put("infoSIZE", ds.getAbersize());
					geneinfo.put("infoState", stateColData);
					geneinfo.put("infoGENE", geneData);
					geneinfo.put("infoCLONE", cloneData);
					ds.setGeneinfo(geneinfo);

					dao.saveEntity(ds);
				}
				// Refreshes the type count shown for the table after an entry is added or updated.
				TriageUtil.displayTypeCount(tableModule); // To refresh the type count text
			} else {
				dao.updateEntityData(sId, "UPDATE_CNV_ENTRY",
						chromColumnData + "," + startColumnData + "," + endColumnData + "," + cloneData + ","
								+ log_ratiodata,
						map);
			}
		}
	}

	/**
	 * Register changes in ReCategorization in DB.
	 *
	 * @return true, if successful
	 */
	private static boolean saveReCategorizationsToElasticSearchDB() {
		// The directory comes from two properties and is created when missing. mkdir creates only
		// the last path level, so a missing parent makes this return false.
		File enabledDir = new File(PipelineUtil.getProperty("COMMON_STORAGE_DIR"),
				PipelineUtil.getProperty("RECATEGORIZATION_DIR_NAME"));
		if (!(enabledDir.exists())) {
			if (!enabledDir.mkdir()) {
				return false;
			}
		}
		File reCategoryFile = new File(enabledDir, PipelineUtil.getProperty("RECATEGORIZATION_FILE_NAME"));
		// A missing file returns true, because there is nothing to record.
		if (!reCategoryFile.exists()) {
			// Nothing to work on, nothing is reCategorized.
			return true;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(reCategoryFile));) {
			// Each line is split on tabs and the fields go to the ReCategorization constructor;
			// every resulting entity is saved one by one. An IOException returns false.
			Function<String, ReCategorization> reCatFunction = (lineOfText) -> {
				String[] splittedString = lineOfText.split("\t");
				return new ReCategorization(splittedString);
			};

			List<ReCategorization> reCategorizations = reader.lines().parallel().map(reCatFunction)
					.collect(Collectors.toList());
			IGPREntityDao dao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("reCategorizationDao");
			reCategorizations.forEach(categorizations -> {
				dao.saveEntity(categorizations);
			});
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Gets the custom VCF entries.
	 *
	 * @param token
	 *            the token
	 * @param typeInfo
	 *            the type info
	 * @return the custom VCF entries
	 */
	private CustomVcfEntry getCustomVCFEntries(HashMap<String, String> token, Map<String, Class<?>> typeInfo) {

		// Turns the parsed token map into a CustomVcfEntry. Special keys (POS, CHROM, INDEL,
		// State, SUPPRESS, IsKnownVariant, INTERPRETATION) go to dedicated fields. Every other key
		// is parsed into the INFO map by its column class.
		Map<String, Object> info = new LinkedHashMap<>();
		String pos = "";
		String chrom = "";

		String interpretation = "";
		boolean suppress = false;
		boolean indel = false;
		String isKnownVariant = "";
		String state = "";
		for (Map.Entry<String, String> entry : token.entrySet()) {
			String key = entry.getKey();

			String value = entry.getValue();
			// Strips the quotes parseToken wraps around values, for example "\"0.5\"" becomes
			// "0.5".
			String value1 = value != null ? value.replace("\"", "") : "";
			if (key.equalsIgnoreCase("POS")) {
				pos = value1;
				continue;
			} else if (key.equalsIgnoreCase("CHROM")) {
				chrom = value1;
				continue;
			} else if (key.equalsIgnoreCase("INDEL")) {
				indel = true;
				continue;
			} else if (key.equalsIgnoreCase("State")) {
				state = value1;
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("SUPPRESS")) {
				suppress = Boolean.valueOf(value1);
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("IsKnownVariant")) {
				isKnownVariant = value1;
				continue;
			} else if (key.equalsIgnoreCase("INTERPRETATION")) {
				interpretation = value1;
				continue;
			}
			// Keys without a column class, and DP4 or STDP4, are kept as strings. PUBMED_CITATIONS
			// is parsed as an integer whenever its class is not String.
			Class<?> type = typeInfo.get(key);
			if (key.equalsIgnoreCase("DP4") || key.equalsIgnoreCase("STDP4")) {
				type = String.class;
			}
			if (type == null) {
				type = String.class;
			}
			try {
				if (!type.equals(String.class)) {
					if (type.equals(Double.class)) {
						info.put(key, Double.parseDouble(value1));
					} else if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
						info.put(key, Integer.parseInt(value1));
					} else if (type.equals(Boolean.class)) {
						info.put(key, Boolean.parseBoolean(value1));
					} else if (type.equals(Integer.class)) {
						info.put(key, Integer.parseInt(value1));
					} else if (type.equals(Float.class)) {
						info.put(key, Float.parseFloat(value1));
					} else {
						info.put(key, value1);
					}
				} else {
					info.put(key, value1);
				}
			} catch (NumberFormatException ne) {
				if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
					info.put(key, 0);
				} else if (type.equals(Double.class)) {
					info.put(key, 0.0d);
				} else if (type.equals(Float.class)) {
					info.put(key, 0.0f);
				} else if (type.equals(Boolean.class)) {
					info.put(key, false);
				} else if (type.equals(Integer.class)) {
					info.put(key, 0);
				} else {
					info.put(key, "");
				}
			}
		}

		// Notes start empty, and IsKnownVariant defaults to "0" when the INFO string did not carry
		// it.
		info.put("Notes", "");
		info.put("Suppress", suppress);
		if ((isKnownVariant == null) || isKnownVariant.isEmpty()) {
			info.put("IsKnownVariant", "0");
		} else {
			info.put("IsKnownVariant", isKnownVariant);
		}
		CustomVcfEntry vcfCstmEnry = new CustomVcfEntry();
		vcfCstmEnry.setChrom(chrom);
		vcfCstmEnry.setInterpretation(interpretation);
		vcfCstmEnry.setIndel(indel);
		vcfCstmEnry.setSignedOff(false);
		vcfCstmEnry.setState(state);
		// POS must be an integer string; "." or an empty value throws NumberFormatException, which
		// reaches the caller.
		vcfCstmEnry.setPos(Integer.valueOf(pos));
		vcfCstmEnry.setInfo(info);
		return vcfCstmEnry;
	}

	/**
	 * Splits an INFO string into quoted key/value tokens. For example, "DP=10;INDEL;SOMATIC" gives
	 * DP="\"10\"", INDEL="\"INDEL\"" and INTERPRETATION="\"SOMATIC\"". A field with more than one
	 * "=" is dropped, and other flags without a value are ignored.
	 */
	private static void parseToken(HashMap<String, String> token, String infoString) {
		String[] s = infoString.split(";");
		for (int i = 0; i < s.length; i++) {
			String[] s2 = s[i].split("=");
			if (s2.length == 2) {
				token.put(s2[0], "\"" + s2[1] + "\"");
			} else if (s2.length == 1) {
				if (s2[0].equalsIgnoreCase("INDEL")) {
					token.put("INDEL", "\"" + s2[0] + "\"");
				} else if (s2[0].equalsIgnoreCase("SOMATIC") || s2[0].equalsIgnoreCase("DENOVO")) {
					token.put("INTERPRETATION", "\"" + s2[0] + "\"");
				}
			}
		}
	}

	/**
	 * Gets the gprFactory.
	 *
	 * @return the gprFactory.
	 */
	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	/**
	 * Sets the gprFactory.
	 *
	 * @param gprFactory
	 *            The gprFactory to set.
	 */
	public void setGprFactory(IGPRFactory gprFactory) {
		// Must be called before doJob, which takes every DAO from this factory.
		this.gprFactory = gprFactory;
	}

}

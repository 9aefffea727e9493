/*
 * Holds the program's settings in one static Properties, loaded lazily on the first get or set.
 * Class path defaults are read first, then the user's settings file overrides them, with ${name}
 * system property placeholders expanded in both. setProperty changes the loaded settings and can
 * write the single changed key back to the user's file. The remaining helpers work on a job's
 * files and arguments: they locate the job folder, copy the audit file into the database, and read
 * flags, genders and version numbers, each relying on those settings or on the job's argument
 * objects.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.dao.IConnectionUtil;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.triage.main.MainTriageViewer;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.mutation.application.SureCallJobArguements;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.ApplicationContext;

/**
 * The program's settings and the helpers around a job's files and arguments.
 * <p>
 * The settings are read once from config/settings.properties on the class path; a "${name}" in
 * a value is replaced by the Java system property of that name (for instance ${user.home}). The
 * user's own settings file, named by USER_SETTINGS_FILE, is read over them, and
 * {@link #setProperty(String, String, boolean)} stores changes there.
 */
public class PipelineUtil {

	private static final Logger objLogger = Logger.getLogger(PipelineUtil.class.getName());

	/** The settings on the class path. */
	private static final String SETTINGS_RESOURCE = "/config/settings.properties";

	/** Folders of the program's own that are created when the settings are first read. */
	private static final String[] WORKING_FOLDER_KEYS = { "APPLICATION_TEMP_DIR", "COMMON_STORAGE_DIR" };

	/** The audit file the triage view writes into the job folder. */
	private static final String AUDIT_FILE_NAME = "jobAudit.txt";

	/** The kinds of analysis method whose names mark the flags that apply to them only. */
	private static final String[] METHOD_KINDS = { "SURESELECT", "HALOPLEX" };

	/**
	 * Group 1 is the name between the braces: in "${user.home}/work" it is "user.home".
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/** A name may hold letters, digits, '_', '-' and '.'; everything else is special. */
	private static final Pattern SPECIAL_CHARACTER = Pattern.compile("[^A-Za-z0-9_.\\-]");

	/**
	 * Stays null until first read; only settings() assigns it, under the class lock.
	 */
	private static Properties settings;

	private PipelineUtil() {
	}

	/**
	 * Settings are built in a fixed order. Class path values are expanded first, so
	 * USER_SETTINGS_FILE can use ${user.home}. User values are then laid over the defaults, and
	 * the working folders are created last. The field is assigned only at the end, so a failed
	 * read leaves it null and the next call tries again.
	 */
	private static synchronized Properties settings() {
		if (settings == null) {
			Properties loaded = new Properties();
			try (InputStream in = PipelineUtil.class.getResourceAsStream(SETTINGS_RESOURCE)) {
				loaded.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Settings " + SETTINGS_RESOURCE + " cannot be read", e);
			}
			for (String key : loaded.stringPropertyNames()) {
				loaded.setProperty(key, expand(loaded.getProperty(key)));
			}
			// The user file's location comes only from the class path settings; a
			// USER_SETTINGS_FILE inside the user's file changes nothing here.
			Properties user = readUserSettings(new File(loaded.getProperty("USER_SETTINGS_FILE")));
			for (String key : user.stringPropertyNames()) {
				loaded.setProperty(key, expand(user.getProperty(key)));
			}
			// Both working folder settings must exist after merging; mkdirs creates any missing
			// parents and does nothing for a folder that already exists.
			for (String key : WORKING_FOLDER_KEYS) {
				new File(loaded.getProperty(key)).mkdirs();
			}
			settings = loaded;
		}
		return settings;
	}

	/**
	 * @return the user's settings, none when the file does not exist or cannot be read
	 */
	private static Properties readUserSettings(File userFile) {
		Properties user = new Properties();
		// No user file simply means no overrides; a read error is logged and also yields none.
		if (userFile.isFile()) {
			try (InputStream in = new FileInputStream(userFile)) {
				user.load(in);
			} catch (IOException e) {
				objLogger.error("User settings " + userFile + " cannot be read", e);
			}
		}
		return user;
	}

	private static String expand(String value) {
		Matcher matcher = PLACEHOLDER.matcher(value);
		StringBuffer expanded = new StringBuffer();
		while (matcher.find()) {
			// A system property that is not set leaves the placeholder as written, so "${nope}/x"
			// stays "${nope}/x".
			String replacement = System.getProperty(matcher.group(1), matcher.group());
			// quoteReplacement makes the value's '$' and '\' count literally, which matters for
			// Windows paths such as "C:\Users\x".
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	/**
	 * @return the setting's value, or null when there is none
	 */
	public static String getProperty(String key) {
		return settings().getProperty(key);
	}

	/**
	 * @return the setting's value, or the default when there is none
	 */
	public static String getProperty(String key, String defaultValue) {
		return settings().getProperty(key, defaultValue);
	}

	/**
	 * @return the setting's whole-number value; the setting must exist
	 */
	public static int getIntProperty(String key) {
		// Surrounding blanks are trimmed, so " 8 " gives 8; text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(getProperty(key).trim());
	}

	/**
	 * @return the setting's whole-number value, or the default when the setting is missing
	 */
	public static int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * @return the setting read as a boolean ("true" in any case), or the default when the setting
	 *         is missing
	 */
	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Any value other than "true" in any case reads as false, so "yes" gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * Changes a setting for this run, and with save also in the user's settings file.
	 */
	public static synchronized void setProperty(String key, String value, boolean save) {
		// The change takes effect for this run first, so it holds even if writing the file fails.
		settings().setProperty(key, value);
		if (!save) {
			return;
		}
		File userFile = new File(getProperty("USER_SETTINGS_FILE"));
		// The user file is re-read and only this key is changed, so other keys from the class path
		// or from earlier setProperty calls without save are never copied into it.
		Properties user = readUserSettings(userFile);
		user.setProperty(key, value);
		userFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(userFile)) {
			// store rewrites the whole file with the header "User settings"; comments and key
			// order of the old file are not kept.
			user.store(out, "User settings");
		} catch (IOException e) {
			objLogger.error("User settings " + userFile + " cannot be written", e);
		}
	}

	/**
	 * Hands the database settings (DB_URL, DB_USER, DB_PASSWORD) to every connection bean of the
	 * Spring context, through its writable bean properties url, user and password.
	 */
	public static void setDBProperties(ApplicationContext context) {
		// Every IConnectionUtil bean in the context gets the same three values; a missing setting
		// is passed on as null.
		for (IConnectionUtil connection : context.getBeansOfType(IConnectionUtil.class).values()) {
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(connection);
			setIfWritable(bean, "url", getProperty("DB_URL"));
			setIfWritable(bean, "user", getProperty("DB_USER"));
			setIfWritable(bean, "password", getProperty("DB_PASSWORD"));
		}
	}

	/**
	 * A bean without a writable property of that name is left unchanged instead of causing an
	 * error.
	 */
	private static void setIfWritable(BeanWrapper bean, String property, String value) {
		if (bean.isWritableProperty(property)) {
			bean.setPropertyValue(property, value);
		}
	}

	/**
	 * Sets the local common storage folder for this run; a null path leaves it as it is.
	 */
	public static void setLocalCommonStoragePath(String path) {
		if (path != null) {
			setProperty("LOCAL_COMMON_STORAGE_DIR", path, false);
		}
	}

	/**
	 * @return the keys of the triage tables whose filters are not kept in the user settings
	 */
	public static List<String> getKeysToExcludeWhileSavingSettings() {
		// For example "a, b" gives [a, b]; a missing setting gives an empty list.
		return convertStringToList(getProperty("KEYS_TO_EXCLUDE_WHILE_SAVING_SETTINGS", ""));
	}

	/**
	 * @return the category names a variant can be given, or null when none are set
	 */
	public static String[] getCategoryNames() {
		List<String> names = convertStringToList(getProperty("CATEGORY_NAMES", ""));
		// An empty list becomes null rather than an empty array, so callers get null when no
		// categories are set.
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}

	/**
	 * @return whether the triage view shows the consensus-read details of XT HS2 jobs
	 */
	public static boolean DoXTHS2Triagechanges() {
		return getBooleanProperty("DO_XTHS2_TRIAGE_CHANGES", false);
	}

	/**
	 * @return whether the XT HS2 version of the variant details is in use
	 */
	public static boolean DoXTHSV2Codechanges() {
		return getBooleanProperty("DO_XTHSV2_CODE_CHANGES", false);
	}

	/**
	 * @return the folder a job's output is in: for the job opened at login (the triage context's
	 *         SURE_CALL_JOB_ARGUEMENTS) the folder it was opened from, for another job
	 *         JOB_OUTPUT_DIR/jobId/sampleId, sampleId being the job's first sample
	 */
	public static String getJobOutPutFolderPathFor(String jobId, String sampleId) {
		// The triage context bean holds the arguments of the job opened at login under
		// "SURE_CALL_JOB_ARGUEMENTS", if any.
		Context triageContext = MainTriageViewer.getSpringAppContext().getBean("triageContext", Context.class);
		Object opened = triageContext.get("SURE_CALL_JOB_ARGUEMENTS");
		if (opened != null) {
			JobArguments arguments = ((SureCallJobArguements) opened).getJobArguements();
			// The opened job's own folder is used only when the IDs match and it has a folder; any
			// other case builds the path from the settings.
			if (jobId.equals(arguments.getJobID()) && arguments.getJobFolder() != null) {
				return arguments.getJobFolder();
			}
		}
		// With JOB_OUTPUT_DIR "/data/jobs", job "J1" and sample "S1" this gives
		// "/data/jobs/J1/S1", made absolute.
		return new File(new File(getProperty("JOB_OUTPUT_DIR"), jobId), sampleId).getAbsolutePath();
	}

	/**
	 * @return the properties of the job context file (Job_Context.properties) in the job folder,
	 *         or null when there is none
	 */
	public static Properties loadJobContextFile(String jobDirectory) {
		// Only Job_Context.properties is read here; JobContextProperties merges it with the job's
		// other property files.
		File file = new File(jobDirectory, "Job_Context.properties");
		if (!file.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			objLogger.error("Job context " + file + " cannot be read", e);
			// A file that exists but cannot be read gives null, the same as a missing file.
			return null;
		}
		return properties;
	}

	/**
	 * @return the header lines (those starting with '#') of a VCF file, each ending with a line
	 *         break
	 */
	public static String readHeadersFromFile(File vcfFile) throws IOException {
		StringBuilder header = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(vcfFile))) {
			String line;
			// Reading stops at the first line without '#', so only the header block at the top is
			// returned; an empty file gives "".
			while ((line = reader.readLine()) != null && line.startsWith("#")) {
				header.append(line).append('\n');
			}
		}
		return header.toString();
	}

	/**
	 * Writes the job's audit file (jobAudit.txt in the output folder) into the triage audit table
	 * of the database, one row for each line. A line reads "time,ACTION,text", optionally followed
	 * by "|" and the action's JSON.
	 *
	 * @param deleteAuditFile
	 *            whether the audit file is deleted once it has been saved
	 */
	public static void saveAuditFromFileToDB(String outputDir, String jobId, String sampleId, String userId,
			IGPREntityDao triageDao, boolean deleteAuditFile) {
		File auditFile = new File(outputDir, AUDIT_FILE_NAME);
		// A job without an audit file is not an error; nothing is written to the database.
		if (!auditFile.isFile()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(auditFile), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String text = line;
				// A line without JSON is stored with a single space as its JSON.
				String actionJson = " ";
				// The first '|' divides the line, so the text cannot contain '|' but the JSON may.
				int jsonStart = line.indexOf('|');
				if (jsonStart >= 0) {
					text = line.substring(0, jsonStart);
					actionJson = line.substring(jsonStart + 1);
					// A backslash directly before the '|' is dropped: "T,EDIT,note\|{}" gives the
					// text "T,EDIT,note".
					if (text.endsWith("\\")) {
						text = text.substring(0, text.length() - 1);
					}
				}
				// The limit of 3 keeps any commas inside the text: "T,EDIT,a, b" gives "T", "EDIT"
				// and "a, b"; lines with fewer than three fields are skipped.
				String[] fields = text.split(",", 3);
				if (fields.length < 3) {
					continue;
				}
				// Values go to the named statement in this order: job, action, user, text, time,
				// JSON, sample.
				triageDao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT",
						new Object[] { jobId, fields[1], userId, fields[2], toTimestamp(fields[0]), actionJson, sampleId },
						null);
			}
		} catch (IOException e) {
			objLogger.error("Audit file " + auditFile + " cannot be read", e);
			// A read error returns before the delete, so the file stays; rows inserted before the
			// error are not removed here.
			return;
		}
		if (deleteAuditFile) {
			auditFile.delete();
		}
	}

	private static Timestamp toTimestamp(String text) {
		try {
			// Timestamp.valueOf needs the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]"; any other
			// text is stored with the current time.
			return Timestamp.valueOf(text.trim());
		} catch (IllegalArgumentException e) {
			return new Timestamp(System.currentTimeMillis());
		}
	}

	/**
	 * @return the user name part of a user ID "domain\name"
	 */
	public static String getUserName(String userId) {
		// With no backslash, lastIndexOf gives -1 and the whole ID is returned: "domain\name"
		// gives "name", and "name" gives "name".
		return userId.substring(userId.lastIndexOf('\\') + 1);
	}

	/**
	 * @return this computer's name
	 */
	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Falls back to "localhost" when the host name cannot be resolved.
			return "localhost";
		}
	}

	/**
	 * @return whether the text holds a digit
	 */
	public static boolean isContainsDigit(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the name holds a character other than a letter, a digit, '_', '-' or '.'
	 */
	public static boolean checkSpecialCharsInName(String name) {
		// An empty name holds no special character and gives false.
		return SPECIAL_CHARACTER.matcher(name).find();
	}

	/**
	 * @return each special character of the name once, in the order found
	 * @see #checkSpecialCharsInName(String)
	 */
	static String getSpecialCharsInName(String name) {
		StringBuilder found = new StringBuilder();
		Matcher matcher = SPECIAL_CHARACTER.matcher(name);
		while (matcher.find()) {
			// Repeated characters are kept once in the order first seen: "a b!c d" gives " !".
			if (found.indexOf(matcher.group()) < 0) {
				found.append(matcher.group());
			}
		}
		return found.toString();
	}

	/**
	 * Splits a comma-separated list, as written in a setting or by List.toString ("[a, b]").
	 *
	 * @return the trimmed, non-empty items, or null for null
	 */
	public static ArrayList<String> convertStringToList(String text) {
		if (text == null) {
			return null;
		}
		String list = text.trim();
		// Brackets are removed only as a pair around the whole text, as List.toString writes them.
		if (list.startsWith("[") && list.endsWith("]")) {
			list = list.substring(1, list.length() - 1);
		}
		return convertStringToList(list, ",");
	}

	/**
	 * @return the trimmed, non-empty items of the text split at the separator, or null for null
	 */
	public static ArrayList<String> convertStringToList(String text, String separator) {
		if (text == null) {
			return null;
		}
		ArrayList<String> items = new ArrayList<String>();
		// Pattern.quote makes the separator literal, so "|" or "." work as written; "a,,b," gives
		// [a, b].
		for (String item : text.split(Pattern.quote(separator))) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/**
	 * Compares two dotted version numbers part by part, e.g. "4.1.0.3" is after "4.1.0.0". A
	 * missing part counts as 0, and a missing version comes before any version.
	 *
	 * @return a negative number, 0 or a positive number as the first version is before, equal to
	 *         or after the second
	 */
	public static int versionComparator(String version1, String version2) {
		if (version1 == null || version2 == null) {
			// Two nulls are equal; a single null sorts first.
			return version1 == null ? (version2 == null ? 0 : -1) : 1;
		}
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		// The shorter version is padded with zeros, so "4.1" equals "4.1.0".
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			int result;
			try {
				// Numeric parts compare as numbers, so "10" is after "9". If either part is not a
				// number, the two parts compare as text: "beta" against "0" puts "4.1.beta" after
				// "4.1.0".
				result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
			} catch (NumberFormatException e) {
				result = part1.compareTo(part2);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * @return the flag name without its design suffix, e.g. "X_FLAG_SURESELECT" gives "X_FLAG"
	 */
	public static String removeExtraSuffix(String flagName) {
		for (String kind : METHOD_KINDS) {
			// Kinds are tried in METHOD_KINDS order and the last occurrence counts; everything
			// from it on is removed, so "X_HALOPLEX_HS" gives "X".
			int index = flagName.lastIndexOf("_" + kind);
			// An index of 0 is not cut, so a name that begins with the suffix is returned whole
			// rather than emptied.
			if (index > 0) {
				return flagName.substring(0, index);
			}
		}
		return flagName;
	}

	/**
	 * Removes from the flags those of another kind of analysis method: a flag naming SURESELECT
	 * applies to SureSelect methods only, one naming HALOPLEX to HaloPlex (and HaloPlex HS)
	 * methods only. Without a type nothing is removed.
	 */
	public static void removeUnusedFlags(AnalysisMethodType methodType, ArrayList<String> flags) {
		if (methodType == null) {
			return;
		}
		Iterator<String> iterator = flags.iterator();
		while (iterator.hasNext()) {
			String flag = iterator.next();
			for (String kind : METHOD_KINDS) {
				// The flag may name the kind anywhere, but the type must start with it; a type
				// whose name starts with HALOPLEX keeps HALOPLEX flags and loses SURESELECT ones.
				if (flag.contains(kind) && !methodType.name().startsWith(kind)) {
					iterator.remove();
					// break stops checking the other kinds, so an already removed flag is never
					// removed twice.
					break;
				}
			}
		}
	}

	/**
	 * @return the action as JSON, with all its fields
	 */
	public static String createJSONStringwithoutExpose(Object action) {
		// A plain Gson ignores @Expose marks; by default it still leaves out transient and static
		// fields.
		return new Gson().toJson(action);
	}

	/**
	 * Reads an object of the given type from JSON.
	 *
	 * @param adapters
	 *            the Gson type adapters to use, by the type they read
	 */
	@SuppressWarnings("rawtypes")
	public static Object createObjectFromJSON(String json, Map<Class, ?> adapters, Class<?> type) {
		GsonBuilder builder = new GsonBuilder();
		// Each adapter is registered for exactly the class it is keyed by.
		for (Map.Entry<Class, ?> adapter : adapters.entrySet()) {
			builder.registerTypeAdapter(adapter.getKey(), adapter.getValue());
		}
		return builder.create().fromJson(json, type);
	}

	/**
	 * @return whether the job is an all-in-one (AIO) analysis
	 */
	public static boolean isAIO(SureCallJobArguements jobArguements) {
		return AnalysisType.AIO.equals(jobArguements.getJobArguements().getAnalysisType());
	}

	/**
	 * @return whether translocations were analysed for the job (job property
	 *         IS_TRANSLOCATION_SELECTED_FOR_ANALYSIS)
	 */
	public static boolean runtransLocation(SureCallJobArguements jobArguements) {
		Object selected = jobArguements.getJobArguements().getJobProperties().get("IS_TRANSLOCATION_SELECTED_FOR_ANALYSIS");
		// A missing property is false; "TRUE" or " true " is true.
		return selected != null && Boolean.parseBoolean(selected.toString().trim());
	}

	/**
	 * @return whether the job is a tumor/normal pair analysed with the CNV caller
	 */
	public static boolean IsPairCNV(JobArguments jobArguments) {
		if (!AnalysisType.TUMOR.equals(jobArguments.getAnalysisType())) {
			return false;
		}
		Map<String, String> parameters = jobArguments.getSureCallDataFile().getAnalysisMethod().getParamHashMap();
		// Both parameters must read "true"; a missing one counts as false, since
		// parseBoolean(null) is false.
		return Boolean.parseBoolean(parameters.get(IParameters.CNV_CALLER_FLAG))
				&& Boolean.parseBoolean(parameters.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
	}

	/**
	 * @return whether the duplicates of a SureSelect sample were removed with its molecular
	 *         barcodes
	 */
	public static boolean runLoacteItForSureSelect(AbstractSingleSureCallDataFile dataFile) {
		// A missing parameter becomes "null" through String.valueOf and reads as false.
		return Boolean.parseBoolean(
				String.valueOf(dataFile.getAnalysisMethod().getParamMap().get(IParameters.USE_BARCODE_REMOVE_DUPLICATES)).trim());
	}

	/**
	 * @return the sample's gender (job property GENDER), or "" when the job has none
	 */
	public static String getSampleGender(JobArguments jobArguments) {
		Object gender = jobArguments.getJobProperties().get("GENDER");
		// Unlike the reference getters below, a missing gender gives "" rather than null.
		return gender == null ? "" : gender.toString();
	}

	/**
	 * @return the gender of the job's reference (job property REFERENCE_GENDER), or null
	 */
	public static String getReferenceGender(JobArguments jobArguments) {
		Object gender = jobArguments.getJobProperties().get("REFERENCE_GENDER");
		return gender == null ? null : gender.toString();
	}

	/**
	 * @return the name of the job's reference (job property REFERENCE_NAME), or null
	 */
	public static String getReferenceName(JobArguments jobArguments) {
		Object name = jobArguments.getJobProperties().get("REFERENCE_NAME");
		return name == null ? null : name.toString();
	}
}

/*
 * Reads and writes a job's triage data through the "JobDao" entity DAO and decides whether the
 * current user may change a triage record. Job properties pass through getJobProperty and
 * setJobProperty, which chooses between insert and update by reading first. The record status
 * itself comes from TriageUtil.getRecordStatus and is compared against the USER_ID holder. The
 * three validation methods follow the same order: read the holder, allow the change if the current
 * user has the record checked out, refuse with a named message if another user holds it, and
 * otherwise inform or offer a next step in a dialog on MainApp.triageFrame.
 */
package com.telvizo.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.menu.SubMenu;
import com.telvizo.genepanel.ui.menu.SubMenuPane;
import com.telvizo.genepanel.ui.utility.TriageUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The triage status of a job as the database keeps it: who holds the record, whether the current
 * user may change it, and when it was last checked in and signed off.
 * <p>
 * The record status is the job property RECORD_STATUS: 1 checked in, 2 checked out, 3 signed off;
 * the job property USER_ID names the user who holds the record (checked it out or signed it off).
 * The last check-in time and the user of the last sign-off are the job properties LAST_CHECK_IN
 * and LAST_SIGN_OFF.
 */
public class GenomeTriageUtil {

	/** Job property holding the time of the last check-in. */
	public static final String LAST_CHECK_IN = "LAST_CHECK_IN";

	/** Job property holding the user of the last sign-off. */
	public static final String LAST_SIGN_OFF = "LAST_SIGN_OFF";

	/**
	 * Status codes compared against TriageUtil.getRecordStatus; no check here tests for checked
	 * in.
	 */
	private static final int CHECKED_OUT = 2;
	private static final int SIGNED_OFF = 3;

	private GenomeTriageUtil() {
	}

	private static IGPREntityDao getJobDao() {
		return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("JobDao");
	}

	/**
	 * Reads a job property.
	 */
	private static String getJobProperty(String jobId, String key) {
		// The query receives the key as both key and value of a one-entry map, and a null result
		// is taken to mean the property is absent.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, key);
		Object value = getJobDao().getEntityData(jobId, "CHECK_JOB_STATUS", map);
		return value == null ? null : value.toString();
	}

	/**
	 * Writes a job property, adding it when the job does not have it yet.
	 */
	private static void setJobProperty(String jobId, String key, Object value) {
		IGPREntityDao jobDao = getJobDao();
		// Whether the property exists is decided by reading its value back, so this costs an extra
		// DAO read on every write.
		if (getJobProperty(jobId, key) == null) {
			// Insert takes job ID, key, value.
			jobDao.updateEntityData(null, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
					new Object[] { jobId, key, value }, null);
		} else {
			// Update takes value, key, job ID.
			jobDao.updateEntityData(jobId, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE",
					new Object[] { value, key, jobId }, null);
		}
	}

	/**
	 * The status of a job for display: "Completed" is shown as "Analyzed" and "Signed Off" as
	 * "Reviewed".
	 *
	 * @param jobID
	 *            the job
	 * @return the status, or null when the job is not in the database
	 */
	public static String getJobStatusFromDB(String jobID) {
		// The comparison ignores case and any other status passes through unchanged. For example,
		// "completed" becomes "Analyzed" while "Running" stays as it is.
		String status = (String) getJobDao().getEntityData(jobID, "GET_STATUS_OF_JOB", null);
		if (status != null) {
			if (status.equalsIgnoreCase("Completed")) {
				status = "Analyzed";
			} else if (status.equalsIgnoreCase("Signed Off")) {
				status = "Reviewed";
			}
		}
		return status;
	}

	/**
	 * @param jobId
	 *            the job
	 * @return the ID of the user who holds the record (checked it out or signed it off last), or
	 *         null
	 */
	public static String getUserWhoCheckedOutRecord(String jobId) {
		String userId = getJobProperty(jobId, "USER_ID");
		// A blank or whitespace-only ID counts as nobody, so callers only need to test for null.
		return userId == null || userId.trim().isEmpty() ? null : userId;
	}

	/**
	 * @param jobId
	 *            the job (the callers pass the job ID)
	 * @return the name of the user who holds the record, or null when nobody does
	 */
	public static String getUserName(String jobId) {
		String userId = getUserWhoCheckedOutRecord(jobId);
		return userId == null ? null : PipelineUtil.getUserName(userId);
	}

	/**
	 * Keeps the time of a check-in, or the user of a sign-off.
	 *
	 * @param jobId
	 *            the job
	 * @param isCheckIn
	 *            true for a check-in, false for a sign-off
	 */
	public static void saveLastCheckInSignOff(String jobId, boolean isCheckIn) {
		if (isCheckIn) {
			// Stores the current time as text with milliseconds, in the JVM's default time zone.
			setJobProperty(jobId, LAST_CHECK_IN, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		} else {
			// Stores the current user's ID as the last sign-off.
			setJobProperty(jobId, LAST_SIGN_OFF, MostUsedBeans.getUserInfo().getId());
		}
	}

	/**
	 * @param jobId
	 *            the job
	 * @return the time of the last check-in and the user of the last sign-off; each null when
	 *         there was none
	 */
	public static String[] getLastCheckInSignOff(String jobId) {
		// Two separate reads: index 0 is the check-in time and index 1 is the sign-off user.
		return new String[] { getJobProperty(jobId, LAST_CHECK_IN), getJobProperty(jobId, LAST_SIGN_OFF) };
	}

	/**
	 * @return true when another user holds the record (it is checked out or signed off by someone
	 *         other than the current user)
	 */
	private static boolean isHeldByAnotherUser(String jobId, String holder) {
		// Holder IDs are compared ignoring case. With status 3, holder "bob" and current user
		// "BOB", the result is false. A record in any other status counts as held by nobody,
		// whatever USER_ID says.
		int status = TriageUtil.getRecordStatus(jobId);
		UserInfo user = MostUsedBeans.getUserInfo();
		return (status == CHECKED_OUT || status == SIGNED_OFF) && holder != null
				&& !holder.equalsIgnoreCase(user.getId());
	}

	private static boolean isCheckedOutByCurrentUser(String jobId, String holder) {
		// Only status 2 counts, so a record the current user has signed off is not treated as
		// checked out.
		return TriageUtil.getRecordStatus(jobId) == CHECKED_OUT && holder != null
				&& holder.equalsIgnoreCase(MostUsedBeans.getUserInfo().getId());
	}

	private static void showHeldByMessage(String holder) {
		// Message 151004 is filled with the holder's display name as its only argument.
		JOptionPane.showMessageDialog(MainApp.triageFrame,
				Messages.applyPattern(151004, new String[] { PipelineUtil.getUserName(holder) }));
	}

	/**
	 * Checks, before a change, that no other user holds the record meanwhile; if one does, says
	 * so.
	 *
	 * @param jobId
	 *            the job
	 * @return true when the change may go on
	 */
	public static boolean triageMultiUserStatusValidation(String jobId) {
		// Less strict than the two checks below: the change passes when nobody holds the record as
		// well as when the current user does.
		String holder = getUserWhoCheckedOutRecord(jobId);
		if (isHeldByAnotherUser(jobId, holder)) {
			showHeldByMessage(holder);
			return false;
		}
		return true;
	}

	/**
	 * Checks that the current user has the record checked out; otherwise says why not.
	 *
	 * @param jobId
	 *            the job
	 * @return true when the current user may change the record
	 */
	public static boolean triageStatusValidationMessageIfAny(String jobId) {
		String holder = getUserWhoCheckedOutRecord(jobId);
		if (isCheckedOutByCurrentUser(jobId, holder)) {
			return true;
		}
		if (isHeldByAnotherUser(jobId, holder)) {
			showHeldByMessage(holder);
		} else {
			// Reached when nobody holds the record, or when the current user holds it without
			// having it checked out.
			JOptionPane.showMessageDialog(MainApp.triageFrame, Messages.getMessage(152163), Messages.getMessage(152162),
					JOptionPane.INFORMATION_MESSAGE);
		}
		return false;
	}

	/**
	 * Checks that the current user has the record checked out, and offers to get there: a record
	 * nobody holds can be checked out at once, a record the current user signed off can be
	 * unlocked. A record another user holds is refused with a message.
	 *
	 * @param checkOutMenu
	 *            the check-out menu item, or null
	 * @param unlockMenu
	 *            the unlock menu item, or null
	 * @param jobId
	 *            the job
	 * @return true when the change may go on (the record is checked out, or its check-out was
	 *         started)
	 */
	public static boolean triageStatusValidationConfirmation(JMenuItem checkOutMenu, JMenuItem unlockMenu, String jobId) {
		String holder = getUserWhoCheckedOutRecord(jobId);
		if (isCheckedOutByCurrentUser(jobId, holder)) {
			return true;
		}
		if (isHeldByAnotherUser(jobId, holder)) {
			showHeldByMessage(holder);
			return false;
		}
		// This check comes after the other-user check, so a signed-off record reaching this point
		// is not held by anyone else. It returns false even after the unlock has been clicked, so
		// the caller has to run the validation again.
		if (TriageUtil.getRecordStatus(jobId) == SIGNED_OFF) {
			// Signed off by the current user: it has to be unlocked before it can change.
			if (unlockMenu != null && JOptionPane.showConfirmDialog(MainApp.triageFrame, unlockMenu.getText() + "?",
					unlockMenu.getText(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				unlockMenu.doClick();
			}
			return false;
		}
		if (checkOutMenu == null) {
			// Without a check-out item, the checks are repeated and, at this point, end in the
			// information message and false.
			return triageStatusValidationMessageIfAny(jobId);
		}
		int result = JOptionPane.showConfirmDialog(MainApp.triageFrame, Messages.getMessage(152163),
				Messages.getMessage(152162), JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			// Returns true right after triggering the item's action, so true means the check-out
			// was started, not that it succeeded.
			checkOutMenu.doClick();
			return true;
		}
		return false;
	}

	/**
	 * Finds a menu item by name in a map of triage menus.
	 *
	 * @param menuItems
	 *            menu text to the items of that menu
	 * @param name
	 *            the item's name
	 * @return the item, or null
	 */
	@SuppressWarnings("rawtypes")
	public static JMenuItem getMenuItem(HashMap menuItems, String name) {
		// Values that are not Lists are skipped, and SubMenu entries are searched one level down
		// through getMenuPane. The first match by component name in the HashMap's iteration order
		// wins.
		if (menuItems == null || name == null) {
			return null;
		}
		for (Object value : menuItems.values()) {
			if (!(value instanceof List)) {
				continue;
			}
			for (Object item : (List) value) {
				if (item instanceof SubMenu) {
					for (SubMenuPane subItem : ((SubMenu) item).getMenuPane()) {
						if (name.equals(subItem.getName())) {
							return subItem;
						}
					}
				} else if (item instanceof JMenuItem && name.equals(((JMenuItem) item).getName())) {
					return (JMenuItem) item;
				}
			}
		}
		return null;
	}
}

/*
 * Drives the program's start and end. startup loads the Spring context, calls init on each entry
 * of the startupComponents list in order, then opens the triage frame from the triage context.
 * Closing that frame exits the program, and a frame that fails to load exits it at once. The two
 * user settings maps are read lazily from serialized files whose paths come from pipeline
 * properties, and shutdown writes back those that were read. Default settings come from a
 * properties resource on the class path.
 */
package com.telvizo.framework.main;

import com.telvizo.framework.component.IComponent;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The application: loads the Spring context, starts its components in order (the startup, then
 * the login) and opens the triage frame on the job chosen at the login. Keeps the user's settings
 * between runs.
 */
public class MainApp extends Application {

	private static Logger objLogger = Logger.getLogger(MainApp.class.getName());

	/** The Spring context file, on the class path. */
	public static final String CONTEXT_FILE = "config/triageViewerContext.xml";

	public static JFrame mainFrame;
	public static SureCallTriageFrame triageFrame;
	public static int nTriageFrames = 0;

	private static boolean oneSeqTriageFrames;
	private static ApplicationContext springAppContext;
	private static HashMap<String, String> localUserSetting;
	private static HashMap<String, Object> triageUserSetting;
	private static Properties defaultSettings;

	@Override
	protected void startup() {
		// Must come first, because openTriageFrame, DialogWork and other callers of
		// getSpringAppContext need this context.
		springAppContext = new ClassPathXmlApplicationContext(CONTEXT_FILE);
		// The list order is the start order; an entry that is not an IComponent fails the cast and
		// aborts the start.
		for (Object component : springAppContext.getBean("startupComponents", List.class)) {
			((IComponent) component).init();
		}
		SureCallTriageFrame frame = openTriageFrame();
		if (frame != null) {
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// windowClosed fires only after the frame is disposed, so a frame that is
					// merely hidden keeps the program running.
					exit();
				}
			});
		} else {
			// Without a frame the program ends, rather than staying alive with no window.
			exit();
		}
	}

	/**
	 * Opens the triage frame on the job that the login put in the triage context.
	 *
	 * @return the frame shown, or null when it did not open
	 */
	public static SureCallTriageFrame openTriageFrame() {
		SureCallTriageFrame frame = springAppContext.getBean("triageFrame", SureCallTriageFrame.class);
		// loadData decides whether the frame opens; a false result leaves it hidden and returns
		// null.
		if (!frame.loadData(springAppContext.getBean("triageContext", Context.class))) {
			return null;
		}
		frame.setVisible(true);
		return frame;
	}

	@Override
	protected void shutdown() {
		// A settings map that was never asked for is still null and save skips it, so its file
		// stays untouched.
		save("LOCAL_USER_SETTINGS_FILE", localUserSetting);
		save("TRIAGE_USER_SETTINGS_FILE", triageUserSetting);
	}

	public static ApplicationContext getSpringAppContext() {
		return springAppContext;
	}

	/**
	 * Sets the context the program runs on; the start loads it from {@link #CONTEXT_FILE}.
	 */
	public static void setSpringAppContext(ApplicationContext context) {
		springAppContext = context;
	}

	/**
	 * The user's column choices, by key.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized HashMap<String, String> getLocalUserSetting() {
		// On first call the file is read; later callers share the same map, and the changes they
		// make to it are what shutdown writes.
		if (localUserSetting == null) {
			localUserSetting = (HashMap<String, String>) load("LOCAL_USER_SETTINGS_FILE");
		}
		return localUserSetting;
	}

	/**
	 * The user's triage view settings (filters, sizes), by key.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized HashMap<String, Object> getTriageUserSetting() {
		if (triageUserSetting == null) {
			triageUserSetting = (HashMap<String, Object>) load("TRIAGE_USER_SETTINGS_FILE");
		}
		return triageUserSetting;
	}

	/**
	 * The defaults used where the user has no setting yet.
	 */
	public static synchronized Properties getDefaultSettings() {
		if (defaultSettings == null) {
			defaultSettings = new Properties();
			// A missing resource leaves the defaults empty rather than failing.
			try (InputStream in = MainApp.class.getResourceAsStream("/config/defaultUserSettings.properties")) {
				if (in != null) {
					defaultSettings.load(in);
				}
			} catch (IOException e) {
				objLogger.warn("Default settings not read", e);
			}
		}
		return defaultSettings;
	}

	public static void setOneSeqTriageFrames(boolean oneSeq) {
		oneSeqTriageFrames = oneSeq;
	}

	public static boolean isOneSeqTriageFrames() {
		return oneSeqTriageFrames;
	}

	private static HashMap<String, ?> load(String fileKey) {
		File file = new File(PipelineUtil.getProperty(fileKey));
		// A missing, unreadable or wrongly typed file yields a new empty map, so the settings
		// getters never return null.
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (HashMap<String, ?>) in.readObject();
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				objLogger.warn("Settings not read from " + file, e);
			}
		}
		return new HashMap<String, Object>();
	}

	private static void save(String fileKey, HashMap<String, ?> settings) {
		if (settings == null) {
			return;
		}
		File file = new File(PipelineUtil.getProperty(fileKey));
		// Creates the settings folder on the first save.
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(settings);
		} catch (IOException e) {
			objLogger.warn("Settings not saved to " + file, e);
		}
	}
}

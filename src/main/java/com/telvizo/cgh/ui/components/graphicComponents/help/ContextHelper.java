/*
 * One shared instance, made lazily by getInstance, keeps help text per component in a WeakHashMap.
 * That map does not keep components alive once nothing else refers to them. toggleHelp flips
 * helpShown. showHelp opens a balloon with no time limit for every registered component now on
 * screen. hideHelp closes all those balloons. A component registered while help is on gets its
 * balloon only at the next show.
 */
package com.telvizo.cgh.ui.components.graphicComponents.help;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import com.telvizo.cgh.ui.components.graphicComponents.SCBalloonTipBox;

/**
 * Context help of the program. Components register a help text; when the user turns the help on
 * (the help label of the menu bar), each registered component that is on screen shows its text in
 * a balloon until the help is turned off again.
 */
public class ContextHelper {

	/**
	 * Created on first use; getInstance is synchronized so two threads cannot both create one.
	 */
	private static ContextHelper instance;

	/** Help entries by component: the text, then optionally the balloon position. */
	private final Map<JComponent, String[]> helpEntries = new WeakHashMap<JComponent, String[]>();

	/** The balloons shown while the help is on. */
	private final List<SCBalloonTipBox> shownTips = new ArrayList<SCBalloonTipBox>();

	private boolean helpShown;

	private ContextHelper() {
	}

	/**
	 * @return the one context helper of the program
	 */
	public static synchronized ContextHelper getInstance() {
		if (instance == null) {
			instance = new ContextHelper();
		}
		return instance;
	}

	/**
	 * Registers the help of a component.
	 * 
	 * @param component
	 *            the component
	 * @param helpInfo
	 *            the help text at index 0; optionally at index 1 the side of the component the
	 *            balloon is shown on (SwingConstants TOP, LEFT, BOTTOM or RIGHT as a number)
	 */
	public void registerCompForHelp(JComponent component, String[] helpInfo) {
		if (component == null || helpInfo == null || helpInfo.length == 0) {
			return;
		}
		// Registering a component again replaces its earlier help.
		helpEntries.put(component, helpInfo);
	}

	/**
	 * Turns the help on when it is off and off when it is on.
	 */
	public void toggleHelp() {
		if (helpShown) {
			hideHelp();
		} else {
			showHelp();
		}
	}

	private void showHelp() {
		helpShown = true;
		for (Map.Entry<JComponent, String[]> entry : new ArrayList<Map.Entry<JComponent, String[]>>(
				helpEntries.entrySet())) {
			JComponent component = entry.getKey();
			// Components not on screen are skipped and get no balloon until help is shown again.
			if (component == null || !component.isShowing()) {
				continue;
			}
			String[] helpInfo = entry.getValue();
			// Delay 0 keeps each balloon open until hideHelp closes it.
			SCBalloonTipBox tip = new SCBalloonTipBox(component, helpInfo[0], getPosition(helpInfo), 0);
			tip.show();
			shownTips.add(tip);
		}
	}

	private void hideHelp() {
		helpShown = false;
		for (SCBalloonTipBox tip : shownTips) {
			tip.close();
		}
		shownTips.clear();
	}

	private static int getPosition(String[] helpInfo) {
		if (helpInfo.length > 1) {
			// The number is a SwingConstants value: TOP 1, LEFT 2, BOTTOM 3, RIGHT 4. Text that is
			// not an integer makes parseInt throw NumberFormatException.
			return Integer.parseInt(helpInfo[1].trim());
		}
		return SwingConstants.BOTTOM;
	}
}

/*
 * Builds one lookup of Swing Application Framework actions from a list of AbstractAction objects.
 * Each action is first given the shared helper, then the keys of its framework ActionMap are
 * copied into this map. setActions and setHelper must be called before initActionMap, and each
 * call replaces the map with a fresh one.
 */
package com.telvizo.genepanel.action.factory;

import com.telvizo.genepanel.action.AbstractAction;
import com.telvizo.genepanel.action.ActionHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

public class ActionFactory {
	private Map<Object,Object> actionMap;
	private List<AbstractAction> actions;
	private ActionHelper helper;
	
	public void initActionMap() {
		// filled from parallel streams, so the map must be synchronized
		actionMap = Collections.synchronizedMap(new HashMap<Object,Object>());
		// The helper is set before the action map is fetched, so it is already in place when the
		// framework creates the actions.
		actions.stream().parallel().forEach(action -> {
			action.setHelper(helper);
			// This local name hides the field; the put below reaches the shared map through
			// this.actionMap.
			ApplicationActionMap actionMap = Application.getInstance().getContext().getActionMap((Object)action);
			Arrays.stream(actionMap.keys()).parallel().forEach(o -> {
				// A key that appears in two action objects keeps whichever put runs last.
				this.actionMap.put(o, actionMap.get(o));
			});
		});
	}
	public Map<Object, Object> getActionMap() {
		return actionMap;
	}
	public void setActionMap(Map<Object, Object> actionMap) {
		this.actionMap = actionMap;
	}
	public List<AbstractAction> getActions() {
		return actions;
	}
	public void setActions(List<AbstractAction> actions) {
		this.actions = actions;
	}
	public ActionHelper getHelper() {
		return helper;
	}
	public void setHelper(ActionHelper helper) {
		this.helper = helper;
	}
	
}

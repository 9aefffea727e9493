/*
 * Saves a rule set as its own row, through the inherited save query, plus one row per rule entry.
 * When all rule sets are read, it rebuilds each set from those rows. An entry row carries the
 * set's name and build, its position, the entry as JSON and its actions. The actions are a JSON
 * array pairing each action's class name with the action, so readActions can restore each one as
 * its concrete class.
 */
package com.telvizo.genepanel.entities.dao.jdbc;

import com.telvizo.genepanel.entities.IAction;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The DAO of the rule sets (RuleSetDao): a rule set is stored as its row and, in order, one row
 * for each of its records: the rule entry as JSON and its actions as a JSON array of
 * {"type": action class, "action": action}.
 */
public class RuleSetJdbcDao extends JdbcEntityDao {

	private static final String ACTION_TYPE = "type";
	private static final String ACTION = "action";

	@Override
	public boolean saveEntity(Object entity) {
		if (!(entity instanceof RuleSet)) {
			return super.saveEntity(entity);
		}
		RuleSet ruleSet = (RuleSet) entity;
		// The rule set row is saved first. Every save result is ANDed in, and the entry inserts
		// still run after one fails.
		boolean saved = super.saveEntity(ruleSet);
		int position = 0;
		for (Map.Entry<RuleEntry, List<IAction>> ruleEntry : ruleSet.getRuleEntries().entrySet()) {
			JsonArray actions = new JsonArray();
			if (ruleEntry.getValue() != null) {
				for (IAction action : ruleEntry.getValue()) {
					JsonObject typedAction = new JsonObject();
					typedAction.addProperty(ACTION_TYPE, action.getClass().getName());
					typedAction.add(ACTION, GSON.toJsonTree(action));
					actions.add(typedAction);
				}
			}
			// The array fills :0 to :4 of INSERT_RULE_SET_ENTRY in order; position counts entries
			// from 0 in the map's iteration order.
			saved &= updateEntityData(null, "INSERT_RULE_SET_ENTRY", new Object[] { ruleSet.getRuleSetName(),
					ruleSet.getGenomeBuild(), position++, GSON.toJson(ruleEntry.getKey()), actions.toString() }, null);
		}
		return saved;
	}

	/**
	 * @return all rule sets with their records and actions
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<?> getAllEntities() {
		List<RuleSet> ruleSets = (List<RuleSet>) super.getAllEntities();
		List<Object[]> rows = (List<Object[]>) getEntityData(null, "GET_RULE_SET_ENTRIES", null);
		// Each entry row goes to the first rule set with the same name and genome build; a row
		// with no such set is dropped.
		for (Object[] row : rows) {
			for (RuleSet ruleSet : ruleSets) {
				if (Objects.equals(ruleSet.getRuleSetName(), row[0]) && Objects.equals(ruleSet.getGenomeBuild(), row[1])) {
					RuleEntry ruleEntry = GSON.fromJson((String) row[2], RuleEntry.class);
					ruleSet.getRuleEntries().put(ruleEntry, readActions((String) row[3]));
					break;
				}
			}
		}
		return ruleSets;
	}

	private static List<IAction> readActions(String actionsJson) {
		List<IAction> actions = new ArrayList<IAction>();
		for (JsonElement element : JsonParser.parseString(actionsJson).getAsJsonArray()) {
			JsonObject typedAction = element.getAsJsonObject();
			try {
				// The stored class name decides which class Gson reads the action into.
				Class<?> actionClass = Class.forName(typedAction.get(ACTION_TYPE).getAsString());
				actions.add((IAction) GSON.fromJson(typedAction.get(ACTION), actionClass));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("Unknown rule set action " + typedAction.get(ACTION_TYPE), e);
			}
		}
		return actions;
	}
}

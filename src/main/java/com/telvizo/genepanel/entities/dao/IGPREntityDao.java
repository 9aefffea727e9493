package com.telvizo.genepanel.entities.dao;

import java.util.List;
import java.util.Map;

/**
 * Access to one kind of stored data (jobs, samples, variants, notes, tracks, rule sets, ...).
 * <p>
 * Named queries are run with {@link #getEntityData(Object, String, Map)} (reading) and
 * {@link #updateEntityData(Object, String, Object, Map)} (writing); each DAO answers the query
 * names its callers use. The entity methods store and read the DAO's entities.
 */
public interface IGPREntityDao {

	/**
	 * Runs a reading query.
	 *
	 * @param id
	 *            the id the query is about (a job, sample, ...), or null
	 * @param queryName
	 *            the name of the query
	 * @param parameters
	 *            further values by name, or null
	 * @return what the query gives: a value (count, text, flag), a list or a map; null when a
	 *         single value is not found
	 */
	Object getEntityData(Object id, String queryName, Map<?, ?> parameters);

	/**
	 * Runs a writing query.
	 *
	 * @param id
	 *            the id the query is about, or null
	 * @param queryName
	 *            the name of the query
	 * @param values
	 *            the values written: an array in the order the query states, or a text (some
	 *            queries read it as comma-separated values)
	 * @param parameters
	 *            further values by name, or null
	 * @return whether any stored row changed
	 */
	boolean updateEntityData(Object id, String queryName, Object values, Map<?, ?> parameters);

	/**
	 * Runs a reading query whose values are all given by name.
	 *
	 * @return what the query gives, as {@link #getEntityData(Object, String, Map)}
	 */
	Object getAllEntitiesColumnData(String queryName, Map<?, ?> parameters);

	/**
	 * Stores an entity.
	 *
	 * @return whether it was stored
	 */
	boolean saveEntity(Object entity);

	/**
	 * @return the entity (or, for DAOs that keep several per id, the list of entities) of the id;
	 *         null when there is none
	 */
	Object getEntityByID(String id);

	/**
	 * @param columnValues
	 *            the values to match, by column
	 * @return the entity or the list of entities that match
	 */
	Object getEntityByColumn(Map<?, ?> columnValues);

	/**
	 * @return all stored entities
	 */
	List<?> getAllEntities();

	/**
	 * Deletes the entities of an id.
	 *
	 * @return whether any was deleted
	 */
	boolean deleteEntityByID(String id);

	/**
	 * @return whether the database can be reached
	 */
	boolean checkConnection();
}

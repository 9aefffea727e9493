/*
 * Runs named SQL queries, read lazily from a class path properties file, and turns their results
 * into values, lists, maps, row arrays or beans. Every public method packs its arguments into a
 * Values holder and passes it to run with a query name. run looks up "NAME.queryName" and splits
 * the kind word from the SQL. prepare then rewrites each named value into a JDBC "?", fetching it
 * through Values.get and converting it with toJdbc. Updates sum their change counts, and
 * everything else is shaped by read. The name and the connection utility must be set before the
 * first query.
 */
package com.telvizo.genepanel.entities.dao.jdbc;

import com.telvizo.genepanel.entities.dao.IConnectionUtil;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * A DAO on the JDBC database whose queries are SQL statements read from a properties resource (by
 * default /db/queries.properties): the query QUERY of the DAO named NAME is the property
 * "NAME.QUERY", written "&lt;kind&gt; &lt;SQL&gt;"; the resource describes the kinds and how
 * values are named in the SQL. The entity methods run the queries "NAME.saveEntity.&lt;simple
 * class name of the entity&gt;", "NAME.getEntityByID", "NAME.getEntityByColumn",
 * "NAME.getAllEntities" and "NAME.deleteEntityByID".
 * <p>
 * A failing statement ends the call with an IllegalStateException naming the query.
 */
public class JdbcEntityDao implements IGPREntityDao {

	private static final Logger objLogger = Logger.getLogger(JdbcEntityDao.class.getName());

	/** A string literal (kept as it is) or a named value. */
	private static final Pattern NAMED_VALUE = Pattern
			.compile("'(?:[^']|'')*'|:([A-Za-z_][A-Za-z0-9_]*(?:\\[[^\\]]+\\])?|[0-9]+)");

	/** Statements of an update, separated by ';' outside string literals. */
	private static final Pattern STATEMENT_END = Pattern.compile("'(?:[^']|'')*'|(;)");

	/** Reads and writes the JSON columns; whole numbers are read back as Long. */
	protected static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.create();

	/**
	 * Prefix of every query key, so a DAO named RuleSetDao runs getAllEntities from the property
	 * RuleSetDao.getAllEntities.
	 */
	private String name;
	private IConnectionUtil connectionUtil;
	private String queryResource = "/db/queries.properties";
	/**
	 * Null until the first run loads it, and null again after setQueryResource.
	 */
	private Properties queries;

	@Override
	public Object getEntityData(Object id, String queryName, Map<?, ?> parameters) {
		return run(queryName, new Values(id, null, parameters, null));
	}

	/**
	 * True only for an update query that changed at least one row; any other kind returns a
	 * non-Boolean result and so gives false.
	 */
	@Override
	public boolean updateEntityData(Object id, String queryName, Object values, Map<?, ?> parameters) {
		return Boolean.TRUE.equals(run(queryName, new Values(id, values, parameters, null)));
	}

	@Override
	public Object getAllEntitiesColumnData(String queryName, Map<?, ?> parameters) {
		return run(queryName, new Values(null, null, parameters, null));
	}

	/**
	 * The query depends on the entity's runtime class: saving a RuleSet runs
	 * NAME.saveEntity.RuleSet, with each named value read from the entity's property of that name.
	 */
	@Override
	public boolean saveEntity(Object entity) {
		return Boolean.TRUE.equals(run("saveEntity." + entity.getClass().getSimpleName(),
				new Values(null, null, null, entity)));
	}

	@Override
	public Object getEntityByID(String id) {
		return run("getEntityByID", new Values(id, null, null, null));
	}

	@Override
	public Object getEntityByColumn(Map<?, ?> columnValues) {
		return run("getEntityByColumn", new Values(null, null, columnValues, null));
	}

	/**
	 * The query must be of a kind that yields a list (list, splitlist, rows or entities:...), or
	 * this cast fails.
	 */
	@Override
	public List<?> getAllEntities() {
		return (List<?>) run("getAllEntities", new Values(null, null, null, null));
	}

	@Override
	public boolean deleteEntityByID(String id) {
		return Boolean.TRUE.equals(run("deleteEntityByID", new Values(id, null, null, null)));
	}

	/**
	 * A timeout of 0 lets isValid wait without limit; only an SQLException from getting or
	 * checking the connection becomes false.
	 */
	@Override
	public boolean checkConnection() {
		try {
			return connectionUtil.getConnection().isValid(0);
		} catch (SQLException e) {
			objLogger.error("The database cannot be reached", e);
			return false;
		}
	}

	/**
	 * Runs a query of this DAO.
	 *
	 * @return the query's result as its kind gives it
	 */
	protected Object run(String queryName, Values values) {
		String query = getQueries().getProperty(name + "." + queryName);
		if (query == null) {
			throw new IllegalArgumentException("The DAO " + name + " has no query " + queryName);
		}
		// The kind is the text before the first space: "update DELETE FROM t WHERE id = :id" gives
		// the kind update and the SQL after it.
		query = query.trim();
		int kindEnd = query.indexOf(' ');
		String kind = query.substring(0, kindEnd);
		String sql = query.substring(kindEnd + 1).trim();
		try {
			Connection connection = connectionUtil.getConnection();
			// An update may hold several statements, each prepared and run in order with the same
			// Values; the result is true when any of them changed a row.
			if ("update".equals(kind)) {
				boolean changed = false;
				for (String statement : splitStatements(sql)) {
					try (PreparedStatement prepared = prepare(connection, statement, values)) {
						changed |= prepared.executeUpdate() > 0;
					}
				}
				return Boolean.valueOf(changed);
			}
			// Every other kind runs one SELECT, and the statement and result set are closed only
			// after read has built a result that no longer depends on them.
			try (PreparedStatement prepared = prepare(connection, sql, values);
					ResultSet resultSet = prepared.executeQuery()) {
				return read(kind, resultSet);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException("Query " + name + "." + queryName + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Cuts only at semicolons outside string literals and trims each piece, and a trailing
	 * semicolon adds no empty statement. "UPDATE a SET x = 'p;q'; DELETE FROM b;" gives two
	 * statements, the first keeping 'p;q' whole.
	 */
	private static List<String> splitStatements(String sql) {
		List<String> statements = new ArrayList<String>();
		Matcher matcher = STATEMENT_END.matcher(sql);
		int start = 0;
		while (matcher.find()) {
			if (matcher.group(1) != null) {
				statements.add(sql.substring(start, matcher.start()).trim());
				start = matcher.end();
			}
		}
		if (!sql.substring(start).trim().isEmpty()) {
			statements.add(sql.substring(start).trim());
		}
		return statements;
	}

	/**
	 * Replaces the named values of the SQL by parameters and sets them.
	 */
	private static PreparedStatement prepare(Connection connection, String sql, Values values) throws SQLException {
		List<Object> parameters = new ArrayList<Object>();
		StringBuffer jdbcSql = new StringBuffer();
		Matcher matcher = NAMED_VALUE.matcher(sql);
		// A literal is copied unchanged; a named value becomes "?" and its converted value is
		// queued. So "WHERE a = :id OR b = :id" gets two parameters, both the id, in order of
		// appearance.
		while (matcher.find()) {
			if (matcher.group(1) == null) {
				// quoteReplacement keeps a '$' or '\' inside the literal from being read as a
				// group reference by appendReplacement.
				matcher.appendReplacement(jdbcSql, Matcher.quoteReplacement(matcher.group()));
			} else {
				parameters.add(toJdbc(values.get(matcher.group(1))));
				matcher.appendReplacement(jdbcSql, "?");
			}
		}
		matcher.appendTail(jdbcSql);
		PreparedStatement prepared = connection.prepareStatement(jdbcSql.toString());
		for (int i = 0; i < parameters.size(); i++) {
			prepared.setObject(i + 1, parameters.get(i));
		}
		return prepared;
	}

	/**
	 * @return the value as it is written: maps and lists as JSON, dates as timestamps, enum
	 *         constants by name
	 */
	private static Object toJdbc(Object value) {
		// Maps and collections go in as JSON text, the same form that column and toEntity read
		// back from JSON columns.
		if (value instanceof Map || value instanceof Collection) {
			return GSON.toJson(value);
		}
		// A Timestamp is already a Date, so it passes on unchanged; a plain Date becomes a
		// Timestamp with the same milliseconds.
		if (value instanceof Date && !(value instanceof Timestamp)) {
			return new Timestamp(((Date) value).getTime());
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return value;
	}

	/**
	 * The single-value kinds read only the first row and give null when there is none; the list
	 * kinds give an empty list or map when there are no rows.
	 */
	private static Object read(String kind, ResultSet resultSet) throws SQLException, ReflectiveOperationException {
		if ("value".equals(kind)) {
			return resultSet.next() ? column(resultSet, 1) : null;
		}
		if ("list".equals(kind)) {
			List<Object> list = new ArrayList<Object>();
			while (resultSet.next()) {
				list.add(column(resultSet, 1));
			}
			return list;
		}
		// Each row holds comma-joined text. Parts are trimmed and kept once, in first-seen order,
		// so rows "A, B" and "B,C" give [A, B, C].
		if ("splitlist".equals(kind)) {
			List<String> list = new ArrayList<String>();
			while (resultSet.next()) {
				Object joined = column(resultSet, 1);
				if (joined != null) {
					for (String part : joined.toString().split(",")) {
						if (!part.trim().isEmpty() && !list.contains(part.trim())) {
							list.add(part.trim());
						}
					}
				}
			}
			return list;
		}
		// Column 1 is the key, turned to text, so a null key becomes "null". Keys keep their
		// first-seen order, and each list keeps column 2 in row order.
		if ("grouped".equals(kind)) {
			Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
			while (resultSet.next()) {
				String key = String.valueOf(column(resultSet, 1));
				if (!groups.containsKey(key)) {
					groups.put(key, new ArrayList<Object>());
				}
				groups.get(key).add(column(resultSet, 2));
			}
			return groups;
		}
		// Each row becomes an array holding column i at index i - 1.
		if ("rows".equals(kind)) {
			List<Object[]> rows = new ArrayList<Object[]>();
			int columnCount = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				Object[] row = new Object[columnCount];
				for (int i = 0; i < columnCount; i++) {
					row[i] = column(resultSet, i + 1);
				}
				rows.add(row);
			}
			return rows;
		}
		// The full class name follows the prefix, and that class needs a no-argument constructor
		// for toEntity.
		if (kind.startsWith("entity:")) {
			Class<?> entityClass = Class.forName(kind.substring("entity:".length()));
			return resultSet.next() ? toEntity(resultSet, entityClass) : null;
		}
		if (kind.startsWith("entities:")) {
			Class<?> entityClass = Class.forName(kind.substring("entities:".length()));
			List<Object> entities = new ArrayList<Object>();
			while (resultSet.next()) {
				entities.add(toEntity(resultSet, entityClass));
			}
			return entities;
		}
		throw new IllegalArgumentException("Unknown query kind " + kind);
	}

	/**
	 * A column whose driver-reported type is JSON is read as text so toEntity can hand it to Gson;
	 * any other column comes as the driver's default Java object.
	 */
	private static Object column(ResultSet resultSet, int column) throws SQLException {
		if ("JSON".equals(resultSet.getMetaData().getColumnTypeName(column))) {
			return resultSet.getString(column);
		}
		return resultSet.getObject(column);
	}

	/**
	 * Builds an entity from the current row: each column that is not null sets the property of
	 * its name (case and '_' ignored); a JSON text sets a map or list property.
	 */
	private static Object toEntity(ResultSet resultSet, Class<?> entityClass)
			throws SQLException, ReflectiveOperationException {
		Object entity = entityClass.getDeclaredConstructor().newInstance();
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
		ResultSetMetaData metaData = resultSet.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			Object value = column(resultSet, i);
			// A null column leaves the property as the constructor set it.
			if (value == null) {
				continue;
			}
			PropertyDescriptor property = findProperty(bean, metaData.getColumnLabel(i));
			Class<?> type = property.getPropertyType();
			// JSON text is parsed to the setter's generic parameter type, so a List<String>
			// property gets a list of strings. Inside an untyped map, whole numbers come back as
			// Long.
			if (value instanceof String && (Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type))) {
				Type genericType = property.getWriteMethod().getGenericParameterTypes()[0];
				value = GSON.fromJson((String) value, genericType);
			}
			// BeanWrapper converts other values to the property type where it can, for example a
			// number column to an int property.
			bean.setPropertyValue(property.getName(), value);
		}
		return entity;
	}

	/**
	 * Removes every '_' from the label and compares ignoring case, so the column rule_set_name
	 * matches the property ruleSetName. Read-only properties are passed over, and the first match
	 * wins.
	 */
	private static PropertyDescriptor findProperty(BeanWrapper bean, String columnLabel) {
		String wanted = columnLabel.replace("_", "");
		for (PropertyDescriptor property : bean.getPropertyDescriptors()) {
			if (property.getWriteMethod() != null && property.getName().equalsIgnoreCase(wanted)) {
				return property;
			}
		}
		throw new IllegalArgumentException(
				"Column " + columnLabel + " matches no property of " + bean.getWrappedClass().getName());
	}

	/**
	 * Synchronized so concurrent first calls load the resource once. The file is read fully into a
	 * new Properties before the field is set, so no caller sees a half-loaded set.
	 */
	private synchronized Properties getQueries() {
		if (queries == null) {
			Properties loaded = new Properties();
			try (InputStream in = JdbcEntityDao.class.getResourceAsStream(queryResource)) {
				loaded.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Queries " + queryResource + " cannot be read", e);
			}
			queries = loaded;
		}
		return queries;
	}

	/**
	 * The values a query is run with.
	 */
	protected static class Values {

		private final Object id;
		private final Object values;
		private final Map<?, ?> parameters;
		private final Object entity;
		/**
		 * Created at the first value read from an entity, then reused for every statement run with
		 * this Values.
		 */
		private BeanWrapper entityBean;

		/**
		 * @param id
		 *            the id argument (:id)
		 * @param values
		 *            the values argument (:value, :0, :1, ...)
		 * @param parameters
		 *            the parameter map (:NAME, :mapKey, :mapValue)
		 * @param entity
		 *            the entity whose properties are the values, or null
		 */
		protected Values(Object id, Object values, Map<?, ?> parameters, Object entity) {
			this.id = id;
			this.values = values;
			this.parameters = parameters;
			this.entity = entity;
		}

		Object get(String valueName) {
			// When an entity is given, it answers every name, id and value included, as a property
			// path; the other fields are then ignored.
			if (entity != null) {
				if (entityBean == null) {
					entityBean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
				}
				return entityBean.getPropertyValue(valueName);
			}
			if ("id".equals(valueName)) {
				return id;
			}
			if ("value".equals(valueName)) {
				return values;
			}
			// Both read the first entry in the map's iteration order, which makes them dependable
			// only for a one-entry map; an empty or absent map gives null.
			if ("mapKey".equals(valueName) || "mapValue".equals(valueName)) {
				if (parameters == null || parameters.isEmpty()) {
					return null;
				}
				Map.Entry<?, ?> only = parameters.entrySet().iterator().next();
				return "mapKey".equals(valueName) ? only.getKey() : only.getValue();
			}
			// A name starting with a digit is a position in values. For an array, :1 gives the
			// second element; for any other value, the text is split at commas, so "a, b" gives
			// "b". Out of range or no values gives null.
			if (Character.isDigit(valueName.charAt(0))) {
				int index = Integer.parseInt(valueName);
				if (values instanceof Object[]) {
					Object[] array = (Object[]) values;
					return index < array.length ? array[index] : null;
				}
				if (values != null) {
					String[] parts = values.toString().split(",");
					return index < parts.length ? parts[index].trim() : null;
				}
				return null;
			}
			// Any other name is a key of the parameter map, and a missing map or key gives null.
			return parameters == null ? null : parameters.get(valueName);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the DAO's name, which its queries are stored under
	 */
	public void setName(String name) {
		this.name = name;
	}

	public IConnectionUtil getConnectionUtil() {
		return connectionUtil;
	}

	public void setConnectionUtil(IConnectionUtil connectionUtil) {
		this.connectionUtil = connectionUtil;
	}

	public String getQueryResource() {
		return queryResource;
	}

	/**
	 * @param queryResource
	 *            the class path resource the queries are read from
	 */
	public void setQueryResource(String queryResource) {
		this.queryResource = queryResource;
		// Clearing the cache makes the next run load the new resource.
		this.queries = null;
	}
}

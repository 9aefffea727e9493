/*
 * Keeps one H2 connection for the DAOs. getConnection opens it lazily under the object lock, runs
 * the schema script and the optional host records script on it, and then hands out the same
 * connection until it closes. A setter that really changes the url, user or password closes it, so
 * the next call reconnects.
 */
package com.telvizo.genepanel.entities.dao.jdbc;

import com.telvizo.genepanel.entities.dao.IConnectionUtil;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.h2.tools.RunScript;

/**
 * The connection to the embedded H2 database. One connection is opened on first use and kept;
 * on that first connect the schema script (a class path resource, by default /db/schema.sql) is
 * run, so the tables exist. When the url, user or password change, the next use connects anew
 * (an in-memory database ends with its connection).
 * <p>
 * The url comes from the settings (DB_URL, through PipelineUtil.setDBProperties, or read from
 * the settings when no url was given), for instance "jdbc:h2:~/.triageviewer/db/triage"; tests
 * use an in-memory url such as "jdbc:h2:mem:triage".
 */
public class JdbcConnectionUtil implements IConnectionUtil {

	private static final Logger objLogger = Logger.getLogger(JdbcConnectionUtil.class.getName());

	/**
	 * A null url, user or password means the value is read from the settings at connect time.
	 */
	private String url;
	private String user;
	private String password;
	private String schemaResource = "/db/schema.sql";

	/**
	 * Shared by all callers and touched only inside the synchronized methods.
	 */
	private Connection connection;

	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Also reconnects when the database or close() has closed the connection.
		if (connection == null || connection.isClosed()) {
			String connectUrl = url != null ? url : PipelineUtil.getProperty("DB_URL");
			String connectUser = user != null ? user : PipelineUtil.getProperty("DB_USER", "");
			String connectPassword = password != null ? password : PipelineUtil.getProperty("DB_PASSWORD", "");
			objLogger.info("Connecting to the database " + connectUrl);
			connection = DriverManager.getConnection(connectUrl, connectUser, connectPassword);
			try (Statement statement = connection.createStatement()) {
				// Runs on every new connection, not only when the database is created, so the
				// script must succeed when its tables already exist.
				statement.execute("RUNSCRIPT FROM 'classpath:" + schemaResource + "'");
			}
			// Runs after the schema, so the host records find their tables.
			runHostRecords(connection);
		}
		return connection;
	}

	/**
	 * Runs the script of the records the analysis host keeps for its jobs (setting
	 * HOST_RECORDS_SCRIPT), when the setting names an existing file.
	 */
	private static void runHostRecords(Connection connection) throws SQLException {
		String script = PipelineUtil.getProperty("HOST_RECORDS_SCRIPT");
		if (script == null || !new File(script).isFile()) {
			return;
		}
		try (Reader reader = new FileReader(script)) {
			RunScript.execute(connection, reader);
		} catch (IOException e) {
			objLogger.error("The host records cannot be read from " + script, e);
		}
	}

	/**
	 * Closes the connection; the next use connects anew.
	 */
	public synchronized void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				objLogger.error("The database connection cannot be closed", e);
			}
			// Cleared even when close fails, so the next getConnection opens a fresh connection.
			connection = null;
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Setting the same value, null included, keeps the open connection.
		if (!Objects.equals(this.url, url)) {
			this.url = url;
			close();
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		if (!Objects.equals(this.user, user)) {
			this.user = user;
			close();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (!Objects.equals(this.password, password)) {
			this.password = password;
			close();
		}
	}

	public String getSchemaResource() {
		return schemaResource;
	}

	/**
	 * @param schemaResource
	 *            the class path resource of the schema script
	 */
	public void setSchemaResource(String schemaResource) {
		// Does not close the connection, so a new script applies only from the next new
		// connection.
		this.schemaResource = schemaResource;
	}
}

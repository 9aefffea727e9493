package com.telvizo.genepanel.entities.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the DAOs their connection to the database. The connection settings (url, user, password)
 * are bean properties of the implementation; PipelineUtil.setDBProperties hands them over from
 * the settings (DB_URL, DB_USER, DB_PASSWORD).
 */
public interface IConnectionUtil {

	/**
	 * @return the open connection to the database; the database schema is in place
	 * @throws SQLException
	 *             when the database cannot be opened
	 */
	Connection getConnection() throws SQLException;
}

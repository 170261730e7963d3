package com.norsalor.bridgegate.db.managed;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

/**
 * Work done with a pooled connection (see DBPool.with) that writes rows: it offers a parameterized
 * INSERT and the id the database gave the last inserted row.
 */
public abstract class ManagedTransaction<A> implements ManagedConnection<A> {

	/**
	 * Inserts one row: INSERT INTO table (f1, f2, ...) VALUES (?, ?, ...), the values bound in the
	 * order of the field names.
	 */
	protected int insert(Connection conn, String table, List<String> fieldNames, List<ManagedValue> values) throws SQLException {
		// values must hold one entry per field name, in the same order; fields (a, b) give VALUES
		// (?, ?). Only the values are bound; table and field names go into the SQL text as given.
		String sql = "INSERT INTO " + table + " (" + Joiner.on(", ").join(fieldNames) + ") VALUES ("
				+ Joiner.on(", ").join(Collections2.transform(fieldNames, f -> "?")) + ")";
		// Answers the update count, 1 for the inserted row.
		return new ManagedStatement(sql, ImmutableList.copyOf(values)).executeUpdate(conn);
	}

	/** The AUTO_INCREMENT id of the last row inserted on this connection (0 when there is none). */
	protected long lastInsertId(Connection conn) throws SQLException {
		// LAST_INSERT_ID is kept per connection, so this must run on the connection that did the
		// insert.
		return new ManagedStatement("SELECT LAST_INSERT_ID()").executeQuery(conn, rs -> rs.next() ? rs.getLong(1) : 0L);
	}
}

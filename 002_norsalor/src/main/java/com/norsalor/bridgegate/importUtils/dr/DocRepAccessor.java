package com.norsalor.bridgegate.importUtils.dr;

import com.norsalor.bridgegate.db.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Base of the accessors that read a document standards repository (EDI, HL7, SEF files).
 */
public abstract class DocRepAccessor {

	/** Closes the statement, the connection (back to its pool) and the result set, ignoring failures. */
	protected void close(Statement stmt, Connection conn, ResultSet rs) {
		// The argument order differs: this method takes statement, connection, result set, while
		// DBUtils gets result set, statement, connection.
		DBUtils.closeDBObjects(rs, stmt, conn);
	}
}

package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.DataCollectorProtector;
import com.norsalor.bridgegate.datatypes.DatabaseDataType;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the SQL commands of a database output (built by DatabaseDataType, separated by
 * DatabaseDataType.CMD_DELIM) to a database and counts what they did. A command may carry
 * " -- BG_PRESELECT_SQL select" (the row is unchanged when the select finds it) and
 * " -- FLIPPED_SQL other" (run when an insert fails or an update changes no row). A command
 * "STATEMENT,procedure,arg,..." calls a stored procedure. Errors are collected as text; with one
 * transaction the work is committed or rolled back by closeConnection.
 */
public class DbWriter implements IWorker {
	private static final String PRESELECT = " -- BG_PRESELECT_SQL ";
	private static final String FLIPPED = " -- FLIPPED_SQL ";
	private static final String SUPPRESSED = "/*NULL RECORDS SUPPRESSED*/";

	private final List errorList;
	private final Map attributeMap;
	private final DataCollectorProtector source;
	private final boolean oneTrans;
	private final boolean stopOnErr;
	private Connection connection;
	private int insertCount, updateCount, deleteCount, unchangedCount, ignoredCount;

	/** A writer on an open connection, for commands given through execDbCommand. */
	public DbWriter(Connection connection, ArrayList errorList, Map attributeMap) {
		this(errorList, attributeMap, null, false, false, connection);
	}

	/** A worker that writes the commands it takes from the shared source. */
	public DbWriter(List errorList, Map attributeMap, DataCollectorProtector source, boolean oneTrans,
			boolean stopOnErr, Connection connection) {
		this.errorList = errorList;
		this.attributeMap = attributeMap;
		this.source = source;
		this.oneTrans = oneTrans;
		this.stopOnErr = stopOnErr;
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** Forgets the connection without closing it (it was handed to another writer). */
	public void clearConnection() {
		connection = null;
	}

	@Override
	public void execute() {
		try {
			if (connection == null) {
				connection = DBPool.getConnection(attributeMap);
			}
			// With oneTrans, auto-commit is off and every command joins one transaction that
			// closeConnection ends; otherwise each statement commits at once.
			connection.setAutoCommit(!oneTrans);
			Object next;
			while ((next = source.getNext()) != null) {
				execDbCommand(next.toString());
				// With stopOnErr, no further text is taken once the error list holds anything.
				if (stopOnErr && !errorList.isEmpty()) {
					break;
				}
			}
		} catch (Exception e) {
			// A failure to connect or to take the next text ends the loop and is recorded as text,
			// not thrown.
			addError(e.getMessage());
		}
	}

	/** Runs each command of the text. */
	public void execDbCommand(String commands) {
		// split reads CMD_DELIM as a regular expression.
		for (String command : commands.split(DatabaseDataType.CMD_DELIM)) {
			String cmd = command.trim();
			if (cmd.isEmpty()) {
				continue;
			}
			// Suppressed commands are counted as ignored and never run.
			if (cmd.startsWith(SUPPRESSED)) {
				ignoredCount++;
				continue;
			}
			try {
				run(cmd);
			} catch (SQLException e) {
				addError(e.getMessage() + " : " + cmd);
				// With stopOnErr the rest of this text is skipped; otherwise the error is recorded
				// and the next command runs.
				if (stopOnErr) {
					return;
				}
			}
		}
	}

	private void run(String cmd) throws SQLException {
		String flipped = null;
		// The flipped part is cut off first, so a preselect written before it stays with the main
		// command.
		int f = cmd.indexOf(FLIPPED);
		if (f >= 0) {
			flipped = cmd.substring(f + FLIPPED.length()).trim();
			cmd = cmd.substring(0, f).trim();
		}
		int p = cmd.indexOf(PRESELECT);
		if (p >= 0) {
			String select = stripEnd(cmd.substring(p + PRESELECT.length()));
			cmd = cmd.substring(0, p).trim();
			// If the select finds any row, neither the command nor its flipped one runs.
			if (exists(select)) {
				unchangedCount++;
				return;
			}
		}
		cmd = stripEnd(cmd);
		String verb = cmd.split("\\s+", 2)[0].toUpperCase();
		// Any other verb with a comma in the text is read as "STATEMENT,procedure,args".
		if (!verb.equals("INSERT") && !verb.equals("UPDATE") && !verb.equals("DELETE") && cmd.contains(",")) {
			callProcedure(cmd);
			return;
		}
		int rows;
		try (Statement stmt = connection.createStatement()) {
			rows = stmt.executeUpdate(cmd);
		} catch (SQLException e) {
			// A failed insert with a flipped command runs that command instead, and the insert's
			// error is not recorded.
			if (flipped != null && verb.equals("INSERT")) {
				run(flipped);
				return;
			}
			throw e;
		}
		// An update that matched no row runs the flipped command, which does its own counting.
		if (rows == 0 && flipped != null && verb.equals("UPDATE")) {
			run(flipped);
			return;
		}
		// Procedure calls and statements with other verbs add to no count.
		if (verb.equals("INSERT")) {
			insertCount += rows;
		} else if (verb.equals("UPDATE")) {
			updateCount += rows;
		} else if (verb.equals("DELETE")) {
			deleteCount += rows;
		}
	}

	private boolean exists(String select) throws SQLException {
		try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(select)) {
			return rs.next();
		}
	}

	private void callProcedure(String cmd) throws SQLException {
		// Limit 3: "STATEMENT,proc,a,b" gives "{call proc(a,b)}"; the first part is never used.
		String[] parts = cmd.split(",", 3);
		String call = "{call " + parts[1].trim() + "(" + (parts.length > 2 ? parts[2] : "") + ")}";
		try (CallableStatement stmt = connection.prepareCall(call)) {
			stmt.execute();
		}
	}

	private static String stripEnd(String sql) {
		String s = sql.trim();
		// Only one trailing semicolon is removed.
		return s.endsWith(";") ? s.substring(0, s.length() - 1) : s;
	}

	@SuppressWarnings("unchecked")
	private void addError(String message) {
		Log.debug(getClass(), "DbWriter error: " + message);
		errorList.add(message);
	}

	/** Commits (on success) or rolls back the transaction, then closes the connection. */
	public void closeConnection(boolean success) {
		if (connection == null) {
			return;
		}
		try {
			// On an auto-commit connection each statement has already committed, so there is
			// nothing to end.
			if (!connection.getAutoCommit()) {
				if (success) {
					connection.commit();
				} else {
					connection.rollback();
				}
			}
		} catch (SQLException e) {
			addError(e.getMessage());
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Log.debug(getClass(), "Could not close connection: " + e.getMessage());
			}
			// Cleared even when close fails, so a second call returns at once.
			connection = null;
		}
	}

	public List getErrorList() { return errorList; }
	public int getInsertCount() { return insertCount; }
	public int getUpdateCount() { return updateCount; }
	public int getDeleteCount() { return deleteCount; }
	public int getUnchangedCount() { return unchangedCount; }
	public int getIgnoredCount() { return ignoredCount; }
	public void setIgnoredCount(int ignoredCount) { this.ignoredCount = ignoredCount; }
}

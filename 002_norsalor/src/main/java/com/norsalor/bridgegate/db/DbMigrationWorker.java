package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * One step of the historical data migration, run on a WorkerGroup thread with its own pooled
 * connection. A plain step runs its SQL (a stored procedure call) as an update; a query step
 * keeps the first column of the first row in result_1_String. Each finished step is counted
 * through SchemaMigratorUtil.incMigrationThreadFinished.
 */
public class DbMigrationWorker implements IWorker {

	private final String sql;
	private final boolean query;

	/** The first column of the first row of a query step; null until it ran or when no row came back. */
	public volatile String result_1_String = null;

	public DbMigrationWorker(String sql) {
		this(sql, false);
	}

	public DbMigrationWorker(String sql, boolean query) {
		this.sql = sql;
		this.query = query;
	}

	@Override
	public void execute() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			stmt = conn.createStatement();
			Log.info(getClass(), "Executing history migration: " + sql);
			if (query) {
				rs = stmt.executeQuery(sql);
				// Only the first row is read; any further rows are ignored, and with no row
				// result_1_String stays null.
				if (rs.next()) {
					result_1_String = rs.getString(1);
				}
			} else {
				stmt.executeUpdate(sql);
			}
			Log.info(getClass(), "Finished Executing history migration: " + sql);
		} catch (Exception e) {
			Log.error(getClass(), "Error executing history migration: " + sql, e);
		} finally {
			DBUtils.closeDBObjects(rs, stmt, conn);
			// The step is counted in finally, so a step that failed, even one that got no
			// connection, still counts as finished.
			SchemaMigratorUtil.incMigrationThreadFinished();
		}
	}
}

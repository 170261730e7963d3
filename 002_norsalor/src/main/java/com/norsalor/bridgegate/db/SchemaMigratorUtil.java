package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchemaMigratorUtil extends Thread {
	private final BridgegatePersister bridgegatePersister;

	private static SchemaMigratorUtil migrationThread = null;
	private static String migrationStatus = "Migrating Historical Data.";
	private static boolean migrationFinished = true;
	private static int migrationThreadsFinished = 0;

	public static Long maxTransid;
	public static Long minTransid;
	public static Long maxWorkflowid;
	public static Long minWorkflowid;
	public static int schema_version = 0;

	public static boolean txnDoneForIWM = false;
	public static boolean wfDoneForIWM = false;

	public SchemaMigratorUtil(BridgegatePersister bp) {
		bridgegatePersister = bp;

	}

	public static String getMigrationStatus() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			String sql = "select table_name,rows_migrated,total_rows,SEC_TO_TIME(unix_timestamp(run_time)-unix_timestamp(start_time)) as runtime from bg_migration_status";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// The status text is rebuilt from the heading on every call, with one line per row of
			// bg_migration_status appended below.
			migrationStatus = "Schema Version 8.x migration to 9.0 in progress.<br>";
			while (rs.next()) {
				String tbl_name = rs.getString(1);
				Long rows_migrated = rs.getLong(2);
				Long total_rows = rs.getLong(3);
				String rtime = rs.getString(4);
				// With total_rows of zero the double division gives NaN or Infinity rather than
				// throwing, so the cast still yields a value and the check below replaces it with
				// 100. Example: 2,500 of 10,000 rows gives 25.
				Long percent = (long) (((double) rows_migrated / (double) total_rows) * 100);
				if (total_rows == 0) {
					percent = (long) 100;
				}
				migrationStatus += "Migration of " + tbl_name + " is " + percent + "% Complete. Rows migrated="
						+ TextUtil.formatNumber(rows_migrated) + " Total rows=" + TextUtil.formatNumber(total_rows) + " Migration Time=" + rtime
						+ "<br>";
				// Each status row is also checked against the incomplete-workflow thresholds, so
				// polling the status is what can set txnDoneForIWM and wfDoneForIWM.
				checkIWMMigrated(tbl_name, rows_migrated, total_rows);
			}
		} catch (Exception e) {
			new BridgeGateException("Error adding Functions and StoreProcs", e);
			Log.error(SchemaMigratorUtil.class, e);
		} finally {
			DBUtils.closeDBObjects(rs, stmt, conn);
		}

		return migrationStatus;
	}

	public static void incMigrationThreadFinished() {
		synchronized (migrationStatus) {
			migrationThreadsFinished++;
		}
	}

	public static boolean isMigrationFinished() {
		return migrationFinished;
	}

	// Marks the transaction or workflow table as far enough along for incomplete-workflow handling
	private static void checkIWMMigrated(String tbl_name, Long rows_migrated, Long total_rows) {
		try {
			if (migrationFinished
					|| ("bg_transaction".equalsIgnoreCase(tbl_name) && (rows_migrated >= 10000 || rows_migrated.equals(total_rows)))) {
				txnDoneForIWM = true;
			} else if (migrationFinished
					|| ("bg_workflow".equalsIgnoreCase(tbl_name) && (rows_migrated >= 30000 || rows_migrated.equals(total_rows)))) {
				wfDoneForIWM = true;
			}
		} catch (Exception ex) {
			Log.error(SchemaMigratorUtil.class, " checkIWMMigrated() error checking IWM txn and wf migration completed. ", ex);
		}
	}

	public static boolean isIncompleteWorkflowMigrationFinished() {
		// Both tables must pass their thresholds unless the whole migration is already marked
		// finished.
		return migrationFinished || (txnDoneForIWM && wfDoneForIWM);
	}

	/**
	 * This method compare functions/Procedures we created and functions/procedures exists in database
	 * if missed functions are found then it will recreate.
	 */
	public void verifyFunctionsAndStoredProcs() {
		verifyFunctionsAndStoredProcs(false);
	}

	/**
	 * Force to rebuild all the Stored Procedures and Functions when force is set,
	 * otherwise rebuild them only if some are missing.
	 */
	public void verifyFunctionsAndStoredProcs(boolean force) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			if (force) {
				Log.info(getClass(), "Recreating Functions and Stored Procedures.");
				// 9999 is passed as the schema version so that updateSchema rebuilds every
				// function and procedure, whatever is already present.
				updateSchema(conn, 9999);
			} else {
				// Only routines in the bridgegate schema are listed. Names are trimmed so they
				// compare exactly against the list below.
				String sql = "SELECT SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE (ROUTINE_TYPE=\"PROCEDURE\" or ROUTINE_TYPE=\"FUNCTION\") AND ROUTINE_SCHEMA=\"bridgegate\"";
				Log.debug(getClass(), sql);
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);

				List<String> dbListed = new ArrayList<String>();
				while (rs.next()) {
					dbListed.add(rs.getString("SPECIFIC_NAME").trim());
				}
				List<String> checkList = new ArrayList<String>(Arrays.asList("getNextSequence", "get_account_from_xref", "get_adapter_type_from_xref",
						"get_name_from_xref", "get_status_from_xref", "get_wf_group_from_xref", "get_wf_item_type_from_xref", "get_xref_account_id",
						"get_xref_adapter_type", "get_xref_name", "get_xref_status", "get_xref_wf_group", "get_xref_wf_item_type", "incr", "nextseq",
						"verifyseq"));
				// Whatever remains after removing the names found in the database is missing. Any
				// missing name triggers a full rebuild, not a rebuild of just that one.
				checkList.removeAll(dbListed);
				if (checkList.size() > 0) {
					Log.info(getClass(), "Missed Function & Stored Procedures are " + checkList.toString());
					updateSchema(conn, 9999);
				} else {
					Log.info(getClass(), "Function & Stored Procedures are verified.");
				}
			}
		} catch (Exception e) {
			new BridgeGateException("Error adding Functions and StoreProcs", e);
			Log.error(getClass(), e);
		} finally {
			// This message is logged on every exit, including after an error.
			Log.info(getClass(), "***** Functions and Stored Procs added *****");
			DBUtils.closeDBObjects(rs, stmt, conn);
		}

	}

}

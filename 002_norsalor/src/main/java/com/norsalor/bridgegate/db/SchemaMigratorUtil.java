/*
 * Brings a BridgeGate database from stored schema number 137 or later up to the newest one, and
 * carries the 8.x-to-9.0 copy of historical rows. migrateDBSchema parses the integer after the
 * last underscore of bg_schema_version once, and that one value picks which version blocks run in
 * this pass; the version each block writes only matters for the next start. The column, index and
 * table helpers consult information_schema first and log rather than throw. run(), on a second
 * instance started as a thread, runs the migrate* stored procedures on a WorkerGroup and then
 * drops the *_8 tables. Static fields carry its ids, progress text and finished flag to the status
 * methods.
 */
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
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.oam.TemplateArchiveManager;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import com.google.common.base.Preconditions;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.util.FileUtil;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Iterator;
import com.google.common.collect.Maps;

/**
 * Runs the database schema migration. Every step is guarded by "versionNum <= N", so an older
 * database passes through every later step in order. Each step writes its new version only after
 * its own work succeeds. On failure the process exits, which leaves the stored version at the last
 * completed step, so the next start resumes from there. The class is also a Thread so that it can
 * start a background instance of itself.
 *
 * A thread that copies historical data out of the bg_*_8 tables, updates the schema version and
 * then drops those tables. Progress is reported through static fields shared by all instances.
 *
 * Migrates the BridgeGate database schema.
 */
public class SchemaMigratorUtil extends Thread {
	/**
	 * Used for its quote() method, which turns ids and names into SQL literals for the
	 * concatenated statements, and in a few log calls for its class. The background instance is
	 * built with null; its run() path never touches this field, so only the instance that calls
	 * migrateDBSchema needs a real persister.
	 */
	private final BridgegatePersister bridgegatePersister;

	/**
	 * Keeps the thread created near the end of the 8.x path. It is assigned once per
	 * migrateDBSchema call that reaches that point, and started right away.
	 */
	private static SchemaMigratorUtil migrationThread = null;
	/**
	 * Progress text for callers. getMigrationStatus rebuilds it from bg_migration_status on each
	 * call, and run() overwrites it with a final message. The same field is the lock object for
	 * incMigrationThreadFinished and for the finally block of run().
	 */
	private static String migrationStatus = "Migrating Historical Data.";
	/**
	 * Starts true, so a database that needs no historical copy reports finished from the outset.
	 * migrateDBSchema clears it when the ≤151 block runs or when the 8.x copy branch is taken.
	 * Only run() sets it back, in a finally block that runs even when the copy fails.
	 */
	private static boolean migrationFinished = true;
	/**
	 * Count raised by incMigrationThreadFinished while it holds the status lock; nothing in this
	 * class resets it.
	 */
	private static int migrationThreadsFinished = 0;

	/**
	 * Id bounds read from bg_transaction_8 and bg_workflow_8 before the background thread starts;
	 * run() splices them into the migrateTransactions, migrateWorkflows and migrateUpdateParentID
	 * calls. They stay null when migrationCompleted already holds, and run() then skips every call
	 * that uses them, because it tests migrationCompleted again.
	 */
	public static Long maxTransid;
	public static Long minTransid;
	public static Long maxWorkflowid;
	public static Long minWorkflowid;
	/**
	 * Holds the number parsed at the start of migrateDBSchema. It keeps the pre-migration value
	 * even after the blocks store newer ones, since nothing assigns it again.
	 */
	public static int schema_version = 0;

	/**
	 * Set to true by checkIWMMigrated once enough transaction or workflow rows have been copied;
	 * both feed isIncompleteWorkflowMigrationFinished. This class only sets them and never clears
	 * them.
	 */
	public static boolean txnDoneForIWM = false;
	public static boolean wfDoneForIWM = false;

	/**
	 * The persister given here supplies quote() for all literal building in migrateDBSchema and
	 * its helpers; a null one is only workable for an instance that just runs run().
	 */
	public SchemaMigratorUtil(BridgegatePersister bp) {
		bridgegatePersister = bp;

	}

	/**
	 * Reads every bg_migration_status row and rebuilds the status text, one line per table, each
	 * ending in <br>, then returns it. Each row also goes through checkIWMMigrated, so polling
	 * this method is what advances the IWM flags. If getting the connection or running the query
	 * fails, the error is logged and the text from the previous call is returned.
	 */
	public static String getMigrationStatus() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			// SEC_TO_TIME turns the difference of the two unix timestamps into an hh:mm:ss value,
			// so runtime is the elapsed time of each table's copy so far.
			String sql = "select table_name,rows_migrated,total_rows,SEC_TO_TIME(unix_timestamp(run_time)-unix_timestamp(start_time)) as runtime from bg_migration_status";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// The header replaces all earlier text, so a table whose row leaves
			// bg_migration_status drops out of the status on the next call.
			migrationStatus = "Schema Version 8.x migration to 9.0 in progress.<br>";
			while (rs.next()) {
				String tbl_name = rs.getString(1);
				Long rows_migrated = rs.getLong(2);
				Long total_rows = rs.getLong(3);
				String rtime = rs.getString(4);
				// Example: 2500 of 10000 rows gives 0.25 * 100 = 25. With total_rows 0 the double
				// division gives NaN or infinity, and the check below forces the value to 100 for
				// an empty table.
				Long percent = (long) (((double) rows_migrated / (double) total_rows) * 100);
				if (total_rows == 0) {
					percent = (long) 100;
				}
				// formatNumber renders the two counts for display; the <br> separators put one
				// table per line when the text is shown as HTML.
				migrationStatus += "Migration of " + tbl_name + " is " + percent + "% Complete. Rows migrated="
						+ TextUtil.formatNumber(rows_migrated) + " Total rows=" + TextUtil.formatNumber(total_rows) + " Migration Time=" + rtime
						+ "<br>";
				// Uses the same numbers just shown, so the IWM readiness flags move in step with
				// the visible progress.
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

	/**
	 * Locks on the String object that migrationStatus holds at that moment before incrementing the
	 * counter.
	 */
	public static void incMigrationThreadFinished() {
		synchronized (migrationStatus) {
			migrationThreadsFinished++;
		}
	}

	/**
	 * False from the moment migrateDBSchema starts 9.0 data work until run() finishes; true at
	 * every other time.
	 */
	public static boolean isMigrationFinished() {
		return migrationFinished;
	}

	// Marks the transaction or workflow table as far enough along for incomplete-workflow handling
	private static void checkIWMMigrated(String tbl_name, Long rows_migrated, Long total_rows) {
		// Row thresholds: bg_transaction counts as ready at 10000 copied rows or when all its rows
		// are copied, bg_workflow at 30000 or all rows. Example: a bg_transaction row with 12000
		// of 400000 copied sets txnDoneForIWM. When migrationFinished is already true the first
		// branch is taken for any table; isIncompleteWorkflowMigrationFinished then returns true
		// regardless of the flags.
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

	/**
	 * True once the whole copy is done, or earlier when both per-table flags are set, so it can
	 * turn true while run() is still copying.
	 */
	public static boolean isIncompleteWorkflowMigrationFinished() {
		return migrationFinished || (txnDoneForIWM && wfDoneForIWM);
	}

	/**
	 * This method compare functions/Procedures we created and functions/procedures exists in database
	 * if missed functions are found then it will recreate.
	 */
	public void verifyFunctionsAndStoredProcs() {
		// Check-only form: the routines are rebuilt only if at least one expected name is absent.
		verifyFunctionsAndStoredProcs(false);
	}

	/**
	 * Force to rebuild all the Stored Procedures and Functions when force is set,
	 * otherwise rebuild them only if some are missing.
	 */
	public void verifyFunctionsAndStoredProcs(boolean force) {
		// With force set, script 9999 is applied at once without looking at the database;
		// otherwise the routine names in the bridgegate schema are listed and compared with a
		// fixed set of sixteen. Any error is logged and swallowed, so callers such as the ≤203
		// block still go on to write their version.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			if (force) {
				Log.info(getClass(), "Recreating Functions and Stored Procedures.");
				updateSchema(conn, 9999);
			} else {
				// The schema name is the literal bridgegate rather than DATABASE(), so this lookup
				// only finds routines in a schema of that name.
				String sql = "SELECT SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE (ROUTINE_TYPE=\"PROCEDURE\" or ROUTINE_TYPE=\"FUNCTION\") AND ROUTINE_SCHEMA=\"bridgegate\"";
				Log.debug(getClass(), sql);
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);

				List<String> dbListed = new ArrayList<String>();
				while (rs.next()) {
					// trim keeps padding in the stored name from defeating the exact comparison
					// below.
					dbListed.add(rs.getString("SPECIFIC_NAME").trim());
				}
				// The comparison is exact and case-sensitive, so a routine stored under different
				// letter case counts as missing.
				List<String> checkList = new ArrayList<String>(Arrays.asList("getNextSequence", "get_account_from_xref", "get_adapter_type_from_xref",
						"get_name_from_xref", "get_status_from_xref", "get_wf_group_from_xref", "get_wf_item_type_from_xref", "get_xref_account_id",
						"get_xref_adapter_type", "get_xref_name", "get_xref_status", "get_xref_wf_group", "get_xref_wf_item_type", "incr", "nextseq",
						"verifyseq"));
				// removeAll leaves only the expected names the database lacks; one missing name is
				// enough to run the whole 9999 script again, not only that routine.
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
			// This banner is logged on every path, including check-only runs that changed nothing
			// and runs that failed.
			Log.info(getClass(), "***** Functions and Stored Procs added *****");
			DBUtils.closeDBObjects(rs, stmt, conn);
		}

	}

    /**
     * Runs on one pooled connection. versionNum is read once and never updated, so the writes to
     * bg_schema_version inside this method do not change which later blocks run in this pass.
     * Blocks that end in System.exit stop the JVM there, so no later block runs on those paths.
     */
    public void migrateDBSchema() {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = DBPool.getConnection();
            // Most blocks pass their own SQL through this statement's execute(String) and
            // executeUpdate(String), directly or via executeMigrationSQL; the SELECT 1 it is
            // prepared with is never executed. Several blocks later reassign stmt to a prepared
            // query, and every block after that works through the newer object.
            stmt = conn.prepareStatement("SELECT 1");

            // verify schema version in db
            int versionNum = 0;
            try {
                // Example: a stored 9.0_162 parses to 162 and 8.0_170 to 170, since only the
                // digits after the last underscore count. An empty table or an unparseable value
                // gives 0, which the ≤136 test turns into an exit; an unreadable table throws and
                // exits here.
                versionNum = getSchemaVersionNumber(conn);
            } catch (BridgeGateException be) {
                versionNum = 0;
                System.exit(-1);
                return;
            }

            //saves the last schema version number
            SchemaMigratorUtil.schema_version = versionNum;

            //db version numbers below 8.0 not supported
            if (versionNum <= 136) {
                // Numbers of 136 and below end the process; this method has no path that migrates
                // such a database.
                Log.error(this.getClass(), "*************************************************************************");
                Log.info(this.getClass(), "Unable to perform schema mirgration. Verify you have a min version of BridgeGate 8.0  Version=" + versionNum);
                Log.error(this.getClass(), "*************************************************************************");

                System.exit(-1);
            }

            // apply incremental changes to schema
            if (versionNum <= 137) {

                try {
                    Log.info(this.getClass(), "Performing Database schema migration..137! Please wait...");

                    executeMigrationSQL(stmt, "ALTER TABLE QRTZ_FIRED_TRIGGERS ADD COLUMN SCHED_TIME BIGINT(13) NOT NULL", "Adding SCHED_TIME field to QRTZ_FIRED_TRIGGERS table");
                    // Writing 138 makes the ≤138 block the first one to run on the next start. The
                    // ALTER above has no existence check, so it relies on this write to keep it
                    // from running twice.
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_138'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 138: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 138) {

                try {
                    Log.info(this.getClass(), "Performing Database schema migration..138! Please wait...");
                    // Both changes sit in one ALTER, so they succeed or fail together; a failure
                    // throws out of executeMigrationSQL and exits before 139 is written.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_transaction_link MODIFY LINK_DATE DATETIME DEFAULT NULL,  ADD INDEX ROOT_TRANS_IDX (ROOT_TRANS_ID ASC)", "Adding Index for bg_transaction_link table");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_139'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 139: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            // No block tests 139 or 140, so a database stored at 139, 140 or 141 enters this one.
            if (versionNum <= 141) {

                try {
                    Log.info(this.getClass(), "Performing Database schema migration..141! Please wait...");

                    boolean emailExists = false;

                    try {
                        // Probe for the EMAIL column: a missing column makes the query throw,
                        // which is logged at debug level and leaves emailExists false. emailExists
                        // turns true only when the query also returns a row, so an empty
                        // bg_portal_user table leaves it false too.
                        String sql = "SELECT EMAIL from bg_portal_user limit 1";
                        // From here on stmt is this probe statement; the rest of this block and
                        // every later block pass their SQL through it until it is reassigned
                        // again.
                        stmt = conn.prepareStatement(sql);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            emailExists = true;
                        }
                    } catch (Exception sqlE) {
                        Log.debug(this.getClass(), " Error: ", sqlE);
                    }
                    if (!emailExists) {
                        // Runs only when the probe did not confirm the column; a failure here
                        // exits before 142 is written.
                        executeMigrationSQL(stmt, "ALTER TABLE `bg_portal_user` ADD COLUMN `EMAIL` varchar(100)", "Adding EMAIL for bg_portal_user table");
                    }
                    try {
                        // The drop runs with logExceptions false, so a missing index is not an
                        // error; dropping first lets the add below work on a database that already
                        // has EMAIL_IDX.
                        executeMigrationSQL(stmt, "ALTER TABLE `bg_portal_user` DROP INDEX `EMAIL_IDX`", "Dropping Index for bg_portal_user table", false);
                    } catch (Exception sqlE) {
                        Log.debug(this.getClass(), " Error: ", sqlE);
                    }
                    // logExceptions is false here too, so a failed index add stays silent and 142
                    // is still written.
                    executeMigrationSQL(stmt, "ALTER TABLE `bg_portal_user` ADD INDEX EMAIL_IDX (EMAIL)", "Adding Index for bg_portal_user table", false);

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_142'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 142: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 142) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..142! Please wait...");
                    // All five columns are added in one ALTER, so a database that already has any
                    // one of them fails the whole statement and exits before 143 is written.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_portal_user ADD COLUMN PWD_RESET TINYINT(1) NULL  AFTER EMAIL , ADD COLUMN PWD_EXPIRY INT(10) NULL  AFTER PWD_RESET  , ADD COLUMN PWD_EXPIRES TINYINT(1) NULL  AFTER PWD_EXPIRY  , ADD COLUMN LOGIN_DATE DATE NULL  AFTER PWD_EXPIRY  , ADD COLUMN PWD_CHANGED DATE NULL  AFTER LOGIN_DATE", "Adding fields for password control to bg_portal_user table");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_143'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 143: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 143) {
                PreparedStatement stmt1 = null;
                ResultSet rs1 = null;
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..143! Please wait...");

                    // Registers permission 47 by its fixed ID; any failure here exits before 144
                    // is written.
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (47, 'FOLDER_FULL_RIGHTS')", "Adding Folder Full right");

                    // Users holding any of permissions 8, 9, 12, 40 or 41 are collected; distinct
                    // keeps one row per user.
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id in ('8','9','12','40','41')";
                    Log.debug(this.getClass(), sql1);

                    // A second statement is needed because stmt carries the writes inside the loop
                    // while rs1 is still being read.
                    stmt1 = conn.prepareStatement(sql1);
                    rs1 = stmt1.executeQuery();

                    while (rs1.next()) {
                        String userId = rs1.getString(1);
                        // Delete then insert leaves exactly one permission-47 row per selected
                        // user, even when the block runs again after a crash.
                        executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (47)", "Clearing existing bg Folder rights to avoid dupes");
                        executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'47',CURRENT_TIMESTAMP)", "Adding bg Folder Full right");
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_144'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);
                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 144: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                } finally {
                    try {
                        if (rs1 != null) {
                            rs1.close();
                        }
                        if (stmt1 != null) {
                            stmt1.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (versionNum <= 144) {
                try {
                    // Only the version moves here; nextseq, named in the log, is one of the
                    // routines checked by verifyFunctionsAndStoredProcs after the 8.x blocks.
                    Log.info(bridgegatePersister.getClass(), "Performing Database schema migration..updating nextseq function...");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_145'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 145 where version <= 144: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 145) {
                try {
                    Log.info(bridgegatePersister.getClass(), "Performing Database schema migration..updating bg_service_history index...");
                    // count(*) returns exactly one row even when nothing matches, so rs.next() can
                    // be called without testing its result before CNT is read. DATABASE() limits
                    // the lookup to the current schema.
                    String sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_NAME=\"bg_service_history\" AND INDEX_NAME=\"groupby_idx\" AND table_schema = DATABASE()";
                    Log.debug(this.getClass(), sql);

                    stmt = conn.prepareStatement(sql);
                    rs = stmt.executeQuery();
                    rs.next();
                    int size = rs.getInt("CNT");

                    // A count of zero means no matching index rows, so the index is created
                    // through a separate Statement.
                    if (size <= 0) {
                        Statement createIdx = null;

                        try {
                            createIdx = conn.createStatement();
                            createIdx.execute("CREATE INDEX `GROUPBY_IDX` ON `bg_service_history` (`ACCOUNT`,`WF_GROUP`,`WF_NAME`,`SERVICE_NAME`,`DATE_TIME`)");
                        } catch (SQLException e) {
                            BridgeGateException be = new BridgeGateException("Error migrating database (CREATE INDEX `GROUPBY_IDX` ON `bg_service_history`)", e);
                            Log.error(this.getClass(), "Error creating SEQ_IDX index", e);
                        } finally {
                            if (createIdx != null) {
                                createIdx.close();
                            }
                        }

                    } else
                        Log.info(this.getClass(), "Index already exists.");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_146'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 146 where version <= 145: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 146) {
                try {
                    Log.info(bridgegatePersister.getClass(), "Performing Database schema migration..creating bg_system_schedules...");
                    // Same one-row count pattern against INFORMATION_SCHEMA.TABLES. All seeding
                    // below runs only when the table did not exist, so an existing
                    // bg_system_schedules keeps whatever rows it already has.
                    String sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=\"bg_system_schedules\" AND table_schema = DATABASE()";
                    Log.debug(this.getClass(), sql);

                    stmt = conn.prepareStatement(sql);
                    rs = stmt.executeQuery();
                    rs.next();
                    int size = rs.getInt("CNT");

                    if (size <= 0) {
                        Statement statement = null;

                        try {
                            // The table is keyed by schedule name; later blocks address rows with
                            // WHERE name=..., and a second insert of the same name fails instead
                            // of duplicating.
                            sql = "CREATE TABLE `bg_system_schedules` (\n"
                                    + "  `name` varchar(100) NOT NULL,\n"
                                    + "  `enabled` tinyint(1) DEFAULT NULL,\n"
                                    + "  `run_time` varchar(6) DEFAULT NULL,\n"
                                    + "  `retention_days` int(6) DEFAULT NULL,\n"
                                    + "  `min_rows` int(25) DEFAULT NULL,\n"
                                    + "  `zip_password` blob,\n"
                                    + "  `interval_qty` int(4) DEFAULT NULL,\n"
                                    + "  `interval_unit` varchar(50) DEFAULT NULL,\n"
                                    + "  `day_of_month` int(2) DEFAULT NULL,\n"
                                    + "  `day_of_week` int(2) DEFAULT NULL,\n"
                                    + "  `week_of_month` int(2) DEFAULT NULL,\n"
                                    + "  `month_of_year` int(2) DEFAULT NULL,\n"
                                    + "  `priority` int(4) DEFAULT '0',\n"
                                    + "  `real_time` tinyint(1) DEFAULT '0',\n"
                                    + "  `concurrent` tinyint(1) DEFAULT '0',\n"
                                    + "  `cron_string` varchar(80) DEFAULT NULL,\n"
                                    + "  `bg_timestamp` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                                    + "  PRIMARY KEY (`name`),\n"
                                    + "  KEY `BG_TIMESTAMP_IDX` (`bg_timestamp`)\n"
                                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8\n";

                            statement = conn.createStatement();
                            statement.execute(sql);

                            BridgeGateController bc = BridgeGateController.getInstance();
                            int enabled = 1;
                            // Run time for Database Backup: the configured value if set; else
                            // 02:00 when the install is flagged as having system schedules; else
                            // none. Example: no configured time with the flag set gives 02:00 and
                            // enabled 1.
                            String time = (bc.getDBHistoryRunTime() != null) ? bc.getDBHistoryRunTime() : null;
                            if (time == null && bc.isCDInstallWithSystemScheds()) {
                                time = "02:00";
                            }
                            // With no time the schedule is stored disabled and time stays null;
                            // StringBuilder.append(null) writes the word null, which MySQL reads
                            // as SQL NULL in the VALUES list.
                            if (time == null) {
                                enabled = 0;
                            } else {
                                // Only a real time is quoted, so the null case above stays an
                                // unquoted NULL.
                                time = bridgegatePersister.quote(time);
                            }
                            try {
                                String zipPassword = bc.getDBHistoryZipPwd();
                                StringBuilder query = new StringBuilder();
                                // VALUES order: name, enabled, run_time, retention_days from
                                // getDBHistoryPeriod, min_rows '0', then zip_password appended
                                // below, then the fixed one-DAY interval tail.
                                query.append("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES(").append("'Database Backup',").append(enabled).append(",").append(time).append(",").append(bc.getDBHistoryPeriod()).append(",").append("'0',");
                                if ((zipPassword != null) && (!zipPassword.isEmpty())) {
                                    // A non-empty zip password is stored as MySQL AES_ENCRYPT
                                    // output over the quoted password and key strings; an absent
                                    // or empty one stores NULL. Both branches end with a comma so
                                    // the tail lines up.
                                    query.append("AES_ENCRYPT(").append(bridgegatePersister.quote(zipPassword)).append(",").append(bridgegatePersister.quote("AES_KEY_PLACEHOLDER")).append("), ");
                                } else {
                                    query.append("NULL,");
                                }
                                query.append("'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");

                                statement.execute(query.toString());
                            } catch (Exception e) {
                                // Each schedule insert has its own catch, so a failed row only
                                // prints a stack trace and the next schedule is still tried.
                                e.printStackTrace();
                            }

                            // enabled and time are recomputed for Data Retention from the
                            // data-history settings, with 01:00 as the default under the same
                            // flag.
                            enabled = 1;
                            time = (bc.getDataHistoryRunTime() != null) ? bc.getDataHistoryRunTime() : null;
                            if (time == null && bc.isCDInstallWithSystemScheds()) {
                                time = "01:00";
                            }
                            if (time == null) {
                                enabled = 0;
                            } else {
                                time = bridgegatePersister.quote(time);
                            }
                            try {
                                String zipPassword = bc.getDataHistoryZipPwd();
                                StringBuilder query = new StringBuilder();
                                query.append("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES(").append("'Data Retention',").append(enabled).append(",").append(time).append(",").append(bc.getDataRetentionPeriod()).append(",").append("'0',");

                                if ((zipPassword != null) && (!zipPassword.isEmpty())) {
                                    query.append("AES_ENCRYPT(").append(bridgegatePersister.quote(zipPassword)).append(",").append(bridgegatePersister.quote("AES_KEY_PLACEHOLDER")).append("), ");
                                } else {
                                    query.append("NULL,");
                                }
                                query.append("'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");

                                statement.execute(query.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // These eight rows reuse enabled and time as left by the Data
                            // Retention logic and share one try, so the first failing insert skips
                            // the rest of the group. Retention comes from controller constants or
                            // getters; three rows, including Server Stats and User Interaction
                            // History, use the transaction retention period.
                            try {
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('BAM Event History'," + enabled + "," + time + "," + BridgeGateController.BAMEventHistoryRetentionDays + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('BAM Adapter History'," + enabled + "," + time + "," + BridgeGateController.BAMAdapterRetentionDays + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('BridgeGate Connect History'," + enabled + "," + time + "," + bc.getDBConnectRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Cloud History'," + enabled + "," + time + "," + bc.getDBCloudRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Data Depot History'," + enabled + "," + time + "," + bc.getDBDataDepotRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('User Interaction History'," + enabled + "," + time + "," + bc.getDBTransactionRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Server Stats History'," + enabled + "," + time + "," + bc.getDBTransactionRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                                statement.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Database Transaction History'," + enabled + "," + time + "," + bc.getDBTransactionRetentionPeriod() + ",'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Renames history rows recorded under the older schedule names to
                                // the names seeded above, so past runs appear under the new
                                // schedules.
                                statement.execute("UPDATE `bg_schedule_history` set SCHEDULE_NAME = 'Data Retention' where SCHEDULE_NAME = 'BridgeGate Data Archive Schedule' ");
                                statement.execute("UPDATE `bg_schedule_history` set SCHEDULE_NAME = 'Database Backup' where SCHEDULE_NAME = 'BridgeGate DB Backup Schedule' ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (SQLException e) {
                            BridgeGateException be = new BridgeGateException("Error migrating database (CREATE TABLE `bg_system_schedules`)", e);
                            Log.error(this.getClass(), "Error creating  TABLE `bg_system_schedules`", e);
                        } finally {
                            // Only the Statement is passed for closing; conn stays open for the
                            // following blocks.
                            DBUtils.closeDBObjects(null, statement, null);
                        }
                    } else
                        Log.info(this.getClass(), "TABLE `bg_system_schedules` already exists.");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_147'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 147 where version <= 146: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }


            if (versionNum <= 147) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..147! Please wait...");
                    // Single ALTER with no existence check; a column already present makes it fail
                    // and exit before 148 is written.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_server_stats ADD COLUMN SYSTEM_TOTAL_TRANSACTIONS BIGINT(20) NOT NULL  AFTER ACTIVE_SCHEDULES", "Adding fields for transaction count between snapshots to bg_portal_user table");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_148'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 148 where version <= 147: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 148) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..148! Please wait...");

                    // Deleting ID 48 first means a rerun replaces the row rather than adding a
                    // second one with the same ID.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 48", "Clearing existing FTP Admin Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (48, 'FTP_ADMIN_RIGHTS')", "Adding FTP Admin Right as number 48");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new FTP Admin Rights)! Please wait...");
                    // Holders of permission 3, which the log text calls admin users, each get
                    // permission 48.
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    // try-with-resources closes this query's statement and result set after the
                    // loop; the loop's writes go through the shared stmt on the same connection
                    // while rs1 is open.
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (48)", "Clearing existing FTP Admin Rights to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'48',CURRENT_TIMESTAMP)", "Adding FTP Admin Right");
                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_149'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 148 where version <= 148: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 149) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..149.....dropping indexes! Please wait...");

                    // Each listed table is scanned with SHOW INDEX, and only index names on that
                    // table's own list below are dropped; any other index stays.
                    String[] tables = {"bg_workflow", "bg_transaction", "bg_transaction_com",
                            "bg_udt_admin_adapter", "bg_udt_admin_system",};

                    String[] bg_workflow_indexes = {"TIME_INDEX", "ACCOUNT_IDX", "ID_INDEX", "WF_GRP_IDX", "WF_TYPE_INDEX",
                            "END_TIME_IDX", "TIME_IDX", "SIZE_IDX", "Q_IDX"};
                    String[] bg_transaction_indexes = {"OUT_REC_SIZEX", "IN_REC_SIZEX", "TRANS_TIMEX",
                            "TRANS_CNT", "WF_ID", "SITE_ID_IDX"};
                    String[] bg_transaction_com_indexes = {"TRANS_ID_IDX"};
                    String[] bg_udt_admin_adapter_indexes = {"bg_udt_admin_adapter_TRANS_ID_IDX",
                            "bg_udt_admin_adapter_ADAPTER_TYPE_IDX", "bg_udt_admin_adapter_SUCCESS_IDX",
                            "bg_udt_admin_adapter_DATASIZE_IDX",
                            "bg_udt_admin_adapter_TRANSFERTIME_IDX",
                            "bg_udt_admin_adapter_RETRIES_IDX", "bg_udt_admin_adapter_DIRECTION_IDX",
                            "bg_udt_admin_adapter_ACCOUNT_NAME_IDX",
                            "bg_udt_admin_adapter_NAME_IDX",};
                    String[] bg_udt_admin_system_indexes = {"bg_udt_admin_system_TRANS_ID_IDX",
                            "bg_udt_admin_system_HOSTNAME_IDX",
                            "bg_udt_admin_system_CPU_USED_IDX",
                            "bg_udt_admin_system_MEMORY_USED_IDX",
                            "bg_udt_admin_system_ACTIVE_TRANSACTIONS_IDX",
                            "bg_udt_admin_system_ACTIVE_SCHEDULES_IDX",
                            "bg_udt_admin_system_SCHEDULER_ACTIVE_IDX"};

                    BridgeGateException lastException = null;

                    // A failure on one table is kept in lastException and the loop moves on to the
                    // others. Only the last failure is kept; it is thrown after the loop, so 150
                    // is not written.
                    for (String tableName : tables) {
                        String sql1 = "SHOW INDEX FROM " + tableName + ";";
                        Log.debug(this.getClass(), sql1);

                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {

                            StringBuilder sql2 = new StringBuilder();
                            // A set is needed because SHOW INDEX returns one row per indexed
                            // column, so a two-column index name arrives twice but must be dropped
                            // once.
                            Set<String> indexes = new HashSet<>(0);

                            while (rs1.next()) {
                                // Column 3 of SHOW INDEX output is Key_name.
                                String indexName = rs1.getString(3);
                                if ((indexName == null) || (indexName.isEmpty())) {
                                    continue;
                                }
                                Log.debug(this.getClass(), " index: " + indexName);
                                // tableName always comes from the fixed tables array, so every
                                // value meets a case here and no default branch is needed.
                                switch (tableName) {
                                    case "bg_workflow":
                                        if (Arrays.asList(bg_workflow_indexes).contains(indexName)) {
                                            indexes.add(indexName);
                                        }
                                        break;
                                    case "bg_transaction":
                                        if (Arrays.asList(bg_transaction_indexes).contains(indexName)) {
                                            indexes.add(indexName);
                                        }
                                        break;
                                    case "bg_transaction_com":
                                        if (Arrays.asList(bg_transaction_com_indexes).contains(indexName)) {
                                            indexes.add(indexName);
                                        }
                                        break;
                                    case "bg_udt_admin_adapter":
                                        if (Arrays.asList(bg_udt_admin_adapter_indexes).contains(indexName)) {
                                            indexes.add(indexName);
                                        }
                                        break;
                                    case "bg_udt_admin_system":
                                        if (Arrays.asList(bg_udt_admin_system_indexes).contains(indexName)) {
                                            indexes.add(indexName);
                                        }
                                        break;

                                }
                            }
                            // indexes is never null at this point; only the emptiness test decides
                            // whether there is anything to drop.
                            if ((indexes != null) && (!indexes.isEmpty())) {
                                try {
                                    // Builds one ALTER TABLE with a DROP INDEX per name, so all
                                    // drops for a table go out as a single statement.
                                    buildDropIndexesSql(sql2, tableName, indexes);

                                    Log.info(this.getClass(), sql2.toString());
                                    executeMigrationSQL(stmt, sql2.toString(), "Dropping select indexes from " + tableName);
                                } catch (Exception ex) {
                                    lastException = new BridgeGateException("Error dropping select indexes from " + tableName, ex);
                                }
                            }
                        }
                    }
                    if (lastException != null) {
                        throw lastException;
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_150'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    // The SUPER grant advice is printed for any failure in this block, whatever
                    // its cause.
                    Log.error(this.getClass(), "Error migrating schema.  If you are running an older version of mysql you must grant SUPER permission to the bridgegate mysql user. Run the following cmds on the mysql database and then restart bridgegate.");
                    Log.error(this.getClass(), "GRANT SUPER  ON *.* TO bridgegate@localhost  WITH GRANT OPTION;");
                    Log.error(this.getClass(), "GRANT SUPER  ON *.* TO bridgegate@\"%\"  WITH GRANT OPTION;");
                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema: " + e.getLocalizedMessage());

                    System.exit(-1);
                    return;
                }
            }

            // Runs only on a build whose major version is below 9; on 9 and later this block,
            // version 151 included, is skipped entirely.
            if ((versionNum <= 150) && (Version.getVersionInfo().major < 9)) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..150.....restore index if missing! Please wait...");

                    boolean restoreIndex = true;
                    String sql1 = "SHOW INDEX FROM bg_workflow;";
                    Log.debug(this.getClass(), sql1);

                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        // The scan stops at the first row naming WF_TYPE_INDEX, compared without
                        // regard to case.
                        while (rs1.next()) {
                            if ("WF_TYPE_INDEX".equalsIgnoreCase(rs1.getString(3))) {
                                restoreIndex = false;
                                break;
                            }
                        }
                    }

                    if (restoreIndex) {
                        // The index is built on a new thread with its own pooled connection, and
                        // this method does not wait for it. The thread name is the class's
                        // toString plus a suffix, e.g. class
                        // com.norsalor.bridgegate.db.SchemaMigratorUtil-Restore-Index.
                        new Thread(this.getClass() + "-Restore-Index") {
                            @Override
                            public void run() {

                                Connection conn151 = null;
                                PreparedStatement stmt151 = null;

                                try {
                                    String sql151 = "ALTER TABLE bg_workflow ADD INDEX `WF_TYPE_INDEX` (`WF_TYPE` ASC)";
                                    // Inside the anonymous thread this.getClass() is the anonymous
                                    // subclass, so its log lines carry that class rather than
                                    // SchemaMigratorUtil.
                                    Log.debug(this.getClass(), sql151);

                                    conn151 = DBPool.getConnection();
                                    stmt151 = conn151.prepareStatement(sql151);
                                    stmt151.executeUpdate();

                                    Log.info(this.getClass(), "Finished restoring bg_workflow WF_TYPE_INDEX");

                                    // 151 is written only after the ALTER succeeds, from this
                                    // thread, independently of the versions the main method writes
                                    // afterwards.
                                    stmt151.executeUpdate("UPDATE bg_schema_version set version = '8.0_151'");
                                    Log.info(this.getClass(), "Updating BridgeGate sequence schema to 151");
                                } catch (Exception e) {
                                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                                    Log.error(this.getClass(), e);
                                } finally {
                                    // The finally closes statement and connection on success and
                                    // failure alike.
                                    Log.info(this.getClass(), "***** Database schema migration finished *****");
                                    try {
                                        if (stmt151 != null) {
                                            stmt151.close();
                                        }
                                        if (conn151 != null) {
                                            conn151.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema.  If you are running an older version of mysql you must grant SUPER permission to the bridgegate mysql user. Run the following cmds on the mysql database and then restart bridgegate.");
                    Log.error(this.getClass(), "GRANT SUPER  ON *.* TO bridgegate@localhost  WITH GRANT OPTION;");
                    Log.error(this.getClass(), "GRANT SUPER  ON *.* TO bridgegate@\"%\"  WITH GRANT OPTION;");
                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema: " + e.getLocalizedMessage());

                    System.exit(-1);
                    return;
                }


            }

            // Runs on every start that gets this far, not behind a version test, so missing
            // routines are restored even on an up-to-date database.
            verifyFunctionsAndStoredProcs();


            if ((versionNum <= 151)) {
                // Marks the copy as running before any 9.0 work, so the status methods report
                // unfinished from here until run() completes.
                migrationFinished = false;

                try {
                    BridgeGateController controller = BridgeGateController.getInstance();
                    IncompleteWFManager migrationManager = IncompleteWFManager.getInstance();

                    // A pre-process failure exits before any 9.0 table is touched, leaving the
                    // stored version as it was.
                    migrationManager.do90MigrationPreProcess();
                } catch (Exception esql) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", esql);
                    Log.exception(this.getClass(), esql);


                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error running IncompleteWFManager do90MigrationPreProcess() where version <= 151: " + esql.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");


                    System.exit(-1);
                    return;
                }


                try {
                    // Redefines bg_timestamp without an ON UPDATE clause, so changing a schedule
                    // history row no longer changes its timestamp.
                    String alterSch = " ALTER TABLE bg_schedule_history CHANGE COLUMN `bg_timestamp` `bg_timestamp` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ;";
                    executeMigrationSQL(stmt, alterSch, "Performing Database schema migration on bg_schedule_history.");

                    // NAME is VARBINARY and UNIQUE, so names compare byte for byte and one name
                    // cannot be stored twice; the later insert ignore loads rely on that to skip
                    // duplicates.
                    String bg_xref_name_SQL = "CREATE TABLE `bg_xref_name` (" +
                            "  `ID` int(10) NOT NULL AUTO_INCREMENT," +
                            "  `NAME` VARBINARY(200) NOT NULL UNIQUE," +
                            "PRIMARY KEY (`ID`)," +
                            "  KEY `NAME_IDX` (`NAME`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                    addDatabaseTable(conn, "bg_xref_name", bg_xref_name_SQL);

                    // Script 160 is applied before 159 is written; the ≤159 block that follows
                    // still runs in this same pass, since versionNum was read at the top.
                    updateSchema(conn, 160);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_159'");
                } catch (Exception esql) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", esql);
                    Log.exception(this.getClass(), esql);


                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating 8-x to 90 schema : " + esql.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");


                    System.exit(-1);
                    return;
                }
            }
            // This block writes no version of its own: after it the stored value stays 159 until
            // the ≤160 path writes 9.0_160. Its helper calls log and swallow their own errors.
            if ((versionNum <= 159)) {

                try {
                    addDatabaseColumn(conn, "bg_cloud_branding", "USE_PORTAL_EMAIL", "tinyint(4) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_system_schedules", "active_transaction_retention_days", "int(6) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_system_schedules", "historical_transaction_retention_days", "int(6) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_backup_history", "SHOW_DATA", "tinyint(4) DEFAULT NULL");

                    // Like the schedule history change above, this removes the ON UPDATE clause
                    // from bg_system_schedules.bg_timestamp.
                    String alterSystemSch = " ALTER TABLE bg_system_schedules CHANGE COLUMN `bg_timestamp` `bg_timestamp` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ;";
                    executeMigrationSQL(stmt, alterSystemSch, "Performing Database schema migration on bg_system_schedules.");

                    // Sets one portal user's PASSWORD to MySQL AES_ENCRYPT output; with the empty
                    // description the log line reads only ..Please wait... A failure exits.
                    executeMigrationSQL(stmt, "update bg_portal_user set PASSWORD=AES_ENCRYPT('ADMIN_PASSWORD_PLACEHOLDER','AES_KEY_PLACEHOLDER') where username='adminoi';", "");

                    // Renames admin adapter Data Depot field entries to their 9.0 names; each call
                    // changes at most the first matching field row.
                    migrateDataDepotFieldsfor90(stmt, "bg_udt_admin_adapter", "ADAPTER_TYPE", "ADAPTER_TYPE_XREF");
                    migrateDataDepotFieldsfor90(stmt, "bg_udt_admin_adapter", "ACCOUNT_NAME", "ACCOUNT_ID");
                    migrateDataDepotFieldsfor90(stmt, "bg_udt_admin_adapter", "WORKFLOW_GROUP", "WORKFLOW_GROUP_XREF");
                    migrateDataDepotFieldsfor90(stmt, "bg_udt_admin_adapter", "WORKFLOW_NAME", "WORKFLOW_NAME_XREF");
                    migrateDataDepotFieldsfor90(stmt, "bg_udt_admin_adapter", "NAME", "NAME_XREF");

                    // Each index is created only when information_schema shows no index of that
                    // name on the table.
                    addDatabaseIndex(conn, "bg_workflow_8", "WF_TYPE_INDEX", "(`WF_TYPE` ASC)");
                    addDatabaseIndex(conn, "bg_bam_event_history", "BG_TIMESTAMP_IDX", "(`BG_TIMESTAMP`)");
                    addDatabaseIndex(conn, "bg_bam_event_history", "rule_search_idx", "(`rule_monitor_account`, `rule_monitor_wf_group`, `rule_monitor_workflow`)");
                    addDatabaseIndex(conn, "bg_bam_rules", "rule_status_idx", "(`rule_status`)");
                    addDatabaseIndex(conn, "bg_bam_tp_xref", "rule_id_idx", "(`ruleId`)");
                    addDatabaseIndex(conn, "bg_accounts", "account_name_idx", "(`ACCOUNT_NAME`)");

                    try {
                        // Multi-table UPDATE: derived table t1 is the Database Transaction History
                        // Purge row, whose retention_days moves into
                        // active_transaction_retention_days of the Database Backup Transaction
                        // Tables row, with historical retention set to 365 and retention_days
                        // cleared. When either row is missing nothing changes; a failure is only
                        // logged.
                        stmt.executeUpdate("UPDATE `bg_system_schedules` t2, (SELECT * FROM `bg_system_schedules` WHERE `name` ='Database Transaction History Purge') t1 SET t2.retention_days = NULL, t2.historical_transaction_retention_days = '365' , t2.active_transaction_retention_days = t1.retention_days WHERE t2.name='Database Backup Transaction Tables'");
                    } catch (Exception e) {
                        BridgeGateException be = new BridgeGateException("Error migrating database ", e);
                        Log.exception(this.getClass(), e);
                    }

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);


                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 160 where version <= 159: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");


                    System.exit(-1);
                    return;
                }
            }

            // Two outcomes: above 160 with no bg_transaction_8 left, only auto-increment floors
            // are enforced; otherwise the 8.x historical path runs and the background copy thread
            // is started. Example: version 200 without the _8 table takes the first branch,
            // version 160 always takes the second.
            if ((versionNum > 160) && !tableExists(conn, "bg_transaction_8")) {
                try {
                    // Minimum next ids: bg_transaction at least 1000001 and bg_connect_sites at
                    // least 1000; higher existing values are kept.
                    java.util.Map<String, Long> tableIdMap = ImmutableMap.of("bg_transaction", 1000001L, "bg_connect_sites", 1000L);
                    ensureAutoIncrement(conn, tableIdMap);
                } catch (Exception ee) {
                    // Failures here are logged without exiting, so the later blocks still run.
                    Log.exception(this.getClass(), ee);
                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error running ensureAutoIncrement: " + ee.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                }

            } else {
                // The background thread below starts whether or not migrationCompleted holds; when
                // it does, run() skips the copy, raises the version to 161 if still lower and
                // drops the _8 tables.
                migrationFinished = false;
                if (!migrationCompleted(conn)) {
                    boolean skipXref = false;
                    try {
                        // On an empty bg_transaction_8, max and min are SQL NULL and getLong reads
                        // them as 0.
                        String sql = "select max(trans_id),min(trans_id)  from bg_transaction_8";
                        Log.debug(this.getClass(), sql);

                        stmt = conn.prepareStatement(sql);
                        rs = stmt.executeQuery();
                        rs.next();
                        maxTransid = rs.getLong(1);
                        minTransid = rs.getLong(2);

                        // bg_transaction's AUTO_INCREMENT is set from the old table's highest id,
                        // so new ids are numbered from the 8.x range rather than from 1.
                        setAutoIncrement(conn, "bg_transaction", maxTransid);

                        sql = "select max(wf_id) ,min(wf_id)   from bg_workflow_8";
                        Log.debug(this.getClass(), sql);

                        stmt = conn.prepareStatement(sql);
                        rs = stmt.executeQuery();
                        rs.next();
                        maxWorkflowid = rs.getLong(1);
                        minWorkflowid = rs.getLong(2);

                        setAutoIncrement(conn, "bg_workflow_item", maxWorkflowid);
                        // 160 is written only after both id ranges are read and both counters set;
                        // any failure before it exits.
                        stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_160'");

                    } catch (Exception e) {
                        BridgeGateException be = new BridgeGateException("Error migrating database", e);
                        Log.exception(this.getClass(), e);


                        Log.error(this.getClass(), "*************************************************************************");
                        Log.error(this.getClass(), "Error migrating schema to 160 where version <= 160: " + e.getLocalizedMessage());
                        Log.error(this.getClass(), "*************************************************************************");


                        System.exit(-1);
                        return;
                    }

                    // Build the XREF tables from the version 8 tables; names are skipped if already populated
                    try {
                        // Example: 31 or more names already in bg_xref_name sets skipXref and
                        // skips the four name loads below; 30 or fewer lets them run. A failed
                        // count leaves skipXref false.
                        String sql = "select count(*) from bg_xref_name";
                        stmt = conn.prepareStatement(sql);
                        rs = stmt.executeQuery();
                        rs.next();
                        long recCount = rs.getLong(1);
                        if(recCount>30) {
                            skipXref=true;
                        }
                    } catch (Exception esql) {
                        Log.error(this.getClass(), "Error Checking bg_xref_name table "+ esql.getLocalizedMessage());
                    }

                    try {
                        Log.info(this.getClass(), "Building bg_xref_name table from bg_transaction_8 - Group");
                        // The group load runs whatever the count; insert ignore turns rows that
                        // break a unique key into warnings, so repeating it adds only new values.
                        // The bridgegate. prefix ties these loads to a schema of that name.
                        stmt = conn.prepareStatement("insert ignore into bg_xref_wf_group (group_name) SELECT distinct(com_group) FROM bridgegate.bg_transaction_8 ");
                        stmt.executeUpdate();
                    } catch (Exception esql) {
                        Log.error(this.getClass(), "Error Building bg_xref_name table from bg_transaction_8 - Group"+ esql.getLocalizedMessage());
                    }

                    if(!skipXref) {
                        try {
                            Log.info(this.getClass(), "Building bg_xref_name table from bg_transaction_8 - Name");
                            // Each source load has its own try, so one failing source does not
                            // stop the others; names from transactions, workflows, service history
                            // and schedule history all land in the same table.
                            stmt = conn.prepareStatement("insert ignore into bg_xref_name (name) SELECT distinct(COM_NAME) FROM bridgegate.bg_transaction_8 ");
                            stmt.executeUpdate();
                        } catch (Exception esql) {
                            Log.error(this.getClass(), "Error Building bg_xref_name table from bg_transaction_8 - Group"+ esql.getLocalizedMessage());
                        }

                        try {
                            Log.info(this.getClass(), "Building bg_xref_name table from bg_workflow_8");
                            stmt = conn.prepareStatement("insert ignore into bg_xref_name (name) SELECT distinct(name) FROM bridgegate.bg_workflow_8 ");
                            stmt.executeUpdate();
                        } catch (Exception esql) {
                            Log.error(this.getClass(), "Error Building bg_xref_name table from bg_transaction_8 - Group"+ esql.getLocalizedMessage());
                        }

                        try {
                            Log.info(this.getClass(), "Building bg_xref_name table from bg_service_history_8");
                            stmt = conn.prepareStatement("insert ignore into bg_xref_name (name) SELECT distinct(SERVICE_NAME) FROM bridgegate.bg_service_history_8 ");
                            stmt.executeUpdate();
                        } catch (Exception esql) {
                            Log.error(this.getClass(), "Error Building bg_xref_name table from bg_transaction_8 - Group"+ esql.getLocalizedMessage());
                        }

                        try {
                            Log.info(this.getClass(), "Building bg_xref_name table from bg_schedule_history_8");
                            stmt = conn.prepareStatement("insert ignore into bg_xref_name (name) SELECT distinct(SCHEDULE_NAME) FROM bridgegate.bg_schedule_history_8 ");
                            stmt.executeUpdate();
                        } catch (Exception esql) {
                            Log.error(this.getClass(), "Error Building bg_xref_name table from bg_transaction_8 - Group"+ esql.getLocalizedMessage());
                        }
                    }
                }

                try {
                    Log.info(this.getClass(), "Starting SchemaMigration in the background");
                    // The background instance gets a null persister; run() needs only the static
                    // ids set above.
                    migrationThread = new SchemaMigratorUtil(null);
                    migrationThread.start();
                } catch (Exception esql) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", esql);
                    Log.exception(this.getClass(), esql);


                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating 8-x to 90 schema to 161 where version <= 160: " + esql.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");


                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 161) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..162! Please wait...");
                    // Permissions 45 and 46 are removed from the permission list before the user
                    // grants that refer to them.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 45", "Clearing existing CCX permissions");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 46", "Clearing existing CCX permissions");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing users do not have CCX permissions)! Please wait...");
                    // Users holding 45 or 46 have those grants deleted; nothing replaces them.
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id in ('45','46')";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in ('45','46')", "Clearing existing CCX rights");
                        }
                    }
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_162'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 162 where version <= 161: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 162) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..163! Please wait...");
                    // addDatabaseColumn skips columns that already exist and only logs its own
                    // errors, so this block writes 163 even if an add failed.
                    addDatabaseColumn(conn, "bg_bam_rules", "as2_id", "varchar(200) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_bam_event_history", "as2_id", "varchar(200) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_163'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 163 where version <= 162: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 163) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..164! Please wait...");
                    // TEXT column for event details, added only if absent.
                    addDatabaseColumn(conn, "bg_bam_event_history", "details", "TEXT DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_164'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 164 where version <= 163: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 164) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..165.....add column ftp_dirs to bg_portal_user! Please wait...");
                    // ftp_dirs is a nullable TEXT column on portal users, added only when missing.
                    addDatabaseColumn(conn, "bg_portal_user", "ftp_dirs", "TEXT DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_165'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 164 where version <= 164: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 165) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..165! Please wait...");
                    // Two warning columns, later filled from their existing counterparts by the
                    // ≤167 block.
                    addDatabaseColumn(conn, "bg_bam_rules", "email_warn", "varchar(255) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_bam_rules", "rule_pdc_warn", "varchar(255) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_166'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 166 where version <= 165: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 166) {
                PreparedStatement stmt1 = null;
                PreparedStatement insertStmt = null;
                ResultSet rs1 = null;
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..166! Please wait...");
                    // Every AUTH_ID present in bg_auth_param, whatever its keys, gets one new
                    // DESTINATION parameter with an empty value.
                    String sql1 = "select AUTH_ID,PARAM_KEY,PARAM_VALUE from bg_auth_param";
                    String insertSql = "INSERT INTO bg_auth_param (AUTH_ID, PARAM_KEY, PARAM_VALUE) values(?, ?, ?)";
                    Log.debug(this.getClass(), sql1);
                    stmt1 = conn.prepareStatement(sql1);
                    insertStmt = conn.prepareStatement(insertSql);

                    rs1 = stmt1.executeQuery();
                    // A set collapses the many parameter rows per AUTH_ID. Example: rows (5,HOST),
                    // (5,PORT) and (7,HOST) give {5, 7} and two inserts.
                    Set<Integer> authIds = new HashSet<>();

                    while (rs1.next()) {
                        int authId = rs1.getInt("AUTH_ID");
                        authIds.add(authId);
                    }

                    // The stream reports end of data on its first read, so the bound PARAM_VALUE
                    // is zero bytes long; one instance serves every insert because it never yields
                    // data.
                    InputStream empty = new InputStream() {
                        @Override
                        public int read() {
                            return -1;
                        }
                    };

                    // insertStmt is reused with new parameters for each id; no check is made for
                    // an existing DESTINATION row.
                    for (Integer authId : authIds) {
                        insertStmt.setInt(1, authId.intValue());
                        insertStmt.setString(2, "DESTINATION");
                        insertStmt.setBinaryStream(3, empty);
                        insertStmt.executeUpdate();
                    }
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_167'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 167 where version <= 166: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 167) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..167! Please wait...");
                    // Copies each rule's email and rule_pdc into the warning columns added by the
                    // ≤165 block, for every row since there is no WHERE.
                    stmt.executeUpdate("update bg_bam_rules set email_warn=email, rule_pdc_warn=rule_pdc");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_168'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 168 where version <= 167: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 168) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..168.....add column subject to bg_bam_rules! Please wait...");
                    // subject is added to both the rules table and event history, each only if
                    // missing.
                    addDatabaseColumn(conn, "bg_bam_rules", "subject", "TEXT DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_bam_event_history", "subject", "TEXT DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_169'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 164 where version <= 168: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 169) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..169! Please wait...");

                    // Same delete-then-insert pattern as for permission 48, here for permission
                    // 49, granted to every holder of permission 3.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 49", "Clearing existing AS2 Admin Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (49, 'AS2_ADMIN_RIGHTS')", "Adding AS2 Admin Right as number 49");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new AS2 Admin Rights)! Please wait...");
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (49)", "Clearing existing AS2 Admin Rights to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'49',CURRENT_TIMESTAMP)", "Adding AS2 Admin Right");
                        }
                    }

                    // The 8.0 prefix does not matter: only the digits after the last underscore
                    // are parsed, so this reads back as 170.
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '8.0_170'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 148 where version <= 169: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 170) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..170.....add column cron_expr to bg_bam_rules & bg_bam_event_history ! Please wait...");
                    addDatabaseColumn(conn, "bg_bam_rules", "cron_expr", "varchar(50) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_bam_event_history", "cron_expr", "varchar(50) DEFAULT NULL");

                    // RULE_ID starts out as the primary key here; the ≤172 block drops that key.
                    String bg_rule_calendar_SQL = "CREATE TABLE `bg_rule_calendar` (" +
                            "  `RULE_ID` int(10) NOT NULL," +
                            " `CALENDAR_NAME` varchar(80) NOT NULL," +
                            " PRIMARY KEY (`RULE_ID`)," +
                            "  KEY `CALENDAR_NAME_IDX` (`CALENDAR_NAME`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                    addDatabaseTable(conn, "bg_rule_calendar", bg_rule_calendar_SQL);

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_171'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 169 where version <= 170: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 171) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..171.....add column recurrence_flag to bg_bam_rules & bg_bam_event_history ! Please wait...");
                    // The '0' default gives every existing rule recurrence_flag 0.
                    addDatabaseColumn(conn, "bg_bam_rules", "recurrence_flag", "tinyint(1) DEFAULT '0'");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_172'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 170 where version <= 171: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 172) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..172.....drop primary key(RULE_ID) from bg_rule_calendar table ! Please wait...");

                    // logExceptions is false, so a table that has no primary key passes silently
                    // and 173 is still written.
                    executeMigrationSQL(stmt, "ALTER TABLE `bg_rule_calendar` DROP PRIMARY KEY", "Dropping Primary key for bg_rule_calendar table", false);

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_173'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 171 where version <= 172: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 173) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..173! Please wait...");

                    // Seven permissions, 50 to 56, are each deleted and reinserted by fixed ID, so
                    // a rerun leaves one row per ID.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 50", "Clearing existing Certificate Management Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (50, 'CERT_MGR_RIGHTS')", "Adding Certificate Management Right as number 50");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 51", "Clearing existing Certificate Management View to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (51, 'CERT_MGR_RIGHTS_VIEW')", "Adding Certificate Management View as number 51");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 52", "Clearing existing Certificate Management Add to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (52, 'CERT_MGR_RIGHTS_ADD')", "Adding Certificate Management Add as number 52");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 53", "Clearing existing Certificate Management Delete to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (53, 'CERT_MGR_RIGHTS_DELETE')", "Adding Certificate Management Delete as number 53");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 54", "Clearing existing Server/Cluster Management Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (54, 'SERVER_CLUSTER_RIGHTS')", "Adding Server/Cluster Management Right as number 54");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 55", "Clearing existing Action Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (55, 'ACTION_RIGHTS')", "Adding Action Right as number 55");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 56", "Clearing existing Server Config Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (56, 'SERVER_CONFIG_RIGHTS')", "Adding Server Config Right as number 56");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Certificate Management Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Certificate Management View)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Certificate Management Add)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Certificate Management Delete)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Server/Cluster Management Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Action Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Server Config Right)! Please wait...");
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        // For each admin user the loop issues fourteen statements, a delete and an
                        // insert for each of the seven new permission IDs.
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (50)", "Clearing existing Certificate Management Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'50',CURRENT_TIMESTAMP)", "Adding Certificate Management Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (51)", "Clearing existing Certificate Management View to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'51',CURRENT_TIMESTAMP)", "Adding Certificate Management View");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (52)", "Clearing existing Certificate Management Add to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'52',CURRENT_TIMESTAMP)", "Adding Certificate Management Add");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (53)", "Clearing existing Certificate Management Delete to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'53',CURRENT_TIMESTAMP)", "Adding Certificate Management Delete");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (54)", "Clearing existing Server/Cluster Management Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'54',CURRENT_TIMESTAMP)", "Adding Server/Cluster Management Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (55)", "Clearing existing Action Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'55',CURRENT_TIMESTAMP)", "Adding Action Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (56)", "Clearing existing Server Config Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'56',CURRENT_TIMESTAMP)", "Adding Server Config Right");
                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_174'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 174 where version <= 173: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 174) {
                try {
                    // STATUS_XREF_IDX is added on bg_transaction only when missing.
                    addDatabaseIndex(conn, "bg_transaction", "STATUS_XREF_IDX", "(`STATUS_XREF`)");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_175'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 175 where version <= 174: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 175) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..175.....add column filename to bg_workflow_item ! Please wait...");
                    // The warnings tell operators of large tables they may run the two ALTERs by
                    // hand first; the helpers below then find the column and index present and
                    // skip them.
                    Log.warn(this.getClass(), "*************************************************************************");
                    Log.warn(this.getClass(), "Migrating schema to 9.0_176 may take an extended amount of time on large databases with millions of rows.");
                    Log.warn(this.getClass(), "Release notes for BridgeGate 9.0.13 explains that, for large databases with millions of rows, ");
                    Log.warn(this.getClass(), "Manually running the following 2 queries prior to performing service pack upgrade may be preferred. ");
                    Log.warn(this.getClass(), "ALTER TABLE bg_workflow_item ADD FILENAME TEXT DEFAULT NULL ");
                    Log.warn(this.getClass(), "ALTER TABLE bg_workflow_item ADD INDEX FILENAME_IDX (`FILENAME`(100)) ");
                    Log.warn(this.getClass(), "*************************************************************************");
                    addDatabaseColumn(conn, "bg_workflow_item", "FILENAME", "text DEFAULT NULL");
                    // MySQL indexes a TEXT column only on a prefix, hence the 100-character
                    // length.
                    addDatabaseIndex(conn, "bg_workflow_item", "FILENAME_IDX", "(`FILENAME`(100))");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_176'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 176 where version <= 175: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            // No version is written for this block; the ≤177 block writes 178 next.
            if (versionNum <= 176) {
                try {
                    //setup new thread
                    final String threadName = this.getClass() + "-populate-filename";
                    Log.info(this.getClass(), "Performing Database schema migration..176..... populate new filename column from status_msg ! seperate thread...threadName=" + threadName);
                    // The thread reads the current maximum WF_ITEM_ID on its own connection and
                    // builds the FILENAME update from it; this method continues without waiting.
                    new Thread(threadName) {
                        @Override
                        public void run() {

                            try {
                                String maxWfItemId = "";
                                try (Connection conn176 = DBPool.getConnection()) {
                                    try (PreparedStatement stmt176 = conn176.prepareStatement("select max(WF_ITEM_ID) from bg_workflow_item");
                                         ResultSet rs176 = stmt176.executeQuery();) {
                                        if (rs176.next()) {
                                            maxWfItemId = rs176.getString(1);
                                        }
                                    }

                                    // the update statement is only built and logged here
                                    DBUtils dbu = new DBUtils();
                                    // The expression takes the text after the last |FILENAME= up
                                    // to the next |, or '' when the key is absent. Example:
                                    // A=1|FILENAME=x.txt|B=2 yields x.txt.
                                    StringBuilder sql176 = new StringBuilder("UPDATE bg_workflow_item set FILENAME=( IF(LOCATE('|FILENAME=', UNCOMPRESS(wfitem_vars))>0,");
                                    sql176.append("(SUBSTRING_INDEX(SUBSTRING_INDEX(UNCOMPRESS(wfitem_vars), '|FILENAME=', -1), '|', 1)),'')");
                                    sql176.append(") WHERE FILENAME IS NULL ");
                                    // The strict less-than bounds the statement to rows older than
                                    // the newest one that existed when the thread looked.
                                    sql176.append(" AND WF_ITEM_ID < ").append(dbu.quote(maxWfItemId));
                                    // Only GET_DATA, SEND_DATA and CALL_PLUGIN items are targeted,
                                    // using the xref numbers from getXRefWFItemType.
                                    sql176.append(" AND WF_ITEM_TYPE_XREF IN (").append(com.norsalor.bridgegate.BridgeGateController.getXRefWFItemType("GET_DATA"));
                                    sql176.append("," + com.norsalor.bridgegate.BridgeGateController.getXRefWFItemType("SEND_DATA"));
                                    sql176.append("," + com.norsalor.bridgegate.BridgeGateController.getXRefWFItemType("CALL_PLUGIN") + ")");

                                    Log.debug(this.getClass(), sql176);
                                    Log.info(this.getClass(), "Finished populate new filename column ");
                                }
                            } catch (Exception e) {
                                Log.warn(this.getClass(), "*************************************************************************");
                                Log.warn(this.getClass(), "Unable to update FILENAME from Workflow Vars. " + e.getLocalizedMessage());
                                Log.warn(this.getClass(), "*************************************************************************");
                            }
                        }
                    }.start();


                } catch (Exception e) {
                    Log.warn(this.getClass(), "*************************************************************************");
                    Log.warn(this.getClass(), "Unable to update FILENAME from Workflow Vars. " + e.getLocalizedMessage());
                    Log.warn(this.getClass(), "*************************************************************************");
                }

            }
            // The ≤177 guard covers a database stored at 176 as well as 177.
            if (versionNum <= 177) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..177! Please wait...");
                    // Permissions 57 to 64, eight in all, each cleared and reinserted by fixed ID.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 57", "Clearing existing 177 Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (57, 'SERVER_LOG_CONFIGURATION_RIGHTS')", "Adding Server Log Configuration Right as number 57");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 58", "Clearing existing Workflow Log Configuration Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (58, 'WORKFLOW_LOG_CONFIGURATION_RIGHTS')", "Adding Workflow Log Configuration Right as number 58");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 59", "Clearing existing Kerberos Administration Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (59, 'KERBEROS_ADMINISTRATION_RIGHTS')", "Adding Kerberos Administration Right as number 59");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 60", "Clearing existing View Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (60, 'VIEW_RIGHTS')", "Adding View Right as number 60");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 61", "Clearing existing Server Config View Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (61, 'SERVER_CONFIG_RIGHTS_VIEW')", "Adding Server Config View Right as number 61");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 62", "Clearing existing Restore Transaction History Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (62, 'RESTORE_RIGHTS')", "Adding Restore Transaction History Right as number 62");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 63", "Clearing existing System Schedules Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (63, 'SYSTEM_RIGHTS')", "Adding System Schedules Right as number 63");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 64", "Clearing existing Server Database Pool Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (64, 'SERVER_POOL_RIGHTS')", "Adding Server Database Pool Right as number 64");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Server Log Configuration Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Workflow Log Configuration Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Kerberos Administration Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new View Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Server Config View Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Restore Transaction History Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new System Schedules Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Database Pool Right)! Please wait...");
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        // Each admin user gets sixteen statements: a delete and an insert per new
                        // permission.
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (57)", "Clearing existing Server Log Configuration Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'57',CURRENT_TIMESTAMP)", "Adding Server Log Configuration Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (58)", "Clearing existing Workflow Log Configuration Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'58',CURRENT_TIMESTAMP)", "Adding Workflow Log Configuration Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (59)", "Clearing existing Kerberos Administration Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'59',CURRENT_TIMESTAMP)", "Adding Kerberos Administration Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (60)", "Clearing existing View Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'60',CURRENT_TIMESTAMP)", "Adding View Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (61)", "Clearing existing Server Config View Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'61',CURRENT_TIMESTAMP)", "Adding Server Config View Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (62)", "Clearing existing Restore Transaction History Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'62',CURRENT_TIMESTAMP)", "Adding Restore Transaction History Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (63)", "Clearing existing System Schedules Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'63',CURRENT_TIMESTAMP)", "Adding System Schedules Right");
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (64)", "Clearing existing Database Pool Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'64',CURRENT_TIMESTAMP)", "Adding Database Pool Right");

                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_178'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 178 where version <= 177: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 178) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..179.....Adding table bg_as2server_stats ! Please wait...");
                    // MSG_ID is varchar(500), but the primary key covers only its first 100
                    // characters.
                    String bg_as2server_stats_SQL = "CREATE TABLE `bg_as2server_stats` (" +
                            " `MSG_ID` varchar(500) NOT NULL," +
                            " `SERVER_KEY` varchar(500) NOT NULL DEFAULT ''," +
                            "  `RCVR_ID` varchar(500) NOT NULL DEFAULT ''," +
                            "  `SNDR_ID` varchar(500) NOT NULL DEFAULT ''," +
                            "  `STATUS` varchar(50) NOT NULL DEFAULT ''," +
                            "  `DIRECTION` varchar(50) NOT NULL DEFAULT ''," +
                            "  `BYTES` int(11) NOT NULL DEFAULT '0'," +
                            "  `MSG_TIMESTAMP` timestamp NOT NULL," +
                            "  `LAST_EVENT` text," +
                            "  `DETAILS` text," +
                            "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP," +
                            " PRIMARY KEY (`MSG_ID`(100))," +
                            " KEY `SERVER_KEY_IDX` (`SERVER_KEY`)," +
                            " KEY `RCVR_ID_IDX` (`RCVR_ID`)," +
                            " KEY `SNDR_ID_IDX` (`SNDR_ID`)," +
                            " KEY `DIRECTION_IDX` (`DIRECTION`)," +
                            " KEY `STATUS_IDX` (`STATUS`)," +
                            " KEY `BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                    // The same table is checked again on every start after the version blocks, so
                    // a database that skipped this block still gets it.
                    addDatabaseTable(conn, "bg_as2server_stats", bg_as2server_stats_SQL);

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_179'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 179 where version <= 178: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 179) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..179.....add column GROUP_ID to bg_portal_user! Please wait...");
                    // GROUP_ID is a nullable int on portal users, added only if absent.
                    addDatabaseColumn(conn, "bg_portal_user", "GROUP_ID", "int(11) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_180'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 180 where version <= 179: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            // Guarded by ≤181 and writing 182, so databases at 180 or 181 also land here.
            if (versionNum <= 181) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..180.......creating bg_system_schedules...! Please wait...");

                    try {
                        // Both statements share a catch that discards errors without logging, so a
                        // failure stays silent and 182 is still written.
                        stmt.execute("DELETE FROM bg_system_schedules where name='Database History'");
                        // The new Data History Purge row is disabled, runs at 00:00 and takes its
                        // retention from BridgeGateController.dbHistoryRetentionDays.
                        stmt.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Data History Purge','0','00:00'," + BridgeGateController.dbHistoryRetentionDays + ",NULL,NULL,'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                    } catch (Exception e) {
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_182'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 182 where version <= 180: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 182) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..182.....add column identifier to bg_workflow_item ! Please wait...");
                    Log.warn(this.getClass(), "*************************************************************************");
                    // Same manual-ALTER advice as the FILENAME step; the helpers skip whatever
                    // already exists.
                    Log.warn(this.getClass(), "Migrating schema to 9.0_183 may take an extended amount of time on large databases with millions of rows.");
                    Log.warn(this.getClass(), "Release notes for BridgeGate 9.0.16 explains that, for large databases with millions of rows, ");
                    Log.warn(this.getClass(), "Manually running the following 2 queries prior to performing service pack upgrade may be preferred. ");
                    Log.warn(this.getClass(), "ALTER TABLE bg_workflow_item ADD IDENTIFIER varchar(255) DEFAULT NULL ");
                    Log.warn(this.getClass(), "ALTER TABLE bg_workflow_item ADD INDEX IDENTIFIER_IDX (`IDENTIFIER`) ");
                    Log.warn(this.getClass(), "*************************************************************************");
                    addDatabaseColumn(conn, "bg_workflow_item", "IDENTIFIER", "varchar(255) DEFAULT NULL");
                    addDatabaseIndex(conn, "bg_workflow_item", "IDENTIFIER_IDX", "(`IDENTIFIER`)");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_183'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 183 where version <= 182: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 183) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..183.....ensuring BG built-in users and BG ADMIN(s) have FOLDER_FULL_RIGHTS and FTP_ADMIN_RIGHTS ! Please wait...");
                    // Users 0, 1 and 2 are always included, and holders of permission 3 are
                    // appended if not already listed. Example: admins 2 and 9 give [0, 1, 2, 9].
                    List<String> userIdList = Lists.newArrayList();
                    userIdList.add("0");
                    userIdList.add("1");
                    userIdList.add("2");

                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            if (userId == null || userId.isEmpty()) {
                                continue;
                            }
                            if (!userIdList.contains(userId)) {
                                userIdList.add(userId);
                            }
                        }
                    }

                    DBUtils dbUtils = new DBUtils();
                    // One DELETE removes permissions 47 and 48 for the whole list at once, with
                    // DBUtils.flatten building the IN list from the ids.
                    executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID IN ("+dbUtils.flatten((ArrayList)userIdList, true)+") and PERMISSION_ID in ('47','48')", "Clearing existing bg Folder rights to avoid dupes");

                    // Two inserts per user then restore exactly one row of each permission; with
                    // four users that is eight inserts.
                    for (String userId : userIdList) {
                        executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + dbUtils.quote(userId) + ",'47',CURRENT_TIMESTAMP)", "Adding bg Folder Full right to user id 0");
                        executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + dbUtils.quote(userId) + ",'48',CURRENT_TIMESTAMP)", "Adding bg FTP admin right to user id 0");
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '9.0_184'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 184 where version <= 183: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 184) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..184.....Rebuilding Quartz tables...");
                    // Applies script 161, which the log names as rebuilding Quartz tables; any
                    // failure exits before 185 is written.
                    updateSchema(conn, 161);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_185'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 184 where version <= 184: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 185) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..186.......creating bg_system_schedules...! Please wait...");

                    try {
                        // Both new purge rows start disabled at 23:00 with 90 days; an insert
                        // error is logged and the finally still copies settings.
                        stmt.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Schedule History Purge','" + 0 + "','23:00','90',NULL,NULL,'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                        stmt.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Service History Purge','" + 0 + "','23:00','90',NULL,NULL,'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                    } catch (Exception e) {
                        Log.exception(this.getClass(), e);
                    } finally {
                        try {
                            // Copies every setting of Database Transaction History Purge onto the
                            // two new rows. Because t1 is a derived table and t1.name must be
                            // non-null, a missing source row means nothing is updated.
                            stmt.executeUpdate("UPDATE `bg_system_schedules` t2, (SELECT * FROM `bg_system_schedules` WHERE `name` ='Database Transaction History Purge') t1 SET t2.enabled = t1.enabled, t2.run_time = t1.run_time, t2.retention_days = t1.retention_days, t2.active_transaction_retention_days = t1.active_transaction_retention_days, t2.historical_transaction_retention_days = t1.historical_transaction_retention_days, t2.min_rows = t1.min_rows, t2.zip_password = t1.zip_password, t2.interval_qty = t1.interval_qty, t2.interval_unit = t1.interval_unit, t2.day_of_month = t1.day_of_month, t2.day_of_week = t1.day_of_week, t2.week_of_month = t1.week_of_month, t2.month_of_year = t1.month_of_year, t2.priority = t1.priority, t2.real_time = t1.real_time, t2.concurrent = t1.concurrent, t2.cron_string = t1.cron_string WHERE t1.name IS NOT NULL AND (t2.name='Schedule History Purge' OR t2.name='Service History Purge')");
                        } catch (Exception e) {
                            Log.exception(this.getClass(), e);
                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_186'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 184 where version <= 184: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 186) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..187! Please wait...");
                    // Permissions 65 and 66 are both registered, but only 65 is granted to admins
                    // in the loop below.
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 65", "Clearing existing Tracking Reports modify  Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (65, 'TRACKING_REPORTS_RIGHTS')", "Adding  Tracking Reports modify  Right as number 65");
                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 66", "Clearing existing Tracking Reports view Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (66, 'TRACKING_REPORTS_RIGHTS_VIEW_ONLY')", "Adding Tracking Reports view Right as number 66");

                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Tracking Reports Right)! Please wait...");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Tracking Reports view Right)! Please wait...");
                    String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                    Log.debug(this.getClass(), sql1);
                    try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                         ResultSet rs1 = stmt1.executeQuery();) {
                        while (rs1.next()) {
                            String userId = rs1.getString(1);
                            executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (65)", "Clearing existing Tracking Reports modify Right to avoid dupes");
                            executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'65',CURRENT_TIMESTAMP)", "Adding Tracking Reports modify Right");

                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_187'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 187 where version <= 186: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 191) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..190.....Added bg_transaction_summary bg_workflow_item_view...");
                    // Applies script 192; the ≤191 guard means a database stored anywhere from 187
                    // to 191 lands here.
                    updateSchema(conn, 192);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_192'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 190: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 192) {
                try {
                    //setup new thread
                    final String threadName = this.getClass() + "-bg_transaction_summary";
                    Log.info(this.getClass(), "Performing Database schema migration..192..... populate new bg_transaction_summary ! seperate thread...threadName=" + threadName);
                    // Summary loading runs on a new thread with its own connection; this method
                    // goes on to the next blocks at once, and the thread writes 193 only after its
                    // loop.
                    new Thread(threadName) {
                        @Override
                        public void run() {

                            try {
                                // lastDate starts as now and is replaced by the earliest
                                // timestamp, since the aggregate query always returns one row.
                                java.util.Date lastDate = new java.util.Date();
                                try (Connection conn192 = DBPool.getConnection()) {
                                    try (PreparedStatement stmt192 = conn192.prepareStatement("select min(BG_TIMESTAMP) from bg_transaction;");
                                         ResultSet rs192 = stmt192.executeQuery();) {
                                        if (rs192.next()) {
                                            // min of an empty bg_transaction is NULL, so lastDate
                                            // becomes null, and Joda's LocalDate(null) means
                                            // today; the loop then covers one day.
                                            lastDate = rs192.getDate(1);
                                        }
                                    }

                                    LocalDate startDate = new LocalDate(lastDate);
                                    LocalDate endDate = new LocalDate(new java.util.Date());


                                    Statement stmt1 = conn192.createStatement();

                                    // Both ends are inclusive. Example: an earliest row three days
                                    // before today gives totalDays 3 and iterations i = 0..3, four
                                    // days.
                                    int totalDays = Days.daysBetween(startDate, endDate).getDays();
                                    // The formatter is local to this thread, so SimpleDateFormat
                                    // being unsafe across threads does not matter here.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    Log.info(this.getClass(), "Loading " + totalDays + " into bg_transaction_summary ");
                                    long tm = System.currentTimeMillis();
                                    // summarize one day at a time
                                    for (int i = 0; i <= totalDays; i++) {
                                        long tm1 = System.currentTimeMillis();
                                        try {
                                            LocalDate betDate = startDate.plusDays(i);
                                            // DAY_OF_MONTH is matched as well as the day's time
                                            // window; for the seventh of a month the query gets
                                            // DAY_OF_MONTH=7 before the BETWEEN range.
                                            String day = betDate.getDayOfMonth() + "";
                                            // insert ignore turns rows that would break a unique
                                            // key in bg_transaction_summary into warnings, so a
                                            // day loaded twice does not abort the statement.
                                            StringBuilder sql192 = new StringBuilder("insert ignore into bg_transaction_summary ");
                                            sql192.append("(ACCOUNT_ID, WF_GROUP_XREF, WF_NAME_XREF, TRANS_COUNT, ");
                                            sql192.append("BG_TIMESTAMP, TOTAL_TIME, MIN_TIME, MAX_TIME) ");
                                            sql192.append("SELECT account_id,workflow_group_xref,workflow_name_xref,count(*) as trans_cnt,");
                                            sql192.append("DATE(BG_TIMESTAMP),sum(TRANS_TIME), min(TRANS_TIME),max(TRANS_TIME) ");
                                            sql192.append(" FROM bg_transaction");
                                            sql192.append(" WHERE DAY_OF_MONTH=");
                                            sql192.append(day);

                                            sql192.append(" AND BG_TIMESTAMP BETWEEN ");
                                            // The bounds are the day formatted as yyyy-MM-dd with
                                            // 00:00:00 and 23:59:59 appended.
                                            sql192.append("\"" + formatter.format(betDate.toDate()) + " 00:00:00\"");
                                            sql192.append(" and \"");
                                            sql192.append(formatter.format(betDate.toDate()) + " 23:59:59\" ");
                                            sql192.append("group by account_id,workflow_group_xref,workflow_name_xref, date(bg_timestamp);");

                                            Log.debug(this.getClass(), sql192);
                                            // A failing day is logged and the loop moves to the
                                            // next one; the run still ends with the version write.
                                            stmt1.executeUpdate(sql192.toString());
                                            Log.info(this.getClass(), "Finished Loading day " + i + " into bg_transaction_summary Time:" + (System.currentTimeMillis() - tm1));
                                        } catch (Exception le) {
                                            Log.error(this.getClass(), "Error running migration:" + le.getMessage());
                                        }
                                    }
                                    Log.info(this.getClass(), "Finished updated bg_transaction_summary.  Time:" + (System.currentTimeMillis() - tm));

                                    stmt1.executeUpdate("UPDATE bg_schema_version set version = '10.0_193'");

                                }
                            } catch (Exception e) {
                                Log.warn(this.getClass(), "*************************************************************************");
                                Log.warn(this.getClass(), "Error with 192 migration. " + e.getLocalizedMessage());
                                Log.warn(this.getClass(), "*************************************************************************");
                            }
                        }
                    }.start();


                } catch (Exception e) {
                    Log.warn(this.getClass(), "*************************************************************************");
                    Log.warn(this.getClass(), "Unable to update FILENAME from Workflow Vars. " + e.getLocalizedMessage());
                    Log.warn(this.getClass(), "*************************************************************************");
                }

            }

            if (versionNum <= 193) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..193.....added stored proc for updateTransactionStatus...");
                    // Script 193 holds the routine the log names for updateTransactionStatus.
                    updateSchema(conn, 193);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_194'");

                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 190: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 194) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..194.......creating bg_system_schedules...! Please wait...");

                    try {
                        // This purge row starts enabled, at 02:00 with 730 days; an insert error
                        // is discarded silently.
                        stmt.execute("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES('Transaction Summary Purge','" + 1 + "','02:00',730,NULL,NULL,'0',NULL,'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                    } catch (Exception e) {
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_195'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 182 where version <= 180: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 195) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..196! add default tracking report edi table  Please wait...");
                    List<String> accountNames = Lists.newArrayList();
                    try {
                        // Account names are collected once each, skipping nulls and blanks.
                        String sql1 = "select distinct bg_accounts.account_name from bg_accounts where bg_accounts.account_name is not null and bg_accounts.account_status = " + bridgegatePersister.quote("ACTIVE ");
                        Log.debug(this.getClass(), sql1);
                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {
                            while (rs1.next()) {
                                String accountName = rs1.getString(1);
                                if (accountName == null || accountName.isEmpty() || accountNames.contains(accountName)) {
                                    continue;
                                }
                                accountNames.add(accountName);
                            }
                        }

                        for (String accountName : accountNames) {
                            String accountNameTableName = "";
                            String accountTrkRptTableName = "";
                            try {
                                // Table names come from the account name with spaces turned into
                                // underscores and lower-cased. Example: North Region becomes
                                // bg_trkrpt_north_region_editracking.
                                accountNameTableName = accountName.replaceAll(" ", "_").toLowerCase();
                                accountTrkRptTableName = "bg_trkrpt_" + accountNameTableName + "_editracking";

                                Log.info(this.getClass(), "Performing Database schema migration...Checking for table " + accountTrkRptTableName + " ! Please wait...");
                                // A failure for one account is logged and the loop moves on, so
                                // one bad name does not block other accounts' tables.
                                if (!tableExists(conn, accountTrkRptTableName)) {
                                    Log.info(this.getClass(), "Performing Database schema migration...Adding table " + accountTrkRptTableName + " ! Please wait...");

                                    String trackingReportTableSQL = "CREATE TABLE `" + accountTrkRptTableName + "` (  `ID` bigint(20) NOT NULL AUTO_INCREMENT,  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,  `BG_TRANS_ID` bigint(20) DEFAULT NULL,  `ACK_ACCPT_COUNT` varchar(200) DEFAULT NULL,  `ACK_BG_ID` varchar(200) DEFAULT NULL,  `ACK_COUNT` varchar(200) DEFAULT NULL,  `ACK_DATE` datetime DEFAULT NULL,  `ACK_FILE_NAME` varchar(200) DEFAULT NULL,  `ACK_ISA_CNTRL_NUM` varchar(200) DEFAULT NULL,  `ACK_STATUS` varchar(200) DEFAULT NULL,  `DIRECTION` varchar(200) DEFAULT NULL,  `FILE_NAME` varchar(200) DEFAULT NULL,  `GS_CNTRL_NUM` varchar(200) DEFAULT NULL,  `GS_RECEIVER_CODE` varchar(200) DEFAULT NULL,  `GS_SENDER_CODE` varchar(200) DEFAULT NULL,  `ISA_CNTRL_NUM` varchar(200) DEFAULT NULL,  `ISA_RECEIVER_ID` varchar(200) DEFAULT NULL,  `ISA_SENDER_ID` varchar(200) DEFAULT NULL,  `RESOLVED_BY` varchar(200) DEFAULT NULL,  `RESOLVED_COMMENT` text,  `RESOLVED_DATE` datetime DEFAULT NULL,  `TRANS_COUNT` int(11) DEFAULT NULL,  `TRANS_DATE` datetime DEFAULT NULL,  `TRANS_TYPE` varchar(200) DEFAULT NULL,  `USER_COMMENT` text,  `VENDOR_NAME` varchar(200) DEFAULT NULL,  PRIMARY KEY (`ID`),  KEY `BG_TRKRPT_EDITRACKING_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`),  KEY `BG_TRKRPT_EDITRACKING_BG_TRANS_ID_IDX` (`BG_TRANS_ID`),  KEY `BG_TRKRPT_EDITRACKING_ACK_ACCPT_COUNT_IDX` (`ACK_ACCPT_COUNT`),  KEY `BG_TRKRPT_EDITRACKING_ACK_BG_ID_IDX` (`ACK_BG_ID`),  KEY `BG_TRKRPT_EDITRACKING_ACK_COUNT_IDX` (`ACK_COUNT`),  KEY `BG_TRKRPT_EDITRACKING_ACK_DATE_IDX` (`ACK_DATE`),  KEY `BG_TRKRPT_EDITRACKING_ACK_FILE_NAME_IDX` (`ACK_FILE_NAME`),  KEY `BG_TRKRPT_EDITRACKING_ACK_ISA_CNTRL_NUM_IDX` (`ACK_ISA_CNTRL_NUM`),  KEY `BG_TRKRPT_EDITRACKING_ACK_STATUS_IDX` (`ACK_STATUS`),  KEY `BG_TRKRPT_EDITRACKING_DIRECTION_IDX` (`DIRECTION`),  KEY `BG_TRKRPT_EDITRACKING_FILE_NAME_IDX` (`FILE_NAME`),  KEY `BG_TRKRPT_EDITRACKING_GS_CNTRL_NUM_IDX` (`GS_CNTRL_NUM`),  KEY `BG_TRKRPT_EDITRACKING_GS_RECEIVER_CODE_IDX` (`GS_RECEIVER_CODE`),  KEY `BG_TRKRPT_EDITRACKING_GS_SENDER_CODE_IDX` (`GS_SENDER_CODE`),  KEY `BG_TRKRPT_EDITRACKING_ISA_CNTRL_NUM_IDX` (`ISA_CNTRL_NUM`),  KEY `BG_TRKRPT_EDITRACKING_ISA_RECEIVER_ID_IDX` (`ISA_RECEIVER_ID`),  KEY `BG_TRKRPT_EDITRACKING_ISA_SENDER_ID_IDX` (`ISA_SENDER_ID`),  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_BY_IDX` (`RESOLVED_BY`),  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_COMMENT_IDX` (`RESOLVED_COMMENT`(200)),  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_DATE_IDX` (`RESOLVED_DATE`),  KEY `BG_TRKRPT_EDITRACKING_TRANS_COUNT_IDX` (`TRANS_COUNT`),  KEY `BG_TRKRPT_EDITRACKING_TRANS_DATE_IDX` (`TRANS_DATE`),  KEY `BG_TRKRPT_EDITRACKING_TRANS_TYPE_IDX` (`TRANS_TYPE`),  KEY `BG_TRKRPT_EDITRACKING_USER_COMMENT_IDX` (`USER_COMMENT`(200)),  KEY `BG_TRKRPT_EDITRACKING_VENDOR_NAME_IDX` (`VENDOR_NAME`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                                    addDatabaseTable(conn, accountTrkRptTableName, trackingReportTableSQL);
                                }
                            } catch (Exception e) {
                                BridgeGateException be = new BridgeGateException("Error migrating database", e);
                                Log.exception(this.getClass(), e);

                                Log.error(this.getClass(), "*************************************************************************");
                                Log.error(this.getClass(), "Error creating Tracking Report table: " + e.getLocalizedMessage());
                                Log.error(this.getClass(), "*************************************************************************");

                            }
                        }
                    } catch (Exception ex) {
                        BridgeGateException be = new BridgeGateException("Error migrating database", ex);
                        Log.exception(this.getClass(), ex);
                    }

                    List<String> newColumnNames = Lists.newArrayList();
                    newColumnNames.add("RESOLVED_DATE");
                    newColumnNames.add("RESOLVED_BY");
                    newColumnNames.add("RESOLVED_COMMENT");

                    // The xref table must exist before confirmTrackingReportsXref writes rows into
                    // it in the loop below.
                    createTrackingReportXrefTable(conn);

                    // Every table matching bg_trkrpt_ is processed, not only those created above.
                    List<String> trackingReportTables = getTrackingReportTables(conn);

                    if ((trackingReportTables != null) && !trackingReportTables.isEmpty()) {
                        for (String tableName : trackingReportTables) {
                            // When any of the three RESOLVED columns is missing, all three adds
                            // are attempted; ones already present are skipped by the helper.
                            if (tableNeedsColummns(conn, tableName, newColumnNames)) {
                                addDatabaseColumn(conn, tableName, "RESOLVED_DATE", "datetime DEFAULT NULL");
                                addDatabaseColumn(conn, tableName, "RESOLVED_BY", "varchar(200) DEFAULT NULL");
                                addDatabaseColumn(conn, tableName, "RESOLVED_COMMENT", "text");
                            }
                            confirmTrackingReportsXref(conn, tableName);
                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_196'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 196 where version <= 195: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 197) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..197.......creating bg_portal_tracking_report_tab...! Please wait...");
                    // Dropping first means existing rows in bg_portal_tracking_report_tab are
                    // discarded and the table is recreated empty. The ≤197 guard covers 196 too.
                    executeMigrationSQL(stmt, "DROP TABLE IF EXISTS  bg_portal_tracking_report_tab", "drop bg_portal_tracking_report_tab if already exists.");
                    createPortalTrackingReportTabTable(conn);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_198'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 198 where version <= 197: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 198) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..198.......creating Tracking Report bg_system_schedule...! Please wait...");

                    BridgeGateController bc = BridgeGateController.getInstance();


                    // The Tracking Report History Purge row starts disabled at 23:00 with 90 days;
                    // a failed insert only prints a stack trace.
                    int enabled = 0;
                    String time = bridgegatePersister.quote("23:00");
                    String retentionPd = bridgegatePersister.quote("90");
                    try {
                        StringBuilder query = new StringBuilder();
                        query.append("INSERT INTO `bg_system_schedules` (`name`, `enabled`, `run_time`, `retention_days`, `min_rows`, `zip_password`, `interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, `month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`) VALUES(")
                                .append("'Tracking Report History Purge',")
                                .append(enabled)
                                .append(",")
                                .append(time)
                                .append(",")
                                .append(retentionPd)
                                .append(",")
                                .append("'0',NULL,");
                        query.append("'1','DAY',NULL,NULL,NULL,NULL,'0','0','0',NULL);\n");
                        stmt.execute(query.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_199'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 198 where version <= 197: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            // Writes 199 part way through, then 200 at the end. A failure after the first write
            // leaves 199, so this step and the later ones run again on the next start.
            if (versionNum <= 199) {
                try {
                    // confirmBGRevisionHistoryTable builds the table with group_id and
                    // template_data already present, so on a new table the conversion below finds
                    // nothing missing and is skipped.
                    confirmBGRevisionHistoryTable(conn);
                    executeMigrationSQL(stmt, "ALTER TABLE bg_revision_history CHANGE revision_date revision_date timestamp NOT NULL", "updating bg_revision_history table removing on update timestamp");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_199'");

                    List<String> newColumnNames = Lists.newArrayList();
                    newColumnNames.add("group_id");
                    newColumnNames.add("template_data");

                    // Conversion runs only when group_id or template_data is absent: the old data
                    // column is compressed into template_data and then dropped, so the copy must
                    // finish before the drop.
                    if (tableNeedsColummns(conn, "bg_revision_history", newColumnNames)) {
                        addDatabaseColumn(conn, "bg_revision_history", "group_id", "BIGINT(15)");
                        addDatabaseIndex(conn, "bg_revision_history", "GRP_IDX", "(`group_id`)");
                        addDatabaseColumn(conn, "bg_revision_history", "template_data", "LONGBLOB DEFAULT NULL");

                        StringBuilder query = new StringBuilder();
                        query.append("update bg_revision_history set template_data = compress(data) where data IS NOT NULL");
                        stmt.execute(query.toString());
                        removeDatabaseColumn(conn, "bg_revision_history", "data");
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_200'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 200 " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 200) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..200.......Adding  Trading Partner Administrator  Right ...! Please wait...");

                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 67", "Clearing existing Trading Partner Administrator  Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (67, 'TP_ADMINISTRATOR_RIGHTS')", "Adding  Trading Partner Admin  Right as number 67");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Trading Partner Administrator Right)! Please wait...");
                    // Holders of permission 3 and every account's admin_user_id are merged; the
                    // second query skips ids already listed.
                    List<String> userIds = new ArrayList<>(0);

                    try {
                        String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {
                            while (rs1.next()) {
                                String userId = rs1.getString(1);
                                if (userId == null || userId.isEmpty()) {
                                    continue;
                                }
                                userIds.add(userId);
                            }
                        }

                        // bg_accounts rows with no admin_user_id give null and are skipped.
                        sql1 = "select distinct bg_accounts.admin_user_id from bg_accounts";
                        Log.debug(this.getClass(), sql1);
                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {
                            while (rs1.next()) {
                                String userId = rs1.getString(1);
                                if (userId == null || userId.isEmpty() || userIds.contains(userId)) {
                                    continue;
                                }
                                userIds.add(userId);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while collecting ids is printed, and the grants go ahead with
                        // whatever ids were gathered.
                        ex.printStackTrace();
                    }

                    for (String userId : userIds) {
                        executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (67)", "Clearing existing Trading Partner Administrator  Right to avoid dupes");
                        executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'67',CURRENT_TIMESTAMP)", "Adding Trading Partner  Administrator  Right");
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_201'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 201 " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 201) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..202! Please wait...");
                    // Runs the same revision_date ALTER as the ≤199 block; a database already past
                    // 199 only gets it here.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_revision_history CHANGE revision_date revision_date timestamp NOT NULL", "updating bg_revision_history table removing on update timestamp");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_202'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 200 " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 203) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..203! Please wait...");

                    // Forces script 9999 to run; its errors are swallowed inside
                    // verifyFunctionsAndStoredProcs, so 204 is written either way. The ≤203 guard
                    // also covers 202 and 203.
                    verifyFunctionsAndStoredProcs(true);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_204'");
                } catch (Exception e) {
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 200 " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");
                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 204) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..204! Please wait...   adding PRESERVED_ACCOUNT_ID column");
                    addDatabaseColumn(conn, "bg_portal_user", "PRESERVED_ACCOUNT_ID", "int(11) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_205'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 204: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 205) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..205! Please wait...   confirming TRANS_ID column in DataDepot tables");

                    // Each table matching bg_udt_ gets a TRANS_ID column and index when it lacks
                    // one; tables that already have TRANS_ID are left alone.
                    List<String> dataDepotTables = getDataDepotTables(conn);

                    // An empty list means no data depot tables, and the block only writes its
                    // version.
                    if ((dataDepotTables != null) && !dataDepotTables.isEmpty()) {
                        List<String> newColumnNames1 = Lists.newArrayList();
                        newColumnNames1.add("TRANS_ID");

                        List<String> newColumnNames2 = Lists.newArrayList();
                        newColumnNames2.add("BG_TRANS_ID");

                        List<String> newColumnNames3 = Lists.newArrayList();
                        newColumnNames3.add("ID");


                        for (String tableName : dataDepotTables) {
                            try {
                                if (tableNeedsColummns(conn, tableName, newColumnNames1)) {
                                    addDatabaseColumn(conn, tableName, "TRANS_ID", "bigint(15) DEFAULT NULL");
                                    // The index name derives from the table, e.g.
                                    // bg_udt_admin_adapter_TRANS_ID_IDX for bg_udt_admin_adapter.
                                    addDatabaseIndex(conn, tableName, tableName + "_TRANS_ID_IDX", "(`TRANS_ID`)");
                                    try {
                                        // tableNeedsColummns returning false here means
                                        // BG_TRANS_ID exists, so its index and then the column are
                                        // dropped.
                                        if (!tableNeedsColummns(conn, tableName, newColumnNames2)) {
                                            executeMigrationSQL(stmt, "ALTER TABLE `" + tableName + "` DROP INDEX `" + tableName + "_BG_TRANS_ID`", "Dropping " + tableName + "_BG_TRANS_ID Index for " + tableName + " table", false);
                                            executeMigrationSQL(stmt, "ALTER TABLE `" + tableName + "` DROP COLUMN BG_TRANS_ID", "Dropping BG_TRANS_ID for " + tableName + " table", false);
                                        }
                                    } catch ( Exception ex ) {
                                        Log.exception(this.getClass(), ex);
                                    }

                                    try {
                                        if (!tableNeedsColummns(conn, tableName, newColumnNames3)) {
                                            // ID is first redefined as plain bigint NOT NULL,
                                            // which strips AUTO_INCREMENT, because MySQL refuses
                                            // to drop the key of an auto-increment column; then
                                            // the key and the column go.
                                            executeMigrationSQL(stmt, "ALTER TABLE `" + tableName + "` MODIFY ID bigint NOT NULL", "MODIFY Primary key for " + tableName + " table", false);
                                            executeMigrationSQL(stmt, "ALTER TABLE `" + tableName + "` DROP PRIMARY KEY", "Dropping Primary key for " + tableName + " table", false);
                                            executeMigrationSQL(stmt, "ALTER TABLE `" + tableName + "` DROP COLUMN ID", "Dropping ID for " + tableName + " table", false);
                                        }
                                    } catch (Exception ex) {
                                        Log.exception(this.getClass(), ex);
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure for one table is logged and the next table is tried;
                                // 206 is still written.
                                Log.exception(this.getClass(), ex);
                            }
                        }
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_206'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 205: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 206) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..206! Please wait...   adding BG_TIMESTAMP_IDX indexes to bg_bam_event_history");
                    // Created only when information_schema shows no index of that name on
                    // bg_bam_event_history.
                    addDatabaseIndex(conn, "bg_bam_event_history", "bg_timestamp_idx", "(`bg_timestamp`)");
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_207'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 206: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 207) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..207! Please wait...   adding new firewall tables");
                    // Both firewall tables go through addDatabaseTable, which skips a name it
                    // already sees in information_schema.statistics.
                    String filewallRulesSQL = "CREATE TABLE `bg_firewall_rules` (" +
                            "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," +
                            "  `IPADDRESS` varchar(200) DEFAULT NULL, " +
                            " `PORT` varchar(10) DEFAULT NULL," +
                            "  `PROTOCOL` varchar(40) DEFAULT NULL," +
                            "  `DESCRIPTION` varchar(300) DEFAULT NULL," +
                            "  `TAG` varchar(20) DEFAULT NULL," +
                            "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                            "  PRIMARY KEY (`ID`)," +
                            "  KEY `PORT_IDX` (`PORT`)," +
                            "  KEY `PROTOCOL_IDX` (`PROTOCOL`)," +
                            "  KEY `IPADDRESS_IDX` (`IPADDRESS`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";

                    addDatabaseTable(conn, "bg_firewall_rules", filewallRulesSQL);

                    String filewallStatsSQL = "CREATE TABLE `bg_firewall_log` (" +
                            "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," +
                            "  `HOSTNAME` varchar(200) DEFAULT NULL," +
                            "  `HOST_IP` varchar(100) DEFAULT NULL," +
                            "  `STATUS` varchar(40) DEFAULT NULL," +
                            "  `MESSAGES` varchar(300) DEFAULT NULL," +
                            "  `PORT` varchar(20) DEFAULT NULL," +
                            "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                            "  PRIMARY KEY (`ID`)," +
                            "  KEY `PORT_IDX` (`PORT`)," +
                            "  KEY `HOST_IP_IDX` (`HOST_IP`)," +
                            "  KEY `STATUS_IDX` (`STATUS`)," +
                            "  KEY `BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";

                    addDatabaseTable(conn, "bg_firewall_stats", filewallStatsSQL);
                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_208'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 207: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 208) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..208! Please wait...   adding LAST_MODIFIED_BY column");
                    // LAST_MODIFIED_BY is added to bg_firewall_rules only when missing.
                    addDatabaseColumn(conn, "bg_firewall_rules", "LAST_MODIFIED_BY", "int(11) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_209'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 208: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 209) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..209! Please wait...   adding CUSTOMIZATION column");
                    // CUSTOMIZATION is added only when missing; the table comes from the ≤197
                    // block.
                    addDatabaseColumn(conn, "bg_portal_tracking_report_tab", "CUSTOMIZATION", "TEXT DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_210'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 209: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 210) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..210! Please wait...   adding WORKFLOW_ERROR_TYPE column");
                    // workflow_error_type is added to rules and event history alike.
                    addDatabaseColumn(conn, "bg_bam_rules", "workflow_error_type", "varchar(200) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_bam_event_history", "workflow_error_type", "varchar(200) DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_211'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 211 where version <= 210: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 211) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..211! Please wait...   adding PASSWORD_HISTORY column");
                    // PASSWORD_HISTORY is a nullable blob on portal users, added only if absent.
                    addDatabaseColumn(conn, "bg_portal_user", "PASSWORD_HISTORY", "blob DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_212'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 212 where version <= 211: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 212) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..212! Please wait...   adding 2FA columns");
                    // REQUIRE_2FA and SECRET_KEY are separate adds, so after a failed call one can
                    // exist without the other.
                    addDatabaseColumn(conn, "bg_portal_user", "REQUIRE_2FA", "tinyint(1) DEFAULT NULL");
                    addDatabaseColumn(conn, "bg_portal_user", "SECRET_KEY", "blob DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_213'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 213 where version <= 212: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 213) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..213.......Adding  Accelerators  Right ...! Please wait...");

                    executeMigrationSQL(stmt, "DELETE FROM bg_permissions where ID = 68", "Clearing existing Accelerators Right to avoid dupes");
                    executeMigrationSQL(stmt, "INSERT INTO bg_permissions (ID, PERMISSION_TYPE) VALUES (68, 'ACCELERATOR_RIGHTS')", "Adding  Accelerators  Right as number 68");
                    Log.info(this.getClass(), "Performing Database schema upgrade: (ensuring the existing admin users have new Trading Partner Administrator Right)! Please wait...");
                    // Same id gathering as the ≤200 block, here granting permission 68.
                    List<String> userIds = new ArrayList<>(0);

                    try {
                        String sql1 = "select distinct bg_user_permissions.user_id from bg_user_permissions where bg_user_permissions.permission_id = '3'";
                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {
                            while (rs1.next()) {
                                String userId = rs1.getString(1);
                                if (userId == null || userId.isEmpty()) {
                                    continue;
                                }
                                userIds.add(userId);
                            }
                        }

                        sql1 = "select distinct bg_accounts.admin_user_id from bg_accounts";
                        Log.debug(this.getClass(), sql1);
                        try (PreparedStatement stmt1 = conn.prepareStatement(sql1);
                             ResultSet rs1 = stmt1.executeQuery();) {
                            while (rs1.next()) {
                                String userId = rs1.getString(1);
                                if (userId == null || userId.isEmpty() || userIds.contains(userId)) {
                                    continue;
                                }
                                userIds.add(userId);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    for (String userId : userIds) {
                        executeMigrationSQL(stmt, "DELETE FROM bg_user_permissions where USER_ID=" + bridgegatePersister.quote(userId) + " and PERMISSION_ID in (68)", "Clearing existing Accelerators  Right to avoid dupes");
                        executeMigrationSQL(stmt, "INSERT INTO bg_user_permissions (USER_ID,PERMISSION_ID,BG_TIMESTAMP) values(" + bridgegatePersister.quote(userId) + ",'68',CURRENT_TIMESTAMP)", "Adding Accelerators  Right");
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_214'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*************************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 214 where version <= 213: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 214) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..214! Please wait...   adding API management tables");
                    // Each API table is created only when tableExists reports it absent;
                    // addDatabaseTable then checks again.
                    if (!tableExists(conn, "bg_api_token")) {
                        Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_api_token ! Please wait...");
                        // name and token are both UNIQUE; the ≤217 block later narrows name and
                        // recreates its unique index.
                        String bg_api_token_SQL = "CREATE TABLE `bg_api_token` (" +
                                " `id` int(11) NOT NULL AUTO_INCREMENT," +
                                " `name` varchar(500) NOT NULL UNIQUE, " +
                                " `token` VARBINARY(100) NOT NULL UNIQUE," +
                                " `created_by` varchar(100), " +
                                " `status` varchar(40) DEFAULT NULL, " +
                                " `bg_timestamp` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                                " PRIMARY KEY (`id`)," +
                                " KEY `bg_timestamp_idx` (`bg_timestamp`) " +
                                ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                        addDatabaseTable(conn, "bg_api_token", bg_api_token_SQL);
                    }

                    if (!tableExists(conn, "bg_api_token_history")) {
                        Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_api_token_history ! Please wait...");
                        String bg_api_token_history_SQL = "CREATE TABLE `bg_api_token_history` (" +
                                " `id` int(11) NOT NULL AUTO_INCREMENT," +
                                " `name` varchar(500) NOT NULL, " +
                                " `token_id` int(11) NOT NULL, " +
                                " `ip` varchar(100), " +
                                " `host` varchar(100), " +
                                " `account` varchar(100), " +
                                " `workflow_group` varchar(100), " +
                                " `workflow` varchar(100), " +
                                " `bg_timestamp` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                                " PRIMARY KEY (`id`)," +
                                " KEY `name_idx` (`name`)," +
                                " KEY `token_id_idx` (`token_id`)," +
                                " KEY `bg_timestamp_idx` (`bg_timestamp`) " +
                                ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                        addDatabaseTable(conn, "bg_api_token_history", bg_api_token_history_SQL);
                    }

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_215'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*********************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 215 where version <= 214: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }
            if (versionNum <= 215) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..215! Please wait...   adding API management tables");
                    addDatabaseColumn(conn, "bg_api_token_history", "details", "TEXT DEFAULT NULL");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_216'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*********************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 216 where version <= 215: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 216) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..216! Please wait...   adding bg_bam_event_history tables");
                    addDatabaseColumn(conn, "bg_bam_event_history", "original_event_time", " datetime DEFAULT NULL");
                    addDatabaseIndex(conn, "bg_bam_event_history", "original_event_time_idx", "(`original_event_time`)");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_217'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*********************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 217 where version <= 216: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            if (versionNum <= 217) {
                try {
                    Log.info(this.getClass(), "Performing Database schema migration..217! Please wait...   changing bg_api_token and bg_api_token_history tables");

                    // The UNIQUE on name produced an index called name; dropping it first keeps
                    // the MODIFY ... UNIQUE that follows from leaving two unique indexes on the
                    // column. Any failure exits before 218.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_api_token DROP INDEX `name`", "updating bg_api_token table drop index name");
                    executeMigrationSQL(stmt, "ALTER TABLE bg_api_token MODIFY `name` varchar(200) NOT NULL UNIQUE", "updating bg_api_token table name to varchar(200)");

                    // The history name index is dropped, the column narrowed, and the index added
                    // again through the helper.
                    executeMigrationSQL(stmt, "ALTER TABLE bg_api_token_history DROP INDEX `name_idx`", "updating bg_api_token_history table drop index name_idx");
                    executeMigrationSQL(stmt, "ALTER TABLE bg_api_token_history MODIFY `name` varchar(200) NOT NULL", "updating bg_api_token_history table name to varchar(200)");
                    addDatabaseIndex(conn, "bg_api_token_history", "name_idx", "(`name`)");

                    stmt.executeUpdate("UPDATE bg_schema_version set version = '10.0_218'");
                } catch (Exception e) {
                    BridgeGateException be = new BridgeGateException("Error migrating database", e);
                    Log.exception(this.getClass(), e);

                    Log.error(this.getClass(), "*********************************************************************");
                    Log.error(this.getClass(), "Error migrating schema to 218 where version <= 217: " + e.getLocalizedMessage());
                    Log.error(this.getClass(), "*************************************************************************");

                    System.exit(-1);
                    return;
                }
            }

            // Work from here runs on every start, outside any version test; its failures are
            // logged and never stop startup.
            try {
                // EXPIRATION_DATE is dropped from bg_accounts whenever it is present.
                removeDatabaseColumn(conn, "bg_accounts", "EXPIRATION_DATE");

                // Same definition as the ≤178 block, applied whenever the table is missing.
                if (!tableExists(conn, "bg_as2server_stats")) {
                    Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_as2server_stats ! Please wait...");
                    String bg_as2server_stats_SQL = "CREATE TABLE `bg_as2server_stats` (" +
                            " `MSG_ID` varchar(500) NOT NULL," +
                            " `SERVER_KEY` varchar(500) NOT NULL DEFAULT ''," +
                            "  `RCVR_ID` varchar(500) NOT NULL DEFAULT ''," +
                            "  `SNDR_ID` varchar(500) NOT NULL DEFAULT ''," +
                            "  `STATUS` varchar(50) NOT NULL DEFAULT ''," +
                            "  `DIRECTION` varchar(50) NOT NULL DEFAULT ''," +
                            "  `BYTES` int(11) NOT NULL DEFAULT '0'," +
                            "  `MSG_TIMESTAMP` timestamp NOT NULL," +
                            "  `LAST_EVENT` text," +
                            "  `DETAILS` text," +
                            "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP," +
                            " PRIMARY KEY (`MSG_ID`(100))," +
                            " KEY `SERVER_KEY_IDX` (`SERVER_KEY`)," +
                            " KEY `RCVR_ID_IDX` (`RCVR_ID`)," +
                            " KEY `SNDR_ID_IDX` (`SNDR_ID`)," +
                            " KEY `DIRECTION_IDX` (`DIRECTION`)," +
                            " KEY `STATUS_IDX` (`STATUS`)," +
                            " KEY `BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
                    addDatabaseTable(conn, "bg_as2server_stats", bg_as2server_stats_SQL);
                }

            } catch (Exception e) {
                BridgeGateException be = new BridgeGateException("Error migrating database", e);
                Log.exception(this.getClass(), e);

                Log.error(this.getClass(), "*************************************************************************");
                Log.error(this.getClass(), "Error creating bg_as2server_status: " + e.getLocalizedMessage());
                Log.error(this.getClass(), "*************************************************************************");
            }

            try {
                confirmBGRevisionHistoryTable(conn);
            } catch (Exception e) {
                BridgeGateException be = new BridgeGateException("Error migrating database", e);
                Log.exception(this.getClass(), e);

                Log.error(this.getClass(), "*************************************************************************");
                Log.error(this.getClass(), "Error creating bg_revision_history: " + e.getLocalizedMessage());
                Log.error(this.getClass(), "*************************************************************************");
            }

            // Runs after all schema work on each start; an exception from it reaches the outer
            // catch and is only logged.
            TemplateArchiveManager.getInstance().runTemplateArchiveZipToDB();

        } catch (Exception e) {
            // Errors outside the per-block handlers, such as a failed connection, are logged
            // without exiting.
            BridgeGateException be = new BridgeGateException("Error migrating database", e);
            Log.error(this.getClass(), e);
        } finally {
            Log.info(this.getClass(), "***** Database schema migration finished *****");
            // Closes whatever rs and stmt hold last; stmt may by now be a statement prepared by a
            // later block rather than the first one.
            DBUtils.closeDBObjects(rs, stmt, conn);
        }
    }

    /**
     * Creates bg_revision_history with its current columns when absent; errors are logged and
     * never thrown, so callers carry on.
     */
    private void confirmBGRevisionHistoryTable(Connection conn) {
        try {
            if(!tableExists(conn,"bg_revision_history")) {
                Log.info(getClass(),"Performing Database schema migration...Adding table bg_revision_history ! Please wait...");
                String bg_revision_history_SQL="CREATE TABLE `bg_revision_history` (" +
                        " `ID` int(11) NOT NULL AUTO_INCREMENT," +
                        " `path` varchar(500) NOT NULL DEFAULT ''," +
                        "  `revision_id` varchar(50) NOT NULL DEFAULT ''," +
                        "  `last_modified_user` varchar(100) NOT NULL DEFAULT ''," +
                        "  `revision_date` timestamp NOT NULL," +
                        "  `comment` TEXT," +
                        "  `group_id` BIGINT(15)," +
                        " `template_data` LONGBLOB," +
                        "  PRIMARY KEY (`ID`)," +
                        " UNIQUE KEY (path,revision_id)," +
                        " KEY `PATH_IDX` (`path`)," +
                        " KEY `GRP_IDX` (`group_id`)" +
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";

                addDatabaseTable(conn,"bg_revision_history",bg_revision_history_SQL);
            }
        } catch (Exception e) {
            new BridgeGateException("Error migrating database", e);
            Log.exception(getClass(), e);
            Log.error(getClass(), "*************************************************************************");
            Log.error(getClass(), "Error creating bg_revision_history: " + e.getLocalizedMessage());
            Log.error(getClass(), "*************************************************************************");
        }
    }

    /**
     * Background tasks to be run during migration.
     */
    @Override
    public void run() {
        // Body of the background thread. When migrationCompleted is false, five copy calls and one
        // count query are queued; once all finish, the count feeds migrateUpdateParentID. The
        // version is raised to 161 if still lower, the six _8 tables are dropped, and the finally
        // marks the migration finished.
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DBPool.getConnection();
            if (!migrationCompleted(conn)) {
                Log.info(getClass(), "**** Starting historical database migration  ******");
                //setting up multiple threads to save the historical data
                final int NUM_WRITERS = 6;
                // Six workers, the same number as the jobs queued below.
                WorkerGroup writers = new WorkerGroup(NUM_WRITERS, "DB Historical Migration");
                writers.start();
                String bgSchedule_history = "{CALL migrateSchedule_history()}";
                String bgService_history = "{CALL migrateService_history()}";
                String bgUDT = "{CALL migrateUDT_admin_adapter()}";

                // Ids are spliced in as text. Example: maxWorkflowid 900 and minWorkflowid 1 give
                // {CALL migrateWorkflows(900,1)}.
                String workFlowQuery = "{CALL migrateWorkflows(" + maxWorkflowid + "," + minWorkflowid + ")}";

                String transQuery = "{CALL migrateTransactions(" + maxTransid + "," + minTransid + ")}";
                // Counts version 8 rows whose parent is a WORK_FLOW row; this worker's
                // result_1_String is read after the group finishes.
                String parentIdUpdateCnt = "SELECT count(*) FROM bg_workflow_8 where parent_id in (select wf_id from bg_workflow_8 where wf_type='WORK_FLOW')";

                //phase 1: data copying
                writers.addWork(new DbMigrationWorker(bgSchedule_history));
                writers.addWork(new DbMigrationWorker(bgService_history));
                writers.addWork(new DbMigrationWorker(bgUDT));

                writers.addWork(new DbMigrationWorker(transQuery));
                writers.addWork(new DbMigrationWorker(workFlowQuery));

                //phase 2: count of child workflows, used by the parent ID update
                DbMigrationWorker pIDWorker = new DbMigrationWorker(parentIdUpdateCnt, true);

                writers.addWork(pIDWorker);

                // finishedAddingWork, waitUntilFinished and close must come in this order: the
                // parent id update below reads pIDWorker's result, which is only there once every
                // job is done.
                writers.finishedAddingWork();
                writers.waitUntilFinished();
                writers.close();

                stmt = conn.createStatement();
                // Example: max 900, min 1 and a count of 42 give {CALL
                // migrateUpdateParentID(900,1,42)}.
                String updateSql = "{CALL migrateUpdateParentID(" + maxWorkflowid + "," + minWorkflowid + "," + pIDWorker.result_1_String + ")}";
                Log.info(getClass(), "Executing history migration: " + updateSql);
                // Runs on the main connection after the workers have finished, so the update sees
                // every copied row.
                stmt.executeUpdate(updateSql);
                Log.info(getClass(), "Finished Executing history migration: " + updateSql);
            }
            // Only raises the stored version: a database already at 161 or above, for example
            // after later blocks wrote 162, keeps its value.
            int version = getSchemaVersionNumber(conn);
            if (version < 161) {
                String sql = "UPDATE bg_schema_version set version = '9.0_161'";
                if (stmt == null) {
                    stmt = conn.createStatement();
                }
                stmt.executeUpdate(sql);
                Log.info(getClass(), "Updating BridgeGate sequence schema to 9.0_161");
            }

            // A fresh SELECT 1 statement carries the DROP statements and is closed by
            // try-with-resources.
            try (PreparedStatement stmt1 = conn.prepareStatement("SELECT 1")) {
                // Drops use logExceptions true, so the first failing drop throws to the outer
                // catch and the tables after it stay.
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_workflow_8",
                        "Cleaning up migrated tables - bg_workflow_8"
                );
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_transaction_8",
                        "Cleaning up migrated tables - bg_transaction_8"
                );
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_schedule_history_8",
                        "Cleaning up migrated tables - bg_schedule_history_8"
                );
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_service_history_8",
                        "Cleaning up migrated tables - bg_service_history_8"
                );
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_udt_admin_adapter_8",
                        "Cleaning up migrated tables - bg_udt_admin_adapter_8"
                );
                executeMigrationSQL(stmt1, "DROP TABLE IF EXISTS  bg_transaction_com_8",
                        "Cleaning up migrated tables - bg_transaction_com_8"
                );
            }


        } catch (Exception e) {
            e.printStackTrace();
            new BridgeGateException("Error migrating historical database", e);
            Log.error(getClass(), "Error migrating historical database", e);
        } finally {
            Log.info(getClass(), "***** ALL Database historical load finished *****");
            DBUtils.closeDBObjects(null, stmt, conn);
            // The status text and flag are set together under the status lock, in the finally, so
            // they change on every exit from run().
            synchronized (migrationStatus){
                migrationStatus = "Historical database migration complete.";
                migrationFinished = true;
            }
        }
    }

    /**
     * create SQL code for dropping multiple indexes.
     *
     * @param sb        StringBuilder with Base SQL command
     * @param tableName tableName
     * @param indexes   Indexes to drop
     */
    private void buildDropIndexesSql(StringBuilder sb, String tableName, Set<String> indexes) {
        // Example: table t with indexes {A, B} and an empty builder gives ALTER TABLE t DROP INDEX
        // A, DROP INDEX B; The builder must start empty for the prefix to appear, and the order
        // follows the set's iteration order.
        Log.debug(getClass(), " buildDropIndexesSql() tableName=" + tableName + " indexes=" + indexes);
        for (String indexName : indexes) {
            if (sb != null && sb.length() == 0) {
                // build once
                sb.append("ALTER TABLE ").append(tableName).append(" DROP INDEX ").append(indexName);
            } else {
                sb.append(",").append(" DROP INDEX ").append(indexName);
            }
        }
        if (sb != null && sb.length() > 0) {
            sb.append(";");
        }
        Log.debug(getClass(), " buildDropIndexesSql() sb=" + sb);
    }

    private Option<Long> currentAutoIncrement(Connection conn, String tableName) throws SQLException {
        // SHOW TABLE STATUS filtered by Name returns one row for a matching table, whose
        // auto_increment column is its next id; no row gives None.
        try (PreparedStatement stmt = conn.prepareStatement("SHOW TABLE STATUS WHERE `Name` = ?")) {
            stmt.setString(1, tableName);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return Some.of(rs.getLong("auto_increment"));
                }
            }
        }
        return None.of();
    }

    private void setAutoIncrement(Connection conn, String tableName, long autoIncrement) throws SQLException {
        // Identifiers cannot be bound as parameters, so the table name is spliced into the SQL and
        // a backtick in it is refused; the value itself is bound.
        Preconditions.checkArgument(!tableName.contains("`"), "Attempted SQL injection error!");
        try (PreparedStatement stmt = conn.prepareStatement("ALTER TABLE `" + tableName + "` AUTO_INCREMENT=?")) {
            stmt.setLong(1, autoIncrement);
            stmt.executeUpdate();
        }
    }

    private void ensureAutoIncrement(Connection conn, String tableName, long autoIncrement) throws SQLException {
        Preconditions.checkArgument(!tableName.contains("`"), "Attempted SQL injection error!");
        Log.info(getClass(), "Setting AUTO_INCREMENT for " + tableName + " to " + autoIncrement);
        // Only raises, never lowers. Example: current 500 and target 1000001 triggers the ALTER;
        // current 2000000 leaves the table alone.
        long currentValue = currentAutoIncrement(conn, tableName).getOrElse(-1l); // note: "-1" is arbitrary - the table does not exist, and that is an error
        if (currentValue < autoIncrement) {
            // bump the AUTO_INCREMENT to our desired value
            setAutoIncrement(conn, tableName, autoIncrement);
        }
    }

    /**
     * Ensures that all given tables have auto_increment values of at least the given ids
     *
     * @param conn         connection to use
     * @param requirements Map table names to their desired auto_increment values
     * @throws SQLException
     */
    private void ensureAutoIncrement(Connection conn, Map<String, Long> requirements) throws SQLException {
        Log.info(getClass(), "Performing Database schema migration.. auto_increment");
        for (Map.Entry<String, Long> requirement : requirements.entrySet()) {
            // Entries are handled in the map's iteration order; an SQLException stops the rest.
            ensureAutoIncrement(conn, requirement.getKey(), requirement.getValue());
        }
    }

    /**
     * Applies the schema script with the given number
     *
     * @param conn            connection to use
     * @param schemaNumber    the number of the script to run
     * @throws IOException
     * @throws SQLException
     */
    private void updateSchema(Connection conn, int schemaNumber) throws IOException, SQLException {
        // Scripts are classpath resources named by number, for example 161 maps to
        // com/norsalor/bridgegate/schema/161.sql.
        InputStream scriptStream = getClass().getClassLoader().getResourceAsStream(String.format("com/norsalor/bridgegate/schema/%d.sql", schemaNumber));
        // Example: schemaNumber 161 loads 161.sql from the classpath, decodes it as UTF-8, splits
        // it on $$ and runs each piece through ManagedStatement; 9999 is the routine script.
        byte[] bytes = FileUtil.readStreamAsBytes(scriptStream);
        String script = new String(bytes, Charset.forName("UTF-8"));
        if (schemaNumber == 9999) {
            Log.info(getClass(), "Creating Store Procedures and Functions.");
        } else
            Log.info(getClass(), String.format("Updating BridgeGate sequence schema to %d", schemaNumber));
        // escape any regex in the delimiter itself, and compile that into our regex
        String[] commands = script.split(TextUtil.escapeRegex("$$"));
        for (String command : commands) {
            // Blank pieces, such as whitespace between two delimiters, are skipped; split has
            // already dropped trailing empty strings.
            if (!command.trim().isEmpty()) {
                Log.debug(getClass(), "Executing command:\n" + command);
                new ManagedStatement(command).executeUpdate(conn);
            }
        }
    }

    /**
     * Looks up the value stored under N.sql in schemaHashes.properties, e.g. key 100.sql for
     * schemaNumber 100; returns null when the key is absent and rethrows a load failure after
     * logging it.
     */
    private String getHash(int schemaNumber) throws IOException {
        //Sample Format 100.sql=xxxxxxxxxxxxxxxxxxxxxxxxx
        Properties props = new Properties();
        InputStream hashStream = getClass().getClassLoader().getResourceAsStream(String.format("com/norsalor/bridgegate/schemaHashes.properties"));
        try {
            props.load(hashStream);
            return props.getProperty(schemaNumber+ ".sql");
        } catch (IOException e) {
            Log.error(getClass(),"Cannot find hash information for SchemaNumber = " + schemaNumber + " " + e);
            Log.exception(getClass(), e);
            throw e;
        }

    }


    /**
     * Counts the column in information_schema for the current database and drops it only when the
     * count is non-zero, so a database without the column is left as is. Blank arguments and all
     * errors are logged, never thrown.
     */
    private void removeDatabaseColumn(Connection conn, String tableName, String columnName) {
		String sql = "";
		StringBuilder sqlSB = new StringBuilder();
		try {
            if(tableName == null || tableName.isEmpty() || columnName == null || columnName.isEmpty()) {
                Log.warn(getClass(),"addDatabaseColumn() Invalid arguments:tableName="+tableName+" columnName="+columnName);
                return;
            }
            sqlSB.append("SELECT COUNT(*) FROM information_schema.columns WHERE TABLE_SCHEMA = DATABASE() ");
            sqlSB.append(" AND TABLE_NAME = ").append(bridgegatePersister.quote(tableName));
            sqlSB.append(" AND COLUMN_NAME = ").append(bridgegatePersister.quote(columnName));
            sql = sqlSB.toString();
			/* determine using the information schema if already added */
			try (PreparedStatement stmt = conn.prepareStatement(sql);
			     ResultSet rs = executeQuery(stmt,sql,"Executing: "+sql,true);
			)
			{
					if(rs != null && rs.next() ) {
						int count = rs.getInt(1);
						if ( count != 0)  {
							sqlSB= new StringBuilder("ALTER TABLE ").append(tableName);
							sqlSB.append(" DROP ").append(columnName);
							sql = sqlSB.toString();
							executeMigrationSQL(stmt, sql, "Executing drop new column: "+sql);
						}
					}
			}

		} catch (Exception esql) {
			new BridgeGateException("Error removing column to database ", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
            sql = null;
            sqlSB = null;
        }

	}

    /**
     * Add single column to table.
     * @param conn		Connection
     * @param tableName	Name of table to add column
     * @param columnName	Name of column to add.
     * @param type	Database type defintion.
     */
    private void addDatabaseColumn(Connection conn, String tableName, String columnName, String type) {
		// Example: (bg_portal_user, ftp_dirs, TEXT DEFAULT NULL) with no such column gives ALTER
		// TABLE bg_portal_user ADD ftp_dirs TEXT DEFAULT NULL. A missing table also counts zero,
		// so the ALTER is tried and its failure logged; nothing is thrown to the caller.
		String sql = "";
		StringBuilder sqlSB = new StringBuilder();
		try {
            if(tableName == null || tableName.isEmpty() || columnName == null || columnName.isEmpty() || type == null || type.isEmpty()) {
                Log.warn(getClass(),"addDatabaseColumn() Invalid arguments:tableName="+tableName+" columnName="+columnName+" type="+type);
                return;
            }
            sqlSB.append("SELECT COUNT(*) FROM information_schema.columns WHERE TABLE_SCHEMA = DATABASE() ");
            sqlSB.append(" AND TABLE_NAME = ").append(bridgegatePersister.quote(tableName));
            sqlSB.append(" AND COLUMN_NAME = ").append(bridgegatePersister.quote(columnName));
            sql = sqlSB.toString();
			/* determine using the information schema if already added */
			try (PreparedStatement stmt = conn.prepareStatement(sql);
			     ResultSet rs = executeQuery(stmt,sql,"Executing: "+sql,true);
			)
			{
					if(rs != null && rs.next() ) {
						int count = rs.getInt(1);
						// count <= 0 means the column is missing; a null result set from a failed
						// lookup skips the add.
						if ( count <= 0 )  {
							sqlSB= new StringBuilder("ALTER TABLE ").append(tableName);
							sqlSB.append(" ADD ").append(columnName).append(" ").append(type);
							sql = sqlSB.toString();
							executeMigrationSQL(stmt, sql, "Executing add new column: "+sql);
						}
					}
			}

		} catch (Exception esql) {
			new BridgeGateException("Error adding column to database ", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
            sql = null;
            sqlSB = null;
        }

	}

    /**
     * Counts rows in information_schema.statistics, which lists index columns, so a table is seen
     * as present only when it has at least one index; otherwise the CREATE is tried and any clash
     * is logged, not thrown.
     */
    private void addDatabaseTable(Connection conn, String tableName, String tableCreateSQL) {
        String sql = "";
        StringBuilder sqlSB = new StringBuilder();
        try {
            if(tableName == null || tableName.isEmpty() || tableCreateSQL == null || tableCreateSQL.isEmpty()) {
                Log.warn(getClass(),"addDatabaseTable() Invalid arguments:tableName="+tableName+" tableCreateSQL="+tableCreateSQL);
                return;
            }
            sqlSB.append("SELECT COUNT(*) FROM information_schema.statistics WHERE TABLE_SCHEMA = DATABASE() ");
            sqlSB.append(" AND TABLE_NAME = ").append(bridgegatePersister.quote(tableName));
            sql = sqlSB.toString();
			/* determine using the information schema if already added */
            try (PreparedStatement stmt = conn.prepareStatement(sql);
                 ResultSet rs = executeQuery(stmt,sql,"Executing: "+sql,true);
            )
            {
                if(rs != null && rs.next() ) {
                    int count = rs.getInt(1);
                    if ( count <= 0 )  {
                        executeMigrationSQL(stmt, tableCreateSQL, "Executing table creation: "+sql);
                    }
                }
            }

        } catch (Exception esql) {
            new BridgeGateException("Error adding table to database ", esql);
            Log.exception(getClass(), esql);
            Log.error(getClass(), "*************************************************************************");
            Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
            Log.error(getClass(), "*************************************************************************");
        } finally {
            sql = null;
            sqlSB = null;
        }
    }

	/**
	 * Adds the index when information_schema.statistics has no index of that name on the table.
	 * Example: (bg_transaction, STATUS_XREF_IDX, (`STATUS_XREF`)) gives ALTER TABLE bg_transaction
	 * ADD INDEX STATUS_XREF_IDX (`STATUS_XREF`). Errors are logged only.
	 */
	private void addDatabaseIndex(Connection conn, String tableName, String indexName, String indexParams) {
		StringBuilder sqlSB = new StringBuilder();
		try {
			if (tableName == null || tableName.isEmpty() || indexName == null || indexName.isEmpty()
					|| indexParams == null || indexParams.isEmpty()) {
				Log.warn(getClass(), "addDatabaseIndex() Invalid arguments:tableName=" + tableName + " indexName="
						+ indexName + " indexParams=" + indexParams);
				return;
			}
			sqlSB.append("SELECT COUNT(*) FROM information_schema.statistics WHERE TABLE_SCHEMA = DATABASE() ");
			sqlSB.append(" AND TABLE_NAME = ").append(bridgegatePersister.quote(tableName));
			sqlSB.append(" AND INDEX_NAME = ").append(bridgegatePersister.quote(indexName));

			try (PreparedStatement stmt = conn.prepareStatement(sqlSB.toString());
					ResultSet rs = executeQuery(stmt, sqlSB.toString(),
							"Executing: " + sqlSB, true);) {
				if (rs != null && rs.next()) {
					if (rs.getInt(1) <= 0) {
						sqlSB = new StringBuilder("ALTER TABLE ").append(tableName);
						sqlSB.append(" ADD INDEX ").append(indexName).append(" ").append(indexParams);

						executeMigrationSQL(stmt, sqlSB.toString(), "Executing add index: " + sqlSB);
					}
				}
			}
		} catch (Exception esql) {
			new BridgeGateException("Error adding index to database ", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
			sqlSB = null;
		}
	}

	/**
	 * Runs the given SQL text through the statement. When logExceptions is true a failure is logged
	 * and thrown, so the step stops before it writes its new schema version; otherwise it is
	 * swallowed.
	 */
	private void executeMigrationSQL(PreparedStatement stmt, String sql, String descr, boolean logExceptions) throws BridgeGateException {
		// The statement passed in is only a handle: the SQL that runs is the sql argument given to
		// execute(String). descr shows in the log followed by ..Please wait...
		try {
			Log.info(getClass(), descr + "..Please wait...");
			stmt.execute(sql);
		} catch (Exception e) {
			if (logExceptions) {
				Log.exception(getClass(), e);
				throw new BridgeGateException("Error migrating database ", e);
			}
		}
	}

	/**
	 * Default form: failures are logged and thrown.
	 */
	private void executeMigrationSQL(PreparedStatement stmt, String sql, String descr) throws BridgeGateException {
		executeMigrationSQL(stmt, sql, descr, true);
	}

	/**
	 * Returns the result of running sql through the statement, or null on any failure, so callers
	 * must test for null; logExceptions only decides whether the failure is logged.
	 */
	private ResultSet executeQuery(PreparedStatement stmt, String sql, String descr, boolean logExceptions) {
		try {
			Log.info(getClass(), descr + "..Please wait...");
			return stmt.executeQuery(sql);
		} catch (Exception e) {
			if (logExceptions) {
				new BridgeGateException("Error migrating database ", e);
				Log.exception(getClass(), e);
			}
		}
		return null;
	}

	/**
	 * Looks the depot up by account and name and drops it only when it is found and has a table
	 * name; a missing depot is a no-op.
	 */
	private void dropDataDepot(String name, String account) throws BridgeGateException {
		DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(account, name);
		if (depot != null && depot.getTableName() != null) {
			DataDepotPersister.getInstance().dropDataDepot(depot);
		}
	}

	/**
	 * fieldNames and fieldTypes are paired by index, so fieldTypes must be at least as long; field
	 * i gets fieldNames[i] and fieldTypes[i]. The depot is then created through
	 * DataDepotPersister.
	 */
	private void createDataDepot(String name, String account, String[] fieldNames, String[] fieldTypes)
			throws BridgeGateException {
		DataDepot newDepot = new DataDepot(name);
		newDepot.setAccountName(account);
		for (int i = 0; i < fieldNames.length; i++) {
			DataDepotField f = new DataDepotField(fieldNames[i], fieldTypes[i]);
			newDepot.getFields().add(f);
		}
		DataDepotPersister.getInstance().createDataDepot(newDepot);
	}

	/**
	 * Finds the field named origFieldName in the depot whose table is ddTableName and renames it
	 * to newFieldName; only the first row found changes. Example: (bg_udt_admin_adapter, NAME,
	 * NAME_XREF) turns that depot's NAME field into NAME_XREF. Blank arguments, no match or a
	 * failed lookup leave the data unchanged.
	 */
	private void migrateDataDepotFieldsfor90(PreparedStatement stmt, String ddTableName, String origFieldName,
			String newFieldName) {
		StringBuilder sqlSB = new StringBuilder();
		try {

			if (ddTableName == null || ddTableName.isEmpty() || origFieldName == null || origFieldName.isEmpty()
					|| newFieldName == null || newFieldName.isEmpty()) {
				Log.warn(getClass(), "migrateDataDepotFieldsfor90() Invalid arguments:ddTableName=" + ddTableName
						+ " origFieldName=" + origFieldName + " newFieldName=" + newFieldName);
				return;
			}

			sqlSB.append(
					"select df.uid from bg_data_depot_fields df, bg_data_depots dd where dd.table_name= ");
			sqlSB.append(bridgegatePersister.quote(ddTableName)).append(" and dd.id=df.depot_id")
					.append(" and df.field_name= ").append(bridgegatePersister.quote(origFieldName));

			// The uid is read from rs before the update reuses the same statement, since executing
			// a statement again closes its open result set.
			try (ResultSet rs = executeQuery(stmt, sqlSB.toString(), "Executing: " + sqlSB, true);) {
				if (rs != null && rs.next()) {
					sqlSB = new StringBuilder("update bg_data_depot_fields set field_name= ")
							.append(bridgegatePersister.quote(newFieldName));
					sqlSB.append(" where uid = ").append(bridgegatePersister.quote(rs.getString(1)));

					executeMigrationSQL(stmt, sqlSB.toString(), "Executing: " + sqlSB);
				}
			}
		} catch (Exception esql) {
			new BridgeGateException("Error migrating DataDepot Fields for 9.0", esql);
			Log.exception(getClass(), esql);
			Log.error(getClass(), "*************************************************************************");
			Log.error(getClass(), "Error migrating schema " + esql.getLocalizedMessage());
			Log.error(getClass(), "*************************************************************************");
		} finally {
			sqlSB = null;
		}
	}

	/**
	 * Inserts archive intervals for the admin adapter depot (30) and the admin system depot (7),
	 * each only when that depot exists; SQL errors go to the caller.
	 */
	private void setDefaultArchiveInterval(PreparedStatement stmt) throws SQLException {
		DataDepotPersister ddp = DataDepotPersister.getInstance();

		// Set the default adapter interval to 30
		DataDepot dd = ddp.getDataDepotByName("admin", "adapter");
		if (dd != null) {
			// This is a default, just set it...
			stmt.execute("INSERT INTO bg_data_depot_archive (DEPOT_ID, `INTERVAL`) VALUES (" + dd.getId() + ", 30);");
		}

		// Set the default system interval to 7
		dd = ddp.getDataDepotByName("admin", "system");
		if (dd != null) {
			// This is a default, just set it...
			stmt.execute("INSERT INTO bg_data_depot_archive (DEPOT_ID, `INTERVAL`) VALUES (" + dd.getId() + ", 7);");
		}
	}

	/**
	 * A number of fields should have threshold values by default
	 * 
	 * @throws SQLException
	 */
	private void setDefaultThresholdValues(PreparedStatement stmt) throws SQLException {
		// One bg_bam_rules row is inserted for each admin system or adapter field whose name has a
		// default threshold in the map; fields without one are skipped.
		DataDepotPersister ddp = DataDepotPersister.getInstance();
		DataDepot dd = ddp.getDataDepotByName("admin", "adapter");

		HashMap<String, String> defaultValues = new HashMap<>();

		// System table rules
		// The threshold for memory is 90% of the total memory currently held
		// by the virtual machine.
		long totalMemory = Runtime.getRuntime().totalMemory();
		// Memory threshold is 90 percent of the JVM's current total memory. Example: totalMemory
		// 1000000 gives 900000.0, stored as the string 900000.
		Float thresholdMemory = (float) (totalMemory * 0.9);
		defaultValues.put("MEMORY_USED", Long.toString(thresholdMemory.longValue()));
		defaultValues.put("ACTIVE_TRANSACTIONS", "100");
		defaultValues.put("ACTIVE_SCHEDULES", "100");
		defaultValues.put("SCHEDULER_ACTIVE", "0");

		List<DataDepotField> ddFields = ddp.getDataDepotFields("admin", "system");
		Iterator<DataDepotField> fieldIterator = ddFields.iterator();
		while (fieldIterator.hasNext()) {
			DataDepotField field = fieldIterator.next();
			String threshold = defaultValues.get(field.getFieldName());
			if (threshold != null) {
				stmt.execute("INSERT INTO bg_bam_rules (field, threshold, user) values ('" + field.getId() + "', '"
						+ threshold + "', 'admin');");
			}
		}

		// Now clear out and do the adapter table
		defaultValues.clear();
		// The map is cleared and refilled, so adapter fields only match RETRIES and SUCCESS.
		defaultValues.put("RETRIES", "2");
		defaultValues.put("SUCCESS", "0");

		ddFields = ddp.getDataDepotFields("admin", "adapter");
		fieldIterator = ddFields.iterator();
		while (fieldIterator.hasNext()) {
			DataDepotField field = fieldIterator.next();
			String threshold = defaultValues.get(field.getFieldName());
			if (threshold != null) {
				stmt.execute("INSERT INTO bg_bam_rules (field, threshold, user) values ('" + field.getId() + "', '"
						+ threshold + "', 'admin');");
			}
		}
	}

	/**
	 * Runs a one-row select of the column and reads its java.sql.Types code from the result
	 * metadata; returns null when the query fails.
	 */
	private Integer getDatabaseColumnType(PreparedStatement stmt, String tableName, String columnName) {
		Integer type = null;
		ResultSet rs;
		try {
			rs = stmt.executeQuery("select " + columnName + " from " + tableName + " limit 1");
			final ResultSetMetaData rsmd = rs.getMetaData();
			type = rsmd.getColumnType(1);
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type", npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + "." + columnName,
					sqle);
		}
		return type;
	}

	/**
	 * 
	 * @param conn Valid Database Connection
	 * @return schema version number taken after the last underscore of the stored version
	 * @throws Exception
	 */
	private int getSchemaVersionNumber(Connection conn) throws Exception {
		// Example trace: 10.0_185 has its last underscore at index 4, substring gives 185, parsed
		// to 185. An empty table leaves version '', index -1, substring(0) is '', parseInt throws
		// and 0 is returned. A failed query is logged and rethrown.
		int versionNum = 0;
		String version = "";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT version from bg_schema_version";
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			if (rs.next()) {
				version = rs.getString("version");
				Log.info(getClass(), "BridgeGate Database schema version: " + version);
			}

			// Extract the version number after the last underscore
			try {
				if (version != null) {
					versionNum = Integer.parseInt(version.substring(version.lastIndexOf('_') + 1));
				}
			} catch (Exception eee) {
				Log.debug(getClass(), () -> " Error getting BridgeGate Database schema. ", eee);
			}
		} catch (Exception sqlE) {
			// version table doesn't exist, not working with BridgeGate 9,
			// throw error
			try {
				Log.info(getClass(), "Error getting bg_schema_version " + sqlE.getLocalizedMessage());
				Log.error(getClass(), "*************************************************************************");
				Log.info(getClass(),
						"Unable to access bg_schema_version from BridgeGate DB.  Verify you have a min of BridgeGate 9.0");
				Log.error(getClass(), "*************************************************************************");
				Log.error(getClass(), "Error migrating schema " + sqlE.getLocalizedMessage());

			} catch (Exception sqlE1) {
				Log.info(getClass(), "BridgeGate Database schema table could not be created");
				Log.error(getClass(), sqlE1);
			} finally {
				// The throw in this finally runs on every path of the inner try, so a read failure
				// always reaches the caller as a BridgeGateException.
				throw new BridgeGateException(sqlE.getLocalizedMessage(), sqlE);
			}
		} finally {
			// Closes rs and stmt but not conn, which belongs to the caller.
			DBUtils.closeDBObjects(rs, stmt, null);
		}

		return versionNum;
	}

	/**
	 * Counts tables of that name in the current database. Example: bg_api_token present gives CNT
	 * 1 and true. An SQL error is logged and yields false, the same as absence.
	 */
	private boolean tableExists(Connection conn, String tableName) {
		boolean tableExists = false;

		// count the tables with this name in the current schema
		ResultSet rs = null;
		Statement stmt = null;
		String sql = null;
		try {
			sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=\"" + tableName
					+ "\" AND table_schema = DATABASE()";

			Log.debug(getClass(), sql);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rs.next();
			int size = rs.getInt("CNT");
			if (size > 0) {
				tableExists = true;
			} else {
				tableExists = false;
			}
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + " bridgegatesql=" + sql,
					sqle);
		} finally {
			DBUtils.closeDBObjects(rs, stmt, null);
		}
		return tableExists;
	}

	/**
	 * True when the table exists and either lacks at least one requested column or has no columns
	 * at all; both sides are upper-cased before comparing. Example: existing [ID, FILE_NAME] and
	 * request [resolved_date] gives true; a missing table or null or empty arguments give false.
	 */
	private boolean tableNeedsColummns(Connection conn, String tableName, List<String> columnNames) {
		boolean tableNeedsColummns = false;
		String sql = null;
		try {
			if (columnNames == null || columnNames.isEmpty() || tableName == null || tableName.isEmpty()) {
				return tableNeedsColummns;
			}
			if (tableExists(conn, tableName)) {
				List<String> existingColumnNames = Lists.newArrayList();
				// Read the existing columns from the information_schema
				sql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=\"" + tableName
						+ "\" AND table_schema = DATABASE()";
				Log.debug(getClass(), sql);

				try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery();) {
					while (rs.next()) {
						String columnName = rs.getString(1);
						if (columnName != null && !columnName.isEmpty() && !existingColumnNames.contains(columnName)) {
							existingColumnNames.add(columnName);
						}
					}
				}

				// Get all column names with uppercase
				List<String> columnNamesTmp = Lists.newArrayList();
				try {
					for (String s : columnNames) {
						columnNamesTmp.add(s.toUpperCase());
					}
				} catch (Exception e) {
					Log.error(getClass(), "Error: " + e.getMessage(), e);
				}

				// Get all existing column names with uppercase
				List<String> existingColumnNamesTmp = Lists.newArrayList();
				if (existingColumnNames != null && !existingColumnNames.isEmpty()) {
					try {
						for (String s : existingColumnNames) {
							existingColumnNamesTmp.add(s.toUpperCase());
						}
					} catch (Exception e) {
						Log.error(getClass(), "Error: " + e.getMessage(), e);
					}
				}

				// Columns are needed if some requested columns are missing
				// or the table has no columns at all
				if ((existingColumnNamesTmp != null && !existingColumnNamesTmp.isEmpty()
						&& !existingColumnNamesTmp.containsAll(columnNamesTmp))
						|| (existingColumnNamesTmp != null && existingColumnNamesTmp.isEmpty())
						|| (existingColumnNamesTmp == null)) {
					tableNeedsColummns = true;
				}
			}
		} catch (NullPointerException npe) {
			Log.error(getClass(), "Could not get database column type sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(getClass(), "There was an error getting the column type for " + tableName + " bridgegatesql=" + sql,
					sqle);
		}
		return tableNeedsColummns;
	}
	
	/*
	 *  CHECK TO SEE IF TRACKING REPORT XREF HAS ALL THE COLUMNS FOR A TRACKING REPORT
	 */
	private void confirmTrackingReportsXref(Connection conn, String table) {
		String sql = null;
		try {
			// Each column of the tracking table gets a bg_tracking_report_xref row: inserted with
			// size and insert, update and key flags when absent, or with its insert and update
			// flags refreshed when present.
			Map<String, Map<String, String>> trackingReportColumns = getTrackingReportTableColumns(conn, table);
			if ((trackingReportColumns != null) && !trackingReportColumns.isEmpty()) {
				//
				// LOAD REPORT/TABLE XREF TABLE IF NEED BE
				//
				AdminPersister.getInstance();
				// get the account name from the trkrpt table name
				int idx1 = table.indexOf("bg_trkrpt_")+10;  
				int idx2 = table.lastIndexOf("_editracking");
				String account = table.substring(idx1, idx2);
				
				for (String column : trackingReportColumns.keySet()) {
					Map<String, String> columnInfo = trackingReportColumns.get(column);
					String columnName = columnInfo.get("COLUMNNAME");
					String dataType = columnInfo.get("DATATYPE");
					String columnType = columnInfo.get("COLUMNTYPE");
					String numericPrecision = columnInfo.get("NUMERIC_PRECISION");
					String charMaxLen = columnInfo.get("CHARACTER_MAXIMUM_LENGTH");
					
					if ((columnName != null) && !columnName.isEmpty()) {
						//
						// FIRST DETERMINE IF THE REFERENCE EXISTS IN THE XREF
						//
						try(PreparedStatement stmt1 = conn.prepareStatement("SELECT id FROM bg_tracking_report_xref WHERE table_name = " + 
								bridgegatePersister.quote(table) + "AND FIELD_NAME = " + bridgegatePersister.quote(columnName))) {
							try(ResultSet rs1 = stmt1.executeQuery()) {
								if (!rs1.next()) {
									// first get the size of the column
									int size  = getSizeForColumn(columnType, numericPrecision, charMaxLen);
									int isInsert = getIsInsert(columnName);
									int isUpdate = getIsUpdate(columnName);
									int isKey = getIsKey(columnName);
									// let's create the reference since we don't have one
									StringBuilder sqlSB = new StringBuilder();
									sqlSB.append("INSERT INTO bg_tracking_report_xref (FIELD_NAME, TABLE_NAME, ACCOUNT_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY) values (");
									sqlSB.append(bridgegatePersister.quote(columnName)).append(", ");
									sqlSB.append(bridgegatePersister.quote(table)).append(", ");
									sqlSB.append(bridgegatePersister.quote(account)).append(", ");
									sqlSB.append(bridgegatePersister.quote(dataType)).append(", ");
									sqlSB.append(size).append(", ");
									sqlSB.append(isInsert).append(", ");
									sqlSB.append(isUpdate).append(", ");
									sqlSB.append(isKey).append(")");
									Log.debug(this.getClass(), sqlSB.toString());
									
									// A failed insert is logged and the next column is still
									// processed.
									try(PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString())) {
										stmt2.executeUpdate();
									} catch (SQLException sqle) {
										Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref insert error= " +  sqle.getMessage(), sqle);
									}
								} else {
									// Existing rows keep their size and key flag; only IS_INSERT
									// and IS_UPDATE are recomputed.
									String id = rs1.getString(1);
									int isInsert = getIsInsert(columnName);
									int isUpdate = getIsUpdate(columnName);
									StringBuilder sqlSB = new StringBuilder("UPDATE bg_tracking_report_xref SET ");
									sqlSB.append(" IS_INSERT = " + isInsert);
									sqlSB.append(", IS_UPDATE = " + isUpdate);
									sqlSB.append(" WHERE ID = " + bridgegatePersister.quote(id));
									Log.debug(this.getClass(), sqlSB.toString());
									
									try(PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString())) {
										stmt2.executeUpdate();
									} catch (SQLException sqle) {
										Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref update  error= " +  sqle.getMessage(), sqle);
									}
								}							
							} catch (SQLException sqle) {
								Log.error(SchemaMigratorUtil.class, "bg_tracking_report_xref 2 error= " +  sqle.getMessage(), sqle);
							}
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not confirm the Tracking Report Table columns are in xref, sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error conriming the Tracking Report Table columns are in xref, sql=" + sql, sqle);
		}
	}
	
	/**
	 * Creates the portal tab table only when absent; errors are logged and swallowed.
	 */
	private void createPortalTrackingReportTabTable(Connection conn) {
		try {
			Log.info(this.getClass(), "Performing Database schema migration...Checking for table bg_portal_tracking_report_tab ! Please wait...");
			if (!tableExists(conn, "bg_portal_tracking_report_tab")) {
				Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_portal_tracking_report_tab ! Please wait...");
				String trackingReportTabSQL = "CREATE TABLE `bg_portal_tracking_report_tab` (" +
						  "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," + 
						  "  `USER_ID` int(11) DEFAULT NULL," +
						  "  `ACCOUNT_NAME` varchar(50) DEFAULT NULL," + 
						  "  `NAME` varchar(64) DEFAULT NULL," +
						  "  `REPORT_NAME` varchar(64) DEFAULT NULL," +
						  "  `TABLE_NAME` varchar(64) DEFAULT NULL," +
						  "  `REFRESH_RATE` varchar(5) DEFAULT NULL," +
						  "  `QTY` int(11) DEFAULT NULL," +
						  "  `START_DT` DATETIME  DEFAULT NULL," +
						  "  `END_DT` DATETIME  DEFAULT NULL," +
						  "  `IS_ADV` tinyint(1) DEFAULT '0'," +
						  "  `ADV_WHERE` TEXT DEFAULT NULL," +
						  "    `BASIC_FILTER` TEXT DEFAULT NULL," +
						  "    `RETAIN` tinyint(1) DEFAULT '0'," +
						  "  `SORTBY` varchar(64) DEFAULT NULL," +
						  "  `PAGESIZE` int(11) DEFAULT NULL," +
						  "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						  "  PRIMARY KEY (`ID`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_USER_ID_IDX` (`USER_ID`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB__ACCOUNT_NAME_IDX` (`ACCOUNT_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_NAME_IDX` (`NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_REPORT_NAME_IDX` (`REPORT_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_TABLE_NAME_IDX` (`TABLE_NAME`)," +
						  "  KEY `BG_PORTAL_TRACKING_REPORT_TAB_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
						") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
				
				addDatabaseTable(conn, "bg_portal_tracking_report_tab", trackingReportTabSQL);
			}
		} catch (Exception e) {
			new BridgeGateException("Error migrating database", e);
			Log.exception(getClass(), e);
			Log.error(this.getClass(), "*************************************************************************");
			Log.error(this.getClass(), "Error creating Tracking Report table: " + e.getLocalizedMessage());
			Log.error(this.getClass(), "*************************************************************************");
		}
	}
	
	/**
	 * Creates bg_tracking_report_xref only when absent; confirmTrackingReportsXref writes into it.
	 */
	private void createTrackingReportXrefTable(Connection conn) {
		try {
			Log.info(this.getClass(), "Performing Database schema migration...Checking for table bg_tracking_report_xref ! Please wait...");
			if (!tableExists(conn, "bg_tracking_report_xref")) {
				Log.info(this.getClass(), "Performing Database schema migration...Adding table bg_tracking_report_xref ! Please wait...");
				String trackingReportXrefSQL = "CREATE TABLE `bg_tracking_report_xref` (" +
						  "  `ID` bigint(20) NOT NULL AUTO_INCREMENT," + 
						  "  `FIELD_NAME` varchar(64) DEFAULT NULL," +
						  "  `TABLE_NAME` varchar(64) DEFAULT NULL," +
						  "  `ACCOUNT_NAME` varchar(50) DEFAULT NULL," +
						  "  `DATA_TYPE` varchar(64) DEFAULT NULL," +
						  "  `SIZE` bigint(21) DEFAULT NULL," +
						  "  `IS_INSERT` tinyint(1) DEFAULT '0'," +
						  "  `IS_UPDATE` tinyint(1) DEFAULT '0'," +
						  "  `IS_KEY` tinyint(1) DEFAULT '0'," +
						  "  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						  "  PRIMARY KEY (`ID`)," +
						  "  KEY `BG_TRACKING_REPORT_FIELD_NAME_IDX` (`FIELD_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_TABLE_NAME_IDX` (`TABLE_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_ACCOUNT_NAME_IDX` (`ACCOUNT_NAME`)," +
						  "  KEY `BG_TRACKING_REPORT_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`)" +
						") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
				
				addDatabaseTable(conn, "bg_tracking_report_xref", trackingReportXrefSQL);
			}
		} catch (Exception e) {
			new BridgeGateException("Error migrating database", e);
			Log.exception(getClass(), e);
			Log.error(this.getClass(), "*************************************************************************");
			Log.error(this.getClass(), "Error creating Tracking Report table: " + e.getLocalizedMessage());
			Log.error(this.getClass(), "*************************************************************************");
		}
	}

	
	// GET LIST OF TRACKING REPORT TABLES
	private List<String> getTrackingReportTables(Connection conn) {
		// Collects each matching table name once; on an SQL error the names read so far are
		// returned.
		List<String> retVal = Lists.newArrayList();
		String sql = null;
		try {
			sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = DATABASE() AND TABLE_NAME LIKE '%bg_trkrpt_%'";
			Log.debug(this.getClass(), sql);
			
			try (
				PreparedStatement stmt = conn.prepareStatement(sql);
				ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						String tableName = rs.getString(1);
						if ((tableName != null) && !tableName.isEmpty() && !retVal.contains(tableName)) {
							retVal.add(tableName);
						}
					}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Tables sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Tables sql=" + sql, sqle);
		}
		return retVal;
	}
	
	// GET LIST OF DATA DEPOT TABLES
	private List<String> getDataDepotTables(Connection conn) {
		// Same collection pattern for tables matching bg_udt_; an error returns what was read so
		// far.
		List<String> retVal = Lists.newArrayList();
		String sql = null;
		try {
			sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = DATABASE() AND TABLE_NAME LIKE '%bg_udt_%'";
			Log.debug(this.getClass(), sql);
			
			try (
				PreparedStatement stmt = conn.prepareStatement(sql);
				ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						String tableName = rs.getString(1);
						if ((tableName != null) && !tableName.isEmpty() && !retVal.contains(tableName)) {
							retVal.add(tableName);
						}
					}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Tables sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Tables sql=" + sql, sqle);
		}
		return retVal;
	}

	/**
	 * 1 when TrackingReport.insertColumns holds the name, else 0; an error also yields 0.
	 */
	private Integer getIsInsert(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.insertColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * 1 when TrackingReport.updateColumns holds the name, else 0.
	 */
	private Integer getIsUpdate(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.updateColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * 1 when TrackingReport.keyColumns holds the name, else 0.
	 */
	private Integer getIsKey(String columnName) {
		Integer retVal = 0;
		try {
			if (TrackingReport.keyColumns.contains(columnName)) {
				retVal = 1;
			}
		} catch(Exception e) {
			Log.error(this.getClass(), " ", e);
		}
		return retVal;
	}
	
	/**
	 * Tries three sources in order and keeps the first non-zero integer. Example: varchar(200)
	 * gives 200 from the character length; int(11) gives its numeric precision, 10 on MySQL;
	 * datetime has neither, finds no parenthesis in its type and returns 0.
	 */
	private Integer getSizeForColumn(String columnType, String numericPrecision, String charMaxLen) {
		Integer size = 0;
		try {
			if (size == 0) {
				if ((charMaxLen != null) && !charMaxLen.isEmpty()) {
					if (TextUtil.isIntegralNumeric(charMaxLen)) {
						size = Integer.valueOf(charMaxLen);
					}
				}
			}
			if (size == 0) {
				if ((numericPrecision != null) && !numericPrecision.isEmpty()) {
					if (TextUtil.isIntegralNumeric(numericPrecision)) {
						size = Integer.valueOf(numericPrecision);
					}
				}
			}
			// method of last resort
			if (size == 0) {
				try {
					int columnSize_idx1 = columnType.indexOf("(");
					if (columnSize_idx1 > -1) {
						// Takes the text between the first ( and the next ): decimal(10,2) yields
						// 10,2, which is not integral, so size stays 0.
						String columnSize = columnType.substring(columnSize_idx1+1, columnType.indexOf(')', columnSize_idx1));
						if (TextUtil.isIntegralNumeric(columnSize)) {
							size = Integer.valueOf(columnSize);
						}
					}
				} catch(Exception ex) {
					Log.error(SchemaMigratorUtil.class, ex.getMessage(), ex);
				}
			}
		} catch (Exception ex) {
			Log.error(SchemaMigratorUtil.class, ex.getMessage(), ex);
		}
		return size;
	}
	
	// GET TRACKING REPORT TABLE
	private Map<String, Map<String, String>> getTrackingReportTableColumns(Connection conn, String tableName) {
		// Returns a map from column name to five attributes read from information_schema.columns
		// for the current database; a name seen twice keeps its first entry.
		Map<String, Map<String, String>> retVal = Maps.newHashMap();
		String sql = null;
		try {
			if ((tableName != null) && !tableName.isEmpty()) {
				AdminPersister.getInstance();
				int idx1 = tableName.indexOf("bg_trkrpt_")+10;  
				int idx2 = tableName.lastIndexOf("_editracking");
				tableName.substring(idx1, idx2);
			
				sql = "SELECT column_name, data_type, column_type, numeric_precision, character_maximum_length FROM INFORMATION_SCHEMA.COLUMNS WHERE table_schema = DATABASE() AND ";
				sql += "TABLE_NAME = " + bridgegatePersister.quote(tableName);
				Log.debug(this.getClass(), sql);
				
				try (
					PreparedStatement stmt = conn.prepareStatement(sql);
					ResultSet rs = stmt.executeQuery()) {
						while (rs.next()) {
							Map<String, String> mp = Maps.newHashMap();
							String columnName = rs.getString(1);
							String dataType = rs.getString(2);
							String columnType = rs.getString(3);
							String numericPrecision = rs.getString(4);
							String charMaxLen = rs.getString(5);
							if ((columnName != null) && !columnName.isEmpty() && !retVal.containsKey(columnName)) {
								mp.put("COLUMNNAME",  columnName);
								mp.put("DATATYPE", dataType);
								mp.put("COLUMNTYPE", columnType);
								mp.put("NUMERIC_PRECISION", numericPrecision);
								mp.put("CHARACTER_MAXIMUM_LENGTH", charMaxLen);
								retVal.put(columnName, mp);
							}
						}
				}
			}
		} catch (NullPointerException npe) {
			Log.error(this.getClass(), "Could not get the Tracking Report Table Columns sql=" + sql, npe);
		} catch (SQLException sqle) {
			Log.error(this.getClass(), "There was an error getting the Tracking Report Table Columns sql=" + sql, sqle);
		}
		return retVal;
	}
	
	/**
	 * The copy counts as done only when bg_migration_status has at least six rows and no rows left
	 * to copy. Example: six rows summing to 0 gives true; five rows, or any row with rows left,
	 * gives false. An empty or missing table, or an SQL error, gives false.
	 */
	@SuppressWarnings("PMD")
	private boolean migrationCompleted(Connection conn) {
		boolean migrationCompleted = false;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			if (tableExists(conn, "bg_migration_status")) {
				String sql = "SELECT sum(total_rows-rows_migrated) as SUM, count(*) as CNT FROM bg_migration_status";
				Log.debug(this.getClass(), sql);
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				rs.next(); // a single row holding SUM and CNT
				long sum = rs.getLong("SUM");
				long count = rs.getLong("CNT");
				if ((sum <= 0) && (count >= 6)) {
					migrationCompleted = true;
				}
			}
		} catch(NullPointerException npe) {
			Log.error(this.getClass(), "Could not get database column type", npe);
			return migrationCompleted;
		} catch (SQLException sqle) {
			Log.error(this.getClass(), " migrationCompleted() There was an error getting the bg_migration_status", sqle);
			return migrationCompleted;
		} finally {
			DBUtils.closeDBObjects(rs, stmt, null);
		}
		return migrationCompleted;
	}

}

package com.norsalor.bridgegate.db;

import com.google.common.base.Preconditions;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A thread that copies historical data out of the bg_*_8 tables, updates the schema version and
 * then drops those tables. Progress is reported through static fields shared by all instances.
 */
public class SchemaMigratorUtil extends Thread {

    private final BridgegatePersister bridgegatePersister;
    private static String migrationStatus = "Migrating Historical Data.";
    private static boolean migrationFinished = true;
    public static Long maxTransid;
    public static Long minTransid;
    public static Long maxWorkflowid;
    public static Long minWorkflowid;

    private void confirmBGRevisionHistoryTable(Connection conn) {
        try {
            // The existence check keeps repeated startups from issuing CREATE TABLE again.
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
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DBPool.getConnection();
            if (!migrationCompleted(conn)) {
                Log.info(getClass(), "**** Starting historical database migration  ******");
                //setting up multiple threads to save the historical data
                final int NUM_WRITERS = 6;
                WorkerGroup writers = new WorkerGroup(NUM_WRITERS, "DB Historical Migration");
                writers.start();
                String bgSchedule_history = "{CALL migrateSchedule_history()}";
                String bgService_history = "{CALL migrateService_history()}";
                String bgUDT = "{CALL migrateUDT_admin_adapter()}";

                // The bounds come from the public static fields and must be set before start().
                // Their order is max first, then min.
                String workFlowQuery = "{CALL migrateWorkflows(" + maxWorkflowid + "," + minWorkflowid + ")}";

                String transQuery = "{CALL migrateTransactions(" + maxTransid + "," + minTransid + ")}";
                // Counts bg_workflow_8 rows whose parent_id points at a WORK_FLOW row. The count
                // is passed into migrateUpdateParentID.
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

                writers.finishedAddingWork();
                // The pool must drain before it is closed, and before the count from pIDWorker is
                // read.
                writers.waitUntilFinished();
                writers.close();

                stmt = conn.createStatement();
                // This reads pIDWorker's result only after waitUntilFinished has returned, so the
                // count query has already completed. The Long bounds are joined into the text as
                // they are, so a bound that was never set appears as the word null in the call.
                String updateSql = "{CALL migrateUpdateParentID(" + maxWorkflowid + "," + minWorkflowid + "," + pIDWorker.result_1_String + ")}";
                Log.info(getClass(), "Executing history migration: " + updateSql);
                stmt.executeUpdate(updateSql);
                Log.info(getClass(), "Finished Executing history migration: " + updateSql);
            }
            int version = getSchemaVersionNumber(conn);
            // Any version below 161 is raised to '9.0_161'. This runs whether or not the migration
            // branch ran on this start.
            if (version < 161) {
                String sql = "UPDATE bg_schema_version set version = '9.0_161'";
                // Reuses the statement from the migration branch when it exists. It is closed
                // once, in finally.
                if (stmt == null) {
                    stmt = conn.createStatement();
                }
                stmt.executeUpdate(sql);
                Log.info(getClass(), "Updating BridgeGate sequence schema to 9.0_161");
            }

            // The "SELECT 1" statement only carries calls into executeMigrationSQL. IF EXISTS lets
            // these drops run again on every start without error.
            try (PreparedStatement stmt1 = conn.prepareStatement("SELECT 1")) {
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
            // This always runs, so status reports complete and migrationFinished is true even when
            // an exception occurred above.
            Log.info(getClass(), "***** ALL Database historical load finished *****");
            DBUtils.closeDBObjects(null, stmt, conn);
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
        Log.debug(getClass(), " buildDropIndexesSql() tableName=" + tableName + " indexes=" + indexes);
        for (String indexName : indexes) {
            // The first index opens the ALTER TABLE and later ones are joined with commas.
            // Example: table t with {a,b} gives "ALTER TABLE t DROP INDEX a, DROP INDEX b;". The
            // caller passes an empty builder. An empty set appends nothing, not even the
            // semicolon.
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
        // No matching row means no such table, and gives None. A NULL auto_increment reads as 0
        // through getLong.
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
        // The table name cannot be a bound parameter, so it is placed inside backticks. A backtick
        // in the name would close that quoting, so such names are rejected. Only the
        // AUTO_INCREMENT value is bound.
        Preconditions.checkArgument(!tableName.contains("`"), "Attempted SQL injection error!");
        try (PreparedStatement stmt = conn.prepareStatement("ALTER TABLE `" + tableName + "` AUTO_INCREMENT=?")) {
            stmt.setLong(1, autoIncrement);
            stmt.executeUpdate();
        }
    }

    private void ensureAutoIncrement(Connection conn, String tableName, long autoIncrement) throws SQLException {
        Preconditions.checkArgument(!tableName.contains("`"), "Attempted SQL injection error!");
        Log.info(getClass(), "Setting AUTO_INCREMENT for " + tableName + " to " + autoIncrement);
        // A missing table yields -1. That is below any non-negative target, so setAutoIncrement is
        // attempted and reports the error from the database.
        long currentValue = currentAutoIncrement(conn, tableName).getOrElse(-1l); // note: "-1" is arbitrary - the table does not exist, and that is an error
        // The counter is only ever raised, never lowered. Example: current 500, target 300 leaves
        // it at 500. Target 800 sets it to 800.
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
        byte[] bytes = FileUtil.readStreamAsBytes(scriptStream);
        String script = new String(bytes, Charset.forName("UTF-8"));
        // Script 9999 holds stored procedures and functions, so it gets its own log line and not a
        // version number.
        if (schemaNumber == 9999) {
            Log.info(getClass(), "Creating Store Procedures and Functions.");
        } else
            Log.info(getClass(), String.format("Updating BridgeGate sequence schema to %d", schemaNumber));
        // escape any regex in the delimiter itself, and compile that into our regex
        String[] commands = script.split(TextUtil.escapeRegex("$$"));
        for (String command : commands) {
            if (!command.trim().isEmpty()) {
                Log.debug(getClass(), "Executing command:\n" + command);
                new ManagedStatement(command).executeUpdate(conn);
            }
        }
    }

    private String getHash(int schemaNumber) throws IOException {
        //Sample Format 100.sql=xxxxxxxxxxxxxxxxxxxxxxxxx
        Properties props = new Properties();
        InputStream hashStream = getClass().getClassLoader().getResourceAsStream(String.format("com/norsalor/bridgegate/schemaHashes.properties"));
        try {
            props.load(hashStream);
            // The key is "<number>.sql", so 100 looks up "100.sql". A missing key returns null.
            return props.getProperty(schemaNumber+ ".sql");
        } catch (IOException e) {
            Log.error(getClass(),"Cannot find hash information for SchemaNumber = " + schemaNumber + " " + e);
            Log.exception(getClass(), e);
            throw e;
        }

    }


    private void removeDatabaseColumn(Connection conn, String tableName, String columnName) {
		String sql = "";
		StringBuilder sqlSB = new StringBuilder();
		try {
            // Null or empty names are logged and ignored; nothing is thrown.
            if(tableName == null || tableName.isEmpty() || columnName == null || columnName.isEmpty()) {
                Log.warn(getClass(),"addDatabaseColumn() Invalid arguments:tableName="+tableName+" columnName="+columnName);
                return;
            }
            sqlSB.append("SELECT COUNT(*) FROM information_schema.columns WHERE TABLE_SCHEMA = DATABASE() ");
            // Here the names are quoted as string literals for the lookup, but the ALTER below
            // uses the raw names.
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
						// The column is dropped only when the information schema reports it, so a
						// second call does nothing.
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
						// The column is added only when it is absent, so repeated startups leave
						// an existing column unchanged.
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

    private void addDatabaseTable(Connection conn, String tableName, String tableCreateSQL) {
        String sql = "";
        StringBuilder sqlSB = new StringBuilder();
        try {
            if(tableName == null || tableName.isEmpty() || tableCreateSQL == null || tableCreateSQL.isEmpty()) {
                Log.warn(getClass(),"addDatabaseTable() Invalid arguments:tableName="+tableName+" tableCreateSQL="+tableCreateSQL);
                return;
            }
            // This counts index rows in information_schema.statistics for the table. The CREATE
            // runs only when that count is zero.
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

}

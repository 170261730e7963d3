/*
 * Backs up the administrative MySQL database by launching mysqldump twice, then pruning old
 * backups and optionally zipping the result. execute() first calls initialize(), which opens the
 * DB pool and loads the zip password and retention count into fields that the cleanup step and the
 * finally block read later. It then splits the pool's JDBC URL into host, port and database name.
 * The schema and routines are written to a dated .sql file, and the data is appended to it,
 * skipping a fixed list of transient tables plus bg_udt/bg_trkrpt tables found by
 * getExcludedTablesList(). A shell-style command string is built alongside the argument lists but
 * only for display, with the password masked by stripPassword() and maskString(); failures send
 * localized and English notices with the password dropped from the pool map.
 */
package com.norsalor.oam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CloudPersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * BridgeGate MySQL Database Archiver. Exports the BridgeGate MySQL database, except tables with transient data, to a file suitable for archiving, and removes old back-ups based on
 * system configuration.
 * <p>
 * The back-up will be exported to a file named database_backup_yyMMdd.sql in the configured database history directory. If more back-ups exist than the configured history count,
 * this utility will automatically remove the oldest ones. If a zip password is configured, the back-up is compressed into a password-protected zip file.
 *
 */
public class BridgeGateDatabaseArchiver {

    /**
     * Collects the progress and error text that execute() returns; execute() replaces it with a
     * fresh buffer on each run and appends "<br>"-separated entries.
     */
    private StringBuffer status = new StringBuffer();
    /**
     * Read by the finally block of execute(): a null or empty value means the backup file is left
     * as plain .sql.
     */
    private String dbHistoryZipPwd;

    /**
     * Number of back-ups to keep; overridden by the database backup entry in the System Schedules.
     */
    private String dbHistoryPeriod = "5";

    /**
     * Main entry point, call execute().
     *
     * @param args
     *            none.
     */
    public static void main(String[] args) throws Exception {
        // execute() reports problems in its returned status rather than by throwing, so
        // leaveCluster() still runs after a failed backup; that status is discarded here.
        new BridgeGateDatabaseArchiver().execute();
        // the run joined the server's cluster; leaving it lets the command end
        SystemManager.leaveCluster();
    }

    /**
     * Failure to create the DB pool is only printed, so the settings lookup below still runs.
     * Schedule values override the controller's values both in these fields and in the controller
     * itself.
     */
    private void initialize() {
        try {
            DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final BridgeGateController bgc = BridgeGateController.getInstance();
            dbHistoryZipPwd = bgc.getDBHistoryZipPwd();
            dbHistoryPeriod = bgc.getDBHistoryPeriod();

            /* Query System Schedules for backup settings. */
            final List<Schedule> sysScheds = BridgegatePersister.getInstance().getSystemSchedules();
            // Only the first schedule with the exact matching name is applied, because of the
            // break below; if none matches, the controller's values stay in effect.
            for (final Schedule sched : sysScheds) {
                if ((sched != null) && "Database Backup Administrative Tables".equals(sched.getName())) {
                    if ((sched.getZipPassword() != null) && !sched.getZipPassword().isEmpty()) {
                        bgc.setDbHistoryZipPwd(sched.getZipPassword());
                        dbHistoryZipPwd = sched.getZipPassword();
                    } else {
                        // A matching schedule with no zip password turns compression off for this
                        // run only; the controller's stored password is not cleared here.
                        dbHistoryZipPwd = null;
                    }
                    // A retention of -1 or lower leaves the controller's period in place. For
                    // example, a retention of 7 becomes the string "7", which the cleanup step
                    // later parses with Integer.parseInt.
                    if (sched.getRetentionDays() > -1) {
                        bgc.setDBHistoryPeriod("" + sched.getRetentionDays());
                        dbHistoryPeriod = "" + sched.getRetentionDays();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.exception(getClass(), e);
        }
    }

    /**
     *
     * @return true if the system is on windows.
     */
    private boolean isWindows() {
        // Starts as true, so if the os.name property cannot be read the system is treated as
        // Windows.
        boolean isWindows = true;

        try {
            isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        } catch (Throwable th) {
            Log.debug(getClass(), " isWindows() Exception getting system property " + th);
        }
        return isWindows;
    }

    /**
     * Export BridgeGate administrative data. By default the last 5 backups are kept. Filenames are database_backup_yymmdd.sql(.zip?).
     *
     * @return the status of the backup.
     */
    public String execute() {
        // The pool map is fetched before the try block so the catch block can still include it,
        // minus the password, in the error notices.
        final BridgeGateController bc = BridgeGateController.getInstance();
        final Map<String, String> poolMap = bc.getDBPoolAttributes();
        /* Status details in case of an error */
        String archiverExceptionMessage = null;
        // Together with archiverExceptionMessage, this is set just before a known step rethrows,
        // so the catch block can name the failing directory or command; it stays empty for other
        // failures.
        String pathRelToException = "";
        String port = null;
        // Holds the history directory first and later the backup file, and the finally block
        // checks it to decide whether to zip.
        File file = null;
        try {
            initialize();
            final InetAddress inet = SystemManager.getLocalServer();
            // Replaces any status left over from an earlier call on the same instance, so each run
            // reports only its own progress.
            status = new StringBuffer(LocalizedText.encodeKey("FRG_DB_BACKUP_STARTED_") + Calendar.getInstance().getTime() + LocalizedText.encodeKey("_ON_") + inet.getHostName() + "<br>");
            final String dbHistoryRootDir = bc.getDBHistoryRootDir();
            final String dbMySqlDumpPath = bc.getDBMySqlDumpPath();
            final String dbMySqlDumpOptions = bc.getDbMySqlDumpOptions();

            final String userName = poolMap.get("USERNAME");
            final String password = poolMap.get("PASSWORD");
            String jdbcUrl = poolMap.get("JDBCURL");
            String database;
            final boolean singleTransaction = !Boolean.valueOf(poolMap.get("LOCK_TABLES")).booleanValue();

            // With no JDBC URL there is nothing to dump; this returns early without sending an
            // error notice or zipping, because file is still null.
            if (jdbcUrl == null) {
                final String noJdbcErr = "\n\n" + LocalizedText.getLocalizedString("ERR_NO_DB_URL_SET");
                Log.debug(getClass(), noJdbcErr);
                status.append(noJdbcErr);
                return status.toString();
            }

            if (jdbcUrl.indexOf("jdbc:mysql://") != -1) {
                jdbcUrl = jdbcUrl.substring(jdbcUrl.indexOf("jdbc:mysql://") + 13); // 13
                if (jdbcUrl.indexOf("/") == -1) {
                    status.append("\n\n" + LocalizedText.getLocalizedString("ERR_INVALID_JDBCURL") + ": " + jdbcUrl);
                    return status.toString();
                } else {
                    database = getDatabaseName(jdbcUrl);
                    // Keeps only the host list before the first '/'. Splitting "db1:3306,db2:3307"
                    // on ':' gives host "db1" and port "3306,db2", and the comma split below trims
                    // the port to "3306", so only the first host is dumped.
                    jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("/"));
                    if (jdbcUrl.contains(":")) {
                        final String[] connectionInfo = jdbcUrl.split(":");
                        jdbcUrl = connectionInfo[0];
                        port = connectionInfo[1];
                        if (port.contains(",")) {
                            final String[] connectionInfo2 = port.split(",");
                            port = connectionInfo2[0];
                        }
                    }
                    // Handles a host list without ports, such as "db1,db2", which becomes "db1".
                    // When a port was present, the host has already been cut to the first name.
                    if (jdbcUrl.contains(",")) {
                        final String[] connectionInfo2 = jdbcUrl.split(",");
                        jdbcUrl = connectionInfo2[0];
                    }

                }

            } else if (jdbcUrl.indexOf("jdbc:mysql:loadbalance://") != -1) {
                jdbcUrl = jdbcUrl.substring(jdbcUrl.indexOf("jdbc:mysql:loadbalance://") + 25);
                if (jdbcUrl.indexOf("/") == -1) {
                    status.append("\n\n" + LocalizedText.getLocalizedString("ERR_INVALID_JDBCURL") + ": " + jdbcUrl);
                    return status.toString();
                } else {
                    database = getDatabaseName(jdbcUrl);
                    jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("/"));
                    if (jdbcUrl.contains(":")) {
                        final String[] connectionInfo = jdbcUrl.split(":");
                        jdbcUrl = connectionInfo[0];
                        port = connectionInfo[1];
                        if (port.contains(",")) {
                            final String[] connectionInfo2 = port.split(",");
                            port = connectionInfo2[0];
                        }
                    }
                    if (jdbcUrl.contains(",")) {
                        final String[] connectionInfo2 = jdbcUrl.split(",");
                        jdbcUrl = connectionInfo2[0];
                    }

                }
            } else {
                // Unsupported JDBC URL.
                final String noJdbcErr = "\n\n" + LocalizedText.getLocalizedString("ERR_NO_DB_URL_SET");
                // Any other URL scheme is reported with the same message as a missing URL, and the
                // method returns without sending a notice.
                Log.debug(getClass(), noJdbcErr);
                status.append(noJdbcErr);
                return status.toString();

            }

            Log.info(getClass(), LocalizedText.getLocalizedString("FRG_STARTING_DB_BACKUP_UTILITY_ON_") + jdbcUrl);
            file = new File(dbHistoryRootDir);
            // mkdirs() reports failure only through its return value, so the exists() check below
            // is what detects a directory that could not be created.
            file.mkdirs();
            try
            {
                if (!file.exists()) {
                    throw new IOException(LocalizedText.getLocalizedString("ERR_TARGET_DIRECTORY_DOES_NOT_EXIST") + dbHistoryRootDir);
                }
            } catch (Exception ex) {
                // Tags the failure so the outer catch can send the specific message with the
                // directory path; the exception is rethrown unchanged.
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_HIST_PATH_NOT_CREATED_";
                pathRelToException = dbHistoryRootDir;
                throw ex;
            }

            // The date has day precision only, so a second run on the same day reuses the same
            // file name, and the schema dump truncates it.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            final String fileDateStr = formatter.format(Calendar.getInstance().getTime());

            file = new File(dbHistoryRootDir + "/database_backup_" + fileDateStr + ".sql");
            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_DB_BACKUP_TO_") + file.getAbsolutePath());
            // Create the file if it doesn't exist.
            file.createNewFile();
            // First dump the schema and routines, then append the data.
            final StringBuilder execStr = new StringBuilder(dbMySqlDumpPath);
            execStr.append("/mysqldump");
            // Arguments go to ProcessBuilder as a list, so no shell parses them. Extra options are
            // split on whitespace and are added only to the schema dump, not the data dump.
            final List<String> schemaCmd = new ArrayList<>();
            schemaCmd.add(dbMySqlDumpPath + "/mysqldump");
            // Optional extra mysqldump options.
            if ((dbMySqlDumpOptions != null) && !dbMySqlDumpOptions.isEmpty()) {
                execStr.append(" ").append(dbMySqlDumpOptions);
                for (final String option : StringUtils.split(dbMySqlDumpOptions)) {
                    schemaCmd.add(option);
                }
            }
            schemaCmd.add("--user");
            // A missing username becomes the literal text "null" through String.valueOf.
            schemaCmd.add(String.valueOf(userName));
            schemaCmd.add("--host");
            schemaCmd.add(jdbcUrl);
            // The port is passed only when the URL named one; otherwise mysqldump uses its
            // default.
            if ((port != null) && !port.isEmpty()) {
                schemaCmd.add("--port=" + port);
            }
            schemaCmd.add("--databases");
            schemaCmd.add(database);
            schemaCmd.add("--no-data");
            schemaCmd.add("--routines");

            // The data dump omits CREATE statements (--no-create-info) because the schema dump
            // already wrote them. INSERT IGNORE and hex-encoded blobs let the appended rows load
            // after the schema.
            final List<String> dataCmd = new ArrayList<>();
            dataCmd.add(dbMySqlDumpPath + "/mysqldump");
            dataCmd.add("--user");
            dataCmd.add(String.valueOf(userName));
            dataCmd.add("--host");
            dataCmd.add(jdbcUrl);
            if ((port != null) && !port.isEmpty()) {
                dataCmd.add("--port=" + port);
            }
            dataCmd.add("--databases");
            dataCmd.add(database);
            dataCmd.add("--hex-blob");
            dataCmd.add("--no-create-info");
            dataCmd.add("--insert-ignore");
            // This string is never executed. It mirrors the two commands with shell redirection
            // for the status display and error notices, and the password written into it is masked
            // before any output.
            execStr.append(" --user ").append(userName);
            execStr.append(" --password=");
            execStr.append(password);
            execStr.append(" --host ").append(jdbcUrl);
            if ((port != null) && !port.isEmpty()) {
                execStr.append(" --port=").append(port);
            }
            execStr.append(" --databases ").append(database);
            execStr.append(" --no-data ");
            execStr.append(" --routines ");
            execStr.append(" > ").append(file.getAbsolutePath());
            execStr.append(" && ");
            execStr.append(dbMySqlDumpPath);
            execStr.append("/mysqldump --user ").append(userName);
            execStr.append(" --password=");
            execStr.append(password).append(" --host ").append(jdbcUrl);
            if ((port != null) && !port.isEmpty()) {
                execStr.append(" --port=").append(port);
            }
            execStr.append(" --databases ").append(database);
            execStr.append(" --hex-blob ");
            execStr.append(" --no-create-info ");
            execStr.append(" --insert-ignore ");
            // Ignore tables with transient/disposable data:
            final String[] transientTables = { "bg_firewall_log", "bg_transaction", "bg_workflow_item", "bg_service_history", "bg_schedule_history",
                    "bg_transaction_link", "bg_transaction_summary", "bg_as2server_stats", "bg_server_stats", "bg_api_token_history", "bg_bam_event_history",
                    "bg_cloud_file", "bg_cloud_history", "bg_user_interaction" };
            // The exclusions apply only to the data dump. The schema dump still includes these
            // tables, so a restore recreates them empty.
            for (final String tableName : transientTables) {
                execStr.append(" --ignore-table=").append(database).append("." + tableName);
                dataCmd.add("--ignore-table=" + database + "." + tableName);
            }

            // Exclude tables that begin with the below pattern
            final List<String> excludedTables = getExcludedTablesList();

            //bg_UDT tables and bg_trkrpt_xx tables
            for (final String tableName : excludedTables) {
                // Adds the bg_udt and bg_trkrpt tables found at run time. If that lookup failed,
                // the list is empty and those tables' data is included.
                execStr.append(" --ignore-table=").append(database).append("." + tableName);
                dataCmd.add("--ignore-table=" + database + "." + tableName);
            }

            // The data dump avoids table locks by reading inside a single transaction, and --quick
            // streams rows instead of buffering whole tables.
            execStr.append(" --skip-lock-tables ");
            execStr.append(" --single-transaction ");
            execStr.append(" --quick ");
            execStr.append(" >> ").append(file.getAbsolutePath());
            dataCmd.add("--skip-lock-tables");
            dataCmd.add("--single-transaction");
            dataCmd.add("--quick");

            // Both the status and the log see only the masked string, in which every "--password="
            // value is replaced by asterisks of the same length.
            final String displayString = stripPassword(execStr.toString());
            status.append(LocalizedText.encodeKey("DATABASE_BACKUP_SCRIPT_") + displayString + " <br>");
            Log.info(getClass(), LocalizedText.getLocalizedString("FRG_RUN_CMD_") + displayString);

            // Only checks that the configured directory exists, not the mysqldump binary inside
            // it; a missing binary surfaces later when pb.start() fails.
            final File testFile = new File(dbMySqlDumpPath);
            try
            {
                if (!testFile.exists()) {
                    throw new IOException(LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_NOT_FND_") + dbMySqlDumpPath);
                }
            } catch (Exception ex) {
                // Rethrown so the outer catch sends the "dump command not found" notice naming the
                // directory.
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_NOT_FND_";
                pathRelToException = dbMySqlDumpPath;
                throw ex;
            }

            /*
             * Run the dump and collect its output.
             */
            try {
                final StringBuilder result = new StringBuilder();
                // Redirect.to truncates the backup file, and the data dump appends with
                // Redirect.appendTo only if the schema dump exited with 0. The first non-zero exit
                // code is kept.
                int exitValue = runDump(schemaCmd, ProcessBuilder.Redirect.to(file), result);
                if (exitValue == 0) {
                    exitValue = runDump(dataCmd, ProcessBuilder.Redirect.appendTo(file), result);
                }
                Log.debug(getClass(), "Process exitValue: " + exitValue);
                Log.debug(getClass(), "Process result: " + stripPassword(result.toString()));
                if (exitValue != 0) {
                    // Turns a non-zero exit into an exception carrying mysqldump's stderr. The
                    // catch below wraps it again, together with the masked display command.
                    throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_ERROR_") + "  " + stripPassword(result.toString()));
                }

            } catch (Exception ex) {
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_ERROR_";
                pathRelToException = stripPassword(execStr.toString());
                throw new BridgeGateException(LocalizedText.getLocalizedString(archiverExceptionMessage) + ": " + pathRelToException, ex);
            }

            Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_BACKUP_COMPLETE_WRITING_TO_FILE"));

            /*
             * Clean up old backup files beyond the configured history count.
             */
            try {
                Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_BACKUP_CLEANUP_OLD_FILES"));
                // The pattern matches both .sql and .sql.zip backups, and only regular files are
                // counted. Today's file is still unzipped at this point and is counted as a .sql
                // file.
                final File[] fileList = FileUtil.sortFileList(dbHistoryRootDir, "database_backup*.sql*");
                int fileCount = 0;
                // A period that is not an integer throws NumberFormatException, which the catch
                // below logs; cleanup is then skipped while the backup itself counts as
                // successful.
                final int dbHistoryCount = Integer.parseInt(dbHistoryPeriod);
                for (final File aFile : fileList) {
                    if (aFile.isFile()) {
                        ++fileCount;
                    }
                }
                // Deletes files from the front of the order returned by FileUtil.sortFileList
                // until the count reaches the limit. For example, with 7 files and a limit of 5,
                // the first two regular files in that order are removed.
                if (fileCount > dbHistoryCount) {
                    for (int fileCounter = 0; fileCounter < fileList.length; fileCounter++) {
                        final File aFile = fileList[fileCounter];
                        if ((aFile != null) && aFile.isFile()) {
                            if (fileCount <= dbHistoryCount) {
                                break;
                            }
                            try {
                                // If the delete fails, the file is scheduled for removal when the
                                // JVM exits. The count is still decremented, so no later file is
                                // deleted in its place.
                                if (!(aFile.delete())) {
                                    aFile.deleteOnExit();
                                }
                            } catch (Throwable th) {
                                Log.error(getClass(), "Error deleting DBBackup file " + aFile.getAbsolutePath() + " :", th);
                            }
                            --fileCount;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.error(getClass(), "Error cleaning up old DBBackup files:", ex);
            }

            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_WRITE_COMPLETE_HAVE_A_NICE_DAY_"));
            status.append(LocalizedText.encodeKey("FRG_DB_SCRIPT_COMP") + "<br>");

            // Runs only after a backup that did not throw; a failed backup skips this cleanup.
            CloudPersister.expiredLinksFilesCleanup();
        } catch (Exception e) {
            final StringWriter s = new StringWriter();
            e.printStackTrace(new PrintWriter(s));
            final String errorMessage = TextUtil.obfuscatePassword("\n\n" + s.toString());
            // Copy everything except the password
            final Map<String, String> passwordRemovedPoolMap = new HashMap<String, String>();
            passwordRemovedPoolMap.putAll(poolMap);
            passwordRemovedPoolMap.remove("PASSWORD");
            // Failures that were not tagged by a specific step get a generic message that refers
            // to the DB pool map.
            if (archiverExceptionMessage == null) {
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_";
            }
            // The administrator email uses localized text, while the support notice below uses the
            // English core strings.
            BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getLocalizedString(archiverExceptionMessage)
                    + pathRelToException + "\n\n" + LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_") + passwordRemovedPoolMap
                    + LocalizedText.getLocalizedString("_EXCEPTION_") + errorMessage);
            BridgeGateController.notifyBridgeGateSupport(LocalizedText.getEnglishCoreString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getEnglishCoreString(archiverExceptionMessage) + "\n\n"
                    + pathRelToException + LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_") + passwordRemovedPoolMap
                    + LocalizedText.getEnglishCoreString("_EXCEPTION_") + errorMessage);
            Log.debug(getClass(), s);
            status.append(LocalizedText.encodeKey("ERR_DATABASE_BACKUP_SCRIPT_ERROR_") + e.getMessage());
        } finally {
            // Runs on both success and failure, so a partial dump can also be zipped. The plain
            // file is removed only once the zip exists; otherwise both files remain.
            if ((dbHistoryZipPwd != null) && !dbHistoryZipPwd.isEmpty() && (file != null) && file.exists()) {
                try {
                    final ZipCompressor zipCompressor = new ZipCompressor();
                    final HashMap<String, String> filesToZip = new HashMap<>();
                    final String path = file.getAbsolutePath();
                    filesToZip.put(path, path);
                    zipCompressor.addFiles(path + ".zip", filesToZip, null, null, dbHistoryZipPwd);
                    if ((new File((path + ".zip"))).exists()) {
                        if (!(file.delete())) {
                            file.deleteOnExit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return status.toString();
    }

    /**
     * Starts one mysqldump process with stdout sent to the backup file. It reads stderr to the end
     * before waitFor(), so the process cannot stall on a full error pipe. The process is destroyed
     * in the finally block even if reading or waiting is interrupted.
     */
    private int runDump(final List<String> command, final ProcessBuilder.Redirect output, final StringBuilder result) throws IOException, InterruptedException {
        final ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectOutput(output);
        // The password goes to mysqldump through its environment rather than its argument list.
        pb.environment().put("MYSQL_PWD", String.valueOf(BridgeGateController.getInstance().getDBPoolAttributes().get("PASSWORD")));
        final Process proc = pb.start();
        try {
            final StringBuilder errors = new StringBuilder();
            try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    errors.append(line);
                }
            }
            final int exitValue = proc.waitFor();
            if (exitValue != 0) {
                // Stderr is reported only when the exit code is non-zero, and its lines are joined
                // without separators.
                result.append(errors);
            }
            return exitValue;
        } finally {
            proc.destroy();
        }
    }

    /**
     * Method that returns BridgeGate UDT and trkrpt_ tables list
     * @return the names of the tables to exclude from the backup
     */
    private List<String> getExcludedTablesList() {
        // Asks the server for all table names with SHOW TABLES on a pooled connection that
        // try-with-resources closes. Any failure is printed and returns whatever was collected so
        // far, so the backup continues without those exclusions.
        final List<String> tableNames = new ArrayList<>();
        final BridgeGateController bc = BridgeGateController.getInstance();
        final Map<String, String> poolMap = bc.getDBPoolAttributes();
        try (Connection conn = DBPool.getConnection(poolMap);
                Statement stmt = conn.createStatement();
                ResultSet tables = stmt.executeQuery("SHOW TABLES");
                Statement opt = conn.createStatement()) {
            while (tables.next()) {
                final String tableName = tables.getString(1);
                if (StringUtils.isNotEmpty(tableName)) {
                    // The prefix match ignores case, so BG_UDT_x and bg_udt_x are both excluded.
                    if ((tableName.toLowerCase().startsWith("bg_udt") || tableName.toLowerCase().startsWith("bg_trkrpt"))) {
                        // Names that fail the check are not excluded, so their data stays in the
                        // dump. The check guards the names that are built into --ignore-table
                        // arguments.
                        if (isTableNameSafe(tableName)) {
                            tableNames.add(tableName);
                        } else {
                            Log.warn(getClass(), "Skipping archive of table " + tableName + " due to unsupported characters in name.");
                        }
                    }
                }


            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return tableNames;
    }

    /**
     * Check if tableName consists of only US-ASCII characters, utils.TextUtil does allowable check, but still tableName could contain chars not in the US-ASCII charset.
     *
     * @param tableName
     * @return true if the table name is allowed and US-ASCII only
     */
    private boolean isTableNameSafe(String tableName) {
        // A name passes only if TextUtil.isAllowed accepts it and every character can be encoded
        // as US-ASCII.
        boolean isTableNameSafe = true;
        try
        {
            if(!TextUtil.isAllowed(tableName) || !StandardCharsets.US_ASCII.newEncoder().canEncode(tableName))
            {
                isTableNameSafe = false;
            }
        } catch (Exception ex)
        {
             ex.printStackTrace();
        }
        return isTableNameSafe;
    }


    /**
     * Hide the database password from job status output.
     *
     * @param execStr the command string
     * @return the command string with the passwords masked
     */
    String stripPassword(String execStr) {
        // The offset 11 is the length of "--password=", so masking starts at the value and runs up
        // to the next " --". For example, "--password=abc --host h" becomes "--password=*** --host
        // h".
        int startingIndex = execStr.indexOf("--password");
        while (startingIndex >= 0) {
            final int endingIndex = execStr.indexOf(" --", startingIndex + 1);
            try {
                // If no " --" follows, endingIndex is -1, so maskString throws; the error is
                // printed and that occurrence stays unmasked.
                execStr = maskString(execStr, startingIndex + 11, endingIndex, '*');
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The mask has the same length as the text it replaces, so indexes stay valid.
            // Searching from startingIndex + 1 moves on to the next occurrence in the command
            // string.
            startingIndex = execStr.indexOf("--password", startingIndex + 1);
        }
        return execStr;
    }

    /**
     * Mask characters in a String from a start index up to an end index with a single character. Ex: if strText = "1234567890", start = 0, end = 4 and maskChar =
     * '*', the masked string will be "****" + "567890"
     *
     * @param strText
     *            - String to be masked
     * @param start
     *            - starting index of String to be masked
     * @param end
     *            - index after the last character to be masked
     * @param maskChar
     *            - character to mask
     * @return masked String
     */
    static String maskString(final String strText, int start, int end, final char maskChar) throws Exception {

        // Null and empty input both return an empty string rather than throwing.
        if ((strText == null) || strText.equals("")) {
            return "";
        }

        // A negative start is clamped to 0 and an end past the text is clamped to its length, so
        // only the start > end case fails.
        if (start < 0) {
            start = 0;
        }

        if (end > strText.length()) {
            end = strText.length();
        }

        if (start > end) {
            throw new Exception("End index cannot be greater than start index");
        }

        final int maskLength = end - start;

        // A zero-length range returns the input unchanged.
        if (maskLength == 0) {
            return strText;
        }

        final StringBuilder sbMaskString = new StringBuilder(maskLength);

        for (int i = 0; i < maskLength; i++) {
            sbMaskString.append(maskChar);
        }

        // The masked string always keeps the input's length. For example, "1234567890" with start
        // 2 and end 5 gives "12***67890".
        return strText.substring(0, start) + sbMaskString.toString() + strText.substring(start + maskLength);
    }

    /*
     * Get the database name from the part of the jdbcUrl after the first '/', without query parameters. Defaults to bridgegate.
     */
    String getDatabaseName(final String jdbcUrl) {
        // The database name is the text after the first '/', with any query string cut off, so
        // "host:3306/bg?ssl=true" gives "bg". Without a '/', or if parsing throws, it returns
        // "bridgegate".
        String database = "bridgegate";
        try
        {
            if (jdbcUrl.indexOf("/") > -1) {
                database = jdbcUrl.substring(jdbcUrl.indexOf("/") + 1);
                if (database.indexOf("?") > -1) {
                    database = database.substring(0, database.indexOf("?"));
                }
            }

        } catch (final Exception e) {
            database = "bridgegate";
        }
        return database;
    }
}
